/*
 * Lets the user pick what a table cell holds: text, barcode, QR code or image. The picker's index
 * follows the ';'-joined names. getIndex derives the index from the owner control's type, both
 * when the item is built and on each property change. Choosing a different index asks the table of
 * the first selected item to insert a cell of that kind at the selection.
 */
package com.syrovia.weidabase.prop.table;

import android.view.View;

import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.List;

public class PTableCellType extends PropertyItem {
    public PTableCellType(PropertyGroup group) {
        super(group);

        // This order defines indices 0 to 3, which getIndex and insertCellAtSelection use.
        String itemsName = ResourceUtils.getString(R.string.DzLabelEditor_str_text)
                + ";" + ResourceUtils.getString(R.string.DzLabelEditor_propHeaderHint_barcode)
                + ";" + ResourceUtils.getString(R.string.DzLabelEditor_propHeaderHint_qrcode)
                + ";" + ResourceUtils.getString(R.string.DzLabelEditor_propHeaderHint_image);
        int selIndex = getIndex();

        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_tableCellType_prop_name, selIndex, itemsName) {

            @Override
            protected void onChanged(View view, int selectIndex, int oldSelectIndex, IOSStyleView.OnChangeType changeType) {
                // Re-picking the current kind is ignored, and so is a selection whose first item
                // is not in a table.
                if (selectIndex == oldSelectIndex) return;
                TableControl tableControl = getTableControl();
                if (tableControl == null) return;
                tableControl.insertCellAtSelection(getOwner().getManager(), selectIndex);
            }
        };
    }

    /**
     * Returns null on an empty or missing selection; otherwise returns the first item's parent
     * when that is a TableControl.
     */
    protected TableControl getTableControl() {
        List<Object> selectedItems = getOwner().getLabelSetting().getItems();
        if (null == selectedItems || selectedItems.isEmpty())
            return null;

        BaseControl item = (BaseControl) selectedItems.get(0);
        return item.getParent() instanceof TableControl ? (TableControl) item.getParent() : null;
    }

    /**
     * Resyncs the picker so it shows the kind of the current owner control.
     */
    @Override
    public void onPropertyChanged(int changedType) {
        int selIndex = getIndex();
        ((ItemSeparateSValue) mItemBase).setSelectedIndex(selIndex);
    }

    /**
     * ImageControl maps to 3, QRCodeControl to 2 and BarcodeControl to 1; any other owner type
     * maps to 0. The checks run in that order, so the first matching type wins.
     */
    private int getIndex() {
        int selIndex = 0;
        BaseControl selectControl = getOwner();
        if (selectControl instanceof ImageControl) {
            selIndex = 3;
        } else if (selectControl instanceof QRCodeControl) {
            selIndex = 2;
        } else if (selectControl instanceof BarcodeControl) {
            selIndex = 1;
        }

        return selIndex;
    }
}
