/*
 * Edits the 0–255 threshold of image controls through a stepper and a typed-value dialog. The
 * stepper works in thousandths, so each threshold is multiplied by 1000 going in and divided by
 * 1000 coming out. Each step moves exactly one whole threshold unit. Both paths clamp to the range
 * and write the result to every ImageControl in the selection, while onPropertyChanged pulls the
 * owner's threshold back into the stepper.
 */
package com.syrovia.weidabase.prop.image;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PThreshold extends PropertyItem {
    /**
     * These bounds are shared by the stepper limits, the dialog hint, the dialog clamp and the
     * refresh clamp.
     */
    private final int minValue = 0;
    private final int maxValue = 255;

    public PThreshold(final CmActivity activity, PropertyGroup owner) {
        super(owner);

        int value = getOwner(ImageControl.class).getThreshold();
        // Scaling example: a stored threshold of 128 starts the stepper at 128000, within 0 to
        // 255000.
        mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_threshold_prop_name, Math.round(value * 1000), Math.round(minValue * 1000), Math.round(maxValue * 1000)) {
            @Override
            protected Object getShownValue() {
                // Integer division drops the scale, so 128000 and 128999 both show 128.
                return "" + (itemValue / 1000);
            }

            @Override
            protected void onChanged(View view, int oldValue, int newValue) {
                // getRealValue turns the stepper's raw new value into a single step from the old
                // value, so the controls receive whole units only.
                int value = getRealValue(oldValue, newValue, minValue * 1000, maxValue * 1000, 1000);
                for (BaseControl c : getControls()) {
                    if (c instanceof ImageControl) {
                        ((ImageControl) c).setThreshold(value / 1000);
                    }
                }
            }

            @Override
            public void onValueClick(View view) {
                InputDialog dlg = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_threshold_prop_name),
                        EditorLength.rangeHintWithUnit(minValue, maxValue, ""),
                        Integer.toString(getOwner(ImageControl.class).getThreshold()),
                        true, (InputDialog.OnDialogStringListener) input -> {
                    // Starts at 0, so an empty, unparsable or failing entry stores 0 on the
                    // controls.
                    int value = 0;
                    try {
                        if (!TextUtils.isEmpty(input)) {
                            FloatConfigValue lengthValue = FloatConfigValue.parse(input);
                            if (lengthValue != null) {
                                // The cast truncates and the result is clamped: 12.7 gives 12, 300
                                // gives 255 and -5 gives 0.
                                value = Math.min(Math.max((int) lengthValue.value, minValue), maxValue);
                            }
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }

                    for (BaseControl c : getControls()) {
                        if (c instanceof ImageControl) {
                            ((ImageControl) c).setThreshold(value);
                        }
                    }
                });
                dlg.show(activity.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    @Override
    public void onPropertyChanged(int value) {
        // The incoming value is replaced by the owner's threshold. Out-of-range values are clamped
        // only for display and are not written back.
        value = getOwner(ImageControl.class).getThreshold();
        if(value>maxValue){
            value = maxValue;
        } else if(value<minValue){
            value = minValue;
        }
        ((ItemIosStepperValue) mItemBase).setValue(value * 1000);
    }

    /**
     * Computes the next raw stepper value from the direction of the change only, ignoring how far
     * newValue moved.
     */
    private int getRealValue(int oldValue, int newValue, int min, int max, int step) {
        int v = oldValue;
        if (oldValue < newValue) {
            // Up example: 128000 becomes 129000.
            v += step;
        } else if (oldValue > newValue) {
            // Going down from a positive value subtracts 1 and lets the truncation below drop to
            // the previous multiple: 128000 becomes 127999, then 127000. From 0, the result 0 -
            // 1000 = -1000 is clamped to 0.
            v = oldValue > 0 ? (oldValue - 1) : oldValue - step;
        } else {
            // With no direction the result is 0, the bottom of the range.
            v = 0;
        }
        // Rounds toward zero onto a multiple of step, which also realigns values that were not
        // multiples before.
        v = (v / step) * step;
        if (v < min) {
            v = min;
        }
        if (v > max) {
            v = max;
        }
        return v;
    }
}
