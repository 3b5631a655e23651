/*
 * Shows one color swatch as a list row. The item name holds the color as an int and is painted as
 * a rounded rectangle, while a fixed flag decides whether the selection mark is visible.
 */
package com.syrovia.weidabase.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzBackgroundDrawable;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemColorView extends ItemBase {

    /**
     * Fixed at construction, so changing which color is selected means building new items.
     */
    private final boolean mSelectedColor;

    public ItemColorView(Object itemName, Object beginIcon, boolean isSelectedColor) {
        super(itemName, beginIcon);
        mSelectedColor = isSelectedColor;
    }

    public int getColor() {
        // itemName must be an Integer here; any other type, or null, fails the cast.
        return (int) itemName;
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_color_value;
    }

    @SuppressLint("InflateParams")
    protected View initView(View convertView, ViewGroup parent) {
        View contentView;
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        } else {
            contentView = convertView;
        }
        IOSImageView colorView = contentView.findViewById(R.id.color_view);
        IOSImageView selectedView = contentView.findViewById(R.id.selectd_view);
        // 设置color view的颜色
        if (colorView != null) {
            // Uses the same int as getColor, so the swatch and the reported color always agree.
            colorView.setBackground(DzBackgroundDrawable.createRectangleWithCorner((int) itemName, true,
                    true, 8));
        }

        // 当isSelected状态为true的时候showSelectedView
        if (mSelectedColor) {
            selectedView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the mark's space, so selected and unselected rows
            // lay out the same.
            selectedView.setVisibility(View.INVISIBLE);
        }

        return contentView;
    }
}
