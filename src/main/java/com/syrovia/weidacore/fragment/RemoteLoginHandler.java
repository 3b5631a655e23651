package com.syrovia.weidacore.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syrovia.view.ViewHandlers;

/**
 * Login notices: code 2 refreshes the child accounts, and codes 3 and 4 refresh the whole remote
 * login state. Other codes are ignored.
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
        case 2:
            fragment.refreshCloudAccounts(false);
            break;
        case 3:
        case 4:
            ViewHandlers.mainHandler().post(() -> fragment.refreshRemoteLogin(false));
        }

    }
}
