/*
 * Edits the width of one table column in millimetres, with a stepper and a typed-input dialog. The
 * stepper holds thousandths of a millimetre, from 500 up to the helper's usable total. Both paths
 * pass the new width to the owner table's TableCellHelper with a zero-based column index.
 */
package com.syrovia.weidabase.prop.table;

import android.util.Log;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemIosStepperValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.utils.TableCellHelper;

public class PColWidth extends PropertyItem {

    private final CmActivity mActivity;
    /**
     * One-based column number shown in the label; calls to the helper subtract one from it.
     */
    private final int mColIndex;
    /**
     * Helper for the owner table, captured once at construction. Its usable total also sets the
     * stepper's maximum.
     */
    private final TableCellHelper mHelper;

    public PColWidth(CmActivity activity, int colIndex, float initWidth, PropertyGroup owner) {
        super(owner);

        mActivity = activity;
        mColIndex = colIndex;

        mHelper = TableCellHelper.getTableCellHelper(getOwner(TableControl.class));

        String key = ResourceUtils.getString(R.string.DzLabelEditor_column_width) + "(" + colIndex + ")";
        mItemBase = new ItemIosStepperValue(key, Math.round(initWidth * 1000f), Math.round(500f), Math.round(mHelper.getColUsableTotalValue() * 1000f)) {
            @Override
            protected Object getShownValue() {
                return FloatConfigValue.doubleToString(itemValue / 1000.f, 2) + ResourceUtils.getString(R.string.DzLabelEditor_str_mm);
            }

            @Override
            public void onValueClick(View view) {
                String hint = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm) + "\n"
                        + EditorLength.rangeHintText(Integer.toString(0), Float.toString(mHelper.getColUsableTotalValue()));
                float value = getOwner(TableControl.class).getColumnWidth(mColIndex);
                InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_column_width),
                        hint,
                        DzString.toString(value),
                        true, (InputDialog.OnDialogStringListener) (res) -> {
                    // Lower bound, and the value kept if parsing throws.
                    float realValue = 0.5f;
                    try {
                        FloatConfigValue floatVal = FloatConfigValue.parse(res);
                        // Clamps to [0.5, usable total]: with a total of 40, an entry of 0.2 gives
                        // 0.5 and an entry of 55 gives 40.
                        realValue = Math.min(mHelper.getColUsableTotalValue(), Math.max(realValue, floatVal.value));
                    } catch (Throwable e) {
                        Log.w("PColWidth", "parse float error ：" + e);
                    }

                    mHelper.changeColWidth(mColIndex - 1, realValue);
                });

                dialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
            }

            @Override
            protected void onChanged(View view, int oldValue, int newValue) {
                // Uses the stepper's own limits, so the result stays between 500 and the usable
                // total captured at construction.
                int value = getRealValue(oldValue, newValue, itemMinValue, itemMaxValue);
                mHelper.changeColWidth(mColIndex - 1, value / 1000.f);
            }
        };
    }

    /**
     * Same stepping as the column count, but with a fixed step of 500, or 0.5 mm. Going up from
     * 2300 gives 2800, which floors to 2500. Going down gives 2299, which floors to 2000. The
     * result is then clamped to the given range.
     */
    private int getRealValue(int oldValue, int newValue, int min, int max) {
        int realValue = 0;
        if (oldValue < newValue) {
            realValue = oldValue + 500;
        } else if (oldValue > newValue) {
            realValue = oldValue > 0 ? oldValue - 1 : oldValue - 500;
        }
        realValue = (realValue / 500) * 500;
        if (realValue < min) {
            realValue = min;
        }
        if (realValue > max) {
            realValue = max;
        }

        return realValue;
    }

    @Override
    public void onPropertyChanged(int propertyChanges) {
        // Scales the column width into stepper units, truncating any fraction.
        TableControl tableControl = getOwner(TableControl.class);
        ((ItemIosStepperValue) mItemBase).setValue((int) (tableControl.getColumnWidth(mColIndex) * 1000));
    }
}
