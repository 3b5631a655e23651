/*
 * A menu row for one entry of the editor's field path, whose name it reads from itemName. Tapping
 * the leading icon opens an action sheet that asks for confirmation before removing the field.
 * Tapping the row opens an input dialog prefilled with that name, and the result renames the field
 * in place.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

class FieldItem extends ValueItem {
    private final NetDataEditor editor;

    FieldItem(NetDataEditor editor, Object icon, Object leftText, Object rightText, boolean rightButton) {
        super(icon, leftText, rightText, rightButton);
        this.editor = editor;
    }

    @Override
    public void onBeginIconClick(View view) {
        new AlertView(ResourceUtils.getString(StringResources.wd_tip_operation_cannot_resumed), null,
                ResourceUtils.getString(StringResources.DzCommon_cancel), new String[] { ResourceUtils.getString(StringResources.wb_net_data_return_remove_field) },
                null, editor.activity,
                AlertView.Style.ActionSheet, (o, position) -> {
            // Only position 0, the single remove action, changes anything; other positions fall
            // through the switch.
            switch (position) {
                case 0:
                    editor.removeField((String) itemName);
                    break;
            }
        }).setOnDismissListener(o -> {
        }).show();
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wb_net_data_return_modify_field),
                null,
                (String) itemName, true, (inputValue, ignored) -> editor.renameField((String) itemName, inputValue))
                .show(editor.activity.getSupportFragmentManager(), "InputDialog");
    }
}
