/*
 * Shows a fixed list of fifteen barcode types and applies the picked one to every selected
 * BarcodeControl, skipping other control types. The list contains the BarcodeType constants
 * themselves. refresh hands setSelectedValue the current type's enum name, so the shown selection
 * is driven by that name string and not by a list index.
 */
package barcodeprops;

import app.res.StringResources;
import app.ui.item.BarcodeTypeListItem;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.ArrayList;
import java.util.List;

public class BarcodeTypeNewMenu extends ControlMenuItem {

    public BarcodeTypeNewMenu(PropertyContext context) {
        super(context);
        // The order of the add calls is the order of the types in the list. A type added here
        // becomes selectable; one left out cannot be chosen from this menu.
        List<BarcodeControl.BarcodeType> items = new ArrayList<BarcodeControl.BarcodeType>();
        items.add(BarcodeControl.BarcodeType.CODE128);
        items.add(BarcodeControl.BarcodeType.CODE39);
        items.add(BarcodeControl.BarcodeType.ITF25);
        items.add(BarcodeControl.BarcodeType.EAN13);
        items.add(BarcodeControl.BarcodeType.EAN8);
        items.add(BarcodeControl.BarcodeType.UPCA);
        items.add(BarcodeControl.BarcodeType.UPCE);
        items.add(BarcodeControl.BarcodeType.ISBN);
        items.add(BarcodeControl.BarcodeType.CODABAR);
        items.add(BarcodeControl.BarcodeType.CODE93);
        items.add(BarcodeControl.BarcodeType.ECODE39);
        items.add(BarcodeControl.BarcodeType.ITF14);
        items.add(BarcodeControl.BarcodeType.ChinaPost);
        items.add(BarcodeControl.BarcodeType.Matrix25);
        items.add(BarcodeControl.BarcodeType.Industrial25);
        // Key and value are null, so the mark on the current type comes only from refresh.
        menuItem = new BarcodeTypeListItem(null, StringResources.DzLabelEditor_barcodeType_prop_name, null, items) {
            @Override
            public void onBarcodeTypeSelected(BarcodeControl.BarcodeType type) {
                // Each barcode in a multi-selection gets the same type.
                for (BaseControl control : BarcodeTypeNewMenu.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setBarcodeType(type);
                    }
                }
            }
        };
    }

    /**
     * name() gives the constant's identifier; CODE128, for example, becomes the string "CODE128".
     * The type comes from the control that findControl returns, so with mixed barcode types
     * selected the list marks that one control's type.
     */
    @Override
    public void refresh(int flag) {
        ((BarcodeTypeListItem) menuItem).setSelectedValue(findControl(BarcodeControl.class).getBarcodeType().name());
    }
}
