/*
 * An abstract list item that inflates a row of four alignment controls and forwards each control's
 * click to an empty hook method that subclasses override. initView attaches the listeners on every
 * call, including when a reused rootView is passed in.
 */
package com.syrovia.weidabase.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

/**
 * 对齐方式选择控件 1个Value
 */
public abstract class ItemLocation1Value extends ItemBase {

    protected ItemLocation1Value(Object name, Object icon) {
        super(name, icon);
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_location1;
    }

    @Override
    protected View initView(View rootView, ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);

        // The top control is looked up as a RelativeLayout while the other three are ImageViews,
        // so each cast must match the view type in the layout.
        RelativeLayout l = (RelativeLayout) rootView.findViewById(R.id.location_top);
        l.setOnClickListener(v -> onTopViewClick());
        ImageView iv = (ImageView) rootView.findViewById(R.id.location_horizontal_center);
        iv.setOnClickListener(v -> onHorizontalCenterViewClick());
        iv = (ImageView) rootView.findViewById(R.id.location_vertical_center);
        iv.setOnClickListener(v -> onVerticalCenterViewClick());
        iv = (ImageView) rootView.findViewById(R.id.location_fill);
        iv.setOnClickListener(v -> onFillViewClick());
        return rootView;
    }

    /**
     * Each click hook does nothing unless a subclass overrides it.
     */
    public void onTopViewClick() {
    }

    public void onHorizontalCenterViewClick() {
    }

    public void onVerticalCenterViewClick() {
    }

    public void onFillViewClick() {
    }
}
