/*
 * Shows the owning barcode control's barcode type as a single menu row. A click does not change
 * any control here; it is handed to the editor settings, and onPropertyChanged copies the owner's
 * current type back into the row.
 */
package com.syrovia.weidabase.prop.barcode;

import android.view.View;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PBarcodeType extends PropertyItem {

    public PBarcodeType(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_barcodeType_prop_name, null, true) {
            @Override
            public void onClick(View clickedView) {
                // The click is passed to the editor settings' onIndex with code 1001 and no
                // argument, so whatever edits the barcode type happens there and not in this
                // class.
                PBarcodeType.this.getOwner().getEditorSettings().onIndex(1001, null);
            }
        };
    }

    @Override
    public void onPropertyChanged(int what) {
        ((ItemCommonView) mItemBase).setValue(getOwner(BarcodeControl.class).getBarcodeType());
    }
}
