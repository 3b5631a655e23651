/*
 * Shows the owning label's data file name as a name/value row and, when tapped, opens the editor's
 * data-file chooser with that name. onPropertyChanged refreshes the row from getDataFileName().
 */
package com.syrovia.weidabase.prop.label;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 标签编辑界面属性对话框的“数据配置文件”属性项的定义
 */
public class PDataFileValue extends PropertyItem {

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PDataFileValue(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemNameValue(R.string.DzLabelEditor_dataFile_prop_name, 4) {
            @Override
            protected Object getShownValue() {
                String value = (String) itemValue;
                // TextUtils.isEmpty treats both null and "" as no file, so either case shows the
                // "none" text. Any other name falls through to the default rendering.
                if (TextUtils.isEmpty(value)) {
                    return R.string.DzLabelEditor_dataFile_none;
                } else {
                    return super.getShownValue();
                }
            }

            @Override
            public void onClick(View v) {
                LabelControl control = getOwner(LabelControl.class);
                control.getEditorSettings().selectDataFile(control, control.getDataFileName(), null);
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        ((ItemNameValue) mItemBase).setValue(getOwner(LabelControl.class).getDataFileName());
    }

}
