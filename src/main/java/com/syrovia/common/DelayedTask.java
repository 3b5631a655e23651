package com.syrovia.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task once on the main thread after a delay; starting it again replaces the pending run.
 */
public class DelayedTask extends Handler {

    protected final Runnable task;

    public DelayedTask(Runnable task) {
        // The main looper makes the task run on the UI thread, whichever thread starts it.
        super(Looper.getMainLooper());
        this.task = task;
    }

    // 取消尚未执行的任务，delayMillis 毫秒后执行
    public void start(long delayMillis) {
        // Removing the pending run first means repeated starts leave only one run queued.
        cancel();
        postDelayed(task, delayMillis);
    }

    public void schedule(long delayMillis) {
        start(delayMillis);
    }

    // 取消尚未执行的任务
    public void cancel() {
        removeCallbacks(task);
    }

    // 取消尚未执行的任务并立即执行
    public void execute() {
        // Removed first so the task does not run again later.
        cancel();
        task.run();
    }
}
