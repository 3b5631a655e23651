package com.syrovia.weidabase.fragment;

import com.syrovia.cloud.scan.ScanManager;

import app.res3.ScanHelper;

/**
 * Puts the scanned text into the search box, which fires the search through the text watcher.
 */
class ScanCallback extends ScanHelper.ResultCallback {
    final DataSelectPreviewFragment fragment;

    ScanCallback(DataSelectPreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(ScanHelper.ScanResult result) {
        if (result != null) {
            // The text is set only once ScanManager reports the scan as handled.
            ScanManager.sScanManger.onScanOK(this.fragment.activity, result.text, (errText) -> ScanCallback.this.fragment.searchEdit.setText(result.text));
        }
    }
}
