/*
 * Provides the menu row that shows and edits the data column of the selected content controls.
 * getValue picks the shown text from the loaded sheet's matching header, or else from the stored
 * name or index. onClick opens the header column picker with a DataColumnCallback when the
 * document has a data source. Otherwise it opens a text dialog for a name.
 */
package app.editor.props;

import android.text.TextUtils;
import android.view.View;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.view.CmActivity;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ResourceUtils;

import app.res.StringResources;
import app.ui.item.ValueMenuItem;
import app.editor.actions.HeaderColumnPicker;

class DataColumnItem extends ValueMenuItem {
    /**
     * The owning property; the item reads its selected controls through it for both display and
     * edits.
     */
    final DataColumnProperty property;
    /**
     * Hosts the manual-entry dialog through its fragment manager.
     */
    final CmActivity activity;

    DataColumnItem(DataColumnProperty property, Object key, Object name, Object value, int iconId, boolean showEndIcon, CmActivity activity) {
        super(key, name, value, iconId, showEndIcon);
        this.property = property;
        this.activity = activity;
    }

    @Override
    protected Object getValue() {
        // Only the first content control found is read for display, while edits below go to all of
        // them.
        ContentControl control = property.findControl(ContentControl.class);
        String name = control.getDataColumnName();
        if (control.getDocument().hasDataSource(false)) {
            int columnIndex = control.getDataColumn();
            DataInfo info = control.getDocument().getDataInfo();
            // A data source exists but no sheet is loaded. The stored name wins, then the 1-based
            // index as text (column 3 shows "3"), else no value.
            if (info == null || info.mSheet == null) {
                if (!TextUtils.isEmpty(name)) {
                    return name;
                }
                if (columnIndex > 0) {
                    return "" + columnIndex;
                }
                return null;
            }
            // findColumn yields a 1-based position, with 0 or less meaning no match. A result of 2
            // shows headers.get(1), and no match falls through to the stored name.
            int index = control.getDocument().findColumn(columnIndex, name);
            if (index > 0) {
                return info.mSheet.headers.get(index - 1);
            }
        }
        return name;
    }

    @Override
    protected void onIconClick() {
        // nothing
    }

    @Override
    public void onClick(View v) {
        ContentControl control = property.findControl(ContentControl.class);
        String name = control.getDataColumnName();
        if (control.getDocument().hasDataSource(false)) {
            // ImageControl counts as an image and other content controls do not; the flag is
            // passed to the picker unchanged.
            boolean isImage = (control instanceof ImageControl);
            // The current name goes to the callback for its own manual-entry dialog, which opens
            // when an index past the headers is picked.
            HeaderColumnPicker.pickDataColumn(control.getEditorSettings(), control, isImage, control.getDataValue(), new DataColumnCallback(this, control, name));
            return;
        }

        // without a data file the column name is typed in by hand
        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dataColumn_prop_name), null, name, false, (input, view) -> {
            // Every content control loses its stored column value and keeps only the typed name.
            for (BaseControl c : property.getControls()) {
                if (c instanceof ContentControl) {
                    ((ContentControl) c).removeValueOf(ContentControl.dataColumnProperty);
                    ((ContentControl) c).setDataColumnName(input);
                }
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
}
