/*
 * Inflates a fixed divider layout for a list row and binds no data to it; a passed-in view is
 * returned unchanged.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.R;

/**
 * IOS风格的ListItem显示
 */
public class ItemListDivider extends ItemModifier {

    public ItemListDivider() {
        super(null, null);
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_divider_ios, null);
        }
        return convertView;
    }
}
