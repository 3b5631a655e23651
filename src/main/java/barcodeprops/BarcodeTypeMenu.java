package barcodeprops;

import android.view.View;

import app.res.StringResources;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.view.menu.ValueItem;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

/**
 * Barcode type row. It only shows the current type; a tap asks the editor (action 1001) to switch
 * the property panel to the barcode type grid.
 */
public class BarcodeTypeMenu extends ControlMenuItem {

    public BarcodeTypeMenu(PropertyContext context) {
        super(context);
        menuItem = new ValueItem(null, StringResources.DzLabelEditor_barcodeType_prop_name, null, true) {
            @Override
            public void onClick(View view) {
                // Nothing is changed here; the type itself is picked in the grid this action
                // opens.
                BarcodeTypeMenu.this.getControl().getEditorSettings().onIndex(1001, null);
            }
        };
    }

    /**
     * Shows the type of the barcode found by findControl, not of every selected control.
     */
    @Override
    public void refresh(int flag) {
        ((ValueItem) menuItem).setValue(findControl(BarcodeControl.class).getBarcodeType());
    }
}
