/*
 * Abstract row that inflates a layout with insert-column, delete-column and add-column text
 * buttons and sends each tap to its own overridable hook, which is empty by default.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public abstract class ItemTableCellLocation3Value extends ItemBase {

    protected ItemTableCellLocation3Value(Object itemIcon, Object itemName) {
        super(itemIcon, itemName);
    }

    /**
     * A replacement layout must hold all three column ids; a missing one makes findViewById return
     * null and the next call throw NullPointerException.
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_table_cell_location3;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused, and each bind replaces its listeners.
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }

        TextView viewInsertColumn = (TextView) view.findViewById(R.id.location_table_insert_column);
        viewInsertColumn.setOnClickListener(v -> onInsertColumnViewClick());

        TextView viewDeleteColumn = (TextView) view.findViewById(R.id.location_table_delete_column);
        viewDeleteColumn.setOnClickListener(v -> onDeleteColumnViewClick());

        TextView viewAddColumn = (TextView) view.findViewById(R.id.location_table_add_column);
        viewAddColumn.setOnClickListener(v -> onAddColumnViewClick());

        return view;
    }

    /**
     * Empty default; override it for an insert tap.
     */
    public void onInsertColumnViewClick() {
    }

    public void onDeleteColumnViewClick() {
    }

    public void onAddColumnViewClick() {
    }
}
