/*
 * A switch item that sets lock movement on every control the property covers when toggled, and
 * shows the owner's lock state again whenever properties change.
 */
package com.syrovia.weidabase.prop.base;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PLockMovement extends PropertyItem {
    public PLockMovement(PropertyGroup owner) {
        this(owner, R.string.DzLabelEditor_lockMovement_prop_name);
    }

    /**
     * Protected so that a subclass can reuse the same switch behaviour under another title.
     */
    protected PLockMovement(PropertyGroup owner, int title) {
        super(owner);
        mItemBase = new ItemIosSwitcherValue(title, false) {
            @Override
            protected void onChanged(View view, boolean on, IOSStyleView.OnChangeType type) {
                for (BaseControl baseControl : PLockMovement.this.getControls()) {
                    baseControl.setLockMovement(on);
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        ((ItemIosSwitcherValue) mItemBase).setValue(getOwner().isLockMovement());
    }
}
