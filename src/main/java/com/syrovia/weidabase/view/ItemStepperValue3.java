/*
 * Builds a stepper row with four buttons: jump to minimum, step down, step up and jump to maximum.
 * Values, bounds and step are held in hundredths (rate 100) so fractional steps stay exact
 * integers. Minus and plus move the stored value by one hundredth and report step-snapped values
 * through onChanged, while first and last report a bound without changing the stored value.
 * initView picks each button's icon tint and background from whether the value sits at the
 * minimum, the maximum or both. Taps do not refresh the row, so the styles follow the value only
 * after refreshView or a rebind.
 */
package com.syrovia.weidabase.view;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syrovia.common.DzBackgroundDrawable;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSStepperView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

@SuppressWarnings("unused")
public class ItemStepperValue3 extends ItemBase {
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
     * Example: (icon, name, 0.5, 0, 1, 0.1, true) stores 50, 0, 100 and step 10. The casts
     * truncate, so a float product landing just below a whole number loses one hundredth. The step
     * must scale to a non-zero int.
     */
    public ItemStepperValue3(Object icon, Object name, float currentValue, float minValue, float maxValue, float itemStepperValue, boolean supportInputValue) {
        super(icon, name);
        itemValue = (int) (currentValue * rate);
        itemMinValue = (int) (minValue * rate);
        itemMaxValue = (int) (maxValue * rate);
        this.itemStepperValue = (int) (itemStepperValue * rate);
        this.supportInputValue = supportInputValue;
    }

    /**
     * No icon, input enabled, step 1, which is 100 in hundredths.
     */
    public ItemStepperValue3(Object name, float currentValue, float minValue, float maxValue) {
        this(null, name, currentValue, minValue, maxValue, true);
    }

    public ItemStepperValue3(Object icon, Object name, float currentValue, float minValue, float maxValue, boolean supportInputValue) {
        this(icon, name, currentValue, minValue, maxValue, 1, supportInputValue);
    }

    /**
     * Snapped to a step multiple: with step 10, 57 hundredths returns 0.5.
     */
    public float getValue() {
        return validValue(itemValue) / rate;
    }

    /**
     * Refreshes only when the unrounded product differs from the stored int; no clamp to the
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
     * Changing a bound leaves itemValue alone; a value outside the new range matches no equality
     * test in initView, so all four buttons are styled as enabled.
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
     * Returns null when no stepper child is found; otherwise it attaches the inherited
     * opeProgressListener on every call.
     */
    public IOSStepperView getStepperView() {
        IOSStepperView mStepperView = (IOSStepperView) getChild(R.id.listitem_stepper);
        if (mStepperView != null) {
            mStepperView.setOpeProgressListener(opeProgressListener);
        }
        return mStepperView;
    }

    /**
     * Unsnapped: 57 hundredths shows "0.57" while getValue gives 0.5.
     */
    protected Object getShownValue() {
        return "" + (itemValue / rate);
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        // Recycled views are rebound in full, including listeners, tints and backgrounds.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_steppervalue3_ios, null);
        }

        final ImageView beginIconView = (ImageView) view.findViewById(R.id.listitem_icon_begin);
        AutoScaleTextView nameView = (AutoScaleTextView) view.findViewById(R.id.listitem_name);

        // Checked before any listener is bound, so a layout without the name view gets no handlers
        // and yields null.
        if (nameView == null)
            return null;

        final View parentView = view;
        LinearLayout llVFirst = (LinearLayout) view.findViewById(R.id.layout_first);
        // Reports the minimum as the new value but leaves itemValue as it is; prev is unsnapped,
        // and the tap fires even when already at the minimum.
        llVFirst.setOnClickListener(v -> {
            float prev = itemValue / rate;
            float cur = itemMinValue / rate;
            onChanged(parentView, prev, cur);
        });
        IOSImageView imgFirst = (IOSImageView) view.findViewById(R.id.img_first);

        LinearLayout llVMinus = (LinearLayout) view.findViewById(R.id.layout_minus);
        // At the minimum nothing happens; otherwise the stored value drops one hundredth and
        // onValueChange reports a whole step down from the snapped old value.
        llVMinus.setOnClickListener(v -> {
            if (itemValue <= itemMinValue) return;

            int prevValue = itemValue;
            itemValue--;
            onValueChange(parentView, prevValue, itemValue);
        });
        IOSImageView imgMinus = (IOSImageView) view.findViewById(R.id.img_minus);

        AutoScaleTextView valueView = (AutoScaleTextView) view.findViewById(R.id.listitem_value);
        // When false, the value is drawn in another colour and tapping it does nothing.
        if (supportInputValue) {
            valueView.setTextColor(ResourceUtils.getColor(R.color.DZ_BASE_COLOR));
            valueView.setOnClickListener(v -> ItemStepperValue3.this.onValueClick(valueView));
        } else {
            valueView.setTextColor(ResourceUtils.getColor(R.color.iOS_listValueColor));
        }

