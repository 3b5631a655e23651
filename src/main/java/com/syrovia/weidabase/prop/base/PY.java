/*
 * Edits the Y position of the property group's controls, reading the group's Y and writing each
 * control's Y. setValue treats its argument as an offset added to each control's current Y and
 * snaps the result down to a multiple of the environment's gap length. inputValue opens a dialog
 * whose entry, capped at the label height and rounded to two decimals, becomes the absolute Y of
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
 * Y position of the selected controls in the label's units; step 0.5, bounded to plus or minus 999999.
 */
public class PY extends PropertyDimension {
    private final CmActivity mActivity;

    public PY(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.wd_y_prop_name, 0.5f, -999999.0f, 999999.0f, true);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner().getY();
    }

    @Override
    public void setValue(float value) {
        float gapWidth = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
        for (BaseControl baseControl : getControls()) {
            // Example with gap 0.5: Y 3.2 plus 0.5 is 3.7, 3.7 / 0.5 = 7.4 floors to 7, giving
            // 3.5.
            baseControl.setY((int) Math.floor((double) (baseControl.getY() + value) / gapWidth) * gapWidth);
        }
    }

    @Override
    public void inputValue(View view, String title) {
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wd_y_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), title,
                true, new InputDialog.OnDialogStringListener() {
            @Override
            public void onOKClick(String value) {
                LabelControl rootcontrol = (LabelControl) getOwner().getDocument();
                float y;
                try {
                    // Input is capped at the label height; text that fails to parse becomes 0.
                    float max = rootcontrol.getHeight();
                    y = FloatConfigValue.parse(value).value;
                    if (y > max) y = max;
                } catch (Throwable e) {
                    e.printStackTrace();
                    y = 0.0f;
                }
                // Rounds half up to two decimals: 12.345 becomes 1234.5 + 0.5 = 1235, then 12.35;
                // only the upper bound is capped, so negative input passes through.
                y = (int) Math.floor(100.0f * y + 0.5) / 100.0f;
                for (BaseControl baseControl : getControls()) {
                    baseControl.setY(y);
                }
            }
        });
        // Shown through the activity's fragment manager under the tag InputDialog.
        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
