/*
 * Segment row variant bound with layout_item_segmentvalue_3 that shows the selected index as its
 * value text; the base class hides the divider line for this type alone. Constructors only forward
 * to ItemSegmentValue, and the ones with a color but no value pass null as the item value.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class ItemSegmentAValue extends ItemSegmentValue {
	
	public ItemSegmentAValue(Object name,int selectedIndex, Object itemContents) {
		super(name, selectedIndex, itemContents);
	}
	
	public ItemSegmentAValue(Object beginIcon, Object name,int selectedIndex, Object itemContents) {
		super(beginIcon, name, selectedIndex, itemContents);
	}
	
	public ItemSegmentAValue(Object beginIcon,Object name, int selectedIndex, Object itemContents,int color) {
		super(beginIcon, name, null, selectedIndex, itemContents,color);
	}
	
	public ItemSegmentAValue(Object beginIcon, Object name,
			Object itemValue, int selectedIndex, Object itemContents) {
		super(beginIcon, name, itemValue, selectedIndex, itemContents);
		
	}
	
	public ItemSegmentAValue(Object beginIcon, Object name,Object value, int selectedIndex, Object itemContents,int color) {
		super(beginIcon, name, value, selectedIndex, itemContents,color);
	}

	@Override
	protected Object getShownValue() {
		// Decimal string of the index, so index 2 shows "2"; the base class rebuilds it whenever
		// the selection changes.
		return "" + selectedIndex;
	}

	@Override
	protected int getLayoutResID() {
		return R.layout.layout_item_segmentvalue_3;
	}
}
