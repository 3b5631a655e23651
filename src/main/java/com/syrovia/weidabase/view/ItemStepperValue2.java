/*
 * Renders a list row with an icon, a name, a value and minus/plus buttons, keeping the value, its
 * bounds and its step as integers in hundredths (rate 100) so steps such as 0.1 stay exact.
 * Constructors and setters scale floats by rate and truncate, while getValue and onValueChange
 * snap back to a multiple of the step before dividing. A minus or plus tap moves the stored value
 * by one hundredth and hands the step-snapped old and new values to the onChanged hook. Taps do
 * not call refreshView, so tints and text follow the value only when initView runs again.
 */
package com.syrovia.weidabase.view;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.view.menu.ItemBase;

@SuppressWarnings("unused")
public class ItemStepperValue2 extends ItemBase {
    // 取值去百位数+舍位处理
    // 数值：62%，100为最小单位，则实际值=62*100，
    private final float rate = 100.0f;
    // 比例
    private int itemValue;
    // 最小比例
    private int itemMinValue;
    // 最大比例
    private int itemMaxValue;
    // 步进数值，默认1，支持0.1
    private final int itemStepperValue;

    // 是否支持输入值，默认true。false时为只读，值显示颜色变深。
    private final boolean supportInputValue;

    /**
     * Example: currentValue 2.5, min 0, max 10, step 0.5 stores 250, 0, 1000 and 50. The step must
     * scale to a non-zero int, because validValue divides by it. Min, max and current value are
     * not checked against each other.
     */
    public ItemStepperValue2(Object icon, Object name, float currentValue, float minValue, float maxValue, float itemStepperValue, boolean supportInputValue) {
        super(icon, name);
        itemValue = (int) (currentValue * rate);
        itemMinValue = (int) (minValue * rate);
        itemMaxValue = (int) (maxValue * rate);
        this.itemStepperValue = (int) (itemStepperValue * rate);
        this.supportInputValue = supportInputValue;
    }

    /**
     * No icon, input enabled, and through the chained constructor a step of 1, which is 100 in
     * hundredths.
     */
    public ItemStepperValue2(Object name, float currentValue, float minValue, float maxValue) {
        this(null, name, currentValue, minValue, maxValue, true);
    }

    public ItemStepperValue2(Object icon, Object name, float currentValue, float minValue, float maxValue, boolean supportInputValue) {
        this(icon, name, currentValue, minValue, maxValue, 1, supportInputValue);
    }

    /**
     * Snapped toward zero to a step multiple: 273 hundredths with step 50 returns 2.5.
     */
    public float getValue() {
        return validValue(itemValue) / rate;
    }

    /**
     * The unrounded product is compared with the stored int, so 1.234 stores 123, yet calling
     * again with 1.234 still sees 123 != 123.4 and refreshes. The value is not clamped to the
     * bounds.
     */
    public void setValue(float value) {
        float v = value * rate;
        if (itemValue != v) {
            itemValue = (int) v;
            refreshView();
        }
    }

    /**
     * Moving a bound never moves itemValue; a value left outside the range matches neither
     * equality test in initView, so both buttons get the base colour.
     */
    public void setMinValue(float minValue) {
        float v = minValue * rate;
        if (itemMinValue != v) {
            itemMinValue = (int) v;
            refreshView();
        }
    }

    public void setMaxValue(float maxValue) {
        float v = maxValue * rate;
        if (itemMaxValue != v) {
            itemMaxValue = (int) v;
            refreshView();
        }
    }

    /**
     * Attaches the inherited opeProgressListener on each call whenever the child is found;
     * otherwise returns null.
     */
    public IOSStepperView getStepperView() {
        IOSStepperView mStepperView = (IOSStepperView) getChild(R.id.listitem_stepper);
        if (mStepperView != null) {
            mStepperView.setOpeProgressListener(opeProgressListener);
        }
        return mStepperView;
    }

    /**
     * Unsnapped, so 273 hundredths shows "2.73" while getValue returns 2.5.
     */
    protected Object getShownValue() {
        return "" + (itemValue / rate);
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        // A recycled view is reused, and listeners and tints are set again on every bind.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_steppervalue_ios, null);
        }

