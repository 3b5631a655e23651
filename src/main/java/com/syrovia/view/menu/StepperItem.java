/*
 * A list row with an icon, a name, a value and minus/plus buttons that step an integer within
 * minValue..maxValue. The constructor and setValue clamp the value into range. The buttons change
 * it by one, refuse to go past either bound, and report each change to onValueChanged for
 * subclasses. The button tints show which directions are still open: gray at a bound, base color
 * otherwise.
 */
package com.syrovia.view.menu;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.view.ColorResources;
import com.syrovia.view.DrawableIds;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;

/**
 * 右边带加减按钮的列表项
 */
public abstract class StepperItem extends ItemBase {

    /**
     * Public and writable directly, so getCurrentValue and getValueText clamp it again when
     * reading.
     */
    public int value;

    /**
     * When true, the value text is drawn in the base color and taps on it go to onValueClick. When
     * false, it is gray and this bind sets no listener on it.
     */
    protected boolean valueClickable;

    protected int minValue;

    protected int maxValue;

    public StepperItem(Object name, int value, int minValue, int maxValue) {
        this(null, name, value, minValue, maxValue);
    }

    public StepperItem(Object key, Object name, int value, int minValue, int maxValue) {
        this(key, name, value, minValue, maxValue, true);
    }

    public StepperItem(Object key, Object name, int value, int minValue, int maxValue, boolean valueClickable) {
        super(key, name);
        // Max with minValue first, then min with maxValue. Example: value 12 with range 0..10
        // becomes 10, and value -3 becomes 0.
        this.value = Math.min(Math.max(value, minValue), maxValue);
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.valueClickable = valueClickable;
    }

    /**
     * -1 means no override; any other value becomes the name's text color.
     */
    public int getValueColor() {
       return -1;
    }

    protected Object getValueText() {
        return "" + Math.min(Math.max(value, minValue), maxValue);
    }

    public int getCurrentValue() {
        return Math.min(Math.max(value, minValue), maxValue);
    }

    /**
     * 数值改变后会回调。
     */
    protected void onValueChanged(View view, final int preValue, final int newValue) {
    }

    protected void onValueClick(View view) {

    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_steppervalue_ios, null);
        }
        // view is reassigned above, so the lambdas capture this final copy, and they report the
        // whole row to onValueChanged.
        final View itemView = view;

        ImageView iconView = view.findViewById(ViewIds.listitem_icon_begin);
        AutoScaleTextView nameView = view.findViewById(ViewIds.listitem_name);
        if (getValueColor() != -1) {
            nameView.setTextColor(this.getValueColor());
        }
        IOSImageView minusView = view.findViewById(ViewIds.img_minus);
        if (minusView != null) {
            minusView.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_minus_min));
            minusView.setOnClickListener(v -> {
                final int preValue = this.value;
                // At the lower bound the tap is ignored and no callback fires. Example: with value
                // 1 and minValue 0, one tap reports 1 to 0, and a second tap does nothing.
                if (preValue <= this.minValue) {
                    return;
                }
                this.value = preValue - 1;
                onValueChanged(itemView, preValue, this.value);
            });

        }
        AutoScaleTextView valueView = view.findViewById(ViewIds.listitem_value);
        if (valueView != null) {
            if (valueClickable) {
                valueView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
                valueView.setOnClickListener(v -> onValueClick(valueView));
            } else {
                valueView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
            }
        }
        IOSImageView addView = view.findViewById(ViewIds.img_add);
        if (addView != null) {
            addView.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_add_max));
            addView.setOnClickListener(v -> {
                final int preValue = this.value;
                // At maxValue the tap is ignored, mirroring the minus button.
                if (preValue >= this.maxValue) {
                    return;
                }
                this.value = preValue + 1;
                onValueChanged(itemView, preValue, this.getCurrentValue());
            });
        }
        if (nameView == null) {
            return null;
        }
        ColorStateList grayList = ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        ColorStateList colorStateList = ColorStateList.valueOf(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
        // Exact equality with the bounds picks the tint: a one-value range grays both buttons, a
        // value at one bound grays only that side, and anything else colors both.
        boolean isMin = this.value == this.minValue;
        boolean isMax = this.value == this.maxValue;
        if (isMin && isMax) {
            if (minusView != null) {
                minusView.setImageTintList(grayList);
            }
            if (addView != null) {
                addView.setImageTintList(grayList);
            }
        } else if (isMin) {
            if (minusView != null) {
                minusView.setImageTintList(grayList);
            }
            if (addView != null) {
                addView.setImageTintList(colorStateList);
            }
        } else if (isMax) {
            if (minusView != null) {
                minusView.setImageTintList(colorStateList);
            }
            if (addView != null) {
                addView.setImageTintList(grayList);
            }
        } else {
            if (minusView != null) {
                minusView.setImageTintList(colorStateList);
            }
            if (addView != null) {
                addView.setImageTintList(colorStateList);
            }
        }

        if (ViewUtils.setImageContent(iconView, beginIcon)) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }
        ViewUtils.setTextContent(nameView, getShownName());
        Object valueText = getValueText();
        if (valueText instanceof String) {
            String text = (String) valueText;
            if (valueView != null) {
                valueView.setText(text);
            }
        }
        return view;
    }

    /**
     * Refreshes only when the bound actually changes; the stored value is not re-clamped here.
     */
    public void setMaxValue(int maxValue) {
        if (this.maxValue != maxValue) {
            this.maxValue = maxValue;
            refreshView();
        }
    }

    /**
     * Clamps before comparing, so a request that clamps to the current value is skipped. Example:
     * with range 0..5 and value 5, setValue(9) clamps to 5 and does nothing.
     */
    public void setValue(int value) {
        value = Math.min(Math.max(value, minValue), maxValue);
        if (this.value != value) {
            this.value = value;
            refreshView();
        }
    }
}
