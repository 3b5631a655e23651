/*
 * Callback for the network-data editor that, on OK, reloads the owning DataListActivity's files
 * from disk and refreshes its screen.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;

import com.syrovia.view.DzActivity;

class ReloadCallback extends DzActivity.ActivityCallback {
    final FileListAdapter fileListAdapter;

    ReloadCallback(FileListAdapter fileListAdapter) {
        this.fileListAdapter = fileListAdapter;
    }

    @Override
    public void onOk(Activity activity, Object o) {
        this.fileListAdapter.activity.loadDataList();
        this.fileListAdapter.activity.refreshData();
    }
}
