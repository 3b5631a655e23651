package com.syrovia.common;

import android.app.Activity;
import android.content.Intent;

/**
 * The older name of {@link IntentUtils}, kept for the callers that use it.
 */
public class DzTask extends IntentUtils {

    /**
     * Returns handleNdefIntent's code: 2 running, 1 started, 0 no launch intent.
     */
    public static int moveTaskToFrontIf(Activity activity, String extraKey, Intent intent) {
        return handleNdefIntent(activity, extraKey, intent);
    }
}
