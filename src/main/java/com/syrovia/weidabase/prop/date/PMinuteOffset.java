/*
 * Lets the user shift a date/time element by whole minutes within ±59, using a stepper whose value
 * is the offset times 1000, or an input dialog. Stepper changes pass through getRealValue, which
 * snaps them to a multiple of 1000 within -59000..59000 before dividing back to minutes. Typed
 * values are clamped directly to ±59. Either way the result goes to every DateTimeControl among
 * getControls(), and onPropertyChanged mirrors the owner's DateTimeControl back into the stepper.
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
 * 分钟偏移控制
 */
public class PMinuteOffset extends PropertyItem {
    public static final int MaxMinuteDiff = 59;    // 分钟的最大偏移，单位为：分钟

    public PMinuteOffset(CmActivity parent, PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_minuteOffset_prop_name, Math.round(0),
                Math.round(-MaxMinuteDiff * 1000f), Math.round(MaxMinuteDiff * 1000f)) {

            @Override
            protected Object getShownValue() {
                // Only whole minutes are shown; 59999 displays as 59.
                return ResourceUtils.getString(R.string.DzCommon_minuteOffset, (itemValue / 1000));
            }

            @Override
            protected void onChanged(View sender, int newValue, int oldValue) {
                // A snapped value such as 7000 becomes a 7 minute offset below.
                newValue = getRealValue(newValue, oldValue, -MaxMinuteDiff * 1000, MaxMinuteDiff * 1000, 1000);
                for (BaseControl hElement : getControls()) {
                    if (hElement instanceof DateTimeControl) {
                        ((DateTimeControl) hElement).setMinuteOffset(newValue / 1000);
                    }
                }
            }

            @Override
            public void onValueClick(View view) {
                String message = ResourceUtils.getString(R.string.wd_unit) + ResourceUtils.getString(R.string.DzLabelEditor_minute) + "\n"
                        + EditorLength.rangeHintWithUnit(-MaxMinuteDiff, MaxMinuteDiff, ResourceUtils.getString(R.string.DzLabelEditor_minute)) + "\n"
                        + ResourceUtils.getString(R.string.DzLabelEditor_mean_before_after_current_time);

                // The initial text is the current stepper value divided by 1000.
                InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_minuteOffset_prop_name), message,
                        itemValue / 1000 + "", true, (InputDialog.OnDialogStringListener) (input) -> {
                    int minute = 0;
                    try {
                        DzInteger n = DzInteger.parse(input);
                        // 75 becomes 59 and -100 becomes -59. If parsing throws, the stack trace
                        // is printed and 0 is applied to the controls below.
                        minute = (n.value < -MaxMinuteDiff) ? -MaxMinuteDiff : Math.min(n.value, MaxMinuteDiff);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                    for (BaseControl hElement : getControls()) {
                        if (hElement instanceof DateTimeControl) {
                            ((DateTimeControl) hElement).setMinuteOffset(minute);
                        }
                    }
                });
                // Hosting the dialog needs parent's fragment manager, so parent must not be null.
                dialog.show(parent.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    @Override
    public void onPropertyChanged(int index) {
        ((ItemIosStepperValue) mItemBase).setValue(getOwner(DateTimeControl.class).getMinuteOffset() * 1000);
    }

    /**
     * Snaps value to a multiple of div one step from oldValue toward the change, then clamps. For
     * example oldValue 0 and value 1 gives 0, then 0; value 1000 gives 999, then 0. Equal values
     * give 0. Truncation toward zero drives the sign cases.
     */
    private int getRealValue(int value, int oldValue, int minValue, int maxValue, int div) {
        // Going down: oldValue 2000 and value 1200 give 2200, which truncates to 2000.
        if (value < oldValue) {
            value += div;
        } else if (value > oldValue) {
            // Going up into non-positive values: oldValue -1000 and value -500 give -1500, which
            // truncates to -1000.
            if (value > 0)
                value--;
            else
                value -= div;
        } else {
            value = 0;
        }

        value /= div;
        value *= div;

        // The final clamp covers raw values past the stepper range: 70000 gives 69999, then 69000,
        // then 59000.
        if (value < minValue)
            value = minValue;
        if (value > maxValue)
            value = maxValue;
        return value;
    }
}
