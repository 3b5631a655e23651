/*
 * Turns taps and press-and-hold on a view into repeated calls to an OnClickListener. observeView
 * installs a click listener that fires once with counter 0, and a long-click listener that fires
 * with counter 1 and then posts a runnable on the main handler. The runnable keeps firing while
 * the view stays pressed, shortening the delay as the counter grows. Each sequence is bracketed by
 * onRepeatClickStart and onRepeatClickEnd on the optional progress listener.
 */
package com.syrovia.view;

import android.view.View;

public class DzRepeatClickListener {

    /**
     * The delay stays at 200 ms for counters up to 5, falls by 10 ms per step over the next 15,
     * and stays at 50 ms from counter 20 on.
     */
    public static final long Repeat_Phase1_DelayMillis = 200;
    public static final long Repeat_Phase2_DelayMillis = 50;
    public static final long Repeat_Phase1_Counter = 5;
    public static final long Repeat_Phase1_To_2_Counter = 15;

    private View.OnClickListener owner;

    private RepeatClickProgressListener repeatClickProgressListener;

    /**
     * The created instance is not returned; the listeners set on target keep it reachable.
     */
    public static void register(View target, View.OnClickListener owner, RepeatClickProgressListener repeatClickProgressListener) {
        new DzRepeatClickListener(owner, target, repeatClickProgressListener);
    }

    public void onRepeatClick(View view) {
        if (owner != null) {
            owner.onClick(view);
        }
    }

    /**
     * The counter is dropped, so the owner sees each repeat as a plain click.
     */
    public void onRepeatClick(View view, long repeatCounter) {
        onRepeatClick(view);
    }

    public void onRepeatClickStart(View view, long repeatCounter) {
        if (repeatClickProgressListener != null) {
            repeatClickProgressListener.onRepeatClickStart(view, repeatCounter);
        }
    }

    public void onRepeatClickEnd(View view, long repeatCounter) {
        if (repeatClickProgressListener != null) {
            repeatClickProgressListener.onRepeatClickEnd(view, repeatCounter);
        }
    }

    /**
     * Leaves owner unset, so repeats do nothing until setOwner is called, and no view is observed
     * until observeView.
     */
    public DzRepeatClickListener() {

    }

    @SuppressWarnings("unused")
    public DzRepeatClickListener(View.OnClickListener owner) {
        this(owner, null);
    }

    @SuppressWarnings("unused")
    public DzRepeatClickListener(View.OnClickListener owner, View view) {
        this(owner, view, null);
    }

    public DzRepeatClickListener(View.OnClickListener owner, View view, RepeatClickProgressListener repeatClickProgressListener) {
        setOwner(owner);
        setRepeatClickProgressListener(repeatClickProgressListener);
        if (view != null) {
            observeView(view);
        }
    }

    public void setOwner(View.OnClickListener owner) {
        this.owner = owner;
    }

    public void setRepeatClickProgressListener(RepeatClickProgressListener repeatClickProgressListener) {
        this.repeatClickProgressListener = repeatClickProgressListener;
    }

    /**
     * Replaces any click and long-click listeners already set on the view.
     */
    public void observeView(View view) {
        if (view == null) return;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRepeatClickStart(v, 0);
                onRepeatClick(v, 0);
                onRepeatClickEnd(v, 0);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onRepeatClickStart(v, 1);
                onRepeatClick(v, 1);
                ViewHandlers.getMainHandler().postDelayed(new RepeatCheckerRunnable(v), Repeat_Phase1_DelayMillis);
                // Returning true consumes the long press, so releasing the view does not also
                // deliver a normal click.
                return true;
            }
        });
    }

    /**
     * Counters 6 to 19 are interpolated as 200 - (c - 5) * 150 / 15, so counter 10 gives 150 ms
     * and counter 19 gives 60 ms.
     */
    public static long getRepeatDelayMillis(long repeatCounter) {
        if (repeatCounter >= Repeat_Phase1_To_2_Counter + Repeat_Phase1_Counter) {
            return Repeat_Phase2_DelayMillis;

        } else if (repeatCounter <= Repeat_Phase1_Counter) {
            return Repeat_Phase1_DelayMillis;

        } else {
            return Repeat_Phase1_DelayMillis -
                    (repeatCounter - Repeat_Phase1_Counter) *
                            (Repeat_Phase1_DelayMillis - Repeat_Phase2_DelayMillis) / Repeat_Phase1_To_2_Counter;
        }
    }

    private class RepeatCheckerRunnable implements Runnable {

        final View clickedView;
        long repeatCounter = 1;

        public RepeatCheckerRunnable(View view) {
            clickedView = view;
        }

        @Override
        public void run() {
            // Polls the pressed state instead of listening for release, so the end callback fires
            // on the first check after release, with the last counter reached. The first check
            // runs 200 ms after the long click and fires counter 2.
            if (clickedView.isPressed()) {
                onRepeatClick(clickedView, ++repeatCounter);
                ViewHandlers.getMainHandler().postDelayed(this, getRepeatDelayMillis(repeatCounter));

            } else {
                onRepeatClickEnd(clickedView, repeatCounter);
            }
        }
    }

    public static class RepeatClickProgressListener {

        /**
         * These match the counters observeView passes to onRepeatClickStart for a tap and for a
         * long click.
         */
        public static final long ShortClickFirstRepeatCounter = 0;
        public static final long LongClickFirstRepeatCounter = 1;

        public void onRepeatClickStart(View view, long repeatCounter) {
        }

        public void onRepeatClickEnd(View view, long repeatCounter) {
        }
    }
}
