/*
 * Builds a segmented print-direction chooser whose labels come from one string resource split into
 * parts. Choosing a segment sets that index as the direction of every covered control.
 * onPropertyChanged shows the owner's direction by its enum ordinal, so the segment order must
 * follow the direction enum's constant order.
 */
package com.syrovia.weidabase.prop.base;

import android.view.View;

import com.syrovia.common.DzString;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.Arrays;
import java.util.List;

public class POrientation extends PropertyItem {
    public POrientation(PropertyGroup owner) {
        super(owner);
        String [] printOrientation = DzString.split(ResourceUtils.getString(R.string.dzp_print_directions));
        // A null split result becomes an empty list, so the item is still built, just with no
        // segments.
        List<String> printOrientations = Arrays.asList(printOrientation != null ? printOrientation : new String[0]);
        // Two variants differ only in the change check: for a LabelControl owner, picking the
        // segment already shown does nothing, while the other variant applies the index every
        // time.
        if (getOwner() instanceof LabelControl) {
            mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_print_direction, 0, printOrientations) {
                @Override
                protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                    if (lastIndex == index) return;
                    for (BaseControl control : POrientation.this.getControls()) {
                        control.setDirectionIndex(index);
                    }
                }
            };
        } else {
            mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_print_direction, 0, printOrientations) {
                @Override
                protected void onChanged(View view, int lastIndex, int index, IOSStyleView.OnChangeType type) {
                    for (BaseControl control : POrientation.this.getControls()) {
                        control.setDirectionIndex(index);
                    }
                }
            };
        }
    }

    @Override
    public void onPropertyChanged(int propId) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner().getDirection().ordinal());
    }
}
