/*
 * Offers two selection actions for the table that owns the first item in the current control's
 * label setting. Select table replaces the selection with the table control itself. Select all
 * switches the selection manager to multiple mode and selects every child item of the table. Both
 * return without change when no table is found, and refresh does nothing.
 */
package tablemenu;

import java.util.ArrayList;
import java.util.List;

import app.observe.ItemCollection;
import app.ui.item.SelectAllAction;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.view.menu.ItemMode;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class SelectTableMenu extends ControlMenuItem {

    public SelectTableMenu(PropertyContext context) {
        super(context);

        menuItem = new SelectAllAction(null, null) {
            @Override
            public void onSelectTableClick() {
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                List<BaseControl> newSelectedList = new ArrayList<>();
                // A one-element list, so afterwards the table alone is selected and its cells are
                // not.
                newSelectedList.add(table);
                getControl().getSelectionManager().setControls(newSelectedList);
            }


            @Override
            public void onSelectAllClick() {
                // Nothing is selected when no selected cell lies inside a table.
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                // A null collection or a null item list leaves both mode and selection unchanged.
                ItemCollection items = table.getChildren2();
                if (items != null) {
                    List<BaseControl> cells = new ArrayList<BaseControl>();
                    List<BaseControl> controls = items.getItems();
                    if (controls != null) {
                        for (BaseControl item : controls) {
                            cells.add(item);
                        }
                        SelectionManager selectionManager = getControl().getSelectionManager();
                        // The mode is switched to Multiple before the cells are handed over, and
                        // nothing here switches it back.
                        selectionManager.setMode(SelectionManager.SelectionMode.Multiple);
                        selectionManager.setControls(cells);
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
     * Only the first listed item's parent is examined; null when it is not a TableControl or when
     * the list is null or empty.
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
