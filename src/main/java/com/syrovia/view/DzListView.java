/*
 * A ListView that reloads its rows after the data changes while keeping the scroll position. A
 * scroll listener saves the first visible row and its pixel offset each time scrolling stops.
 * refreshList, which the three notify and refresh methods all call, tells the adapter about the
 * change, drops the laid-out rows, and empties the recycler by reflection, or sets the adapter
 * again if that fails. It then scrolls back to the saved row. When it sits inside a ScrollView or
 * another AbsListView, onMeasure uses an AT_MOST height so every row is shown.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.syrovia.common.ClassHelper;
import com.syrovia.common.DzLogger;

import java.lang.reflect.Method;

/**
 * <pre>
 * 		DzListView的重要改进：
 * 		1. 刷新列表时，保持列表位置不发生跳动；
 * 		2. 增加getCheckedItem方法，简化获取当前选择数据项的操作。
 * </pre> 
 */
public class DzListView extends ListView {
	public static final DzLogger LOG = DzLogger.getLogger("DzListView");

	public DzListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Index of the first visible row, saved when scrolling goes idle and used by refreshList; it
	 * stays 0 until the list has been scrolled.
	 */
	private int firstVisiblePosition = 0;
	/**
	 * Distance of that row's top from the top padding, zero or negative when the row is partly
	 * scrolled off; for example, a row top at 20 with padding 30 stores -10.
	 */
	private int firstVisibleOffset = 0;

	public DzListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// AbsListView keeps a single scroll listener, so a later setOnScrollListener call replaces
		// this one and the saved position stops updating.
		setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					try {
						firstVisiblePosition = view.getFirstVisiblePosition();
						// With no child rows, getChildAt(0) returns null; the exception is
						// swallowed and the previous values stay.
						firstVisibleOffset = view.getChildAt(0).getTop() - view.getPaddingTop();
					} catch (Exception ex) {
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 获取ListView的原始Adapter。如果ListView有HeaderView或FooterView，通过ListView.getAdapter()会获得一个
	 * HeaderViewListAdapter。
	 * 
	 * @param listView
	 *            ListView对象；
	 * @return 如果ListView有HeaderView或FooterView，通过HeaderViewListAdapter返回实际的Adapter对象，否则返回
	 *         ListView默认的Adapter对象。
	 */
	public static ListAdapter getUnwrappedAdapter(ListView listView) {
		if (listView == null) {
			return null;
		}

		ListAdapter adapter = listView.getAdapter();
		// Header or footer views make ListView wrap the adapter; the inner adapter is the one that
		// holds the data and can be notified.
		if (adapter instanceof HeaderViewListAdapter) {
			return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}

		return adapter;
	}

	/**
	 * 通过反射清空mRecycler中回收的视图，并重新设置视图类型数量。
	 * 
	 * @return 无法访问mRecycler或调用失败时返回false。
	 */
	public boolean clearRecycler() {
		Object mRecycler;
		Method clear;

		// A null result means the field could not be read; refreshList then rebuilds the list with
		// setAdapter instead.
		mRecycler = ClassHelper.getFieldValue(this, "mRecycler");
		if (mRecycler == null) {
			return false;
		}
		try {
			clear = ClassHelper.getMethod(mRecycler.getClass(), "clear");
			ClassHelper.invokeMethod(clear, mRecycler);
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}

		ListAdapter listAdapter = getUnwrappedAdapter(this);
		// Only a BaseAdapter reports its view type count here; with other adapters the recycler
		// keeps its current count.
		if (listAdapter instanceof BaseAdapter) {
			try {
				Method setViewTypeCount = ClassHelper.getMethod(mRecycler.getClass(), "setViewTypeCount", int.class);
				ClassHelper.invokeMethod(setViewTypeCount, mRecycler, ((BaseAdapter) listAdapter).getViewTypeCount());
			} catch (Throwable e) {
				e.printStackTrace();
				return false;
			}
		}

		return true;
	}

	public void notifyDataSetChanged() {
		refreshList();
	}

	public void notifyDataChanged() {
		refreshList();
	}

	public void refresh() {
		refreshList();
	}

	/**
	 * 刷新列表，并保持列表位置不发生跳动。
	 */
	public void refreshList() {
		ListAdapter adapter = getUnwrappedAdapter(this);
		if (adapter != null) {
			if (adapter instanceof BaseAdapter) {
				((BaseAdapter) adapter).notifyDataSetChanged();
			}

			// Removing the children forces the next layout to get every visible row from the
			// adapter again, instead of reusing the old ones.
			removeAllViewsInLayout();

			/**
			 * 刷新表格
			 */
			if (!clearRecycler()) {
				// Setting the adapter again rebuilds all rows when the recycler could not be
				// cleared.
				setAdapter(adapter);
			}
			// The saved row and offset are restored only on API level S and above.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				setSelectionFromTop(firstVisiblePosition, firstVisibleOffset);
			}
		}
	}

	/**
	 * 获取当前选择的列表项。
	 */
	public Object getCheckedItem() {
		int index = getCheckedItemPosition();
		// A negative index means no single row is checked.
		if (index < 0) {
			return null;
		}
		// getAdapter() counts header and footer positions, which matches the index from
		// getCheckedItemPosition.
		return getAdapter().getItem(index);
	}
	
	/**
	 * 0 means the parent chain is not checked yet, 1 means nested in a ScrollView or AbsListView,
	 * and 2 means normal measuring.
	 */
	protected int measureMode = 0;

	@Override
	protected void onAttachedToWindow() {
		// Reset so that a list moved under a new parent checks its parent chain again at the next
		// measure.
		measureMode = 0;
		super.onAttachedToWindow();
	}

	// 嵌套在ScrollView或AbsListView中时，以AT_MOST的最大高度测量，展开全部列表项。
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (measureMode == 0) {
			measureMode = 2;
			try {
				for (ViewParent p = getParent(); p != null; p = p.getParent()) {
					if (p instanceof ScrollView || p instanceof AbsListView) {
						measureMode = 1;
						break;
					}
				}
			} catch (Throwable e) {
			}
		}

		// With a very large AT_MOST height, ListView adds up the heights of all rows, so the outer
		// scroller scrolls the whole list.
		super.onMeasure(widthMeasureSpec, measureMode == 1 ? MeasureSpec.makeMeasureSpec(0x1FFFFFFF,
		        MeasureSpec.AT_MOST) : heightMeasureSpec);
	}
}
