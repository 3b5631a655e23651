/*
 * Carries the scan started by HomeFragment.startScan: once permission is granted it launches the
 * scanner with the default config, and ScanResultCallback hands the scanned text to ScanManager,
 * whose error code picks what happens next.
 */
package com.syrovia.weidacore.fragment;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;
import app.resources2.StringIds;

import app.permission.PermissionHelper;

import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.scan.ScanManager;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.ScanLoginActivity;

class ScanPermissionCallback extends PermissionHelper.PermissionCallback {
    /**
     * Kept to reach the fragment's mainActivity, which is set in onCreateView.
     */
    final HomeFragment fragment;

    ScanPermissionCallback(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(String message) {
        // A denial shows its message in an alert with only a close button.
        new AlertView(null, message, ResourceUtils.getString(StringIds.str_close), null, null,
                fragment.mainActivity, AlertView.Style.Alert, null).show();
    }

    @Override
    public void onGranted() {
        new ScanLauncher().start(fragment.mainActivity,
                ScanHelper.ScanConfig.createDefault(),
                new ScanResultCallback(this));
    }

    static class ScanResultCallback extends ScanHelper.ScanCallback {
        final ScanPermissionCallback scanCallback;

        ScanResultCallback(ScanPermissionCallback scanCallback) {
            this.scanCallback = scanCallback;
        }

        @Override
        public void onResult(ScanHelper.ScanResult scanResult) {
            // A null scan result does nothing.
            if (scanResult == null) return;
            ScanManager.sScanManger.onScanOK(scanCallback.fragment.mainActivity, scanResult.text,
                    errorCode -> {

                        // Code 0 toasts the scanned text, 10 opens the scan login screen and 5
                        // opens the most recently opened label in the editor; other codes do
                        // nothing.
                        if (errorCode == 0) {
                            ToastUtils.show(scanCallback.fragment.mainActivity, scanResult.text);
                        } else if (10 == errorCode) {
                            ScanLoginActivity.start(scanCallback.fragment.mainActivity, null);
                        } else if (5 == errorCode) {
                            EditorActivity.startEditorForFile(scanCallback.fragment.mainActivity, OpenedLabels.getRecentOpened());
                        }
                    });
        }
    }
}
