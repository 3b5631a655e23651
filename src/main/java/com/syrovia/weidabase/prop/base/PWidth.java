/*
 * Width property that shows the owner's logical width and changes the covered controls' widths in
 * two ways. Step changes add the step to each width and snap the result down to the grid. Typed
 * input is parsed, capped at the document width, raised to each control's minimum and rounded to
 * hundredths.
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

public class PWidth extends PropertyDimension {
    private final CmActivity mActivity;
    public PWidth(CmActivity activity, PropertyGroup owner) {
        // The step, lower and upper limits and flag are handed to PropertyDimension as they stand.
        super(owner, R.string.wd_width_prop_name, 0.5f, -999999.0f, 999999.0f, true);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner().getLogicalWidth();
    }

    @Override
    public void setValue(float value) {
        float gapWidth = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
        for (BaseControl baseControl : getControls()) {
            // Each control's own width plus the step is snapped down to a multiple of the gap.
            // With width 10, step 2 and gap 1.5, 12/1.5=8 gives 8*1.5=12; with step 1 it gives
            // floor(7.33)=7, so 10.5.
            baseControl.setLogicalWidth((int)Math.floor((double) (baseControl.getLogicalWidth() + value) / gapWidth) * gapWidth);
        }
    }

    @Override
    public void inputValue(View view, String title) {
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wd_width_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), title,
                true, new InputDialog.OnDialogStringListener() {
            @Override
            public void onOKClick(String value) {
                LabelControl rootcontrol = (LabelControl)getOwner().getDocument();
                float width;
                try {
                    // The document root's width is the upper limit, so typing 80 on a 60-wide
                    // document gives 60.
                    float max = rootcontrol.getWidth();
                    width = FloatConfigValue.parse(value).value;
                    if (width > max) width = max;
                } catch (Throwable e) {
                    e.printStackTrace();
                    width = 0.0f;
                }
                // Rounding to hundredths adds 0.5 before flooring, so 12.345 gives
                // floor(1235.0)=1235, which is 12.35.
                for (BaseControl baseControl : getControls()) {
                    float minWidth = (float) baseControl.getMinWidth();
                    // A control's larger minimum raises the width for that control only.
                    float controlWidth = width < minWidth ? minWidth : width;

                    // 取整，小数保留两位
                    controlWidth = (int) Math.floor(100.0f * controlWidth + 0.5) / 100.0f;
                    baseControl.setLogicalWidth(controlWidth);
                }
            }
        });
        // The dialog is shown through the activity passed to the constructor, under the tag
        // InputDialog.
        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
