/*
 * Draws a square corner badge: a filled band or triangle across one corner, with the text laid
 * along the diagonal at 45 degrees. onSizeChanged sets radius to half the shorter side, and onDraw
 * moves the origin to the centre and turns the canvas by rotation quarter turns so one shape
 * serves each corner. onMeasure forces a square size.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.TextPaint;
import android.view.View;

/**
 * 封装通用角标
 */
public class CornerLabelView extends View {

    public CornerLabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private int labelSize;
    private int textOffset;
    /*
     * 角标方向，画布按 rotation * 90 度旋转
     */
    private int rotation;
    private String text = "";
    private int radius;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path path = new Path();
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.translate(radius, radius);
        canvas.rotate(rotation * 90);
        // The label width is capped at the full side length; the cap writes the field, so it
        // persists. With radius 50 and labelSize 120 it becomes 100.
        if (labelSize > 2 * radius) {
            labelSize = 2 * radius / 1;
        }

        // In centred coordinates the shape runs from the top-left corner along the top edge,
        // across to the right edge and down to the bottom-right corner. With radius 50 and
        // labelSize 40 the points are (-50,-50), (-10,-50), (50,10), (50,50), a band along the
        // diagonal; labelSize 100 gives the whole triangle above the diagonal.
        path.moveTo(-radius, -radius);
        path.lineTo(labelSize - radius, -radius);
        path.lineTo(radius, radius - labelSize);
        path.lineTo(radius, radius);
        path.close();
        canvas.drawPath(path, paint);

        /*
            绘制文字
         */
        canvas.rotate(45);
        // Band height measured across the diagonal after the 45 degree turn: labelSize 100 gives
        // 70.
        int blS = (int) (Math.sqrt(2) / 2 * labelSize);
        // The ascent is negative, so this is the ascent's magnitude minus the descent, used as the
        // text height.
        int mTextHeight = (int) -(textPaint.ascent() + textPaint.descent());
        // Negative half of the text width, so the text is centred on x = 0, the middle of the
        // diagonal.
        int mTextWidth = (int) -textPaint.measureText(text) / 2;

        int offset;

        //辅助定位文字
        if (textOffset >= 0 && rotation != 1 && rotation != 2) {
            if (textOffset < textPaint.descent()) {
                textOffset = (int) textPaint.descent();
            }
            if (textOffset > (blS - mTextHeight) / 2) {
                textOffset = (blS - mTextHeight) / 2;
            }
            offset = -textOffset;
        } else {
            float f;
            // A negative textOffset centres the text automatically after capping labelSize at
            // radius, which also writes the field. With labelSize 50 and text height 20 this gives
            // (int)(-35.4 + 20) / 2, an offset of -7.
            if (textOffset < 0) {
                // 自适应情况
                if (labelSize > radius) {
                    labelSize = radius;
                }
                offset = (int) (-Math.sqrt(2) / 2 * labelSize + mTextHeight) / 2;
            } else if ((f = blS - (textOffset - textPaint.ascent())) < ((blS - mTextHeight) / 2)) {
                // 角标文字顶部与角标三角形顶部边的间距离超出最大值
                offset = -(blS - mTextHeight) / 2;
            } else {
                // For rotation 1 or 2 the text is flipped afterwards, so the baseline is placed
                // blS minus textOffset minus the ascent's magnitude from the diagonal; the branch
                // above limits this to the centring value.
                f = blS - (textOffset - textPaint.ascent());
                offset = (int) -f;
            }
        }

        // A 90 or 180 degree turn would leave the diagonal text upside down, so the canvas is
        // shifted by the band height and then flipped on both axes.
        if (rotation == 1 || rotation == 2) {
            //rotation为1或2时，还原之前两个旋转造成的视觉误差
            canvas.translate(0, (float) (-Math.sqrt(2) / 2 * labelSize));
            canvas.scale(-1, -1);
        }

        canvas.drawText(text, mTextWidth, offset, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // Wrap-content sides take the other side's size, or twice labelSize when both wrap; two
        // exact but unequal sides shrink to the smaller, and equal exact sides keep the superclass
        // result.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(2 * labelSize, 2 * labelSize);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(height, height);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(width, width);
        } else if (width != height) {
            setMeasuredDimension(Math.min(width, height), Math.min(width, height));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division rounds down: a 120 by 101 view gives radius 50.
        radius = Math.min(w, h) / 2;
    }
}
