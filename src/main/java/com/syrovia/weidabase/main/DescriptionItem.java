/*
 * A menu row for the data source's name; its input dialog result both becomes the row's shown
 * value and, while the editor has a config, config.name, which saving uses as the file's base
 * name.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

class DescriptionItem extends ValueItem{
    private final NetDataEditor editor;

    DescriptionItem(NetDataEditor editor, Object icon, Object leftText, Object rightText, boolean rightButton) {
        super(icon, leftText, rightText, rightButton);
        this.editor = editor;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wb_net_data_descrption),
                null,
                null, false, (inputValue, ignored) -> {
            DescriptionItem.this.setValue(inputValue);
            // The editor's clearState sets config to null, so the guard keeps a late dialog result
            // from writing into a cleared editor.
            if(editor.config != null){
                editor.config.name = inputValue;
            }
        }).show(editor.activity.getSupportFragmentManager(), "InputDialog");
    }
}
