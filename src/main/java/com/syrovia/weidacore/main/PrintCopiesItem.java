/*
 * A print copy count row for PrintAssetActivity, whose stepper holds copies times 1000. Each step
 * or typed value is clamped to minCopies..maxCopies, written to the activity's copies field, and
 * followed by refreshItemList. Tapping the value opens a numeric input dialog instead of stepping.
 */
package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

import app.resources2.StringIds;

class PrintCopiesItem extends StepperItem {
    final PrintAssetActivity activity;
    final int minCopies;
    final int maxCopies;

    PrintCopiesItem(PrintAssetActivity context, Object title, int value, int minValue, int maxValue, int minCopies, int maxCopies) {
        super(title, value, minValue, maxValue);
        this.activity = context;
        this.minCopies = minCopies;
        this.maxCopies = maxCopies;
    }

    @Override
    protected Object getValueText() {
        // Shows whole copies, so 3000 shows as 3.
        return "" + (value / 1000);
    }

    @Override
    protected void onValueChanged(View itemView, int oldValue, int newValue_) {
        // The bounds are passed to clampStep in the same scaling by 1000 as the value, and copies
        // is the result divided by 1000, so 4000 gives 4.
        int newValue = activity.clampStep(oldValue, newValue_, minCopies * 1000, maxCopies * 1000, 1000);

        activity.copies = newValue / 1000;
        setValue(newValue);
        activity.refreshItemList();
    }

    @Override
    public void onValueClick(View view) {
        // The hint and the clamp below use the bounds minCopies and
        // maxCopies.
        String content = EditorLength.rangeHintWithUnit(minCopies, maxCopies, "");
        new InputDialog(ResourceUtils.getString(StringIds.DzDataController_print_printCopies), content,
                getCurrentValue() / 1000 + "", true, (text, extraData) -> {
            // Empty or unreadable input falls back to 1 copy, and the clamp then puts the count in
            // the range minCopies to maxCopies.
            int copyCount = 1;
            if (!TextUtils.isEmpty(text)) {
                try {
                    IntValue intValue = IntValue.parseValue(text);
                    if (intValue != null) {
                        copyCount = intValue.value;
                    }
                } catch (Throwable error) {
                    Log.e("BasePrintActivity", "Print copies error = " + error);
                }
            }
            // With bounds 1..500, an input of 750 becomes 500 and 0 becomes 1.
            copyCount = Math.min(Math.max(copyCount, minCopies), maxCopies);
            setValue(copyCount * 1000);
            activity.copies = copyCount;
            activity.refreshItemList();
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
