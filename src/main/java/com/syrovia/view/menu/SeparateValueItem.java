/*
 * A ListMenuItem that uses the separate-value row layout and returns null from getValue, so the
 * inherited binding receives no value text.
 */
package com.syrovia.view.menu;

import app.resources2.LayoutRes;

import java.util.List;

/**
 * 分段显示选择值的列表Item
 */
public abstract class SeparateValueItem extends ListMenuItem {

    /**
     * Passes a null display list.
     */
    public SeparateValueItem(Object key, int name, Object information) {
        this(key, name, information, null);
    }

    /**
     * 构造函数
     *
     * @param name        条目名称
     * @param value       条目的选择显示内容
     */
    public SeparateValueItem(Object key, int name, Object value, List displayList) {
        // Passes null as the first argument to ListMenuItem, followed by the key, name, value and
        // display list.
        super(null, key, name, value, displayList);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_item_separatevalue;
    }

    @Override
    protected Object getValue() {
        return null;
    }
}
