/*
 * Shows a four-way cell type choice whose value comes from the class of the current control. The
 * value is set when the item is built and reset on each refresh. Choosing a different entry asks
 * the table that owns the first listed item to insert a cell of that type at its selection. The
 * chosen index travels unchanged from the option list to insertCellAtSelection.
 */
package tablemenu;

import android.view.View;

import app.res.StringResources;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;
import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.List;

public class CellTypeMenu extends ControlMenuItem {

    public CellTypeMenu(PropertyContext context) {
        super(context);

        // The four strings are joined with ";" in the order that gives indices 0 to 3. getCellType
        // returns these same indices, so reordering one requires reordering the other.
        String items = ResourceUtils.getString(StringResources.DzLabelEditor_str_text)
                + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_propHeaderHint_barcode)
                + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_propHeaderHint_qrcode)
                + ";" + ResourceUtils.getString(StringResources.DzLabelEditor_propHeaderHint_image);
        int type = getCellType();
        menuItem = new SeparateValueItem(StringResources.DzLabelEditor_tableCellType_prop_name,
                type, items) {
            @Override
            protected void onValueChanged(View view, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
                // Re-picking the current entry does nothing.
                if (oldValue == newValue) {
                    return;
                }
                TableControl table = getTable();
                if (table == null) {
                    return;
                }
                // newValue goes to the table as the cell type index, together with the control's
                // manager.
                table.insertCellAtSelection(getControl().getManager(), newValue);
            }
        };
    }


    // Index into the item list: text, barcode, QR code, image.
    private int getCellType() {
        // Any control that is not an image, QR code or barcode control falls through to 0, the
        // text entry.
        BaseControl controlBase = getControl();
        if (controlBase instanceof ImageControl) {
            return 3;
        }
        if (controlBase instanceof QRCodeControl) {
            return 2;
        }
        if (controlBase instanceof BarcodeControl) {
            return 1;
        }
        return 0;
    }

    @Override
    public void refresh(int flag) {
        // Re-reads the type so the shown entry follows the control, for example 3 after the
        // control became an image.
        int type = getCellType();
        ((SeparateValueItem) menuItem).setValue(type);

    }


    /**
     * Same lookup as the other table menus: only the first listed item's parent is checked, and
     * null means no table.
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
