/*
 * Handles merging and splitting of table cells from the label's current selection. Merging copies
 * the selected items, asks the table of the first selected item to merge them, and then sets the
 * selection to the returned cell or to the items still in that table. Splitting unmerges each
 * selected item that sits inside a table.
 */
package com.syrovia.weidabase.prop.table;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemTableCellLocation1Value;

import java.util.ArrayList;
import java.util.List;

public class PTableCellLocation1 extends PropertyItem {
    public PTableCellLocation1(PropertyGroup group) {
        super(group);

        mItemBase = new ItemTableCellLocation1Value(null, null) {
            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }

            @Override
            public void onMergeCellViewClick() {
                List<Object> selectedItems = getOwner().getLabelSetting().getItems();
                if (null == selectedItems || selectedItems.isEmpty())
                    return;

                // 复制列表
                List<BaseControl> allItems = new ArrayList<BaseControl>();
                for (Object obj : selectedItems) {
                    allItems.add((BaseControl) obj);
                }

                // 合并单元格
                TableControl table = getTableControl();
                if (null == table)
                    return;
                BaseControl newItem = table.mergeSelection(allItems);

                // 获取新的选择项
                List<BaseControl> selectedItems2 = new ArrayList<BaseControl>();
                // When mergeSelection returns null, only copied items whose parent is still this
                // table stay selected. Otherwise the selection becomes the single returned item.
                if (null == newItem) {
                    for (BaseControl item : allItems) {
                        if (item.getParent() == table)
                            selectedItems2.add(item);
                    }
                } else {
                    selectedItems2.add(newItem);
                }

                getOwner().getSelectionManager().setControls(selectedItems2);
            }

            @Override
            public void onSplitCellViewClick() {
                List<Object> selectedItems = getOwner().getLabelSetting().getItems();
                if (null == selectedItems || selectedItems.isEmpty())
                    return;

                // Each item is unmerged by its own parent table, so items from different tables
                // are each handled and items outside a table are skipped.
                for (Object obj : selectedItems) {
                    ContainerControl parent = ((BaseControl) obj).getParent();
                    if (parent instanceof TableControl) {
                        ((TableControl) parent).unmergeCell((BaseControl) obj);
                    }
                }
            }
        };
    }

    /**
     * Only the first selected item is checked, so a mixed selection is judged by that item's
     * parent; returns null on an empty or missing selection.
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
