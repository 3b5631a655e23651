/*
 * Draws a scanner overlay across the whole view. onDraw paints the mask, a scan-line bitmap that
 * moves up and down, and L-shaped corner marks, then schedules its own next redraw. The line
 * position and direction live in two fields that are updated each frame, so the animation advances
 * only as often as onDraw runs.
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

import barcode.scan.core.R;

/**
 * Draws the scanning frame corners and the animated scan line over the whole view.
 */
public class ScanView extends View {
    private final int maskColor;
    private final int lineColor;
    private final Paint paint;
    /**
     * Vertical offset of the scan line from the frame top, changed by 5 px per drawn frame.
     */
    private int scanLineOffset = 0;
    private boolean movingDown = true;
    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        lineColor = resources.getColor(R.color.viewfinder_line);
    }
    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        Rect frame = new Rect(0, 0, width, height);
        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(maskColor);
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);
        Bitmap bmp = DzBitmap.loadResource(R.drawable.scan_line);
        // The bitmap is loaded and scaled to the frame width and 30 px high on every frame.
        canvas.drawBitmap(DzBitmap.scale(bmp, frame.width(), 30), frame.left, frame.top + scanLineOffset, null);
        // Move the scanning line down and back up
        if (movingDown) {
            scanLineOffset += 5;
            // The lower bound uses the unscaled bitmap height plus 10 px. For example, a frame
            // height of 600 and a bitmap height of 30 give a limit of 560, so an offset of 555
            // steps to 560, is clamped, and the line turns back up.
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
        // Each corner is two overlapping bars, 60 by 16 px and 16 by 60 px, that together form an
        // L.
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
        // Request another update at the animation interval, but don't repaint the entire viewfinder mask.
        postInvalidateDelayed(2, frame.left - 7, frame.top - 7, frame.right + 7, frame.bottom + 7);
    }
}
