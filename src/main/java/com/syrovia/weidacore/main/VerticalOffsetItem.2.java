package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

/**
 * Stepper for vertical offset in thousandths of a millimetre, moved in whole-millimetre steps.
 */
class VerticalOffsetItem extends StepperItem {
    final LabelSettingActivity activity;
    final float minLimit;
    final float maxLimit;

    VerticalOffsetItem(LabelSettingActivity activity, Object title, int value, int min, int max, float minLimit, float maxLimit) {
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
        // Same 1000-step stepping and clamping as the horizontal offset.
        newValue = activity.clampSteps(oldValue, newValue, minValue, maxValue, 1000);
        setValue(newValue);
        activity.labelControl.setPrintVerOffset(newValue / 1000f);
    }

    @Override
    protected void onValueClick(View view) {
        String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm)
                + "\n" + EditorLength.rangeHintWithUnit((int) minLimit, (int) maxLimit, "")
                + "\n" + ResourceUtils.getString(StringIds.wdvc_print_vertical_offset_tip);

        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_vertical_offset), hint,
                activity.labelControl.getPrintVerOffset() + "", true, (content, viewContent) -> {
            // Unparsable input sets the offset to 0.
            float val = 0;
            try {
                FloatConfigValue configValue = FloatConfigValue.parse(content);
                val = configValue.value;
                // Clamped to [minLimit, maxLimit] millimetres.
                if (val < minLimit) {
                    val = minLimit;
                } else {
                    val = Math.min(val, maxLimit);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            this.setValue((int) (val * 1000));
            activity.labelControl.setPrintVerOffset(val);
        });
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
