/*
 * Builds toasts with the application context and shows them on the main thread. The toast last
 * shown is kept in currentToast, so the next show cancels it first. Every read and write of
 * currentToast goes through runOnMain, which runs the code at once on the main thread and
 * otherwise posts it to mainHandler. Null or empty text is dropped before anything is posted.
 */
package com.syrovia.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short messages as Android toasts, from any thread. A new toast replaces the one still
 * showing.
 */
public class ToastUtils {

    protected static Toast currentToast = null;
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static Toast makeToast(Context context, CharSequence text, int duration) {
        // Using the application context means the toast holds no reference to an activity that is
        // passed in.
        return Toast.makeText(context.getApplicationContext(), text, duration);
    }

    // 显示给定的Toast，并取代正在显示的Toast
    public static void show(final Toast toast, Context context) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                }
                currentToast = toast;
                toast.show();
            }
        });
    }

    public static void showWithDuration(final CharSequence text, final int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        // The context is read on the calling thread and captured for the runnable.
        final Context context = DzApplication.getContext();
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // This already runs on the main thread, so show's own runOnMain runs it at once
                // instead of posting a second time.
                show(makeToast(context, text, duration), context);
            }
        });
    }

    public static void show(CharSequence text) {
        showWithDuration(text, Toast.LENGTH_SHORT);
    }

    // duration: Toast.LENGTH_SHORT(0) 或 Toast.LENGTH_LONG(1)
    public static void show(CharSequence text, int duration) {
        showWithDuration(text, duration);
    }

    public static void show(int resId) {
        show(DzApplication.getContext().getString(resId));
    }

    public static void show(Context context, CharSequence text) {
        show(text);
    }

    public static void show(Context context, int resId) {
        // The text is resolved with the given context, unlike show(int), which uses
        // DzApplication's context.
        show(context.getString(resId));
    }

    /* 同一操作在调用方使用的其它名称 */

    // 取消正在显示的Toast
    public static void cancel() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (currentToast != null) {
                    currentToast.cancel();
                    // Clearing the field means a later show does not cancel this toast a second
                    // time.
                    currentToast = null;
                }
            }
        });
    }


    protected static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
