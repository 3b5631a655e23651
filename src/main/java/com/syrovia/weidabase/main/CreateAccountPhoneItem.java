/*
 * A row holding the new sub-account's phone number. Its dialog is created with the fourth argument
 * true, where the other rows pass false. The confirmed text goes into the page's userPhone and is
 * shown, and saving rejects a non-empty phone that matches an existing child account.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

/**
 * 电话 (Phone)
 */
class CreateAccountPhoneItem extends ValueItem {
    final CreateAccountPage page;

    CreateAccountPhoneItem(CreateAccountPage page, Object imageRes, Object title, Object value, boolean endImage) {
        super(imageRes, title, value, endImage);
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wd_linfo_user_phone), null, null, true, (text, unused) -> {
            page.userPhone = text;
            setValue(page.userPhone);
        }).show(page.activity.getSupportFragmentManager(), "CreateAccountPhone");
    }
}
