/*
 * Abstract row that inflates a layout with merge-cell and split-cell text buttons and sends each
 * tap to an overridable hook that does nothing by default.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public abstract class ItemTableCellLocation1Value extends ItemBase {

    protected ItemTableCellLocation1Value(Object itemIcon, Object itemName) {
        super(itemIcon, itemName);
    }

    /**
     * An override must still contain both location_table ids, because initView calls
     * setOnClickListener on each lookup without a null check.
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_table_cell_location1;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused, and its click listeners are replaced on each bind.
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }

        TextView viewMergeCell = (TextView) view.findViewById(R.id.location_table_merge_cell);
        viewMergeCell.setOnClickListener(v -> onMergeCellViewClick());

        TextView viewSplitCell = (TextView) view.findViewById(R.id.location_table_split_cell);
        viewSplitCell.setOnClickListener(v -> onSplitCellViewClick());

        return view;
    }

    /**
     * Empty default; subclasses override it to act on a merge tap.
     */
    public void onMergeCellViewClick() {
    }

    public void onSplitCellViewClick() {
    }
}
