/*
 * Binds a switch to the anti-color flag of every selected control. A toggle writes the flag to
 * each control, and onPropertyChanged reads it back from the owner.
 */
package com.syrovia.weidabase.prop.base;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PAntiColor extends PropertyItem {

    public PAntiColor(PropertyGroup owner) {
        // Uses the default label; the second constructor lets callers pass another string resource
        // for the same switch.
        this(owner, R.string.dzp_print_anti_color);
    }

    public PAntiColor(PropertyGroup owner, int nameId) {
        super(owner);
        // The switch is built in the off state until the first refresh copies in the owner's
        // value.
        mItemBase = new ItemIosSwitcherValue(null, nameId, false) {
            @Override
            protected void onChanged(View button, boolean value, IOSStyleView.OnChangeType changeType) {
                for (BaseControl control : PAntiColor.this.getControls()) {
                    // Every control in the selection receives the flag, with no type check,
                    // because setAntiColor is available on BaseControl itself.
                    control.setAntiColor(value);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner().isAntiColor());
    }
}
