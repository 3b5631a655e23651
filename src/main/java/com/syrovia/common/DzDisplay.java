package com.syrovia.common;

import android.content.Context;

/**
 * The older name of {@link ScreenUtils}, kept for the callers that use it.
 */
public class DzDisplay extends ScreenUtils {

    public static int dip2px(Context context, float dp) {
        // The same as dpToPx, under the older name.
        return dpToPx(context, dp);
    }
}
