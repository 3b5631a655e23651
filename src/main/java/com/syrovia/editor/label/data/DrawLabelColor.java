/*
 * Plain holder of an int color together with a double left offset and width, with a toString for
 * logging.
 */
package com.syrovia.editor.label.data;

public class DrawLabelColor {
    public int color;
    public double left;
    public double width;

    @Override
    public String toString() {
        return "color = " + color + ", left = " + left + ", width = " + width;
    }
}
