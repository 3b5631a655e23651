/*
 * Stepper row for how many pages of a multi-page label to print from the start page, held in
 * thousandths (1000 per page). Steps stay within 1..maxPage pages. Typed input is raised to at
 * least 1 and capped at the pages left in the control's page range. Both paths write the
 * activity's pageCount, which the rebuilt list and doPrint read.
 */
package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

import com.syrovia.editor.label.data.PageInfo;

/**
 * 页数
 */
class PageNumberItem extends StepperItem {
    final BasePrintActivity outer;
    /**
     * Pages left from the start page when the item was built; used as the upper bound for steps.
     */
    final int maxPage;

    PageNumberItem(BasePrintActivity o, Object title, int currentValue, int minValue, int maxValue, int maxPage) {
        super(title, currentValue, minValue, maxValue);
        outer = o; this.maxPage = maxPage;
    }

    @Override
    protected Object getValueText() {
        return "" + value / 1000;
    }

    @Override
    protected void onValueChanged(View v, int previousValue, int currentValue) {
        // pageCount is set before refreshItemList because the rebuild creates a new item from it.
        final int nValue = outer.clampStep(previousValue, currentValue, 1000, maxPage * 1000, 1000);
        outer.pageCount = nValue / 1000;
        outer.refreshItemList();
        setValue(nValue);
    }

    @Override
    public void onValueClick(View v) {
        // No dialog opens when totalPages is at most 1.
        if (outer.totalPages <= 1) {
            return;
        }
        String rangeUnit = EditorLength.rangeHintWithUnit(1, 3, "");
        String msgValue = ResourceUtils.getString(StringIds.wd_print_printNumber_msg);
        final PageNumberItem self = this;
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.wd_number_of_page),
                rangeUnit + "\n" + msgValue, self.getCurrentValue() / 1000 + "", true, (text, id) -> {
            int dotCount = 1;
            try {
                if (!TextUtils.isEmpty(text)) {
                    FloatConfigValue val = FloatConfigValue.parse(text);
                    if (val != null) {
                        // The typed number is truncated to int and raised to 1 if lower: 2.7 gives
                        // 2, and 0 gives 1.
                        int count = (int) val.value;
                        count = count <= 1 ? 1 : count;
                        LabelControl labelControl = self.outer.labelControl;
                        if (labelControl != null) {
                            PageInfo pageRange = labelControl.getPageRange();
                            if (pageRange != null) {
                                // Pages left from the current page: mPageNo 4 and mPageMax 10 give
                                // 7, so a typed 9 is cut to 7.
                                int _x = pageRange.mPageMax - pageRange.mPageNo + 1;
                                if (_x >= 0 && count > _x) {
                                    count = _x;
                                }
                            }
                        }
                        dotCount = count;
                    }
                }
            } catch (Throwable e) {
                String tag = "BasePrintActivity";
                Log.e(tag, "Print page error = " + e);
            }
            // Empty input or a parse failure keeps the default of 1.
            self.setValue(dotCount * 1000);
            self.outer.pageCount = dotCount;
            self.outer.refreshItemList();
        });
        inputDialog.show(outer.getSupportFragmentManager(), "InputDialog");
    }

}
