/*
 * Keeps a once-a-second timer on the main handler and calls the subclass back whenever the
 * formatted date or time text changes. updateDateTime compares fresh yyyy-MM-dd and HH:mm:ss
 * strings with the last ones and then re-posts the tick on every call, so the loop runs until stop
 * removes it.
 */
package com.syrovia.editor.label.utils;

import android.text.TextUtils;

import com.syrovia.view.ViewHandlers;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class DateTimeChanged {
    public static final SimpleDateFormat FullDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public interface IDateTimeChangedObserver {
        boolean hasDateTime(boolean showTime);

        boolean onDateTimeChanged(Date date, boolean force, boolean cloneNow);
    }

    public abstract void onDateTimeChanged(Date now, boolean isDateChanged, boolean isTimeChanged);

    public static final SimpleDateFormat FullTimeFormat = new SimpleDateFormat("HH:mm:ss");
    protected String lastDate;
    protected String lastTime;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            updateDateTime(false);
        }
    };

    public DateTimeChanged() {
        // This first call forces a callback, made before a subclass's own field initializers have
        // run.
        updateDateTime(true);
    }

    public void updateDateTime(boolean changed) {
        Date now = new Date();
        String date = FullDateFormat.format(now);
        String time = FullTimeFormat.format(now);
        boolean isDateChanged = !TextUtils.equals(this.lastDate, date);
        boolean isTimeChanged = !TextUtils.equals(this.lastTime, time);
        if (isDateChanged || isTimeChanged || changed) {
            this.lastDate = date;
            this.lastTime = time;
            // A forced update is reported as a date change too.
            onDateTimeChanged(now, isDateChanged || changed, isTimeChanged);
        }
        // Reschedule at the start of the next second
        ViewHandlers.getMainHandler().removeCallbacks(this.tick);
        // Removing first leaves at most one pending tick; the delay aims at the next whole second,
        // e.g. 750 ms when the clock is 250 ms past one.
        ViewHandlers.getMainHandler().postDelayed(this.tick, 1000L - (new Date().getTime() % 1000L));
    }

    public void stop() {
        ViewHandlers.getMainHandler().removeCallbacks(this.tick);
    }
}
