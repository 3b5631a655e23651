package com.yanzhenjie.nohttp;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Part of the NoHttp stand-in: the worker threads of a queue (daemon threads that end when idle)
 * and the hand-over of listener calls to the main looper.
 */
public class Worker {
    private static final AtomicInteger sCount = new AtomicInteger();
    private final ThreadPoolExecutor mExecutor;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public Worker(int threadPoolSize) {
        int size = Math.max(1, threadPoolSize);
        mExecutor = new ThreadPoolExecutor(size, size, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "NoHttp-" + sCount.incrementAndGet());
                        t.setDaemon(true);
                        return t;
                    }
                });
        mExecutor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable work) {
        mExecutor.execute(work);
    }

    public void post(Runnable callback) {
        mMainHandler.post(callback);
    }
}
