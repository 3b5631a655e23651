/*
 * A switch item that turns printing on or off for every covered control and, on property changes,
 * shows the owner's printing state.
 */
package com.syrovia.weidabase.prop.base;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PPrinting extends PropertyItem {
    public PPrinting(PropertyGroup owner) {
        super(owner);
        // The switch starts off until onPropertyChanged loads the owner's state.
        mItemBase = new ItemIosSwitcherValue(R.string.DzLabelEditor_printing_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean on, IOSStyleView.OnChangeType type) {
                for (BaseControl baseControl : PPrinting.this.getControls()) {
                    baseControl.setPrinting(on);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner().isPrinting());
    }
}
