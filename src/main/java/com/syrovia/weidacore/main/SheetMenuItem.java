/*
 * Menu row for choosing which sheet of the loaded workbook to print. The activity supplies the
 * list of names, the name-to-sheet map, the current DataInfo and the starting position. A tap
 * opens an option picker over those names, and the pick replaces the label's DataInfo with one
 * bound to that sheet.
 */
package com.syrovia.weidacore.main;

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

/**
 * 选择要打印的Sheet表格菜单项
 */
class SheetMenuItem extends ValueItem {
    final PrintCableActivity activity;
    final List sheetNames;
    final Map sheetMap;
    final DataInfo dataInfo;
    final int selectedIndex;

    SheetMenuItem(PrintCableActivity activity,
                  Object icon, Object title, Object value, boolean hasEnd,
                  List sheetNames, Map sheetMap, DataInfo dataInfo, int selectedIndex) {
        super(icon, title, value, hasEnd);
        this.activity = activity;
        this.sheetNames = sheetNames;
        this.sheetMap = sheetMap;
        this.dataInfo = dataInfo;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onClick(View view) {
        SheetMenuItem sheetItem = this;
        // selectedIndex is final and never updated here, so the picker always opens at the
        // position given when the row was built.
        OptionsPickerView colorPickerDialog =
                new ColorPickerBuilder(activity, (selectedItem, r, g, v) -> {
                    // selectedItem is the picker position, so it indexes sheetNames. The map then
                    // resolves the name to its first sheet.
                    String sheetName = (String) sheetNames.get(selectedItem);
                    DzExcel.DzSheet sheet = (DzExcel.DzSheet) sheetMap.get(sheetName);
                    if (sheet != null) {
                        // 设置为选中的Sheet
                        sheetItem.activity.labelControl.setDataInfo(new DataInfo(dataInfo, sheet));

                        // 更新界面
                        sheetItem.setValue(sheetName);
                    }
                }).setHighlightColor(0xffff0000).setSelectedIndex(selectedIndex)
                        .setParent((ViewGroup) ViewUtils.getActivityContentRoot(activity)).build();
        colorPickerDialog.setNPicker(sheetNames, null, null);
        colorPickerDialog.show();
    }
}
