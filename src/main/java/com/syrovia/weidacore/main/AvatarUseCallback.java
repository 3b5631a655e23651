/*
 * Receives the avatar chosen on the avatar list screen and makes it the current avatar, then
 * reloads accounts so the choice shows. The list info that the callback was built with supplies
 * the target account.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;

import com.syrovia.cloud.avatar.AvatarInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.view.DzActivity;

class AvatarUseCallback extends DzActivity.ActivityCallback {
    final UserDetailActivity activity;
    final AvatarInfo info;

    AvatarUseCallback(UserDetailActivity activity, AvatarInfo info) {
        this.activity = activity;
        this.info = info;
    }

    @Override
    public void onOk(Activity a, Object data) {
        if (!(data instanceof AvatarInfo.Avatar)) return;
        activity.showLoadingDialog();
        AvatarInfo.Avatar avatar = (AvatarInfo.Avatar) data;
        // The target comes from info.targetID, not from the shown account's user ID as in the
        // other avatar callbacks.
        AvatarManager.useAvatarWithAvatarID(UserDetailActivity.getLoginId(), info.targetID, avatar.id + "",
                v -> activity.reloadAccounts());
    }
}
