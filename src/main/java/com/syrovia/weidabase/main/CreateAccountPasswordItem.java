/*
 * A row holding the new sub-account's password. Unlike the other rows, its dialog opens pre-filled
 * with the page's current userPassword, which starts at the page's default. The confirmed text
 * replaces it and is shown, and saving rejects a blank value.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

/**
 * 密码 (Password)
 */
class CreateAccountPasswordItem extends ValueItem {
    final CreateAccountPage page;

    CreateAccountPasswordItem(CreateAccountPage page, Object imageRes, Object title, Object value, boolean endImage) {
        super(imageRes, title, value, endImage);
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wd_linfo_user_password), null, page.userPassword, false, (text, unused) -> {
            page.userPassword = text;
            setValue(page.userPassword);
        }).show(page.activity.getSupportFragmentManager(), "CreateAccountPassword");
    }
}
