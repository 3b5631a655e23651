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
 * 属性面板——标签宽度
 */
public class PLabelWidth extends PropertyDimension {
    private final CmActivity mActivity;
    // 文本输入框是否存在输入过的文字
    protected boolean mInputted;

    /** 标签最小宽度 */
    private final int minLabelWidth =5;
    /** 标签最大宽度 */
    private final int maxLabelWidth =1000;

    public PLabelWidth(CmActivity activity, PropertyGroup owner, boolean inputted) {
        super(owner, R.string.DzLabelEditor_label_width);
        this.mInputted = inputted;
        this.mActivity = activity;
    }

    public PLabelWidth(CmActivity activity, PropertyGroup owner) {
        this(activity, owner, true);
    }

    /**
     * Reads the width from the owning label only.
     */
    @Override
    public float getValue() {
        return getOwner(LabelControl.class).getWidth();
    }

    /**
     * The value is a delta added to each selected label's width, so -5 on 40 gives 35.
     */
    @Override
    public void setValue(float value) {
        for (BaseControl control : getControls()) {
            if (control instanceof LabelControl) {
                LabelControl labelControl = (LabelControl) control;
                labelControl.setLabelWidth(labelControl.getWidth() + value);
            }
        }
    }

    @Override
    public void inputValue(View anchor, String oldValue) {
        // Drops the prefilled text so the user starts from an empty field.
        if (!mInputted)
            oldValue = null;

        new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_label_width), EditorLength.rangeHint(minLabelWidth, maxLabelWidth), oldValue, false, (InputDialog.OnDialogStringListener) value -> {
            float newValue;
            try {
                // Typed values are clamped to 5..1000.
                newValue = FloatConfigValue.parse(value).value;
                newValue = Math.min(Math.max(newValue, minLabelWidth), maxLabelWidth);
            } catch (Throwable e) {
                e.printStackTrace();
                newValue = EnvironmentManager.sGlobalEnvironmentManager.getLabelWidth();
            }

            // The shown value is updated before the absolute width is written to every selected
            // label.
            setEditValue(newValue);
            for (BaseControl control : getControls()) {
                if (control instanceof LabelControl) {
                    LabelControl labelControl = (LabelControl) control;
                    labelControl.setLabelWidth(newValue);
                }
            }
        }).show(mActivity.getSupportFragmentManager(), "InputDialog");
    }
}
