/*
 * A menu row with a name and an optional value object, whose leading icon shows a tinted checked
 * or unchecked mark. setSelected stores the flag and calls the inherited refreshView, and initView
 * reads that flag each time it binds the row, so the mark follows the latest setSelected call.
 */
package com.syrovia.weidacore.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DrawableUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidacore.R;

public class ItemSelectGroup extends ItemBase {

    private boolean     isSelected;
    private final boolean endIconVisible;
    public Object itemValue;

    public ItemSelectGroup(Object name, Object icon) {
        // Defaults: no value, and the end icon is visible.
        this(name, icon, null, true);
    }

    public ItemSelectGroup(Object name, Object icon, boolean endIconVisible) {
        this(name, icon, null, endIconVisible);
    }

    public ItemSelectGroup(Object name, Object icon, Object itemValue, boolean endIconVisible) {
        super(name, icon);
        this.itemValue = itemValue;
        this.endIconVisible = endIconVisible;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
        refreshView();
    }

    public boolean getIsSelected() {
        return isSelected;
    }

    protected Object getShownValue() {
        return itemValue;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            // A recycled view is reused as given; only when none is passed is the layout inflated,
            // and then with no parent attached.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_group, null);
        }

        // 图标
        IOSImageView iconView = view.findViewById(R.id.listitem_icon_begin);
        iconView.setVisibility(View.VISIBLE);
        // Both branches set a drawable, so a recycled view never keeps the previous row's mark:
        // check_select tinted with DZ_BASE_COLOR when selected, check_unselect tinted with
        // DZ_GRAY_COLOR otherwise.
        if (isSelected){
            iconView.setImageDrawable(DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.check_select),ResourceUtils.getColor(R.color.DZ_BASE_COLOR)));
        }else {
            iconView.setImageDrawable(DrawableUtils.tint(ResourceUtils.getDrawable(R.drawable.check_unselect),ResourceUtils.getColor(R.color.DZ_GRAY_COLOR)));
        }

        // 标题
        IOSTextView nameView = view.findViewById(R.id.listitem_name);
        // The cast requires itemName to be a String or null here.
        nameView.setText((String) itemName);

        return view;
    }
}
