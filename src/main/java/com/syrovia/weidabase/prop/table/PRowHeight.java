/*
 * Edits the height of one table row, in millimetres, through a stepper or a typed dialog. The
 * stepper works in thousandths of a millimetre, and its upper bound comes from the helper's usable
 * row total when the item is built. Both paths hand the new height to the TableCellHelper of the
 * owner table, which is fetched once in the constructor. onPropertyChanged reads the row height
 * back into the stepper.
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

public class PRowHeight extends PropertyItem {
    private final TableCellHelper mHelper;
    private final CmActivity mActivity;

    /**
     * Row index as shown in the title; getRowHeight receives it unchanged, while changeRowHeight
     * receives it minus one.
     */
    private final int mRowIndex;

    public PRowHeight(CmActivity activity, int index, float rowHeight, PropertyGroup group) {
        super(group);
        mActivity = activity;
        mRowIndex = index;
        mHelper = TableCellHelper.getTableCellHelper(getOwner(TableControl.class));

        String shownTitle = ResourceUtils.getString(R.string.DzLabelEditor_row_height) + "(" + index + ")";
        // A 12.5 mm row gives an initial value of 12500, with a floor of 500, that is 0.5 mm.
        mItemBase = new ItemIosStepperValue(shownTitle, Math.round(rowHeight * 1000.0f), Math.round(0.5f * 1000.0f),
                Math.round(mHelper.getRowUsableTotalValue() * 1000.0f)) {
            @Override
            protected Object getShownValue() {
                return FloatConfigValue.doubleToString(itemValue / 1000.0f, 2) + ResourceUtils.getString(R.string.DzLabelEditor_str_mm);
            }

            @Override
            public void onValueClick(final View view) {
                final String value = Float.toString(mHelper.getRowUsableTotalValue());
                String msg = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.rangeHintText(Integer.toString(0), value);
                float lengthValue = getOwner(TableControl.class).getRowHeight(mRowIndex);
                final InputDialog dlg = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_row_height), msg, DzString.toString(lengthValue), true, (InputDialog.OnDialogStringListener) strValue -> {
                    // Falls back to 0.5 mm when parsing fails. Parsed values are clamped between
                    // 0.5 mm and the usable total, so with a 40 mm total, 0.2 becomes 0.5 and 55
                    // becomes 40.
                    float valueInt = 0.5f;
                    try {
                        FloatConfigValue dzFloat = FloatConfigValue.parse(strValue);
                        valueInt = Math.min(mHelper.getRowUsableTotalValue(), Math.max(valueInt, dzFloat.value));
                    } catch (Throwable ex) {
                        Log.w("PRowHeight", "parse float error ：" + ex);
                    }
                    mHelper.changeRowHeight(mRowIndex - 1, valueInt);
                });
                dlg.show(mActivity.getSupportFragmentManager(), "InputDialog");
            }

            @Override
            protected void onChanged(View view, int newValue, int oldValue) {
                // Snaps to half-millimetre steps within the stepper's own bounds before converting
                // back to millimetres.
                newValue = getRealValue(newValue, oldValue, itemMinValue, itemMaxValue);
                mHelper.changeRowHeight(mRowIndex - 1, newValue / 1000.0f);
            }
        };
    }

    /**
     * The cast truncates rather than rounds, so 12.3456 mm becomes 12345.
     */
    @Override
    public void onPropertyChanged(int changedType) {
        ((ItemIosStepperValue) mItemBase).setValue((int) (getOwner(TableControl.class).getRowHeight(mRowIndex) * 1000.0f));
    }

    /**
     * Same snapping with a fixed step of 500. From 12000, a rise to 13000 becomes 12999 and
     * truncates to 12500, a fall to 11000 becomes 11500, and an unchanged value becomes 0 before
     * clamping to minValue.
     */
    private int getRealValue(int currentValue, int oldValue, int minValue, int maxValue) {
        int expectValue;

        if (currentValue < oldValue) {
            currentValue += 500;
        } else if (currentValue > oldValue) {
            if (currentValue > 0) currentValue -= 1;
            else currentValue -= 500;
        } else {
            currentValue = 0;
        }
        expectValue = 500 * (currentValue / 500);

        if (expectValue < minValue) {
            expectValue = minValue;
        }

        if (expectValue > maxValue)
            expectValue = maxValue;

        return expectValue;
    }
}
