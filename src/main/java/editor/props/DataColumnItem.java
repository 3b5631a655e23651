/*
 * Menu row that shows and edits the data column a content control is bound to. getValue derives
 * the displayed text from the control's stored column number and name and from the document's
 * loaded sheet. A click opens the column picker, answered by ColumnSelectCallback, when the
 * document has a data source, and a free-text dialog otherwise. The end icon lists the workbook's
 * sheets and hands the choice to SheetSelectCallback; both callbacks reach the controls back
 * through the menu field.
 */
package editor.props;

import android.text.TextUtils;
import android.view.View;

import app.res.StringResources;
import app.ui.item.ValueMenuItem;

import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import java.util.ArrayList;
import java.util.List;

import app.editor.actions.HeaderColumnPicker;
import app.storage.Controller;

/**
 * @{ 控件数据列属性菜单项
 * <p>
 * 显示名称。
 * 可点击进行设置。
 *
 */

class DataColumnItem extends ValueMenuItem {
    /**
     * Owning menu, used to find a content control and to reach every control a change applies to.
     */
    final DataColumnMenu menu;
    final CmActivity activity;

    DataColumnItem(DataColumnMenu menu, Object key, Object name, Object value, int iconId, boolean showEndIcon,
                   CmActivity activity) {
        super(key, name, value, iconId, showEndIcon);
        this.menu = menu;
        this.activity = activity;
    }
    // @}

    // @{ 获取数据列

    /**
     * 获取数据列。
     */
    @Override
    protected Object getValue() {
        ContentControl contentControl = menu.findControl(ContentControl.class);
        // Without a data source the stored name is returned as is, possibly null.
        String column = contentControl.getDataColumnName();
        if (contentControl.getDocument().hasDataSource(false)) {
            int colValue = contentControl.getDataColumn();
            DataInfo mDataInfo = contentControl.getDocument().getDataInfo();
            if (mDataInfo == null || mDataInfo.mSheet == null) {
                // With no sheet loaded, a missing name falls back to the column number as text, so
                // 3 gives "3"; a number of 0 or below gives null.
                if (TextUtils.isEmpty(column)) {
                    if (colValue > 0) {
                        column = "" + colValue;
                    } else {
                        column = null;
                    }
                }
            } else {
                // A positive result is treated as 1-based and picks the header text, so col 2
                // shows headers.get(1); 0 or less keeps the stored name.
                int col = contentControl.getDocument().findColumn(colValue, column);
                if (col > 0) {
                    column = mDataInfo.mSheet.headers.get(col - 1);
                }
            }
        }
        return column;
    }
    // @}

    // @{ 加载Sheet列表

    /**
     * 加载Sheet列表。
     */
    @Override
    protected void onIconClick() {
        // Stays null unless a sheet is loaded, in which case indexOf below looks up null.
        DzExcel.DzSheet currentSheet = null;
        DataInfo mDataInfo = menu.findControl(ContentControl.class).getDocument().getDataInfo();
        if (mDataInfo != null && mDataInfo.mSheet != null) {
            currentSheet = mDataInfo.mSheet;
        }

        Controller es = menu.getControl().getEditorSettings();
        BaseControl control = menu.getControl();
        if (es == null || control == null) {
            return;
        }
        // Names and ids are filled in the same order, so an index into one matches the other.
        List<String> sheetNames = new ArrayList<>();
        List<String> sheetIds = new ArrayList<>();
        mDataInfo = control.getDocument().getDataInfo();
        if (mDataInfo != null && mDataInfo.mSheet != null) {
            for (DzExcel.DzSheet sheet : mDataInfo.mExcel.listSheets) {
                sheetNames.add(sheet.sheetName);
                sheetIds.add(sheet.sheetId);
            }
            if (sheetNames.isEmpty()) {
                for (DzExcel.DzSheet sheet : mDataInfo.mExcel.listSheets) {
                    sheetNames.add(sheet.sheetName);
                    sheetIds.add(sheet.sheetId);
                }
            }
            // A loaded workbook with no sheets leaves nothing to offer, so no picker opens.
            if (sheetNames.isEmpty()) {
                return;
            }
        }


        // The index of the current sheet's id marks the preselected row; indexOf gives -1 when
        // that id isn't listed.
        es.selectColumn(control, StringResources.DzLabelEditor_dataSheet_prop_name,
                sheetNames, sheetIds.indexOf(currentSheet == null ? null : currentSheet.sheetId), new SheetSelectCallback(this));
    }
    // @}

    // @{ 数据列点击

    /**
     * 用户点击设置。
     *
     * @param view 当前菜单视图。
     */
    @Override
    public void onClick(View view) {
        ContentControl contentControl = menu.findControl(ContentControl.class);
        String dataColumnName = contentControl.getDataColumnName();
        boolean isImage = (contentControl instanceof ImageControl);
        if (contentControl.getDocument().hasDataSource(false)) {
            // The current name is passed on so the callback's fallback dialog starts from it.
            HeaderColumnPicker.pickDataColumn(contentControl.getEditorSettings(), contentControl, isImage, contentControl.getDataValue(), new ColumnSelectCallback(this, contentControl, dataColumnName));
            return;
        }

        new InputDialog(ResourceUtils.getString(StringResources.DzLabelEditor_dataColumn_prop_name), null, dataColumnName, false, (value, state) -> {
            List<BaseControl> list = menu.getControls();
            for (BaseControl control : list) {
                if (control instanceof ContentControl) {
                    ContentControl contentControl1 = (ContentControl) control;
                    // Removing the number first leaves the typed name as the control's only column
                    // binding.
                    contentControl1.removeValueOf(ContentControl.dataColumnProperty);
                    contentControl1.setDataColumnName(value);
                }
            }
        }).show(activity.getSupportFragmentManager(), "InputDialog");
    }
    // @}
}
