/*
 * Edits the table line width, which is read and written as the table's gap size through
 * fitToSizeFloat. Stepping adds a delta to the owner's gap and fits each selected table to the
 * result. The dialog fits each selected table to one absolute value, clamped to [0, 10].
 */
package com.syrovia.weidabase.prop.table;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

public class PLineWidth extends PropertyDimension {

    /**
     * Bounds for typed input, shared by the hint text and the clamp.
     */
    private float minValue = 0f;
    private float maxValue = 10f;
    private final CmActivity mActivity;

    protected PLineWidth(CmActivity activity, PropertyGroup owner, Object name) {
        super(owner, name, 0.25f, 0f, 10f);
        mActivity = activity;
    }

    public PLineWidth(CmActivity activity, PropertyGroup owner) {
        this(activity, owner, R.string.DzLabelEditor_lineWidth_prop_name);
    }

    @Override
    public float getValue() {
        return getOwner(TableControl.class).getGapSize();
    }

    @Override
    public void setValue(float newValue) {
        for (BaseControl control : getControls()) {
            setValue(control, newValue);
        }
    }

    /**
     * The new size is the owner's gap plus the delta, because getValue reads the owner, so every
     * selected table is fitted to the same size.
     */
    protected void setValue(BaseControl control, float newValue) {
        if (control instanceof TableControl) {
            TableControl table = (TableControl) control;
            table.fitToSizeFloat(getValue() + newValue);
        }
    }

    @Override
    public void inputValue(View v, String initValue) {
        String hint = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.rangeHint((int) minValue, (int) maxValue);
        InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_lineWidth_prop_name),
                hint,
                initValue,
                true, (InputDialog.OnDialogStringListener) (res) -> {
            // Parse failure falls back to minValue, which is 0.
            float lineWidth = minValue;
            try {
                FloatConfigValue floatVal = FloatConfigValue.parse(res);
                // An entry of 12 becomes 10, and an entry of -1 becomes 0.
                lineWidth = Math.min(Math.max(minValue, floatVal.value), maxValue);
            } catch (Throwable r) {
                r.printStackTrace();
                lineWidth = minValue;
            }
            for (BaseControl control : getControls()) {
                if (control instanceof TableControl) {
                    TableControl table = (TableControl) control;
                    table.fitToSizeFloat(lineWidth);
                }
            }
        });

        dialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
