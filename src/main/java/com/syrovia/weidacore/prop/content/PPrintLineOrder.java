/*
 * Provides a stepper that picks which data row a label prints from, writing the chosen zero-based
 * row to every selected control's mirror index. Stepper values are scaled by 1000, so one step is
 * 1000. getRealValue snaps each tap to a whole step between 0 and the maximum row, and
 * onPropertyChanged pushes the owner's mirror index back into the stepper. When the document is a
 * LabelControl, its page range is invalidated after each change.
 */
package com.syrovia.weidacore.prop.content;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.Guides;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidacore.R;

/**
 * 打印行顺序
 */
public class PPrintLineOrder extends PropertyItem {

    public PPrintLineOrder(PropertyGroup base) {
        super(base);
        int MaxValue = 999;
        Guides root = getOwner().getDocument();
        if (root instanceof LabelControl) {
            DataInfo dataInfo = ((LabelControl) root).getDataInfo();
            if (dataInfo != null) {
                DzExcel.DzSheet mSheet = dataInfo.mSheet;
                if (mSheet != null) {
                    // With a data sheet the upper bound is the last row index, so a sheet of 10
                    // rows allows indexes 0 to 9; otherwise the bound stays 999.
                    MaxValue = mSheet.getRowCount() - 1;
                }
            }
        }

        final int finalMaxValue = MaxValue;
        mItemBase = new ItemIosStepperValue(R.string.wd_label_setting_print_line_order, Math.round(0), Math.round(0), Math.round(MaxValue * 1000)) {
            @Override
            protected Object getShownValue() {
                // Shows the index one-based: a stored 2000 displays as "3".
                return "" + (itemValue / 1000 + 1);
            }

            @Override
            protected void onChanged(View view, int lastValue, int newValue) {
                int value = getRealValue(lastValue, newValue, 0 * 1000, finalMaxValue * 1000, 1000);

                for (BaseControl control : getControls()) {
                    control.setMirrorIndex(value / 1000);
                }
                Guides root = getOwner().getDocument();
                if (root instanceof LabelControl) {
                    ((LabelControl) root).invalidatePageRange();
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int result) {
        ((ItemIosStepperValue) mItemBase).setValue(getOwner().getMirrorIndex() * 1000);
    }

    private int getRealValue(int lastValue, int value, int defaultValue, int maxValue, int step) {
        // Trace with step 1000: an increase from 3000 gives 4000. A decrease from 3500 gives 3499,
        // truncated to 3000, and a decrease from 3000 gives 2999, truncated to 2000. Equal values
        // give 0 before clamping.
        if (lastValue < value) {
            value = lastValue + step;
        } else if (lastValue > value) {
            // 正数向下取整需要先减 1，负数直接减一个步长
            if (lastValue > 0) {
                value = lastValue - 1;
            } else {
                value = lastValue - step;
            }
        } else {
            value = 0;
        }

        value = value / step * step;

        if (value < defaultValue) {
            value = defaultValue;
        }

        if (value > maxValue) {
            value = maxValue;
        }
        return value;
    }

    @Override
    public Object getFooterHint() {
        Guides root = getOwner().getDocument();
        if (root instanceof LabelControl && ((LabelControl) root).isMultirowPrint()) {
            return ResourceUtils.getString(R.string.wd_label_setting_multirow_printing_tip);
        }
        return null;
    }
}
