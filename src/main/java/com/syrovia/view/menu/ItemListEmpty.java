/*
 * Shows an empty-state row with an image (beginIcon) and a text (the shown name), with
 * configurable text color, text size, image tint and height. initView sizes the row after a post,
 * so the parent's measured height is available, then binds the image and text. The fluent setters
 * store a value, call refreshView and return this so they can be chained.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class ItemListEmpty extends ItemBase {
	private static final int DEFAULT_TEXT_SIZE = R.dimen.text_size_normal;
	/**
	 * Resolved once when the class is loaded, through ResourceUtils.
	 */
	private static final int DEFAULT_COLOR = ResourceUtils.getColor(R.color.DZ_GRAY_COLOR);
	private int textColor;
	/**
	 * Holds the value handed to ResourceUtils.getDimensionByDip; the default is a dimension
	 * resource id, so setTextSize takes the same kind of value.
	 */
	private int textSize = DEFAULT_TEXT_SIZE;
	private int imageColor;
	/**
	 * A height of 0 means fill the parent's measured height minus its padding.
	 */
	private int height = 0;
	
	//空的item，显示图片.emptyImage， 显示文字.emptyText
	public ItemListEmpty(Object name , int textColor) {
		this(null, name, textColor);
	}

	public ItemListEmpty() {
		this(null, null);
	}
	
	public ItemListEmpty(Object key, Object name) {
		this(key, name, DEFAULT_COLOR);
	}
	
	public ItemListEmpty(Object key, Object name, int textColor) {
		super(key, name);
		setTextColor(textColor);
	}

	private void setTextColor(int color){
		textColor = color;
	}

	@Override
	protected View initView(View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = createConvertView(parent);

		setConvertViewLayoutParams(convertView, parent);
		//图片
		setupEmptyImage(convertView);
		//文字
		setupEmptyText(convertView);

		return convertView;
	}

	private View createConvertView(final ViewGroup parent) {
		// Inflates with the parent but without attaching to it, so the parent supplies the layout
		// parameters type while the adapter adds the view.
		return LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_empty, parent, false);
	}

	private void setConvertViewLayoutParams(final View convertView, final ViewGroup parent) {
		// Posted so the run happens after the parent has been measured; before layout
		// getMeasuredHeight could still be 0.
		convertView.post(new Runnable() {
			@Override
			public void run() {
				int paddingHeight = parent.getPaddingTop() + parent.getPaddingBottom();
				// For example, parent measured 1000 px with padding 20 and 30 gives a row height
				// of 950; a non-zero height is used as given, in the same units as
				// setLayoutParams.
				int parentHeight = height == 0 ? parent.getMeasuredHeight() - paddingHeight : height;
				convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, parentHeight));
			}
		});
	}

	private void setupEmptyImage(final View convertView) {
		ImageView emptyImage = convertView.findViewById(R.id.emptyImage);
		if (emptyImage != null) {
			DzView.setViewContent(emptyImage, beginIcon);
			// A color of 0 leaves the image untinted; this means fully transparent black cannot be
			// chosen as a tint.
			if (imageColor != 0) {
				emptyImage.setColorFilter(imageColor);
			}
		}
	}

	private void setupEmptyText(final View convertView) {
		TextView emptyText = convertView.findViewById(R.id.emptyText);
		if (emptyText != null) {
			DzView.setViewContent(emptyText, getShownName());
			emptyText.setTextColor(textColor);
			emptyText.setTextSize(ResourceUtils.getDimensionByDip(textSize));
		}
	}
	
	//设置文字大小
	public ItemListEmpty setTextSize(int textSize) {
		this.textSize = textSize;
		refreshView();
		return this;
	}
	
	//设置图片颜色
	public ItemListEmpty setImageColor(int color) {
		this.imageColor = color;
		refreshView();
		return this;
	}
	
	//设置该item高度
	public ItemListEmpty setHeight(int height) {
		this.height = height;
		refreshView();
		return this;
	}
	

}
