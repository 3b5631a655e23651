/*
 * Shows and edits the column count of the selected table controls through a stepper and a
 * typed-input dialog. The stepper works in thousandths, so a count of 3 is held as 3000 within the
 * range 1000 to 30000, and each change is turned back into a whole count. After every count
 * change, that table's TableCellHelper refreshes it.
 */
package com.syrovia.weidabase.prop.table;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.utils.TableCellHelper;

public class PColCount extends PropertyItem {

    public PColCount(CmActivity activity, PropertyGroup owner) {
        super(owner);
        // Initial value 3000, minimum 1000 and maximum 30000, which are 3, 1 and 30 columns at the
        // 1000 scale.
        mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_colCount_prop_name, Math.round(3000f), Math.round(1000f), Math.round(30000f)) {
            @Override
            protected Object getShownValue() {
                // Integer division turns the scaled stepper value back into a column count.
                return DzString.format(R.string.DzLabelEditor_colCount_prop_value, itemValue / 1000);
            }

            @Override
            public void onValueClick(View view) {
                // The dialog starts from the owner's real column count, not from the scaled
                // stepper value.
                int value = getOwner(TableControl.class).getColumnCount();

                String hint = ResourceUtils.getString(R.string.DzLabelEditor_length_range_hint, 1, 30);
                InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_colCount_prop_name),
                        hint,
                        DzString.toString(value),
                        true, (InputDialog.OnDialogStringListener) (res) -> {
                    // Stays 0 when the text is empty, parses to null, or throws.
                    int realValue = 0;
                    try {
                        if (!TextUtils.isEmpty(res)) {
                            FloatConfigValue floatVal = FloatConfigValue.parse(res);
                            if (floatVal != null) {
                                // Clamps into [0, 30] and then truncates, so 4.7 becomes 4 and 45
                                // becomes 30.
                                realValue = (int) Math.min(Math.max(floatVal.value, 0), 30);
                            }
                        }
                    } catch (Throwable e) {
                        Log.w("PColCount", "float parse error : " + e);
                    }

                    for (BaseControl control : getControls()) {
                        if (control instanceof TableControl) {
                            TableControl tableControl = (TableControl) control;

                            tableControl.setColumnCount(realValue);
                            TableCellHelper h = TableCellHelper.getTableCellHelper(tableControl);
                            // Lets the helper rebuild its view of the table after the column count
                            // changes.
                            h.refreshTableControl(tableControl);
                        }
                    }

                });

                dialog.show(activity.getSupportFragmentManager(), "InputDialog");
            }

            @Override
            protected void onChanged(View view, int oldValue, int newValue) {
                // Derives the new value from the direction of the step, not from newValue itself,
                // so each tap changes the count by at most one column.
                int value = getRealValue(oldValue, newValue, 1000, 30000, 1000);
                for (BaseControl control : getControls()) {
                    if (control instanceof TableControl) {
                        TableControl tableControl = (TableControl) control;

                        tableControl.setColumnCount(value / 1000);
                        TableCellHelper h = TableCellHelper.getTableCellHelper(tableControl);
                        h.refreshTableControl(tableControl);
                    }
                }
            }
        };
    }

    /**
     * Moves from oldValue toward newValue, floors the result to a multiple of step, and then
     * clamps it. Going up from 3000 gives 4000. Going down gives 2999, which floors to 2000. Equal
     * values give 0, which is clamped to min.
     */
    private int getRealValue(int oldValue, int newValue, int min, int max, int step) {
        int realValue = 0;
        if (oldValue < newValue) {
            realValue = oldValue + step;
        } else if (oldValue > newValue) {
            realValue = oldValue > 0 ? oldValue - 1 : oldValue - step;
        }
        realValue = (realValue / step) * step;
        if (realValue < min) {
            realValue = min;
        }
        if (realValue > max) {
            realValue = max;
        }

        return realValue;
    }

    /**
     * Scales the owner's column count back into stepper units.
     */
    @Override
    public void onPropertyChanged(int propertyChanges) {
        ((ItemIosStepperValue) mItemBase).setValue(getOwner(TableControl.class).getColumnCount() * 1000);
    }
}
