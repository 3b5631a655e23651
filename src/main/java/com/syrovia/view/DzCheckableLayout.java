/*
 * Makes a row layout Checkable by forwarding isChecked, setChecked and toggle to its descendant
 * with id iv_checkable. When that view is absent or not Checkable, isChecked reports false and the
 * other two do nothing.
 */
package com.syrovia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

@SuppressLint("NewApi")
public class DzCheckableLayout extends LinearLayout implements Checkable {

	public DzCheckableLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DzCheckableLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected Checkable getCheckable() {
		// The catch turns a failed cast, from a view with that id that is not Checkable, into
		// null.
		try {
			return (Checkable) findViewById(ViewIds.iv_checkable);
		} catch (Throwable t) {
			return null;
		}
	}

	@Override
	public boolean isChecked() {
		Checkable checkable = getCheckable();
		if (checkable != null) {
			return checkable.isChecked();
		} else {
			return false;
		}
	}

	@Override
	public void setChecked(boolean checked) {
		Checkable checkable = getCheckable();
		if (checkable != null) {
			checkable.setChecked(checked);
		}
	}

	@Override
	public void toggle() {
		Checkable checkable = getCheckable();
		if (checkable != null) {
			checkable.toggle();
		}
	}

}
