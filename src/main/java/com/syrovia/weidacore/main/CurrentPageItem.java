/*
 * Stepper row that chooses which data row (page) the preview shows and printing starts from. Both
 * stepping and typed input write the choice into the activity's currentPage and its label control.
 * Both then ask the activity to rebuild its menu, which recomputes the page-count limit from the
 * new start page.
 */
package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import app.ui.item.SteppedValueItem;

import app.resources2.StringIds;

class CurrentPageItem extends SteppedValueItem {
    final PrintPDFActivity activity;
    public CurrentPageItem(PrintPDFActivity activity, Object icon, Object title, float value, float min, float max, float step, boolean showCursor) {
        super(icon, title, value, min, max, step, showCursor);
        this.activity = activity;
    }

    @Override
    protected Object getValueSource() {
        return "" + (int)getValue();
    }

    @Override
    protected void onStepChange(View view, float oldValue, float newValue) {
        // The menu is rebuilt after the label moves to the new page so the page-count row gets a
        // new limit: with 10 rows, moving to page 4 caps it at 7.
        activity.currentPage = (int) newValue;
        activity.labelControl.setCurrentPageNo(activity.currentPage);
        activity.refreshPrintMenu();
    }

    @Override
    protected void onValueClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.wd_number_of_page), EditorLength.rangeHintWithUnit(1, activity.sheetRowCount,""), "" + (int) getValue(), true, (t, i) -> {
            int currentPage;
            try {
                IntValue parsed = TextUtils.isEmpty(t) ? null : IntValue.parseValue(t);
                // Blank text, or text that fails to parse, falls back to page 1.
                currentPage = parsed == null ? 1 : parsed.value;
            } catch (Throwable e) {
                e.printStackTrace();
                currentPage = 1;
            }
            // Holds the value to 1..sheetRowCount, so with 10 rows, 0 becomes 1 and 99 becomes 10.
            currentPage = currentPage < 1 ? 1 : currentPage > activity.sheetRowCount ? activity.sheetRowCount : currentPage;
            setValue(currentPage);
            activity.currentPage = currentPage;
            activity.labelControl.setCurrentPageNo(activity.currentPage);
            activity.refreshPrintMenu();
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
