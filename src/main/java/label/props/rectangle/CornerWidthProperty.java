/*
 * Edits the corner width of rectangle controls as a float property. getValue reads the width from
 * the RectangleControl found by findControl, showInputDialog asks for a typed width limited by
 * that control's size, and applyOffset shifts every rectangle by a step. A confirmed dialog value
 * is clamped, passed to setValue, then written to each RectangleControl in getControls.
 */
package label.props.rectangle;

import android.view.View;

import editor.base.FloatPropertyEditor;
import editor.base.PropertyContext;
import app.res.StringResources;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;


public class CornerWidthProperty extends FloatPropertyEditor {
    private final CmActivity activity;

    public CornerWidthProperty(CmActivity activity, PropertyContext context) {
        super(context, StringResources.DzLabelEditor_cornerWidth_prop_name, 0.1f, 0.0f);
        this.activity = activity;
    }

    @Override
    public float getValue() {
        return findControl(RectangleControl.class).getCornerWidth();
    }

    @Override
    public void showInputDialog(View anchor, String currentValue) {
        RectangleControl control = findControl(RectangleControl.class);
        // The upper bound is half of the shorter side minus the line width: a 30 by 20 shape with
        // line width 2 allows at most (20 - 2) * 0.5 = 9.
        double maximum = (Math.min(control.getLogicalWidth(), control.getLogicalHeight()) - control.getLineWidth()) * 0.5;
        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_cornerWidth_prop_name), EditorLength.rangeHintTextWithUnit(EditorLength.formatTwoDecimals(0.0f), EditorLength.formatDouble(maximum), ResourceUtils.getString(StringResources.DzLabelEditor_general_hint_mm)), currentValue, true, (text, secondary) -> {
            // If parsing throws, the catch leaves this at 0, so a bad entry still sets and applies
            // a corner width of 0.
            float value = 0f;
            try {
                value = FloatConfigValue.parse(text).value;
                // Negative input becomes 0 and input above the bound becomes the bound, so 12 on
                // the 30 by 20 example above is stored as 9.
                if (value < 0) {
                    value = 0;
                } else if (value > maximum) {
                    value = (float) maximum;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            setValue(value);

            // Only RectangleControl instances are changed; other selected controls are skipped.
            for (BaseControl ctrl : getControls()) {
                if (ctrl instanceof RectangleControl) {
                    ((RectangleControl) ctrl).setCornerWidth(value);
                }
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }

    @Override
    public void applyOffset(float delta) {
        // Each rectangle gets delta added to its own current width, so rectangles with different
        // corner widths keep their difference.
        for (BaseControl ctrl : getControls()) {
            if (ctrl instanceof RectangleControl) {
                RectangleControl control = (RectangleControl) ctrl;
                control.setCornerWidth(control.getCornerWidth() + delta);
            }
        }
    }
}
