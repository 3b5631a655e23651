/*
 * Menu switch for the inverted-print ("anti color") flag. Toggling it sets the flag on every
 * control from getControls(), while refresh shows the state of the single control from
 * getControl().
 */
package editor.property;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


/**
 * 颜色（反转打印）菜单项数据
 *
 */
public class ColorMenuAction extends ControlMenuItem {

    public ColorMenuAction(PropertyContext context) {
        this(context, StringResources.wdvc_print_anti_color);
    }

    public ColorMenuAction(PropertyContext context, int titleResId) {
        super(context);

        menuItem = new SwitchItem(null, titleResId, false) {
            @Override
            protected void onCheckedChanged(View buttonView, boolean isChecked, IOSStyleView.OnChangeType type) {
                // All selected controls get the same value, whatever their previous state.
                for (BaseControl control : ColorMenuAction.this.getControls()) {
                    control.setAntiColor(isChecked);
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        ((SwitchItem)menuItem).setChecked(getControl().isAntiColor());
    }
}
