/*
 * Base for the content of a list screen: after the superclass post-create step it calls
 * onActivityCreated, where subclasses fill the list through the helpers. notifyResult passes a
 * confirmed result on through onOk.
 */
package com.syrovia.weidacore.base;

import android.app.Activity;
import android.os.Bundle;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsBuilder;

/**
 * MyListViewActivity的界面内容对象：列表界面创建后得到界面与列表控件（listActivity、listView），
 * 在onActivityCreated中填充列表；确定与取消结果转给启动者的回调对象。
 */
public abstract class ListViewDelegate extends DzActivity.ListProgressListener {

    /**
     * listActivity and listView are used by the helpers without null checks, so both must be
     * assigned before onActivityCreated or any helper runs.
     */
    public MyListViewActivity listActivity;

    public DzListView listView;

    protected ListViewDelegate(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        onActivityCreated(activity, savedInstanceState);
    }

    /**
     * 界面与列表控件已就绪，由子类覆盖以填充列表。
     */
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
    }

    protected void setListItems(ItemsBuilder builder) {
        // Builds a fresh adapter from the builder on each call, replacing the previous one.
        listView.setAdapter(builder.build());
    }

    protected void setSearchText(String text) {
        listActivity.showSearchText(text);
    }

    protected void setListPadding(int left, int top, int right, int bottom) {
        listView.setPadding(left, top, right, bottom);
    }

    /**
     * 把确定结果转给启动者的回调对象。
     */
    protected void notifyResult(Activity activity, Object data) {
        onOk(activity, data);
    }
}
