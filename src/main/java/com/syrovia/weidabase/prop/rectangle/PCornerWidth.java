/*
 * Exposes the corner width of the selected rectangle controls as an editable dimension property.
 * Values are read from the owning rectangle, while stepping and typed input write to every
 * RectangleControl among the current controls. Typed input goes through an InputDialog, and the
 * accepted value is clamped to the largest corner width that the owner's box and outline allow.
 */
package com.syrovia.weidabase.prop.rectangle;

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

public class PCornerWidth extends PropertyDimension {

    /**
     * Activity whose fragment manager hosts the input dialog.
     */
    private final CmActivity mActivity;

    public PCornerWidth(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.DzLabelEditor_cornerWidth_prop_name, 0.1f, 0f);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(RectangleControl.class).getCornerWidth();
    }

    /**
     * Treats newValue as a delta added to each rectangle's own current corner width, so rectangles
     * that start with different widths keep their difference.
     */
    @Override
    public void setValue(float newValue) {
        for (BaseControl control : getControls()) {
            if (control instanceof RectangleControl) {
                RectangleControl rectangleControl = (RectangleControl) control;
                rectangleControl.setCornerWidth(rectangleControl.getCornerWidth() + newValue);
            }
        }
    }

    @Override
    public void inputValue(View v, String initValue) {
        RectangleControl control = getOwner(RectangleControl.class);
        // Half the shorter side after the outline width is taken off; for example a 30 by 20 box
        // with a 2 outline gives (20 - 2) * 0.5 = 9. Only the owner's size sets this bound, even
        // though the result is written to every rectangle.
        double maxSize = (Math.min(control.getWidthValue(), control.getHeightValue()) - control.getLineWidth()) * 0.5;
        InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_cornerWidth_prop_name),
                EditorLength.rangeHintTextWithUnit(new EditorLength(0f).toSimpleString(), new EditorLength(maxSize).toSimpleString(), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm)),
                initValue,
                true, (InputDialog.OnDialogStringListener) (res) -> {
            // Stays 0 when parsing throws, so unreadable text sets the corner width to zero.
            float cornerWidth = 0;
            try {
                FloatConfigValue value = FloatConfigValue.parse(res);
                if (value.value < 0) {
                    cornerWidth = 0;
                } else {
                    cornerWidth = value.value > maxSize ? (float) maxSize : value.value;
                }
            } catch (Throwable ex) {
                ex.printStackTrace();
            }

            // Reports the clamped value back to the property before the controls themselves are
            // changed.
            setEditValue(cornerWidth);

            for (BaseControl control1 : getControls()) {
                if (control1 instanceof RectangleControl) {
                    RectangleControl rectangleControl = (RectangleControl) control1;
                    rectangleControl.setCornerWidth(cornerWidth);
                }
            }
        });

        dialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
