/*
 * Base for rows that show an icon, a name, an optional value text and an IOSSegmentView whose
 * choices come from itemContents. Subclasses choose the layout and the value text, and initView
 * binds the fields to the views. The segment listener is added in onAttachedToWindow and removed
 * in onDetachedFromWindow. A segment change flows through that listener into setSelectedIndex,
 * which stores the index and refreshes the value text, and then into the onChanged hook.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.ios.IOSSegmentView;
import com.syrovia.view.ios.IOSStyleView;

public abstract class ItemSegmentValue extends ItemBase {

	/** 当前选中的下标 */
	public int selectedIndex;

	/** 分段控件数据集 */
	public Object itemContents;

	/**
	 * Zero means no custom color, and initView then leaves the segment view's colors alone; any
	 * other value is used for both the normal foreground and the selected background.
	 */
	public int color = 0;

	protected abstract Object getShownValue();// 数据

	protected abstract int getLayoutResID();

	public ItemSegmentValue(Object beginIcon, Object name, int selectedIndex, Object itemContents) {
		super(beginIcon, name);
		this.selectedIndex = selectedIndex;
		this.itemContents = itemContents;
	}

	public ItemSegmentValue(Object beginIcon, Object name, Object itemValue, int selectedIndex, Object itemContents) {
		super(beginIcon, name, itemValue);
		this.selectedIndex = selectedIndex;
		this.itemContents = itemContents;
	}

	public ItemSegmentValue(Object name, int selectedIndex, Object itemContents) {
		this(null, name, selectedIndex, itemContents);
	}

	public ItemSegmentValue(Object beginIcon, Object name, Object itemValue, int selectedIndex, Object itemContents,
			int color) {
		super(beginIcon, name, itemValue);
		this.selectedIndex = selectedIndex;
		this.itemContents = itemContents;
		this.color = color;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Returns early on an unchanged index; otherwise the bound segment view and value text are
	 * updated, while an unbound item only stores the index for initView.
	 */
	public void setSelectedIndex(int newIndex) {
		if (this.selectedIndex == newIndex) {
			return;
		}

		this.selectedIndex = newIndex;
		IOSSegmentView view = getSegmentView();
		if (view != null) {
			view.selectSegment(newIndex);
			TextView valueView = (TextView) getChild(R.id.listitem_value);
			if (valueView != null) {
				// Rebuilt here because subclasses derive the value text from selectedIndex.
				valueView.setVisibility(DzView.setViewContent(valueView, getShownValue()) ? View.VISIBLE : View.GONE);
			}
		}
	}

	public IOSSegmentView getSegmentView() {
		return (IOSSegmentView) getChild(R.id.listitem_segment);
	}

	@Override
	protected View initView(View lastView, ViewGroup parent) {

		View view = lastView;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
		}

		ImageView beginView = (ImageView) view.findViewById(R.id.listitem_icon_begin);
		TextView nameView = (TextView) view.findViewById(R.id.listitem_name);
		TextView valueView = (TextView) view.findViewById(R.id.listitem_value);
		LinearLayout line = (LinearLayout) view.findViewById(R.id.listview_item_line1);
		IOSSegmentView segmentView = (IOSSegmentView) view.findViewById(R.id.listitem_segment);

		if (nameView == null) {
			return null;
		}

		// 左边图标
		beginView.setVisibility(DzView.setViewContent(beginView, beginIcon) ? View.VISIBLE : View.GONE);
		// 名称
		DzView.setViewContent(nameView, getShownName());
		if (line != null) {
			// The divider is hidden only for ItemSegmentAValue rows; the null check allows layouts
			// without a divider.
			line.setVisibility(this instanceof ItemSegmentAValue ? View.GONE : View.VISIBLE);
		}
		valueView.setVisibility(DzView.setViewContent(valueView, getShownValue()) ? View.VISIBLE : View.GONE);

		// 分段控件
		segmentView.setSegments(itemContents);
		// Selection is applied after the segments are set, so the index refers to the new list.
		segmentView.selectSegment(selectedIndex);
		if (color != 0) {
			segmentView.setForegroundNormal(color);
			segmentView.setBackgroundSelected(color);
		}

		return view;
	}

	@Override
	protected void onAttachedToWindow(View parent) {
		super.onAttachedToWindow(parent);

		IOSSegmentView view = getSegmentView();
		if (view != null) {
			// Paired with the removal in onDetachedFromWindow, so the listener exists only while
			// the view is attached.
			view.setOnChangedListener(new IOSStyleView.OnSelectionChanged() {
				@Override
				public void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
					// Changes are ignored while the item has no view; otherwise the index is
					// stored before subclasses see onChanged.
					if (getView() != null) {
						setSelectedIndex(newIndex);
						ItemSegmentValue.this.onChanged(v, oldIndex, newIndex, type);
					}
				}
			});
		}
	}

	@Override
	protected void onDetachedFromWindow(View parent) {
		// Reverse of the attach order: the listener is cleared first, and super is called
		// afterwards.
		IOSSegmentView view = getSegmentView();
		if (view != null) {
			view.setOnChangedListener(null);
		}

		super.onDetachedFromWindow(parent);
	}

	/**
	 * Empty hook, called after a segment view change has been stored in selectedIndex; subclasses
	 * override it to react.
	 */
	protected void onChanged(View v, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {
	}
}
