/*
 * Offers the barcode types as a grid of buttons and writes the chosen one to the selected barcode
 * controls. The constructor fixes which types appear and in what order, and the grid's click
 * callback applies a choice. onPropertyChanged marks the owner's current type, so the owner must
 * be a BarcodeControl whenever a refresh runs.
 */
package com.syrovia.weidabase.prop.barcode;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemGridButtonValue;

import java.util.ArrayList;
import java.util.List;

public class PBarcodeType_New extends PropertyItem {

    public PBarcodeType_New(PropertyGroup owner) {
        super(owner);
        // Only these fifteen types are offered, in this order. Any other
        // BarcodeControl.BarcodeType constant cannot be picked from this grid, although the
        // refresh may still report one as the current value.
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

        mItemBase = new ItemGridButtonValue(null, R.string.DzLabelEditor_barcodeType_prop_name, null, items) {
            @Override
            public void onClick(BarcodeControl.BarcodeType buttonItem) {
                // The chosen type goes to every selected control that is a BarcodeControl. Other
                // controls in a mixed selection are skipped rather than failing the cast.
                for (BaseControl control : PBarcodeType_New.this.getControls()) {
                    if (control instanceof BarcodeControl) {
                        ((BarcodeControl) control).setBarcodeType(buttonItem);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        ((ItemGridButtonValue) mItemBase).setValue(getOwner(BarcodeControl.class).getBarcodeType().name());
    }
}
