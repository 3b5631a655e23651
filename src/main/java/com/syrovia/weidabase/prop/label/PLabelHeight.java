/*
 * Backs the label-height row of the property panel with the height of the owning label control.
 * getValue reads that height. setValue adds a delta to every selected label. inputValue opens a
 * dialog and writes one absolute height to all of them. Typed input is clamped to the 5 to 1000
 * range. Unparseable input falls back to the global environment's label height.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyDimension;
import com.syrovia.weidabase.prop.PropertyGroup;

/**
 * 属性面板——标签高度
 */
public class PLabelHeight extends PropertyDimension {
    private final CmActivity mActivity;
    // 文本输入框是否存在输入过的文字
    protected boolean mInputted;

    /** 标签最小高度 */
    private final int minLabelHeight =5;
    /** 标签最大高度 */
    private final int maxLabelHeight =1000;

    /**
     * Defaults to prefilling the dialog with the current value.
     */
    public PLabelHeight(CmActivity activity, PropertyGroup owner) {
        this(activity, owner, true);
    }

    /**
     * When inputted is false, the first dialog opens with no prefilled text.
     */
    public PLabelHeight(CmActivity activity, PropertyGroup owner, boolean inputted) {
        super(owner, R.string.DzLabelEditor_label_height);
        this.mInputted = inputted;
        this.mActivity = activity;
    }

    @Override
    public float getValue() {
        // Reads only the owner label, so with several labels selected the row shows that one
        // height.
        return getOwner(LabelControl.class).getHeight();
    }

    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            if (control instanceof LabelControl) {
                LabelControl labelControl = (LabelControl) control;
                // The value is a delta added to each label's own height, so labels of different
                // heights keep their difference: heights 40 and 60 with value 2 become 42 and 62.
                labelControl.setLabelHeight(labelControl.getHeight() + value);
            }
        }
    }

    @Override
    public void inputValue(View anchor, String oldValue) {
        // Dropping oldValue makes the dialog open empty instead of showing the current height.
        if (!mInputted)
            oldValue = null;

        // The range hint is built from the same bounds used for clamping below, so the two stay in
        // step.
        new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_label_height), EditorLength.rangeHint(minLabelHeight, maxLabelHeight), oldValue, true, (InputDialog.OnDialogStringListener) value -> {
            float newValue;
            try {
                newValue = FloatConfigValue.parse(value).value;
                // Clamps to [minLabelHeight, maxLabelHeight]: "1200" becomes 1000, "2" becomes 5,
                // and "50" stays 50.
                newValue = Math.min(Math.max(newValue, minLabelHeight), maxLabelHeight);
            } catch (Throwable e) {
                e.printStackTrace();
                // Any parse failure, such as non-numeric text, lands here. The environment's label
                // height is used as is, without the clamp.
                newValue = EnvironmentManager.sGlobalEnvironmentManager.getLabelHeight();
            }

            // Updates the row's shown value before the controls, then every selected label gets
            // the same absolute height.
            setEditValue(newValue);
            for (BaseControl control : getControls()) {
                if (control instanceof LabelControl) {
                    LabelControl labelControl = (LabelControl) control;
                    labelControl.setLabelHeight(newValue);
                }
            }
        }).show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
