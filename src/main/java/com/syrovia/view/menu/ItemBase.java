/*
 * Base for menu items holding an icon, name and tag, with views built by the subclass's initView.
 * getView tags each bound view with its item so getData can map a view back to it. Attach
 * listeners keep mView pointing at the view while it is in a window. refreshView batches redraws
 * of many items into one posted runnable through a static map. Clicks on inner views are forwarded
 * to an enclosing list as item clicks.
 */
package com.syrovia.view.menu;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;

import com.syrovia.view.OnOpeProgressListener;
import com.syrovia.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class ItemBase implements View.OnClickListener {
	/**
	 * Used as a set of items waiting for a redraw (the value is always true), shared by all items
	 * and guarded by synchronizing on the map itself.
	 */
	static protected final HashMap<ItemBase, Boolean> sNeedRefreshViews = new HashMap<ItemBase, Boolean>();

	public interface ViewBuilder {
		View getView(ViewGroup parent);
	}

	public interface ItemBuilder {
		ItemBase getItemBase();
	}

	protected OnOpeProgressListener opeProgressListener;
	public int itemType = 0;

	protected ViewGroup.LayoutParams viewContentLayoutParams = null;

	protected ItemMode itemMode;

	public ItemMode getItemMode() {
		return itemMode;
	}

	public void setItemMode(ItemMode mode) {
		if (itemMode != mode) {
			itemMode = mode;
		}
	}

	protected int rootBackgroundColor;

	public int getRootBackgroundColor() {
		return rootBackgroundColor;
	}

	public void setRootBackgroundColor(int color) {
		if (rootBackgroundColor != color) {
			rootBackgroundColor = color;
		}
	}

	public final Object beginIcon;
	public final Object itemName;
	protected Object itemTag;

	public ItemBase(Object icon, Object name) {
		beginIcon = icon;
		itemName = name;
		itemTag = null;
	}

	public ItemBase(Object icon, Object name, Object tag) {
		beginIcon = icon;
		itemName = name;
		itemTag = tag;
	}

	protected Object getShownName() {
		return itemName;
	}

	/**
	 * @return getView() == null return false.
	 */
	public boolean refreshView() {
		// The first caller that finds the map empty posts one runnable; later callers before it
		// runs only add themselves. So three items calling this in the same frame cause one post
		// and three redraws. Returns false only when the item has no attached view.
		final View v = getView();
		if (null == v) {
			return false;
		}

		synchronized (sNeedRefreshViews) {
			if (sNeedRefreshViews.isEmpty()) {
				sNeedRefreshViews.put(this, true);
			} else {
				sNeedRefreshViews.put(this, true);
				return true;
			}
		}

		v.postDelayed(new Runnable() {
			@Override
			public void run() {
				List<ItemBase> needRefreshViews;
				synchronized (sNeedRefreshViews) {
					// Keys are copied and the map cleared under the lock, and views are rebound
					// outside it, so a refresh asked for during rebinding starts a new batch.
					needRefreshViews = new ArrayList<ItemBase>(sNeedRefreshViews.keySet());
					sNeedRefreshViews.clear();
				}

				for (ItemBase item : needRefreshViews) {
					// The view is fetched again here because the item may have detached since it
					// was queued; refreshView(View) returns false for null.
					item.refreshView(item.getView());
				}
			}
		}, 1);
		return true;
	}

	/**
	 * Rebinds the view in place with its current parent; returns false when the view is null or
	 * its parent is not a ViewGroup.
	 */
	public boolean refreshView(View v) {
		if (null == v) {
			return false;
		}

		ViewParent parent = v.getParent();
		if (!(parent instanceof ViewGroup)) {
			return false;
		}

		return initView(v, (ViewGroup) parent) != null;
	}

	protected abstract View initView(View v, ViewGroup parent);

	/**
	 * @param oldTag returned from {@link #getTag()}
	 * @param newTag you pass to {@link #setTag(Object)}
	 */
	protected void onTagChanged(Object oldTag, Object newTag) {
	}

	/**
	 * @return true
	 */
	protected boolean isClickable() {
		return true;
	}

	protected boolean isEnabled() {
		return true;
	}

	protected void onAttachedToWindow(View v) {
		mView = v;
	}

	protected void onDetachedFromWindow(View v) {
		mView = null;
	}

	public View getView(int layoutResID, View v, ViewGroup parent) {
		// For a newly created view, the attach listener looks up whichever item is tagged on the
		// view at that moment, so a recycled view notifies its current item rather than the one
		// that created it.
		View result = initView(v, parent);
		if (null == result) {
			return null;
		}

		if (result != v) {
			result.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
				@Override
				public void onViewAttachedToWindow(View v) {
					Object tag = v.getTag(R.string.dzview_setTagKey_itemBase);
					if (tag instanceof ItemBase) {
						((ItemBase) tag).onAttachedToWindow(v);
					}
				}

				@Override
				public void onViewDetachedFromWindow(View v) {
					Object tag = v.getTag(R.string.dzview_setTagKey_itemBase);
					if (tag instanceof ItemBase) {
						((ItemBase) tag).onDetachedFromWindow(v);
					}
				}
			});
		}

		ItemBase curItemBase = getData(result);
		// When the view moves from another item, the old item is told it detached before the tag
		// changes, and this item is told it attached; both happen only if the view is already in a
		// window.
		if (this != curItemBase) {
			boolean isAttached = null != result.getWindowToken();

			if (null != curItemBase && isAttached) {
				curItemBase.onDetachedFromWindow(result);
			}
			result.setTag(R.string.dzview_setTagKey_itemBase, this);

			if (isAttached) {
				onAttachedToWindow(result);
			}
		}

		// The listener is set only for clickable items; checkable items return false from
		// isClickable.
		if (isClickable()) {
			result.setOnClickListener(this);
		}

		return result;
	}

	protected View mView = null;

	/**
	 * @return 在布局参数确定的前提下，不需要额外的布局文件 的情况下，返回值为-1即可，否则返回对应的布局文件的值.
	 */
	protected int getLayoutId() {
		return -1;
	}

	public View getView() {
		return mView;
	}

	public <T extends View> T getChild(int resid) {
		View v = getView();
		return null != v ? v.<T>findViewById(resid) : null;
	}

	/**
	 * @param lps if not null: the {@link ViewGroup.LayoutParams} for child View of group that this item in.
	 */
	public void setViewContentLayoutParams(ViewGroup.LayoutParams lps){
		viewContentLayoutParams = lps;
	}

	/**
	 * @return if return not null: use it as the {@link ViewGroup.LayoutParams} for child View of group that this item in.
	 */
	public ViewGroup.LayoutParams getViewContentLayoutParams(){
		return viewContentLayoutParams;
	}

	public View getView(ViewGroup parent) {
		if (null == parent) {
			return null;
		}

		// A null recycled view is passed, so initView has no view to reuse.
		return getView(0, null, parent);
	}

	public View getViewAndAdd(ViewGroup viewContainer) {
		View view = getView(viewContainer);
		if (null != view) {
			viewContainer.addView(view);
		}
		return view;
	}

	public Object getTag() {
		return itemTag;
	}

	public boolean setTag(Object tag) {
		// Compared by reference: onTagChanged runs only for a different object, and the return
		// value tells whether the tag changed.
		if (itemTag == tag) {
			return false;
		}

		Object oldTag = itemTag;
		itemTag = tag;
		onTagChanged(oldTag, tag);
		return true;
	}

	public void setOpeProgressListener(OnOpeProgressListener operationProgressListener) {
		this.opeProgressListener = operationProgressListener;
	}

	/**
	 * item's own click event handler
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		// Only clicks from a view other than the item's own root view are forwarded, as an item
		// click on the enclosing AbsListView at the root view's position. Clicks on the root
		// itself, or when no view is attached, do nothing.
		if (v != mView && null != mView) {
			ViewParent parent = mView.getParent();
			if (parent instanceof AbsListView) {
				AbsListView alView = (AbsListView) parent;
				int position = alView.getPositionForView(mView);
				alView.performItemClick(v, position, alView.getItemIdAtPosition(position));
			}
		}
	}

	/**
	 * @param view The item view created by {@link #getView(int, android.view.View, android.view.ViewGroup)}
	 * @return Returns the ItemBase represents the view. Or returns null if the view doesn't has an ItemBase.
	 * @see #getView(int, android.view.View, android.view.ViewGroup)
	 */
	public static ItemBase getData(View view) {
		return null == view ? null : (ItemBase) view.getTag(R.string.dzview_setTagKey_itemBase);
	}
}
