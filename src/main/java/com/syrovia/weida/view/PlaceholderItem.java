package com.syrovia.weida.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import com.syrovia.view.menu.NonInteractiveItem;

/**
 * An empty row that keeps space at the end of a list, so the last rows are not hidden behind
 * the bottom buttons.
 */
public class PlaceholderItem extends NonInteractiveItem {

    public PlaceholderItem(Object key, Object name) {
        super(key, name);
    }

    @Override
    protected View initView(View v, ViewGroup parent) {
        // A recycled Space is reused as it is. Any other view is replaced by a full-width spacer
        // 120 pixels high.
        if (!(v instanceof Space)) {
            v = new Space(parent.getContext());
            v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));
        }
        return v;
    }
}
