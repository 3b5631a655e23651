/*
 * Edits the bold, italic, underline and strikethrough flags of font controls through four toggle
 * icons. Icon indexes 0 to 3 stand for these four flags in the constructor's initial selection, in
 * the click handler and in onPropertyChanged, so all three places must keep the same numbering.
 * When the owner is not a FontControl, nothing is preselected and refreshes do nothing.
 */
package com.syrovia.weidabase.prop.base;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.menu.ItemSeparateImageValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public class PFontStyle extends PropertyItem {

    public PFontStyle(PropertyGroup owner) {
        super(owner);
        // Icon order fixes the index of each style: 0 bold, 1 italic, 2 underline, 3 strikeout.
        List<Integer> items = new ArrayList<Integer>();
        items.add(R.drawable.property_font_bold_gary);
        items.add(R.drawable.property_font_italic_gary);
        items.add(R.drawable.property_font_underline_gary);
        items.add(R.drawable.property_font_strikeout_gary);

        List<Integer> checked = new ArrayList<Integer>();
        // A non-font owner leaves the checked list empty, so all four icons start unselected.
        if (getOwner() instanceof FontControl) {
            FontControl fontControl = (FontControl) getOwner();
            if (fontControl.isBold()) checked.add(0);
            if (fontControl.isItalic()) checked.add(1);
            if (fontControl.isUnderline()) checked.add(2);
            if (fontControl.isStrikeThrough()) checked.add(3);
        }

        mItemBase = new ItemSeparateImageValue(R.string.DzLabelEditor_label_font_style, items, checked, 1) {
            @Override
            public void onClick(List<Integer> indexes) {
                // Each flag is on only if its index is in the selection, and a null selection
                // turns all four off. For example, [0, 2] gives bold and underline on, italic and
                // strikeout off.
                boolean fontBold = indexes != null && indexes.contains(0);
                boolean fontItalic = indexes != null && indexes.contains(1);
                boolean fontUnderline = indexes != null && indexes.contains(2);
                boolean fontStrikeout = indexes != null && indexes.contains(3);

                // All four flags are written together on every selected FontControl, so a click
                // replaces their whole style set with the clicked selection. Non-font controls are
                // skipped.
                for (BaseControl control : PFontStyle.this.getControls()) {
                    if (control instanceof FontControl) {
                        FontControl fontControl = (FontControl) control;
                        fontControl.setBold(fontBold);
                        fontControl.setItalic(fontItalic);
                        fontControl.setUnderline(fontUnderline);
                        fontControl.setStrikeThrough(fontStrikeout);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        // The selection is rebuilt only for a FontControl owner; otherwise the icons keep whatever
        // they last showed.
        if (getOwner() instanceof FontControl) {
            FontControl fontControl = (FontControl) getOwner();
            List<Integer> checked = new ArrayList<Integer>();
            if (fontControl.isBold()) checked.add(0);
            if (fontControl.isItalic()) checked.add(1);
            if (fontControl.isUnderline()) checked.add(2);
            if (fontControl.isStrikeThrough()) checked.add(3);
            ((ItemSeparateImageValue) mItemBase).setSelectedIndex(checked);
        }
    }
}
