/*
 * Keeps the orientation segment selection in step with the owner label, using the enum ordinal as
 * the segment index.
 */
package com.syrovia.weidabase.prop.label;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.base.POrientation;

public class PLabelOrientation extends POrientation {

    public PLabelOrientation(PropertyGroup owner) {
        super(owner);
    }

    /**
     * Assumes the segment order matches the declaration order of the orientation enum.
     */
    @Override
    public void onPropertyChanged(int property) {
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(getOwner(LabelControl.class).getOrientation().ordinal());
    }
}
