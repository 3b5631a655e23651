/*
 * An abstract list item with three area controls (left, select all, right) and four horizontal
 * alignment icons, each forwarding its click to an empty hook that subclasses override. The four
 * icons are tinted from color resource ids stored by the setters. The tint is applied only inside
 * initView, so a setter has to run before the view is built or refreshed for its color to show.
 * The default id of 0 is resolved through ResourceUtils.getColor like any other id.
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
 * 对齐方式选择控件 2个Value
 */
public abstract class ItemLocation2Value extends ItemBase {
    /**
     * Each color field holds a color resource id, passed through ResourceUtils.getColor in initView.
     * Its default of 0 is used if no setter runs first.
     */
    private int mAlignHorLeftViewColor;
    private ImageView mAlignHorLeftView;
    private int mAlignHorCenterViewColor;
    private ImageView mAlignHorCenterView;
    private int mAlignHorRightViewColor;
    private ImageView mAlignHorRightView;
    private int mAlignHorGapViewColor;
    private ImageView mAlignHorGapView;

    protected ItemLocation2Value(Object name, Object icon) {
        super(name, icon);
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_location2;
    }

    @Override
    protected View initView(View rootView, ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);

        // The variable l is reused for all three areas, so each of the three ids must resolve to a
        // RelativeLayout.
        RelativeLayout l = (RelativeLayout) rootView.findViewById(R.id.location_left);
        l.setOnClickListener(v -> onLeftViewClick());
        l = (RelativeLayout) rootView.findViewById(R.id.location_select_all);
        l.setOnClickListener(v -> onSelectAllView());
        l = (RelativeLayout) rootView.findViewById(R.id.location_right);
        l.setOnClickListener(v -> onRightViewClick());
        mAlignHorLeftView = (ImageView) rootView.findViewById(R.id.location_align_horizontal_left);
        mAlignHorLeftView.setOnClickListener(v -> onAlignHorLeftViewClick());
        // ColorStateList.valueOf yields a single-state list, so the icon keeps the same tint
        // whether it is pressed, focused or in its normal state.
        mAlignHorLeftView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignHorLeftViewColor)));
        mAlignHorCenterView = (ImageView) rootView.findViewById(R.id.location_align_horizontal_center);
        mAlignHorCenterView.setOnClickListener(v -> onAlignHorCenterViewClick());
        mAlignHorCenterView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignHorCenterViewColor)));
        mAlignHorRightView = (ImageView) rootView.findViewById(R.id.location_align_horizontal_right);
        mAlignHorRightView.setOnClickListener(v -> onAlignHorRightViewClick());
        mAlignHorRightView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignHorRightViewColor)));
        mAlignHorGapView = (ImageView) rootView.findViewById(R.id.location_align_horizontal_gap);
        mAlignHorGapView.setOnClickListener(v -> onAlignHorGapViewClick());
        mAlignHorGapView.setImageTintList(ColorStateList.valueOf(ResourceUtils.getColor(mAlignHorGapViewColor)));
        return rootView;
    }

    /**
     * The setter only stores the id and does not touch a view that is already built. The new tint
     * appears on the next initView call. The same holds for the other three color setters.
     */
    public void setAlignHorLeftViewColor(int colorNormal) {
        mAlignHorLeftViewColor = colorNormal;
    }

    public void setAlignHorCenterViewColor(int colorNormal) {
        mAlignHorCenterViewColor = colorNormal;
    }

    public void setAlignHorRightViewColor(int colorNormal) {
        mAlignHorRightViewColor = colorNormal;
    }

    public void setAlignHorGapViewColor(int colorNormal) {
        mAlignHorGapViewColor = colorNormal;
    }

    /**
     * Each hook is empty by default, so a click does nothing until a subclass overrides the
     * matching method.
     */
    public void onLeftViewClick() {
    }

    public void onSelectAllView() {
    }

    public void onRightViewClick() {
    }

    public void onAlignHorLeftViewClick() {
    }

    public void onAlignHorGapViewClick() {
    }

    public void onAlignHorCenterViewClick() {
    }

    public void onAlignHorRightViewClick() {
    }
}
