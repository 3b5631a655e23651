/*
 * Menu row with an "off" entry followed by modes 0 to 3, applied to every QR code control in the
 * selection. Each menu index sits one above the stored mode value.
 */
package app.label.qrmenu;

import android.view.View;

import app.res.ColorResources;
import app.res.StringResources;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.view.ResourceUtils;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;


public class WatermarkModeMenu extends ControlMenuItem {

    public WatermarkModeMenu(PropertyContext context) {
        super(context);

        String values = ResourceUtils.getString(StringResources.DzLabelEditor_str_close) + ";0;1;2;3";
        menuItem = new SeparateValueItem("水印模式(VIP)", 0, values) {

            // Draws the row's name in the orange resource color instead of the default name color.
            @Override
            public int getNameColor() {
                return ResourceUtils.getColor(ColorResources.DZ_ORANGE_COLOR);
            }

            @Override
            protected void onSelectionChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                // The stored mode is newIndex - 1. Index 0 ("off") stores -1, and index 3 stores
                // mode 2.
                if (oldIndex != newIndex) {
                    for (BaseControl bc : WatermarkModeMenu.this.getControls()) {
                        if (bc instanceof QRCodeControl) {
                            ((QRCodeControl) bc).setWaterMarkMode(newIndex - 1);
                        }
                    }
                }
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // Reverses the shift: a stored mode of -1 selects the off entry at index 0, and mode 3
        // selects index 4.
        int index = findControl(QRCodeControl.class).getWaterMarkMode() + 1;
        ((SeparateValueItem) menuItem).setSelectedIndex(index);
    }
}
