/*
 * Writes the course picked in one row of the course picker into the selected table cell through
 * PrintCourseActivity.setControlContent, which also moves selection to the next cell. In the
 * custom grade, the very first entry is the add-course entry, so it opens a name dialog instead
 * and stores a non-empty name with addCustomSection before writing it.
 */
package com.syrovia.weidacore.main;

import android.util.Log;

import com.syrovia.weidacore.prop.course.ItemCourseValue;
import app.resources2.StringIds;

import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;

import java.util.List;

/**
 * class for items of course section.
 */
class CourseSectionItem extends ItemCourseValue {
    final PrintCourseActivity activity;
    /**
     * Position of this row among the chunks of three sections, so row 0 with index 0 is the first
     * section overall.
     */
    final int rowIndex;
    CourseSectionItem(PrintCourseActivity activity, List dataList, String selectedData, int rowIndex) {
        super(dataList, selectedData);
        this.activity = activity;
        this.rowIndex = rowIndex;
    }

    @Override
    public void onSelectIndex(int index, String data) {
        // Grade 3 is the custom grade, whose section list getSections builds with the localized
        // add-course entry at the front.
        if (activity.gradeIndex == 3) {
            if (rowIndex == 0 && index == 0) {
                new InputDialog(ResourceUtils.getString(StringIds.wd_function_course_name), null, null, false,
                        (input, dialog) -> {
                            try {
                                // An empty name neither changes the saved custom list nor the
                                // cell.
                                if (StringUtils.isEmpty(input)) return;

                                activity.addCustomSection(input);
                                activity.setControlContent(input);
                            } catch (Throwable e) {
                                Log.e("PrintCourseActivity", "addCourseSection() onSelectIndex() error : " + e);
                            }
                        }).show(activity.getSupportFragmentManager(), "InputDialog");
            } else {
                activity.setControlContent(data);
            }

        } else activity.setControlContent(data);

        // Runs right after the pick or the dialog is opened; addExtraItems sets it again from the
        // selected cell on the next menu rebuild.
        activity.selectedContent = "";

    }
}
