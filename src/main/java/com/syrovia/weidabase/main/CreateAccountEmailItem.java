/*
 * A row holding the optional email of a new sub-account. Tapping it opens an empty input dialog,
 * and the confirmed text is stored in the owning page's userEmail and shown as the row value. The
 * page checks the email format only when saving.
 */
package com.syrovia.weidabase.main;

import android.view.View;

import app.res.StringResources;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

/**
 * 邮箱 (Email)
 */
class CreateAccountEmailItem extends ValueItem {
    final CreateAccountPage page;

    CreateAccountEmailItem(CreateAccountPage page, Object imageRes, Object title, Object value, boolean endImage) {
        super(imageRes, title, value, endImage);
        this.page = page;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringResources.wd_register_email_address), null, null, false, (text, unused) -> {
            page.userEmail = text;
            setValue(page.userEmail);
        }).show(page.activity.getSupportFragmentManager(), "CreateAccountEmail");
    }
}
