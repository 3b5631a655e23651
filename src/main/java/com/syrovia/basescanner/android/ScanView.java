/*
 * Draws an animated scan overlay over the whole view: a mask, a scan-line bitmap that sweeps up
 * and down, and four L-shaped corner marks. Each onDraw moves the sweep state in scanLineOffset
 * and scanLineMovingDown one step and posts the next frame, so the animation runs for as long as
 * the view is drawn.
 */
package com.syrovia.basescanner.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.common.DzBitmap;

import app.res3.ColorRes;
import app.res3.DrawableIds;

/***
 * 扫描界面
 * Add a custom view for camera.
 */
public class ScanView extends View {
    private final int maskColor;		// 遮罩的颜色
    private final int lineColor;		// 取景器边角的颜色

    /**
     * Shared by the mask and corner drawing. Its colour is set before each of those uses.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG); 		// 绘制所有视图元素

    // 扫描线情况
    private int scanLineOffset = 0;	// 扫描线的偏移量
    /**
     * Direction of the sweep. It flips when scanLineOffset reaches either end.
     */
    private boolean scanLineMovingDown = true;	// 扫描线是否在向下移动

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化各种颜色值
        Resources resources = getResources();
        maskColor = resources.getColor(ColorRes.viewfinder_mask);
        lineColor = resources.getColor(ColorRes.viewfinder_line);
    }

    /**
     * Posts a redraw of the frame area, grown by 7 px on each side, 2 ms after each draw. That
     * repeated redraw drives the sweep.
     */
    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // The frame is the whole view, so the corner marks sit at the view's own corners.
        Rect frame = new Rect(0, 0, width, height);

		/*
		 * 绘制遮罩区域
		 */
        paint.setColor(maskColor);
        // 上
        canvas.drawRect(0, 0, width, frame.top, paint);
        // 左
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        // 右
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        // 下
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		/*
		 * 绘制扫描线
		 */

        Bitmap scanLineBitmap = DzBitmap.loadResource(DrawableIds.scan_line);
        canvas.drawBitmap(
                DzBitmap.scale(scanLineBitmap, frame.width(), 30),
                frame.left,
                frame.top + scanLineOffset,
                null);

        // 扫描线偏移量更新
        if (scanLineMovingDown) {
            scanLineOffset += 5;

            // The lower limit uses the source bitmap's height rather than the 30 px it is drawn
            // at. For a 500 px view and a 20 px bitmap, the line stops at offset 470 and then
            // moves up 5 px per frame.
            if (scanLineOffset >= frame.height() - 10 - scanLineBitmap.getHeight()) {
                scanLineOffset = frame.height() - 10 - scanLineBitmap.getHeight();
                scanLineMovingDown = false;
            }
        } else {
            scanLineOffset -= 5;

            if (scanLineOffset <= 0) {
                scanLineOffset = 0;
                scanLineMovingDown = true;
            }
        }

		/*
		 * 绘制四角
		 */
        paint.setColor(lineColor);
        // 左上
        canvas.drawRect(frame.left, frame.top,
                frame.left + 60, frame.top + 16, paint);
        // Each corner is two rects, 60 by 16 px and 16 by 60 px, which together form an L.
        canvas.drawRect(frame.left, frame.top,
                frame.left + 16, frame.top + 60, paint);
        // 右上
        canvas.drawRect(frame.right - 60, frame.top,
                frame.right, frame.top + 16, paint);
        canvas.drawRect(frame.right - 16, frame.top,
                frame.right, frame.top + 60, paint);
        // 左下
        canvas.drawRect(frame.left, frame.bottom - 16,
                frame.left + 60, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - 60,
                frame.left + 16, frame.bottom, paint);
        // 右下
        canvas.drawRect(frame.right - 60, frame.bottom - 16,
                frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - 16, frame.bottom - 60,
                frame.right, frame.bottom, paint);

        // 动画延时
        postInvalidateDelayed(2L, frame.left - 7, frame.top - 7, frame.right + 7, frame.bottom + 7);
    }
}
