package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import items.FloatStepperItem;

import app.resources2.StringIds;

/**
 * Stepper for copies of each page, limited to 1..500.
 */
class PrintCopiesItem extends FloatStepperItem {
    final PrintPDFActivity activity;
    PrintCopiesItem(PrintPDFActivity activity, Object title, float value, float min, float max) {
        super(title, value, min, max);
        this.activity = activity;
    }

    @Override
    protected Object getValueText() {
        return  "" + (int)getValue();
    }

    @Override
    protected void onValueChanged(View view, float oldValue, float newValue) {
        activity.printCopies = (int) newValue;
        setValue(newValue);
    }

    @Override
    public void onValueClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.DzDataController_print_printCopies), EditorLength.rangeHintWithUnit(1, 500,""), "" + (int) getValue(), true, (t, i) -> {
            int copyCount;
            try {
                // Empty or invalid input gives 1 copy.
                IntValue parsed = TextUtils.isEmpty(t) ? null : IntValue.parseValue(t);
                copyCount = parsed == null ? 1 : parsed.value;
            } catch (Throwable e) {
                e.printStackTrace();
                copyCount = 1;
            }
            // Clamped to the same 1..500 range as the stepper and the hint.
            copyCount = copyCount < 1 ? 1 : copyCount > 500 ? 500 : copyCount;
            setValue(copyCount);
            activity.printCopies = copyCount;
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
