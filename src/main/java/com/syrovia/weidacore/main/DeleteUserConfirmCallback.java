/*
 * Runs when the user confirms the delete-user dialog: it removes the shown account through the
 * remote account service. Once that call completes, it hands the account back through confirm and
 * closes the detail screen.
 */
package com.syrovia.weidacore.main;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.view.dialog.MessageDialog;

class DeleteUserConfirmCallback implements MessageDialog.MessageActionListener {
    final DeleteUserItem deleteItem;

    DeleteUserConfirmCallback(DeleteUserItem deleteItem) {
        this.deleteItem = deleteItem;
    }

    @Override
    public void onConfirm() {
        // Nothing is sent when no account is shown.
        if (UserDetailActivity.account == null) return;
        WdAccountConfiguration.getWdRemoteAccount().removeAccount(UserDetailActivity.account, () -> {
            deleteItem.activity.confirm(UserDetailActivity.account);
            deleteItem.activity.finish();
        });
    }

    @Override
    public void onCancel() {
    }
}
