/*
 * Shows a list row with a name on the left and a value on the right. setValue stores the value and
 * asks the row to redraw only when it actually changes, and initView writes the inherited shown
 * name and the stored value into the two text views each time the row is bound.
 */
package com.syrovia.weidabase.view;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.DzView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemCacheView extends ItemBase {
    public Object itemValue;

    public ItemCacheView(Object name, Object resID, Object value) {
        super(name, resID);
        itemValue = value;
    }

    /**
     * Redraws only on a real change: setting null clears a non-null value, and any other value is
     * compared with equals. Calling setValue("1 MB") twice therefore redraws once. The
     * builder-style return allows chaining.
     */
    public ItemCacheView setValue(Object o) {
        if (o == null) {
            if (itemValue != null) {
                itemValue = null;
                refreshView();
            }

        } else if (!o.equals(itemValue)) {
            itemValue = o;
            refreshView();
        }

        return this;
    }

    protected Object getShownValue() {
        return itemValue;
    }

    /**
     * 返回item的布局资源
     */
    protected int getLayoutResID() {
        return R.layout.layout_item_cache_value;
    }

    /**
     * 初始化view
     */
    @SuppressLint("InflateParams")
    protected View initView(View convertView, ViewGroup parent) {
        View contentView;
        // A recycled row is reused as is. A new one is inflated without a parent, which is why the
        // lint warning is suppressed.
        if (convertView == null) {
            contentView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
        } else {
            contentView = convertView;
        }
        IOSTextView txtName = (IOSTextView) contentView.findViewById(R.id.listitem_name);
        IOSTextView txtValue = (IOSTextView) contentView.findViewById(R.id.listitem_value);
        DzView.setViewContent(txtName, getShownName());
        DzView.setViewContent(txtValue, getShownValue());
        return contentView;
    }

}
