/*
 * Shows a divider row whose side padding depends on the ItemMode. It has no key or name and, as an
 * ItemModifier, is not enabled or clickable.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.R;

public class ItemListADivider extends ItemModifier {

    /**
     * Defaults to Rectangle, which gives the divider zero side padding.
     */
    public ItemListADivider() {
        super(null, null);
        itemMode = ItemMode.Rectangle;
    }

    public ItemListADivider(ItemMode mode) {
        super(null, null);
        itemMode = mode;
    }

    private ItemMode itemMode;

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_divider_all_ios, null);
        }
        // Only the left and right padding are set, and the top and bottom padding of the view are
        // kept. RoundedRectangle uses view_horizontal_padding4 on both sides.
        switch (itemMode) {
            case RoundedRectangle:
                int padding = (int) ResourceUtils.getDimension(R.dimen.view_horizontal_padding4);
                convertView.setPadding(padding, convertView.getPaddingTop(), padding, convertView.getPaddingBottom());
                break;
            case Rectangle:
                convertView.setPadding(0, convertView.getPaddingTop(), 0, convertView.getPaddingBottom());
                break;
        }
        return convertView;
    }
}
