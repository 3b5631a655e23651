/*
 * Menu item for the photo width in millimetres. The input dialog prefills the current value and
 * hints the 5 to 1000 range; a parsed, clamped width becomes the item's value, then is applied as
 * the logical width of every image control and as the label width, mirroring PhotoHeightItem,
 * which drives setSize and the label height.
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
 * 宽度弹出
 */
class PhotoWidthItem extends ValueItem {
    final PrintPhotoActivity activity;

    PhotoWidthItem(PrintPhotoActivity activity, Object iconId, Object title, Object value, boolean showValue) {
        super(iconId, title, value, showValue);
        this.activity = activity;
    }

    @Override
    protected Object getValue() {
        // Shown as a millimetre string built from the stored number.
        return new EditorLength(value).toNormalMmString();
    }

    @Override
    public void onClick(View v) {
        new InputDialog(ResourceUtils.getString(StringIds.wd_print_photo_picture_width),
                EditorLength.rangeHint(5, 1000), value + "", true, (text, ctrl) -> {
            // Input is clamped to 5..1000 mm. For example, 2 becomes 5. If parsing fails,
            // nothing is applied.
            FloatConfigValue fcv;
            float configValue = 0;
            try {
                fcv = FloatConfigValue.parse(text);
                configValue = Math.min(Math.max(5.0F, fcv.value), 1000.0F);
            } catch (Throwable e) {
                Log.e("PrintPhotoActivity", "addCommonSection() picture width error : " + e);
                return;
            }
            // The item value is updated before the controls; a null imageControls list skips the
            // controls, but the label width is still set.
            setValue(configValue);

            if (activity.imageControls != null) {
                for (ImageControl control : ((List<ImageControl>) activity.imageControls)) {
                    control.setLogicalWidth(configValue);
                }
            }
            activity.labelControl.setLabelWidth(configValue);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
