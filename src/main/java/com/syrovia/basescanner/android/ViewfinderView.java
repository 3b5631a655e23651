/*
 * Collects candidate points and swaps them between three lists while animating the overlay.
 * addPossibleResultPoint adds to pendingPoints under that list's lock. Each onDraw takes the
 * pending batch into currentPoints, draws it, and keeps a faded trail in previousPoints. The
 * scanning branch posts a redraw of the frame area 30 ms later, which keeps the animation going.
 * setResultBitmap switches drawing to a still image, and clearResultBitmap returns to scanning.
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
import app.res3.Dimens;
import app.res3.DrawableIds;
import app.res3.StringIds;

import com.syrovia.basescanner.camera.CameraManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.google.zxing.ResultPoint;

/**
 * Draws the mask, scan line, corners, hint text and detected points around the framing rect from
 * CameraManager. Once a result bitmap is set, it shows that bitmap instead of the animation.
 */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;			// 遮罩的颜色
    private final int resultColor;
    private final int laserColor;
    private final int lineColor;			// 取景器边角的颜色
    private final int textColor;			// 取景器文字的颜色
    private final int pointColor;			// 取景器探测到的关键点的颜色

    // 扫描线情况
    private int scanLineOffset = 0;						// 扫描线的偏移量
    private boolean scanLineMovingDown = true;	// 扫描线是否在向下移动

    /**
     * While non-null, onDraw shows this bitmap and posts no further frames.
     */
    private Bitmap resultBitmap;						// 解码成功后绘制的图片

    /**
     * Filled by addPossibleResultPoint and drained by onDraw, both holding its lock. After any add
     * it holds at most 20 entries.
     */
    private ArrayList pendingPoints = new ArrayList(20);	// 当前探测到的关键点
    /**
     * previousPoints is drawn as the small, faded trail. currentPoints holds the batch taken out
     * of pendingPoints for a single frame.
     */
    private ArrayList previousPoints = new ArrayList();
    private ArrayList currentPoints = new ArrayList();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化各种颜色值
        Resources resources = getResources();
        maskColor = resources.getColor(ColorRes.viewfinder_mask);
        resultColor = resources.getColor(ColorRes.result_view);
        laserColor = resources.getColor(ColorRes.viewfinder_laser);
        lineColor = resources.getColor(ColorRes.viewfinder_line);
        textColor = resources.getColor(ColorRes.text_color);
        pointColor = resources.getColor(ColorRes.possible_result_points);

        scanLineOffset = 0;
    }

    public void addPossibleResultPoint(ResultPoint point) {
        // CameraManager converts each point to view coordinates. With no manager, or a null
        // conversion, the point is dropped.
        if (CameraManager.get() != null) {
            // 转换关键点的位置信息
            ResultPoint temp = CameraManager.get().convertPoint(point);

            if (temp != null) {
                List points = pendingPoints;
                synchronized (points) {
                    points.add(temp);
                    int size = points.size();

                    if (size > 20) {	// 最多保存20个关键点
                        // Reaching 21 entries removes the oldest 11 and keeps the newest 10.
                        points.subList(0, size - 10).clear();
                    }
                }
            }
        }
    }

    public void setResultBitmap(Bitmap bitmap) {
        this.resultBitmap = bitmap;
        invalidate();
    }

    /**
     * The field is cleared before the old bitmap is recycled, so onDraw no longer reaches it.
     * Callers must not draw that bitmap afterwards.
     */
    public void clearResultBitmap() {
        Bitmap bitmap = resultBitmap;
        resultBitmap = null;

        if (bitmap != null) {
            bitmap.recycle();
        }

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Without a manager or a framing rect nothing is drawn and no redraw is posted. The
        // animation then stops until something else invalidates the view.
        if (CameraManager.get() == null)
            return;

        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

		/*
		 * 绘制遮罩区域
		 */
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The mask uses the result colour while a result is shown. The right and lower strips
        // start one pixel past the frame edge.
        canvas.drawRect(0, 0, width, frame.top, paint);		// 上
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint); // 左
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);			// 下

        if (resultBitmap != null) {
            // Draw the semi-transparent result bitmap over the scanning rectangle
            paint.setAlpha(0xA0);
            // The bitmap is scaled into the frame, and this branch posts no follow-up redraw, so
            // the overlay stays still.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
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

                // Moves like the live line: 5 px per frame between 0 and frame height minus 10
                // minus the source bitmap's height. With a 400 px frame and a 20 px bitmap, the
                // line turns at 370.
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
			/*
			 * 绘制文字
			 */
            paint.setColor(textColor);
            paint.setTextSize(getResources().getDimension(Dimens.textsize_smallest));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);

            // The hint is centred at width / 2 with its baseline a margin below the frame. The
            // paint keeps the fill style and centre alignment for later frames.
            canvas.drawText(getResources().getString(StringIds.DzScanner_scan_tip),
                    width / 2,
                    frame.bottom + getResources().getDimension(Dimens.scan_message_margin),
                    paint);

			/*
			 * 绘制关键点
			 */
            // 取扫描过程中保存的关键点，取出后清空
            synchronized (pendingPoints) {
                // Takes the pending batch out under the lock, so new points can keep arriving
                // while this frame draws.
                currentPoints.clear();
                currentPoints.addAll(pendingPoints);
                pendingPoints.clear();
            }

            // points is the same list as previousPoints. After addAll, the trail holds this
            // frame's points plus those kept since the last frame with none, and such an empty
            // frame clears it.
            ArrayList points = previousPoints;

            if (currentPoints.isEmpty()) {
                previousPoints.clear();
            } else {
                previousPoints.addAll(currentPoints);

                paint.setAlpha(0xa0);

                paint.setColor(pointColor);

                Iterator i = currentPoints.iterator();
                while (i.hasNext()) {
                    ResultPoint point = (ResultPoint) i.next();
                    // Current points are drawn with a 7 px radius and the trail below with 3.5 px.
                    canvas.drawCircle(point.getX(), point.getY(), 7.0f, paint);
                }
            }

            if (points != null) {
                paint.setAlpha(0x50);
                paint.setColor(pointColor);

                Iterator i = points.iterator();
                while (i.hasNext()) {
                    ResultPoint point = (ResultPoint) i.next();
                    canvas.drawCircle(point.getX(), point.getY(), 3.5f, paint);
                }
            }

            // 更新动画
            postInvalidateDelayed(30L, frame.left - 7, frame.top - 7, frame.right + 7, frame.bottom + 7);
        }
    }
}
