/*
 * Handles the confirm button of the delete-avatar dialog: it shows the loading dialog, asks the
 * avatar service to replace or delete the shown account's avatar, and then reloads the accounts so
 * the screen is rebuilt with the result.
 */
package com.syrovia.weidacore.main;

import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.view.dialog.MessageDialog;

class AvatarDeleteConfirmCallback implements MessageDialog.MessageActionListener {
    final UserDetailActivity activity;

    AvatarDeleteConfirmCallback(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        activity.showLoadingDialog();
        // Avatar IDs below 9000 are not deleted; the account is switched to avatar ID "9" instead.
        // For example, ID 12 becomes 9, while ID 9001 is deleted.
        if (UserDetailActivity.account.userAvatarID < 9000) {
            AvatarManager.useAvatarWithAvatarID(UserDetailActivity.getLoginId(), UserDetailActivity.account.userID, "9",
                    v -> activity.reloadAccounts());
        } else {
            AvatarManager.deleteAvatarWithAvatarID(UserDetailActivity.getLoginId(), UserDetailActivity.account.userID, UserDetailActivity.account.userAvatarID + "",
                    v -> activity.reloadAccounts());
        }
    }

    @Override
    public void onCancel() {

    }
}
