/*
 * List row that asks for confirmation before dialling. A tap first shows an action sheet offering
 * the phone number, and choosing it swaps in an alert whose buttons come from the call dialog
 * string array. Any choice there other than cancel dials the number. Each dialog is stored in the
 * owner's alertView so the activity can dismiss the current one when it is destroyed.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.ExternalAppLauncher;
import com.syrovia.view.DialogLayoutIds;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.NameValueItem;

class PhoneCallItem extends NameValueItem {

    final AboutUsActivity owner;

    PhoneCallItem(AboutUsActivity owner, Object name, Object defValue, Object value) {
        super(name, defValue, value);
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        owner.alertView = new AlertView(null, null, ResourceUtils.getString(StringResources.DzCommon_cancel),
                new String[]{ResourceUtils.getString(StringResources.dzview_about_us_phone)}, null, owner,
                AlertView.Style.ActionSheet, (o, which) -> {
                    // -1 表示取消
                    if (which != -1) {
                        // The sheet is dismissed at once and alertView is replaced before the
                        // second dialog is shown, so the field then refers to the alert on screen.
                        owner.alertView.dismissImmediately();
                        owner.alertView = new AlertView(ResourceUtils.getString(StringResources.dzview_about_us_phone), null, ResourceUtils.getString(StringResources.DzCommon_cancel),
                                ResourceUtils.getStringArray(DialogLayoutIds.dzview_dialog_call), null, owner, AlertView.Style.Alert, (alertView, position) -> {
                            // Position -1 means cancel here, as in the sheet; every other position
                            // dials the same number.
                            if (position != -1) {
                                ExternalAppLauncher.dialPhone(owner, ResourceUtils.getString(StringResources.dzview_about_us_phone));
                            }
                        });
                        owner.alertView.show();
                    }
                });
        owner.alertView.show();
    }
}
