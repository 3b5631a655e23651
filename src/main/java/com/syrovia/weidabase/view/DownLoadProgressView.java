/*
 * Draws download progress as a circular ring with a percentage label in its middle. The
 * constructor reads the ring color and stroke width from styled attributes, and setProgress stores
 * a value and redraws. onDraw renders a gray full circle with the progress arc over it, both
 * scaled against a maxProgress of 100.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.ColorResources;
import res.StyleResources;

import com.syrovia.common.DzConfig;

public class DownLoadProgressView extends View {
    private int progressColor;
    private int strokeWidth;
    private int progress;
    private int maxProgress = 100;

    private static final int DEFAULT_PROGRESS_COLOR = DzConfig.getInt(ColorResources.DZ_BASE_COLOR);
    private static final int DEFAULT_BACKGROUND_COLOR = DzConfig.getInt(ColorResources.DZ_GRAY_COLOR);

    public DownLoadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleResources.DownloadProgerssView);

        progressColor = typedArray.getColor(StyleResources.DownloadProgerssView_download_progress_color, DEFAULT_PROGRESS_COLOR);

        strokeWidth = typedArray.getColor(StyleResources.DownloadProgerssView_download_progress_stroke_width, 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Width becomes the smaller side, so the ring and label fit a square anchored at the left
        // edge.
        if (width > height) {
            width = height;
        }
        int fontSize = Math.min(width, height) / 5;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The ring's bounds run from one sixth to five sixths of that side: a 300 px side gives a
        // rect from 50 to 250.
        int firstLeftTopLocation = width / 6;
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(DEFAULT_BACKGROUND_COLOR);
        paint.setStyle(Paint.Style.STROKE);
        RectF rectF = new RectF(new Rect(firstLeftTopLocation, firstLeftTopLocation, firstLeftTopLocation * 5, firstLeftTopLocation * 5));
        canvas.drawArc(rectF, 0, 360, false, paint);
        paint.setColor(progressColor);
        // The sweep starts at 270 degrees, the top, and runs clockwise. Integer math means
        // progress 25 of 100 sweeps 90 degrees, while progress 1 of 100 sweeps 3.
        canvas.drawArc(rectF, 270, progress * 360 / maxProgress, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int progressPercent = progress * 100 / maxProgress;
        // The baseline is offset from the ring's center by half the sum of the top and bottom font
        // metrics, which centers the text vertically.
        int top = (int) (rectF.centerY() - metrics.top * 0.5 - metrics.bottom * 0.5);
        canvas.drawText(progressPercent + "%", width / 2, top, paint);

    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
