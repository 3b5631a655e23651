/*
 * Wraps children from left to right into rows. onMeasure measures every child, then layoutChildren
 * walks them and starts a new row whenever the next child's width plus margins would pass the
 * limit. layoutChildren stores each child's final rectangle in its view tag and returns the total
 * content width and height. onLayout only applies those tagged rectangles, so it relies on
 * onMeasure having run for the same children.
 */
package com.syrovia.weida_label.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class FlowLayout extends ViewGroup {
    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // MarginLayoutParams let children carry margins, and layoutChildren casts every child's
        // params to that type.
        return new MarginLayoutParams(getContext(), attrs);
    }

    //根据内部的view的大小来从新排列计算大小
    private Map<String, Integer> layoutChildren(int suggestWidth) {
        //当前点坐标
        int currentX = getPaddingLeft();
        int currentY = getPaddingTop();
        int currentRowMaxHeight = 0;
        // Stays true only while no child has wrapped to a new row.
        boolean oneLine = true;

        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            int childViewWidth = childView.getMeasuredWidth();
            int childViewHeight = childView.getMeasuredHeight();

            MarginLayoutParams layoutParams = (MarginLayoutParams) childView.getLayoutParams();
            int childWidth = childViewWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            int childHeight = childViewHeight + layoutParams.topMargin + layoutParams.bottomMargin;

            // With a limit of 100 and no padding, children 60 and 50 wide wrap at the second one.
            // A first child wider than the limit also "wraps", which moves it down by zero.
            if (currentX + childWidth > suggestWidth) {//如果当前点的x坐标加上子View的宽度超过了父亲布局允许的最大宽度
                oneLine = false;
                currentX = getPaddingLeft();//x坐标从paddingleft开始
                currentY += currentRowMaxHeight;//y坐标要加上这一行中最大的子View的高度
                // Starts the new row's height at this child's height.
                currentRowMaxHeight = childHeight;//重新将行高度值
            }
            currentRowMaxHeight = Math.max(currentRowMaxHeight, childHeight);//计算当前行的最大高度

            currentX += childWidth;

            //用tag将子view的左上角和右下角坐标记录下来，后面可直接进行layout
            Rect rect = new Rect(currentX - childWidth + layoutParams.leftMargin,
                    currentY + layoutParams.topMargin,
                    currentX - layoutParams.rightMargin,
                    currentY + childHeight - layoutParams.bottomMargin);
            // Overwrites any tag the child had; onLayout reads it back.
            childView.setTag(rect);
        }
        //一行的子View的总宽度
        Map<String, Integer> result = new HashMap<>();
        if(oneLine) {
            // Without a wrap, the width is where the row ends, including left padding but not
            // right padding. Once anything wraps, it is the full limit.
            result.put("allChildWidth", currentX);
        }
        else {
            result.put("allChildWidth", suggestWidth);
        }
        // The height is the last row's top plus its tallest child plus the bottom padding.
        result.put("allChildHeight", currentY + currentRowMaxHeight + getPaddingBottom());
        return result;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            Rect rect = (Rect) getChildAt(i).getTag();
            childView.layout(rect.left, rect.top, rect.right, rect.bottom);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);//测量child的宽和高，该方法会回调child的onMeasure方法

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // The right padding is taken off the limit because rows start at the left padding.
        Map<String, Integer> result = layoutChildren(widthSize - getPaddingRight());//根据限制的最大宽度获得孩子的大小重新进行的最终布局信息
        int finalWidth = 0;
        switch (widthMode) {
            case MeasureSpec.AT_MOST://wrap_content
                // wrap_content uses the measured content width.
                finalWidth = result.get("allChildWidth");
                break;
            case MeasureSpec.EXACTLY://match_parent或100dp
                finalWidth = widthSize;
                break;
            // UNSPECIFIED leaves the width at 0.
            case MeasureSpec.UNSPECIFIED://没有
                break;
        }
        //最终高度
        int finalHeight = 0;
        switch (heightMode) {
            case MeasureSpec.AT_MOST://wrap_content
                finalHeight = result.get("allChildHeight");
                break;
            case MeasureSpec.EXACTLY://match_parent或100dp
                finalHeight = heightSize;
                break;
            case MeasureSpec.UNSPECIFIED://没有
                // With no constraint, the height is the content height, as for wrap_content.
                finalHeight = result.get("allChildHeight");
                break;
        }

        setMeasuredDimension(finalWidth, finalHeight);
    }
}
