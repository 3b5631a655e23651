/*
 * Provides a float property editor for a table value read through getGapSize, stepped by 0.25
 * between 0 and 10. Stepper changes arrive as offsets in applyOffset and are added to each
 * selected table's current value. The input dialog instead sets one absolute value on all of them.
 * Both paths go through fitToSizeFloat.
 */
package tableprops;

import android.view.View;

import app.res.StringResources;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;

/**
 * Table line width; the table fits its rows and columns to the new width. Typed input is limited
 * to 0..10.
 */
public class TableSizeMenu extends FloatPropertyEditor {
    private final float minValue = 0f;
    private final float maxValue = 10f;
    private final CmActivity activity;

    public TableSizeMenu(CmActivity activity, PropertyContext context) {
        super(context, StringResources.DzLabelEditor_lineWidth_prop_name, 0.25f, 0f, 10f);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        // The shown value comes from the table findControl returns, even when several controls are
        // selected.
        return findControl(TableControl.class).getGapSize();
    }

    @Override
    public void showInputDialog(View view, String value) {
        // The bounds are cast to int for the hint, so it reads as the range 0 to 10.
        String hint = ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.rangeHint((int) minValue, (int) maxValue);
        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_lineWidth_prop_name), hint, value, true, (text, extra) -> {
            // Unparsable input falls back to minValue; typed input is clamped, e.g. 12 becomes 10.
            float lineWidth = minValue;
            try {
                lineWidth = Math.min(Math.max(minValue, FloatConfigValue.parse(text).value), maxValue);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Controls in the selection that are not tables are skipped.
            for (BaseControl control : getControls()) {
                if (control instanceof TableControl) {
                    ((TableControl) control).fitToSizeFloat(lineWidth);
                }
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float offset) {
        for (BaseControl control : getControls()) {
            if (control instanceof TableControl) {
                TableControl table = (TableControl) control;
                // Applies the offset relative to each table's own value, so tables at 1.0 and 2.0
                // move to 1.25 and 2.25 on an offset of 0.25. No clamp is applied on this path.
                table.fitToSizeFloat(table.getGapSize() + offset);
            }
        }
    }
}
