/*
 * Offers the columns of a control's document sheet as choices and reports the chosen column's
 * 1-based number. pickDataColumn builds parallel lists of header names and column numbers. It
 * skips unnamed columns and, when imagesOnly is set, columns without images. It passes the names
 * to DataSource.selectDataColumn and maps the chosen position back to a column number before
 * calling the caller's listener.
 */
package app.editor.actions;

import app.res4.StringResourceIds;
import app.storage.GlobalManager2;

import com.syrovia.common.DzConfig;
import com.syrovia.common.IntValue;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.excel.DataInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class HeaderColumnPicker {
    public static boolean pickDataColumn(final DataSource dataSource, final BaseControl control, boolean imagesOnly, int selected, final GlobalManager2.SelectListener callback) {
        if (dataSource == null || control == null) {
            return false;
        }
        DataInfo dataInfo = control.getDocument().getDataInfo();
        if (dataInfo == null || dataInfo.mSheet == null) {
            return false;
        }
        final List<Object> items = new ArrayList<>();
        final List<Object> values = new ArrayList<>();
        // Columns are numbered from 1 while headers is 0-based, so header i-1 names column i. E.g.
        // headers ["Name", "", "Price"] give items Name and Price with values 1 and 3, plus the
        // custom entry numbered 4.
        for (int i = 1; i <= dataInfo.mSheet.headers.size(); i++) {
            if (!imagesOnly || dataInfo.mSheet.hasImage(i)) {
                String colName = dataInfo.mSheet.headers.get(i - 1);
                if (!StringUtils.isEmpty(colName)) {
                    items.add(colName);
                    values.add(Integer.valueOf(i));
                }
            }
        }
        // The custom entry is always offered after the sheet's columns
        items.add(DzConfig.getString(StringResourceIds.DzLabelEditor_lineSpace_values_custom));
        values.add(Integer.valueOf(dataInfo.mSheet.headers.size() + 1));
        if (items.isEmpty()) {
            return false;
        }
        // The starting position is where selected appears among the column numbers, or -1 if that
        // column is not offered.
        return dataSource.selectDataColumn(control, StringResourceIds.DzLabelEditor_dataColumn_prop_name, items, values.indexOf(selected), new GlobalManager2.SelectListener() {

            @Override
            public void onSelected(Object target, Object value) {
                // An Integer result is taken as a position in items, and the column number at that
                // position is passed on. A String result is passed through unchanged, and any
                // other type gets no callback at all.
                if (value instanceof Integer) {
                    IntValue index = IntValue.parseValue(value);
                    if (index == null) {
                        callback.onCancel(target);
                        return;
                    }
                    String textValue = (String) items.get(index.value);
                    int position = items.indexOf(textValue);
                    callback.onSelected(target, values.get(position));
                    return;
                }
                if (value instanceof String) {
                    callback.onSelected(target, value);
                }
            }

            @Override
            public void onCancel(Object target) {
                callback.onCancel(target);
            }
        });
    }
}
