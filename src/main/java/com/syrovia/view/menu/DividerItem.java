/*
 * A non-clickable list row that only shows a divider. A recycled view is returned unchanged, and a
 * new one is inflated from the divider layout when none is passed.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.resources2.LayoutRes;

public class DividerItem extends NonInteractiveItem {

    public DividerItem() {
        super(null, null);
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_divider_ios, null);
        }
        return view;
    }
}
