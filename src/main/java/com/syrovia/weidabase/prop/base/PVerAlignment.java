/*
 * Builds an image segment chooser for vertical alignment. Each drawable's position in the list is
 * the ordinal passed to VerticalAlignment.values(), so the five images must stay in the enum's
 * constant order. The owner's current alignment is preselected at construction and again on each
 * property change.
 */
package com.syrovia.weidabase.prop.base;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ItemSeparateImageValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public class PVerAlignment extends PropertyItem {
    public PVerAlignment(PropertyGroup owner) {
        super(owner);
        List<Integer> drawables = new ArrayList<>();
        drawables.add(R.drawable.property_font_ver_top_gary);
        drawables.add(R.drawable.property_font_ver_center_gary);
        drawables.add(R.drawable.property_font_ver_bottom_gary);
        drawables.add(R.drawable.property_font_ver_stretch_gary);
        drawables.add(R.drawable.property_font_ver_lashen_gary);
        List<Integer> selectedIndexs = new ArrayList<>();
        selectedIndexs.add(getOwner().getVerAlignment().ordinal());
        mItemBase = new ItemSeparateImageValue(R.string.DzLabelEditor_verAlignment_prop_name, drawables, selectedIndexs) {
            @Override
            public void onClick(List<Integer> index) {
                // An empty or null click result changes nothing; otherwise only the first index is
                // used, for example 1 gives values()[1] on every control.
                if (index == null || index.size() == 0) return;
                int idx = index.get(0);
                for (BaseControl baseControl : PVerAlignment.this.getControls()) {
                    baseControl.setVerAlignment(BaseControl.VerticalAlignment.values()[idx]);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        // The chooser takes a list, so the single current ordinal is wrapped in one.
        List<Integer> selectedIndexs = new ArrayList<>();
        selectedIndexs.add(getOwner().getVerAlignment().ordinal());
        ((ItemSeparateImageValue) mItemBase).setSelectedIndex(selectedIndexs);
    }
}
