/*
 * Abstract row that inflates a layout with select-table and select-all-cells text buttons and
 * sends each tap to an overridable hook that is empty by default.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public abstract class ItemTableCellLocation4Value extends ItemBase {

    protected ItemTableCellLocation4Value(Object itemIcon, Object itemName) {
        super(itemIcon, itemName);
    }

    /**
     * A replacement layout must contain both selection ids, because initView uses each lookup
     * without a null check.
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_table_cell_location4;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused, and its listeners are set again.
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }

        TextView viewSelectTable = (TextView) view.findViewById(R.id.location_table_select_table);
        viewSelectTable.setOnClickListener(v -> onSelectTableViewClick());

        TextView viewSelectAllCell = (TextView) view.findViewById(R.id.location_table_select_all_cell);
        viewSelectAllCell.setOnClickListener(v -> onSelectAllCellViewClick());

        return view;
    }

    /**
     * Empty default; override it to react to a select-table tap.
     */
    public void onSelectTableViewClick() {
    }

    public void onSelectAllCellViewClick() {
    }
}
