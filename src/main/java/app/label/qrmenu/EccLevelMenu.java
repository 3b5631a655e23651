/*
 * Menu row for the error correction level of QR code controls. Four resource strings are joined
 * with ";" into one value list. A chosen index is mapped through EccLevel.values() onto every QR
 * code control in the selection, and refresh shows a level by its ordinal.
 */
package app.label.qrmenu;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceUtils;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class EccLevelMenu extends ControlMenuItem {

    public EccLevelMenu(PropertyContext context) {
        super(context);

        // The chosen index goes into EccLevel.values(), and refresh shows ordinal(). These
        // four entries must therefore follow the enum's declaration order and must not outnumber
        // it.
        String values = ResourceUtils.getString(StringResources.DzLabelEditor_eccLevel_values_low);
        values += ";" + ResourceUtils.getString(StringResources.DzLabelEditor_eccLevel_values_common);
        values += ";" + ResourceUtils.getString(StringResources.DzLabelEditor_eccLevel_values_high);
        values += ";" + ResourceUtils.getString(StringResources.DzLabelEditor_eccLevel_values_higher);
        menuItem = new SeparateValueItem(StringResources.DzLabelEditor_eccLevel_prop_name, 0, values) {

            @Override
            protected void onSelectionChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // Choosing the entry that is already selected writes nothing, so only a real
                // change touches the controls.
                if (oldIndex != newIndex) {
                    for (BaseControl bc : EccLevelMenu.this.getControls()) {
                        if (bc instanceof QRCodeControl) {
                            ((QRCodeControl) bc).setEccLevel(QRCodeControl.EccLevel.values()[newIndex]);
                        }
                    }
                }
            }
        };
    }

    /**
     * Shows only the level of the control that findControl returns, even when the selection holds
     * other controls with different levels.
     */
    @Override
    public void refresh(int flag) {
        ((SeparateValueItem) menuItem).setSelectedIndex(findControl(QRCodeControl.class).getEccLevel().ordinal());
    }
}
