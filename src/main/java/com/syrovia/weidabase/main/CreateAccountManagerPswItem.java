/*
 * A row holding the manager password for a new sub-account. Tapping it opens an empty input
 * dialog, and the confirmed text goes into the page's managerPassword and is shown as the row
 * value. The page passes that value to account creation as-is.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

/**
 * 管理员密码 (ManagerPsw)
 */
class CreateAccountManagerPswItem extends ValueItem {
    final CreateAccountPage page;

    CreateAccountManagerPswItem(CreateAccountPage page, Object imageRes, Object title, Object value, boolean endImage) {
        super(imageRes, title, value, endImage);
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wd_linfo_manager_password), null, null, false, (text, unused) -> {
            page.managerPassword = text;
            setValue(page.managerPassword);
        }).show(page.activity.getSupportFragmentManager(), "CreateAccountManagerPSW");
    }
}
