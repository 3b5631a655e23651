/*
 * Passes DataListAdapter's item events back to DataListActivity. Selection changes edit the
 * activity's shared selectedFiles list, and a tap opens a preview whose confirmation returns the
 * chosen value as the activity's result. Delete and edit actions go through a confirmation sheet
 * or the network-data editor, and both reload the list afterwards.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.res.StringResources;

import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.adapter.DataListAdapter;
import com.syrovia.weidabase.view.DataFilePreviewDialog;

class FileListAdapter extends DataListAdapter{
    /**
     * The owning screen; its selection list, adapter and reload methods are used directly.
     */
    final DataListActivity activity;

    FileListAdapter(DataListActivity activity, Context context, int column, String defaultSelectedFile) {
        super(context, column, defaultSelectedFile);
        this.activity = activity;
    }

    @Override
    public void onSelect(String filePath) {
        // This is the same list that showDeleteDialog() later deletes from, so it must be non-null
        // while selection is possible.
        activity.selectedFiles.add(filePath);
        activity.adapter.setSelectedFiles(activity.selectedFiles);
    }

    @Override
    public void onDeselect(String filePath) {
        activity.selectedFiles.remove(filePath);
        activity.adapter.setSelectedFiles(activity.selectedFiles);
    }

    @Override
    public void onItemClick(String filePath) {
        // On confirm, the value's string goes into the "result_data_info" extra, and RESULT_OK is
        // set before finish(), so the caller receives it.
        new DataFilePreviewDialog(activity, filePath, DataListActivity.labelControl, ResourceUtils.getString(StringResources.DzCommon_confirm), value -> {
            Intent intent = new Intent();
            intent.putExtra("result_data_info", value.toString());
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
            activity.confirm(value);
        }).show(activity.getSupportFragmentManager(), "DataItemPreviewDialog");
    }

    //删除文件
    @Override
    public void onDeleteClick(String filePath) {

        (new AlertView(ResourceUtils.getString(StringResources.wd_tip_operation_cannot_resumed),
                null, ResourceUtils.getString(StringResources.DzCommon_cancel),
                new String[]{ResourceUtils.getString(StringResources.wd_delete_data_file)},
                null, this.activity, AlertView.Style.ActionSheet,
                (o, position) -> {
                    if (position == 0) {
                        // Deletes this file and its cache file from the data directory.
                        activity.removeDataFile(filePath);
                    }

                })).setOnDismissListener(o -> {}).show();
    }

    @Override
    public void onEditClick(String filePath) {
        // Opens the editor on this file; ReloadCallback refreshes the list once the editor reports
        // OK.
        NetDataEditor.openEditor(activity, filePath, new ReloadCallback(this));
    }
}
