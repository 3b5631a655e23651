package com.syrovia.weidacore.main;

import android.util.Log;

import com.syrovia.common.StringUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ResourceUtils;

import choices.ChoiceMenuItem;

import java.util.List;

import app.resources2.StringIds;

/** 课程编号的点击事件 */
class CourseItemClickHandler extends ChoiceMenuItem {

    final PrintCNTCourseActivity activity;
    CourseItemClickHandler(PrintCNTCourseActivity activity, List<String> dataList, String tempCourse) {
        super(dataList, tempCourse);
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position, String value) {
        // The choice is matched against the localized "add course" label, so this compares against
        // the same resource string.
        if (StringUtils.equalsNullable(ResourceUtils.getString(StringIds.wd_function_add_course), value)) {
            new InputDialog(ResourceUtils.getString(StringIds.wd_function_course_name), null, null, false, (inputText, ignored) -> {

                try {
                    // An empty input adds nothing. Errors from adding or selecting are logged
                    // rather than thrown out of the dialog callback.
                    if (StringUtils.isEmpty(inputText))
                        return;
                    activity.addCourse(inputText);
                    activity.selectCourse(inputText);
                } catch (Throwable e) {
                    Log.e("PrintCNTCourseActivity", "addCourseSection() error : " + e);
                }
            }).show(activity.getSupportFragmentManager(), "InputDialog");

        } else {
            activity.selectCourse(value);
        }
        // Runs straight after the dialog is shown, before any input, and also after a plain
        // selection.
        activity.courseName = "";
    }

}
