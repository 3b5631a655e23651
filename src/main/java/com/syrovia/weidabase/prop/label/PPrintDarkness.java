/*
 * Shows print darkness on a stepper scaled by 1000, one step per darkness level. Position 0 stands
 * for the value 255, and position k times 1000 stands for darkness k minus 1. The number of levels
 * comes from the current printer parameters, read both when the stepper is built and on every
 * change. A change is written to every selected label. A refresh maps the owner label's darkness
 * back to a stepper position.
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

/**
 * 属性面板——浓度（对应当前编辑标签的浓度设置）
 */
public class PPrintDarkness extends PropertyItem {

    public PPrintDarkness(PropertyGroup owner) {
        super(owner);
        // The range is 0 to darknessCount times 1000. With 5 levels that is 0 to 5000: 0 maps to
        // 255 and 5000 maps to darkness 4.
        this.mItemBase = new ItemIosStepperValue(null, R.string.dzp_print_printDarkness, Math.round(0), Math.round(0), Math.round(getPrintDarknessCount() * 1000), false) {
            @Override
            protected Object getShownValue() {
                if (itemValue <= 0)
                    return DzPrinterParam.getPrintDarknessDesc(255);
                // Position 3000 shows the description for darkness 2.
                return DzPrinterParam.getPrintDarknessDesc(itemValue / 1000 - 1);
            }

            @Override
            protected void onChanged(View anchor, int oldValue, int newValue) {
                // Snaps the move to a whole step and clamps it to the range, then turns the
                // position back into a level index.
                int darkness = PPrintDarkness.this.getRealValue(oldValue, newValue, 0, getPrintDarknessCount() * 1000, 1000) / 1000;
                // Position 0 becomes 255. Otherwise the index is one less than the position: 2000
                // becomes darkness 1.
                if (darkness <= 0)
                    darkness = 255;
                else
                    --darkness;
                for (BaseControl control : PPrintDarkness.this.getControls()) {
                    if (control instanceof LabelControl) {
                        ((LabelControl) control).setPrintDarkness(darkness);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int property) {
        int printDarkness = getOwner(LabelControl.class).getPrintDarkness();
        // A darkness outside [0, count), including 255, shows as position 0. Darkness 1 shows as
        // 2000.
        if (printDarkness >= 0 && printDarkness < getPrintDarknessCount())
            ((ItemIosStepperValue) mItemBase).setValue((printDarkness + 1) * 1000);
        else
            ((ItemIosStepperValue) mItemBase).setValue(0);
    }

    /**
     * Read live from the printer singleton, so the count follows whichever printer parameters are
     * current.
     */
    protected static int getPrintDarknessCount() {
        return DzPrinter.getInstance().getPrinterParam().darknessCount;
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
        // Only the direction of the move matters, not how far newValue jumped.
        int value;
        if (oldValue < newValue) {
            // Moving up adds one step: 2000 becomes 3000.
            value = oldValue + step;
        } else if (oldValue > newValue) {
            // Moving down from a positive value subtracts 1 and relies on the rounding below: 3000
            // becomes 2999, which becomes 2000.
            if (oldValue > 0)
                value = oldValue - 1;
            else
                value = oldValue - step;
        } else {
            // Equal values reset the stepper to 0.
            value = 0;
        }
        // Integer division truncates toward zero, so -1000 stays -1000 and the clamp below raises
        // it to 0.
        value = value / step * step;
        value = value < minValue ? minValue : value;
        value = value > maxValue ? maxValue : value;
        return value;
    }
}
