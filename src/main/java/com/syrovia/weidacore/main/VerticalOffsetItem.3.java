package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import items.FloatStepperItem;

import app.resources2.StringIds;

/**
 * Stepper for vertical print offset in mm, clamped to -30..30 and written straight to the label.
 */
class VerticalOffsetItem extends FloatStepperItem {
    final PrintPDFActivity activity;
    VerticalOffsetItem(PrintPDFActivity activity, Object title, float value, float min, float max) {
        super(title, value, min, max);
        this.activity = activity;
    }
    @Override
    protected Object getValueText() {
        return new EditorLength(getValue()).toNormalMmString();
    }

    @Override
    protected void onValueChanged(View view, float oldValue, float newValue) {
        activity.labelControl.setPrintVerOffset(newValue);
        setValue(newValue);
    }

    @Override
    protected void onValueClick(View view) {
        String hint =ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n"
                + EditorLength.rangeHintWithUnit(-30, 30, "")
                + "\n"
                + ResourceUtils.getString(StringIds.wdvc_print_vertical_offset_tip);
        // The dialog is prefilled with the whole-number part of the offset.
        new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_vertical_offset),  hint, "" + (int) getValue(), true, (t, i) -> {
            // Empty input keeps the value 1; input that fails to parse also keeps 1, and a null
            // parse result gives 0.
            float offset = 1;
            if (!TextUtils.isEmpty(t)) {
                try {
                    FloatConfigValue parsed = FloatConfigValue.parse(t);
                    offset = parsed == null ? 0 : parsed.value;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            // Clamped to the same -30..30 range the hint shows.
            offset = offset < -30 ? -30 : offset > 30 ? 30 : offset;
            setValue(offset);
            activity.labelControl.setPrintVerOffset(offset);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
