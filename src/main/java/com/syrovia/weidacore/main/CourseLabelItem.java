package com.syrovia.weidacore.main;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.syrovia.cloud.account.WdAccount;

import labels.LabelItem;

/**
 * List entry for a Course template that makes the owning search screen refresh again when the
 * label finishes loading or its data changes.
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
        // Refreshes only while the result list is shown, so items finishing in the background do
        // not rebuild a hidden list.
        if (activity.resultList.getVisibility() == View.VISIBLE) {
            activity.scheduleRefresh();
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
