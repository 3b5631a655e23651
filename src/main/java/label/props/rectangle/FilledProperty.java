/*
 * Shows a rectangle's filled flag as a switch menu item. Toggling the switch sets filled on every
 * RectangleControl in getControls, and refresh sets the switch from the rectangle returned by
 * findControl.
 */
package label.props.rectangle;

import android.view.View;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;
import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.RectangleControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;


public class FilledProperty extends ControlMenuItem {
    public FilledProperty(PropertyContext context) {
        super(context);

        // The switch starts unchecked; refresh is what loads the real state into it.
        menuItem = new SwitchItem(StringResources.DzLabelEditor_filled_prop_name, false) {
            @Override
            protected void onCheckedChanged(View v, boolean isChecked, IOSStyleView.OnChangeType cause) {
                for (BaseControl ctrl : FilledProperty.this.getControls()) {
                    if (ctrl instanceof RectangleControl) {
                        ((RectangleControl) ctrl).setFilled(isChecked);
                    }
                }
            }
        };
    }

    /**
     * The flag argument is not read; the switch always reflects the rectangle that findControl
     * returns.
     */
    @Override
    public void refresh(int flag) {
        ((SwitchItem) menuItem).setChecked(findControl(RectangleControl.class).isFilled());
    }
}