        final ImageView beginIconView = (ImageView) view.findViewById(R.id.listitem_icon_begin);
        TextView nameView = (TextView) view.findViewById(R.id.listitem_name);

        final View parentView = view;
        IOSImageView imgMinus = (IOSImageView) view.findViewById(R.id.img_minus);
        imgMinus.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_minus_min));
        imgMinus.setOnClickListener(v -> {
            // At the minimum the tap does nothing and onChanged is not called.
            if (itemValue <= itemMinValue) return;

            int prevValue = itemValue;
            // Moves one hundredth, not one step; onValueChange works out the whole-step change.
            itemValue--;
            onValueChange(parentView, prevValue, itemValue);
        });

        AutoScaleTextView valueView = (AutoScaleTextView) view.findViewById(R.id.listitem_value);
        // Read-only rows get a different colour and no listener, so onValueClick never fires for
        // them.
        if (supportInputValue) {
            valueView.setTextColor(ResourceUtils.getColor(R.color.DZ_BASE_COLOR));
            valueView.setOnClickListener(v -> ItemStepperValue2.this.onValueClick(valueView));
        } else {
            valueView.setTextColor(ResourceUtils.getColor(R.color.iOS_listValueColor));
        }

        IOSImageView addView = (IOSImageView) view.findViewById(R.id.img_add);
        addView.setImageDrawable(ResourceUtils.getDrawable(R.drawable.edit_add_max));
        addView.setOnClickListener(v -> {
            if (itemValue >= itemMaxValue) return;

            int prevValue = itemValue;
            itemValue++;
            onValueChange(parentView, prevValue, itemValue);
        });

        // A layout without the name view yields null, after the listeners above are already
        // attached.
        if (nameView == null)
            return null;

        ColorStateList tintDisableColors = ColorStateList.valueOf(ResourceUtils.getColor(R.color.DZ_GRAY_COLOR));
        ColorStateList tintColors = ColorStateList.valueOf(ResourceUtils.getColor(R.color.DZ_BASE_COLOR));
        // With min 0 and max 1000, a value of 0 greys out minus only; equal bounds grey out both
        // buttons.
        if (itemValue == itemMinValue && itemValue == itemMaxValue) {
            imgMinus.setImageTintList(tintDisableColors);
            addView.setImageTintList(tintDisableColors);
        } else if (itemValue == itemMinValue) {
            imgMinus.setImageTintList(tintDisableColors);
            addView.setImageTintList(tintColors);
        } else if (itemValue == itemMaxValue) {
            imgMinus.setImageTintList(tintColors);
            addView.setImageTintList(tintDisableColors);
        } else {
            imgMinus.setImageTintList(tintColors);
            addView.setImageTintList(tintColors);
        }

        if (DzView.setViewContent(beginIconView, beginIcon)) {
            beginIconView.setVisibility(View.VISIBLE);
        } else {
            beginIconView.setVisibility(View.GONE);
        }
        DzView.setViewContent(nameView, getShownName());

        Object v = getShownValue();
        // A non-String value leaves whatever text the recycled view already held.
        if (v instanceof String) {
            valueView.setText((String) v);
        }

        return view;
    }

    /**
     * Integer division truncates toward zero: with step 50, 273 becomes 250 and -73 becomes -50. A
     * zero step throws ArithmeticException.
     */
    private int validValue(int value) {
        return value / itemStepperValue * itemStepperValue;
    }

    /**
     * Snaps the old value, then moves one whole step from it. With step 50, prev 273 and cur 274
     * report 2.5 and validValue(300)/100 = 3.0; prev 273 and cur 272 report 2.5 and 2.0. Equal
     * ints report cur equal to prev.
     */
    private void onValueChange(View parentView, int prevValue, int curValue) {
        int validPrev = validValue(prevValue);
        float prev = validPrev / rate;
        float cur = prevValue < curValue
                ? validValue(validPrev + itemStepperValue) / rate
                : prevValue > curValue
                ? validValue(validPrev - itemStepperValue) / rate
                : prev;
        onChanged(parentView, prev, cur);
    }

    /**
     * Empty hook; it gets snapped floats while itemValue itself has only moved by one hundredth.
     */
    protected void onChanged(View parentView, float prevValue, float curValue) {
    }

    protected void onValueClick(View valueView) {
    }

}
