/*
 * A TextView that draws its own text in onDraw through a TextLayoutBlock instead of the default
 * text rendering. The constructor reads the minimum size, wrapping, both alignments and color from
 * styleable attributes. onMeasure records the width offered by the parent. onDraw fits the trimmed
 * text into that width and the view height, minus padding. setTextColor stores the color for this
 * view's own paint and then requests a redraw.
 */
package com.syrovia.view.autoScaleTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.text.TextLayoutBlock;

import com.syrovia.common.ColorIds;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StyleableIds;

public class AutoScaleTextView extends AppCompatTextView {
    /**
     * Taken from the last width spec given to onMeasure, not from the final layout width. It stays
     * 0 until the first measure pass.
     */
    private int measuredWidth;
    /**
     * Lower size bound passed to TextLayoutBlock. A value set in XML is read through getDimension,
     * so it arrives in pixels.
     */
    private float minTextSize = 10;
    private boolean autoReturn = true;
    private int horAlignment = 0;
    private int verAlignment = 1;
    private int textColor = DzConfig.getInt(ColorIds.foreground_on_light);

    public AutoScaleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AutoScaleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Any attribute missing from XML keeps the field initializer above as its default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.AutoScaleTextView);
        minTextSize = typedArray.getDimension(StyleableIds.AutoScaleTextView_minTextSize_autoScale, minTextSize);
        autoReturn = typedArray.getBoolean(StyleableIds.AutoScaleTextView_autoReturn_autoScale, autoReturn);
        horAlignment = typedArray.getInteger(StyleableIds.AutoScaleTextView_horAlignment_autoScale, horAlignment);
        verAlignment = typedArray.getInteger(StyleableIds.AutoScaleTextView_verAlignment_autoScale, verAlignment);
        textColor = typedArray.getColor(StyleableIds.AutoScaleTextView_textColor_autoScale, textColor);
        // recycle must come after every read, because a recycled TypedArray may not be used again.
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(getTextSize());
        textPaint.setTypeface(getTypeface());
        String text = getText().toString().trim();
        // For example, a measured width of 300 with 16 padding on each side leaves 268 for the
        // text.
        float maxWidth = measuredWidth - getPaddingLeft() - getPaddingRight();
        float maxHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        TextLayoutBlock tlb = new TextLayoutBlock(textPaint, text, minTextSize, 0.0f, 0.0f, autoReturn, horAlignment, verAlignment, maxWidth, maxHeight);
        textPaint.setTextLocale(DzApplication.getAppLocale());
        tlb.draw(canvas, textPaint, getPaddingLeft(), getPaddingTop());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
    }

    @Override
    public void setTextColor(int color) {
        // super is not called, so the color reaches only the paint built in onDraw. invalidate
        // then redraws the view with the new color.
        textColor = color;
        invalidate();
    }
}
