/*
 * Handles login-changed messages for BaseLoginActivity on the looper it was given. Only the
 * logged-in message is acted on. It saves the last user name, then, when a remote account and its
 * info exist, downloads the avatar. When the download completes, it confirms the activity with
 * that avatar and finishes it.
 */
package com.syrovia.weidabase.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.avatar.AvatarManager;

class LoginChangedHandler extends Handler {
    final BaseLoginActivity loginActivity;

    LoginChangedHandler(BaseLoginActivity activity, Looper looper) {
        super(looper);
        this.loginActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case WdAccount.WhatLoggedInAccount:
                // Runs before the null checks, so the name is saved even when no remote account or
                // account info is available.
                loginActivity.saveLastUserName();
                WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
                if (account == null) {
                    return;
                }
                WdAccountInfo accountInfo = account.accountInfo;
                if (accountInfo == null) {
                    return;
                }
                AvatarManager.downloadAvatarWithAccountInfo(accountInfo, avatar -> {
                    loginActivity.confirm(avatar);
                    loginActivity.finish();
                });
                return;
        }
    }
}
