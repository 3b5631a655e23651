/*
 * Shows a clickable value item that calls resetRows on the layout helper of the table found when
 * the menu is built; refresh does nothing.
 */
package tablemenu;

import android.view.View;

import app.res.StringResources;
import app.ui.guide.TableLayoutHelper;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ValueItem;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

public class DivideEquallyMenu extends ControlMenuItem {

    public DivideEquallyMenu(PropertyContext context) {
        super(context);

        // The helper is looked up once and kept in a final local, so each click acts on this
        // helper and not on a later lookup.
        final TableLayoutHelper tableEdit = TableLayoutHelper.getInstance(this.findControl(TableControl.class));
        menuItem = new ValueItem(null, StringResources.DzLabelEditor_row_height, StringResources.wd_prop_table_divide_all_equally, true) {
            @Override
            public void onClick(View v) {
                tableEdit.resetRows();
            }
        };
    }

    @Override
    public void refresh(int flag) {

    }


}
