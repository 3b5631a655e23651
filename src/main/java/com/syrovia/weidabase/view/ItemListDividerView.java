/*
 * A list item with no name or icon that only inflates the divider layout, and reuses the given
 * rootView when the list supplies one.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

/**
 *  列表分割线
 */
public class ItemListDividerView extends ItemBase {

    public ItemListDividerView() {
        super(null, null);
    }

    @Override
    protected View initView(View rootView, ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_divider, null);
        return rootView;
    }
}
