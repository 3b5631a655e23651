/*
 * Shows a blank spacer row. Each time the row is bound, the height of its inner view is set from
 * mItemHeight.
 */
package com.syrovia.weidabase.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemEmptyView extends ItemBase {

    /**
     * This is the LayoutParams height, which is in pixels. It is public and read on every bind, so
     * a change takes effect the next time the row is bound.
     */
    public int mItemHeight;

    public ItemEmptyView(Object name, Object resID) {
        // Delegates to the three-argument constructor with a default height of 40.
        this(name, resID, 40);
    }

    public ItemEmptyView(Object name, Object resID, int height) {
        super(name, resID);
        this.mItemHeight = height;
    }

    /**
     * 返回item的布局资源
     */
    protected int getLayoutResID() {
        return R.layout.layout_empty_item;
    }

    /**
     * 初始化view
     */
    @SuppressLint("InflateParams")
    protected View initView(View convertView, ViewGroup parent) {
        View contentView;
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        } else {
            contentView = convertView;
        }

        View emptyView = contentView.findViewById(R.id.item_view);
        ViewGroup.LayoutParams params = emptyView.getLayoutParams();
        // A recycled row is resized too, so rows of different heights can share views.
        params.height = mItemHeight;
        emptyView.setLayoutParams(params);


        return contentView;
    }

}
