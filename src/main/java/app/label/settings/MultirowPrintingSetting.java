/*
 * Switch that turns multirow printing on or off for the label document held by the
 * PropertyContext. The switch writes the flag, refresh reads it back into the switch, and
 * getFooter shows a tip only while the flag is off. Each of these acts only when the document is a
 * LabelControl.
 */
package app.label.settings;

import android.view.View;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SwitchItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import app.res.StringResources;

import com.syrovia.editor.label.manager.Guides;

public class MultirowPrintingSetting extends ControlMenuItem {

    public MultirowPrintingSetting(PropertyContext holder) {
        super(holder);
        // Starts unchecked; refresh sets the real state.
        this.menuItem = new SwitchItem(StringResources.wd_label_setting_multirow_printing, false) {
            @Override
            protected void onCheckedChanged(View view, boolean checked, IOSStyleView.OnChangeType type) {
                Guides document = MultirowPrintingSetting.this.getHolder().getDocument();
                // Other document types ignore the toggle.
                if (document instanceof LabelControl) {
                    LabelControl control = (LabelControl)document;
                    control.setMultirowPrint(checked);
                    // The change is announced through fireChanged on the document after the flag
                    // is set.
                    control.fireChanged();
                }
            }
        };
    }

    @Override
    public Object getFooter() {
        Guides document = this.getHolder().getDocument();
        // Returns null, so no footer, when the document is not a LabelControl or multirow printing
        // is on.
        return document instanceof LabelControl && !((LabelControl)document).isMultirowPrint() ? ResourceUtils.getString(StringResources.wd_label_setting_multirow_printing_tip) : null;
    }

    @Override
    public void refresh(int flag) {
        Guides document = this.getHolder().getDocument();
        if (document instanceof LabelControl) {
            ((SwitchItem)this.menuItem).setChecked(((LabelControl)document).isMultirowPrint());
        }
    }
}
