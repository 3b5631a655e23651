/*
 * Shows a name and a horizontally scrolling strip of color swatches, one for each entry in colors.
 * value holds the current color as an Integer, and updateSelectedIndex maps it to a swatch
 * position. buildColorViews recreates every swatch and marks that position as selected. Tapping a
 * swatch moves the selection, reports the color through onColorSelected and rebuilds the strip; it
 * does not assign value. On the first bind, a posted task scrolls the strip so that the selected
 * swatch is in view.
 */
package app.ui.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.res.Layout2;
import app.res.ViewIds;
import com.syrovia.common.ScreenUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.view.ColorItemView;

public abstract class ColorPickerItem extends ItemBase {
	/**
	 * Starts true in the constructor and is cleared after the first scroll, so later binds leave
	 * the scroll position alone.
	 */
	private boolean pendingScroll;
	private int selectedIndex = 0;
	private final int[] colors;
	public Object value;

	protected ColorPickerItem(Object name, Object hint, Object value, int[] colors) {
		super(name, hint);
		this.value = value;
		this.colors = colors;
		this.pendingScroll = true;

		// This call must come after colors and value are assigned, because the lookup reads both.
		updateSelectedIndex();
	}

	/**
	 * Returns the position of the first matching color, or -1 when colors is null, empty or lacks
	 * the color.
	 */
	private int indexOfColor(int[] colors, int color) {
		if (colors != null && colors.length != 0) {
			for (int i = 0; i < colors.length; i++) {
				if (colors[i] == color) {
					return i;
				}
			}
		}
		return -1;
	}

	private void buildColorViews(Context context, HorizontalScrollView scrollView, LinearLayout layout) {
		if (colors != null && colors.length != 0 && scrollView != null && layout != null) {
			int index = 0;
			// The old swatches are cleared first, so rebuilding after a tap replaces the strip
			// instead of appending to it.
			layout.removeAllViews();
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// Each swatch is 40 dp wide. For example, at density 3.0 this gives (int) 120.0, which
			// is 120 px.
			layoutParams.width = (int) (40.0f * ScreenUtils.getDensity(context));

			for (final int color : colors) {
				ColorItemView colorItemView = new ColorItemView(context);
				colorItemView.setLayoutParams(layoutParams);
				colorItemView.setColor(color);
				colorItemView.setSelected(index == selectedIndex);
				// The swatch's position is stored as its tag, so the click listener can recover
				// the index without capturing the loop variable.
				colorItemView.setTag(index++);
				colorItemView.setOnClickListener(v -> {
					selectedIndex = (Integer) v.getTag();
					onColorSelected(colors[selectedIndex]);
					// Rebuilding recreates every swatch, so only the tapped position is drawn as
					// selected.
					buildColorViews(context, scrollView, layout);
				});
				layout.addView(colorItemView);
			}
		}
	}

	/**
	 * 更新颜色选择条目的颜色选择状态
	 */
	private void updateSelectedIndex() {
		selectedIndex = -1;
		if (value instanceof Integer) {
			int color = ((Integer) value).intValue();
			selectedIndex = indexOfColor(colors, color);
		}
	}

	/**
	 * 获取当前条目的布局ID，子类在需要的情况下重写
	 */
	protected int getItemLayoutId() {
		return Layout2.layout_item_select_color_value;
	}

	/**
	 * 修改条目的值
	 *
	 * @param value 条目的值
	 */
	public ColorPickerItem setValue(Object value) {
		// Nothing happens when the new value equals the old one, including both being null. A real
		// change recomputes the index and refreshes the view.
		if ((value == null) ? (this.value != null) : !value.equals(this.value)) {
			this.value = value;
			updateSelectedIndex();
			refreshView();
		}
		return this;
	}

	/**
	 * 用于初始化 View
	 */
	@Override
	protected View initView(View viewByLayout, ViewGroup parent) {
		if (viewByLayout == null) {
			viewByLayout = LayoutInflater.from(parent.getContext()).inflate(getItemLayoutId(), null);
		}

		IOSTextView txt_item_name_view = viewByLayout.findViewById(ViewIds.listitem_name);
		ViewUtils.setTextContent(txt_item_name_view, getShownName());

		final HorizontalScrollView hsv = viewByLayout.findViewById(ViewIds.hs_color_view);
		final View layout = viewByLayout.findViewById(ViewIds.layout_color_view);
		final LinearLayout llColorView = (LinearLayout) layout;
		buildColorViews(parent.getContext(), hsv, llColorView);
		// The scroll is deferred with post, so hsv.getWidth is read later rather than during
		// inflation.
		llColorView.post(() -> {
			if (pendingScroll) {
				int width = hsv.getWidth();
				hsv.smoothScrollTo(
						(int) (ScreenUtils.getDensity(parent.getContext()) * 40.0f * selectedIndex - width * 2 / 5), 0);
				pendingScroll = false;
			}
		});

		return viewByLayout;
	}

	/**
	 * Called with the tapped swatch's color value, which is taken from colors.
	 */
	protected abstract void onColorSelected(int color);
}
