package com.syrovia.weidacore.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syrovia.cloud.account.WdAccount;

import labels.LabelItem;

/**
 * List entry for a Course template that redraws the owning search screen's list when the label
 * finishes loading and makes the screen refresh again when its data changes.
 */
class CourseLabelItem extends LabelItem {

    final SelectCourseActivity activity;

    CourseLabelItem(SelectCourseActivity activity, FragmentActivity fa, String labelFilePath, WdAccount account, boolean isShowDelete, boolean
            isChecked, boolean isLightOsBg) {
        super(fa, labelFilePath, account, isShowDelete, isChecked, isLightOsBg);
        this.activity = activity;
    }

    @Override
    public void onLoadFinished() {
        // Redraws the existing rows only while the result list is shown; the rows are not rebuilt,
        // so finishing a load does not set off another refresh.
        if (activity.resultList.getVisibility() == View.VISIBLE) {
            activity.resultList.refresh();
        }
    }

    @Override
    public void onDataUpdated() {
        // Uses the same visibility check as onLoadFinished.
        if (activity.resultList.getVisibility() == View.VISIBLE) {
            activity.scheduleRefresh();
        }
    }

}
