/*
 * Helpers that hand work to the main (UI) thread. One shared main-looper Handler is created lazily
 * and returned by several accessors. createHandler builds separate main-thread handlers around a
 * callback, and run executes a Runnable on the main thread.
 */
package com.syrovia.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 主线程（界面线程）Handler的辅助类。
 */
public class ViewHandlers {

    private static Handler mainHandler;

    protected ViewHandlers() {
    }

    /**
     * 主线程的Handler。
     */
    public static synchronized Handler getMainHandler() {
        // Synchronized so that first calls from several threads at once create only one Handler.
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler mainHandler() {
        return getMainHandler();
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    public static Handler get() {
        return getMainHandler();
    }

    public static Handler getUiHandler() {
        return getMainHandler();
    }

    /**
     * 创建在主线程处理消息的Handler。
     */
    public static Handler createHandler(Handler.Callback callback) {
        return new Handler(Looper.getMainLooper(), callback);
    }

    public static Handler create(Handler.Callback callback) {
        return createHandler(callback);
    }

    /**
     * 创建收到任何消息都执行runnable的主线程Handler。
     */
    public static Handler create(Runnable runnable) {
        // Returning true marks every message as handled; its what and obj are ignored.
        return createHandler(msg -> {
            runnable.run();
            return true;
        });
    }

    /**
     * 以onEvent(消息代码, 消息对象)接收消息的回调。
     */
    public static abstract class OnEventListener implements Handler.Callback {
        protected abstract void onEvent(Object event, Object data);

        @Override
        public boolean handleMessage(Message msg) {
            // msg.what is boxed to an Integer and passed as the event object.
            onEvent(msg.what, msg.obj);
            return true;
        }
    }

    public static Handler wrapCallback(Handler.Callback callback) {
        return createHandler(callback);
    }

    /**
     * 在主线程执行：已在主线程时立即执行，否则投递到主线程。
     */
    public static void run(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        // On the main thread the runnable runs before run returns; from any other thread it is
        // queued and runs later, after work already posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }
}
