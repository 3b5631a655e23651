/*
 * Menu item of the separate-value kind whose only change is drawing with the course-type item
 * layout; the constructor passes every argument straight to the base.
 */
package app.group.ui;

import com.syrovia.view.menu.SeparateValueItem;

import java.util.List;

import app.resources2.LayoutRes;

public abstract class CourseTypeMenuItem extends SeparateValueItem {

    public CourseTypeMenuItem(Object name, int itemId, Object value, List separateList) {
        super(name, itemId, value, separateList);
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.layout_item_course_type;
    }
}
