/*
 * Gap length row in the label settings list. It is a stepper whose integer value holds the gap in
 * thousandths of a millimetre and moves in 500 steps, plus a typed-entry dialog. Both paths write
 * the result back through the activity's label control, so the row and the control stay in step.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class GapLengthItem extends StepperItem {
    final LabelSettingActivity activity;
    /**
     * Bounds in millimetres, used only by the typed-entry dialog; the constructor takes the
     * maximum before the minimum.
     */
    final float maxLimit, minLimit;
    GapLengthItem(LabelSettingActivity activity, Object title, int value, int min, int max, float maxLimit, float minLimit) {
        super(title, value, min, max);
        this.activity = activity;
        this.maxLimit = maxLimit;
        this.minLimit = minLimit;
    }

    @Override
    protected Object getValueText() {
        // Integer division drops the value to a multiple of 500 before converting, so 1750 gives
        // 1500, shown as 1.5 followed by the mm unit.
        return (value / 500 * 500 / 1000f) + " " + ResourceUtils.getString(StringIds.DzLabelEditor_str_mm);
    }

    @Override
    protected void onValueChanged(View view, int oldValue, int newValue) {
        // clampSteps moves one 500 step from the old value and keeps the result within the
        // stepper's min and max; for example, 1000 going up becomes 1500.
        newValue = activity.clampSteps(oldValue, newValue, minValue, maxValue, 500);
        setValue(newValue);
        activity.labelControl.setGapLength(newValue / 1000f);
    }

    @Override
    protected void onValueClick(View view) {
        String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm)
                + "\n" + EditorLength.rangeHint(0, (int) maxLimit);

        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_label_gaplength), hint,
                activity.labelControl.getGapLength() + "", true, (content, viewContent) -> {
            // Stays 0 when parsing throws, so unreadable input sets a zero gap.
            float val = 0;
            try {
                FloatConfigValue configValue = FloatConfigValue.parse(content);
                val = configValue.value;
                if (val < minLimit) {
                    val = minLimit;
                } else {
                    val = Math.min(val, maxLimit);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The stepper keeps thousandths, so 2.5 mm is stored as 2500; digits past the third
            // decimal are truncated.
            this.setValue((int) (val * 1000));
            activity.labelControl.setGapLength(val);
        });
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
