/*
 * Label width row: it shows the control's width in mm and, on tap, opens a numeric dialog. The
 * typed result is clamped to 5 to 1000 and written both to the row and to the label control.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class LabelWidthItem extends ValueItem {
    final LabelSettingActivity activity;

    LabelWidthItem(LabelSettingActivity activity, Object icon, Object title, Object value, boolean clickable) {
        super(icon, title, value, clickable);
        this.activity = activity;
    }

    @Override
    protected Object getValue() {
        // Reads the width from the control on each call rather than from the value passed to the
        // constructor.
        return new EditorLength(activity.labelControl.getWidth()).toNormalMmString();
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_label_width),
                EditorLength.rangeHint(5, 1000),
                activity.labelControl.getWidth() + "", true, (content, viewContent) -> {
            float val;
            try {
                FloatConfigValue configValue = FloatConfigValue.parse(content);
                val = configValue.value;
                // Out-of-range input is pinned to the nearest bound, so 0 becomes 5 and 1500
                // becomes 1000.
                if (val < 5) {
                    val = 5;
                } else if (val > 1000) {
                    val = 1000;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Unparsable text falls back to the default settings' label width instead of
                // keeping the old width.
                val = LabelViewSettings.defaultInstance.getLabelWidth();
            }

            this.setValue(val);
            activity.labelControl.setLabelWidth(val);
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
