/*
 * The RectF overload unpacks the rectangle's left, top, right and bottom and passes them on, with
 * the radii and direction, to the coordinate overload.
 */
package com.syrovia.view;

import android.graphics.Path;
import android.graphics.RectF;

public abstract class DzPath {

    public static void addRoundRect(Path path, RectF rect, float rx, float ry, Path.Direction dir) {
        addRoundRect(path, rect.left, rect.top, rect.right, rect.bottom, rx, ry, dir);
    }

    public static void addRoundRect(Path path, float left, float top, float right, float bottom, float rx, float ry, Path.Direction dir) {
    }
}
