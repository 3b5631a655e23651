/*
 * A row of up to four buttons whose contents and enabled flags are addressed by 1-based index in
 * the setters. initView picks a two-button or four-button layout from the content count. It then
 * shows, fills and enables one button per content entry, with its separator, and hides the rest.
 * Each button's click goes to an overridable onButtonClicked hook. Changes made through the
 * setters go through the batched refreshView.
 */
package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzObjectsUtils;
import com.syrovia.common.DzString;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.R;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class ItemButtons extends ItemBase {

	public final List<Object> buttonContents;
	/**
	 * Flags for positions 1 to 4, all enabled by default; a flag can be set before its button has
	 * content.
	 */
	public final boolean[] buttonEnabled = { true, true, true, true };

	public ItemButtons(int textRes) {
		this(ResourceUtils.getString(textRes));
	}

	public ItemButtons(String text) {
		this(null, DzString.split(text));
	}

	public ItemButtons(List<Object> itemValueList) {
		this(null, itemValueList);
	}

	public ItemButtons(Object[] itemValueList) {
		this(null, itemValueList);
	}

	public ItemButtons(Object icon, List<Object> itemValueList) {
		super(icon, "");
		// The given list is kept as it is, so the caller's later changes to it show on the next
		// bind.
		buttonContents = (null == itemValueList ? new ArrayList<Object>() : itemValueList);
	}

	public ItemButtons(Object icon, Object[] itemValueList) {
		super(icon, "");
		buttonContents = new ArrayList<Object>();
		if (null != itemValueList && itemValueList.length > 0) {
			for (Object v : itemValueList) {
				buttonContents.add(v);
			}
		}
	}

	public void setButtonContent(int index, Object buttonContent) {
		// Index must be 1 to 4 or an exception is thrown. An index beyond the current contents is
		// ignored rather than appended: with two contents, index 3 returns without change. A
		// refresh happens only when the value differs.
		if (index <= 0 || index > 4)
			throw new InvalidParameterException();

		if (index > buttonContents.size())
			return;

		if (!DzObjectsUtils.equals(buttonContent, buttonContents.get(index - 1))) {
			buttonContents.set(index - 1, buttonContent);
			refreshView();
		}
	}

	public void setButtonEnabled(int index, boolean enabled) {
		if (index <= 0 || index > 4)
			throw new InvalidParameterException();

		// The flag is always stored, but a refresh happens only when that button is shown.
		if (buttonEnabled[index - 1] != enabled) {
			buttonEnabled[index - 1] = enabled;
			if (index <= buttonContents.size())
				refreshView();
		}
	}

	/**
	 * Looks inside the currently attached view; returns null when no view is attached or the index
	 * is outside 1 to 4.
	 */
	public View getButtonView(int index) {
		switch (index) {
		case 1:
			return getChild(R.id.listitem_button_1);
		case 2:
			return getChild(R.id.listitem_button_2);
		case 3:
			return getChild(R.id.listitem_button_3);
		case 4:
			return getChild(R.id.listitem_button_4);
		}

		return null;
	}

	@Override
	protected View initView(View v, ViewGroup parent) {
		// A reused two-button view has no button 3, so for three or four contents it is dropped
		// and the four-button layout is inflated. A four-button view reused for fewer contents is
		// kept, and its extra buttons are hidden below.
		if (v != null && buttonContents.size() > 2) {
			if (null == v.findViewById(R.id.listitem_button_3)) {
				// there is no button3 in current view.
				v = null;
			}
		}

		if (null == v) {
			// For example, three contents select the four-button layout and two select the
			// two-button layout.
			int layout = buttonContents.size() > 2 ? R.layout.layout_item_buttons_4_ios : R.layout.layout_item_buttons_2_ios;
			v = LayoutInflater.from(parent.getContext()).inflate(layout, null);
		}

		TextView view_button_1 = v.findViewById(R.id.listitem_button_1);
		if (buttonContents.size() >= 1) {
			DzView.setViewContent(view_button_1, buttonContents.get(0));
			view_button_1.setVisibility(View.VISIBLE);
			view_button_1.setEnabled(buttonEnabled[0]);
			// A new listener is set on each bind, so a reused view calls this item's hooks.
			view_button_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClicked_1(v);
				}
			});

		} else if (view_button_1 != null) {
			view_button_1.setVisibility(View.GONE);
		}

		TextView view_button_2 = v.findViewById(R.id.listitem_button_2);
		if (buttonContents.size() >= 2) {
			// The separator before a button is shown and hidden together with that button.
			v.findViewById(R.id.listitem_sep_2).setVisibility(View.VISIBLE);
			DzView.setViewContent(view_button_2, buttonContents.get(1));
			view_button_2.setVisibility(View.VISIBLE);
			view_button_2.setEnabled(buttonEnabled[1]);
			view_button_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClicked_2(v);
				}
			});

		} else if (view_button_2 != null) {
			v.findViewById(R.id.listitem_sep_2).setVisibility(View.GONE);
			view_button_2.setVisibility(View.GONE);
		}

		TextView view_button_3 = v.findViewById(R.id.listitem_button_3);
		if (buttonContents.size() >= 3) {
			v.findViewById(R.id.listitem_sep_3).setVisibility(View.VISIBLE);
			DzView.setViewContent(view_button_3, buttonContents.get(2));
			view_button_3.setVisibility(View.VISIBLE);
			view_button_3.setEnabled(buttonEnabled[2]);
			view_button_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClicked_3(v);
				}
			});

		} else if (view_button_3 != null) {
			v.findViewById(R.id.listitem_sep_3).setVisibility(View.GONE);
			view_button_3.setVisibility(View.GONE);
		}

		TextView view_button_4 = v.findViewById(R.id.listitem_button_4);
		if (buttonContents.size() >= 4) {
			v.findViewById(R.id.listitem_sep_4).setVisibility(View.VISIBLE);
			DzView.setViewContent(view_button_4, buttonContents.get(3));
			view_button_4.setVisibility(View.VISIBLE);
			view_button_4.setEnabled(buttonEnabled[3]);
			view_button_4.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onButtonClicked_4(v);
				}
			});

		} else if (view_button_4 != null) {
			v.findViewById(R.id.listitem_sep_4).setVisibility(View.GONE);
			view_button_4.setVisibility(View.GONE);
		}

		return v;
	}

	/**
	 * Empty hooks for subclasses to override, one per button position.
	 */
	protected void onButtonClicked_1(View v) {

	}

	protected void onButtonClicked_2(View v) {

	}

	protected void onButtonClicked_3(View v) {

	}

	protected void onButtonClicked_4(View v) {

	}
}
