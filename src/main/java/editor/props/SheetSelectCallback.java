/*
 * Applies a sheet choice from DataColumnItem's icon picker by casting the selected value to String
 * and storing it as the data column name on every ContentControl of the item's menu. A null or
 * empty control list does nothing, and cancelling does nothing.
 */
package editor.props;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;

import java.util.List;

import app.storage.GlobalManager2.SelectListener;

class SheetSelectCallback implements SelectListener {
    final DataColumnItem item;

    SheetSelectCallback(DataColumnItem item) {
        this.item = item;
    }

    @Override
    public void onSelected(Object target, Object selected) {
        List<BaseControl> list = item.menu.getControls();
        if (list != null && list.size() > 0) {
            for (BaseControl control : list) {
                if (control instanceof ContentControl) {
                    ContentControl contentControl = (ContentControl) control;
                    contentControl.setDataColumnName((String) selected);
                }
            }
        }

    }

    @Override
    public void onCancel(Object target) {

    }
}
