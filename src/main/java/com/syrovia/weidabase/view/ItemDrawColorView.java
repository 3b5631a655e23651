/*
 * Shows a strip of colors as a list row. The colors come from a Ribbon.RibbonColor supplied at
 * construction, and they are handed to a ColorStripView each time the row is bound; the two
 * getters expose the same colors as hex strings or ints.
 */
package com.syrovia.weidabase.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.cloud.ribbon.Ribbon;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

import java.util.List;

public class ItemDrawColorView extends ItemBase {

    private final Ribbon.RibbonColor mRibbonColor;

    public ItemDrawColorView(Object itemName, Object beginIcon, Ribbon.RibbonColor ribbonColor) {
        super(itemName, beginIcon);
        mRibbonColor = ribbonColor;
    }

    public List<String> getColorHexStringList() {
        // Returns null rather than an empty list when no ribbon color was given.
        if (mRibbonColor == null) {
            return null;
        }
        return mRibbonColor.getColorHexList();
    }

    public List<Integer> getColorList() {
        // Same null rule as the hex list; this is the list the strip view receives.
        if (mRibbonColor == null) {
            return null;
        }
        return mRibbonColor.getColorList();
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_draw_color_value;
    }

    @SuppressLint("InflateParams")
    protected View initView(View convertView, ViewGroup parent) {
        View contentView;
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        } else {
            contentView = convertView;
        }
        ColorStripView csv = (ColorStripView) contentView.findViewById(R.id.csv);
        // With no ribbon color, the strip receives null.
        csv.setColorList(getColorList());
        return contentView;
    }

}
