/*
 * Draws a text string along a circle centered in a width-by-height box, optionally inside a
 * stroked ring. The constructors turn every millimetre size into pixels through the settings
 * object. drawAt then derives the ring radius and the text radius from the smaller side of the
 * box. It rotates the canvas so the text sits centered on the top of the circle and draws the text
 * along a circular path.
 */
package com.syrovia.editor.label.utils;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.LabelViewSettings;

public class ArcTextLayout extends FontControl.FontTextLayout {
    public float width;
    public float height;
    public float lineWidth;
    public float fontHeight;
    public String content;
    public int arcAlignment;
    public boolean antiColor;

    public ArcTextLayout(LabelViewSettings env, Paint paint, String content, float fontSize, float lineSpace, float lineWidth, float width, float height, float fontHeight, boolean antiColor) {
        // Delegates with arcAlignment 0, which selects the clockwise inner text path in drawAt.
        this(env, paint, content, fontSize, lineSpace, lineWidth, width, height, fontHeight, 0, antiColor);
    }

    public ArcTextLayout(
            LabelViewSettings env,
            Paint paint,
            String content,
            float fontSize,
            float lineSpace,
            float lineWidth,
            float width,
            float height,
            float fontHeight,
            int arcAlignment,
            boolean antiColor
    ) {
        // The parent gets zero size, no wrapping and centered alignment; the box size used for
        // drawing is kept in this class's own fields.
        super(env, paint, content, 0.0f, 0.0f, FontControl.AutoReturnMode.None, BaseControl.HorizontalAlignment.Center, BaseControl.VerticalAlignment.Center, fontSize, lineSpace);
        this.width = env.mmToPixels(width);
        this.height = env.mmToPixels(height);
        this.lineWidth = env.mmToPixels(lineWidth);
        this.fontHeight = env.mmToPixels(fontHeight);
        this.content = content;
        this.arcAlignment = arcAlignment;
        this.antiColor = antiColor;
    }

    @Override  //  text.layout.WrappedText
    public void drawAt(Canvas canvas, Paint paint, float left, float top) {
        float radius;
        float textRadius;
        float minWidthHeight = Math.min(this.width, this.height);
        float strokeWidth = this.lineWidth;
        // When the box is no wider than two strokes, only a circle of half the smaller side is
        // drawn, using the paint exactly as passed in, and nothing else.
        if (minWidthHeight <= 2.0f * strokeWidth) {
            canvas.drawCircle(this.width / 2.0f, this.height / 2.0f, minWidthHeight / 2.0f, paint);
            return;
        }
        // Example: width 100, height 80, stroke 5 and fontHeight 20 px give 80 > 50, so radius is
        // 40 - 2.5 = 37.5 and textRadius is 37.5 - 20 - 2.5 = 15.
        if (minWidthHeight > (2.0f * strokeWidth) + (this.fontHeight * 2.0f)) {
            radius = (minWidthHeight / 2.0f) - (strokeWidth / 2.0f);
            textRadius = (radius - this.fontHeight) - (strokeWidth / 2.0f);
        } else {
            // With too little room for the text, the fontHeight field is overwritten with 40% of
            // the space inside the strokes and the text circle gets 10% of it; for minWidthHeight
            // 30 and stroke 5 that is 8 and 2.
            float diameter = minWidthHeight - (2.0f * strokeWidth);
            this.fontHeight = (float) ((diameter / 2.0f) * 0.8d);
            textRadius = (float) ((diameter / 2.0f) * 0.2d);
            radius = (minWidthHeight / 2.0f) - (strokeWidth / 2.0f);
        }
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        if (this.lineWidth > 0.0f) {
            canvas.drawCircle(this.width / 2.0f, this.height / 2.0f, radius, paint);
        }
        double ringCircumference = 6.283185307179586d * radius;
        double textCircumference = textRadius * 6.283185307179586d;
        canvas.save();
        float w = paint.measureText(this.content);
        float rotate;
        Path path = new Path();
        if (this.arcAlignment == 0) {
            // Shifting back by half the text's angle on the text circle centers the text on 270
            // degrees, the top on a y-down canvas; text 47.1 px wide on a 15 px radius spans 180
            // degrees, giving a rotation of 180.
            rotate = 270.0f - ((float) (((w / textCircumference) * 360.0d) / 2.0d));
            path.addCircle(this.width / 2.0f, this.height / 2.0f, Math.max(textRadius, 0.0f), Path.Direction.CW);
        } else {
            // For other alignments the counter-clockwise circle sits 1.5 stroke widths inside the
            // ring and the half angle is added; that angle is measured against the ring's
            // circumference, not this path's.
            rotate = 270.0f + ((float) (((w / ringCircumference) * 360.0d) / 2.0d));
            path.addCircle(this.width / 2.0f, this.height / 2.0f, Math.max(radius - (this.lineWidth * 1.5f), 0.0f), Path.Direction.CCW);
        }
        canvas.rotate(rotate, this.width / 2.0f, this.height / 2.0f);
        // The paint is switched to unstroked fill at fontHeight size for the glyphs, and it stays
        // in that state after this method returns.
        paint.setStrokeWidth(0.0f);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(this.fontHeight);
        canvas.drawTextOnPath(this.content, path, 0.0f, 0.0f, paint);
        // Restoring undoes the rotation, so later drawing on the same canvas is not rotated.
        canvas.restore();
    }
}
