/*
 * Image view whose content is clipped to a rounded rectangle with a corner radius of one fifth of
 * its width.
 */
package com.syrovia.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * 圆角显示图片的ImageView（圆角半径为宽度的五分之一）。
 */
public class RoundImageView extends AppCompatImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The outline is computed from the view's current size, so the radius follows the
                // width: 40px for a 200px wide view.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), view.getWidth() / 5f);
            }
        });
        // Clipping makes the image itself follow the outline, not just its shadow.
        setClipToOutline(true);
    }
}
