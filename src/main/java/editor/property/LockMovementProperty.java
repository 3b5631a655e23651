/*
 * Wraps a switch that sets or clears the movement lock on every selected control, while refresh
 * shows the lock state of the single current control.
 */
package editor.property;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class LockMovementProperty extends ControlMenuItem {

    public LockMovementProperty(PropertyContext context) {
        this(context, StringResources.DzLabelEditor_lockMovement_prop_name);
    }

    @Override
    public void refresh(int flag) {
        ((SwitchItem) menuItem).setChecked(getControl().isLockMovement());
    }

    /**
     * Protected, so a subclass can reuse the switch behavior under another name id; the public
     * constructor passes the lock-movement name.
     */
    protected LockMovementProperty(PropertyContext context,int nameId) {
        super(context);
        menuItem = new SwitchItem(nameId, false){

            @Override
            protected void onCheckedChanged(View attachedView, boolean checked, IOSStyleView.OnChangeType type) {
                for (BaseControl baseControl : LockMovementProperty.this.getControls()) {
                    baseControl.setLockMovement(checked);
                }
            }

        };
    }

}
