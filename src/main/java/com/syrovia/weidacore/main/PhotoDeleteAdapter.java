/*
 * Photo strip adapter that turns a tap on a photo into a red delete confirmation. On confirmation
 * it deletes the file, drops its path from the activity's photoPaths, and asks the activity to
 * trim, resync and save through updatePhotoList.
 */
package com.syrovia.weidacore.main;

import com.syrovia.common.FileUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.adapter.FramePhotoListAdapter;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorResources;
import app.resources2.StringIds;

class PhotoDeleteAdapter extends FramePhotoListAdapter {

    final PrintPhotoActivity activity;

    PhotoDeleteAdapter(PrintPhotoActivity activity, List photoUrls) {
        super(photoUrls);
        this.activity = activity;
    }

    @Override
    public void onPhotoClick(String imagePath) {
        List<String> buttons = new ArrayList<>();
        buttons.add(ResourceUtils.getString(StringIds.DzCommon_delete));
        AlertListDialog alertListDialog = new AlertListDialog(
                ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed),
                buttons, ResourceUtils.getColor(ColorResources.DZ_RED_COLOR), index -> {
            // The Delete button is the dialog's only entry, at index 0; any other index does
            // nothing.
            if (index != 0) return;
            // 当照片大于1张时允许删除选中的照片
            if (activity.photoPaths == null) return;
            if (activity.photoPaths.size() <= 1) {
                // 至少保留一张照片
                ToastUtils.show(ResourceUtils.getString(StringIds.wd_select_photo_at_least_one));
                return;
            }
            // Only an existing file is deleted and removed from the list; updatePhotoList runs in
            // both cases, so the strip and label are refreshed either way.
            if (FileUtils.isExistingFile(imagePath)) {
                FileUtils.deleteFile(imagePath);
                activity.photoPaths.remove(imagePath);
            }
            activity.updatePhotoList();
        });
        alertListDialog.show(activity.getSupportFragmentManager(), "DeletePhotoDialog");
    }
}
