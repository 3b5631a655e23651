/*
 * Callback handed to the login screen that, when it reports OK, posts a task through the
 * ViewHandlers handler to reload the owning SettingFragment's account header.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;

class RefreshOnLoginCallback extends DzActivity.ActivityCallback {

    final SettingFragment fragment;

    RefreshOnLoginCallback(SettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(Activity activity, Object result) {
        ViewHandlers.getHandler().post(()->fragment.refreshAccountInfo());
    }
}
