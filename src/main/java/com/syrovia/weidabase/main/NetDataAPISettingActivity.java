/*
 * Shows a one-item list screen for editing the request host of a NetDataSettingInfo. show stores
 * the info in a static field and then opens the screen. onPostCreate builds an edit item from the
 * stored host. The confirm option writes the edited text back into that same object, passes it to
 * the callback's onOk, and finishes the screen.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.DzListViewClient;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.view.ItemEdittextValue;

public class NetDataAPISettingActivity extends DzListViewClient {

    /**
     * Static so that show can hand the info to the instance created later. The confirm click
     * changes this object in place, so the opener also sees the new host through its own
     * reference.
     */
    private static NetDataSettingActivity.NetDataSettingInfo mNDSInfo;

    private ItemEdittextValue mItemEdittextValue;

    public static void show(Context context, NetDataSettingActivity.NetDataSettingInfo netDataSettingInfo, DzActivity.ActivityCallback onProgressListener) {
        mNDSInfo = netDataSettingInfo;

        DzListViewActivity.show(context, new NetDataAPISettingActivity(onProgressListener));
    }

    private NetDataAPISettingActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);

        if (mActivity == null) {
            return;
        }

        if (mNDSInfo != null) {
            mItemEdittextValue = new ItemEdittextValue(mNDSInfo.mHost);
        }

        refreshShownContent();

        refreshList();
    }

    private void refreshShownContent() {
        mActivity.setTitle(ResourceUtils.getString(R.string.wb_net_data_request_api));
        mActivity.setOptionText(ResourceUtils.getString(R.string.DzCommon_confirm));
    }

    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.beginNoDividerGroup();
        builder.addNoDivider(mItemEdittextValue);
        builder.endNoDividerGroup();

        mListView.setAdapter(builder.getAdapter());
    }

    @Override
    protected void onTitleOptionClick(View view) {
        // Replaces mHost in place, so the object that reaches onOk is the one the opener passed
        // in.
        mNDSInfo.mHost = mItemEdittextValue.getApi();

        onOk(mActivity, mNDSInfo);
        mActivity.finish();
    }
}
