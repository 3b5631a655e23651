/*
 * Draws a color swatch as a filled circle centered in the view. A ring in the base color appears
 * when the view is selected, and a thin gray outline appears when the color is white or equals 1.
 * setColor and setSelected store their state and trigger a redraw.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import app.res.ColorResources;

import com.syrovia.common.ScreenUtils;
import com.syrovia.view.ResourceUtils;

public class ColorItemView extends View {

    /**
     * Resolved once, when the view is created.
     */
    private final int selectedStrokeColor = ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR);

    private int color;
    private boolean selected = false;

    public ColorItemView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        float centerX = (float) width / 2;
        float centerY = (float) height / 2;
        float density = ScreenUtils.getDensity(getContext());
        // Sizes are the smaller side divided by density and then used directly as pixel radii. A
        // 90 px square at density 3 gives minWidth 30, a fill radius of 15 and a selection ring
        // radius of 21.
        float minWidth = Math.min((float) width / density, (float) height / density);
        float radius = 0.5f * minWidth;

        float innerRadius = 0.7f * minWidth;
        if (selected) {
            Paint selectedPaint = new Paint();
            selectedPaint.setColor(selectedStrokeColor);
            selectedPaint.setStyle(Paint.Style.STROKE);
            selectedPaint.setStrokeWidth(ScreenUtils.getDensity(getContext()) * 2);
            canvas.drawCircle(centerX, centerY, innerRadius, selectedPaint);
        }
        if (color == 1 || color == ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR)) {
            Paint borderPaint = new Paint();
            borderPaint.setColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(ScreenUtils.getDensity(getContext()) * 1);
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
        }
        // The fill is drawn last, over the same radius as the gray outline, so it covers the inner
        // half of that outline's stroke.
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);
    }

    public void setColor(int color) {
        this.color = color;
        postInvalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        // The superclass records the selected state and requests a redraw when it changes.
        this.selected = selected;
        super.setSelected(selected);
    }
}
