/*
 * A row showing a begin icon, a name, a value and an end accessory icon, built from a layout that
 * subclasses can replace. endIconVisible decides both whether the accessory is shown and which
 * color the value text uses. Name color and value text size are applied only when their getters
 * return something other than -1. A click on the icon goes through onIconClick to the item's click
 * handling.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;

public class ItemCommonView extends ItemBase {
    /**
     * When true, the accessory is shown and the value uses the base color; when false, the
     * accessory is hidden and the value is gray.
     */
    private final boolean endIconVisible;//default endIconVisible is true;
    public Object itemValue;

    public ItemCommonView(Object itemName, Object itemValue) {
        this(null, itemName, itemValue, true);
    }

    public ItemCommonView(Object itemName, Object itemValue, boolean endIconVisible) {
        this(null, itemName, itemValue, endIconVisible);
    }

    public ItemCommonView(Object icon, Object itemName, Object itemValue, boolean endIconVisible) {
        super(icon, itemName);
        this.itemValue = itemValue;
        this.endIconVisible = endIconVisible;
    }


    /**
     * Null-safe comparison with a refresh only on change; returns this for chaining.
     */
    public ItemCommonView setValue(Object value) {
        if (null == value) {
            if (itemValue != null) {
                itemValue = null;
                refreshView();
            }
        } else {
            if (!value.equals(itemValue)) {
                itemValue = value;
                refreshView();
            }
        }
        return this;
    }

    protected Object getShownValue() {
        return itemValue;
    }

    @Override
    protected View initView(View v, ViewGroup parent) {
        if (v == null) {
            // A reused view is not checked, so it must come from the same layout, because every ID
            // below is looked up and used without a null check.
            v = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        }
        View vv = v;
        IOSImageView iconView = v.findViewById(R.id.listitem_icon_begin);
        // vv is needed because the lambda cannot capture v, which is reassigned above; the item
        // view, not the icon, is passed on.
        iconView.setOnClickListener((view) -> onIconClick(vv));
        IOSTextView nameView = v.findViewById(R.id.listitem_name);
        // -1 keeps the color set in the layout.
        if (getNameColor() != -1) {
            nameView.setTextColor(getNameColor());
        }
        IOSTextView valueView = v.findViewById(R.id.listitem_value);
        if (getValueTextSize() != -1) {
            valueView.setTextSize(getValueTextSize());
        }
        IOSImageView accessoryView = v.findViewById(R.id.listitem_icon_end);
        // The icon is hidden when setViewContent reports that nothing was set for beginIcon.
        if (DzView.setViewContent(iconView, beginIcon)) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        DzView.setViewContent(nameView, getShownName());
        DzView.setViewContent(valueView, getShownValue());
        if (endIconVisible) {
            accessoryView.setVisibility(View.VISIBLE);
            valueView.setTextColor(ResourceUtils.getColor(R.color.DZ_BASE_COLOR));
        } else {
            accessoryView.setVisibility(View.GONE);
            valueView.setTextColor(ResourceUtils.getColor(R.color.DZ_GRAY_COLOR));
        }
        accessoryView.setVisibility(endIconVisible ? View.VISIBLE : View.GONE);
        return v;
    }

    /**
     * Called when the begin icon is clicked; handled like a click on the item view.
     * @param v the item view
     */
    public void onIconClick(View v) {
        onClick(v);
    }

    /**
     * Returns -1 to keep the layout's color; subclasses return a color to override it.
     */
    public int getNameColor() {
        return -1;
    }

    public float getValueTextSize() {
        return -1;
    }

    /**
     * 子类重写
     *
     * @return R.layout 中的某个 layout
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_common_value;
    }
}
