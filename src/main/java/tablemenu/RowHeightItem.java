/*
 * Edits the height of one table row through a stepper holding the height times 1000, so 1500
 * stands for 1.5 and is shown with the unit string. Stepper changes go through the menu's
 * clampRowHeight and are written with setRowHeight on the shared layout helper. Tapping the value
 * opens a dialog whose input is clamped to minRowHeight and the helper's height offset before the
 * same write.
 */
package tablemenu;

import android.util.Log;
import android.view.View;

import app.res.StringResources;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;

class RowHeightItem extends StepperItem {

    final RowHeightMenu menu;
    /**
     * Used as the lower bound for typed input; the menu passes 0.5.
     */
    final float minRowHeight;

    RowHeightItem(RowHeightMenu menu, Object title, int value, int min, int max, float minRowHeight) {
        super(title, value, min, max);
        this.menu = menu;
        this.minRowHeight = minRowHeight;
    }

    @Override
    protected Object getValueText() {

        // Scales back by 1000, for example 1500 to 1.5, which is formatted with 2 as the digit
        // count and followed by the unit string.
        return FloatConfigValue.doubleToString((float) value / 1_000.0f, 2)
                + ResourceUtils.getString(StringResources.DzLabelEditor_str_mm);
    }

    @Override
    protected void onValueChanged(View view, int preValue, int value) {
        // minValue and maxValue come from the stepper, and the menu passes 500 and the height
        // offset times 1000. Going up from 1500 gives 2000, so 2.0 is written.
        int newValue = menu.clampRowHeight(preValue, value, minValue, maxValue);
        // The helper is given rowIndex - 1, the same index the dialog path below writes to.
        menu.tableEditor.setRowHeight(menu.rowIndex - 1, (float) newValue / 1_000.0f);
    }


    @Override
    public void onValueClick(View v) {
        // The hint text is built from 0 and the helper's height offset, formatted with 2 digits.
        String height = ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm)
                + "\n" + EditorLength.rangeHintText(Integer.toString(0),
                FloatConfigValue.doubleToString(menu.tableEditor.getHeightOffset(), 2));
        TableControl table = menu.findControl(TableControl.class);
        // Rounds the shown value to three decimals: 1.23456 becomes 1235 / 1000, that is 1.235.
        float value = Math.round(table.getRowHeight(menu.rowIndex) * 1000) / 1_000f;
        new InputDialog(
                ResourceUtils.getString(StringResources.DzLabelEditor_row_height), height,
                StringUtils.objectToString(value), true,
                (String text, String previousText) -> {
                    // Unparseable input leaves the height as it is.
                    float h = minRowHeight;
                    try {
                        // A parse failure throws and is caught below, where a warning is logged.
                        FloatConfigValue f = FloatConfigValue.parse(text);
                        // Clamps to [minRowHeight, heightOffset].
                        h = Math.min(menu.tableEditor.getHeightOffset(), Math.max(minRowHeight, f.value));
                    } catch (Throwable throwable) {
                        Log.w("PRowHeight", "parse float error \uff1a" + throwable);
                        return;
                    }
                    // Runs only after a successful parse, with h already clamped.
                    menu.tableEditor.setRowHeight(menu.rowIndex - 1, h);
                }
        ).show(menu.activity.getSupportFragmentManager(), "InputDialog");
    }

}
