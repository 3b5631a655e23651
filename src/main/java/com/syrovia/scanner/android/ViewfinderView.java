/*
 * Paints the overlay above the camera preview from the framing rectangle of the CameraManager
 * singleton. It draws a dimmed mask around the frame, then either a frozen result bitmap or the
 * moving scan line, corner marks, a tip text and candidate points. Candidate points come in
 * through addPossibleResultPoint, which converts them and queues them in pendingResultPoints under
 * a lock, and each onDraw moves that queue into possibleResultPoints. While no result bitmap is
 * set, onDraw schedules a partial redraw every 30 ms, which keeps the animation running.
 */
package com.syrovia.scanner.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.common.DzBitmap;
import com.google.zxing.ResultPoint;

import barcode.scan.core.R;
import com.syrovia.basescanner.camera.CameraManager;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scan line animation and result points.
 */
public final class ViewfinderView extends View {
    private final Paint paint;
    /**
     * When set, onDraw shows it instead of the animation and stops scheduling redraws.
     * clearResultBitmap recycles it.
     */
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int laserColor;
    private final int lineColor;
    private final int resultPointColor;
    private final int textColor;
    private List<ResultPoint> possibleResultPoints;
    /**
     * Grows with every frame that has new points and is emptied by the first frame that has none.
     * Its points are drawn as small, faint dots.
     */
    private List<ResultPoint> lastPossibleResultPoints;
    private int scanLineOffset = 0;
    private boolean movingDown = true;
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        resultColor = resources.getColor(R.color.result_view);
        laserColor = resources.getColor(R.color.viewfinder_laser);
        lineColor = resources.getColor(R.color.viewfinder_line);
        textColor = resources.getColor(R.color.text_color);
        resultPointColor = resources.getColor(R.color.possible_result_points);
        possibleResultPoints = new ArrayList<ResultPoint>(20);
        lastPossibleResultPoints = new ArrayList<ResultPoint>();
        scanLineOffset = 0;
    }
    public void clearResultBitmap() {
        // The field is cleared before recycling, so a later onDraw never draws the recycled
        // bitmap. invalidate then brings back the scan animation.
        Bitmap oldBitmap = resultBitmap;
        resultBitmap = null;
        if (null != oldBitmap) {
            oldBitmap.recycle();
            oldBitmap = null;
        }
        invalidate();
    }
    @Override
    public void onDraw(Canvas canvas) {
        // Without a CameraManager instance or a framing rect, nothing is drawn and no redraw is
        // scheduled.
        if (CameraManager.get() == null)
            return ;
        Rect frame = CameraManager.get().getFramingRect();
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        if (resultBitmap != null) {
            // Draw the result bitmap semi-transparently over the scanning rectangle
            paint.setAlpha(160);
            // The bitmap is stretched into the frame rectangle at alpha 160.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {
            Bitmap bmp = DzBitmap.loadResource(R.drawable.scan_line);
            canvas.drawBitmap(DzBitmap.scale(bmp, frame.width(), 30), frame.left, frame.top + scanLineOffset, null);
            if (movingDown) {
                scanLineOffset += 5;
                // Same bounce as the scan line in ScanView: 5 px per frame, turning at the frame
                // height minus 10 minus the unscaled bitmap height.
                if(scanLineOffset >= (frame.height() - 5 - 5 - bmp.getHeight())) {
                    scanLineOffset = frame.height() - 5 - 5 - bmp.getHeight();
                    movingDown = false;
                }
            } else {
                scanLineOffset -= 5;
                if(scanLineOffset <= 0) {
                    scanLineOffset = 0;
                    movingDown = true;
                }
            }
            // Draw the four corners of the framing rect
            paint.setColor(lineColor);
            float left = frame.left;
            float right = frame.right;
            float bottom = frame.bottom;
            float top = frame.top;
            float width60 = 60f;
            float height16 = 16f;
            canvas.drawRect(left, top, left + width60, top + height16, paint);
            canvas.drawRect(right - width60, top, right, top + height16, paint);
            canvas.drawRect(left, bottom - height16, left + width60, bottom, paint);
            canvas.drawRect(right - width60, bottom - height16, right, bottom, paint);
            float width16 = 16f;
            float height60 = 60f;
            canvas.drawRect(left, top, left + width16, top + height60, paint);
            canvas.drawRect(right - width16, top, right, top + height60, paint);
            canvas.drawRect(left, bottom - height60, left + width16, bottom, paint);
            canvas.drawRect(right - width16, bottom - height60, right, bottom, paint);
            // 绘制提示文字
            paint.setColor(textColor);
            paint.setTextSize(getResources().getDimension(R.dimen.textsize_smallest));
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            // The tip is centred horizontally and placed a dimension-defined margin below the
            // frame's bottom edge.
            canvas.drawText(getResources().getString(R.string.DzScanner_scan_tip),
                width / 2, frame.bottom + getResources().getDimension(R.dimen.scan_message_margin), paint);
            // The lock is held only while copying, so the drawing below works on
            // possibleResultPoints without it.
            synchronized (pendingResultPoints) {
                possibleResultPoints.clear();
                possibleResultPoints.addAll(pendingResultPoints);
                pendingResultPoints.clear();
            }
            List<ResultPoint> currentPossible = possibleResultPoints;
            if (currentPossible.isEmpty()) {
                lastPossibleResultPoints.clear();
            } else {
                lastPossibleResultPoints.addAll(possibleResultPoints);
                paint.setAlpha(160);
                paint.setColor(resultPointColor);
                for (ResultPoint point : currentPossible) {
                    // Current points are drawn with radius 7, and the accumulated ones below with
                    // radius 3.5.
                    canvas.drawCircle(point.getX(), point.getY(), 7f, paint);
                }
            }
            List<ResultPoint> lastPossible = lastPossibleResultPoints;
            if (lastPossible != null) {
                paint.setAlpha(80);
                paint.setColor(resultPointColor);
                for (ResultPoint point : lastPossible) {
                    canvas.drawCircle(point.getX(), point.getY(), 3.5f, paint);
                }
            }
            // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
            postInvalidateDelayed(30, frame.left - 7, frame.top - 7, frame.right + 7, frame.bottom + 7);
        }
    }
    /**
     * Setting a bitmap freezes the overlay on it, and clearResultBitmap will later recycle that
     * bitmap.
     */
    public void setResultBitmap(Bitmap barcode) {
        this.resultBitmap = barcode;
        invalidate();
    }
    /**
     * Filled by addPossibleResultPoint and drained by onDraw. Both access it only inside
     * synchronized blocks on this list.
     */
    private ArrayList<ResultPoint> pendingResultPoints = new ArrayList<ResultPoint>(20);
    public void addPossibleResultPoint(ResultPoint point) {
        if (CameraManager.get() == null)
            return ;
        // Points are passed through convertPoint first, and a null return drops the point.
        point = CameraManager.get().convertPoint(point);
        if (point == null)
            return ;
        List<ResultPoint> points = pendingResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // Past 20 queued points, the oldest are removed so that only the newest 10 remain. For
            // example, at 21 points the first 11 are cleared.
            if (size > 20) {
                // trim it
                points.subList(0, size - 10).clear();
            }
        }
    }
}
