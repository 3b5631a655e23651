/*
 * A non-clickable row that shows a hint text in the view with the header hint id, inflated from
 * its own layout. The first inflated view stores its top and bottom padding in static fields. Each
 * bind then zeroes the vertical padding for a nameless item and restores it for a named one,
 * including on recycled views.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;
import com.syrovia.view.ViewUtils;

public class HinterItem extends NonInteractiveItem {

    protected static int hinterPaddingTop = -1;

    protected static int hinterPaddingBottom = -1;

    public HinterItem(Object name) {
        super(null, name);
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_hinter_ios, null);

            if (hinterPaddingTop < 0) {
                hinterPaddingTop = view.getPaddingTop();
                hinterPaddingBottom = view.getPaddingBottom();
            }
        }
        TextView hintView = view.findViewById(ViewIds.ioslv_header_hint);
        if (itemName == ItemsBuilder.NO_NAME) {
            hintView.setVisibility(View.GONE);
            view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
        } else {
            view.setPadding(view.getPaddingLeft(), hinterPaddingTop, view.getPaddingRight(), hinterPaddingBottom);
            // The hint stays visible only if setTextContent reports that it set content.
            hintView.setVisibility(ViewUtils.setTextContent(hintView, getShownName()) ? View.VISIBLE : View.GONE);
        }
        return view;
    }
}
