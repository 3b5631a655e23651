/*
 * Turns the insert, delete and add row buttons into calls on the table that holds the first
 * selected item. Each handler returns without change when the selection is empty or its first item
 * is not inside a table.
 */
package com.syrovia.weidabase.prop.table;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemTableCellLocation2Value;

import java.util.List;

public class PTableCellLocation2 extends PropertyItem {
    public PTableCellLocation2(PropertyGroup group) {
        super(group);

        mItemBase = new ItemTableCellLocation2Value(null, null) {
            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onInsertRowViewClick() {
                TableControl table = getTableControl();
                if (null == table)
                    return;

                table.insertRow(-1);
            }

            @Override
            public void onDeleteRowViewClick() {
                TableControl table = getTableControl();
                if (null == table)
                    return;

                table.removeRow(-1);
            }

            @Override
            public void onAddRowViewClick() {
                TableControl table = getTableControl();
                if (null == table)
                    return;

                table.addRow();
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
     * There is no displayed state to resync.
     */
    @Override
    public void onPropertyChanged(int changedType) {
    }
}
