/*
 * Builds a list row of two text buttons and forwards each tap to an abstract callback. The layout
 * is inflated only for a fresh row, while both listeners are rebound on every initView call so
 * that a recycled row calls this item.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.res.ViewIds;

import com.syrovia.view.menu.ItemBase;

/**
 * Row with the table selection buttons: select the table, select all cells. Subclasses supply what
 * each button does.
 */
public abstract class SelectAllAction extends ItemBase {
    protected SelectAllAction(Object key, Object value) {
        super(key, value);
    }

    /**
     * Any replacement layout needs TextViews under both location_table_ ids, because initView
     * casts each one to TextView.
     */
    protected int getLayoutId() {
        return com.syrovia.weidabase.R.layout.layout_item_table_cell_location4;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), null);
        }
        ((TextView) convertView.findViewById(ViewIds.location_table_select_table)).setOnClickListener(v -> onSelectTableClick());
        ((TextView) convertView.findViewById(ViewIds.location_table_select_all_cell)).setOnClickListener(v -> onSelectAllClick());
        return convertView;
    }

    public abstract void onSelectTableClick();

    public abstract void onSelectAllClick();
}
