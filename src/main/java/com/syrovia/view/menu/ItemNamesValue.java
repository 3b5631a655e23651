/*
 * Binds a list row like the single-name item, but with four extra name texts, each shown only when
 * setViewContent reports success for its slot. Setters refresh only on a change, and initView
 * reuses or inflates getLayoutResID and copies every field onto the child views. Unlike the
 * single-name row, both text colors here hold color resource ids, which are resolved through
 * DzContext's active context at bind time. Apart from the check view, which is used only once an
 * icon is set, every child looked up must exist in the layout.
 */
package com.syrovia.view.menu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.DzContext;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemNamesValue extends ItemBase {
	public Object itemValue;// 数据
	public int endVisibility = View.VISIBLE;
	/** 名称颜色 */
	public int nameTextColor = R.color.iOS_dark_color;
	/** 数值颜色 */
	public int valueTextColor = R.color.iOS_listValueColor;

	/**
	 * Extra name slots; each may hold any content that setViewContent takes, and each slot's view
	 * is hidden when that call fails.
	 */
	public Object name1 = null;
	public Object name2 = null;
	public Object name3 = null;
	public Object name4 = null;

	public Object valueIconResId;
	public View.OnClickListener valueIconOnClickListener;
	
	/**
	 * Drawable for the check view; initView shows the view when this is non-null and leaves it as
	 * it is otherwise.
	 */
	private Drawable beginIcon_check;

	/** 获取显示内容，子类应该重载 */
	protected Object getShownValue() {
		return itemValue;
	}

	public ItemNamesValue(Object beginIcon, Object name, Object itemValue) {
		this(beginIcon, name, itemValue, View.VISIBLE);
	}

	public ItemNamesValue(Object beginIcon, Object name, Object itemValue, int endVisibility) {
		super(beginIcon, name);
		this.itemValue = itemValue;
		this.endVisibility = endVisibility;
	}

	public ItemNamesValue(Object name, Object itemValue) {
		this(null, name, itemValue);
	}

	public ItemNamesValue(CharSequence name) {
		this(null, name, null);
	}

	public ItemNamesValue(int nameResId) {
		this(null, nameResId, null);
	}

	public ItemNamesValue(CharSequence name, CharSequence itemValue) {
		this(null, name, itemValue);
	}

	public ItemNamesValue(int nameResId, CharSequence itemValue) {
		this(null, nameResId, itemValue);
	}

	public ItemNamesValue(int nameResId, int valueResId) {
		this(null, nameResId, valueResId);
	}

	public ItemNamesValue(CharSequence name, int endVisibility) {
		this(null, name, null, endVisibility);
	}

	public ItemNamesValue(int beginIconResId, int nameResId, CharSequence itemValue) {
		this(beginIconResId, nameResId, itemValue, View.VISIBLE);
	}
	
	public ItemNamesValue setValue(Object itemValue) {
		// Null is compared separately because equals cannot run on it; otherwise equals, not
		// reference identity, decides whether to refresh.
		if (itemValue == null) {
			if (this.itemValue != null) {
				this.itemValue = null;
				refreshView();
			}
		} else if (!itemValue.equals(this.itemValue)) {
			this.itemValue = itemValue;
			refreshView();
		}
		return this;
	}
	
	public ItemNamesValue setBeginCheckIcon(Drawable icon){
		if(beginIcon_check != icon){
			beginIcon_check = icon;
			refreshView();
		}
		return this;
	}

	public ItemNamesValue setValueIcon(Object valueIconResId, View.OnClickListener valueIconOnClickListener) {
		if ((this.valueIconResId != valueIconResId) | (this.valueIconOnClickListener != valueIconOnClickListener)) {
			this.valueIconResId = valueIconResId;
			this.valueIconOnClickListener = valueIconOnClickListener;
			refreshView();
		}
		return this;
	}

	public ItemNamesValue setEndVisibility(int endVisibility) {
		if (this.endVisibility != endVisibility) {
			this.endVisibility = endVisibility;
			refreshView();
		}
		return this;
	}

	public ItemNamesValue setValueTextColor(int valueTextColor) {
		if (this.valueTextColor != valueTextColor) {
			this.valueTextColor = valueTextColor;
			refreshView();
		}
		return this;
	}

	/**
	 * Expects a color resource id such as R.color.iOS_dark_color, because initView resolves it as
	 * one.
	 */
	public ItemNamesValue setNameTextColor(int nameTextColor) {
		if (this.nameTextColor != nameTextColor) {
			this.nameTextColor = nameTextColor;
			refreshView();
		}
		return this;
	}

	public ItemNamesValue setName1(Object name1) {
		// Compared by reference, so an equal but distinct String still refreshes.
		if (this.name1 != name1) {
			this.name1 = name1;
			refreshView();
		}
		return this;
	}

	public ItemNamesValue setName2(Object name2) {
		if (this.name2 != name2) {
			this.name2 = name2;
			refreshView();
		}
		return this;
	}

	public ItemNamesValue setName3(Object name3) {
		if (this.name3 != name3) {
			this.name3 = name3;
			refreshView();
		}
		return this;
	}

	public ItemNamesValue setName4(Object name4) {
		if (this.name4 != name4) {
			this.name4 = name4;
			refreshView();
		}
		return this;
	}

	/**
	 * Subclasses may override this to bind the same ids in another layout; it is used only when no
	 * view is passed in.
	 */
	protected int getLayoutResID() {
		return R.layout.layout_item_namesvalue_ios;
	}

	@Override
	protected View initView(View view, ViewGroup parent) {
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
		}
		ImageView beginView_check = (ImageView) view.findViewById(R.id.listitem_icon_check);
		ImageView beginView = (ImageView) view.findViewById(R.id.listitem_icon_begin);
		TextView nameView = (TextView) view.findViewById(R.id.listitem_name);
		TextView nameView1 = (TextView) view.findViewById(R.id.listitem_name1);
		TextView nameView2 = (TextView) view.findViewById(R.id.listitem_name2);
		TextView nameView3 = (TextView) view.findViewById(R.id.listitem_name3);
		TextView nameView4 = (TextView) view.findViewById(R.id.listitem_name4);
		TextView valueView = (TextView) view.findViewById(R.id.listitem_value);
		ImageView valueIconView = (ImageView) view.findViewById(R.id.listitem_icon_value);
		ImageView endView = (ImageView) view.findViewById(R.id.listitem_icon_end);

		if (nameView == null) {
			return null;
		}
		
		// The check view is looked up on every bind but used only when an icon is set, and then
		// the layout must contain it.
		if(beginIcon_check != null){
			beginView_check.setBackground(beginIcon_check);
			beginView_check.setVisibility(View.VISIBLE);
		}

		// 左边图标
		beginView.setVisibility(DzView.setViewContent(beginView, beginIcon) ? View.VISIBLE : View.GONE);
		
		// 名称
		DzView.setViewContent(nameView, getShownName());
		// Slots that setViewContent rejects collapse with GONE instead of keeping blank space.
		nameView1.setVisibility(DzView.setViewContent(nameView1, name1) ? View.VISIBLE : View.GONE);
		nameView2.setVisibility(DzView.setViewContent(nameView2, name2) ? View.VISIBLE : View.GONE);
		nameView3.setVisibility(DzView.setViewContent(nameView3, name3) ? View.VISIBLE : View.GONE);
		nameView4.setVisibility(DzView.setViewContent(nameView4, name4) ? View.VISIBLE : View.GONE);
		// Resolved through the active context on every bind, so nameTextColor must be a resource
		// id rather than an ARGB value.
		nameView.setTextColor(DzContext.getActiveContext().getResources().getColor(nameTextColor));

		// 内容
		valueView.setVisibility(DzView.setViewContent(valueView, getShownValue()) ? View.VISIBLE : View.GONE);
		valueView.setTextColor(DzContext.getActiveContext().getResources().getColor(valueTextColor));

		// 显示右边图标
		valueIconView.setVisibility(DzView.setViewContent(valueIconView, valueIconResId) ? View.VISIBLE : View.GONE);
		// Set on every bind, including to null, so a reused row drops an earlier item's listener.
		valueIconView.setOnClickListener(valueIconOnClickListener);

		// 最后一个图标
		endView.setVisibility(endVisibility);

		return view;
	}

}
