/*
 * Provides a stepper row for one column's width, held in thousandths of a millimetre. The value
 * text shows it as millimetres with two decimals. A stepper press snaps to a 500 grid through the
 * menu's clampColumnWidth. Tapping the value opens a dialog for a width typed in millimetres. Both
 * paths write the width through the menu's shared layout helper rather than through the control
 * itself.
 */
package tableprops;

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

class ColumnWidthItem extends StepperItem {

    final ColumnWidthMenu menu;
    /**
     * Used as the lower bound for typed input; the menu passes 0.5.
     */
    final float minColumnWidth;

    ColumnWidthItem(ColumnWidthMenu menu, Object title, int value, int min, int max, float minColumnWidth) {
        super(title, value, min, max);
        this.menu = menu;
        this.minColumnWidth = minColumnWidth;
    }

    @Override
    protected Object getValueText() {

        // Divides by 1000 for display, so a value of 2500 stands for 2.5 millimetres.
        return FloatConfigValue.doubleToString((float) value / 1_000.0f, 2)
                + ResourceUtils.getString(StringResources.DzLabelEditor_str_mm);
    }

    @Override
    protected void onValueChanged(View view, int preValue, int value) {
        // From 2000, a press down gives 1500 and a press up gives 2500, before clamping to the
        // item's minValue and maxValue.
        int newValue = menu.clampColumnWidth(preValue, value, minValue, maxValue);
        // columnIndex is 1-based in the title, so it is made 0-based for the helper.
        menu.tableEditor.setColumnWidth(menu.columnIndex - 1, (float) newValue / 1_000.0f);
    }


    @Override
    public void onValueClick(View v) {
        // The hint's range runs from 0 to the helper's width offset, while the dialog callback
        // raises anything below minColumnWidth to that minimum.
        String width = ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm)
                + "\n" + EditorLength.rangeHintText(Integer.toString(0),
                FloatConfigValue.doubleToString(menu.tableEditor.getWidthOffset(), 2));
        TableControl table = menu.findControl(TableControl.class);
        // Rounds the current width to three decimals for display.
        float value = Math.round(table.getColumnWidth(menu.columnIndex) * 1000) / 1_000f;
        new InputDialog(
                ResourceUtils.getString(StringResources.DzLabelEditor_column_width), width,
                StringUtils.objectToString(value), true,
                (String text, String previousText) -> {
                    // Unparseable input leaves the width as it is.
                    float w = minColumnWidth;
                    try {
                        FloatConfigValue f = FloatConfigValue.parse(text);
                        // Clamps to [minColumnWidth, widthOffset].
                        w = Math.min(menu.tableEditor.getWidthOffset(), Math.max(minColumnWidth, f.value));
                    } catch (Throwable throwable) {
                        Log.w("PColumnWidth", "parse float error \uff1a" + throwable);
                        return;
                    }
                    // Typed widths are already in millimetres, so they go to the helper unscaled,
                    // at the same 0-based index the stepper path uses.
                    menu.tableEditor.setColumnWidth(menu.columnIndex - 1, w);
                }
        ).show(menu.activity.getSupportFragmentManager(), "InputDialog");
    }

}
