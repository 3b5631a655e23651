/*
 * Mirrors the tile flag of image controls in an on/off switch. Toggling writes the new value to
 * every ImageControl in the selection. onPropertyChanged sets the switch from the owner control's
 * flag.
 */
package com.syrovia.weidabase.prop.image;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PIsTile extends PropertyItem {

    public PIsTile(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosSwitcherValue(R.string.DzLabelEditor_isTile_prop_name, false) {
            @Override
            protected void onChanged(View view, boolean newValue, IOSStyleView.OnChangeType type) {
                // Unlike the selector items, there is no same-value check, so each change event
                // writes the flag.
                for (BaseControl c : getControls()) {
                    if (c instanceof ImageControl) {
                        ((ImageControl) c).setTile(newValue);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int value) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner(ImageControl.class).isTile());
    }

}
