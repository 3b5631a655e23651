/*
 * An abstract list item with a bottom area control and four vertical alignment icons (top, center,
 * bottom, gap), each forwarding its click to an empty hook that subclasses override. Each icon is
 * tinted from the color resource id its setter stored, and the tint is resolved only when initView
 * runs. Colors therefore have to be set before the view is built or refreshed. Any color left
 * unset is looked up with id 0.
 */
package com.syrovia.weidabase.view;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

/**
 * 对齐方式选择控件 3个Value
 */
public abstract class ItemLocation3Value extends ItemBase {
    /**
     * Each color field holds a color resource id, resolved through ResourceUtils.getColor when the
     * view is built. It stays 0 until its setter runs.
     */
    private int mAlignVerTopViewColor;
    private ImageView mAlignVerTopView;
    private int mAlignVerCenterViewColor;
    private ImageView mAlignVerCenterView;
    private int mAlignVerBottomViewColor;
    private ImageView mAlignVerBottomView;
    private int mAlignVerGapViewColor;
    private ImageView mAlignVerGapView;

    protected ItemLocation3Value(Object name, Object icon) {
        super(name, icon);
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_location3;
    }

    @Override
    protected View initView(View rootView, ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);

        // The bottom control is a RelativeLayout, while the four alignment controls are ImageViews
        // kept in fields.
        RelativeLayout l = (RelativeLayout) rootView.findViewById(R.id.location_bottom);
        l.setOnClickListener(v -> onBottomViewClick());
        mAlignVerTopView = (ImageView) rootView.findViewById(R.id.location_align_vertical_top);
        mAlignVerTopView.setOnClickListener(v -> onAlignVerTopViewClick());
        // The tint is a single-state ColorStateList, so the icon shows one color in every state.
        mAlignVerTopView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignVerTopViewColor)));
        mAlignVerCenterView = (ImageView) rootView.findViewById(R.id.location_align_vertical_center);
        mAlignVerCenterView.setOnClickListener(v -> onAlignVerCenterViewClick());
        mAlignVerCenterView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignVerCenterViewColor)));
        mAlignVerBottomView = (ImageView) rootView.findViewById(R.id.location_align_vertical_bottom);
        mAlignVerBottomView.setOnClickListener(v -> onAlignVerBottomViewClick());
        mAlignVerBottomView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignVerBottomViewColor)));
        mAlignVerGapView = (ImageView) rootView.findViewById(R.id.location_align_vertical_gap);
        mAlignVerGapView.setOnClickListener(v -> onAlignVerGapViewClick());
        mAlignVerGapView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignVerGapViewColor)));
        return rootView;
    }

    /**
     * Only stores the id. An already-built view keeps its old tint until initView runs again, and
     * the other three setters behave the same way.
     */
    public void setAlignVerTopViewColor(int colorNormal) {
        mAlignVerTopViewColor = colorNormal;
    }

    public void setAlignVerCenterViewColor(int colorNormal) {
        mAlignVerCenterViewColor = colorNormal;
    }

    public void setAlignVerBottomViewColor(int colorNormal) {
        mAlignVerBottomViewColor = colorNormal;
    }

    public void setAlignVerGapViewColor(int colorNormal) {
        mAlignVerGapViewColor = colorNormal;
    }

    /**
     * Each hook is empty by default, so a click does nothing unless a subclass overrides it.
     */
    public void onBottomViewClick() {
    }

    public void onAlignVerTopViewClick() {
    }

    public void onAlignVerGapViewClick() {
    }

    public void onAlignVerCenterViewClick() {
    }

    public void onAlignVerBottomViewClick() {
    }
}
