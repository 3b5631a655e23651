/*
 * Passes onOk and onCancel on to the wrapped callback when one is set. It also holds the list
 * activity and its list view, so subclasses can fill the list through setItems. setItems does
 * nothing while listView is still null.
 */
package com.syrovia.view;

import android.app.Activity;
import android.view.View;

import com.syrovia.view.menu.ItemsBuilder;

/**
 * DzListViewActivity的界面内容对象：列表界面创建后得到界面与列表控件（activity、listView），确定与取消结果转给启动者的回调对象。
 */
public class ListViewCallback extends DzActivity.ActivityCallback {
    protected final DzActivity.ActivityCallback callback;

    public DzListViewActivity activity;
    public DzListView listView;

    public ListViewCallback(DzActivity.ActivityCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onOk(Activity activity, Object data) {
        if (callback != null) {
            callback.onOk(activity, data);
        }
    }

    @Override
    public void onCancel(Activity activity) {
        if (callback != null) {
            callback.onCancel(activity);
        }
    }

    /**
     * 以构建好的列表项刷新列表。
     */
    protected void setItems(ItemsBuilder builder) {
        if (listView != null) {
            // The builder is built on every call, and the result replaces the current adapter.
            listView.setAdapter(builder.build());
        }
    }

    protected void onTitleOptionClick(View view) {
    }

    protected void onTitleOption2Click(View view) {
    }

    protected void onTitleOption3Click(View view) {
    }
}
