/*
 * Feeds a camera scan into the row picker: a non-null result goes to ScanManager, whose callback
 * writes the scanned text into the picker's search box, refiltering its list.
 */
package com.syrovia.weidabase.main;

import com.syrovia.cloud.scan.ScanManager;

import app.res3.ScanHelper;

class ScanResultCallback extends ScanHelper.ScanCallback {
    final DataSelectPreViewActivity activity;

    ScanResultCallback(DataSelectPreViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ScanHelper.ScanResult result) {
        if (result != null) {
            ScanManager.sScanManger.onScanOK(activity, result.text, content -> activity.searchEdit.setText(result.text));
        }
    }
}
