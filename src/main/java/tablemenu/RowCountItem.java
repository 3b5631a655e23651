/*
 * Holds a table's row count in a stepper scaled by 1000, so 2 rows is held as 2000 and shown as 2.
 * A step change is snapped and clamped by the owning RowCountMenu. The result is applied to every
 * TableControl in the menu's controls, and each table's layout helper is then rebound. Tapping the
 * value opens a dialog that takes a whole number from 1 to 30 and applies it the same way.
 */
package tablemenu;

import android.view.View;

import app.res.StringResources;
import app.ui.guide.TableLayoutHelper;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

class RowCountItem extends StepperItem {

    final RowCountMenu menu;

    RowCountItem(RowCountMenu menu, Object title, int value, int min, int max) {
        super(title, value, min, max);
        this.menu = menu;
    }

    @Override
    protected Object getValueText() {
        // Integer division turns the scaled value back into rows, for example 3000 into 3.
        return StringUtils.formatString(
                StringResources.DzLabelEditor_rowCount_prop_value,
                value/1_000);
    }

    @Override
    protected void onValueChanged(View view, int preValue, int value) {
        // Steps of 1000 within 1000..30000: going up from 3000 gives 4000, that is 4 rows, and
        // going up from 30000 gives 31000, which is clamped to 30000.
        int newValue = menu.clampStepped(preValue, value, 1_000, 30_000, 1_000);

        for (com.syrovia.editor.label.control.BaseControl controlBase : menu.getControls()) {
            if (controlBase instanceof TableControl) {
                TableControl table = (TableControl)controlBase;
                table.setRowCount(newValue/ 1_000);
                // The helper is rebound after the count changes so it works from the table's new
                // rows.
                TableLayoutHelper.getInstance(table).bind(table);
            }
        }
    }

    @Override
    public void onValueClick(View v) {

        final TableControl table = menu.findControl(TableControl.class);
        // The dialog is prefilled from the first TableControl found, while the entered value is
        // applied to every table in the menu's controls.
        int value = table.getRowCount();
        final int mMinRows = 1;
        final int mMaxRows = 30;
        String range = ResourceUtils.rangeHint(
                StringResources.DzLabelEditor_length_range_hint, mMinRows, mMaxRows);
        new InputDialog(
                ResourceUtils.getString(StringResources.DzLabelEditor_rowCount_prop_name), range,
                StringUtils.objectToString(value), true,
                (String text, String previousText) -> {
                    // Input that fails to parse leaves the tables as they are.
                    int rows = mMinRows;
                    try {
                        int n = IntValue.parseValue(text).value;
                        // Out-of-range input is clamped rather than rejected: 0 becomes 1 and 45
                        // becomes 30.
                        rows = n >= mMinRows ? (n <= mMaxRows ? n : mMaxRows) : mMinRows;
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                        return;
                    }

                    // Applies the clamped count exactly as the stepper path does, including the
                    // helper rebind.
                    for (com.syrovia.editor.label.control.BaseControl controlBase : menu.getControls()) {
                        if (controlBase instanceof TableControl) {
                            TableControl tableEdit = (TableControl)controlBase;
                            tableEdit.setRowCount(rows);
                            TableLayoutHelper.getInstance(tableEdit).bind(tableEdit);
                        }
                    }

                }
        ).show(menu.activity.getSupportFragmentManager(), "InputDialog");


    }
}
