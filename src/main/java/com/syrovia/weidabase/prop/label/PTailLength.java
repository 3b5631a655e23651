/*
 * Edits the tail length of the selected labels. getValue reads the owner's length and setValue
 * adds a delta to each label. inputValue parses typed text and writes one absolute length to all
 * selected labels. When the document label has a tail, typed input is clamped to its height for up
 * and down tails and to its width for left and right tails. Empty, unparseable or failing input
 * becomes 0.
 */
package com.syrovia.weidabase.prop.label;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

/**
 * 尾标长度
 */
public class PTailLength extends PropertyDimension {
    private final CmActivity mActivity;

    public PTailLength(CmActivity activity, PropertyGroup owner) {
        super(owner, R.string.DzLabelEditor_tailLength_prop_name);
        this.mActivity = activity;
    }

    @Override
    public Object getFooterHint() {
        // Returns a string resource id rather than text, unlike footer hints that return a
        // resolved string.
        return R.string.DzLabelEditor_tailLength_footerHint;
    }

    @Override
    public float getValue() {
        return getOwner(LabelControl.class).getTailLength();
    }

    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            if (control instanceof LabelControl) {
                LabelControl labelControl = (LabelControl) control;
                // A relative change: each label's own tail length grows by the same delta.
                labelControl.setTailLength(labelControl.getTailLength() + value);
            }
        }
    }

    @Override
    public void inputValue(View anchor, String oldValue) {
        // The dialog always opens with oldValue. No emptied-field flag is kept here.
        new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_tailLength_prop_name), ResourceUtils.getString(R.string.DzLabelEditor_general_hint_mm), oldValue, true, (InputDialog.OnDialogStringListener) value -> {
            float newValue = 0;

            try {
                if (!TextUtils.isEmpty(value)) {
                    FloatConfigValue dzFloat = FloatConfigValue.parse(value);
                    if (dzFloat != null) {
                        // 仅在全部计算完成后才采用输入值，出错时保持 0
                        float length = dzFloat.value;
                        // The clamp limits come from the document label, not from each selected
                        // control.
                        LabelControl labelControl = (LabelControl) getOwner().getDocument();
                        // Without a tail, the parsed length is used unclamped, so negative values
                        // pass through.
                        if (labelControl.hasTail()) {
                            switch (labelControl.getTailDirection()) {
                                case Up:
                                case Down:
                                    // For an up or down tail on a label of height 30, input 45
                                    // becomes 30 and input -3 becomes 0.
                                    length = Math.min(Math.max(length, 0), labelControl.getHeight());
                                    break;
                                case Left:
                                case Right:
                                    // For left and right tails the bound is the label's width.
                                    length = Math.min(Math.max(length, 0), labelControl.getWidth());
                                    break;
                            }
                        }
                        newValue = length;
                    }
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }

            // The same absolute value goes to the row and to every selected label, including 0
            // after a failed parse.
            setEditValue(newValue);
            for (BaseControl control : getControls()) {
                if (control instanceof LabelControl) {
                    LabelControl labelControl = (LabelControl) control;
                    labelControl.setTailLength(newValue);
                }
            }
        }).show(mActivity.getSupportFragmentManager(), "InputDialog");
    }

}
