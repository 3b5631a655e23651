/*
 * A list row that edits the shown user's phone number: the entered value is kept on the activity
 * and shown in the row. It is only sent to the server when saveAccount runs from the title save
 * option.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class PhoneItem extends ValueItem {
    final UserDetailActivity activity;

    PhoneItem(UserDetailActivity activity, Object iconObj, Object label, Object value, boolean showNext) {
        super(iconObj, label, value, showNext);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ValueItem item = this;
        // No initial text is given, so the current number is not prefilled; the fourth argument is
        // true here, where the email row passes false.
        new InputDialog(ResourceUtils.getString(StringIds.wd_linfo_user_phone), null, null, true, (value, secondaryValue) -> {
            activity.userPhone = value;
            item.setValue(activity.userPhone);
        }).show(activity.getSupportFragmentManager(), "userPhoneDialog");
    }
}
