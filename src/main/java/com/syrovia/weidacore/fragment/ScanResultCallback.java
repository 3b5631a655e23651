package com.syrovia.weidacore.fragment;

import app.res3.ScanHelper;

import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.scan.ScanManager;
import com.syrovia.common.ToastUtils;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.ScanLoginActivity;

/**
 * Forwards scanned text to ScanManager and maps the returned code to an action.
 */
class ScanResultCallback extends ScanHelper.ScanCallback {
    final ScanPermissionCallback scanCallback;

    ScanResultCallback(ScanPermissionCallback scanCallback) {
        this.scanCallback = scanCallback;
    }

    @Override
    public void onResult(ScanHelper.ScanResult scanResult) {
        if (scanResult == null) return;
        ScanManager.sScanManger.onScanOK(scanCallback.fragment.mainActivity, scanResult.text,
                errorCode -> {

                    // Code 0 shows the scanned text, 10 opens scan login, and 5 opens the most
                    // recently opened label in the editor. Other codes do nothing here.
                    if (errorCode == 0) {
                        ToastUtils.showMessage(scanCallback.fragment.mainActivity, scanResult.text);
                    } else if (10 == errorCode) {
                        ScanLoginActivity.start(scanCallback.fragment.mainActivity, null);
                    } else if (5 == errorCode) {
                        EditorActivity.open(scanCallback.fragment.mainActivity, OpenedLabels.getRecentOpened());
                    }
                });
    }
}
