/*
 * Lets the user pick the horizontal alignment of a barcode's text from a row of icons. The current
 * alignment and the picked icon are converted through the ordinal of
 * BaseControl.HorizontalAlignment. The owner is cast to BarcodeControl both in the constructor and
 * on every refresh, so this item only works on barcode owners.
 */
package com.syrovia.weidabase.prop.barcode;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ItemSeparateImageValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public class PTextAlignment extends PropertyItem {

    public PTextAlignment(PropertyGroup owner) {
        super(owner);
        // The icon order must match the declaration order of BaseControl.HorizontalAlignment. An
        // index becomes a constant through values()[i] and a constant becomes an index through
        // ordinal(), so reordering either side would make icons and alignments disagree.
        List<Integer> items = new ArrayList<Integer>();
        items.add(R.drawable.property_font_hor_left_gary);
        items.add(R.drawable.property_font_hor_center_gary);
        items.add(R.drawable.property_font_hor_right_gary);
        items.add(R.drawable.property_font_hor_stretch_gary);
        items.add(R.drawable.property_font_hor_lashen_gary);

        List<Integer> checked = new ArrayList<Integer>();
        // The initial selection is read here, which requires getOwner to already return a
        // BarcodeControl when this constructor runs.
        BarcodeControl control = getOwner(BarcodeControl.class);
        checked.add(control.getTextAlignment().ordinal());

        mItemBase = new ItemSeparateImageValue(R.string.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, items, checked) {
            @Override
            public void onClick(List<Integer> indexes) {
                // A null or empty selection changes nothing, and only the first selected index is
                // used. An index of 5 or more would be outside the five alignment icons.
                if (indexes == null || indexes.size() == 0) return;
                int i = indexes.get(0);
                for (BaseControl control : PTextAlignment.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setTextAlignment(BaseControl.HorizontalAlignment.values()[i]);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        // Rebuilds a one-element selection from the owner's current text alignment. For example,
        // the second enum constant gives [1].
        List<Integer> checked = new ArrayList<Integer>();
        BarcodeControl control = getOwner(BarcodeControl.class);
        checked.add(control.getTextAlignment().ordinal());
        ((ItemSeparateImageValue) mItemBase).setSelectedIndex(checked);
    }
}
