/*
 * An abstract list item with four icon buttons, for previous page, next page, layer top and layer
 * bottom. Each button forwards its click to an empty hook that subclasses override, and the
 * listeners are attached again on every initView call.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

/**
 * 对齐方式选择控件 4个Value
 */
public abstract class ItemLocation4Value extends ItemBase {

    protected ItemLocation4Value(Object name, Object icon) {
        super(name, icon);
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_location4;
    }

    @Override
    protected View initView(View rootView, ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);

        // The single variable iv is reused for all four lookups, so each id must resolve to an
        // ImageView.
        ImageView iv = (ImageView) rootView.findViewById(R.id.location_last_page);
        iv.setOnClickListener(v -> onLastPageViewClick());
        iv = (ImageView) rootView.findViewById(R.id.location_next_page);
        iv.setOnClickListener(v -> onNextPageViewClick());
        iv = (ImageView) rootView.findViewById(R.id.location_layer_top);
        iv.setOnClickListener(v -> onLayerTopViewClick());
        iv = (ImageView) rootView.findViewById(R.id.location_layer_bottom);
        iv.setOnClickListener(v -> onLayerBottomViewClick());
        return rootView;
    }

    /**
     * All four hooks are empty by default.
     */
    public void onLastPageViewClick() {
    }

    public void onNextPageViewClick() {
    }

    public void onLayerTopViewClick() {
    }

    public void onLayerBottomViewClick() {
    }
}
