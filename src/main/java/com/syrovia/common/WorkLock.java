/*
 * Wraps a CountDownLatch with a count of one. release() opens it for good, and later calls change
 * nothing. await() returns once it is open and keeps waiting through interrupts.
 */
package com.syrovia.common;

import java.util.concurrent.CountDownLatch;

/**
 * One-shot gate of WorkThread: await() blocks until release() has been called once.
 */
public class WorkLock {

    private final CountDownLatch latch = new CountDownLatch(1);

    public void release() {
        latch.countDown();
    }

    public void await() {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            // The interrupt swallowed while waiting is restored, so the caller's thread still sees
            // it.
            Thread.currentThread().interrupt();
        }
    }
}
