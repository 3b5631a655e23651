/*
 * Shows the editing settings page, a list whose two entries open LabelViewSettingActivity and
 * DefaultParamSettingActivity. As on the other setting pages, onPostCreate sets the title, clears
 * the bottom area and builds the list, and does nothing if the host activity is missing.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

public class EditingSettingActivity extends MyListViewClient {

    public static void show(Context context, DzActivity.ActivityCallback listener) {
        MyListViewActivity.show(context, new EditingSettingActivity(listener));
    }

    /**
     * The constructor is private, so this page opens only through show.
     */
    private EditingSettingActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(final DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        if (mActivity == null) {
            return;
        }
        refreshView();
    }

    private void refreshView() {
        refreshContent();
        refreshList();
    }

    private void refreshContent() {
        mActivity.setTitle(R.string.wd_advantced_editing_settings);
        mActivity.setBottomContent(null);
    }

    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginNoDividerGroup();
        // Each entry is its own rounded group. Passing a string to endNoDividerGroup closes the
        // group with that tip text.
        ItemCommonView item = new ItemCommonView(
                null, ResourceUtils.getString(R.string.wd_editor_settings), null, true
        ) {
            @Override
            public void onClick(View v) {
                // Both sub-pages open with a null callback, so no result comes back to this page.
                LabelViewSettingActivity.show(EditingSettingActivity.this.mActivity, null);
            }
        };
        builder.add(item);
        builder.endNoDividerGroup(ResourceUtils.getString(R.string.wd_editor_settings_tip));

        builder.beginNoDividerGroup();
        item = new ItemCommonView(
            null, ResourceUtils.getString(R.string.wd_advantced_label_default_param_setting), null, true
        ) {
            @Override
            public void onClick(View v) {
                DefaultParamSettingActivity.show(EditingSettingActivity.this.mActivity, null);
            }
        };
        builder.add(item);
        builder.endNoDividerGroup(ResourceUtils.getString(R.string.wd_advantced_default_property_setting_tip_content));

        mListView.setAdapter(builder.getAdapter());
    }
}
