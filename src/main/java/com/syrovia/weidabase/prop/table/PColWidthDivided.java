/*
 * Offers a single row action that asks the owner table's TableCellHelper to divide the column
 * widths equally.
 */
package com.syrovia.weidabase.prop.table;

import android.view.View;

import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.utils.TableCellHelper;

public class PColWidthDivided extends PropertyItem {

    public PColWidthDivided(PropertyGroup owner) {
        super(owner);

        // The helper is resolved once from the owner table when the item is built, and every click
        // reuses it.
        TableCellHelper helper = TableCellHelper.getTableCellHelper(getOwner(TableControl.class));

        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_column_width, R.string.wd_prop_table_divide_all_equally, true) {
            @Override
            public void onClick(View v) {
                helper.dividedColWidth();
            }
        };
    }

    /**
     * Nothing needs syncing, since the item shows only fixed text.
     */
    @Override
    public void onPropertyChanged(int propertyChanges) {

    }
}
