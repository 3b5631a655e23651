/*
 * Shows a switch for the owning label's horizontal flip. Toggling it sets the flag on the owner
 * only, and onPropertyChanged copies isHorFlip() back into the switch.
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 界面属性对话框的“水平翻转”属性项的定义
 */
public class PHorizontalFlip extends PropertyItem {
    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PHorizontalFlip(PropertyGroup owner) {
        this(owner, R.string.dzp_print_flip_horizontally);
    }

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PHorizontalFlip(PropertyGroup owner, int strId) {
        super(owner);
        mItemBase = new ItemIosSwitcherValue(null, strId, false) {
            @Override
            protected void onChanged(View v, boolean checked, IOSStyleView.OnChangeType type) {
                // Only the owner label changes here, unlike items that loop over getControls().
                getOwner(LabelControl.class).setHorFlip(checked);
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner(LabelControl.class).isHorFlip());
    }

}
