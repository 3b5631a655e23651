/*
 * Abstract row that inflates a layout with insert-row, delete-row and add-row text buttons and
 * sends each tap to its own overridable hook, which is empty by default.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public abstract class ItemTableCellLocation2Value extends ItemBase {

    protected ItemTableCellLocation2Value(Object itemIcon, Object itemName) {
        super(itemIcon, itemName);
    }

    /**
     * A replacement layout needs all three location_table row ids, because initView uses each
     * lookup without a null check.
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_table_cell_location2;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused, and each bind replaces the three listeners.
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }

        TextView viewInsertRow = (TextView) view.findViewById(R.id.location_table_insert_row);
        viewInsertRow.setOnClickListener(v -> onInsertRowViewClick());

        TextView viewDeleteRow = (TextView) view.findViewById(R.id.location_table_delete_row);
        viewDeleteRow.setOnClickListener(v -> onDeleteRowViewClick());

        TextView viewAddRow = (TextView) view.findViewById(R.id.location_table_add_row);
        viewAddRow.setOnClickListener(v -> onAddRowViewClick());

        return view;
    }

    /**
     * Empty default; override it to handle an insert tap.
     */
    public void onInsertRowViewClick() {
    }

    public void onDeleteRowViewClick() {
    }

    public void onAddRowViewClick() {
    }
}
