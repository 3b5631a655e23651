/*
 * Shows a switch for whether controls are printed. Toggling it writes the flag to every selected
 * control, while refresh reads it from the single current control only.
 */
package editor.property;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class PrintingProperty extends ControlMenuItem {

    public PrintingProperty(PropertyContext context) {
        super(context);
        menuItem = new SwitchItem(StringResources.DzLabelEditor_printing_prop_name, false){

            @Override
            protected void onCheckedChanged(View attachedView, boolean checked, IOSStyleView.OnChangeType type) {
                for (BaseControl baseControl : PrintingProperty.this.getControls()) {
                    baseControl.setPrinting(checked);
                }
            }
        };
    }

    /**
     * With a mixed selection, the switch reflects only the current control's flag.
     */
    @Override
    public void refresh(int flag) {
        ((SwitchItem) menuItem).setChecked(getControl().isPrinting());
    }

}
