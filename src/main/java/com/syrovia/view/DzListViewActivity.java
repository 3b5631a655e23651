/*
 * An activity that shows a DzListView and passes the list and itself to its callback. The layout
 * comes from the callback's result code or from getLayoutResId, and pull-to-refresh starts
 * disabled. A ListViewCallback or DzListViewClient gets the activity and list references, and
 * title-bar option clicks are passed on to a ListViewCallback. An instance recreated from saved
 * state goes back at once.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import app.resources2.LayoutRes;

/**
 * 基于DzActivity实现的列表界面Activity。
 */
@SuppressLint("HandlerLeak")
public class DzListViewActivity extends DzActivity {

	public static void show(Context context, ActivityCallback callback) {
		launchActivity(DzListViewActivity.class, context, callback);
	}

	public SwipeRefreshLayout refreshLayout;
	protected DzListView listView;

	/**
	 * 返回该界面的layout资源ID。
	 */
	public int getLayoutResId() {
		return LayoutRes.activity_listview_ios;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The callback's result code doubles as a layout id; with no callback, or a code of 0 or
		// less, getLayoutResId is used instead.
		int layoutResId = callback == null ? -1 : callback.getResultCode();
		if (layoutResId <= 0) {
			layoutResId = getLayoutResId();
		}

		// Covers a subclass whose getLayoutResId also returns 0 or less; the default list layout
		// is used then.
		setContentView(layoutResId > 0 ? layoutResId : LayoutRes.activity_listview_ios);

		View titleMain = findViewById(ViewIds.title_main);
		if (titleMain != null) {
			TitleBarHelper.initTitleBar(titleMain, this);
		}

		// 初始化控件。
		listView = findViewById(ViewIds.lv_listview);
		refreshLayout = findViewById(ViewIds.refreshLayout);
		
		// refreshLayout is public, so other code can turn pull-to-refresh back on.
		refreshLayout.setEnabled(false);

		if (callback instanceof ListViewCallback) {
			ListViewCallback listViewCallback = (ListViewCallback) callback;
			listViewCallback.activity = this;
			listViewCallback.listView = listView;
		} else if (callback instanceof DzListViewClient) {
			((DzListViewClient) callback).mActivity = this;
			((DzListViewClient) callback).mListView = listView;
		}

		// A recreated activity leaves at once instead of rebuilding the list.
		if (savedInstanceState != null) {
			onBackPressed();
			return;
		}
	}

	@Override
	public void onTitleOption2Click(View v) {
		super.onTitleOption2Click(v);
		if (callback instanceof ListViewCallback) {
			((ListViewCallback) callback).onTitleOption2Click(v);
		}
	}

	@Override
	public void onTitleOption3Click(View v) {
		super.onTitleOption3Click(v);
		if (callback instanceof ListViewCallback) {
			((ListViewCallback) callback).onTitleOption3Click(v);
		}
	}

	@Override
	public void onTitleOptionClick(View v) {
		super.onTitleOptionClick(v);
		if (callback instanceof ListViewCallback) {
			((ListViewCallback) callback).onTitleOptionClick(v);
		}
	}

}
