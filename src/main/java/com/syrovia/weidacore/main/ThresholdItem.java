/*
 * Menu item that edits the image threshold through an input dialog hinting 0 to 255. The entered
 * text is parsed as an integer, clamped into that range, written to every image control through
 * setThreshold, and then stored as the item's displayed value.
 */
package com.syrovia.weidacore.main;

import android.util.Log;
import android.view.View;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import java.util.List;

import app.resources2.StringIds;

/**
 * 阈值弹出
 */
class ThresholdItem extends ValueItem {
    final PrintPhotoActivity activity;

    ThresholdItem(PrintPhotoActivity activity, Object iconId, Object itemName, Object value, boolean showValue) {
        super(iconId, itemName, value, showValue);
        this.activity = activity;
    }

    @Override
    protected Object getValue() {
        // Shown as the plain number, with no unit conversion, unlike the width and height items.
        return value + "";
    }

    @Override
    public void onClick(View v) {
        new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_threshold_prop_name),
                EditorLength.rangeHint(0, 255), value + "", true, (text, ctrl) -> {
            IntValue iv;
            int configValue = 0;
            try {
                iv = IntValue.parseValue(text);
                // Clamping example: 300 becomes 255 and -4 becomes 0, so the value always fits the
                // 0 to 255 threshold range.
                configValue = Math.min(Math.max(0, iv.value), 255);
            } catch (Throwable e) {
                Log.e("PrintPhotoActivity", "addCommonSection() picture threshold error : " + e);
            }
            if (activity.imageControls != null) {
                for (ImageControl control : ((List<ImageControl>) activity.imageControls)) {
                    control.setThreshold(configValue);
                }
            }
            setValue(configValue);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
