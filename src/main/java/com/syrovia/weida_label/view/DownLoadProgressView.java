/*
 * Draws circular progress: a full gray ring, a colored arc for the completed share starting at the
 * top, and the percentage centered inside. setProgress stores the value and invalidates so that
 * onDraw runs again; maxProgress stays 100.
 */
package com.syrovia.weida_label.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import app.res.view.attrs.Styleable;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzConfig;

public class DownLoadProgressView extends View {
    private int textSize = 30;
    private int progress;
    private int maxProgress = 100;

    private static final int defaultProgressColor =  DzConfig.getColor(R.color.MY_BASE_COLOR);
    private static final int grayColor = DzConfig.getColor(R.color.MY_GRAY_COLOR);
    private int progressColor;

    private int strokeWidth;


    public DownLoadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.DownloadProgerssView);
        this.progressColor = a.getColor(0,defaultProgressColor);
        this.strokeWidth = a.getColor(1,5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();

        // The shorter side sizes the ring so it fits both ways.
        int radiusWidth = width > height ? height : width;

        //画笔
        Paint paint = new Paint();
        paint.setAntiAlias(true); // 消除锯齿
        // The ring box is inset by a sixth of the shorter side; for 120 px it spans 20 to 100.
        Rect bounds = new Rect(radiusWidth / 6, radiusWidth / 6, radiusWidth / 6 * 5, radiusWidth / 6 * 5);
        RectF rectF = new RectF(bounds);

        paint.setStrokeWidth(strokeWidth);
        paint.setColor(grayColor);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rectF, 0, 360, false, paint); // 灰色圆环

        paint.setColor(progressColor);
        // 从-90度开始逆时针画弧
        canvas.drawArc(rectF, -90, -360 * progress / maxProgress, false, paint);


        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);

        paint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        float top = fontMetrics.top;//基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//基线到字体下边框的距离

        // Integer division truncates; progress 33 of 100 shows "33%".
        String text = progress * 100 / maxProgress + "%";
        // fontMetrics.top is negative, so subtracting half of top plus bottom moves the baseline
        // down until the glyph box is centered on the ring's center.
        int baseLineY =  (int) (rectF.centerY() - top * 0.5 - bottom * 0.5);

        // The x position is half the shorter side, matching the ring, which is anchored at the
        // left and top.
        canvas.drawText(text, radiusWidth/2, baseLineY, paint);
    }

    /**
     * 设置当前进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
