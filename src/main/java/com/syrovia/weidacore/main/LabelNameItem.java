/*
 * Label name row: opens a text dialog prefilled with the current name and, for non-empty input,
 * stores that text as both the label name and the international name.
 */
package com.syrovia.weidacore.main;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.common.ToastUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class LabelNameItem extends ValueItem {
    final LabelSettingActivity activity;

    LabelNameItem(LabelSettingActivity activity, Object icon, Object title, Object value, boolean clickable) {
        super(icon, title, value, clickable);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_label_name),
                ResourceUtils.getString(StringIds.wd_label_name_cant_empty),
                activity.labelControl.getLabelName(), false, (content, viewContent) -> {
            // Empty input only shows a toast and returns, so neither the names nor the row text
            // change.
            if (TextUtils.isEmpty(content)) {
                ToastUtils.show(StringIds.wd_label_name_cant_empty);
                return;
            }
            activity.labelControl.setLabelName(content);
            activity.labelControl.setInternationalName(content);
            // 刷新
            this.setValue(content);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
