/*
 * Handles a tap on one entry in a row of course names. If the tapped text equals the localized
 * add-course label, it opens an input dialog, and a non-empty answer is added to the activity as a
 * custom section and set as the control content. Any other entry goes straight to
 * setControlContent. In every case the activity's courseName is then reset.
 */
package com.syrovia.weidacore.main;

import android.util.Log;

import com.syrovia.common.StringUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ResourceUtils;

import com.syrovia.weidacore.prop.course.ItemCourseValue;

import java.util.List;

import app.resources2.StringIds;

/** 课程编号的点击事件 */
class CourseItemClickHandler extends ItemCourseValue {

    final PrintCNTCourseActivity activity;
    CourseItemClickHandler(PrintCNTCourseActivity activity, List<String> dataList, String tempCourse) {
        super(dataList, tempCourse);
        this.activity = activity;
    }

    @Override
    public void onSelectIndex(int position, String value) {
        // Matching is by display text, so the add-course entry must carry exactly this localized
        // string.
        if (StringUtils.equalsNullable(ResourceUtils.getString(StringIds.wd_function_add_course), value)) {
            new InputDialog(ResourceUtils.getString(StringIds.wd_function_course_name), null, null, false, (inputText, ignored) -> {

                try {
                    // An empty answer closes the dialog with no change to the activity.
                    if (StringUtils.isEmpty(inputText))
                        return;
                    activity.addCustomSection(inputText);
                    activity.setControlContent(inputText);
                } catch (Throwable e) {
                    Log.e("PrintCNTCourseActivity", "addCourseSection() error : " + e);
                }
            }).show(activity.getSupportFragmentManager(), "InputDialog");

        } else {
            activity.setControlContent(value);
        }
        // This runs right after the dialog is shown, not from the dialog's callback.
        activity.courseName = "";
    }

}
