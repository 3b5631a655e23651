/*
 * Offers one switch that turns automatic sizing on or off for every selected FontControl, and
 * reads it back from the first one on refresh. Whether the first TextControl is shown vertically
 * decides two things: the switch label, chosen once at construction, and whether a footer hint
 * appears. In both cases the switch writes setAutoHeight.
 */
package app.editor.fontprops;

import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import app.res.StringResources;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class AutoSizeItem extends ControlMenuItem {
    public AutoSizeItem(PropertyContext propertyContext) {
        super(propertyContext);
        TextControl textControl = findControl(TextControl.class);
        // A vertical TextControl gets the auto-width label; anything else, including no
        // TextControl at all, gets the auto-height label.
        int nameId = (textControl != null && textControl.isVerDisplay()) ? StringResources.DzLabelEditor_autoWidth_prop_name : StringResources.DzLabelEditor_autoHeight_prop_name;
        this.menuItem = new SwitchItem(nameId, false) {
            @Override
            protected void onCheckedChanged(View view, boolean isChecked, IOSStyleView.OnChangeType type) {
                for (BaseControl control : AutoSizeItem.this.getControls()) {
                    if (control instanceof FontControl) {
                        ((FontControl) control).setAutoHeight(isChecked);
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ((SwitchItem) this.menuItem).setChecked(findControl(FontControl.class).isAutoHeight());
    }

    @Override
    public Object getFooter() {
        TextControl textControl = findControl(TextControl.class);
        // Vertical text gets no footer; otherwise the auto-height hint resource id is returned.
        if (textControl != null && textControl.isVerDisplay()) {
            return null;
        }
        return Integer.valueOf(StringResources.wd_autoHeight_footerHint);
    }
}
