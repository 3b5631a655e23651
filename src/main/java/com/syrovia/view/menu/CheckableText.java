/*
 * Renders a checkable item as a CheckedTextView, reusing the given view when it is one and
 * otherwise inflating the checkable text layout, then applies the begin icon and the shown name.
 */
package com.syrovia.view.menu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;

public class CheckableText extends CheckableBase {

	public CheckableText(int nameRes) {
		this(null, nameRes);
	}

	public CheckableText(CharSequence name) {
		this(null, name);
	}

	public CheckableText(Object icon, Object text) {
		super(icon, text);
	}

	@Override
	protected View initView(View v, ViewGroup parent) {
		CheckedTextView tv;
		if (v instanceof CheckedTextView) {
			tv = (CheckedTextView) v;
		} else {
			tv = (CheckedTextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.view_checkable_text_ios, null);
		}

		Drawable icon = DzView.getDrawable(tv, beginIcon);
		// Null for the other three slots clears any drawables left on a reused view.
		tv.setCompoundDrawables(icon, null, null, null);
		DzView.setViewContent(tv, getShownName());
		return tv;
	}
}
