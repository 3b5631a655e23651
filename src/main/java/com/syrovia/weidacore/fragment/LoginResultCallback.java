/*
 * Receives the login screen's result. When the result data is a String, it posts a redraw of the
 * title user view. In every case it downloads the remote account list again.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;

class LoginResultCallback extends DzActivity.ActivityCallback {
    final TemplateFragment fragment;

    LoginResultCallback(TemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk(Activity activity, Object data) {
        if (data instanceof String) {
            ViewHandlers.mainHandler().post(() -> {
                fragment.refreshLoginUser();
            });
        }
        fragment.downloadRemoteAccounts();
    }
}
