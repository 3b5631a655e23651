/*
 * Shows a blank spacer row between list items, optionally with a fixed height in dip that is
 * converted to pixels on each bind.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzDisplay;
import com.syrovia.view.R;

/**
 * 补充列表项间隔
 */
public class ItemListMargin extends ItemModifier {
    /**
     * In dip; 0 keeps the height from the layout.
     */
    private int height = 0;

    public ItemListMargin() {
        this(0);
    }

    public ItemListMargin(int height) {
        super(null, null);
        this.height = height;
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_list_margin_ios,
                    null);
        }
        if (height != 0) {
            // Converted with the parent's context, so the pixel height follows the screen density.
            int heightPx = DzDisplay.dip2px(parent.getContext(), height);
            convertView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx));
        }
        return convertView;
    }
}
