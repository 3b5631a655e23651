/*
 * A list row that edits the shown user's email: the value entered in the dialog is stored on the
 * activity and shown in the row. It is only sent to the server when the screen's save option runs
 * saveAccount.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class EmailItem extends ValueItem {
    final UserDetailActivity activity;

    EmailItem(UserDetailActivity activity, Object iconObj, Object label, Object value, boolean showNext) {
        super(iconObj, label, value, showNext);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ValueItem item = this;
        // No initial text is passed here, unlike the user name row, so the current email is not
        // prefilled.
        new InputDialog(ResourceUtils.getString(StringIds.wd_register_email_address), null, null, false, (value, secondaryValue) -> {
            activity.userEmail = value;
            item.setValue(activity.userEmail);
        }).show(activity.getSupportFragmentManager(), "emailAddressDialog");
    }
}
