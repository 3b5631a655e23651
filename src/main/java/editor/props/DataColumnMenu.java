/*
 * Property menu entry for a control's data column, plus a static helper that lets other editors
 * run the same pick. The constructor installs a DataColumnItem as the row, and refresh redraws it.
 * showColumnPicker shows the header picker when the document has a data source and a free-text
 * dialog otherwise. It applies the result to every ContentControl under the given item, then
 * forwards it to the caller's listener, which may be null.
 */
package editor.props;

import android.view.View;

import app.res.DrawableIds;
import app.res.StringResources;
import app.ui.item.ValueMenuItem;

import com.syrovia.common.IntValue;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import java.util.List;

import app.storage.GlobalManager2.SelectListener;
import app.editor.actions.HeaderColumnPicker;

/**
 * @{ 控件数据列属性
 *
 */

public class DataColumnMenu extends ControlMenuItem {
    /**
     * Static, so each constructed menu overwrites it for all instances; showColumnPicker uses its
     * own parameter of the same name.
     */
    private static CmActivity activity;

    public DataColumnMenu(CmActivity activity, PropertyContext context) {
        super(context);
        DataColumnMenu.activity = activity;
        // @{ 控件数据列属性
        menuItem = new DataColumnItem(this, null, StringResources.DzLabelEditor_dataColumn_prop_name, null, DrawableIds.property_data_detail, true, activity);
        // @}
    }
    // @}

    // @{ 选择Excel列
    public static void showColumnPicker(CmActivity activity, ControlMenuItem item, View anchorView, SelectListener callback) {
        // Name read before any dialog opens, to prefill the text dialogs below.
        ContentControl contentControl = item.findControl(ContentControl.class);
        String dataColumnName = contentControl.getDataColumnName();
        if (contentControl.getDocument().hasDataSource(false)) {
            // The ImageControl test tells the picker whether the control is an image; the
            // control's current data value is passed too.
            HeaderColumnPicker.pickDataColumn(contentControl.getEditorSettings(), contentControl, contentControl instanceof ImageControl, contentControl.getDataValue(), new SelectListener() {
                @Override
                public void onCancel(Object target) {
                    // Cancelling only relays to the caller; no control changes.
                    if (callback != null) {
                        callback.onCancel(target);
                    }
                }

                @Override
                public void onSelected(Object target, Object selected) {
                    // An Integer selection is a column number and a String one is a column name;
                    // anything else only reaches the callback.
                    if (selected instanceof Integer) {
                        IntValue colvalue = IntValue.parseValue(selected);
                        DataInfo mDataInfo = contentControl.getDocument().getDataInfo();
                        if (colvalue != null) {
                            // A missing sheet, or a number past the headers such as 4 with 3
                            // headers, sends the user to type a name.
                            if (mDataInfo == null || mDataInfo.mSheet == null || colvalue.value > mDataInfo.mSheet.headers.size()) {
                                new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dataColumn_prop_name), null, dataColumnName, false, (value1, state) -> {
                                    List<BaseControl> list = item.getControls();
                                    for (BaseControl control : list) {
                                        if (control instanceof ContentControl) {
                                            ContentControl contentControl = (ContentControl) control;
                                            contentControl.removeValueOf(ContentControl.dataColumnProperty);
                                            contentControl.setDataColumnName(value1);
                                        }
                                    }
                                    // The listener hears the typed name only once the dialog is
                                    // confirmed, and with a null target.
                                    if (callback != null) {
                                        callback.onSelected(null, value1);
                                    }
                                }).show(activity.getSupportFragmentManager(), "InputDialog");
                            } else {
                                // The 1-based pick indexes 0-based headers, so 1 reads
                                // headers.get(0).
                                String column = mDataInfo.mSheet.headers.get(colvalue.value - 1);
                                List<BaseControl> list = item.getControls();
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
                        List<BaseControl> list = item.getControls();
                        // A null or empty control list skips applying the name but still reaches
                        // the listener below.
                        if (list != null && !list.isEmpty()) {
                            for (BaseControl control : list) {
                                if (control instanceof ContentControl) {
                                    ContentControl contentControl = (ContentControl) control;
                                    contentControl.setDataColumnName((String) selected);
                                }
                            }
                        }
                    }
                    // Runs for every pick, right away, so for an out-of-range number the listener
                    // gets the raw Integer first and the typed name later from the dialog.
                    if (callback != null) {
                        callback.onSelected(target, selected);
                    }
                }
            });
            // Returning here keeps the free-text dialog below for documents without a data source.
            return;
        }

        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dataColumn_prop_name), null, dataColumnName, false, (value, state) -> {
            List<BaseControl> list = item.getControls();
            for (BaseControl control : list) {
                if (control instanceof ContentControl) {
                    ContentControl contentControl1 = (ContentControl) control;
                    // Dropping the stored number leaves the typed text as the only binding.
                    contentControl1.removeValueOf(ContentControl.dataColumnProperty);
                    contentControl1.setDataColumnName(value);
                }
            }
            // Same null target as the dialog path above, since no picker produced this value.
            if (callback != null) {
                callback.onSelected(null, value);
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");

    }
    // @}

    // @{ 更新属性值

    /**
     * 更新属性值。
     */
    @Override
    public void refresh(int flag) {
        ((ValueMenuItem)menuItem).refreshView();
    }
    // @}
}
