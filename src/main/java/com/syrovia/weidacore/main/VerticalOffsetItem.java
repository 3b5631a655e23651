/*
 * Stepper row for the print vertical offset, in thousandths of a millimeter, built by the activity
 * with ±30 mm bounds. Each step moves 1 mm, and typed input is clamped to rangeMin..rangeMax mm.
 * Both paths write the offset to the label control, copy it to the shared control and call
 * onPrintSettingChanged. The list is not rebuilt, so the row updates itself with setValue.
 */
package com.syrovia.weidacore.main;

import android.util.Log;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

/**
 * 垂直偏移量
 */
class VerticalOffsetItem extends StepperItem {
    final BasePrintActivity outer;
    final float rangeMin;
    final float rangeMax;

    VerticalOffsetItem(BasePrintActivity o, Object title, int currentValue, int minValue, int maxValue, float rangeMin, float rangeMax) {
        super(title, currentValue, minValue, maxValue);
        outer = o; this.rangeMin = rangeMin; this.rangeMax = rangeMax;
    }

    @Override
    protected Object getValueText() {
        // Shows thousandths as millimeters: 1500 shows as 1.5 mm.
        return (value / 1000f) + " " + ResourceUtils.getString(StringIds.DzLabelEditor_str_mm);
    }

    @Override
    protected void onValueChanged(View v, int previousValue, int currentValue) {
        // Steps 1 mm toward the requested value; off-grid values round toward zero, so -2500 going
        // down becomes -3000.
        int nValue = outer.clampStep(previousValue, currentValue, minValue, maxValue, 1000);
        setValue(nValue);
        float vOffset = nValue / 1000f;
        outer.labelControl.setPrintVerOffset(vOffset);
        // shared标签跟随变更
        if (BasePrintActivity.sharedLabelControl != null) {
            BasePrintActivity.sharedLabelControl.setPrintVerOffset(vOffset);
        }
        outer.onPrintSettingChanged();
    }

    @Override
    protected void onValueClick(View v) {
        final String hint = ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n" +
                EditorLength.rangeHintWithUnit((int) rangeMin, (int) rangeMax, "") + "\n" +
                ResourceUtils.getString(StringIds.wdvc_print_vertical_offset_tip);
        final VerticalOffsetItem self = this;
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.wdvc_print_vertical_offset),
                hint, outer.labelControl.getPrintVerOffset() + "", true, (text, id) -> {
            float err = rangeMin;
            try {
                // Out-of-range input is clamped, so -40 becomes -30. Any exception while parsing
                // sets the offset to 0.
                err = FloatConfigValue.parse(text).value;
                err = Math.min(Math.max(err, rangeMin), rangeMax);
            } catch (Throwable e) {
                err = 0f;
                String tag = "BasePrintActivity";
                Log.e(tag, "Print vertical offset error = " + e);
            }
            // Casting to int truncates toward zero, so fractions below a thousandth of a
            // millimeter are dropped.
            self.setValue((int) (err * 1000));
            self.outer.labelControl.setPrintVerOffset(err);
            // shared标签跟随变更
            if (BasePrintActivity.sharedLabelControl != null) {
                BasePrintActivity.sharedLabelControl.setPrintVerOffset(err);
            }
            self.outer.onPrintSettingChanged();
        });
        inputDialog.show(outer.getSupportFragmentManager(), "InputDialog");
    }

}
