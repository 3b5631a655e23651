/*
 * Keeps a single loading dialog in a shared instance field. Every show and dismiss is sent to the
 * main thread through runOnMain, so that field is only touched there. Showing first dismisses the
 * current dialog, then builds a new one for an Activity that is not finishing.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.syrovia.view.LoadingDialog;

/**
 * Shows one loading dialog at a time (a new one replaces the one showing); may be called from
 * any thread.
 */
public class LoadingHelper {

    protected static final LoadingHelper instance = new LoadingHelper();
    protected static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Read and written only inside runnables passed to runOnMain.
     */
    protected Dialog dialog = null;

    public static LoadingHelper getInstance() {
        return instance;
    }

    // 创建加载对话框（不显示）
    public static Dialog create(Context context, String message) {
        return new LoadingDialog(context, message, false);
    }

    public void show(Context context) {
        show(context, null, false);
    }

    // 对话框需要 Activity；给出的不是 Activity 时用栈顶的 Activity
    public void show(final Context context, final String message, final boolean cancelable) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // The old dialog is removed first, even when no new one can be shown below.
                dismissNow();
                Context owner = context instanceof Activity ? context : DzApplication.getTopActivity();
                // With no Activity, or one that is finishing, nothing is shown, since a dialog
                // window needs a live Activity.
                if (owner == null || (owner instanceof Activity && ((Activity) owner).isFinishing())) {
                    return;
                }
                dialog = create(owner, message);
                dialog.setCancelable(cancelable);
                dialog.show();
            }
        });
    }

    public void dismiss() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    protected void dismissNow() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    protected static void runOnMain(Runnable runnable) {
        // On the main thread the work runs at once, so show then dismiss there takes effect in
        // order. From other threads it is posted and runs later, still in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
