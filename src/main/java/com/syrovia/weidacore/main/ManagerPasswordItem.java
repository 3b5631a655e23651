/*
 * A list row that sets or clears the shown account's manager password. Unlike name, phone and
 * email, the change is sent to the server at once from the dialog callback instead of waiting for
 * save. The row's text shows only whether a manager password exists, never the password itself.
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

class ManagerPasswordItem extends ValueItem {
    final UserDetailActivity activity;

    ManagerPasswordItem(UserDetailActivity activity, Object iconObj, Object label, Object value, boolean showNext) {
        super(iconObj, label, value, showNext);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ManagerPasswordItem item = this;
        new InputDialog(ResourceUtils.getString(StringIds.wd_modify_password_manager), null, ResourceUtils.getString(StringIds.wd_enter_new_password_manager),
                null, false, (value, secondaryValue) -> {
            // With no account shown, the entered value is dropped and nothing is stored.
            if (UserDetailActivity.account == null) return;
            activity.newManagerPassword = value;
            // The old password is sent as an empty string. An empty new value is accepted here,
            // and on success the row then reads as not set.
            WdAccountConfiguration.getWdRemoteAccount()
                    .modifyAccount(UserDetailActivity.account, ActPasswordType.WdAccountPasswordTypeManager, "", activity.newManagerPassword,
                            v -> {
                                // A null result counts as no success: the row keeps its old text
                                // and no toast is shown.
                                if (v != null) {
                                    if (StringUtils.isEmpty(activity.newManagerPassword))
                                        item.setValue(DzConfig.getString(StringIds.wd_tip_not_set));
                                    else item.setValue(DzConfig.getString(StringIds.wd_tip_has_been_set));
                                    ToastUtils.show(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
                                }
                            });
        }).show(activity.getSupportFragmentManager(), "managerPSWDialog");
    }
}
