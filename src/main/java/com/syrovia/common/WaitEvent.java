/*
 * Counts permits for threads waiting on this object's monitor: the wake methods add or set a
 * permit and notify, and each successful waitUntil consumes one.
 */
package com.syrovia.common;

/**
 * 为方便多线程操作的时间同步实现方向
 *
 * 对象初始化调用 reset()
 * 线程等待，应使用 waitUntil(); 或 waitUntil(long); 唤醒 (只会唤醒一个等待线程):
 * 唤醒一次一个线程等待，应使用 wakeupOne(); wakeupOneIf();
 * 唤醒全部线程等待，应使用 wakeupAll(); wakeupAllIf();
 */
public class WaitEvent {
    /**
     * Permits available; a value of zero or below makes waitUntil block.
     */
    protected int counter = 0;

    public WaitEvent() {
    }

    public WaitEvent(int count) {
        this.counter = count;
    }

    /**
     * 当前线程进入等待
     */
    public synchronized boolean waitUntil() {
        try {
            // Waits at most once rather than in a loop, so after a timeout, or a wake-up whose
            // permit another thread already took, it returns false.
            if (counter <= 0)
                super.wait();

            if (counter > 0) {
                counter--;
                return true;
            }
        } catch (InterruptedException e) {
            // An interrupt prints the trace and returns false, with the thread's interrupt flag
            // left cleared.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 当前线程进入等待
     * @param timeout 超时时间
     */
    public synchronized boolean waitUntil(long timeout) {
        try {
            // A timeout of 0 waits with no limit, as Object.wait does.
            if (counter <= 0)
                super.wait(timeout);

            if (counter > 0) {
                counter--;
                return true;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 允许之后其中一个等待的线程出来运行
     */
    public synchronized void wakeupOne() {
        if (counter > 0)
            counter++;
        else
            counter = 1;
        super.notify();
    }

    /**
     * 允许之后所有等待的线程都出来运行
     */
    public synchronized void wakeupAll() {
        // With no permit, notifyAll wakes every waiter but sets only one permit, so the first to
        // get the monitor returns true and the rest return false; with permits left, no waiter is
        // notified.
        if (counter > 0)
            counter++;
        else {
            counter = 1;
            super.notifyAll();
        }
    }

    /**
     * 如果当前不允许线程进入运行，则允许一个等待的线程出来运行
     */
    public synchronized void wakeupOneIf() {
        // Does nothing while a permit is outstanding, so repeated calls never stack permits.
        if (counter <= 0) {
            counter = 1;
            super.notify();
        }
    }

    /**
     * 如果当前不允许线程进入运行，则允许所有等待线程出来运行
     */
    public synchronized void wakeupAllIf() {
        if (counter <= 0) {
            counter = 1;
            super.notifyAll();
        }
    }

    /**
     * 对象重设初始化，并通知所有等待线程运行
     */
    public synchronized void reset() {
        if (counter <= 0)
            super.notifyAll();
        // Woken waiters then find no permit and return false.
        counter = 0;
    }
}
