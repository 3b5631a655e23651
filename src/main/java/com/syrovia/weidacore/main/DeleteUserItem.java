/*
 * A red text button that opens a cancel/confirm warning before deleting the shown user; the
 * removal itself happens in DeleteUserConfirmCallback only after confirm is pressed.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.dialog.MessageDialog;
import com.syrovia.view.ResourceUtils;

import app.ui.item.TextButtonItem;

import app.resources2.StringIds;

class DeleteUserItem extends TextButtonItem {
    final UserDetailActivity activity;

    DeleteUserItem(UserDetailActivity activity, int id, int colorId) {
        super(id, colorId);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The callback receives this item and reaches the owning activity through its activity
        // field, so it can confirm and finish after removal.
        new MessageDialog(ResourceUtils.getString(StringIds.wd_delete_user), ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed),
                ResourceUtils.getString(StringIds.DzCommon_cancel), ResourceUtils.getString(StringIds.DzCommon_confirm), new DeleteUserConfirmCallback(this))
                .show(activity.getSupportFragmentManager(), "messageDialog");
    }
}
