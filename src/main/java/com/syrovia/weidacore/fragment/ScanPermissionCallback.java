package com.syrovia.weidacore.fragment;

import app.res3.ScanHelper;
import scan.ScanLauncher;
import app.resources2.StringIds;

import app.permission.PermissionHelper;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;

/**
 * Camera/scan permission callback. On grant it starts the scanner, and a denial shows the message
 * in an alert.
 */
class ScanPermissionCallback extends PermissionHelper.PermissionCallback {
    final HomeFragment fragment;

    ScanPermissionCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {
        new AlertView(null, message, ResourceUtils.getString(StringIds.str_close), null, null,
                fragment.mainActivity, AlertView.Style.Alert, null).show();
    }

    @Override
    public void onGranted() {
        new ScanLauncher().start(fragment.mainActivity,
                ScanHelper.ScanConfig.createDefault(),
                new ScanResultCallback(this));
    }
}
