package com.syrovia.weidabase.prop.line;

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
 * 线条高度
 */
public class PLineHeight extends PropertyDimension {
    private final CmActivity mActivity;
    public PLineHeight(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.wd_height_prop_name, 0.5F, 0.25F, 99999F, true);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner().getLogicalHeight();
    }

    @Override
    public void setValue(float value) {
        // The grid step used to snap heights is read once and shared by every control in the loop.
        float pLength = EnvironmentManager.sGlobalEnvironmentManager.getGapLength();
        for (BaseControl control : getControls()) {
            float active = control.getLogicalHeight() + value;
            double activeD = active;
            // 最小高度 0.25 不对齐到间隔
            if (activeD != 0.25) {
                // Floors to the grid: with a gap length of 1.0, a height of 3.0 plus 0.5 gives
                // 3.5, which becomes 3.0. With a gap length of 0.25 it stays 3.5.
                active = (int) Math.floor(activeD / pLength) * pLength;
            }
            control.setSize(active);
        }
    }

    @Override
    public void inputValue(View view, String defValue) {
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wd_height_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), defValue, true, (InputDialog.OnDialogStringListener) (value) -> {
            // Stays 0 if the text cannot be parsed, so the loop below then sets each control to
            // its own minimum height.
            float height = 0.0F;
            //检查是否超出最大值限制
            LabelControl labelControl = (LabelControl) getOwner().getDocument();
            try {
                float maxSize = labelControl.getHeight();
                float l = FloatConfigValue.parse(value).value;
                // A value above the label height is cut down to it, so 80 on a label 50 high
                // becomes 50.
                height = l > maxSize ? maxSize : l;
            } catch (Throwable e) {
                e.printStackTrace();
            }
            for (BaseControl control : getControls()) {
                float minSize = (float) control.getMinHeight();
                // A larger minimum raises the height for this control only.
                float controlHeight = height < minSize ? minSize : height;

                // Rounds half up to two decimals: 12.346 gives floor(1234.6 + 0.5) / 100 = 12.35.
                controlHeight = (int) Math.floor(controlHeight * 100.0f + 0.5f)/100.0f;

                control.setSize(controlHeight);
            }
        });
        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
