/*
 * Edits the row count of the selected tables from a property panel, either by stepping a stepper
 * or by typing into a dialog. The stepper stores counts scaled by 1000, so 5 rows is held as 5000.
 * Both paths set the row count on every TableControl found among getControls() and then refresh
 * that table through its TableCellHelper. onPropertyChanged pulls the owner table's current count
 * back into the stepper.
 */
package com.syrovia.weidabase.prop.table;

import android.view.View;

import com.syrovia.common.DzInteger;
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

public class PRowCount extends PropertyItem {
    private final CmActivity mActivity;
    /**
     * Bounds for typed row counts in plain rows; the hint text shows them and the dialog listener
     * clamps to them.
     */
    private final int minValue = 1;//表格最小值/行
    private final int maxValue = 30;//表格最大值/行

    public PRowCount(CmActivity activity, PropertyGroup group) {
        super(group);

        mActivity = activity;
        // Values are kept in thousandths of a row, which is why getShownValue and onChanged divide
        // by 1000.
        mItemBase = new ItemIosStepperValue(R.string.DzLabelEditor_rowCount_prop_name, Math.round(2.0f), Math.round(1000.0f), Math.round(30.0f * 1000.0f)) {
            @Override
            protected Object getShownValue() {
                return DzString.format(R.string.DzLabelEditor_rowCount_prop_value, itemValue / 1000);
            }

            @Override
            public void onValueClick(final View view) {
                // The dialog is prefilled from the owner table's count, but the result is applied
                // to every selected table.
                final int value = getOwner(TableControl.class).getRowCount();
                String msg = ResourceUtils.getString(R.string.DzLabelEditor_length_range_hint, minValue, maxValue);
                final InputDialog dlg = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_rowCount_prop_name), msg, DzString.toString(value), true, (InputDialog.OnDialogStringListener) strValue -> {
                    // Starts at minValue, so text that fails to parse still sets one row; in-range
                    // input passes through, 0 becomes 1 and 45 becomes 30.
                    int valueInt = minValue;
                    try {
                        DzInteger dzInteger = DzInteger.parse(strValue);
                        if (dzInteger.value < minValue) {
                            valueInt = minValue;
                        } else if (dzInteger.value > maxValue) {
                            valueInt = maxValue;
                        } else {
                            valueInt = dzInteger.value;
                        }
                    } catch (Throwable ex) {
                        ex.printStackTrace();
                    }
                    // Controls that are not tables are skipped, and each table is refreshed right
                    // after its own row count changes.
                    for (BaseControl item : getControls()) {
                        if (item instanceof TableControl) {
                            TableControl table = (TableControl) item;
                            table.setRowCount(valueInt);
                            TableCellHelper.getTableCellHelper(table).refreshTableControl(table);
                        }
                    }
                });
                dlg.show(mActivity.getSupportFragmentManager(), "InputDialog");
            }

            @Override
            protected void onChanged(View view, int newValue, int oldValue) {
                // The raw stepper value is snapped to a whole number of rows between 1 and 30
                // before it is divided back down.
                newValue = getRealValue(newValue, oldValue, 1000, 30 * 1000, 1000);
                for (BaseControl item : getControls()) {
                    if (item instanceof TableControl) {
                        TableControl table = (TableControl) item;
                        table.setRowCount(newValue / 1000);
                        TableCellHelper.getTableCellHelper(table).refreshTableControl(table);
                    }
                }
            }
        };
    }


    /**
     * Resyncs the stepper from the owner table, so 4 rows sets the value 4000.
     */
    @Override
    public void onPropertyChanged(int changedType) {
        ((ItemIosStepperValue) mItemBase).setValue(getOwner(TableControl.class).getRowCount() * 1000);
    }


    /**
     * 获取设置后的合适值
     *
     * @param currentValue       当前值
     * @param oldValue           旧的值
     * @param minValue           最小值
     * @param maxValue           最大值
     * @param coordinatedMinimum 递增或递减最小半径
     */
    private int getRealValue(int currentValue, int oldValue, int minValue, int maxValue, int coordinatedMinimum) {
        // Snaps currentValue to a multiple of coordinatedMinimum, then clamps it to [minValue,
        // maxValue]. With step 1000 and oldValue 3000, a rise to 4500 becomes 4499 and truncates
        // to 4000, a fall to 1500 becomes 2500 and truncates to 2000, and an equal value becomes 0
        // and clamps to minValue. Integer division truncates toward zero.
        int expectValue;

        if (currentValue < oldValue) {
            currentValue += coordinatedMinimum;
        } else if (currentValue > oldValue) {
            if (currentValue > 0) currentValue -= 1;
            else currentValue -= coordinatedMinimum;
        } else {
            currentValue = 0;
        }
        expectValue = coordinatedMinimum * (currentValue / coordinatedMinimum);

        if (expectValue < minValue) {
            expectValue = minValue;
        }

        if (expectValue > maxValue)
            expectValue = maxValue;

        return expectValue;
    }
}
