package com.syrovia.weidacore.fragment;

import com.syrovia.cloud.scan.ScanManager;
import com.syrovia.common.ToastUtils;
import com.syrovia.weidacore.main.ScanLoginActivity;

import app.res3.ScanHelper;

/**
 * Passes scan text to ScanManager. Status 0 shows the text in a toast, and status 10 opens scan
 * login.
 */
class ScanResultCallback extends ScanHelper.ScanCallback {
    final TemplateFragment fragment;

    ScanResultCallback(TemplateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ScanHelper.ScanResult result) {
        if (result == null) {
            return;
        }

        ScanManager.sScanManger.onScanOK(fragment.activity, result.text, (status) -> {
            if (status == 0) {
                ToastUtils.showToast(fragment.activity, result.text);
            } else if (10 == status) {
                ScanLoginActivity.start(fragment.activity, null);
            }
        });
    }
}
