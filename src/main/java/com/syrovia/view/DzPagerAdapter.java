/*
 * A PagerAdapter whose pages are the views in a public list, in list order. Each page's key object
 * is the view itself. instantiateItem and destroyItem add that view to the pager container or
 * remove it. addView and removeView change the list and notify the pager. getItemPosition returns
 * POSITION_NONE for views no longer in the list, so the pager drops them.
 */
package com.syrovia.view;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.viewpager.widget.PagerAdapter;

import com.syrovia.common.DzLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * 扩展PagerAdapter，简化使用。
 */
public class DzPagerAdapter extends PagerAdapter {
	public static final DzLogger LOG = DzLogger.getLogger("DzCommon");

	public final List<View> views = new ArrayList<View>();

	/**
	 * 添加一个页面。
	 * 
	 * 该方法添加到当前页面来，不必Override方法getItemPosition。
	 */
	public void addView(View v) {
		if (v != null) {
			// A view can have only one parent, and ViewGroup.addView throws if it already has one,
			// so the view is detached before it is added to the pager container.
			ViewParent parent = v.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(v);
			}
			views.add(v);
			notifyDataSetChanged();
		}
	}

	/**
	 * 删除一个页面。
	 */
	public void removeView(View v) {
		// The pager is notified only when the view was actually in the list.
		if (views.remove(v)) {
			notifyDataSetChanged();
		}
	}

	/**
	 * 是否包含该页面。
	 */
	public boolean containsView(View v) {
		return views.contains(v);
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the view as the page key, so a page matches only its own view.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Adding at index 0 puts the page first among the container's children; the pager places
		// pages by position, not by child order.
		container.addView(views.get(position), 0);
		return views.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (object instanceof View) {
            LOG.debugFormat("", "DzPagerAdapter.destroyItem(.., %d, ..)", position);
			container.removeView((View) object);
		} else {
            LOG.warnFormat("", "DzPagerAdapter.destroyItem(.., %d, ..) failed for unknown object", position);
		}
	}

	// 根据List是否包含来判断，未包含时返回POSITION_NONE。
	@Override
	public int getItemPosition(Object object) {
		// Pages that remain after a removal report their new index, so the pager moves them
		// instead of recreating them.
		int index = views.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}

}
