package com.syrovia.common;

/**
 * Monitor object: signal() wakes every thread waiting on it.
 */
public class SyncObject {

    /**
     * Waiters must call wait() while holding this object's monitor. notifyAll wakes all of them,
     * not just one.
     */
    public synchronized void signal() {
        notifyAll();
    }
}
