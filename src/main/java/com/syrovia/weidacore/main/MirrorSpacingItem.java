/*
 * Column gap control for a multi-column mirror layout. Its stepper value is in thousandths of a mm
 * from 0 to 10000 and is snapped to 500 steps, while its dialog takes mm from 0 to 10. Both paths
 * store the gap in the activity's mirrorSpacing, push it to the label control as the column gap,
 * and rebuild the settings list so every row reads the new value.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.common.FloatConfigValue;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.StepperItem;
import com.syrovia.view.ResourceUtils;

import app.resources2.StringIds;

class MirrorSpacingItem extends StepperItem {
    final LabelSettingActivity activity;
    MirrorSpacingItem(LabelSettingActivity activity, Object title, int value, int min, int max) {
        super(title, value, min, max);
        this.activity = activity;
    }

    @Override
    protected Object getValueText() {
        // Text comes from the activity field, not the stepper value, so it shows the millimetre
        // value last stored.
        return new EditorLength(activity.mirrorSpacing).toNormalMmString();
    }

    @Override
    protected void onValueChanged(View view, int oldValue, int newValue) {
        super.onValueChanged(view, oldValue, newValue);
        int v = 0;
        // Snaps to a 500 step: going up from 1200 gives 1500; going down from 1200 gives 1000.
        if (oldValue < newValue) {
            v = newValue / 500 * 500 + 500;
        } else if (oldValue > newValue) {
            v = newValue / 500 * 500;
        } else {
            v = newValue;
        }
        // The upper clamp tests newValue, not v: stepping from 9500 to 10000 gives v 10500, which
        // is then set to 10000.
        if (v <= 0) {
            v = 0;
        } else if (newValue >= 10000) {
            v = 10000;
        }
        // Converts thousandths to mm, so 2000 is stored as 2.0.
        activity.mirrorSpacing = v / 1000f;
        activity.labelControl.setMirrorColGap(activity.mirrorSpacing);
        activity.buildSettings();
    }

    @Override
    protected void onValueClick(View view) {
        super.onValueClick(view);
        new InputDialog(ResourceUtils.getString(StringIds.wd_label_setting_mirror_spacing),
                ResourceUtils.getString(StringIds.DzLabelEditor_general_hint_mm) + "\n" + EditorLength.rangeHint(0, 10),
                activity.mirrorSpacing + "", true, (content, viewContent) -> {
            try {
                FloatConfigValue configValue = FloatConfigValue.parse(content);
                float val = configValue.value;
                // Typed values outside 0 to 10 mm are pinned to the nearest bound.
                if (val < 0) {
                    activity.mirrorSpacing = 0;
                } else if (val > 10) {
                    activity.mirrorSpacing = 10;
                } else {
                    activity.mirrorSpacing = val;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                // Unparsable text resets the gap to 0.
                activity.mirrorSpacing = 0;
            }
            activity.labelControl.setMirrorColGap(activity.mirrorSpacing);
            activity.buildSettings();

        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
