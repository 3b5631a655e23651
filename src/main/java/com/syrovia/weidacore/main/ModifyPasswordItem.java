/*
 * A list row that replaces the shown user's normal login password. The new value is sent to the
 * server straight from the dialog callback, not through the screen's save option, and the row
 * never displays the password.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.cloud.account.ActPasswordType;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class ModifyPasswordItem extends ValueItem {
    final UserDetailActivity activity;

    ModifyPasswordItem(UserDetailActivity activity, Object iconObj, Object label, Object value, boolean showNext) {
        super(iconObj, label, value, showNext);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.wd_modify_password_user), null, ResourceUtils.getString(StringIds.wd_enter_new_password_user)
                , null, false, (value, secondaryValue) -> {
            // The value is stored on the activity before it is checked, so an empty entry still
            // overwrites newPassword.
            activity.newPassword = value;
            // Unlike the manager password, an empty user password is refused with a toast and
            // nothing is sent.
            if (StringUtils.isEmpty(activity.newPassword)) {
                ToastUtils.show(DzConfig.getString(StringIds.wd_enter_new_password));
                return;
            }
            if (UserDetailActivity.account == null) return;
            // No completion callback is passed, so nothing on screen changes after the request.
            WdAccountConfiguration.getWdRemoteAccount()
                    .modifyAccount(UserDetailActivity.account, ActPasswordType.WdAccountPasswordTypeNormal, "", activity.newPassword,
                            null);
        }).show(activity.getSupportFragmentManager(), "userPasswordDialog");
    }
}
