/*
 * Builds the course part of the print editor's menu. Course names are read from the fourth list of
 * the inherited courseLists, with an add-course entry placed first. The names are split into rows
 * of three, and each row is a CourseItemClickHandler. A clear button may be added as well. launch
 * stores its arguments in static fields of the parent class before starting the activity.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.view.View;

import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorResources;
import app.resources2.StringIds;

public class PrintCNTCourseActivity extends PrintCourseActivity {

    public static void launch(Context context, String productionOrder, String courseName, DzActivity.ActivityCallback callback) {
        // These static fields are shared, so each launch overwrites the values left by the
        // previous one.
        PrintCourseActivity.labelFilePath = productionOrder;
        PrintCourseActivity.defaultLabelName = courseName;
        DzActivity.launchActivity(PrintCNTCourseActivity.class, context, callback);
    }

    /**
     * Set to the selected content when the menu is built; the click handler sets it back to empty
     * after each tap.
     */
    String courseName;

    /**
     * 获取课程列表
     */
    private List<String> getCourseNames() {

        List<String> courseNames = new ArrayList<>();
        // Course names come from the fourth entry of courseLists. With three or fewer entries the
        // list stays empty and no course menu is built.
        if (courseLists == null || courseLists.size() <= 3) {
            return courseNames;
        }
        courseNames = new ArrayList<>();
        // The add-course label always comes first, so the click handler can recognize it by its
        // text.
        courseNames.add(ResourceUtils.getString(StringIds.wd_function_add_course));
        List<String> list = courseLists.get(3);
        if (list == null)
            return courseNames;
        if (list.size() <= 1)
            return courseNames;
        // Element 0 is skipped, so [x, Math, Art] gives [add-course label, Math, Art].
        for (int i = 1; i < list.size(); i++) {
            courseNames.add(list.get(i));
        }
        return courseNames;
    }


    /**
     * 课程编号：每3个一组
     */
    @Override
    protected void addCourseItems(ItemsBuilder itemsBuilder, ContentControl labelControl) {
        itemsBuilder.beginGroup();
        List<String> courseNames = getCourseNames();
        courseName = selectedContent;
        if (!courseNames.isEmpty()) {

            // Rounds up so a partial row still appears, e.g. 7 names give ceil(7 / 3.0) = 3 rows.
            int nRowCourseNames = (int) Math.ceil(courseNames.size() / 3.0f);
            List<String> dataList;
            for (int i = 0; i < nRowCourseNames; i++) {

                // Rows cover indexes [0,3), [3,6) and [6,7). subList returns a view backed by
                // courseNames.
                dataList = courseNames.subList(i * 3, Math.min((i + 1) * 3, courseNames.size()));
                itemsBuilder.add(new CourseItemClickHandler(this, dataList, courseName));

                List<String> title = new ArrayList<>();
                title.add(courseNames.get(i));
            }
        }
        // The clear button is offered only when the given control has both a content id and some
        // content.
        if (labelControl != null && !StringUtils.isEmpty(labelControl.getContentId()) && !StringUtils.isEmpty(labelControl.getContent())) {
            itemsBuilder.add(new ItemTextButton(ResourceUtils.getString(StringIds.wd_function_course_clear), ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2)) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    // On click it acts on the first selected control, not on labelControl, and
                    // does nothing if that control is not a ContentControl.
                    BaseControl control = PrintCNTCourseActivity.this.labelView.getSelectionManager().getFirst();
                    if (!(control instanceof ContentControl)) {
                        return;
                    }
                    ContentControl courseControl = (ContentControl) control;
                    courseControl.setContent("");
                    // After the content is emptied, selection moves on to the next control.
                    PrintCNTCourseActivity.this.selectNextControl(courseControl);
                }
            });
        }
        // Closes the group opened at the start of this method.
        itemsBuilder.endGroup();
    }

}
