/*
 * Lays out children left to right and wraps to a new row when the next child would pass the
 * available width. onMeasure measures the children, then runs layoutFlow, which computes each
 * child's bounds and stores them as the child's tag. onLayout places children from those tags, so
 * it relies on a measure pass having set them. layoutFlow also returns the content size in a map
 * that onMeasure uses for non-exact specs.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Margin params let layoutFlow cast the params of children inflated from XML to
        // MarginLayoutParams.
        return new MarginLayoutParams(getContext(), attrs);
    }

    private Map layoutFlow(int sizeWidth) {
        int rowWidth = 0;
        int rowHeight = 0;
        int rowMaxHeight = 0;
        int allChildWidth = 0;
        int allChildHeight = 0;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        boolean newLine = true;
        for (int i = 0; i < getChildCount(); ++i) {
            View childView = getChildAt(i);
            int childWidth = childView.getMeasuredWidth();
            int childHeight = childView.getMeasuredHeight();
            MarginLayoutParams params = MarginLayoutParams.class.cast(childView.getLayoutParams());
            // These hold the current child's outer size, margins included, while paddingLeft and
            // paddingTop act as the x and y cursor.
            rowWidth = childWidth + params.leftMargin + params.rightMargin;
            rowHeight = childHeight + params.topMargin + params.bottomMargin;

            // On a wrap, x returns to the left padding and y moves down by the tallest child of
            // the finished row. With sizeWidth 300, no padding or margins and three 120x40
            // children, the first two sit at 0..120 and 120..240. The third would end at 360, so
            // it moves to 0..120 at y 40, giving a content height of 80.
            if ((paddingLeft + rowWidth) > sizeWidth) {
                paddingLeft = getPaddingLeft();
                paddingTop += rowMaxHeight;
                rowMaxHeight = rowHeight;
                newLine = false;
            }
            rowMaxHeight = Math.max(rowMaxHeight, rowHeight);
            paddingLeft += rowWidth;
            Rect rect = new Rect(paddingLeft - rowWidth + params.leftMargin, paddingTop + params.topMargin,
                    paddingLeft - params.rightMargin, paddingTop + rowHeight - params.bottomMargin);
            childView.setTag(rect);
        }
        Map resMap = new HashMap();
        // If no wrap happened, the content width is where the cursor stopped; after any wrap it is
        // the full available width.
        if (newLine) {
            allChildWidth = paddingLeft;
        } else {
            allChildWidth = sizeWidth;
        }
        allChildHeight = paddingTop + getPaddingBottom() + rowMaxHeight;
        resMap.put("allChildWidth", allChildWidth);
        resMap.put("allChildHeight", allChildHeight);
        return resMap;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); ++i) {
            View childView = getChildAt(i);
            Rect rect = (Rect) getChildAt(i).getTag();
            childView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Map sizeMap = layoutFlow(widthSize - getPaddingRight());
        int measureWidth = 0;
        int measureHeight = 0;
        if (widthMode == MeasureSpec.EXACTLY) {
            measureWidth = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            measureWidth = (int) sizeMap.get("allChildWidth");
        }
        if (heightMode == MeasureSpec.EXACTLY) {
            measureHeight = heightSize;
        } else {
            measureHeight = (int) sizeMap.get("allChildHeight");
        }
        setMeasuredDimension(measureWidth, measureHeight);

    }
}
