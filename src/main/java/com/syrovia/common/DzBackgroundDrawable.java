/*
 * Builds solid-colour rectangle drawables with per-corner rounding and registers them as states of
 * a StateListDrawable; the boolean form only chooses between the given radius and 0 for the top
 * pair and the bottom pair of corners, then delegates to the four-radius form.
 */
package com.syrovia.common;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class DzBackgroundDrawable {
    public static void setPressedDrawable(StateListDrawable stateListDrawable, int[] switchArray,
            int normalColor, boolean addTop, boolean addBottom, float radius) {
        // mutate() keeps the added state from changing other drawables that share the same
        // constant state; states match in the order they are added, so add specific states before
        // any catch-all.
        stateListDrawable.mutate();
        stateListDrawable.addState(switchArray,
                createRectangleWithCorner(normalColor, addTop, addBottom, radius));
    }

    /**
     * @param addTop    是否需要添加头部弧形圆角
     * @param addBottom 是否需要添加底部弧形圆角
     * @return 特定的矩形背景
     */
    public static GradientDrawable createRectangleWithCorner(int normalColor, boolean addTop,
            boolean addBottom, float radius) {
        float radiusTop = addTop ? radius : 0;
        float radiusBottom = addBottom ? radius : 0;
        return createRectangleWithCorner(normalColor, radiusTop, radiusTop, radiusBottom, radiusBottom);
    }

    /**
     * @param radiusTopLeft     左上圆角半径
     * @param radiusTopRight    右上圆角半径
     * @param radiusBottomRight 右下圆角半径
     * @param radiusBottomLeft  左下圆角半径
     * @return 特定的圆角矩形背景
     */
    public static GradientDrawable createRectangleWithCorner(int normalColor, float radiusTopLeft,
            float radiusTopRight, float radiusBottomRight, float radiusBottomLeft) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // setCornerRadii wants an x,y pair per corner, clockwise from top-left; e.g. addTop with
        // radius 8 and no addBottom gives {8,8,8,8,0,0,0,0}.
        float[] radius = new float[]{
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
        };
        gradientDrawable.setCornerRadii(radius);
        gradientDrawable.setColor(normalColor);
        return gradientDrawable;
    }
}
