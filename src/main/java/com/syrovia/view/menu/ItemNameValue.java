/*
 * Binds one list row with an optional check icon, a leading icon, a name, a required marker, a
 * value text, a value icon and a trailing icon, all copied from this item's public fields. Each
 * setter compares the new value with the stored one and calls refreshView only on a change, so
 * setting the same value twice causes no redraw. initView reuses the given row view or inflates
 * getLayoutResID, finds each child by id and applies the current fields to it. Subclasses can swap
 * the layout or override getShownValue. The nested GONE and INVISIBLE classes are the same row
 * with the trailing icon fixed to that visibility at construction.
 */
package com.syrovia.view.menu;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemNameValue extends ItemBase {
	public Object itemValue;// 数据
	/**
	 * A visibility constant applied as-is to the trailing icon; initView also uses it to decide
	 * whether taps on the value text are routed to this item.
	 */
	public int endVisibility = View.VISIBLE;

	/**
	 * A visibility constant for the required marker; it is GONE by default, so the marker appears
	 * only after setIsRequired(View.VISIBLE).
	 */
	public int requiredVisibility = View.GONE;
	/** 名称颜色 */
	public int nameTextColor = ResourceUtils.getColor(R.color.iOS_darkGary_color);
	/** 数值颜色 */
	public int valueTextColor = ResourceUtils.getColor(R.color.iOS_listValueColor);
	/** 选择颜色 */
	public int checkTintColor = ResourceUtils.getColor(R.color.iOS_listValueColor);

	/**
	 * Together with itemValue, this decides how wide the name may grow in initView.
	 */
	public Object valueIconResId;
	public View.OnClickListener valueIconOnClickListener;

	/**
	 * Drawable for the optional check view; while it is null, each bind hides that view.
	 */
	private Drawable beginCheckIcon;
	public View.OnClickListener checkOnClickListener;

	/** 获取显示内容，子类应该重载 */
	protected Object getShownValue() {
		return itemValue;
	}

	public ItemNameValue(Object beginIcon, Object name, Object itemValue) {
		this(beginIcon, name, itemValue, View.VISIBLE);
	}

	/**
	 * All other constructors end here, passing null for a missing icon or value and VISIBLE for
	 * the trailing icon unless a visibility is given.
	 */
	public ItemNameValue(Object beginIcon, Object name, Object itemValue, int endVisibility) {
		super(beginIcon, name);
		this.itemValue = itemValue;
		this.endVisibility = endVisibility;
	}

	public ItemNameValue(Object name, Object itemValue) {
		this(null, name, itemValue);
	}

	public ItemNameValue(CharSequence name) {
		this(null, name, null);
	}

	public ItemNameValue(Object name) {
		this(null, name, null);
	}

	public ItemNameValue(int nameResId) {
		this(null, nameResId, null);
	}

	public ItemNameValue(CharSequence name, CharSequence itemValue) {
		this(null, name, itemValue);
	}

	public ItemNameValue(int nameResId, CharSequence itemValue) {
		this(null, nameResId, itemValue);
	}

	public ItemNameValue(int nameResId, int valueResId) {
		this(null, nameResId, valueResId);
	}

	public ItemNameValue(CharSequence name, int endVisibility) {
		this(null, name, null, endVisibility);
	}

	public ItemNameValue(int beginIconResId, int nameResId, CharSequence itemValue) {
		this(beginIconResId, nameResId, itemValue, View.VISIBLE);
	}
	
	public ItemNameValue setValue(Object itemValue) {
		// Null is handled separately because equals cannot be called on it; a null value triggers
		// a refresh only if a value was set before.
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
	
	public ItemNameValue setBeginCheckIcon(Drawable icon){
		// Compared by reference, so a different Drawable instance that looks the same still causes
		// a refresh.
		if(beginCheckIcon != icon){
			beginCheckIcon = icon;
			refreshView();
		}
		return this;
	}
	
	public ItemNameValue setCheckClickListener(View.OnClickListener listener){
		if(checkOnClickListener != listener){
			checkOnClickListener = listener;
			refreshView();
		}
		return this;
	}

	public ItemNameValue setValueIcon(Object valueIconResId, View.OnClickListener valueIconOnClickListener) {
		// Stores both and refreshes if either the icon or the listener differs by reference.
		if ((this.valueIconResId != valueIconResId) | (this.valueIconOnClickListener != valueIconOnClickListener)) {
			this.valueIconResId = valueIconResId;
			this.valueIconOnClickListener = valueIconOnClickListener;
			refreshView();
		}
		return this;
	}

	public ItemNameValue setEndVisibility(int endVisibility) {
		if (this.endVisibility != endVisibility) {
			this.endVisibility = endVisibility;
			refreshView();
		}
		return this;
	}

	/**
	 * Takes a View visibility constant rather than a flag; it is copied straight onto the required
	 * marker.
	 */
	public ItemNameValue setIsRequired(int isRequired) {
		if (this.requiredVisibility != isRequired) {
			this.requiredVisibility = isRequired;
			refreshView();
		}
		return this;
	}

	public ItemNameValue setValueTextColor(int valueTextColor) {
		if (this.valueTextColor != valueTextColor) {
			this.valueTextColor = valueTextColor;
			refreshView();
		}
		return this;
	}

	public ItemNameValue setNameTextColor(int nameTextColor) {
		if (this.nameTextColor != nameTextColor) {
			this.nameTextColor = nameTextColor;
			refreshView();
		}
		return this;
	}

	public ItemNameValue setCheckTintColor(int checkTintColor) {
		if (this.checkTintColor != checkTintColor) {
			this.checkTintColor = checkTintColor;
			refreshView();
		}
		return this;
	}

	/**
	 * Subclasses override this to bind the same ids in another layout; initView uses it only when
	 * it has to inflate.
	 */
	protected int getLayoutResID() {
		return R.layout.layout_item_namevalue_ios;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected View initView(View view, ViewGroup parent) {
		if (view == null) {
			// Inflated without a root, so no layout params come from parent; a passed-in view is
			// reused and fully rebound below.
			view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);
		}
		ImageView beginView_check = (ImageView) view.findViewById(R.id.listitem_icon_check);
		ImageView beginView = (ImageView) view.findViewById(R.id.listitem_icon_begin);
		TextView nameView = (TextView) view.findViewById(R.id.listitem_name);
		TextView requiredView = (TextView) view.findViewById(R.id.listitem_required);
		TextView valueView = (TextView) view.findViewById(R.id.listitem_value);
		ImageView valueIconView = (ImageView) view.findViewById(R.id.listitem_icon_value);
		ImageView endView = (ImageView) view.findViewById(R.id.listitem_icon_end);

		// A layout without the name id yields null instead of a row; the check, required and value
		// icon views are each null-checked below.
		if (nameView == null) {
			return null;
		}
		
		if(beginView_check != null){
			// The check icon is shown only when an icon is set, and hidden otherwise.
			if(beginCheckIcon != null){
				beginView_check.setBackground(beginCheckIcon);
				beginView_check.setVisibility(View.VISIBLE);
			} else {
				beginView_check.setVisibility(View.GONE);
			}
			// Tint and listener are applied on every bind, even while the icon is hidden, so a
			// reused row never keeps an earlier item's listener.
			beginView_check.setColorFilter(checkTintColor);
			beginView_check.setOnClickListener(checkOnClickListener);
		}

		// 左边图标
		beginView.setVisibility(DzView.setViewContent(beginView, beginIcon) ? View.VISIBLE : View.GONE);
		
		// 名称
		DzView.setViewContent(nameView, getShownName());
		nameView.setTextColor(nameTextColor);

		// 获取屏幕宽度，以动态设置名称显示长度
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) parent.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		// With neither a value nor a value icon, the name may use the full screen width; otherwise
		// it is capped at 80 percent, so a width of 1080 pixels gives a cap of 864.
		if (itemValue == null && valueIconResId == null) {
			nameView.setMaxWidth(dm.widthPixels);
		} else {
			nameView.setMaxWidth((int) (dm.widthPixels * 0.8));
		}

		// 是否必填项
		if (requiredView != null) {
			requiredView.setVisibility(this.requiredVisibility);
		}

		// 内容
		if (DzView.setViewContent(valueView, getShownValue())) {
			valueView.setVisibility(View.VISIBLE);
			// The item handles value clicks only when the end icon is visible; otherwise the
			// listener is cleared.
			if (endVisibility == View.VISIBLE) {// 如果尾部图标为可视，则数值点击的响应由item控制
				valueView.setOnClickListener(this);
			} else {
				valueView.setOnClickListener(null);
				// Setting a listener marks a view clickable, and clearing the listener does not
				// undo that, so clickable is turned off explicitly to let taps reach the row.
				valueView.setClickable(false);
			}
		} else {
			valueView.setVisibility(View.GONE);
		}
		valueView.setTextColor(valueTextColor);

		// 显示右边图标
		if (valueIconView != null) {
			valueIconView.setVisibility(DzView.setViewContent(valueIconView, valueIconResId) ? View.VISIBLE : View.GONE);
			// Set on every bind, including to null, so a recycled row drops a listener left by an
			// earlier item.
			valueIconView.setOnClickListener(valueIconOnClickListener);
		}

		// 最后一个图标
		endView.setVisibility(endVisibility);

		return view;
	}

	/**
	 * Same row with the trailing icon GONE from the start, so initView never routes value clicks
	 * to the item.
	 */
	public static class GONE extends ItemNameValue {
		public GONE(Object beginIcon, Object name, Object itemValue) {
			super(beginIcon, name, itemValue, View.GONE);
		}

		public GONE(Object name, Object itemValue) {
			this(null, name, itemValue);
		}

		public GONE(CharSequence name) {
			this(null, name, null);
		}

		public GONE(int nameResId) {
			this(null, nameResId, null);
		}

		public GONE(CharSequence name, CharSequence itemValue) {
			this(null, name, itemValue);
		}

		public GONE(int nameResId, CharSequence itemValue) {
			this(null, nameResId, itemValue);
		}

		public GONE(int nameResId, int valueResId) {
			this(null, nameResId, valueResId);
		}

		public GONE(int beginIconResId, int nameResId, CharSequence itemValue) {
			// The casts select the three-Object constructor; without them the call would resolve
			// to this constructor itself, which Java rejects as recursive.
			this((Object) beginIconResId, (Object) nameResId, (Object) itemValue);
		}
	}

	/**
	 * Same row with the trailing icon INVISIBLE, so it keeps its space in the layout, and value
	 * clicks are again not routed to the item.
	 */
	public static class INVISIBLE extends ItemNameValue {
		public INVISIBLE(Object beginIcon, Object name, Object itemValue) {
			super(beginIcon, name, itemValue, View.INVISIBLE);
		}

		public INVISIBLE(Object name, Object itemValue) {
			this(null, name, itemValue);
		}

		public INVISIBLE(CharSequence name) {
			this(null, name, null);
		}

		public INVISIBLE(int nameResId) {
			this(null, nameResId, null);
		}

		public INVISIBLE(CharSequence name, CharSequence itemValue) {
			this(null, name, itemValue);
		}

		public INVISIBLE(int nameResId, CharSequence itemValue) {
			this(null, nameResId, itemValue);
		}

		public INVISIBLE(int nameResId, int valueResId) {
			this(null, nameResId, valueResId);
		}

		public INVISIBLE(int beginIconResId, int nameResId, CharSequence itemValue) {
			this((Object) beginIconResId, (Object) nameResId, (Object) itemValue);
		}
	}
}
