/*
 * Lets the user shift a date/time element by whole hours, through a stepper or a typed value. The
 * stepper works in thousandths, covering -23000..23000. getRealValue turns each raw stepper value
 * into a multiple of 1000, and that multiple divided by 1000 becomes the hour offset. Both the
 * stepper and the dialog write to every DateTimeControl among getControls(). onPropertyChanged
 * sets the stepper back from the owner's DateTimeControl by multiplying its hour offset by 1000.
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
 * 小时偏移控制
 */
public class PHourOffset extends PropertyItem {
    public static final int MaxHourDiff = 23;  // 小时的最大偏移，单位为：时

    public PHourOffset(CmActivity parent, PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_hourOffset_prop_name, Math.round(0),
                Math.round(-MaxHourDiff * 1000f), Math.round(MaxHourDiff * 1000f)) {

            @Override
            protected Object getShownValue() {
                // Shows whole hours: -1500 divides to -1, because Java division truncates toward
                // zero.
                return ResourceUtils.getString(R.string.DzCommon_hourOffset, (itemValue / 1000));
            }

            @Override
            protected void onChanged(View sender, int newValue, int oldValue) {
                // The result is always a multiple of 1000 inside ±23000, so the division below is
                // exact.
                newValue = getRealValue(newValue, oldValue, -MaxHourDiff * 1000, MaxHourDiff * 1000, 1000);
                for (BaseControl hElement : getControls()) {
                    if (hElement instanceof DateTimeControl) {
                        ((DateTimeControl) hElement).setHourOffset(newValue / 1000);
                    }
                }
            }

            @Override
            public void onValueClick(View view) {
                String message = ResourceUtils.getString(R.string.wd_unit) + ResourceUtils.getString(R.string.DzLabelEditor_hour) + "\n"
                        + EditorLength.rangeHintWithUnit(-MaxHourDiff, MaxHourDiff, ResourceUtils.getString(R.string.DzLabelEditor_hour)) + "\n"
                        + ResourceUtils.getString(R.string.DzLabelEditor_mean_before_after_current_time);
                // The dialog starts from the stepper value converted back to hours.
                InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_hourOffset_prop_name), message, itemValue / 1000 + "",
                        true, (InputDialog.OnDialogStringListener) (input) -> {
                    int minute = 0;
                    try {
                        DzInteger n = DzInteger.parse(input);
                        // The typed hour count is clamped to -23..23, so 30 becomes 23 and -40
                        // becomes -23. Any exception, such as unparsable input, is printed and
                        // leaves 0, which is then applied to the controls.
                        minute = (n.value < -MaxHourDiff) ? -MaxHourDiff : Math.min(n.value, MaxHourDiff);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    for (BaseControl hElement : getControls()) {
                        if (hElement instanceof DateTimeControl) {
                            ((DateTimeControl) hElement).setHourOffset(minute);
                        }
                    }
                });
                // The dialog is shown through parent's fragment manager, so parent must be set.
                dialog.show(parent.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    @Override
    public void onPropertyChanged(int index) {
        ((ItemIosStepperValue) mItemBase).setValue(getOwner(DateTimeControl.class).getHourOffset() * 1000);
    }

    /**
     * Snaps value to a multiple of div one step from oldValue toward the change, then clamps. For
     * example oldValue -2000 and value -2500 gives -3500, then -3000. Equal values give 0.
     * Truncation toward zero is why the signs are handled separately.
     */
    private int getRealValue(int value, int oldValue, int minValue, int maxValue, int div) {
        // Worked case: oldValue -2000 and value -2500 give -1500, which truncates to -1000, one
        // step closer to zero.
        if (value < oldValue) {
            value += div;
        } else if (value > oldValue) {
            // oldValue -3000 and value -2000 take the non-positive branch: -3000, then -3000.
            // oldValue 1000 and value 2000 give 1999, then 1000.
            if (value > 0)
                value--;
            else
                value -= div;
        } else {
            value = 0;
        }

        value /= div;
        value *= div;

        // Clamping comes after snapping, so a raw 30000 becomes 29999, then 29000, then 23000.
        if (value < minValue)
            value = minValue;
        if (value > maxValue)
            value = maxValue;
        return value;
    }

}
