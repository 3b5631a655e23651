package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.view.View;

import app.resources2.StringIds;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

/**
 * Copies stepper that keeps its value scaled by 1000, so 1000 means one copy, and writes each
 * change back to the activity.
 */
class CopiesItem extends StepperItem {
    final PrintHistoryTemplateActivity activity;

    CopiesItem(PrintHistoryTemplateActivity activity, Object label, int currentValue, int min, int max) {
        super(label, currentValue, min, max);
        this.activity = activity;
    }

    @Override
    protected Object getValueText() {
        return "" + (value / 1000);
    }

    @Override
    protected void onValueChanged(View v, int oldValue, int value) {
        // Every tap moves by whole copies; the result is clamped to 1 to 500 copies.
        int newCopies = activity.snapToStep(
                oldValue, value,
                1000,
                500000,
                1000);
        setValue(newCopies);
        activity.copies = newCopies / 1000;
    }

    @Override
    public void onValueClick(View view) {
        String value = "" + getCurrentValue() / 1000 ;
        String hint = ResourceUtils.getString(StringIds.DzDataController_print_printCopies)
                + "\n" + EditorLength.rangeHintWithUnit(1, 500, "");
        InputDialog dialog = new InputDialog(
                ResourceUtils.getString(StringIds.DzDataController_print_printCopies),
                hint,
                value,
                true,
                (input, ignored) -> {
                    // Empty, unparsable or below-1 input gives 1 copy. Values above 500 are
                    // capped, and fractions are truncated, so 2.7 becomes 2.
                    int printCopies = 1;
                    try {
                        if (!TextUtils.isEmpty(input)) {
                            FloatConfigValue parsed = FloatConfigValue.parse(input);
                            if (parsed != null) {
                                float number = parsed.value;
                                if (!(number < 1f)) {
                                    printCopies = number > 500f ? 500 : (int) number;
                                }
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    setValue(printCopies * 1000);
                    activity.copies = printCopies;
                }
        );
        dialog.show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
