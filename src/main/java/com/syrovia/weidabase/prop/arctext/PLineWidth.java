/*
 * Edits the line width of arc text controls with a 0.25 step between 0 and 10. The stepper calls
 * setValue with a signed change, which is added to each control's own width. Typed input instead
 * sets every control to the same absolute width. The shown value comes from the first
 * ArcTextControl that getOwner finds.
 */
package com.syrovia.weidabase.prop.arctext;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.ArcTextControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

public class PLineWidth extends PropertyDimension {

    private final CmActivity mActivity;

    public PLineWidth(CmActivity activity, PropertyGroup group) {
        this(activity, group, R.string.DzLabelEditor_lineWidth_prop_name);
    }

    protected PLineWidth(CmActivity activity, PropertyGroup group, Object nameId) {
        // Step 0.25 becomes 250 thousandths over a range of 0 to 10000.
        super(group, nameId, PropertyDimension.SmallMidStepper, 0f, 10f);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(ArcTextControl.class).getLineWidth();
    }

    /**
     * value is a delta: widths 1 and 2 with a +0.25 step become 1.25 and 2.25.
     */
    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            setValue(control, value);
        }
    }

    /**
     * Per-control hook; only an ArcTextControl is changed.
     */
    protected void setValue(BaseControl control, float value) {
        if (control instanceof ArcTextControl) {
            ArcTextControl control1 = (ArcTextControl) control;
            control1.setLineWidth(control1.getLineWidth() + value);
        }
    }

    @Override
    public void inputValue(View view, String string) {
        // Offers the current text together with a 0 to 10 range hint.
        InputDialog dialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_lineWidth_prop_name), EditorLength.rangeHint(0, 10), string, true, (InputDialog.OnDialogStringListener) input -> {
            // 剔除不能识别的内容
            float newValue = 0f;
            // If parsing throws, newValue stays 0, so unreadable input sets the width to 0; in
            // range checking, -3 becomes 0 and 12 becomes 10.
            try {
                FloatConfigValue newLength = FloatConfigValue.parse(input);
                // 检查并返回，最小0，最大10
                newValue = newLength.value < 0f ? 0f : Math.min(newLength.value, 10f);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Updates the widget directly, because the controls are set here rather than through
            // setValue.
            setEditValue(newValue);
            // Sets the same absolute width on every ArcTextControl, unlike the stepper's relative
            // change.
            for (BaseControl control : getControls()) {
                if (control instanceof ArcTextControl) {
                    ((ArcTextControl) control).setLineWidth(newValue);
                }
            }
        });
        // Shown through the activity's fragment manager under the tag InputDialog.
        dialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
