/*
 * Applies a pick from the data-column picker to every ContentControl the owning menu edits. An
 * Integer pick is a 1-based column number. If it falls within the current sheet's headers, it sets
 * both the number and the header name; past them, it opens a text dialog so a name can be typed. A
 * String pick sets only the name, and cancelling changes nothing.
 */
package editor.props;

import app.res.StringResources;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import java.util.List;

import app.storage.GlobalManager2.SelectListener;

class ColumnSelectCallback implements SelectListener {
    /**
     * Gives access to the menu's controls and to the activity whose fragment manager hosts the
     * fallback dialog.
     */
    final DataColumnItem item;
    final ContentControl contentControl;
    /**
     * Name in force when the picker opened; it prefills the fallback text dialog.
     */
    final String dataColumnName;

    ColumnSelectCallback(DataColumnItem item, ContentControl contentControl, String dataColumnName) {
        this.item = item;
        this.contentControl = contentControl;
        this.dataColumnName = dataColumnName;
    }

    @Override
    public void onSelected(Object target, Object selected) {
        if (selected instanceof Integer) {
            IntValue colvalue = IntValue.parseValue(selected);
            DataInfo mDataInfo = contentControl.getDocument().getDataInfo();
            if (colvalue != null) {
                // A number above the header count has no header to name it, for example 5 with 3
                // headers, so the user types the name instead.
                if (colvalue.value > mDataInfo.mSheet.headers.size()) {
                    new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dataColumn_prop_name), null, dataColumnName, false, (value1, state) -> {
                        List<BaseControl> list = item.menu.getControls();
                        for (BaseControl control : list) {
                            if (control instanceof ContentControl) {
                                ContentControl contentControl = (ContentControl) control;
                                // Dropping the stored column number leaves the typed name as the
                                // control's only binding.
                                contentControl.removeValueOf(ContentControl.dataColumnProperty);
                                contentControl.setDataColumnName(value1);
                            }
                        }
                    }).show(item.activity.getSupportFragmentManager(), "InputDialog");
                } else {
                    // Headers are 0-based while the pick is 1-based, so column 2 reads
                    // headers.get(1).
                    String column = mDataInfo.mSheet.headers.get(colvalue.value - 1);
                    List<BaseControl> list = item.menu.getControls();
                    for (BaseControl control : list) {
                        if (control instanceof ContentControl) {
                            ContentControl contentControl = (ContentControl) control;
                            contentControl.setDataColumn(colvalue.value);
                            contentControl.setDataColumnName(column);
                        }
                    }
                }
            }
        } else if (selected instanceof String) {
            List<BaseControl> list = item.menu.getControls();
            // A null or empty control list leaves the pick unapplied.
            if (list != null && list.size() > 0) {
                for (BaseControl control : list) {
                    if (control instanceof ContentControl) {
                        ContentControl contentControl = (ContentControl) control;
                        contentControl.setDataColumnName((String) selected);
                    }
                }
            }
        }
    }

    @Override
    public void onCancel(Object target) {

    }
}
