/*
 * Menu item that keeps ItemSeparateSValue's behaviour and changes only the row layout.
 */
package com.syrovia.weidacore.view;

import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidacore.R;

import java.util.List;

public class ItemCourseTypeValue extends ItemSeparateSValue {

    /**
     * item数据
     */
    public ItemCourseTypeValue(Object value, int color, Object tag) {
        super(value, color, tag);
    }

    public ItemCourseTypeValue(Object value, int color, Object tag, List<Integer> cornerIndex) {
        super(value, color, tag, cornerIndex);
    }

    @Override
    protected int getLayoutResID() {
        // Supplies the course-type row layout to the base class.
        return R.layout.layout_item_course_type;
    }
}
