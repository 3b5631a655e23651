/*
 * List item that shows its options in an IOSSeparateView and keeps the selected index. initView
 * fills the segmented view with the options and current selection. The change listener exists only
 * between onAttachedToWindow and onDetachedFromWindow. Each user change sets the index and then
 * runs onValueChanged, onSelectionChanged and onItemChanged in turn, and the last of these is
 * empty.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;

import com.syrovia.view.ViewIds;
import com.syrovia.view.ios.IOSSeparateView;
import com.syrovia.view.ios.IOSStyleView;

import java.util.List;

/**
 * 以分段按钮（IOSSeparateView，listitem_separate）显示一组选项的列表项：点击选项时选中它并通知
 * onValueChanged → onSelectionChanged → onItemChanged（子类覆盖其中之一）。
 */
public abstract class ListMenuItem extends NameValueItem {

    /**
     * 选项内容：字符串（以分号分隔）、字符串数组、列表或字符串资源ID。
     */
    protected Object items;
    protected int selectedIndex;

    public ListMenuItem(Object icon, Object name, int selectedIndex, Object items, List displayList) {
        super(icon, name, null, View.GONE);
        this.selectedIndex = selectedIndex;
        // A non-null displayList replaces items entirely as the options shown.
        this.items = displayList != null ? displayList : items;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * 设置选中项并刷新分段按钮。
     */
    public void setSelectedIndex(int index) {
        // An unchanged index is ignored. When getChild finds no segmented view only the field
        // changes, and initView applies it when the view is built.
        if (selectedIndex != index) {
            selectedIndex = index;
            IOSSeparateView separateView = getChild(ViewIds.listitem_separate);
            if (separateView != null) {
                separateView.setSelectedIndex(index);
            }
        }
    }

    public void setValue(int index) {
        setSelectedIndex(index);
    }

    public void setSelection(int index) {
        setSelectedIndex(index);
    }

    public void updateSelection(int index) {
        setSelectedIndex(index);
    }

    /**
     * 点击了分段按钮中的一项：默认选中它，再通知onSelectionChanged。
     */
    protected void onValueChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
        setSelectedIndex(newValue);
        onSelectionChanged(v, oldValue, newValue, changeType);
    }

    protected void onSelectionChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
        onItemChanged(v, oldIndex, newIndex, changeType);
    }

    protected void onItemChanged(View v, int oldValue, int newValue, IOSStyleView.OnChangeType changeType) {
    }

    @Override
    protected View initView(View convertView, ViewGroup parent) {
        View view = super.initView(convertView, parent);
        if (view != null) {
            IOSSeparateView separateView = view.findViewById(ViewIds.listitem_separate);
            if (separateView != null) {
                // Options and selection are set on every bind, so a reused convertView shows this
                // item's values.
                separateView.setSeparates(items);
                separateView.setSelectedIndex(selectedIndex);
            }
        }
        return view;
    }

    @Override
    protected void onAttachedToWindow(View view) {
        super.onAttachedToWindow(view);
        IOSSeparateView separateView = getChild(ViewIds.listitem_separate);
        if (separateView != null) {
            separateView.setOnChangedListener((v, oldValue, newValue, changeType) -> {
                // Changes that arrive when the item has no view are dropped.
                if (getView() != null) {
                    onValueChanged(v, oldValue, newValue, changeType);
                }
            });
        }
    }

    @Override
    protected void onDetachedFromWindow(View view) {
        IOSSeparateView separateView = getChild(ViewIds.listitem_separate);
        if (separateView != null) {
            // Clearing the listener before super keeps a detached view from reporting into this
            // item.
            separateView.setOnChangedListener(null);
        }
        super.onDetachedFromWindow(view);
    }
}
