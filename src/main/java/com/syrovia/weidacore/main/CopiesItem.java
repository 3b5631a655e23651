/*
 * Stepper row for the number of copies, holding its value in thousandths (1000 per copy) as the
 * activity builds it. Both steps and typed input stay within rangeMin..rangeMax copies and are
 * written to the activity's copies field. Each change ends with refreshItemList, which builds a
 * fresh item from that field.
 */
package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

/**
 * 打印份数
 */
class CopiesItem extends StepperItem {
    final BasePrintActivity outer;
    /**
     * Range in whole copies; the stepper bounds passed to super are this range times 1000.
     */
    final int rangeMin;
    final int rangeMax;

    CopiesItem(BasePrintActivity o, Object title, int currentValue, int minValue, int maxValue, int rangeMin, int rangeMax) {
        super(title, currentValue, minValue, maxValue);
        outer = o; this.rangeMin = rangeMin; this.rangeMax = rangeMax;
    }

    @Override
    protected Object getValueText() {
        return "" + value / 1000;
    }

    @Override
    protected void onValueChanged(View v, int previousValue, int currentValue) {
        // Moves one step of 1000 toward the requested value within the range, e.g. 3000 to 4000.
        // copies is set before the rebuild so the collate switch sees the new value.
        int nValue = outer.clampStep(previousValue, currentValue, rangeMin * 1000, rangeMax * 1000, 1000);
        outer.copies = nValue / 1000;
        setValue(nValue);
        outer.refreshItemList();
    }

    @Override
    public void onValueClick(View v) {
        String rangeUnit = EditorLength.rangeHintWithUnit(rangeMin, rangeMax, "");
        final CopiesItem self = this;
        // Prefilled with the current whole-copy count; the callback parses, clamps and stores the
        // input.
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.DzDataController_print_printCopies),
                rangeUnit, self.getCurrentValue() / 1000 + "", true, (text, id) -> {
            // Empty or unreadable input defaults to 1 copy. The value is then clamped to
            // rangeMin..rangeMax.
            int dotCount = 1;
            try {
                if (!TextUtils.isEmpty(text)) {
                    // A parse failure is logged and keeps the default of 1.
                    IntValue intValue = IntValue.parseValue(text);
                    if (intValue != null) {
                        dotCount = intValue.value;
                    }
                }
            } catch (Throwable e) {
                String tag = "BasePrintActivity";
                Log.e(tag, "Print copies error = " + e);
            }
            // 小于最小值的情况默认把值修正为最小值
            dotCount = Math.min(Math.max(dotCount, rangeMin), rangeMax);
            self.setValue(dotCount * 1000);
            self.outer.copies = dotCount;
            self.outer.refreshItemList();
        });
        inputDialog.show(outer.getSupportFragmentManager(), "InputDialog");
    }

}
