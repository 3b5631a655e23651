/*
 * Shows print speed on a stepper scaled by 1000, one step per speed level. Position 0 stands for
 * 255, and position k times 1000 stands for speed k minus 1. The level count is read from the
 * current printer parameters. Changes go to every selected label, and refreshes map the owner
 * label's speed back to a position.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.data.DzPrinterParam;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.printer.DzPrinter;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PPrintSpeed extends PropertyItem {

    public PPrintSpeed(PropertyGroup owner) {
        super(owner);

        // The range is 0 to speedCount times 1000. With 3 levels, 3000 is the top position and
        // means speed 2.
        this.mItemBase = new ItemIosStepperValue(null, R.string.dzp_print_print_speed, Math.round(0), Math.round(0), Math.round(getPrintSpeedCount() * 1000), false) {
            @Override
            protected Object getShownValue() {
                if (itemValue <= 0)
                    return DzPrinterParam.getPrintSpeedDesc(255);
                // Position 1000 shows the description for speed 0.
                return DzPrinterParam.getPrintSpeedDesc(itemValue / 1000 - 1);
            }

            @Override
            protected void onChanged(View anchor, int oldValue, int newValue) {
                // Snaps the move to a whole step and clamps it, then divides back to a level
                // index.
                int speed = PPrintSpeed.this.getRealValue(oldValue, newValue, 0, getPrintSpeedCount() * 1000, 1000) / 1000;
                // Position 0 becomes 255. Otherwise the index is one less than the position: 3000
                // becomes speed 2.
                if (speed <= 0)
                    speed = 255;
                else
                    --speed;
                for (BaseControl control : PPrintSpeed.this.getControls()) {
                    if (control instanceof LabelControl) {
                        ((LabelControl) control).setPrintSpeed(speed);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int property) {
        int printSpeed = getOwner(LabelControl.class).getPrintSpeed();
        // A speed outside [0, count), such as 255, is shown as position 0.
        if (printSpeed >= 0 && printSpeed < getPrintSpeedCount())
            ((ItemIosStepperValue) mItemBase).setValue((printSpeed + 1) * 1000);
        else
            ((ItemIosStepperValue) mItemBase).setValue(0);
    }

    /**
     * Taken from the printer singleton on each call, so it can change between calls.
     */
    protected static int getPrintSpeedCount() {
        return DzPrinter.getInstance().getPrinterParam().speedCount;
    }

    /**
     * 取得设定后的数值
     *
     * @param oldValue 原数值
     * @param newValue 要设定的值
     * @param minValue 最小值
     * @param maxValue 最大值
     * @param step     每次changed时值的变化
     * @return 返回根据step值设定后的值
     */
    private int getRealValue(int oldValue, int newValue, int minValue, int maxValue, int step) {
        // Uses only whether newValue is above or below oldValue, then moves by one step.
        int value;
        if (oldValue < newValue) {
            value = oldValue + step;
        } else if (oldValue > newValue) {
            // A downward move from a positive value subtracts 1 before rounding: 1000 becomes 999,
            // which becomes 0.
            if (oldValue > 0)
                value = oldValue - 1;
            else
                value = oldValue - step;
        } else {
            // Equal values reset to 0.
            value = 0;
        }
        // Truncating division snaps the value to a multiple of step before the range clamp.
        value = value / step * step;
        value = value < minValue ? minValue : value;
        value = value > maxValue ? maxValue : value;
        return value;
    }
}
