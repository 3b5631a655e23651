package com.syrovia.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Another name of {@link DrawableUtils}, kept for the callers that use it.
 */
public class TintUtils extends DrawableUtils {

    public static Drawable tintResource(Context context, int drawableResId, int colorResId) {
        return tint(context, drawableResId, colorResId);
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        return tint(drawable, color);
    }
}
