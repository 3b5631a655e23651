/*
 * Shows a switch for whether labels are flag labels. Toggling it calls setFlagLabel on every
 * LabelControl in getControls(), and onPropertyChanged sets the switch from the owner.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 标签编辑界面属性对话框的“是否旗帜标签”属性项的定义
 */
public class PIsFlagLabel extends PropertyItem {

    /**
     * 构造函数
     *
     * @param owner       所属属性页对象
     */
    public PIsFlagLabel(PropertyGroup owner) {
        this(owner, false, false);
    }

    /**
     * 构造函数
     *
     * @param owner       所属属性页对象
     */
    public PIsFlagLabel(PropertyGroup owner, boolean hidden, boolean isFlagLabel) {
        // The switch is created in the off state; only onPropertyChanged sets it from the owning
        // label.
        super(owner);
        mItemBase = new ItemSwitcherValue(R.string.DzLabelEditor_isFlagLabel_prop_name, false) {

            @Override
            protected void onChanged(View v, boolean checked, IOSStyleView.OnChangeType type) {
                for (BaseControl control : getControls()) {
                    if (control instanceof LabelControl) {
                        ((LabelControl) control).setFlagLabel(checked);
                    }
                }
            }
        };
    }

    /**
     * The switch mirrors the owner's hasTail(), so a label that reports a tail shows as a flag
     * label.
     */
    @Override
    public void onPropertyChanged(int propId) {
        ((ItemSwitcherValue) mItemBase).setValue(getOwner(LabelControl.class).hasTail());
    }

}
