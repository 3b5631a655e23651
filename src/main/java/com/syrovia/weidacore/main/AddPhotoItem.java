/*
 * Menu entry that opens an untitled two-choice list dialog when tapped and hands the choice back
 * to the owning PrintPhotoActivity, which starts either the camera capture or the gallery picker.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorResources;
import app.resources2.StringIds;

class AddPhotoItem extends ValueItem {

    final PrintPhotoActivity activity;

    AddPhotoItem(PrintPhotoActivity activity, Object title, Object value) {
        super(title, value);
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<String> buttons = new ArrayList<>();
        buttons.add(ResourceUtils.getString(StringIds.wd_select_camera_shooting));
        buttons.add(ResourceUtils.getString(StringIds.DzCommon_album));
        // Index 0 is the camera entry because it is added first; any other index falls through to
        // the gallery.
        AlertListDialog alert = new AlertListDialog(null, buttons, ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), index -> {
            if (index == 0) {
                activity.openCamera();
            } else {
                activity.openGallery();
            }
        });
        alert.show(activity.getSupportFragmentManager(), "AlertListDialog");
    }
}
