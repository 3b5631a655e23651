/*
 * A TextView that runs its marquee by default and adds padding around the text when it has
 * compound drawables. After each layout, onLayout finds the sides that have drawables by comparing
 * compound padding with plain padding. It measures the wrap-content size of the text and adds the
 * spare width and height to the padding, on the sides that the gravity chooses. A text change
 * requests a new layout, so the padding follows the new text length. adjustDrawablePadding turns
 * the whole adjustment on or off.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;

/**
 * 定义字幕TextView。
 * <p>
 * 根据文字和图标调整TextView的Padding，保证文字的边框是能够完全显示的。
 */
public class DzMarqueeView extends DzTextView {

	public DzMarqueeView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public DzMarqueeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, StyleableRes.DzMarqueeView);
		// TextView runs a marquee only while the view is selected, so marqueeEnabled, which
		// defaults to true, works through setSelected.
		this.setSelected(a.getBoolean(StyleableRes.DzMarqueeView_marqueeEnabled, true));
		adjustDrawablePadding = a.getBoolean(StyleableRes.DzMarqueeView_adjustDrawablePadding, true);
		a.recycle();
	}

	/**
	 * The constructor overwrites this default with the attribute value, which also defaults to
	 * true.
	 */
	protected boolean adjustDrawablePadding = true;

	public boolean getAdjustDrawablePadding() {
		return adjustDrawablePadding;
	}

	// 修改TextView的Padding属性。
	public void setAdjustDrawablePadding(boolean adjustDrawablePadding) {
		if (this.adjustDrawablePadding != adjustDrawablePadding) {
			this.adjustDrawablePadding = adjustDrawablePadding;

			// A new layout applies the adjustment, or stops it, at once.
			requestLayout();
		}
	}

	// 以包裹内容Wrap模式计算Text的大小。
	@SuppressLint("NewApi")
	public Point getWrapContentSize() {
		// measure() changes the stored measured size, so the current size is saved here and
		// restored before returning, leaving the layout as it was.
		final int viewHeight = this.getMeasuredHeightAndState();
		final int viewWidth = this.getMeasuredWidthAndState();

		this.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Point size = new Point(this.getMeasuredWidth(), this.getMeasuredHeight());
		this.setMeasuredDimension(viewWidth, viewHeight);
		return size;
	}

	// 根据Gravity，将多余的空间加到Text的指定方位上去；居中时分成两份。
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// TextView reports a padding offset as required when it has a shadow or drawables, so
		// plain text skips the adjustment.
		if (!adjustDrawablePadding || !isPaddingOffsetRequired()) {
			return;
		}

		try {
			// Android代码会自动在复合Padding上增加图标宽度，需要减去。
			int offsetLeft = getCompoundPaddingLeft() - getPaddingLeft();
			int offsetRight = getCompoundPaddingRight() - getPaddingRight();
			int offsetTop = getCompoundPaddingTop() - getPaddingTop();
			int offsetBottom = getCompoundPaddingBottom() - getPaddingBottom();

			// All four offsets are zero when there are no compound drawables, and nothing is
			// changed then.
			if (offsetLeft != 0 || offsetRight != 0 || offsetTop != 0 || offsetBottom != 0) {
				Point size = getWrapContentSize();
				// Spare width; for example, a view 300 wide holding text that wraps to 200 gives
				// 100.
				int horizontalOffset = getWidth() - size.x;

				int paddingOffsetLeft = 0, paddingOffsetRight = 0;
				switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
				case Gravity.LEFT:
					if (offsetRight != 0) {
						// With left gravity and a right drawable, the spare width goes into the
						// right padding, which moves the drawable next to the text.
						paddingOffsetRight = horizontalOffset;
					}
					break;
				case Gravity.RIGHT:
					if (offsetLeft != 0) {
						paddingOffsetLeft = horizontalOffset;
					}
					break;
				default:
					if (offsetLeft != 0 || offsetRight != 0) {
						// For centred gravity, an odd amount puts the extra pixel on the left; for
						// example, 101 gives 50 on the right and 51 on the left.
						paddingOffsetRight = horizontalOffset / 2;
						paddingOffsetLeft = horizontalOffset - paddingOffsetRight;
					}
					break;
				}

				// Spare height, worked out like the width; vertical gravity chooses top, bottom or
				// split in the same way.
				int verticalOffset = getHeight() - size.y;

				int paddingOffsetTop = 0, paddingOffsetBottom = 0;
				switch (getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
				case Gravity.TOP:
					if (offsetBottom != 0) {
						paddingOffsetBottom = verticalOffset;
					}
					break;
				case Gravity.BOTTOM:
					if (offsetTop != 0) {
						paddingOffsetTop = verticalOffset;
					}
					break;
				default:
					if (offsetTop != 0 || offsetBottom != 0) {
						paddingOffsetBottom = verticalOffset / 2;
						paddingOffsetTop = verticalOffset - paddingOffsetBottom;
					}
					break;
				}

				if (paddingOffsetLeft != 0 || paddingOffsetTop != 0 || paddingOffsetRight != 0
						|| paddingOffsetBottom != 0) {
					// 更新的时候，总是offset+=，而不是直接=，并需要避免负数。
					this.setPadding(Math.max(0, paddingOffsetLeft + getPaddingLeft()),
							Math.max(0, paddingOffsetTop + getPaddingTop()),
							Math.max(0, paddingOffsetRight + getPaddingRight()),
							Math.max(0, paddingOffsetBottom + getPaddingBottom()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在文字改变后，立即执行布局。
	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		// A relayout is needed because the wrap-content size changes with the text length.
		if (adjustDrawablePadding && isPaddingOffsetRequired()) {
			requestLayout();
		}
	}

}
