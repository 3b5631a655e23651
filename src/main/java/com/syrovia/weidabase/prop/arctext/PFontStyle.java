/*
 * Font-style row that shows four style icons but reads and writes only bold. The bold icon, index
 * 0, starts selected when the owner is a bold FontControl. A click sets bold on every FontControl
 * in the group. onPropertyChanged rebuilds the selection from the owner alone.
 */
package com.syrovia.weidabase.prop.arctext;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.menu.ItemSeparateImageValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public class PFontStyle extends PropertyItem {
    public PFontStyle(PropertyGroup group) {
        super(group);
        List<Integer> iconIds = new ArrayList<Integer>();
        iconIds.add(R.drawable.property_font_bold_gary);
        iconIds.add(R.drawable.property_font_italic_gary);
        iconIds.add(R.drawable.property_font_underline_gary);
        iconIds.add(R.drawable.property_font_strikeout_gary);
        List<Integer> iconSelectIds = new ArrayList<Integer>();
        if (getOwner() instanceof FontControl && ((FontControl) getOwner()).isBold()) {
            iconSelectIds.add(0);
        }
        List<Integer> icons = new ArrayList<Integer>();
        icons.add(1);
        icons.add(2);
        icons.add(3);
        mItemBase = new ItemSeparateImageValue(null, R.string.DzLabelEditor_label_font_style, iconIds, iconSelectIds, icons, 1, true) {
            @Override
            public void onClick(List<Integer> indexs) {
                if (indexs == null) {
                    return;
                }
                // Bold follows index 0 only; the selection of the other icons is ignored here.
                boolean isBold = indexs.contains(0);
                // Applies to every control in the group, not just the owner, and skips controls
                // that are not FontControl.
                for (BaseControl control : PFontStyle.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl) control).setBold(isBold);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int flag) {
        // The selection mirrors the owner only, so a group with mixed bold states shows the
        // owner's state.
        if (getOwner() instanceof FontControl) {
            FontControl control = (FontControl) getOwner();
            List<Integer> iconSelectIds = new ArrayList<Integer>();
            if (control.isBold()) {
                iconSelectIds.add(0);
            }
            ((ItemSeparateImageValue) mItemBase).setSelectedIndex(iconSelectIds);
        }
    }
}
