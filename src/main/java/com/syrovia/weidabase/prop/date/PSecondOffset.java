/*
 * Lets the user shift a date/time element by whole seconds within ±59, through a stepper kept at
 * the offset times 1000 or through a typed value. Raw stepper values pass through getRealValue,
 * which picks a multiple of 1000 in -59000..59000, and the result divided by 1000 is stored. Typed
 * values skip that step and are clamped directly. Both paths write to every DateTimeControl among
 * getControls(), and onPropertyChanged refreshes the stepper from the owner's DateTimeControl.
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
 * 秒偏移控制
 */
public class PSecondOffset extends PropertyItem {
    public static final int MaxSecondDiff = 59;    // 秒钟的最大偏移，单位为：秒钟

    public PSecondOffset(CmActivity parent, PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_secondOffset_prop_name, Math.round(0),
                Math.round(-MaxSecondDiff * 1000f), Math.round(MaxSecondDiff * 1000f)) {

            @Override
            protected Object getShownValue() {
                // Truncating division shows whole seconds, so -999 shows as 0.
                return ResourceUtils.getString(R.string.DzCommon_secondOffset, (itemValue / 1000));
            }

            @Override
            protected void onChanged(View sender, int newValue, int oldValue) {
                // Snapping keeps the value a multiple of 1000, so the division when setting the
                // controls has no remainder.
                newValue = getRealValue(newValue, oldValue, -MaxSecondDiff * 1000, MaxSecondDiff * 1000, 1000);
                for (BaseControl hElement : getControls()) {
                    if (hElement instanceof DateTimeControl) {
                        ((DateTimeControl) hElement).setSecondOffset(newValue / 1000);
                    }
                }
            }

            @Override
            public void onValueClick(View view) {
                String message = ResourceUtils.getString(R.string.wd_unit) + ResourceUtils.getString(R.string.DzLabelEditor_second) + "\n"
                        + EditorLength.rangeHintWithUnit(-MaxSecondDiff, MaxSecondDiff, ResourceUtils.getString(R.string.DzLabelEditor_second)) + "\n"
                        + ResourceUtils.getString(R.string.DzLabelEditor_mean_before_after_current_time);

                // The dialog text starts at the current offset in seconds.
                InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_secondOffset_prop_name), message,
                        itemValue / 1000 + "", true, (InputDialog.OnDialogStringListener) (input) -> {
                    int second = 0;
                    try {
                        DzInteger n = DzInteger.parse(input);
                        // Input outside -59..59 is clamped, e.g. 120 becomes 59. A thrown
                        // exception is printed and leaves 0, which is still written to each
                        // control.
                        second = (n.value < -MaxSecondDiff) ? -MaxSecondDiff : Math.min(n.value, MaxSecondDiff);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    for (BaseControl hElement : getControls()) {
                        if (hElement instanceof DateTimeControl) {
                            ((DateTimeControl) hElement).setSecondOffset(second);
                        }
                    }
                });
                // The dialog needs parent's fragment manager, so parent must not be null.
                dialog.show(parent.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    @Override
    public void onPropertyChanged(int index) {
        ((ItemIosStepperValue) mItemBase).setValue(getOwner(DateTimeControl.class).getSecondOffset() * 1000);
    }

    /**
     * Snaps value to a multiple of div one step from oldValue toward the change, then clamps. For
     * example oldValue 1000 and value 500 gives 1500, then 1000. Equal values give 0. Truncation
     * toward zero is why positive and negative values take different paths.
     */
    private int getRealValue(int value, int oldValue, int minValue, int maxValue, int div) {
        // Going down: oldValue 0 and value -999 give 1, which truncates to 0.
        if (value < oldValue) {
            value += div;
        } else if (value > oldValue) {
            // Going up to zero: oldValue -3000 and value 0 take the non-positive branch, giving
            // -1000, then -1000.
            if (value > 0)
                value--;
            else
                value -= div;
        } else {
            value = 0;
        }

        value /= div;
        value *= div;

        // Limits apply after snapping: -80000 with a larger oldValue gives -79000, then -59000.
        if (value < minValue)
            value = minValue;
        if (value > maxValue)
            value = maxValue;
        return value;
    }

}
