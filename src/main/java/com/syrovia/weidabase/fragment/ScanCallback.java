package com.syrovia.weidabase.fragment;

import scanner.ScanLauncher;

import app.res.StringResources;
import app.res3.ScanHelper;
import barcode.ScanManager;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;

/**
 * Scan handler for the preview: a scanned text becomes the search text.
 */
class ScanCallback extends ScanLauncher.ScanListener {
    final DataFilePreviewFragment fragment;

    ScanCallback(DataFilePreviewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void showMessage(String message) {
        AlertView alertView = new AlertView(null, message, ResourceUtils.getString(StringResources.str_close), null, null, fragment.activity, AlertView.Style.Alert, null);
        alertView.show();
    }

    @Override
    public void launchScanner() {
        new ScanManager().scan(fragment.activity, new ScanHelper.ScanConfig(), new ScanHelper.ResultCallback() {
            @Override
            public void onResult(ScanHelper.ScanResult result) {
                // A null result, such as a cancelled scan, leaves the search unchanged.
                if (result == null) return;
                String text = result.text;
                if (fragment.searchEdit != null) {
                    // setText already triggers a refresh through the text watcher; the call below
                    // redraws a second time.
                    fragment.searchEdit.setText(text);
                    fragment.refreshView();
                }
            }
        });
    }
}
