/*
 * Provides insert, remove and append column actions for the table that owns the first item in the
 * current control's label setting. Each handler looks the table up on every click and returns
 * quietly when there is none, and refresh does nothing.
 */
package tablemenu;

import java.util.List;

import app.ui.item.TableColumnAction;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ItemMode;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class ColumnOpsMenu extends ControlMenuItem {

    public ColumnOpsMenu(PropertyContext context) {
        super(context);

        menuItem = new TableColumnAction(null, null) {
            @Override
            public void onInsertColumnClick() {
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                // Passes -1 rather than an index computed here; removeColumn below gets the same
                // value.
                table.insertColumn(-1);
            }

            @Override
            public void onRemoveColumnClick() {
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                table.removeColumn(-1);
            }

            @Override
            public void onAddColumnClick() {
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                // Unlike insert and remove, adding a column takes no index argument.
                table.addColumn();
            }


            @Override
            public ItemMode getItemMode() {
                // Customize mode is returned by all three table action menus here.
                return ItemMode.Customize;
            }
        };
    }

    @Override
    public void refresh(int flag) {

    }


    /**
     * Null when the item list is null or empty, or when the first item's parent is not a table;
     * other items are not checked.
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
