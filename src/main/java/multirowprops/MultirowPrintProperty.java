package multirowprops;

import android.view.View;

import app.resources2.StringIds;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.Guides;
import com.syrovia.excel.DataInfo;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.StepperItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * Print line order for multirow printing: which data row, counted from the current one, the
 * selected controls print. Stepper values are row indexes scaled by 1000 and shown one-based.
 */
public class MultirowPrintProperty extends ControlMenuItem {

    public MultirowPrintProperty(PropertyContext context) {
        super(context);
        // Upper row index used when the label has no data sheet.
        int maxValue = 999;
        Guides document = getDocument();
        if (document instanceof LabelControl) {
            DataInfo dataInfo = ((LabelControl) document).getDataInfo();
            if (dataInfo != null && dataInfo.mSheet != null) {
                // The last zero-based index is one less than the row count.
                maxValue = dataInfo.mSheet.getRowCount() - 1;
            }
        }
        // The stepper subclass reads this copy because maxValue is reassigned and cannot be
        // captured.
        final int finalMaxValue = maxValue;
        // The stepper starts at row 0, and its top is the last row scaled by 1000. A 5-row sheet
        // gives 4000.
        menuItem = new StepperItem(StringIds.wd_label_setting_print_line_order, 0, 0, maxValue * 1000) {
            @Override
            protected Object getValueText() {
                // Shows the row one-based, so stepper value 2000 reads "3".
                return "" + (value / 1000 + 1);
            }

            @Override
            protected void onValueChanged(View view, int preValue, int newValue) {
                // Dividing the snapped value by 1000 gives the zero-based row index that every
                // selected control receives, for example 2000 becomes 2.
                int row = clampStepped(newValue, preValue, 0, finalMaxValue * 1000, 1000) / 1000;
                for (BaseControl control : MultirowPrintProperty.this.getControls()) {
                    control.setMirrorIndex(row);
                }
                // After a change, a LabelControl document has its page range invalidated.
                Guides document = getDocument();
                if (document instanceof LabelControl) {
                    ((LabelControl) document).invalidatePageRange();
                }
            }
        };
    }

    /**
     * Up adds one step; down from a positive value subtracts 1 first, so 2000 goes to 1999 and
     * truncates to 1000; an unchanged value gives 0. The result is clamped to [min, max].
     */
    private static int clampStepped(int value, int oldValue, int min, int max, int step) {
        if (oldValue < value) {
            value = oldValue + step;
        } else if (oldValue > value) {
            // From 0 or below, a full step is taken and the clamp holds it at min.
            value = oldValue > 0 ? oldValue - 1 : oldValue - step;
        } else {
            value = 0;
        }
        // Integer division snaps to the step grid, so 1999 becomes 1000.
        value = value / step * step;
        return Math.min(Math.max(value, min), max);
    }

    @Override
    public Object getFooter() {
        Guides document = getDocument();
        // The tip shows only while the label is in multirow print mode. Otherwise there is no
        // footer.
        if (document instanceof LabelControl && ((LabelControl) document).isMultirowPrint()) {
            return ResourceUtils.getString(StringIds.wd_label_setting_multirow_printing_tip);
        }
        return null;
    }

    /**
     * Loads the stepper from getControl()'s mirror index, so index 2 becomes 2000.
     */
    @Override
    public void refresh(int flag) {
        ((StepperItem) menuItem).setValue(getControl().getMirrorIndex() * 1000);
    }
}
