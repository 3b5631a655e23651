package com.syrovia.weidacore.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ViewUtils;

import picker.ColorPickerBuilder;

import pickerview.ColorPickerDialog;

/**
 * Debug-only picker for label type; the chosen index is used as the LabelType ordinal.
 */
class LabelTypeItem extends ValueItem {
    final LabelSettingActivity activity;
    final int selectedIndex;

    LabelTypeItem(LabelSettingActivity activity, Object icon, Object title, Object value, boolean clickable, int selectedIndex) {
        super(icon, title, value, clickable);

        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(View view) {
        ColorPickerDialog dialog = new ColorPickerBuilder(activity, (index, index2, index3, clickedView) -> {
            // Picker index must match LabelType ordinals and labelTypeNames order.
            LabelControl.LabelType labelType = LabelControl.LabelType.values()[index];
            activity.labelControl.setLabelType(labelType);
            this.setValue(activity.labelTypeNames.get(labelType.ordinal()));
        }).setColor(Color.RED).setSelectedIndex(selectedIndex).setParent((ViewGroup) ViewUtils.getActivityContentRoot(activity)).build();
        dialog.setData(activity.labelTypeNames, null, null);
        dialog.show();
    }
}
