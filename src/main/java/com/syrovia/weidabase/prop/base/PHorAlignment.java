/*
 * Sets the horizontal alignment of the selected controls from a row of five icons. Icon positions
 * are converted to and from BaseControl.HorizontalAlignment by ordinal, both for the initial
 * selection and in onPropertyChanged, and a click writes the constant to every selected control.
 */
package com.syrovia.weidabase.prop.base;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.menu.ItemSeparateImageValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

public class PHorAlignment extends PropertyItem {


    public PHorAlignment(PropertyGroup owner) {
        super(owner);
        // The icon order must follow the declaration order of BaseControl.HorizontalAlignment,
        // since values()[i] and ordinal() are used for the conversion.
        List<Integer> items = new ArrayList<Integer>();
        items.add(R.drawable.property_font_hor_left_gary);
        items.add(R.drawable.property_font_hor_center_gary);
        items.add(R.drawable.property_font_hor_right_gary);
        items.add(R.drawable.property_font_hor_stretch_gary);
        items.add(R.drawable.property_font_hor_lashen_gary);

        List<Integer> checked = new ArrayList<Integer>();
        // The owner's alignment preselects one icon; for example, the third enum constant selects
        // index 2.
        BaseControl control = getOwner();
        checked.add(control.getHorAlignment().ordinal());

        mItemBase = new ItemSeparateImageValue(R.string.DzLabelEditor_horAlignment_prop_nameditor_label_font_style, items, checked) {
            @Override
            public void onClick(List<Integer> indexes) {
                // A null or empty selection is ignored, and only the first index counts.
                if (indexes == null || indexes.size() == 0) return;
                int i = indexes.get(0);
                for (BaseControl control : PHorAlignment.this.getControls()) {
                    // Unlike the barcode text alignment item, this applies to every selected
                    // control without a type check.
                    control.setHorAlignment(BaseControl.HorizontalAlignment.values()[i]);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        List<Integer> checked = new ArrayList<Integer>();
        BaseControl control = getOwner();
        checked.add(control.getHorAlignment().ordinal());
        ((ItemSeparateImageValue) mItemBase).setSelectedIndex(checked);
    }
}
