/*
 * Returns tinted wrappers of drawables and builds solid shapes with chosen rounded corners.
 */
package com.syrovia.common;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

/**
 * Tinting of drawables (a tinted copy is returned, the shared drawable is left as it is) and
 * plain rounded shapes.
 */
public class DrawableUtils {

    public static Drawable tint(Drawable drawable, ColorStateList colors) {
        if (drawable == null) {
            return null;
        }
        // mutate() gives this drawable its own state, so the tint does not reach other drawables
        // loaded from the same resource.
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTintList(wrapped, colors);
        return wrapped;
    }

    public static Drawable tint(Drawable drawable, int color) {
        return tint(drawable, ColorStateList.valueOf(color));
    }

    // 资源图片以颜色资源着色
    public static Drawable tint(Context context, int drawableResId, int colorResId) {
        return tint(ContextCompat.getDrawable(context, drawableResId), ContextCompat.getColor(context, colorResId));
    }

    // 纯色圆角矩形；roundTop / roundBottom 决定上、下两边的角是否为圆角
    public static Drawable createRoundRect(int color, boolean roundTop, boolean roundBottom, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        float top = roundTop ? radius : 0f;
        float bottom = roundBottom ? radius : 0f;
        // Radii go in x/y pairs clockwise from the top-left corner, so the first four values set
        // the top corners and the last four set the bottom ones; e.g. roundTop only with radius 8
        // gives {8,8,8,8,0,0,0,0}.
        drawable.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        return drawable;
    }
}
