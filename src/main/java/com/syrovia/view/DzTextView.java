/*
 * An AppCompatTextView whose input method connection is wrapped in ComposingInputConnection. The
 * wrapper passes every call to the target; its finishComposingText calls through and returns the
 * target's result unchanged.
 */
package com.syrovia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 定义DzTextView，实现自定义的内容。
 */
public class DzTextView extends AppCompatTextView {

	/**
	 *  包装输入法的InputConnection。
	 */
	class ComposingInputConnection extends InputConnectionWrapper {

		public ComposingInputConnection(InputConnection target, boolean mutable) {
			// false makes the wrapper non-mutable, so its target cannot be replaced later.
			super(target, mutable);
		}

		@Override
		public boolean finishComposingText() {
			boolean bResult = super.finishComposingText();

			return bResult;
		}

	}

	public DzTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The first call only tests for null; the wrapped connection comes from a second call,
		// which fills outAttrs again.
		if (super.onCreateInputConnection(outAttrs) != null) {
			return new ComposingInputConnection(super.onCreateInputConnection(outAttrs), false);
		} else {
			return null;
		}
	}

	public interface OnFinishComposingListener {
	}

	public void setOnFinishComposingListener(OnFinishComposingListener onFinishComposingListener) {
	}

}
