/*
 * Base for list screens that keeps a list view, its items adapter and a host activity reference
 * for subclasses to fill in, and routes new item lists into that view. The setAdapter overloads
 * funnel into one path: an ItemsBuilder or item list becomes an ItemsAdapter, which is installed
 * the first time and afterwards only has its items replaced, followed by a data-change
 * notification. A plain ListAdapter goes straight to the view and clears mAdapter. The
 * title-option click hooks do nothing unless overridden, and mListView must be assigned before any
 * setAdapter call has an effect.
 */
package com.syrovia.weidacore.base;

import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemListMargin;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;

public abstract class MyListViewClient extends DzActivity.ListProgressListener {
    protected MyListViewClient(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    protected MyListViewActivity mActivity;

    protected DzListView mListView;

    protected ItemsAdapter mAdapter;

    // 标题栏按钮单击事件。
    protected void onTitleOptionClick(View view) { }

    protected void onTitleOption2Click(View view) { }

    protected void onTitleOption3Click(View view) { }

    protected void onTitleOption5Click(View view) { }

    protected void setAdapter(ItemsBuilder items) {
        setAdapter(items.getAdapter());
    }

    protected void setAdapter(List<ItemBase> list) {
        // Pads a non-empty list with margin items at both ends, changing the caller's list; for
        // example [A, B] becomes [margin, A, B, margin], while an empty list is left empty.
        if (list.size() > 0) {
            if (!(list.get(0) instanceof ItemListMargin)) {
                list.add(0, new ItemListMargin());
            }
            if (!(list.get(list.size() - 1) instanceof ItemListMargin)) {
                list.add(new ItemListMargin());
            }
        }
        ItemsAdapter adapter = new ItemsAdapter(list);
        setAdapter(adapter);
    }

    protected void setAdapter(com.syrovia.view.menu.ItemsAdapter adapter) {
        if (mListView == null)
            return;
        if (mAdapter == null) {
            mAdapter = adapter;
            mListView.setAdapter(mAdapter);
        } else {
            // Keeps the first installed adapter attached to the view and copies the new adapter's
            // items into it, so the view is refreshed rather than given a new adapter.
            mAdapter.setItemList(adapter);
            mListView.notifyDataSetChanged();
        }

    }

    protected void setAdapter(ListAdapter adapter) {
        // Cleared even when the view is missing, so the next ItemsAdapter call installs its
        // adapter instead of updating one that is no longer shown.
        mAdapter = null;
        if (mListView == null)
            return;
        mListView.setAdapter(adapter);
    }

    protected void setPadding(int left, int top, int right, int bottom) {
        mListView.setPadding(left, top, right, bottom);
    }
}
