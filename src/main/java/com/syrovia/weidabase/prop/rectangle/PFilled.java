/*
 * Binds a switch to the filled flag of the selected rectangle controls. Flipping the switch sets
 * the flag on every RectangleControl in the selection, and each property change pushes the owner
 * rectangle's flag back into the switch.
 */
package com.syrovia.weidabase.prop.rectangle;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PFilled extends PropertyItem {
    public PFilled(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosSwitcherValue(R.string.DzLabelEditor_filled_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean on, IOSStyleView.OnChangeType changeType) {
                for (BaseControl control : getControls()) {
                    if (control instanceof RectangleControl) {
                        RectangleControl rectangleControl = (RectangleControl) control;
                        rectangleControl.setFilled(on);
                    }
                }
            }
        };
    }

    /**
     * Syncs the switch from the owner only, so with a mixed selection it shows the owner's state.
     */
    @Override
    public void onPropertyChanged(int propertyChanges) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner(RectangleControl.class).isFilled());
    }
}
