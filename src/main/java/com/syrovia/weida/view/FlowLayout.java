/*
 * Lays children out left to right and wraps to a new row when the next child would pass the right
 * edge. onMeasure measures the children and calls computeLayout, which stores each child's final
 * rectangle in that child's tag and returns the content size. onLayout only reads those tags, so
 * it depends on measure having run first, and any tag a child already held is overwritten.
 */
package com.syrovia.weida.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FlowLayout extends ViewGroup {
    // 计算每个子控件的位置（保存在其 tag 中），并返回内容的总宽高
    private Map<String, Integer> computeLayout(int maxWidth) {
        // Each row advances by its tallest child. For paddingLeft 10, maxWidth 200 and three
        // children 80 wide including margins, the first two span 10 to 170, and the third wraps
        // back to x 10 on the next row.
        int curRight = getPaddingLeft();
        int curTop = getPaddingTop();
        int curMaxHeight = 0;
        boolean isLine = true;
        for (int i = 0; i < getChildCount(); i++) {
            View subView = getChildAt(i);
            int width = subView.getMeasuredWidth();
            int height = subView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) subView.getLayoutParams();
            int childWidth = layoutParams.leftMargin + layoutParams.rightMargin + width;
            int childHeight = layoutParams.topMargin + layoutParams.bottomMargin + height;
            // A first child wider than maxWidth also takes this branch, but curTop grows by 0
            // because curMaxHeight is still 0.
            if (curRight + childWidth > maxWidth) {
                curRight = getPaddingLeft();
                curTop += curMaxHeight;
                curMaxHeight = childHeight;
                isLine = false;
            }
            if (curMaxHeight < childHeight) {
                curMaxHeight = childHeight;
            }
            int childRight = curRight + childWidth;
            int childBottom = curTop + childHeight;
            subView.setTag(new Rect(curRight + layoutParams.leftMargin, curTop + layoutParams.topMargin, childRight - layoutParams.rightMargin, childBottom - layoutParams.bottomMargin));
            curRight = childRight;
        }
        Map<String, Integer> map = new HashMap<String, Integer>();
        // With a single row the width is where that row ended, which includes left padding but not
        // right padding; once any wrap has happened, the full maxWidth is reported.
        if (isLine) {
            map.put("allChildWidth", curRight);
        } else {
            map.put("allChildWidth", maxWidth);
        }
        map.put("allChildHeight", curTop + curMaxHeight + getPaddingBottom());
        return map;
    }

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning MarginLayoutParams for children inflated from XML is what lets computeLayout cast
     * each child's params and read its margins.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Rect rect = (Rect) getChildAt(i).getTag();
            child.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // Only the right padding is subtracted, because computeLayout already starts each row at
        // the left padding.
        int maxWidth = widthSize - getPaddingRight();
        Map<String, Integer> map = computeLayout(maxWidth);
        int width = 0, height = 0;
        // Under UNSPECIFIED the width stays 0; the height uses the content height.
        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                width = map.get("allChildWidth");
                break;
        }
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                height = map.get("allChildHeight");
                break;
        }
        setMeasuredDimension(width, height);
    }
}
