/*
 * Opens the Setting tab of MainActivity, finds its ListView and taps rows by their visible text.
 * It then checks the class name of the activity each tap starts, as AppScreens.nextStarted reports
 * it. One test expects the row titled 测试 only while DzApplication.debugMode is true, and restores
 * the flag afterwards. Another walks a table of string ids and expected class names against one
 * list. The last test logs out and checks that the account header starts the login screen.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.SettingFragment;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.StringIds;
import app.resources2.ViewIds;

/** The Setting tab's rows open their pages (language, fonts, logos, borders, data files, history, about). */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SettingRowsTest {

    @Before
    public void agreed() {
        AppScreens.agreed();
    }

    /**
     * Depth-first search that returns the view itself if it is a ListView, or else the first one
     * found in child order; null when there is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) return (ListView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tapRow(ListView list, int textId) {
        // The id is turned into its displayed text through ResourceUtils.getString before
        // matching.
        tapRow(list, ResourceUtils.getString(textId));
    }

    private static void tapRow(ListView list, String text) {
        // The list is measured and laid out before each search so it makes views for its rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (AppScreens.findText(row, text) != null) {
                // Prefers the clickable view that AppScreens finds for the text. When there is
                // none, the list's item click runs for the row's adapter position and id.
                View tap = AppScreens.clickableFor(row, text);
                if (tap != null) {
                    tap.performClick();
                } else {
                    int position = list.getPositionForView(row);
                    list.performItemClick(row, position, list.getItemIdAtPosition(position));
                }
                // Only the first row whose text matches is tapped.
                AppScreens.idle();
                return;
            }
        }
        // No laid-out row of the list shows this text.
        throw new AssertionError("no row " + text);
    }

    private static ListView settingList(MainActivity main) {
        // The Setting tab button is clicked first. The last SettingFragment among the fragments is
        // then taken, and its list is laid out at 1080 by 6000.
        main.findViewById(ViewIds.btn_setting).performClick();
        AppScreens.idle();
        Fragment setting = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingFragment) setting = f;
        }
        assertNotNull(setting);
        ListView list = findList(setting.getView());
        assertNotNull(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    @Test
    public void testRowOnlyInDebugMode() {
        // debugMode is a static flag shared by the whole run, so its old value is put back in
        // finally, even when an assertion fails.
        boolean was = DzApplication.debugMode;
        try {
            DzApplication.debugMode = false;
            assertNull(AppScreens.findText(settingList(Robolectric.buildActivity(MainActivity.class).setup().get()), "测试"));

            DzApplication.debugMode = true;
            // A second MainActivity is built after the flag is set, so its Setting list is made in
            // debug mode.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ListView list = settingList(main);
            assertNotNull(AppScreens.findText(list, "测试"));
            tapRow(list, "测试");
            assertEquals("com.syrovia.weidacore.base.MyListViewActivity", AppScreens.nextStarted(main)); // TestMenuListActivity is a page of it
        } finally {
            DzApplication.debugMode = was;
        }
    }

    @Test
    public void rowsOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = settingList(main);

        // Each entry pairs a row's string id with the class name its tap must start. Several rows
        // start the same list activity, so for those rows the class alone does not tell the pages
        // apart.
        Object[][] rows = {
                {StringIds.wd_language_switch, "com.syrovia.weidacore.base.MyListViewActivity"}, // LanguageSwitchActivity is a page of it
                {StringIds.wd_font_management, "com.syrovia.weidabase.main.FontListActivity"},
                {StringIds.wd_logo_management, "com.syrovia.weidabase.main.LogoListActivity"},
                {StringIds.wd_border_management, "com.syrovia.weidacore.main.BorderListActivity"},
                {StringIds.wd_tip_data_file, "com.syrovia.weidabase.main.DataListActivity"},
                {StringIds.wd_printing_history, "com.syrovia.weidacore.main.PrintHistoryActivity"},
                {StringIds.wd_advanced_settings, "com.syrovia.weidacore.base.MyListViewActivity"}, // AdvancedSettingsPage is a page of it
                {StringIds.DzCommon_privacy_app_permission, "com.syrovia.view.DzListViewActivity"}, // PermissionActivity is a page of it
                {StringIds.DzCommon_about_us, "com.syrovia.weidacore.main.AboutUsActivity"},
        };
        // Taps run in table order on the same list, and the row's text is the assertion message,
        // so a failure names the row.
        for (Object[] row : rows) {
            tapRow(list, (Integer) row[0]);
            assertEquals(ResourceUtils.getString((Integer) row[0]), row[1], AppScreens.nextStarted(main));
        }
    }

    @Test
    public void accountHeaderOpensTheLoginWhenNotLoggedIn() {
        // Logged out before MainActivity is built, so the header shows the login prompt text
        // checked below.
        AccountSupport.logout();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Called only to switch to the Setting tab; the list it returns is not used.
        settingList(main);
        assertNotNull(AppScreens.findText(main.findViewById(ViewIds.ll_setting_account_view), ResourceUtils.getString(StringIds.wd_login_cloud_directory)));
        main.findViewById(ViewIds.ll_setting_account_view).performClick();
        assertEquals("com.syrovia.weidabase.main.LoginActivity", AppScreens.nextStarted(main));
    }
}
