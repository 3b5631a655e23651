/*
 * Lets the user shift a date/time element by whole days from the current time, either with a
 * stepper or by typing a number into a dialog. The stepper holds the offset times 1000, so its
 * range is -9999000..9999000, and each read or write multiplies or divides by 1000. getRealValue
 * snaps raw stepper values to multiples of 1000 before they are stored. Both paths write to every
 * DateTimeControl among getControls(), and onPropertyChanged reloads the stepper from the owner's
 * DateTimeControl.
 */
package com.syrovia.weidabase.prop.date;

import android.view.View;

import com.syrovia.common.DzInteger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.DateTimeControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 日期偏移控制
 */
public class PDateOffset extends PropertyItem {
    public static final int MaxDateDiff = 9999;    // 日期的最大偏移，单位为：天

    public PDateOffset(CmActivity parent, PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_dateOffset_prop_name, Math.round(0),
                Math.round(-MaxDateDiff * 1000f), Math.round(MaxDateDiff * 1000f)) {

            @Override
            protected Object getShownValue() {
                // Integer division shows whole days; a stepper value of 2999 shows as 2.
                return ResourceUtils.getString(R.string.DzCommon_dateOffset, (itemValue / 1000));
            }

            @Override
            protected void onChanged(View sender, int newValue, int oldValue) {
                newValue = getRealValue(newValue, oldValue, -MaxDateDiff * 1000, MaxDateDiff * 1000, 1000);
                for (BaseControl hElement : getControls()) {
                    if (hElement instanceof DateTimeControl) {
                        ((DateTimeControl) hElement).setDateOffset(newValue / 1000);
                    }
                }
            }

            @Override
            public void onValueClick(View view) {
                String message = ResourceUtils.getString(R.string.wd_unit) + ResourceUtils.getString(R.string.DzLabelEditor_date) + "\n"
                        + EditorLength.rangeHintWithUnit(-MaxDateDiff, MaxDateDiff, ResourceUtils.getString(R.string.DzLabelEditor_date)) + "\n"
                        + ResourceUtils.getString(R.string.DzLabelEditor_mean_before_after_current_time);
                // The dialog opens filled with the current offset in days, taken from the stepper
                // value.
                InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dateOffset_prop_name), message, itemValue / 1000 + "",
                        true, (InputDialog.OnDialogStringListener) (input) -> {
                    int minute = 0;
                    try {
                        DzInteger n = DzInteger.parse(input);
                        // Typed values are clamped to ±9999, so 12000 becomes 9999 and -20000
                        // becomes -9999. If parsing or clamping throws, the exception is printed
                        // and the offset stays 0, which is still applied below.
                        minute = (n.value < -MaxDateDiff) ? -MaxDateDiff : Math.min(n.value, MaxDateDiff);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    for (BaseControl hElement : getControls()) {
                        if (hElement instanceof DateTimeControl) {
                            ((DateTimeControl) hElement).setDateOffset(minute);
                        }
                    }
                });
                // parent must be non-null here, because its fragment manager hosts the dialog.
                dialog.show(parent.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    @Override
    public void onPropertyChanged(int index) {
        ((ItemIosStepperValue) mItemBase).setValue(getOwner(DateTimeControl.class).getDateOffset() * 1000);
    }

    /**
     * Snaps value to a multiple of div that is one step from oldValue in the direction of travel,
     * then clamps to min..max. For example oldValue 3000 and value 3500 gives 3499, then 3000. Equal
     * values give 0. Truncation toward zero is why the positive and negative cases differ.
     */
    private int getRealValue(int value, int oldValue, int minValue, int maxValue, int div) {
        // Moving down adds one step before truncation: oldValue 0 and value -1500 give -500, then
        // 0.
        if (value < oldValue) {
            value += div;
        } else if (value > oldValue) {
            // Moving up through positive values subtracts 1, so an exact multiple drops to the one
            // below: 4000 gives 3999, then 3000. At or below zero a whole step is removed instead:
            // -2000 gives -3000, then -3000.
            if (value > 0)
                value--;
            else
                value -= div;
        } else {
            value = 0;
        }

        value /= div;
        value *= div;

        if (value < minValue)
            value = minValue;
        if (value > maxValue)
            value = maxValue;
        return value;
    }

}
