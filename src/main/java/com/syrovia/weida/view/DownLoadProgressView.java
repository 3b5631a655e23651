/*
 * Draws a circular progress ring with a centered percentage label. The constructor reads the color
 * and stroke from XML attributes. setProgress stores the value and invalidates, and onDraw
 * rebuilds the gray track, the colored arc and the text on each pass from progress and
 * maxProgress.
 */
package com.syrovia.weida.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzConfig;

public class DownLoadProgressView extends View {
    private int progress; //当前进度
    private int maxProgress = 100;  //最大进度
    private int strokeWidth; //进度条宽度
    private int textSize = 30;

    private int progressColor; //进度颜色
    private static final int baseColor = DzConfig.getColor(R.color.MY_BASE_COLOR); //默认进度颜色
    private static final int grayColor = DzConfig.getColor(R.color.MY_GRAY_COLOR); //底部圆环颜色

    public DownLoadProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DownloadProgerssView);
        progressColor = typedArray.getColor(0, baseColor);
        strokeWidth = typedArray.getColor(1, 5);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 重绘与更新进度
        int width = getWidth(); //控件的宽
        int height = getHeight(); //控件的高
        // The drawing uses the shorter side so the ring stays round; for a 300 by 400 view the
        // ring's box runs from 50 to 250 on both axes.
        if (width > height) {
            width = height;
        }

        Paint paint = new Paint(); //画笔
        paint.setAntiAlias(true); //设置圆环平滑

        //圆环区域：控件宽度的 1/6 到 5/6
        int rectStart = width / 6;
        int rectEnd = rectStart * 5;
        Rect outerRect = new Rect(rectStart, rectStart, rectEnd, rectEnd);
        // This box holds both the gray track and the progress arc. The arc starts at -90, which is
        // 12 o'clock, and its negative sweep runs counterclockwise; integer math turns progress 25
        // of 100 into 25 * -360 / 100 = -90 degrees and a label of 25%.
        RectF outerYuanRect = new RectF(outerRect);

        //底部圆环
        paint.setStrokeWidth(strokeWidth); //设置线宽
        paint.setColor(grayColor); //画笔颜色
        paint.setStyle(Paint.Style.STROKE); //空心圆
        canvas.drawArc(outerYuanRect, 0, 360, false, paint);

        //进度圆环
        paint.setColor(progressColor);

        //为什么旋转270度呢？我们知道安卓原生角度如下
        // 0度：3点方向；90度：6点方向；180度：9点方向；270度：12点方向；sweepAngle:扫过的角度，逆时针为负数，顺时针正数。
        canvas.drawArc(outerYuanRect, -90, progress * -360 / maxProgress, false, paint);

        //画进度文字
        int percentage = 100 * progress / maxProgress;
        //设置进度文字画笔风格
        paint.setStyle(Paint.Style.FILL); //实心
        paint.setTextAlign(Paint.Align.CENTER); //居中
        paint.setTextSize(textSize); //设置文字大小
        // 获取文字的高度，计算文字y轴坐标,使文字垂直居中
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Font metrics top is negative and bottom positive, so subtracting half of each moves the
        // baseline until the middle of the glyphs sits on the ring's center.
        double textBaseY = outerYuanRect.centerY() - 0.5 * fm.top - 0.5 * fm.bottom;
        canvas.drawText(percentage + "%", width / 2, (int) textBaseY, paint);
    }

    /**
     * 设置进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        this.invalidate();
    }
}
