/*
 * Reuses the print-direction property menu for a label; refresh selects the item whose index is
 * the ordinal of the label control's orientation.
 */
package app.label.settings;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.SeparateValueItem;

import editor.base.PropertyContext;

import editor.property.PrintDirectionProperty;

public class LabelAlignMenu extends PrintDirectionProperty {

    public LabelAlignMenu(PropertyContext holder) {
        super(holder);
    }

    @Override
    public void refresh(int flag) {
        ((SeparateValueItem)this.menuItem).setSelection(this.findControl(LabelControl.class).getOrientation().ordinal());
    }
}
