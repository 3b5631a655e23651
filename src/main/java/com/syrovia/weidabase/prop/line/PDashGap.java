/*
 * Edits the dash gap of the selected line controls in two ways: by a delta through setValue, or by
 * an absolute value typed into an input dialog. getValue reports the gap of the owning line
 * control. Both write paths loop over getControls() and skip any control that is not a
 * LineControl. Typed values are clamped to 0.25 to 10, while the delta path applies no clamp here.
 */
package com.syrovia.weidabase.prop.line;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LineControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

/**
 * 虚线点跨度
 */
public class PDashGap extends PropertyDimension {
    private final CmActivity mActivity;
    public PDashGap(CmActivity activity, PropertyGroup owner) {
        // The bounds 0.25 and 10.0 match the range shown in the dialog hint and enforced in
        // inputValue.
        super(owner, R.string.DzLabelEditor_dashGap_prop_name, 0.5F, 0.25F, 10.0F);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(LineControl.class).getDashGap();
    }

    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            if (control instanceof LineControl) {
                LineControl lineControl = (LineControl) control;
                // The value is added to each control's own current gap, so controls keep their
                // difference: gaps 1.0 and 2.0 with a value of 0.5 become 1.5 and 2.5.
                lineControl.setDashGap(lineControl.getDashGap() + value);
            }
        }
    }

    @Override
    public void inputValue(View view, String defValue) {
        InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_dashGap_prop_name), EditorLength.rangeHintText("0.25", "10"), defValue, true, (InputDialog.OnDialogStringListener) (value) -> {
            // This fallback applies when the text is empty, fails to parse, or parses to null, so
            // the gap becomes the minimum 0.25.
            float dashGap = 0.25F;
            try {// 解析输入框中的值
                if (!TextUtils.isEmpty(value)) {
                    FloatConfigValue valueObj = FloatConfigValue.parse(value);
                    if (valueObj != null) {
                        // Clamps into [0.25, 10]: "12" gives 10, "0.1" gives 0.25 and "3" stays 3.
                        dashGap = Math.max(valueObj.value, 0.25F);
                        dashGap = Math.min(dashGap, 10.0F);
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // The edit value gets the clamped number, not the raw text, so it shows what is
            // actually applied.
            setEditValue(dashGap);
            for (BaseControl control : getControls()) {
                if (control instanceof LineControl) {
                    LineControl lineControl = (LineControl) control;
                    lineControl.setDashGap(dashGap);
                }
            }
        });
        inputDialog.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
