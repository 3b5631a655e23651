/*
 * Turns the inherited segment control into a stepper. A previous button at segment 0 and a next
 * button at segment 1 move an integer value down or up by one within minValue..maxValue. Each
 * button is wrapped in a RepeatTouchHelper, and each click goes through increment or decrement.
 * Those update the value, refresh the buttons and report the old and new value to the change
 * listener. updateButtons keeps the enabled states in step with the range, and increment and
 * decrement check those states, so clicks never move the value past the bounds.
 */
package com.syrovia.view.ios;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.syrovia.view.DrawableIds;
import com.syrovia.view.RepeatTouchHelper;
import com.syrovia.view.StyleableRes;
import com.syrovia.view.ViewUtils;

public class IOSStepperView extends IOSSegmentView {
    /**
     * 最小值。默认 -2147483647
     */
    protected int minValue = -2147483647;
    /**
     * 最大值。默认 Integer.MAX_VALUE
     */
    protected int maxValue = Integer.MAX_VALUE;
    /**
     * 当前值。
     */
    protected int value = 0;

    public IOSStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs, 0);
    }

    private void loadAttributes(Context context, AttributeSet attrs, int defStyle) {
        // Existing segments are cleared first so that previous is index 0 and next is index 1; the
        // enabled getters and setters rely on that order.
        clearSegments();
        IOSTextView prevButton = appendSegment("");
        ViewUtils.setTextCompoundDrawable(prevButton, DrawableIds.icon_prev);
        // Both buttons share this callback. onRepeat reports progress 0 whenever the count is at
        // least 1, and onRelease reports 1 only when the count was exactly 1.
        RepeatTouchHelper.Callback mCallback = new RepeatTouchHelper.Callback() {
            @Override
            public void onRepeat(View v, long count) {
                if (count >= 1) {
                    if (opeProgressListener != null) {
                        opeProgressListener.onTouchProgress(0);
                    }
                }
            }

            @Override
            public void onRelease(View v, long count) {
                if (1 == count) {
                    if (opeProgressListener != null) {
                        opeProgressListener.onTouchProgress(1);
                    }
                }
            }
        };
        new RepeatTouchHelper(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement(IOSStyleView.OnChangeType.UIPrev);
            }
        }, prevButton, mCallback);

        IOSTextView nextButton = appendSegment("");
        ViewUtils.setTextCompoundDrawable(nextButton, DrawableIds.icon_next);
        new RepeatTouchHelper(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increment(IOSStyleView.OnChangeType.UINext);
            }
        }, nextButton, mCallback);

        //obtain xml attr set
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.IOSStepperView);
        // Bounds are read before the value so that the midpoint default uses the XML bounds.
        minValue = a.getInt(StyleableRes.IOSStepperView_stepperMinValue, minValue);
        maxValue = a.getInt(StyleableRes.IOSStepperView_stepperMaxValue, maxValue);
        // The default value is the midpoint, computed in long arithmetic. With the default bounds
        // it is (-2147483647 + 2147483647) / 2 = 0. Bounds that sum past the int range do not
        // wrap around.
        value = a.getInt(StyleableRes.IOSStepperView_stepperValue,
                (int) (((long) minValue + maxValue) / 2));
        a.recycle();

        // Sets the initial enabled states. For example, value 0 with the default bounds enables
        // both buttons.
        updateButtons();
    }

    /**
     * 返回最大值
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * 返回最小值
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * 返回当前值
     */
    public int getValue() {
        return value;
    }

    @Override
    protected void setSegmentSelected(int index, boolean selected) {
        // 步进按钮不显示选中状态
    }

    /**
     * 设置“下一步”按钮是否可用。
     */
    public void setNextEnabled(boolean isEnabled) {
        getSegmentView(1).setEnabled(isEnabled);
    }

    /**
     * 设置“上一步”按钮是否可用。
     */
    public void setPrevEnabled(boolean isEnabled) {
        getSegmentView(0).setEnabled(isEnabled);
    }

    /**
     * 返回“下一步”按钮是否可用。
     */
    public boolean isNextEnabled() {
        return getSegmentView(1).isEnabled();
    }

    /**
     * 返回“上一步”按钮是否可用。
     */
    public boolean isPrevEnabled() {
        return getSegmentView(0).isEnabled();
    }

    /**
     * 将值加一，并通知监听者。
     *
     * @param type 改变的类型
     */
    protected void increment(IOSStyleView.OnChangeType type) {
        // The enabled check doubles as the range check: next is enabled only while value <
        // maxValue, so value++ cannot pass maxValue or overflow. The listener gets value - 1 as
        // the old value, for example 4 then 5.
        if (isNextEnabled()) {
            value++;
            updateButtons();
            if (onChangedListener != null) {
                onChangedListener.onChanged(this, value - 1, value, type);
            }
        }
    }

    /**
     * 将值减一，并通知监听者。
     *
     * @param type 改变的类型
     */
    protected void decrement(IOSStyleView.OnChangeType type) {
        // Mirrors increment: previous is enabled only while value > minValue, and value + 1 is
        // reported as the old value.
        if (isPrevEnabled()) {
            value--;
            updateButtons();
            if (onChangedListener != null) {
                onChangedListener.onChanged(this, value + 1, value, type);
            }
        }
    }

    /**
     * 根据当前值和范围更新“上一步”和“下一步”按钮的可用状态。
     */
    public void updateButtons() {
        setPrevEnabled(value > minValue);
        setNextEnabled(value < maxValue);
    }

    /**
     * 设置最大值。
     * 最小值或当前值大于最大值时，将被调整为最大值。
     *
     * @param maxValue 最大值
     * @see #setMinValue(int)
     */
    public void setMaxValue(int maxValue) {
        // For example, with min 0 and value 8, setMaxValue(5) sets value to 5 and disables next,
        // while setMaxValue(-3) also lowers min to -3. Both branches refresh the buttons.
        this.maxValue = maxValue;
        if (this.minValue > this.maxValue) {
            this.minValue = this.maxValue;
        }
        if (this.value > maxValue) {
            this.value = maxValue;
            updateButtons();
        } else {
            updateButtons();
        }
    }

    /**
     * 设置最小值。
     * 最大值或当前值小于最小值时，将被调整为最小值。
     *
     * @param minValue 最小值
     * @see #setMaxValue(int)
     */
    public void setMinValue(int minValue) {
        // For example, with max 10 and value 2, setMinValue(4) raises value to 4 and disables
        // previous, while setMinValue(12) also raises max to 12.
        this.minValue = minValue;
        if (this.maxValue < this.minValue) {
            this.maxValue = this.minValue;
        }
        if (this.value < minValue) {
            this.value = minValue;
            updateButtons();
        } else {
            updateButtons();
        }
    }

    /**
     * 设置当前值，并更新按钮状态。
     *
     * @param pValue 新值
     */
    public void setValue(int pValue) {
        // 必要时扩展范围
        if (this.minValue > pValue) {
            this.minValue = pValue;
        }
        if (this.maxValue < pValue) {
            this.maxValue = pValue;
        }

        // By this point the range has been widened to include pValue rather than clamping it. For
        // example, range 0..10 and setValue(20) makes maxValue 20 and disables next. Unlike
        // increment and decrement, no listener is notified.
        if (value != pValue) {
            value = pValue;
            updateButtons();
        } else {
            updateButtons();
        }
    }
}
