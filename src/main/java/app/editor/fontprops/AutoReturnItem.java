/*
 * Shows a segmented choice for the automatic line-return mode and keeps it in step with the
 * selected font controls. A segment index is used directly as an AutoReturnMode ordinal in both
 * directions. Picking a segment writes that mode to every FontControl, and refresh selects the
 * segment whose position equals the first font control's current mode ordinal.
 */
package app.editor.fontprops;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import app.res.StringResources;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class AutoReturnItem extends ControlMenuItem {
    public AutoReturnItem(PropertyContext propertyContext) {
        super(propertyContext);
        this.menuItem = new SeparateValueItem(Integer.valueOf(StringResources.DzLabelEditor_autoReturn_prop_name), 0, Integer.valueOf(StringResources.DzLabelEditor_autoReturnMode_values)) {
            @Override
            protected void onSelectionChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType type) {
                // Reselecting the current segment writes nothing, so controls are only touched on
                // a real change.
                if (oldValue != newValue) {
                    FontControl.AutoReturnMode autoReturnMode = FontControl.AutoReturnMode.values()[newValue];
                    for (BaseControl control : AutoReturnItem.this.getControls()) {
                        if (control instanceof FontControl) {
                            ((FontControl) control).setAutoReturnMode(autoReturnMode);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ((SeparateValueItem) this.menuItem).setSelectedIndex(findControl(FontControl.class).getAutoReturnMode().ordinal());
    }
}
