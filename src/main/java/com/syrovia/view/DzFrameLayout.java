/*
 * A FrameLayout that reports its size to one listener through a posted callback. Reports come on
 * attach, on each size change, and when a listener is set on an attached view; the first and last
 * report the current size as both new and old.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class DzFrameLayout extends FrameLayout {

	public DzFrameLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DzFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public interface OnSizeChangedListener {
		/**
		 * Receives the view plus new and old sizes. In the attach and set-listener reports the old
		 * size equals the new one.
		 */
		void onSizeChanged2(FrameLayout view, final int w, final int h, final int oldw, final int oldh);
	}

	/**
	 * The single listener. Each posted task checks it again because it may be cleared before the
	 * task runs.
	 */
	protected OnSizeChangedListener sizeChangedListener = null;

	/**
	 * Posting defers the report until after the current layout pass, when getWidth and getHeight
	 * hold the measured size.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (sizeChangedListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (sizeChangedListener != null) {
						int w = getWidth();
						int h = getHeight();
						sizeChangedListener.onSizeChanged2(DzFrameLayout.this, w, h, w, h);
					}
				}
			});
		}
	}

	@Override
	protected void onSizeChanged(final int width, final int height, final int oldWidth, final int oldHeight) {
		// The sizes are captured as final values when the change happens, so the posted report
		// carries those values even if later changes occur first.
		super.onSizeChanged(width, height, oldWidth, oldHeight);
		if (sizeChangedListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					if (sizeChangedListener != null) {
                        sizeChangedListener.onSizeChanged2(DzFrameLayout.this, width, height, oldWidth, oldHeight);
                    }
				}
			});
		}
	}

	@SuppressLint("NewApi")
	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		sizeChangedListener = listener;
		// Setting a listener on an already attached view sends an immediate report of the current
		// size, since onAttachedToWindow will not run again.
		if (sizeChangedListener != null && isAttachedToWindow()) {
			post(new Runnable() {
				@Override
				public void run() {
					if (sizeChangedListener != null) {
						int w = getWidth();
						int h = getHeight();
						sizeChangedListener.onSizeChanged2(DzFrameLayout.this, w, h, w, h);
					}
				}
			});
		}
	}
}
