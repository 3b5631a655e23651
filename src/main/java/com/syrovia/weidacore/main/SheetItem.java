/*
 * Sheet picker row for the label's data file. It shows a wheel of sheet names and, on a pick,
 * replaces the control's data info with one built from the captured DataInfo and the chosen sheet.
 */
package com.syrovia.weidacore.main;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.view.ViewUtils;

import java.util.List;
import java.util.Map;

import app.view.builder.ColorPickerBuilder;

import com.syrovia.view.pickerView.view.OptionsPickerView;

class SheetItem extends ValueItem {
    final LabelSettingActivity activity;
    final List sheetNames;
    /**
     * Name-to-sheet lookup; the activity stores only the first sheet for each name, so duplicate
     * names resolve to the first.
     */
    final Map sheetMap;
    final DataInfo dataInfo;
    final int selectedIndex;

    SheetItem(LabelSettingActivity activity, Object icon, Object title, Object value, boolean clickable,
              List sheetNames, Map sheetMap, DataInfo dataInfo, int selectedIndex) {
        super(icon, title, value, clickable);
        this.activity = activity;
        this.sheetNames = sheetNames;
        this.sheetMap = sheetMap;
        this.dataInfo = dataInfo;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(View view) {
        OptionsPickerView dialog = new ColorPickerBuilder(activity, (index, index2, index3, clickedView) -> {
            String key = (String) sheetNames.get(index);
            DzExcel.DzSheet sh = (DzExcel.DzSheet) sheetMap.get(key);
            // A name with no sheet entry leaves the control and the row unchanged.
            if (sh == null) return;
            activity.labelControl.setDataInfo(new DataInfo(dataInfo, sh));
            this.setValue(key);
        }).setHighlightColor(Color.RED).setSelectedIndex(selectedIndex).setParent((ViewGroup) ViewUtils.getActivityContentRoot(activity)).build();
        dialog.setNPicker(sheetNames, null, null);
        dialog.show();
    }
}
