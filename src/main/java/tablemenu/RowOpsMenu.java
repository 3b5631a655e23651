/*
 * Provides insert, remove and append row actions for the table that owns the first item in the
 * current control's label setting. Each handler looks the table up on every click and returns
 * quietly when there is none, and refresh does nothing.
 */
package tablemenu;

import java.util.List;

import app.ui.item.TableRowAction;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ItemMode;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class RowOpsMenu extends ControlMenuItem {

    public RowOpsMenu(PropertyContext context) {
        super(context);

        menuItem = new TableRowAction(null, null) {
            @Override
            public void onInsertRowClick() {
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                // Passes -1 rather than an index computed here; removeRow below gets the same
                // value.
                table.insertRow(-1);
            }


            @Override
            public void onRemoveRowClick() {
                TableControl table =getTable();
                if (table == null) {
                    return;
                }
                table.removeRow(-1);

            }

            @Override
            public void onAddRowClick() {
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                // Appending takes no index, unlike insertRow and removeRow.
                table.addRow();

            }


            @Override
            public ItemMode getItemMode() {
                // Customize mode, as in the other table action menus.
                return ItemMode.Customize;
            }
        };
    }

    @Override
    public void refresh(int flag) {

    }


    /**
     * Null for a null or empty list or when the first item is not inside a table; later items are
     * never looked at.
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
