/*
 * Edits a label's gap length in millimetres, within 0 to 30. Two paths change it. setValue adds
 * its argument to the current gap of every LabelControl in getControls(). The input dialog parses
 * the typed text, clamps it, and sets it directly on the owner only. getValue and the shown value
 * both come from the owning label.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

public class PGapLength extends PropertyDimension {

    private final CmActivity mActivity;

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PGapLength(CmActivity activity, PropertyGroup owner) {
        // The last two arguments, 0 and 30, are the same limits that the dialog clamps typed
        // values to and shows in its range hint.
        super(owner, R.string.dzp_label_gaplength,
                0.5f,
                0,
                30);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(LabelControl.class).getGapLength();
    }

    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            if (control instanceof LabelControl) {
                LabelControl labelControl = (LabelControl) control;
                // value is an increment, so a gap of 2 with value 0.5 becomes 2.5.
                labelControl.setGapLength(labelControl.getGapLength() + value);
            }
        }
    }

    @Override
    public Object getShownValue(EditorLength length) {
        return length.toNormalMmString();
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public void inputValue(View v, String value) {
        String hint = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm) + "\n"
                + EditorLength.rangeHint(0, 30);
        InputDialog dlg = new InputDialog(
                ResourceUtils.getString(R.string.dzp_label_gaplength),
                hint,
                value, true,
                (InputDialog.OnDialogStringListener) value1 -> {
                    // If parsing throws, the exception is printed and this default of 30 is what
                    // gets applied.
                    float newValue = (float) 30;  // mm
                    try {
                        FloatConfigValue valueF = FloatConfigValue.parse(value1);
                        // Clamping example: "-3" becomes 0, "45" becomes 30, and "12.5" stays
                        // 12.5.
                        if (valueF.value < 0) {
                            newValue = 0;
                        } else if (valueF.value > 30) {
                            newValue = 30;
                        } else {
                            newValue = valueF.value;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    setEditValue(newValue);
                    ((LabelControl) getOwner()).setGapLength(newValue);
                }
        );
        dlg.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }

}
