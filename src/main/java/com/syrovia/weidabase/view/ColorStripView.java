/*
 * Paints a horizontal strip of equal-width color blocks clipped to a rounded rectangle.
 * onSizeChanged rebuilds the clip path from the current corner radius, and onDraw fills one block
 * per color inside that clip. setColorList copies the given list, and null or empty input leaves
 * onDraw drawing nothing.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class ColorStripView extends View {

    private List<Integer> colors = new ArrayList<>();
    private Paint paint;
    private Path clipPath;
    private RectF rect;
    private float cornerRadius = 20.0f;

    public ColorStripView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        clipPath = new Path();
        rect = new RectF();
    }

    private void updateClipPath(int width, int height) {
        rect.set(0, 0, width, height);
        clipPath.reset();
        clipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (colors.isEmpty()) {
            return;
        }
        canvas.save();
        // Saving and restoring around the clip keeps it from affecting later drawing on the
        // canvas.
        canvas.clipPath(clipPath);
        int width = getWidth();
        int height = getHeight();
        int count = colors.size();
        float segmentWidth = (float) width / count; // 计算每个色块的宽度
        for (int i = 0; i < count; i++) {
            paint.setColor(colors.get(i));
            float startX = i * segmentWidth;
            float endX = (i + 1) * segmentWidth;

            // The outer blocks extend past the edges by the corner radius, so the rounded clip
            // rather than the block edge shapes the ends. Width 300 with 3 colors and radius 20
            // draws -20..100, 100..200 and 200..320. A single color takes only the first branch
            // and spans -20..300.
            if (i == 0) {
                startX = -cornerRadius;
            } else if (i == count - 1) {
                endX = width + cornerRadius;
            }
            canvas.drawRect(startX, 0, endX, height, paint);
        }
        canvas.restore();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateClipPath(w, h);
    }

    public void setColorList(List<Integer> colorList) {
        if (colorList == null || colorList.isEmpty()) {
            colors = new ArrayList<>();
        } else {
            colors = new ArrayList<>(colorList);
        }
        invalidate(); // 重绘视图
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
        invalidate();
    }
}
