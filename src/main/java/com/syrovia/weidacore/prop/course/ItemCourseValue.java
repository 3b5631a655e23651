/*
 * Renders a row of up to three course names as tappable chips and highlights the one equal to the
 * current course. initView inflates the layout on first use and fills the three text views from
 * the data list. Each tap calls onSelectIndex, which does nothing here and is there to be
 * overridden. setContent records whether the content is empty and asks the row to redraw.
 */
package com.syrovia.weidacore.prop.course;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBackgroundDrawable;
import com.syrovia.common.DzHelp;
import com.syrovia.common.DzString;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidacore.R;

import java.util.List;

public class ItemCourseValue extends ItemBase {
    private boolean isEmpty;
    private final String ADD_COURSE = ResourceUtils.getString(R.string.wd_function_add_course);
    public int selectedIndex;
    private List<List<String>> mCourseList;
    private List<String> mDataList;
    private String mCurrCourse;

    public ItemCourseValue(List<String> dataList, String currCourse) {
        super(null, null);
        mDataList = dataList;
        mCurrCourse = currCourse;
    }

    public void setContent(String content) {
        this.isEmpty = DzString.isEmpty(content);

        refreshView();
    }

    @Override
    protected View initView(View itemView, ViewGroup parent) {
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_course1, null);
        }
        int selectIndex = -1;
        if (mDataList.contains(mCurrCourse)) {
            selectIndex = mDataList.indexOf(mCurrCourse);
        }

        setTextViewParam((AutoScaleTextView) itemView.findViewById(R.id.text_first), 0);
        setTextViewParam((AutoScaleTextView) itemView.findViewById(R.id.text_second), 1);
        setTextViewParam((AutoScaleTextView) itemView.findViewById(R.id.text_third), 2);

        return itemView;
    }

    private void setTextViewParam(TextView textView, int index) {
        // Entries past the end of the list leave their view untouched, so a list of two fills only
        // the first and second views, and a null list fills none.
        if (textView == null || mDataList == null || mDataList.size() <= index) return;
        String string = mDataList.get(index);
        // Matching is by text rather than by index, so if the current course appears twice, each
        // matching chip is highlighted.
        if (DzString.equals(string, mCurrCourse)) {
            textView.setTextColor(ResourceUtils.getColor(R.color.DZ_WHITE_COLOR));
            textView.setBackground(getSelectDrawable());
        } else {
            textView.setTextColor(ResourceUtils.getColor(R.color.DZ_DARK_GRAY_COLOR));
            textView.setBackground(getNormalDrawable());
        }
        textView.setText(string);
        // The lambda captures this view's index and text, so a tap reports the entry that was
        // shown at bind time.
        textView.setOnClickListener(view -> onSelectIndex(index, string));
    }

    private GradientDrawable getSelectDrawable() {
        // The corner radius is 4 density-independent pixels: on a density of 2.0 it is 8 pixels.
        return DzBackgroundDrawable.createRectangleWithCorner(ResourceUtils.getColor(com.syrovia.printer.view.R.color.DZ_BASE_COLOR), true, true, DzHelp.getDensity(DzApplication.getContext()) * 4.f);
    }

    private GradientDrawable getNormalDrawable() {
        return DzBackgroundDrawable.createRectangleWithCorner(ResourceUtils.getColor(com.syrovia.printer.view.R.color.iOS_separateBackgroundNormal), true, true, DzHelp.getDensity(DzApplication.getContext()) * 4.f);
    }

    /**
     * Empty hook called on each chip tap with the chip's position and text; subclasses override it
     * to react.
     */
    public void onSelectIndex(int index, String string) {

    }

}
