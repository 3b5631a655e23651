/*
 * Builds a list row of three text buttons for table columns and forwards each tap to an abstract
 * callback. The delete button id calls onRemoveColumnClick, while insert and add call methods of
 * matching names. Listeners are rebound on every initView call, including for a recycled row.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ViewIds;

import com.syrovia.view.menu.ItemBase;

/**
 * Row with the table column buttons: insert, delete and add a column. Subclasses supply what each
 * button does.
 */
public abstract class TableColumnAction extends ItemBase {
    protected TableColumnAction(Object key, Object value) {
        super(key, value);
    }

    protected int getLayoutId() {
        // A replacement layout must provide the insert, delete and add column ids as TextViews;
        // initView casts to that type.
        return com.syrovia.weidabase.R.layout.layout_item_table_cell_location3;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with a null parent, so the XML root's layout_ attributes are not applied.
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        ((TextView) convertView.findViewById(ViewIds.location_table_insert_column)).setOnClickListener(v -> onInsertColumnClick());
        ((TextView) convertView.findViewById(ViewIds.location_table_delete_column)).setOnClickListener(v -> onRemoveColumnClick());
        ((TextView) convertView.findViewById(ViewIds.location_table_add_column)).setOnClickListener(v -> onAddColumnClick());
        return convertView;
    }

    public abstract void onInsertColumnClick();

    public abstract void onRemoveColumnClick();

    public abstract void onAddColumnClick();
}
