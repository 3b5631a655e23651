/*
 * Edits the name of the owning label through a text dialog. Empty input is rejected with a toast.
 * A non-empty name is written to both the label name and the international name, and is shown in
 * the row. After the first accepted entry, later dialogs are prefilled with the current name.
 */
package com.syrovia.weidabase.prop.label;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 标签名称
 */
public class PLabelName extends PropertyItem {
    private final CmActivity mActivity;
    // 文本输入框是否存在输入过的文字
    protected boolean mInputted;

    public PLabelName(CmActivity activity, PropertyGroup owner) {
        this(activity, owner, true);
    }

    /**
     * The row is an ItemCommonView whose click opens the dialog, so the constructor wires all
     * editing behaviour.
     */
    public PLabelName(CmActivity activity, PropertyGroup owner, boolean inputted) {
        super(owner);
        this.mActivity = activity;
        this.mInputted = inputted;
        this.mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_label_name, null, true) {
            @Override
            public void onClick(View anchor) {
                LabelControl labelControl = PLabelName.this.getOwner(LabelControl.class);
                // With mInputted false the dialog opens empty. Otherwise it shows the localized
                // name.
                String labelName = PLabelName.this.mInputted ? labelControl.getLabelNameLocalized() : null;

                // Only the owner label captured above is renamed, not every selected control.
                new InputDialog(ResourceUtils.getString(R.string.DzLabelEditor_label_name), ResourceUtils.getString(R.string.wd_label_name_cant_empty), labelName, false, (InputDialog.OnDialogStringListener) value -> {
                    if (TextUtils.isEmpty(value)) {
                        // An empty value leaves the name and mInputted unchanged.
                        ToastUtils.show(R.string.wd_label_name_cant_empty);
                    } else {
                        // Marks the field as edited so the next dialog is prefilled.
                        PLabelName.this.mInputted = true;
                        labelControl.setLabelName(value);
                        labelControl.setInternationalName(value);
                        setValue(value);
                    }
                }).show(PLabelName.this.mActivity.getSupportFragmentManager(), "InputDialog");
            }
        };
    }

    @Override
    public void onPropertyChanged(int property) {
        LabelControl labelControl = getOwner(LabelControl.class);
        // The owner may be absent here, so the row is only refreshed when a label control exists.
        if (labelControl != null) {
            ((ItemCommonView) mItemBase).setValue(labelControl.getLabelNameLocalized());
        }
    }
}
