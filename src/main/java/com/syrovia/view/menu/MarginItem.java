/*
 * A non-clickable spacer row. With a nonzero height it gets full width and that height, converted
 * from dp to pixels on each bind.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.ScreenUtils;
import app.resources2.LayoutRes;

public class MarginItem extends NonInteractiveItem {

    private int height;

    public MarginItem() {
        this(0);
    }

    public MarginItem(int height) {
        super(null, null);
        this.height = height;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_item_list_margin_ios, null);

        }
        // A height of 0 leaves the layout params untouched, so the inflated layout decides the row
        // height.
        if (this.height != 0) {
            int px = ScreenUtils.dpToPx(parent.getContext(), this.height);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    px);
            view.setLayoutParams(lp);
        }
        return view;
    }
}
