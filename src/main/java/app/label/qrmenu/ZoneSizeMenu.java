/*
 * Menu row for the zone size of QR code controls, with its labels taken from one resource list. A
 * chosen index selects from ZoneSize.values() and is set on every QR code control in the
 * selection, while refresh shows a size by its ordinal.
 */
package app.label.qrmenu;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class ZoneSizeMenu extends ControlMenuItem {

    public ZoneSizeMenu(PropertyContext context) {
        super(context);
        // The resource's entries must follow ZoneSize's declaration order. The index selects from
        // ZoneSize.values(), and refresh shows ordinal().
        menuItem = new SeparateValueItem(StringResources.DzLabelEditor_zoneSize_prop_name, 0,
                StringResources.DzLabelEditor_zoneSize_values) {

            @Override
            protected void onSelectionChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // Skips all writes when the same entry is chosen again.
                if (oldIndex != newIndex) {
                    // Controls in the selection that are not QR code controls are left untouched.
                    for (BaseControl bc : ZoneSizeMenu.this.getControls()) {
                        if (bc instanceof QRCodeControl) {
                            ((QRCodeControl) bc).setZoneSize(QRCodeControl.ZoneSize.values()[newIndex]);
                        }
                    }
                }
            }
        };
    }

    /**
     * Because onSelectionChanged indexes ZoneSize.values() directly, the resource list must not
     * hold more entries than the enum, or a pick past the end throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public void refresh(int flag) {
        ((SeparateValueItem) menuItem).setSelectedIndex(findControl(QRCodeControl.class).getZoneSize().ordinal());
    }
}
