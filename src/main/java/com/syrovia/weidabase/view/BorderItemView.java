/*
 * Draws up to three bitmaps side by side as squares of one, two and three units, sized from the
 * screen width rather than from the measure spec. onMeasure derives the margin and unit sizes into
 * fields that onDraw and onTouchEvent read, so drawing depends on a prior measure pass. setBitmaps
 * supplies the images and schedules a redraw, and the touch handler sorts a press into horizontal
 * bands.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.syrovia.common.DzApplication;
import com.syrovia.common.ScreenUtils;

import java.util.List;

public class BorderItemView extends View {
    private int itemWidth;
    private int itemHeight;
    private int itemTop;
    private int margin;
    private List bitmaps;

    public BorderItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmaps != null) {
            Paint paint = new Paint();
            if (bitmaps.size() > 0) {
                // The first slot is itemWidth wide and itemHeight minus itemTop tall, a one-unit
                // square bottom-aligned with the other two.
                canvas.drawBitmap((Bitmap) bitmaps.get(0), null,
                        new Rect(margin, margin + itemTop, itemWidth + margin, itemHeight + margin),
                        paint);
            }
            if (bitmaps.size() > 1) {
                canvas.drawBitmap((Bitmap) bitmaps.get(1), null,
                        new Rect(margin * 2 + itemWidth, margin + itemWidth, margin * 2 + itemWidth + itemTop, margin + itemHeight),
                        paint);
            }
            if (bitmaps.size() > 2) {
                // The third slot is a three-unit square whose right edge lands at the screen width
                // minus one margin.
                canvas.drawBitmap((Bitmap) bitmaps.get(2), null,
                        new Rect(margin * 3 + itemWidth + itemTop, margin, margin * 3 + itemWidth + itemTop + itemHeight, margin + itemHeight),
                        paint);
            }

        }
    }

    public interface BorderSelectListener {
    }

    public void setOnBorderSelectListener(BorderSelectListener listener) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int screenWidth = ScreenUtils.getScreenWidth(DzApplication.getContext());
        int margin = (int) Math.ceil(ScreenUtils.getDensity(DzApplication.getContext()) * 16.0F);
        // Four margins and six units fill the width. With a 1080 px screen at density 3, margin is
        // 48, the unit is (1080 - 192) / 6 = 148, height 444, itemTop 296, and the measured height
        // 540.
        int width = (screenWidth - margin * 4) / 6;
        int height = width * 3;
        this.margin = margin;
        itemWidth = width;
        itemTop = width * 2;
        itemHeight = height;
        setMeasuredDimension(screenWidth, height + margin * 2);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int pointX = (int) event.getX();
            // Band boundaries fall halfway through the gaps: 1.5 margins past the first square,
            // and 2.5 margins plus three units past the left edge.
            if (pointX > 0 && pointX < 1.5 * margin + itemWidth) {
                int i = 0;
            } else if ((pointX >= 1.5 * margin + itemWidth)) {
                if ((pointX < 2.5 * margin + itemTop + itemWidth)) {
                    handled = true;
                } else if ((pointX == 2.5 * margin + itemTop + itemWidth)) {
                    handled = true;
                }
            }

        }
        return super.onTouchEvent(event);
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
        postInvalidate();
    }
}
