/*
 * Edits a label's horizontal print offset in millimetres, limited to ±MaxHorOffset. setValue
 * shifts each LabelControl in getControls() by a delta. The input dialog parses typed text, clamps
 * it, and sets it on each of them. getValue and the shown value come from the owning label.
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

/**
 * 标签编辑界面属性对话框的“横向偏移”属性项的定义
 */
public class PHorOffset extends PropertyDimension {

    /**
     * One bound serves both directions. It feeds the dimension limits, the dialog's range hint and
     * the clamping below.
     */
    public static final int MaxHorOffset = 30;  // mm
    private final CmActivity mActivity;

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PHorOffset(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.dzp_print_horizontal_offset,
                1.0f,
                -MaxHorOffset,
                MaxHorOffset);
        mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(LabelControl.class).getHorOffset();
    }

    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            if (control instanceof LabelControl) {
                LabelControl labelControl = (LabelControl) control;
                // value is added to the current offset, so an offset of -2 with value 1 becomes
                // -1.
                labelControl.setHorOffset(labelControl.getHorOffset() + value);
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
        // The hint stacks three lines: the millimetre note, the range from -30 to 30 with an empty
        // unit string, and an extra tip text.
        String hint = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm) + "\n"
                + EditorLength.rangeHintWithUnit(-MaxHorOffset, MaxHorOffset, "")
                + "\n"
                + ResourceUtils.getString(R.string.dzp_print_horizontal_offset_tip);
        InputDialog dlg = new InputDialog(
                ResourceUtils.getString(R.string.dzp_print_horizontal_offset),
                hint,
                value, false,
                (InputDialog.OnDialogStringListener) value1 -> {
                    // If parsing throws, the exception is printed and this default of 0 is
                    // applied, which resets the offset.
                    float newValue = 0;  // mm
                    try {
                        FloatConfigValue valueF = FloatConfigValue.parse(value1);
                        // Clamping example: "-40" becomes -30, "35" becomes 30, and "7.5" stays
                        // 7.5.
                        if (valueF.value < -MaxHorOffset) {
                            newValue = -MaxHorOffset;
                        } else if (valueF.value > MaxHorOffset) {
                            newValue = MaxHorOffset;
                        } else {
                            newValue = valueF.value;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    // The typed value is applied absolutely to every selected label.
                    setEditValue(newValue);
                    for (BaseControl control : getControls()) {
                        if (control instanceof LabelControl) {
                            ((LabelControl) control).setHorOffset(newValue);
                        }
                    }
                }
        );
        dlg.show(mActivity.getSupportFragmentManager(), "InputDialog");
    }

}