        LinearLayout llVAdd = (LinearLayout) view.findViewById(R.id.layout_add);
        // Mirrors the minus handler against itemMaxValue.
        llVAdd.setOnClickListener(v -> {
            if (itemValue >= itemMaxValue) return;

            int prevValue = itemValue;
            itemValue++;
            onValueChange(parentView, prevValue, itemValue);
        });
        IOSImageView addView = (IOSImageView) view.findViewById(R.id.img_add);

        LinearLayout llVLast = (LinearLayout) view.findViewById(R.id.layout_last);
        // Like the first handler but reports itemMaxValue, firing even when already at the
        // maximum.
        llVLast.setOnClickListener(v -> {
            float prev = itemValue / rate;
            float cur = itemMaxValue / rate;
            onChanged(parentView, prev, cur);
        });
        IOSImageView imgLast = (IOSImageView) view.findViewById(R.id.img_last);

        // Disabled buttons use the normal colour and background, enabled ones the selected colour
        // and background.
        ColorStateList tintDisableColors = ColorStateList.valueOf(ResourceUtils.getColor(R.color.iOS_separateForegroundNormal));
        ColorStateList tintColors = ColorStateList.valueOf(ResourceUtils.getColor(R.color.iOS_separateForegroundSelected));

        // Both drawables are created once per bind, and each instance is set on several views.
        GradientDrawable selectedBackground = DzBackgroundDrawable.createRectangleWithCorner(ResourceUtils.getColor(R.color.iOS_separateBackgroundSelected), true, true, 16);
        GradientDrawable normalBackground = DzBackgroundDrawable.createRectangleWithCorner(ResourceUtils.getColor(R.color.iOS_separateBackgroundNormal), true, true, 16);

        // The value box keeps the normal background in every state.
        valueView.setBackground(normalBackground);
        // With min 0 and max 100: at 0, first and minus are disabled; at 100, add and last are
        // disabled; at 50, all four are enabled. Equal bounds disable all four.
        if (itemValue == itemMinValue && itemValue == itemMaxValue) {
            imgFirst.setImageTintList(tintDisableColors);
            llVFirst.setBackground(normalBackground);

            imgMinus.setImageTintList(tintDisableColors);
            llVMinus.setBackground(normalBackground);

            addView.setImageTintList(tintDisableColors);
            llVAdd.setBackground(normalBackground);

            imgLast.setImageTintList(tintDisableColors);
            llVLast.setBackground(normalBackground);

        } else if (itemValue == itemMinValue) {
            imgFirst.setImageTintList(tintDisableColors);
            llVFirst.setBackground(normalBackground);

            imgMinus.setImageTintList(tintDisableColors);
            llVMinus.setBackground(normalBackground);

            addView.setImageTintList(tintColors);
            llVAdd.setBackground(selectedBackground);

            imgLast.setImageTintList(tintColors);
            llVLast.setBackground(selectedBackground);
        } else if (itemValue == itemMaxValue) {

            imgFirst.setImageTintList(tintColors);
            llVFirst.setBackground(selectedBackground);

            imgMinus.setImageTintList(tintColors);
            llVMinus.setBackground(selectedBackground);

            addView.setImageTintList(tintDisableColors);
            llVAdd.setBackground(normalBackground);

            imgLast.setImageTintList(tintDisableColors);
            llVLast.setBackground(normalBackground);
        } else {
            imgFirst.setImageTintList(tintColors);
            llVFirst.setBackground(selectedBackground);

            imgMinus.setImageTintList(tintColors);
            llVMinus.setBackground(selectedBackground);

            addView.setImageTintList(tintColors);
            llVAdd.setBackground(selectedBackground);

            imgLast.setImageTintList(tintColors);
            llVLast.setBackground(selectedBackground);
        }

        // GONE also removes the icon's space when DzView.setViewContent sets nothing.
        if (DzView.setViewContent(beginIconView, beginIcon)) {
            beginIconView.setVisibility(View.VISIBLE);
        } else {
            beginIconView.setVisibility(View.GONE);
        }
        DzView.setViewContent(nameView, getShownName());

        Object v = getShownValue();
        // The value goes through DzView.setViewContent, so non-String results can be shown, and
        // the box is hidden when nothing is set.
        if (DzView.setViewContent(valueView, v)) {
            valueView.setVisibility(View.VISIBLE);
        } else {
            valueView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Truncates toward zero: step 10 maps 57 to 50 and -57 to -50. A zero step throws
     * ArithmeticException.
     */
    private int validValue(int value) {
        return value / itemStepperValue * itemStepperValue;
    }

    /**
     * With step 10, prev 57 and cur 58 report 0.5 and validValue(60)/100 = 0.6; prev 57 and cur 56
     * report 0.5 and 0.4.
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
     * Empty hook; the floats are hundredths divided by rate.
     */
    protected void onChanged(View parentView, float prevValue, float curValue) {
    }

    /**
     * Reached only when supportInputValue is true.
     */
    protected void onValueClick(View valueView) {
    }

}
