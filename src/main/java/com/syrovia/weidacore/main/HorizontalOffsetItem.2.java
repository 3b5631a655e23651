package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

/**
 * Stepper for horizontal offset in thousandths of a millimetre; the arrows move it in whole
 * millimetres.
 */
class HorizontalOffsetItem extends StepperItem {
    final LabelSettingActivity activity;
     final float minLimit;
     final float maxLimit;

    HorizontalOffsetItem(LabelSettingActivity activity, Object title, int value, int min, int max, float minLimit, float maxLimit) {
        super(title, value, min, max);
        this.activity = activity;
        this.minLimit = minLimit;
        this.maxLimit = maxLimit;
    }

    @Override
    protected Object getValueText() {
        return (value / 1000f) + " " + ResourceUtils.getString(StringIds.DzLabelEditor_str_mm);
    }

    @Override
    protected void onValueChanged(View view, int oldValue, int newValue) {
        // Steps by 1000; a step down from a positive value first drops by 1 and then truncates,
        // e.g. 2500 becomes 2000.
        newValue = activity.clampSteps(oldValue, newValue, minValue, maxValue, 1000);
        setValue(newValue);
        activity.labelControl.setHorOffset(newValue / 1000f);
    }

    @Override
    protected void onValueClick(View view) {
        String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm)
                + "\n" + EditorLength.rangeHintWithUnit((int) minLimit, (int) maxLimit, "")
                + "\n" + ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset_tip);

        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_horizontal_offset), hint,
                activity.labelControl.getHorOffset() + "", true, (content, viewContent) -> {
            // Unparsable input leaves the offset at 0.
            float val = 0;
            try {
                FloatConfigValue configValue = FloatConfigValue.parse(content);
                val = configValue.value;
                // Clamped to [minLimit, maxLimit] millimetres, -30..30 as built.
                if (val < minLimit) {
                    val = minLimit;
                } else {
                    val = Math.min(val, maxLimit);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            this.setValue((int) (val * 1000));
            activity.labelControl.setHorOffset(val);
        });
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
