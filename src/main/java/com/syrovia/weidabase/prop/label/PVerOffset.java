/*
 * Edits the vertical print offset of the selected labels, in millimetres, within plus or minus
 * MaxVerOffset. The super call sets a step of 1 and the same bounds. setValue applies a relative
 * change to each label. The dialog writes an absolute value, clamped and shown as a plain
 * millimetre string.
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
 * Y轴偏移
 */
public class PVerOffset extends PropertyDimension {

    private final CmActivity mActivity;
    /**
     * Public bound shared by the step range, the dialog hint and the clamp. Changing it moves all
     * three.
     */
    public static final int MaxVerOffset = 30;

    public PVerOffset(CmActivity activity, PropertyGroup owner) {
        // Passes a step of 1 with range -30 to 30 to the dimension base.
        super(owner, R.string.dzp_print_vertical_offset, 1, -MaxVerOffset, MaxVerOffset);
        this.mActivity = activity;
    }

    @Override
    public float getValue() {
        return getOwner(LabelControl.class).getPrintVerOffset();
    }

    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            if (control instanceof LabelControl) {
                LabelControl labelControl = (LabelControl) control;
                // Adds the delta to each label's own offset, so labels with different offsets keep
                // their difference.
                labelControl.setPrintVerOffset(labelControl.getPrintVerOffset() + value);
            }
        }
    }

    @Override
    public Object getShownValue(EditorLength length) {
        // Displays the offset as a plain millimetre string instead of the base class format.
        return length.toNormalMmString();
    }

    @Override
    public void inputValue(View anchor, String oldValue) {
        // The hint stacks three lines: the mm unit hint, the allowed range and an offset tip.
        String hint = ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.rangeHintWithUnit(-MaxVerOffset, MaxVerOffset, "") + "\n" + ResourceUtils.getString(R.string.dzp_print_vertical_offset_tip);
        new InputDialog(ResourceUtils.getString(R.string.dzp_print_vertical_offset), hint, oldValue, true, (InputDialog.OnDialogStringListener) value -> {
            // Starts at 0, so any parse failure writes an offset of 0.
            float newValue = 0;
            try {
                FloatConfigValue dzFloat = FloatConfigValue.parse(value);
                // Clamps to [-30, 30]: 45 becomes 30, -50 becomes -30 and 12.5 stays 12.5.
                newValue = dzFloat.value < -MaxVerOffset ? -MaxVerOffset : dzFloat.value > MaxVerOffset ? MaxVerOffset : dzFloat.value;
            } catch (Throwable e) {
                e.printStackTrace();
            }

            setEditValue(newValue);
            // Every selected label is updated here, as setValue updates every selected
            // control.
            for (BaseControl control : getControls()) {
                if (control instanceof LabelControl) {
                    ((LabelControl) control).setPrintVerOffset(newValue);
                }
            }
        }).show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
