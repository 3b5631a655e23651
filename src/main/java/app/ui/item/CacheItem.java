/*
 * Shows a plain two-text row: the shown name and a value. initView inflates the cache value layout
 * only when no recycled view is given, then rebinds both texts every time. A subclass layout must
 * still contain listitem_name and listitem_value.
 */
package app.ui.item;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;

public class CacheItem extends ItemBase {

	/**
	 * The value is read on each bind, so assigning it only shows up at the next initView; nothing
	 * here triggers a refresh.
	 */
	public Object value;

	public CacheItem(Object name, Object subName, Object value) {
		super(name, subName);
		this.value = value;
	}

	protected int getItemLayoutId() {
		return Layout2.layout_item_cache_value;
	}

	protected Object getValue() {
		return value;
	}

	/**
	 * 用于初始化 View
	 */
	@Override
	protected View initView(View viewByLayout, ViewGroup parent) {
		if (viewByLayout == null) {
			viewByLayout = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), null);
		}

		IOSTextView listitem_name = viewByLayout.findViewById(ViewIds.listitem_name);
		IOSTextView listitem_value = viewByLayout.findViewById(ViewIds.listitem_value);
		ViewUtils.setTextContent(listitem_name, getShownName());
		ViewUtils.setTextContent(listitem_value, getValue());

		return viewByLayout;
	}
}
