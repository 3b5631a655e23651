/*
 * Builds the advanced-settings list screen as a delegate that open hands to MyListViewActivity.
 * Once the host activity is created, it sets the title and fills the list with grouped rows. Some
 * rows open further screens: printing, editing and cache settings. Others act directly: a
 * code-entry dialog writes an environment name into a config file and restarts the app, a
 * debug-only row deletes the saved course file, and a last row sets four tutorial preference flags
 * back to true.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.PrintSettingActivity;

import app.resources2.ColorResources;
import app.resources2.StringIds;
import app.ui.item.TextButtonItem;

import app.storage.AppPaths;

public class AdvancedSettingsPage extends ListViewDelegate {
    private AdvancedSettingsPage(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    private void initTitle() {
        listActivity.setTitle(StringIds.wd_advanced_settings);
        listActivity.showSearchText(null);
    }

    /**
     * Groups are opened and closed in pairs, one group per row or feature, and the adapter is
     * built once at the end from everything added before it.
     */
    private void buildItems() {
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        ib.beginGroup();
        ib.add(new ValueItem(null, ResourceUtils.getString(StringIds.wd_advantced_promo_code),
                null, true) {
            @Override
            public void onClick(View v) {
                new InputDialog(ResourceUtils.getString(StringIds.wd_advantced_promo_code), null, null, false, (text, type) -> {
                    // The entered text goes through decodeAlphabet before comparison, so matching
                    // is done on its output rather than on the raw input.
                    text = StringUtils.decodeAlphabet(text);
                    // envName stays null unless the decoded text equals one of the two string
                    // resources; the first match wins, giving "1" or "2".
                    String envName = null;
                    if (StringUtils.equalsNullable(text, ResourceUtils.getString(StringIds.zuo_bi_ma_1))) {
                        envName = "1";
                    } else if (StringUtils.equalsNullable(text, ResourceUtils.getString(StringIds.zuo_bi_ma_2))) {
                        envName = "2";
                    }

                    // An unmatched code does nothing in a non-debuggable build; only a debuggable
                    // build falls through and writes "-1" instead.
                    if (envName == null) {
                        if (!DzApplication.isDebuggable()) {
                            return;
                        }

                        envName = "-1";
                    }

                    // Restart follows only a successful save; if saveFileText returns false,
                    // nothing else happens after the dialog callback.
                    if (FileUtils.saveFileText(AppPaths.CONFIG_DIR + "ZuoBi.env", envName)) {
                        DzApplication.restartApp();
                    }
                }).show(listActivity.getSupportFragmentManager(), "InputDialog");
            }
        });
        ib.endGroup();

        ib.beginGroup();
        ib.add(new ValueItem(null, ResourceUtils.getString(StringIds.wd_advantced_printing_settings),
                null, true) {
            @Override
            public void onClick(View v) {
                PrintSettingActivity.show(listActivity, null);
            }
        });
        ib.endGroup();

        // 编辑设置入口
        ib.beginGroup();
        ib.add(new ValueItem(null, ResourceUtils.getString(StringIds.wd_advantced_editing_settings),
                null, true) {
            @Override
            public void onClick(View v) {
                AdvancedEditingActivity.start(listActivity, null);
            }
        });
        ib.endGroup();


        ib.beginGroup();
        ib.add(new ValueItem(null, ResourceUtils.getString(StringIds.wd_advantced_cache_settings),
                null, true) {
            @Override
            public void onClick(View v) {
                CacheSettingsPage.open(listActivity, null);
            }
        });
        ib.endGroup();

        // The row that deletes course.bin from the config directory is added only in debuggable
        // builds.
        if (DzApplication.isDebuggable()) {
            ib.beginGroup();
            ib.add(new TextButtonItem(StringIds.clear_course_setting, ColorResources.DZ_RED_COLOR) {
                @Override
                public void onClick(View v) {
                    FileUtils.deleteFile(AppPaths.CONFIG_DIR + "course.bin");
                }
            });
            ib.endGroup();
        }

        ib.beginGroup();
        ib.add(new TextButtonItem(StringIds.DzCommon_restore_the_tutorial_status, ColorResources.DZ_RED_COLOR) {
            @Override
            public void onClick(View v) {
                // Each of the four Course_ keys is set to TRUE; nothing here rebuilds the list or
                // shows feedback after the tap.
                DzApplication.prefs.put("Course_Ai", Boolean.TRUE);
                DzApplication.prefs.put("Course_ScanTemplate", Boolean.TRUE);
                DzApplication.prefs.put("Course_Background", Boolean.TRUE);
                DzApplication.prefs.put("Course_Border", Boolean.TRUE);
            }
        });
        ib.endGroup();
        listView.setAdapter(ib.build());
    }

    private void setup() {
        initTitle();
        buildItems();
    }

    public static void open(Context context, DzActivity.ActivityCallback callback) {
        MyListViewActivity.start(context, new AdvancedSettingsPage(callback));
    }

    @Override
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        // setup is only reached once the superclass has attached a host; if listActivity is still
        // null, the page is left without title or rows rather than dereferencing it.
        if (listActivity == null) {
            return;
        }
        setup();
    }
}
