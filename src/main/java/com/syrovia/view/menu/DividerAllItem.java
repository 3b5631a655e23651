/*
 * A non-clickable list row that shows a full-width divider inflated from its own layout. The
 * chosen ItemMode changes only the horizontal padding, and top and bottom padding stay as the
 * layout set them.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DimenResourceIds;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;

public class DividerAllItem extends NonInteractiveItem {

    /**
     * Set at construction. RoundedRectangle insets the divider on both sides, and Rectangle lets
     * it reach the edges.
     */
    private ItemMode mode = ItemMode.Rectangle;

    public DividerAllItem(ItemMode mode) {
        super(null, null);
        this.mode = mode;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_divider_all_ios, null);
        }
        // Padding is reapplied on every bind, so a recycled view takes the current item's mode
        // rather than the one it was inflated for.
        switch (mode) {
            case RoundedRectangle:
                int padding = (int) ResourceUtils.getDimension(DimenResourceIds.view_horizontal_padding4);
                view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
                break;
            case Rectangle:
                view.setPadding(0, view.getPaddingTop(), 0, view.getPaddingBottom());
                break;
            default:
                break;
        }
        return view;
    }
}
