/*
 * Builds the merge/split menu item for table cells, working on the controls returned by the
 * current control's getLabelSetting().getItems(). Merge copies those items and finds the table
 * that owns the first one. It asks that table to merge them, then replaces the selection with
 * either the merged cell or, on failure, the old items still inside that table. Split unmerges
 * each listed item whose parent is a table. Both handlers return early when the list is null or
 * empty, and refresh does nothing.
 */
package tablemenu;

import java.util.ArrayList;
import java.util.List;

import app.ui.item.TableCellItem;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ItemMode;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class CellGroupMenu extends ControlMenuItem {

    public CellGroupMenu(PropertyContext context) {
        super(context);

        menuItem = new TableCellItem(null, null) {

            @Override
            public void onMergeCellClick() {
                List<BaseControl> controls = getControl().getLabelSetting().getItems();
                if (controls == null || controls.isEmpty()) {
                    return;
                }
                // The copy is both what mergeSelection receives and what the failure branch walks
                // afterwards to rebuild the selection.
                List<BaseControl> itemsToMerge = new ArrayList<>();
                for (BaseControl item : controls) {
                    itemsToMerge.add(item);
                }
                TableControl tableControl = getTable();
                if (tableControl == null) {
                    return;
                }
                // A null result is treated as a failed merge; anything else is the cell that now
                // stands for the merged area.
                BaseControl item = tableControl.mergeSelection(itemsToMerge);
                List<BaseControl> newSelectedControlList = new ArrayList<BaseControl>();
                if (item == null) {
                    // merge fail, re-select old content
                    for (BaseControl mControlItem : itemsToMerge) {
                        // Items whose parent is no longer this table are left out of the new
                        // selection.
                        if (mControlItem.getParent() == tableControl) {
                            newSelectedControlList.add(mControlItem);
                        }
                    }
                } else {
                    newSelectedControlList.add(item);
                }
                // If the merge failed and no copied item is still in the table, the selection is
                // set to an empty list.
                getControl().getSelectionManager().setControls(newSelectedControlList);
            }


            @Override
            public void onSplitCellClick() {
                List<BaseControl> controls = getControl().getLabelSetting().getItems();
                if (controls == null || controls.isEmpty()) {
                    return;
                }
                // Items are handled one by one: each is unmerged in its own parent table, and
                // items outside any table are skipped.
                for (BaseControl item : controls) {
                    ContainerControl parent = item.getParent();
                    if (parent instanceof TableControl) {
                        TableControl table = (TableControl) parent;
                        table.unmergeCell(item);
                    }
                }
            }


            @Override
            public ItemMode getItemMode() {
                return ItemMode.Customize;
            }
        };
    }

    @Override
    public void refresh(int flag) {

    }


    /**
     * Only the first listed item decides the table: it returns its parent if that is a
     * TableControl, else null, and null also for a null or empty list.
     */
    protected TableControl getTable() {
        List<BaseControl> controls = getControl().getLabelSetting().getItems();
        if (controls == null || controls.isEmpty()) {
            return null;
        }
        BaseControl controlBase = controls.get(0);
        if (controlBase.getParent() instanceof TableControl) {
            return (TableControl) controlBase.getParent();
        }
        return null;
    }
}
