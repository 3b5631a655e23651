package com.syrovia.weidacore.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovia.cloud.account.WdAccount;
import com.syrovia.view.ViewHandlers;

/**
 * Login notices: an updated account list refreshes the child accounts, and a login or logout
 * refreshes the whole remote login state. Other codes are ignored.
 */
class RemoteLoginHandler extends Handler {
    final TemplateFragment fragment;

    RemoteLoginHandler(TemplateFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
        case WdAccount.WhatUpdatedAccountList:
            fragment.refreshCloudAccounts(false);
            break;
        case WdAccount.WhatLoggedInAccount:
        case WdAccount.WhatLoggedOutAccount:
            ViewHandlers.mainHandler().post(() -> fragment.refreshRemoteLogin(false));
        }

    }
}
