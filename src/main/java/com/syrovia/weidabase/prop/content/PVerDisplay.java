/*
 * Provides the on/off row that switches vertical text display for the selected label elements.
 * Flipping the switch pushes the new state to every TextControl among getControls(), and
 * onPropertyChanged pulls the state back from the owner's TextControl so the switch follows the
 * model.
 */
package com.syrovia.weidabase.prop.content;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 竖向显示
 */
public class PVerDisplay extends PropertyItem {

    public PVerDisplay(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemIosSwitcherValue(R.string.DzLabelEditor_vertical_display, false) {

            @Override
            protected void onChanged(View sender, boolean newValue, IOSStyleView.OnChangeType type) {
                // Controls of other types are skipped, so a mixed selection changes only its text
                // elements.
                for (BaseControl hElement : getControls()) {
                    if (hElement instanceof TextControl) {
                        ((TextControl) hElement).setVerDisplay(newValue);
                    }
                }
            }

        };
    }

    /**
     * Reads from the single control returned by getOwner, while writes go to all controls.
     */
    @Override
    public void onPropertyChanged(int index) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner(TextControl.class).isVerDisplay());
    }

}
