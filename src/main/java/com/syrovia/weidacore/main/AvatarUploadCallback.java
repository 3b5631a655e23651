/*
 * Receives the result of the image crop screen and uploads the cropped file as the shown account's
 * new avatar, then reloads accounts so the new image appears.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;

import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.view.DzActivity;

class AvatarUploadCallback extends DzActivity.ActivityCallback {
    final UserDetailActivity activity;

    AvatarUploadCallback(UserDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onOk(Activity a, Object data) {
        // Only a file path string is accepted; any other result returns before the loading dialog
        // is shown.
        if (!(data instanceof String)) return;
        activity.showLoadingDialog();
        String file = (String) data;
        AvatarManager.uploadAndUseAvatarWithAvatarID(UserDetailActivity.getLoginId(), UserDetailActivity.account.userID, "0", file,
                v -> activity.reloadAccounts());
    }
}
