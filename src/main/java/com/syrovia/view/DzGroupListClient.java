/*
 * Base client for a list screen with a segmented group selector above the list. The setAdapter
 * overloads route menu items or a plain ListAdapter into mListView, and an ItemsAdapter is kept in
 * mAdapter so later menus reuse it. Group calls forward to the IOSSegmentView in mGroupView. The
 * fields are not set here and must be non-null before these methods are called. The empty
 * onGroupChanged and onTitleOption*Click methods are hooks for subclasses.
 */
package com.syrovia.view;

import android.view.View;
import android.widget.ListAdapter;

import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.ItemListMargin;
import com.syrovia.view.menu.ItemsAdapter;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess"})
abstract public class DzGroupListClient extends DzActivity.ListProgressListener {

    protected DzGroupListActivity mActivity;
    protected DzListView mListView;
    protected ItemsAdapter mAdapter;
    protected IOSSegmentView mGroupView;

    protected DzGroupListClient(DzActivity.ActivityCallback l) {
        super(l);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 以下Menu相关的方法
    ///////////////////////////////////////////////////////////////////////////
    protected void setAdapter(ItemsBuilder itemBuilder) {
        // Unlike the List overload, this path adds no margin items; it passes the builder's
        // adapter straight on.
        setAdapter(itemBuilder.getAdapter());
    }

    // Wraps a non-empty menu with ItemListMargin entries at both ends unless they are already
    // there. The caller's list is changed in place, and a null list throws on size(). For example,
    // [A, B] becomes [Margin, A, B, Margin].
    protected void setAdapter(List<ItemBase> menu) {
        if (menu.size() > 0) {
            if (!(menu.get(0) instanceof ItemListMargin)) {
                menu.add(0, new ItemListMargin());
            }
            if (!(menu.get(menu.size() - 1) instanceof ItemListMargin)) {
                menu.add(new ItemListMargin());
            }
        }
        setAdapter(new ItemsAdapter(menu));
    }

    // The first ItemsAdapter is installed on the list. Later ones only hand their items to the
    // existing adapter through setItemList, followed by a refresh, so the list keeps a single
    // adapter object.
    protected void setAdapter(ItemsAdapter adapter) {
        if (mAdapter == null) {
            mAdapter = adapter;
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.setItemList(adapter);
            mListView.notifyDataSetChanged();
        }
    }

    // Clearing mAdapter makes the next ItemsAdapter overload install its adapter again, instead of
    // merging into one the list no longer shows.
    protected void setAdapter(ListAdapter adapter) {
        mAdapter = null;
        mListView.setAdapter(adapter);
    }

    ///////////////////////////////////////////////////////////////////////////
    // 以下Group相关的方法
    ///////////////////////////////////////////////////////////////////////////

    protected void onGroupChanged(View view, int idx, int old, IOSStyleView.OnChangeType type) {

    }

    // This and the other setGroups overloads only forward their titles to mGroupView.setSegments.
    protected void setGroups(String rc) {
        mGroupView.setSegments(rc);
    }

    protected void setGroups(CharSequence[] titles) {
        mGroupView.setSegments(titles);
    }

    protected void setGroups(Iterable<?> titles) {
        mGroupView.setSegments(titles);
    }

    protected void setGroups(Object titles) {
        mGroupView.setSegments(titles);
    }

    protected void selectGroup(int index) {
        mGroupView.selectSegment(index);
    }

    protected void selectGroup(CharSequence title) {
        mGroupView.selectSegment(title);
    }

    protected void selectGroupByTag(Object tag) {
        mGroupView.selectSegmentByTag(tag);
    }

    protected int getSelectedIndex() {
        return mGroupView.getSelectedIndex();
    }

    protected boolean isGroupEnabled(int index) {
        return mGroupView.isSegmentEnabled(index);
    }

    public void setGroupEnabled(int index, boolean enable) {
        mGroupView.setSegmentEnabled(index, enable);
    }

    protected void onTitleOptionClick(View view) {
    }

    protected void onTitleOption2Click(View view) {
    }

    protected void onTitleOption3Click(View view) { }
}
