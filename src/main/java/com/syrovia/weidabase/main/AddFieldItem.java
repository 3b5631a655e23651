/*
 * A menu row that, when tapped, opens an input dialog and passes the entered text to the owning
 * editor's addField. That call appends the text to the end of the field path and rebuilds the
 * whole list, so the new field appears as the last row.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

class AddFieldItem extends ValueItem {
    private final NetDataEditor editor;

    AddFieldItem(NetDataEditor editor, Object icon, Object leftText, Object rightText, boolean rightButton) {
        super(icon, leftText, rightText, rightButton);
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wb_net_data_return_add_field),
                null,
                null, false, (inputValue, ignored) -> editor.addField(inputValue))
                .show(editor.activity.getSupportFragmentManager(), "InputDialog");
    }
}
