/*
 * Segment row variant bound with layout_item_segmentvalue that gives no value text, only the name
 * and the segments; its constructors forward to ItemSegmentValue.
 */
package com.syrovia.view.menu;

import com.syrovia.view.R;

public class ItemSegmentSValue extends ItemSegmentValue{

	public ItemSegmentSValue(Object name,int selectedIndex, Object itemContents) {
		super(name, selectedIndex, itemContents);
	}
	
	public ItemSegmentSValue(Object beginIcon, Object name,int selectedIndex, Object itemContents) {
		super(beginIcon, name, selectedIndex, itemContents);
	}
	
	public ItemSegmentSValue(Object beginIcon,Object name, int selectedIndex, Object itemContents,int color) {
		super(beginIcon, name, null, selectedIndex, itemContents,color);
	}
	
	@Override
	protected int getLayoutResID() {
		return R.layout.layout_item_segmentvalue;
	}
	
	@Override
	protected Object getShownValue(){
		// Null goes to setViewContent for the value view on each bind and each selection change.
		return null;
	}
}
