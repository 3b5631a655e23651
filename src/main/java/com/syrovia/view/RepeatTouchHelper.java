/*
 * Replaces the view's touch listener with one that drives clicks itself. ACTION_DOWN resets the
 * count, clicks once and schedules repeater after FIRST_DELAY. repeater then clicks and
 * reschedules itself every REPEAT_DELAY, and ACTION_UP or ACTION_CANCEL removes it. For example,
 * holding for 0.65 s clicks at 0, 0.4, 0.5 and 0.6 s, so onRelease receives 4.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按住控件时连续点击：按下时立即点击一次，按住超过0.4秒后每0.1秒再点击一次；每次点击后通知onRepeat（累计点击次数），
 * 松开时通知onRelease。
 */
public class RepeatTouchHelper {

    public interface Callback {
        void onRepeat(View v, long count);

        void onRelease(View v, long count);
    }

    private static final long FIRST_DELAY = 400;
    private static final long REPEAT_DELAY = 100;

    private final View.OnClickListener clickListener;
    private final View view;
    private final Callback callback;
    private long count = 0;

    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            click();
            view.postDelayed(this, REPEAT_DELAY);
        }
    };

    @SuppressLint("ClickableViewAccessibility")
    public RepeatTouchHelper(View.OnClickListener clickListener, View view, Callback callback) {
        this.clickListener = clickListener;
        this.view = view;
        this.callback = callback;
        // Every action returns true, so the view's own click and long-press handling never run.
        // The listener given here is called instead.
        view.setOnTouchListener((v, event) -> {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    count = 0;
                    v.setPressed(true);
                    click();
                    v.postDelayed(repeater, FIRST_DELAY);
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    v.setPressed(false);
                    // Removing the pending runnable is what stops the repeats; without it, clicks
                    // would go on after release.
                    v.removeCallbacks(repeater);
                    if (this.callback != null) {
                        this.callback.onRelease(v, count);
                    }
                    return true;
                default:
                    return true;
            }
        });
    }

    private void click() {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
        // The count rises after the listener runs and before onRepeat, so the first press reports
        // 1.
        count++;
        if (callback != null) {
            callback.onRepeat(view, count);
        }
    }
}
