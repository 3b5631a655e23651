/*
 * Tail length row: a dialog prefilled from the activity's tailLength clamps the typed mm value
 * between minValue and maxValue. The result is stored on the activity and on the control, and the
 * settings list is rebuilt.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class TailLengthItem extends ValueItem {
    final LabelSettingActivity activity;
    /**
     * buildSettings passes 0 and the label width, so the typed length is kept between 0 and the
     * width.
     */
    final float minValue;
    final float maxValue;

    TailLengthItem(LabelSettingActivity activity, Object icon, Object title, Object value, boolean clickable,
                   float minValue, float maxValue) {
        super(icon, title, value, clickable);

        this.activity = activity;
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void onClick(View view) {
        new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_tailLength_prop_name),
                ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm),
                activity.tailLength + "", true, (content, viewContent) -> {
            try {
                FloatConfigValue configValue = FloatConfigValue.parse(content);
                float val = configValue.value;
                if (val < minValue) {
                    activity.tailLength = minValue;
                } else {
                    activity.tailLength = Math.min(val, maxValue);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Unparsable text sets the length to the minimum rather than keeping the previous
                // value.
                activity.tailLength = minValue;
            }
            activity.labelControl.setTailLength(activity.tailLength);
            activity.buildSettings();
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
