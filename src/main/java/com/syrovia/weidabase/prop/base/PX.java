/*
 * Edits the X position of the property group's controls, reading the group's X and writing each
 * control's X. setValue treats its argument as an offset added to each control's current X and
 * snaps the result down to a multiple of the environment's gap length. inputValue opens a dialog
 * whose entry, capped at the label width and rounded to two decimals, becomes the absolute X of
 * every control.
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

/**
 * X position of the selected controls in the label's units; step 0.5, bounded to plus or minus 999999.
 */
public class PX extends PropertyDimension {
    private final CmActivity mActivity;

    public PX(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.wd_x_prop_name, 0.5f, -999999.0f, 999999.0f, true);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner().getX();
    }

    @Override
    public void setValue(float value) {
        float gapWidth = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
        for (BaseControl baseControl : getControls()) {
            // Example with gap 0.5: X 3.2 plus 0.5 is 3.7, 3.7 / 0.5 = 7.4 floors to 7, giving
            // 3.5.
            baseControl.setX((int) Math.floor((double) (baseControl.getX() + value) / gapWidth) * gapWidth);
        }
    }

    @Override
    public void inputValue(View view, String title) {
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wd_x_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), title,
                true, new InputDialog.OnDialogStringListener() {
            @Override
            public void onOKClick(String value) {
                LabelControl rootcontrol = (LabelControl) getOwner().getDocument();
                float x;
                try {
                    // Input is capped at the label width; text that fails to parse becomes 0.
                    float max = rootcontrol.getWidth();
                    x = FloatConfigValue.parse(value).value;
                    if (x > max) x = max;
                } catch (Throwable e) {
                    e.printStackTrace();
                    x = 0.0f;
                }
                // Rounds half up to two decimals: 12.345 becomes 1234.5 + 0.5 = 1235, then 12.35;
                // only the upper bound is capped, so negative input passes through.
                x = (int) Math.floor(100.0f * x + 0.5) / 100.0f;
                for (BaseControl baseControl : getControls()) {
                    baseControl.setX(x);
                }
            }
        });
        // Shown through the activity's fragment manager under the tag InputDialog.
        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
