/*
 * Edits the height of the selected controls in two ways. setValue adds an amount to each control's
 * height and snaps the result down to the global gap length. inputValue opens a dialog and applies
 * an absolute height, limited to the label's height and raised to each control's minimum. getValue
 * reports the owner's logical height.
 */
package com.syrovia.weidabase.prop.base;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

public class PHeight extends PropertyDimension {

    /**
     * The activity supplies the fragment manager that inputValue needs to show its dialog.
     */
    private final CmActivity mActivity;

    public PHeight(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.wd_height_prop_name, 0.5f, -999999f, 999999f, true);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner().getLogicalHeight();
    }

    @Override
    public void setValue(float value) {
        // The value is added to each control's current height, and the sum is rounded down to a
        // multiple of the gap length. With height 10, value 0.5 and gap 2: 10.5 / 2 = 5.25,
        // floored to 5, gives 10, so steps smaller than one gap can leave the height unchanged.
        float sLengthPerGap = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
        for (BaseControl control : getControls()) {
            float num = control.getLogicalHeight() + value;
            control.setSize((int) Math.floor((double) num / sLengthPerGap) * sLengthPerGap);
        }
    }

    @Override
    public void inputValue(View clickedView, String oldValue) {
        InputDialog inputDlg = new InputDialog(ResourceUtils.getString(R.string.wd_height_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), oldValue, true, (InputDialog.OnDialogStringListener) value -> {
            // Runs when the dialog returns a string; the owner's document must be a LabelControl.
            LabelControl labelControl = (LabelControl) getOwner().getDocument();
            float maxHeight = 0;
            // The typed height is capped at the label height; for a label 30 high, an input of 45
            // becomes 30. If parsing or reading the label fails, the height falls back to 0 and
            // each control's minimum then decides its size.
            try {
                maxHeight = labelControl.getHeight();
                float inputHeight = FloatConfigValue.parse(value).value;
                maxHeight = inputHeight > maxHeight ? maxHeight : inputHeight;
            } catch (Throwable e) {
                e.printStackTrace();
                maxHeight = 0;
            }

            for (BaseControl control : getControls()) {
                float minHeight = (float) control.getMinHeight();
                // A larger minimum raises the height for this control only.
                float controlHeight = maxHeight < minHeight ? minHeight : maxHeight;
                // Rounds to two decimals, half up: 12.345 becomes 1234.5 + 0.5 = 1235, floored,
                // then divided by 100 to give 12.35.
                controlHeight = (int) Math.floor(controlHeight * 100 + 0.5f) / 100f;
                control.setSize(controlHeight);
            }
        });
        inputDlg.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
