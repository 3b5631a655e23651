/*
 * Stepper row for the page count of a single-page label with a data source, kept between 1 and 500
 * and held in thousandths. Steps and typed input both write the activity's serialNumber and
 * rebuild the list; doPrint reads the count from this item's value.
 */
package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

/**
 * 非多页标签的打印页数
 */
class SerialNumberItem extends StepperItem {
    final BasePrintActivity outer;

    SerialNumberItem(BasePrintActivity o, Object title, int currentValue, int minValue, int maxValue) {
        super(title, currentValue, minValue, maxValue);
        outer = o;
    }

    @Override
    protected Object getValueText() {
        return "" + value / 1000;
    }

    @Override
    protected void onValueChanged(View v, int previousValue, int currentValue) {
        // Bounds are fixed at 1..500 pages, matching how the item is built.
        final int nValue = outer.clampStep(previousValue, currentValue, 1000, 500 * 1000, 1000);
        setValue(nValue);
        outer.serialNumber = nValue / 1000;
        outer.refreshItemList();
    }

    @Override
    public void onValueClick(View v) {
        String rangeUnit = EditorLength.rangeHintWithUnit(1, 500, "");
        String msgValue = ResourceUtils.getString(StringIds.wd_print_printNumber_msg);
        final SerialNumberItem self = this;
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.wd_number_of_page),
                rangeUnit + "\n" + msgValue, self.getCurrentValue() / 1000 + "", true, (text, id) -> {
            int dotCount = 1;
            try {
                if (!TextUtils.isEmpty(text)) {
                    FloatConfigValue val = FloatConfigValue.parse(text);
                    if (val != null) {
                        // The typed number is clamped to 1..500 before truncating: 0.4 gives 1 and
                        // 720 gives 500. Empty input or a parse failure keeps 1.
                        dotCount = (int) Math.min(Math.max(val.value, 1f), 500f);
                    }
                }
            } catch (Throwable e) {
                String tag = "BasePrintActivity";
                Log.e(tag, "Print serial number error = " + e);
            }
            // serialNumber is set before the rebuild so the new item starts from it.
            self.outer.serialNumber = dotCount;
            self.setValue(dotCount * 1000);
            self.outer.refreshItemList();
        });
        inputDialog.show(outer.getSupportFragmentManager(), "InputDialog");
    }

}
