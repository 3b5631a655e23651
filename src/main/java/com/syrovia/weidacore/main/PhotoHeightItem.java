/*
 * Menu item that shows the photo height in millimetres and edits it through an input dialog
 * prefilled with the current value. A parsed, clamped height becomes the item's value and is then
 * pushed to every image control through setSize and to the label height, so photo and label change
 * together; PhotoWidthItem does the same for width.
 */
package com.syrovia.weidacore.main;

import android.util.Log;
import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import java.util.List;

import app.resources2.StringIds;

/**
 * 高度弹出
 */
class PhotoHeightItem extends ValueItem {
    final PrintPhotoActivity activity;

    PhotoHeightItem(PrintPhotoActivity activity, Object iconId, Object title, Object value, boolean showValue) {
        super(iconId, title, value, showValue);
        this.activity = activity;
    }

    @Override
    protected Object getValue() {
        // Formats the stored number as a millimetre string for display; setValue stores the
        // clamped float itself.
        return new EditorLength(value).toNormalMmString();
    }

    @Override
    public void onClick(View v) {
        new InputDialog(ResourceUtils.getString(StringIds.wd_print_photo_picture_height),
                null, value + "", true, (text, ctrl) -> {
            // Clamped like the width. For example, 1500 becomes 1000. If parsing fails, nothing
            // is changed.
            FloatConfigValue fcv;
            float configValue = 0;
            // parsed stays false when parse throws, which skips the value, control and label
            // updates below.
            boolean parsed = false;
            try {
                fcv = FloatConfigValue.parse(text);
                configValue = Math.min(Math.max(5.0F, fcv.value), 1000.0F);
                parsed = true;
            } catch (Throwable e) {
                Log.e("PrintPhotoActivity", "addCommonSection() picture height error : " + e);
            }
            if (parsed) {
                setValue(configValue);

                if (activity.imageControls != null) {
                    for (ImageControl control : ((List<ImageControl>) activity.imageControls)) {
                        control.setSize(configValue);
                    }
                }
                activity.labelControl.setLabelHeight(configValue);
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
