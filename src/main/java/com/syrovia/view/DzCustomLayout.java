/*
 * Wraps the layout's background in a PathClipDrawable and, after each layout pass, hands it a
 * rounded-rectangle path traced around the child named by the customView attribute. The path
 * follows that child's current bounds, so it tracks size changes on every layout.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.common.ScreenUtils;

public class DzCustomLayout extends RelativeLayout {
    private Context context;
    private PathClipDrawable clipper;
    private int customViewId;

    public DzCustomLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        // Runs after super's constructor has applied the XML background, so it wraps the
        // background that is already set.
        setBackground(clipper = new PathClipDrawable(getBackground()));
        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.DzCustomLayout);
        // Without the attribute, the id falls back to defStyleAttr, which is 0 here.
        customViewId = typedArray.getResourceId(StyleableRes.DzCustomLayout_customView, defStyleAttr);
        typedArray.recycle();
    }


    private void updateClipPath() {
        Path clipPath = null;

        // 获取自定义视图
        View customView = findViewById(customViewId);

        if (customView != null) {
            // 创建路径
            clipPath = new Path();
            // A hidden or gone custom view gets an empty path rather than none, while a missing
            // view leaves the previous path in place.
            if (customView.getVisibility() == VISIBLE) {
                // Bounds come from the view's left, top, right and bottom, which are relative to
                // its parent, with 10 dp corner radii.
                clipPath.addRoundRect(
                        customView.getLeft(),
                        customView.getTop(),
                        customView.getRight(),
                        customView.getBottom(),
                        ScreenUtils.dpToPx(context, 10),
                        ScreenUtils.dpToPx(context, 10),
                        Path.Direction.CW);
            }
        }

        if (clipPath != null) {
            clipper.setClipPath(clipPath);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after the children are placed, so the bounds are current.
        updateClipPath();
    }
}
