/*
 * Base client for a list screen with pull-to-refresh, held in mActivity.refreshLayout. The
 * setAdapter overloads pad menu items with ItemListMargin entries and route them into mListView,
 * keeping one ItemsAdapter in mAdapter that later menus reuse. mActivity and mListView are not set
 * here and must be non-null before use.
 */
package com.syrovia.view;

import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.common.DzArrays;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemListMargin;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
abstract public class DzListViewClient extends DzActivity.ListProgressListener {

    protected DzListViewActivity mActivity;
    protected DzListView mListView;
    protected ItemsAdapter mAdapter;

    protected DzListViewClient(DzActivity.ActivityCallback l) {
        super(l);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 以下Menu相关的方法
    ///////////////////////////////////////////////////////////////////////////
    protected void setAdapter(ItemsBuilder itemBuilder) {
        // A null builder is ignored. Otherwise margin items are added to the list from getItems
        // before getAdapter is called, both at the start and at the end unless already there.
        if (itemBuilder != null) {
            List<ItemBase> menu = itemBuilder.getItems();
            if (!DzArrays.isEmptyCollection(menu)) {
                if (!(menu.get(0) instanceof ItemListMargin)) {
                    menu.add(0, new ItemListMargin());
                }
                if (!(menu.get(menu.size() - 1) instanceof ItemListMargin)) {
                    menu.add(new ItemListMargin());
                }
            }
            setAdapter(itemBuilder.getAdapter());
        }
    }

    // The leading margin here is built with 16 and the trailing one with the default. For example,
    // [A] becomes [Margin(16), A, Margin()].
    protected void setAdapter(List<ItemBase> menu) {
        if (!DzArrays.isEmptyCollection(menu)) {
            if (!(menu.get(0) instanceof ItemListMargin)) {
                menu.add(0, new ItemListMargin(16));
            }
            if (!(menu.get(menu.size() - 1) instanceof ItemListMargin)) {
                menu.add(new ItemListMargin());
            }
        }
        setAdapter(new ItemsAdapter(menu));
    }

    // The first ItemsAdapter is installed; later ones pass their items to the existing adapter
    // through setItemList and refresh the list.
    protected void setAdapter(ItemsAdapter adapter) {
        if (mAdapter == null) {
            mAdapter = adapter;
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setItemList(adapter);
            mListView.notifyDataSetChanged();
        }
    }

    // Clears mAdapter so the next ItemsAdapter call installs its adapter again.
    protected void setAdapter(ListAdapter adapter) {
        mAdapter = null;
        mListView.setAdapter(adapter);
    }

    protected void setPadding(int l, int t, int r, int b) {
        mListView.setPadding(l, t, r, b);
    }

    protected void setRefreshEnable(boolean enable) {
        mActivity.refreshLayout.setEnabled(enable);
    }

    // Stops the refresh indicator only when one is running.
    protected void refreshIsFinish() {
        if (mActivity.refreshLayout.isRefreshing()) {
            mActivity.refreshLayout.setRefreshing(false);
        }
    }

    protected void onTitleOptionClick(View view) { }
    protected void onTitleOption2Click(View view) { }
    protected void onTitleOption3Click(View view) { }
}
