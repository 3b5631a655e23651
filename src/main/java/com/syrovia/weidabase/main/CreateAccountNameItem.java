/*
 * A row holding the new sub-account's user name. The confirmed dialog text is stored in the page's
 * userName and shown. Saving requires this name to be non-empty and not already used by any
 * existing child account.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

/**
 * 姓名 (NameItem)
 */
class CreateAccountNameItem extends ValueItem {
    final CreateAccountPage page;

    CreateAccountNameItem(CreateAccountPage page, Object imageRes, Object title, Object value, boolean endImage) {
        super(imageRes, title, value, endImage);
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wd_linfo_user_name), null, null, false, (text, unused) -> {
            page.userName = text;
            setValue(page.userName);
        }).show(page.activity.getSupportFragmentManager(), "CreateAccountName");
    }
}
