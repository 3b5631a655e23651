/*
 * Builds the advanced settings page as a list client hosted by MyListViewActivity. The show method
 * creates the client, and onPostCreate sets the title, clears the bottom area and fills the list
 * with rounded groups that have no dividers. The groups hold a promo code entry, links to the
 * print, editing and cache setting pages, an item that deletes course.bin from the config folder
 * in debuggable builds only, and an item that sets four tutorial flags in shared preferences.
 * Nothing is built if the host activity is missing when onPostCreate runs.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzSharedPreferences;
import com.syrovia.common.DzString;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.view.ItemTextView;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

public class AdvancedSettingActivity extends MyListViewClient {

    /**
     * These are the shared-preference keys that the restore-tutorial item sets to true, one key
     * per tutorial flag.
     */
    private static final String KEY_COURSE_AI = "Course_Ai";
    private static final String KEY_COURSE_SCAN = "Course_ScanTemplate";
    private static final String KEY_COURSE_BACKGROUND = "Course_Background";
    private static final String KEY_COURSE_BORDER = "Course_Border";

    public static void show(Context context, DzActivity.ActivityCallback listener) {
        MyListViewActivity.show(context, new AdvancedSettingActivity(listener));
    }

    /**
     * The constructor is private, so this page opens only through show, which wraps the client in
     * a MyListViewActivity.
     */
    private AdvancedSettingActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(final DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // The superclass call is what sets mActivity. Without it, refreshView would have no
        // activity to set a title on, so the page is left empty.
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
        mActivity.setTitle(R.string.wd_advanced_settings);
        mActivity.setBottomContent(null);
    }

    private void refreshList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        // 输入促销码：匹配作币码时写入作币配置并重启应用
        builder.beginNoDividerGroup();

        // Each begin/end pair makes one separate rounded group, so every entry below sits in its
        // own block, in the order it is added.
        ItemCommonView item = new ItemCommonView(
            null, ResourceUtils.getString(R.string.wd_advantced_promo_code), null, true
        ) {
            @Override
            public void onClick(View v) {

                InputDialog inputDialog = new InputDialog(ResourceUtils.getString(R.string.wd_advantced_promo_code), null, null, false, (InputDialog.OnDialogStringListener) editText -> {

                    // The typed text goes through DzString.simpleEncrypt first. So the transformed
                    // text, not the raw input, is compared with the two resource strings.
                    String value = DzString.simpleEncrypt(editText);
                    String json = null;
                    if (DzString.equals(value, ResourceUtils.getString(R.string.zuo_bi_ma_1))) {
                        json = "1";
                    } else if (DzString.equals(value, ResourceUtils.getString(R.string.zuo_bi_ma_2))) {
                        json = "2";
                    } else if (DzApplication.isDebuggable()) {
                        // In a debuggable build, any other input still writes "-1". In a release
                        // build, unmatched input returns with nothing saved and no restart.
                        json = "-1";
                    } else {
                        return;
                    }

                    // The app restarts only when the file write reports success.
                    if (DzFile.saveString(FilePathManager.sConfig + "ZuoBi.env", json)) {
                        DzApplication.restartApp();
                    }
                });
                inputDialog.show(AdvancedSettingActivity.this.mActivity.getSupportFragmentManager(), "InputDialog");
            }
        };
        builder.add(item);
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        item = new ItemCommonView(
            null, ResourceUtils.getString(R.string.wd_advantced_printing_settings), null, true
        ) {
            @Override
            public void onClick(View v) {
                // The sub-page opens with a null callback, so this page gets no result back from
                // it.
                PrintSettingActivity.show(AdvancedSettingActivity.this.mActivity, null);
            }
        };
        builder.add(item);
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        item = new ItemCommonView(
            null, ResourceUtils.getString(R.string.wd_advantced_editing_settings), null, true
        ) {
            @Override
            public void onClick(View v) {
                EditingSettingActivity.show(AdvancedSettingActivity.this.mActivity, null);
            }
        };
        builder.add(item);
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        item = new ItemCommonView(
            null, ResourceUtils.getString(R.string.wd_advantced_cache_settings), null, true
        ) {
            @Override
            public void onClick(View v) {
                CacheSettingActivity.show(AdvancedSettingActivity.this.mActivity, null);
            }
        };
        builder.add(item);
        builder.endNoDividerGroup();
        // 作币版本显示清除课程设置
        if (DzApplication.isDebuggable()) {
            // This item appears only in debuggable builds. Tapping it deletes the file at once,
            // with no confirmation and no list refresh.
            builder.beginNoDividerGroup();
            ItemTextView textItem = new ItemTextView(R.string.clear_course_setting, R.color.DZ_RED_COLOR) {
                @Override
                public void onClick(View v) {
                    DzFile.delete(FilePathManager.sConfig + "course.bin");
                }
            };
            builder.add(textItem);
            builder.endNoDividerGroup();
        }

        // 恢复教程状态
        builder.beginNoDividerGroup();
        ItemTextView textItem = new ItemTextView(R.string.DzCommon_restore_the_tutorial_status, R.color.DZ_RED_COLOR) {
            @Override
            public void onClick(View v) {
                // All four flags are written as true. No restart or list refresh follows.
                DzApplication.sharedPreferencesUtil.saveData(KEY_COURSE_AI, true);
                DzApplication.sharedPreferencesUtil.saveData(KEY_COURSE_SCAN, true);
                DzApplication.sharedPreferencesUtil.saveData(KEY_COURSE_BACKGROUND, true);
                DzApplication.sharedPreferencesUtil.saveData(KEY_COURSE_BORDER, true);
            }
        };
        builder.add(textItem);
        builder.endNoDividerGroup();

        // A new adapter is built on each refreshList call and replaces whatever the list view
        // showed before.
        mListView.setAdapter(builder.getAdapter());
    }
}
