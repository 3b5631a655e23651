/*
 * Handles the outcome of the data-column picker for the selected content controls. An Integer
 * result is a 1-based header index. An index within the header count stores both the index and
 * that header's name on every content control. A larger index opens a text dialog, and the typed
 * name replaces the stored column. A String result is stored directly as the column name, and
 * cancelling changes nothing.
 */
package app.editor.props;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ResourceUtils;

import app.res.StringResources;
import app.storage.GlobalManager2;

import java.util.List;

class DataColumnCallback implements GlobalManager2.SelectListener {
    /**
     * Gives access to the owning property's selected controls and to the activity that hosts the
     * manual-entry dialog.
     */
    final DataColumnItem item;
    /**
     * Its document supplies the data info whose sheet headers are indexed below.
     */
    final ContentControl contentControl;
    /**
     * Prefills the manual-entry dialog with the column name shown before picking.
     */
    final String currentText;

    DataColumnCallback(DataColumnItem item, ContentControl contentControl, String currentText) {
        this.item = item;
        this.contentControl = contentControl;
        this.currentText = currentText;
    }

    @Override
    public void onCancel(Object o) {

    }

    @Override
    public void onSelected(Object o, Object arg) {
        if (arg instanceof Integer) {
            IntValue columnValue = IntValue.parseValue(arg);
            // Precondition for the Integer branch: the document has data info with a sheet, since
            // both are used below without null checks.
            DataInfo info = contentControl.getDocument().getDataInfo();
            if (columnValue == null) {
                return;
            }
            // an index past the last header means the column name is entered by hand
            if (columnValue.value > info.mSheet.headers.size()) {
                // Example: with 3 headers, an index of 4 reaches this dialog. On confirm, each
                // content control drops its stored column value so that only the typed name
                // identifies the column.
                new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dataColumn_prop_name), null, currentText, false, (input, view) -> {
                    for (BaseControl c : item.property.getControls()) {
                        if (c instanceof ContentControl) {
                            ((ContentControl) c).removeValueOf(ContentControl.dataColumnProperty);
                            ((ContentControl) c).setDataColumnName(input);
                        }
                    }
                }).show(item.activity.getSupportFragmentManager(), "InputDialog");
                // Returning here keeps the out-of-range index away from the header lookup below.
                return;
            }

            // Indices are 1-based: index 1 reads headers.get(0).
            String headerName = info.mSheet.headers.get(columnValue.value - 1);
            for (BaseControl c : item.property.getControls()) {
                if (c instanceof ContentControl) {
                    ((ContentControl) c).setDataColumn(columnValue.value);
                    ((ContentControl) c).setDataColumnName(headerName);
                }
            }
        } else if (arg instanceof String) {
            // A String result is taken as the column name as is; the column index is left
            // untouched.
            List<BaseControl> controls = item.property.getControls();
            if (controls != null && controls.size() > 0) {
                for (BaseControl c : controls) {
                    if (c instanceof ContentControl) {
                        ((ContentControl) c).setDataColumnName((String) arg);
                    }
                }
            }
        }
    }
}
