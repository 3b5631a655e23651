/*
 * Offers a three-entry barcode type choice in the label property menu and writes the chosen type
 * to every QR code control in the selection. refresh shows the type of the control that
 * findControl returns.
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


public class BarcodeTypeMenu extends ControlMenuItem {

    public BarcodeTypeMenu(PropertyContext context) {
        super(context);

        menuItem = new SeparateValueItem(StringResources.DzLabelEditor_barcodeType_prop_name, 0, "QRCode;PDF417;DataMatrix") {

            @Override
            protected void onSelectionChanged(View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
                if (oldIndex != newIndex) {
                    // Index 1 maps to PDF417 and index 2 to DataMatrix. Any other index, including
                    // 0, falls back to QRCode.
                    QRCodeControl.CodeType codeType = (newIndex == 1 ? QRCodeControl.CodeType.PDF417 : (newIndex == 2 ? QRCodeControl.CodeType.DataMatrix : QRCodeControl.CodeType.QRCode));
                    for (BaseControl bc : BarcodeTypeMenu.this.getControls()) {
                        if (bc instanceof QRCodeControl) {
                            ((QRCodeControl) bc).setCodeType(codeType.value());
                        }
                    }
                }
            }
        };
    }

    /**
     * The type's value() is used directly as the list index, so it must match the position in
     * "QRCode;PDF417;DataMatrix". For example, PDF417 has to yield 1.
     */
    @Override
    public void refresh(int flag) {
        ((SeparateValueItem) menuItem).setSelectedIndex(findControl(QRCodeControl.class).getCodeType().value());
    }
}
