/*
 * Shows which worksheet of the label's data workbook is in use and lets the user pick another. The
 * row's value is the owner's DataInfo. A tap opens the sheet chooser with the current sheet id. On
 * OK, each LabelControl in getControls() that has its own DataInfo is switched to the chosen sheet
 * of its own workbook.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.editor.label.manager.global.ILabelDataManager;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 标签编辑界面属性对话框的“数据工作表”属性项的定义
 */
public class PDataSheet extends PropertyItem {

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PDataSheet(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemNameValue(R.string.DzLabelEditor_dataSheet_prop_name) {
            @Override
            protected Object getShownValue() {
                DataInfo info = (DataInfo) itemValue;
                // A label without data, or with data but no sheet chosen, shows the "none" text.
                if (info == null || info.mSheet == null) {
                    return R.string.DzCommon_none;
                } else {
                    return info.mSheet.sheetName;
                }
            }

            @Override
            public void onClick(View v) {
                DataInfo info = (itemValue == null ? null : (DataInfo) itemValue);
                // The sheet id, not its display name, marks the preselected sheet, matching the id
                // that onOk looks up.
                String selectValue = (info == null || info.mSheet == null ? null : info.mSheet.sheetId);
                ILabelDataManager.Helper.selectDataSheet(getOwner().getEditorSettings(),
                        getOwner(), selectValue, new GlobalManager.OnSelectionListener() {
                            @Override
                            public void onOk(Object data1, Object data2) {
                                for (BaseControl control : getControls()) {
                                    if (control instanceof LabelControl) {
                                        LabelControl labelCtrl = (LabelControl) control;
                                        DataInfo info = labelCtrl.getDataInfo();
                                        if (info != null) {
                                            // data2 carries the chosen sheet id and is looked up
                                            // in each label's own workbook. A label whose workbook
                                            // has no such sheet, or that has no DataInfo, keeps
                                            // its current data.
                                            DzExcel.DzSheet sheet = info.mExcel.getSheet((String) data2);
                                            if (sheet != null) {
                                                // The label receives a new DataInfo built from its
                                                // current one and the found sheet.
                                                labelCtrl.setDataInfo(new DataInfo(info, sheet));
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancel(Object data1) {

                            }
                        });
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        ((ItemNameValue) mItemBase).setValue(getOwner(LabelControl.class).getDataInfo());
    }

}
