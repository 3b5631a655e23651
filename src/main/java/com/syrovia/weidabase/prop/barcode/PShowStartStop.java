/*
 * Binds a switch to the start/stop setting of barcode controls. Toggling the switch writes the new
 * value to the selected barcode controls, and onPropertyChanged reads it back from the owner,
 * which must therefore be a BarcodeControl.
 */
package com.syrovia.weidabase.prop.barcode;

import android.view.View;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PShowStartStop extends PropertyItem {

    public PShowStartStop(PropertyGroup owner) {
        super(owner);
        // The switch is built with true as its starting state; the first onPropertyChanged
        // replaces that with the owner's actual value.
        mItemBase = new ItemIosSwitcherValue(R.string.DzLabelEditor_showStartStop_prop_name, true) {
            @Override
            protected void onChanged(View button, boolean value, IOSStyleView.OnChangeType changeType) {
                // Only selected controls that are BarcodeControl receive the new value; any other
                // control in the selection is left unchanged.
                for (BaseControl control : PShowStartStop.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setStartStopEnabled(value);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner(BarcodeControl.class).isStartStopEnabled());
    }
}
