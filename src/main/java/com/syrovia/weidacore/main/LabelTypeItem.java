/*
 * Debug-only row that picks the label type from a wheel picker listing the activity's label type
 * names, then stores the type on the control and shows its name.
 */
package com.syrovia.weidacore.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ViewUtils;

import app.view.builder.ColorPickerBuilder;

import com.syrovia.view.pickerView.view.OptionsPickerView;

class LabelTypeItem extends ValueItem {
    final LabelSettingActivity activity;
    /**
     * Position preselected in the picker; it is fixed at construction and reflects the type when
     * the list was built.
     */
    final int selectedIndex;

    LabelTypeItem(LabelSettingActivity activity, Object icon, Object title, Object value, boolean clickable, int selectedIndex) {
        super(icon, title, value, clickable);

        this.activity = activity;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(View view) {
        OptionsPickerView dialog = new ColorPickerBuilder(activity, (index, index2, index3, clickedView) -> {
            // The picked position is used as a LabelType ordinal, so labelTypeNames must list
            // names in enum order.
            LabelControl.LabelType labelType = LabelControl.LabelType.values()[index];
            activity.labelControl.setLabelType(labelType);
            this.setValue(activity.labelTypeNames.get(labelType.ordinal()));
        }).setHighlightColor(Color.RED).setSelectedIndex(selectedIndex).setParent((ViewGroup) ViewUtils.getActivityContentRoot(activity)).build();
        dialog.setNPicker(activity.labelTypeNames, null, null);
        dialog.show();
    }
}
