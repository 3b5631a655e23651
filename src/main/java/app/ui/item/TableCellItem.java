/*
 * Inflates a row with merge and split cell buttons and forwards each tap to an abstract callback
 * for the subclass to handle.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.view.menu.ItemBase;

public abstract class TableCellItem extends ItemBase {
    protected TableCellItem(Object key, Object value) {
        super(key, value);
    }

    public abstract void onMergeCellClick();

    public abstract void onSplitCellClick();

    protected int getLayoutId() {
        return Layout2.layout_item_table_cell_location1;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }

        // Listeners are set again on every bind, so a recycled row reports taps to the item now
        // bound to it.
        TextView merge = convertView.findViewById(ViewIds.location_table_merge_cell);
        merge.setOnClickListener(v -> onMergeCellClick());

        TextView split = convertView.findViewById(ViewIds.location_table_split_cell);
        split.setOnClickListener(v -> onSplitCellClick());

        return convertView;
    }
}
