/*
 * Offers a single action that divides the row heights of the owner table equally, through that
 * table's TableCellHelper.
 */
package com.syrovia.weidabase.prop.table;

import android.view.View;

import com.syrovia.editor.label.control.TableControl;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.utils.TableCellHelper;

public class PRowHeightDivided extends PropertyItem {
    public PRowHeightDivided(PropertyGroup group) {
        super(group);
        // The helper is resolved once here, so the button keeps acting on the table that owned the
        // item when it was built.
        final TableCellHelper helper = TableCellHelper.getTableCellHelper(getOwner(TableControl.class));
        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_row_height, R.string.wd_prop_table_divide_all_equally, true) {
            @Override
            public void onClick(View view) {
                helper.dividedRowHeight();
            }
        };
    }

    /**
     * Nothing shown here depends on the table's state, so there is nothing to refresh.
     */
    @Override
    public void onPropertyChanged(int changedType) {

    }
}
