/*
 * Offers two selection shortcuts for the table that holds the first selected item: select the
 * table itself, or select all its children as cells. Both replace the selection through the
 * owner's SelectionManager, and both do nothing when no table is found.
 */
package com.syrovia.weidabase.prop.table;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemTableCellLocation4Value;

import java.util.ArrayList;
import java.util.List;

public class PTableCellLocation4 extends PropertyItem {
    public PTableCellLocation4(PropertyGroup group) {
        super(group);

        mItemBase = new ItemTableCellLocation4Value(null, null) {
            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onSelectTableViewClick() {
                TableControl table = getTableControl();
                if (null == table)
                    return;

                // The new selection is the table alone, replacing any selected cells.
                List<BaseControl> allItems = new ArrayList<BaseControl>();
                allItems.add(table);
                getOwner().getSelectionManager().setControls(allItems);
            }

            @Override
            public void onSelectAllCellViewClick() {
                // Like the other handlers, this reads the children only once a table was found.
                TableControl table = getTableControl();
                if (null == table)
                    return;

                // When either the child list or its items are null, the selection is left
                // unchanged.
                ContainerControl.ChildList children = table.getChildren2();
                if (null == children)
                    return;

                List<BaseControl> allItems = new ArrayList<BaseControl>();
                List<Object> childItems = children.getItems();
                if (null == childItems)
                    return;

                // Children are copied into a typed list because setControls takes BaseControl
                // items.
                for (Object obj : childItems) {
                    allItems.add((BaseControl) obj);
                }
                SelectionManager selectionManager = getOwner().getSelectionManager();
                // Multiple mode is set before the cells are passed in, so the whole list is
                // applied under that mode.
                selectionManager.setMode(SelectionManager.SelectionMode.Multiple);
                selectionManager.setControls(allItems);
            }
        };
    }

    /**
     * Only the first selected item is checked; returns null on an empty or missing selection.
     */
    protected TableControl getTableControl() {
        List<Object> selectedItems = getOwner().getLabelSetting().getItems();
        if (null == selectedItems || selectedItems.isEmpty())
            return null;

        BaseControl item = (BaseControl) selectedItems.get(0);
        return item.getParent() instanceof TableControl ? (TableControl) item.getParent() : null;
    }

    @Override
    public void onPropertyChanged(int changedType) {
    }
}
