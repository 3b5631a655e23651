/*
 * Stepper row for how many consecutive pages to print from the current page. It stores the count
 * in the activity's pageRange, which printLabel passes to the page-list expansion. Its upper limit
 * maxPage is supplied by the menu rebuild as the number of rows left from the current page.
 */
package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import app.ui.item.StepperItem;

import app.resources2.StringIds;

class PageCountItem extends StepperItem {
    final PrintPDFActivity activity;
    final int maxPage;
    public PageCountItem(PrintPDFActivity activity, Object title, float value, float min, float max, int maxPage) {
        super(title, value, min, max);
        this.activity = activity;
        this.maxPage = maxPage;
    }

    @Override
    protected Object getValueText() {
        return  "" + (int)getValue();
    }

    @Override
    protected void onValueChanged(View view, float oldValue, float newValue) {
        // Only pageRange and this row change here; unlike the current-page row, the menu is not
        // rebuilt.
        activity.pageRange = (int) newValue;
        setValue(activity.pageRange);
    }

    @Override
    protected void onValueClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.wd_number_of_page), EditorLength.rangeHintWithUnit(1, maxPage,""), "" + (int) getValue(), true, (t, i) -> {
            int pageCount;
            try {
                IntValue parsed = TextUtils.isEmpty(t) ? null : IntValue.parseValue(t);
                pageCount = parsed == null ? 1 : parsed.value;
            } catch (Throwable e) {
                e.printStackTrace();
                pageCount = 1;
            }
            // Blank or unparsable input has already become 1; the value is then held to
            // 1..maxPage, so with maxPage 7, typing 12 gives 7.
            pageCount = Math.min(Math.max(pageCount, 1), maxPage);
            setValue(pageCount);
            activity.pageRange = pageCount;
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
