/*
 * Shows three print-related switches, each bound to one value of the shared EnvironmentManager:
 * recording print history, automatically calculating pages, and returning to the previous screen
 * after printing. The list is built once in onPostCreate from the manager's current values.
 * Toggling a switch passes the change to the base item, writes the new state to the manager, and
 * persists the print settings through save. Nothing rebuilds the list afterwards, so the rows keep
 * the instances created there.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemIosSwitcherValue;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

public class PrintSettingActivity extends MyListViewClient {
    /**
     * 显示界面
     * @param context 一般传入当前Activity
     * @param listener 进度条监听器(DzActivity类的实现接口)
     */
    public static void show(Context context, DzActivity.ActivityCallback listener) {
        PrintSettingActivity client = new PrintSettingActivity(listener);
        MyListViewActivity.show(context, client);
    }

    private PrintSettingActivity(DzActivity.ActivityCallback activity) {
        super(activity);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);

        // refreshView dereferences mActivity, so it is skipped when the base class has not set it.
        if (mActivity == null) return;
        refreshView();
    }

    private void refreshView() {
        refreshContent();
        refreshList();
    }

    private void refreshContent() {
        mActivity.setTitle(R.string.wd_advantced_printing_settings);
        mActivity.setBottomContent(null);
    }

    private void refreshList() {
        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);

        items.beginNoDividerGroup();
        {
            // Each switch is seeded with the manager's value at build time; the list is not
            // rebuilt afterwards, so this value is read only once per screen.
            boolean recordPrintHistory = EnvironmentManager.sGlobalEnvironmentManager.getRecordPrintHistory();
            items.addNoDivider(new ItemIosSwitcherValue(null, ResourceUtils.getString(R.string.wd_advantced_recording_printing_histories), recordPrintHistory) {
                protected void onChanged(View view, boolean status, IOSStyleView.OnChangeType changeType) {
                    // super.onChanged runs first, so the base switch receives the change before
                    // the new state is stored and saved.
                    super.onChanged(view, status, changeType);
                    EnvironmentManager.sGlobalEnvironmentManager.setRecordPrintHistory(status);
                    // Saving runs after each toggle rather than when the screen closes.
                    save();
                }
            });
        }
        // Closing the group with a string attaches that tip to the print history group; the third
        // group at the end is closed without one.
        items.endNoDividerGroup(ResourceUtils.getString(R.string.wd_advantced_recording_printing_histories_tip));

        items.beginNoDividerGroup();
        {
            boolean automaticPrintPage = EnvironmentManager.sGlobalEnvironmentManager.getAutomaticPrintPage();
            items.addNoDivider(new ItemIosSwitcherValue(null, ResourceUtils.getString(R.string.wd_advantced_automatically_calculates_pages), automaticPrintPage) {
                protected void onChanged(View view, boolean status, IOSStyleView.OnChangeType changeType) {
                    super.onChanged(view, status, changeType);
                    EnvironmentManager.sGlobalEnvironmentManager.setAutomaticPrintPage(status);
                    save();
                }
            });
        }
        items.endNoDividerGroup(ResourceUtils.getString(R.string.wd_advantced_automatically_calculates_pages_tip));

        items.beginNoDividerGroup();
        {
            boolean returnPreviousPrinted = EnvironmentManager.sGlobalEnvironmentManager.getReturnPreviousPrinted();
            items.addNoDivider(new ItemIosSwitcherValue(null, ResourceUtils.getString(R.string.wd_advantced_return_to_the_previous_interface), returnPreviousPrinted) {
                protected void onChanged(View view, boolean status, IOSStyleView.OnChangeType changeType) {
                    super.onChanged(view, status, changeType);
                    EnvironmentManager.sGlobalEnvironmentManager.setReturnPreviousPrinted(status);
                    save();
                }
            });
        }
        items.endNoDividerGroup();

        // The adapter is taken from the builder and set directly on mListView.
        mListView.setAdapter(items.getAdapter());
    }

    /**
     * The single place that persists the print settings, shared by all three switches.
     */
    private void save() {
        EnvironmentManager.sGlobalEnvironmentManager.savePrintSettingParam();
    }
}
