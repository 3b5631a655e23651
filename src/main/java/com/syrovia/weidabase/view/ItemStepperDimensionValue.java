/*
 * A stepper item whose integer value counts thousandths of an EditorLength unit. getEditValue
 * divides by 1000, and setEditValue multiplies by 1000 and rounds. Stepper changes move the value
 * by stepperValue, snap it to a multiple of that step and clamp it to the min and max. Clicks are
 * ignored, and the shown text comes from EditorLength.toNormalMmString.
 */
package com.syrovia.weidabase.view;

import android.view.View;

import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.prop.ItemDimensionValue;

/**
 * 可设置长度的UI
 */
public class ItemStepperDimensionValue extends ItemIosStepperValue implements ItemDimensionValue {

    private int stepperValue;

    public ItemStepperDimensionValue(Object name, int value, int iStepperValue, int iMinValue, int iMaxValue) {
        super(name, value, iMinValue, iMaxValue);
        this.stepperValue = iStepperValue;
    }

    public ItemStepperDimensionValue(Object name, Object icon,
                                     int value, int stepperValue, int iMinValue, int iMaxValue,
                                     boolean isRateDev) {
        super(name, icon, value, iMinValue, iMaxValue, isRateDev);
        this.stepperValue = stepperValue;
    }

    @Override
    public EditorLength getEditValue() {
        // For example, 2500 becomes 2.5.
        return new EditorLength(1.0f * itemValue / 1000);
    }

    @Override
    public void setEditValue(float value) {
        // For example, 1.2345 gives Math.round(1234.5) = 1235.
        super.setValue(Math.round(value * 1000));
    }

    /**
     * With a step of 500 and a value of 1200: stepping up gives 1700, which snaps to 1500.
     * Stepping down subtracts 1 to give 1199, which snaps to 1000. Subtracting only 1 for a
     * positive value lets truncation drop it to the multiple below. At 0 or below, the full step
     * is subtracted, so 0 becomes -500 before clamping.
     */
    @Override
    protected void onChanged(View view, int value, int newValue) {
        if (value < newValue) {
            value += stepperValue;
        } else if (value > newValue) {
            if (value > 0){
                value -= 1;
            } else {
                value -= stepperValue;
            }
        }
        // 截取到 stepperValue 的整倍数
        value = value / stepperValue * stepperValue;
        // Clamping runs after snapping, so a limit that is not a multiple of the step can still be
        // the final value.
        if (value < itemMinValue) {
            value = itemMinValue;
        }
        if (value > itemMaxValue) {
            value = itemMaxValue;
        }
        setValue(value);
    }

    /**
     * An empty override, so tapping the row does nothing; only the stepper changes the value.
     */
    @Override
    public void onClick(View view) {
        // 不响应点击
    }

    @Override
    protected Object getShownValue() {
        return getEditValue().toNormalMmString();
    }
}
