/*
 * Lets the user pick one draw color for every item in the owner's label setting through a
 * color-picker row built in the constructor. The picker starts from the owner's first draw color,
 * and onPropertyChanged resyncs it when the owner's colors change.
 */
package com.syrovia.weidacore.prop.base;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemSelectColorView;
import com.syrovia.weidacore.R;

import java.util.List;

public class PPaintColor extends PropertyItem {
    public PPaintColor(PropertyGroup base) {
        super(base);
        int[] drawColorSelected = getOwner().getDrawColors();
        // With a null or empty color array the picker starts on 1, the first entry of
        // getColorList.
        int value = drawColorSelected != null && drawColorSelected.length > 0 ? drawColorSelected[0] : 1;
        mItemBase = new ItemSelectColorView(null, R.string.DzLabelEditor_paint_color, value, getColorList()) {
            @Override
            public void onColorSelected(int color) {
                // Every item in the setting's list is cast to BaseControl, so the list must hold
                // only controls.
                List<Object> controls = PPaintColor.this.getOwner().getLabelSetting().getItems();
                for (int i = 0; i < controls.size(); i++) {
                    BaseControl control = (BaseControl) controls.get(i);
                    // The entry 1 is handled apart from the other colors: it clears each control's
                    // draw colors instead of setting one.
                    if (color == 1) {
                        control.setDrawColors(null);
                    } else {
                        control.setDrawColor(color);
                    }
                }
                setValue(color);
            }
        };
    }

    private int[] getColorList() {
        return new int[]{1, 0xff000000, 0xffffffff, 0xffed1c24, 0xff22b14c, 0xff10d8d0, 0xff093bb7};
    }

    @Override
    public void onPropertyChanged(int result) {
        int[] drawColorSelected = getOwner().getDrawColors();
        // Leaves the picker unchanged when the owner has no draw colors, so it keeps its last
        // value.
        if (drawColorSelected == null || drawColorSelected.length == 0) return;

        ((ItemSelectColorView) mItemBase).setValue(drawColorSelected[0]);
    }

    @Override
    public Object getFooterHint() {
        return ResourceUtils.getString(R.string.wd_tip_drawcolor);
    }
}
