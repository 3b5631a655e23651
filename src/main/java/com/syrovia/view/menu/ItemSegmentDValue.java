/*
 * Segment row variant bound with layout_item_segmentvalue_2 that shows the selected index as
 * decimal value text.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class ItemSegmentDValue extends ItemSegmentValue {

	public ItemSegmentDValue(Object name,int selectedIndex, Object itemContents) {
		super(name, selectedIndex, itemContents);
	}
	
	public ItemSegmentDValue(Object beginIcon, Object name,int selectedIndex, Object itemContents) {
		super(beginIcon, name, selectedIndex, itemContents);
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.layout_item_segmentvalue_2;
	}
	
	@Override
	protected Object getShownValue() {
		// Index 0 shows "0", so every selection produces a value text.
		return "" + selectedIndex;
	}
}
