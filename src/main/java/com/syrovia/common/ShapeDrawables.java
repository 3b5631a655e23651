/*
 * Builds solid-colour rectangle GradientDrawables with per-corner radii. The partial variant
 * reduces to the general one by rounding the top pair of corners, the bottom pair, both pairs or
 * neither.
 */
package com.syrovia.common;

import android.graphics.drawable.GradientDrawable;

public abstract class ShapeDrawables {
    public static GradientDrawable createRoundedDrawable(int color, float topLeftRadius, float topRightRadius, float bottomRightRadius, float bottomLeftRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii takes eight values, an x and a y radius for each corner clockwise from
        // top-left, so each radius is given twice to make circular corners.
        drawable.setCornerRadii(new float[]{
                topLeftRadius, topLeftRadius,
                topRightRadius, topRightRadius,
                bottomRightRadius, bottomRightRadius,
                bottomLeftRadius, bottomLeftRadius
        });
        drawable.setColor(color);
        return drawable;
    }

    public static GradientDrawable createPartialRoundedDrawable(int color, boolean topRounded, boolean bottomRounded, float radius) {
        // With radius 12, topRounded true and bottomRounded false, this gives 12, 12, 0, 0:
        // rounded top corners and square bottom ones.
        float top = topRounded ? radius : 0;
        float bottom = bottomRounded ? radius : 0;
        return createRoundedDrawable(color, top, top, bottom, bottom);
    }
}
