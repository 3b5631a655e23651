package com.syrovia.view.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syrovia.view.DzView;
import com.syrovia.view.R;
import com.syrovia.view.ios.IOSStyleView;

/**
 * Row with a name and a checkbox bound to itemValue.
 */
public class ItemCheckBoxValue extends ItemBase {
	/**
	 * Optional display values: index 0 for false, index 1 for true.
	 */
	public Object[] objects;
	public boolean itemValue; // 用于存储此item对应的数据

	public ItemCheckBoxValue(int itemNameId, boolean itemValue) {
		this(null, itemNameId, itemValue);
	}

	public ItemCheckBoxValue(Object icon, Object itemNameId, boolean itemValue) {
		super(icon, itemNameId);
		this.itemValue = itemValue;

	}

	public boolean getValue() {
		return itemValue;
	}

	public void setValue(boolean value) {
		if (itemValue != value) {
			itemValue = value;
			refreshView();
		}
	}

	/**
	 * @return objects[1] when the value is true, objects[0] when false, or null if fewer than two objects are set.
	 */
	protected Object getShownValue() {
		if (objects != null && objects.length >= 2) {
			return objects[itemValue ? 1 : 0];
		}
		return null;
	}

	@Override
	protected View initView(View v, ViewGroup parent) {
		if (null == v) {
			v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_checkbox, null);
		}

		TextView nameView = v.findViewById(R.id.list_item_name);
		CheckBox checkBox = v.findViewById(R.id.list_item_checkbox);
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(getValue());
		// Any earlier listener is cleared and the new one is set after setChecked, so binding
		// the stored value does not fire onChanged; user taps report UIClick.
		checkBox.setOnCheckedChangeListener((compoundButton, b) -> {
			itemValue = b;
			onChanged(compoundButton, b, IOSStyleView.OnChangeType.UIClick);
		});
		// A layout without a name view returns null, after the checkbox has already been bound.
		if (null == nameView) {
			return null;
		}

		DzView.setViewContent(nameView, getShownName());
		return v;
	}

	protected void onChanged(View v, boolean isChecked, IOSStyleView.OnChangeType changeType) {

	}
}
