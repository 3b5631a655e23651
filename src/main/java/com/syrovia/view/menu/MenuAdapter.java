/*
 * Extends ItemsAdapter with read access to its items, replacement from an ItemsBuilder or from
 * another MenuAdapter, and a remembered Activity that copyFrom carries over together with the
 * items.
 */
package com.syrovia.view.menu;

import android.app.Activity;

import java.util.List;

/**
 * 菜单列表的Adapter：列表项可以整体替换（setItems、copyFrom），替换后刷新列表。
 */
public class MenuAdapter extends ItemsAdapter {

    protected Activity activity;

    public MenuAdapter() {
        super();
    }

    public MenuAdapter(List<ItemBase> items) {
        super(items);
    }

    public List<ItemBase> getItems() {
        return getItemList();
    }

    public void setItems(ItemsBuilder builder) {
        setItems(builder.getItems());
    }

    /**
     * 使用另一个Adapter的列表项并刷新。
     */
    public void copyFrom(MenuAdapter adapter) {
        setItems(adapter.getItems());
        // The Activity is taken after the items, so both adapters then point to the same screen;
        // it stays null if the source was never bound.
        activity = adapter.activity;
    }

    /**
     * 记录列表所在的界面。
     */
    public void bindActivity(Activity activity) {
        this.activity = activity;
    }

}
