/*
 * Edits the outline width of the selected rectangle controls. Stepping adds a delta to each
 * rectangle's width, and the dialog sets one absolute width clamped to 0.25 through 10. Values are
 * read from the owning rectangle and written to every RectangleControl among the current controls.
 */
package com.syrovia.weidabase.prop.rectangle;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

public class PLineWidth extends PropertyDimension {

    /**
     * Activity whose fragment manager hosts the input dialog.
     */
    private final CmActivity mActivity;

    public PLineWidth(CmActivity activity, PropertyGroup owner) {
        this(activity, owner, R.string.DzLabelEditor_lineWidth_prop_name);
    }

    /**
     * Takes the label as a parameter so a subclass can reuse this behaviour under another name.
     */
    protected PLineWidth(CmActivity activity, PropertyGroup owner, Object name) {
        super(owner, name, 0.25f, 0.25f, 10);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(RectangleControl.class).getLineWidth();
    }

    @Override
    public void setValue(float newValue) {
        for (BaseControl control : getControls()) {
            setValue(control, newValue);
        }
    }

    /**
     * Per-control step hook that setValue(float) calls once for each control. Non-rectangles are
     * skipped, and the delta is added to that rectangle's own width.
     */
    protected void setValue(BaseControl control, float newValue) {
        if (control instanceof RectangleControl) {
            RectangleControl rectangleControl = (RectangleControl) control;
            rectangleControl.setLineWidth(rectangleControl.getLineWidth() + newValue);
        }
    }

    @Override
    public void inputValue(View v, String initValue) {
        InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_lineWidth_prop_name),
                EditorLength.rangeHintText("0.25", "10"),
                initValue,
                true, (InputDialog.OnDialogStringListener) (res) -> {
            // Default used when the text is empty, parses to null, or throws.
            float lineWidth = 0.25f;
            try {
                if (!TextUtils.isEmpty(res)) {
                    FloatConfigValue floatVal = FloatConfigValue.parse(res);
                    if (floatVal != null) {
                        // Clamps into [0.25, 10], so an entry of 12 becomes 10 and an entry of 0.1
                        // becomes 0.25.
                        lineWidth = Math.min(Math.max(floatVal.value, 0.25f), 10);
                    }
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            // Reports the clamped width to the property before the width is applied to each
            // rectangle.
            setEditValue(lineWidth);
            for (BaseControl control : getControls()) {
                if (control instanceof RectangleControl) {
                    RectangleControl rectangleControl = (RectangleControl) control;
                    rectangleControl.setLineWidth(lineWidth);
                }
            }
        });

        dialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
