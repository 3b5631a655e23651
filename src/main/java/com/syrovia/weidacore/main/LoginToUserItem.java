/*
 * A text button that logs in as the shown user by username. On success it reports back through
 * confirm with no account and closes the detail screen; on failure nothing happens.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.common.DzApplication;

import app.ui.item.TextButtonItem;

class LoginToUserItem extends TextButtonItem {
    final UserDetailActivity activity;

    LoginToUserItem(UserDetailActivity activity, int id, int colorId) {
        super(id, colorId);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The shared application lock is held while the login request is issued.
        synchronized (DzApplication.lock) {
            WdAccountConfiguration.getWdRemoteAccount().loginToUserWithUsername(UserDetailActivity.userName, success -> {
                if (!success) return;
                activity.confirm(null);
                activity.finish();
            });
        }
    }
}
