package com.syrovia.common;

import android.app.Activity;
import android.content.Intent;

import java.util.List;

/**
 * Intents between a relay activity (e.g. the NFC one) and the rest of the application.
 */
public class IntentUtils {

    /**
     * Brings the application to the front for an intent received by a relay activity. When other
     * activities of the application are running, returns 2 and the caller handles the intent
     * itself; otherwise the application is started with the intent in extra {@code extraKey} and 1
     * is returned (0 when the application has no launch intent).
     */
    @SuppressWarnings("unchecked")
    public static int handleNdefIntent(Activity activity, String extraKey, Intent intent) {
        boolean running = false;
        // The list is walked under activityLock so the walk does not overlap changes made under
        // the same lock.
        synchronized (DzApplication.activityLock) {
            if (DzApplication.activities != null) {
                for (Activity a : (List<Activity>) DzApplication.activities) {
                    // The relay activity itself and finishing activities do not count as running.
                    if (a != activity && !a.isFinishing()) {
                        running = true;
                        break;
                    }
                }
            }
        }
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        if (launch == null) {
            // Without a launch intent nothing is started: 2 when the caller still handles the
            // intent, else 0.
            return running ? 2 : 0;
        }
        // NEW_TASK with RESET_TASK_IF_NEEDED brings an existing task forward instead of stacking
        // on the relay's task.
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (!running) {
            // The intent is passed on only when no activity is running; otherwise the caller
            // handles it, and passing it too would handle it twice.
            launch.putExtra(extraKey, intent);
        }
        activity.startActivity(launch);
        return running ? 2 : 1;
    }

    public static void finishActivity(Activity activity) {
        activity.finish();
    }
}
