/*
 * Robolectric tests of MainActivity's Setting tab. settingTab clicks the tab button, runs pending
 * work and returns the laid-out SettingFragment view; from there each test taps a row by its
 * string id and follows the screen that starts. ROWS pairs each row's label with the class name of
 * the screen it starts, and rowsOpenTheirScreens checks every pair in order. Other tests save a
 * language and restore the saved preference afterwards, write a CSV into AppPaths.DATA_DIR and
 * delete it through the list's edit mode, check that a destroyed logo list's adapter gets no
 * change notice, and wait for logos served by VersionCloud.
 */
package com.syrovia.weida;

import static com.syrovia.weida.VersionScreens.follow;
import static com.syrovia.weida.VersionScreens.idle;
import static com.syrovia.weida.VersionScreens.nextStarted;
import static com.syrovia.weida.VersionScreens.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppPaths;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.logoTemplate.WdLogoTemplateManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzApplication.Language;
import com.syrovia.common.PrefConfig;
import com.syrovia.view.ViewIds;
import com.syrovia.weida.main.DataListActivity;
import com.syrovia.weida.main.LanguageListActivity;
import com.syrovia.weida.main.LogoListActivity;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weida.main.SettingFragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Version A's Setting tab: each row opens its screen; a language picked from the language list is
 * saved and checked; the data files row lists a data file and deletes it in edit mode; the logos
 * row shows the cloud's logos by group, and a closed logo list is left alone by later changes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SettingJobsTest {

    @Before
    public void agreed() {
        VersionScreens.agreed();
    }

    /**
     * Runs once after all tests of the class; only logoListShowsTheCloudLogos starts VersionCloud.
     */
    @AfterClass
    public static void stopCloud() {
        VersionCloud.stop();
    }

    /** The Setting tab of a started MainActivity, laid out. */
    public static View settingTab(Activity main) {
        // The tab button is clicked and idle() runs pending main-thread work, so the fragment
        // exists and has a view before it is looked up.
        main.findViewById(R.id.btn_setting).performClick();
        idle();
        // The cast is needed because fragment takes a FragmentActivity while callers pass a plain
        // Activity.
        return VersionScreens.laidOut(VersionScreens.fragment((androidx.fragment.app.FragmentActivity) main, SettingFragment.class).getView());
    }

    /** Each setting row of version A and the screen it opens. */
    public static final Object[][] ROWS = {
            {R.string.str_language_switch, "com.syrovia.weida.main.LanguageListActivity"},
            {R.string.str_font_management, "com.syrovia.weida.main.FontListActivity"},
            {R.string.str_logo_management, "com.syrovia.weida.main.LogoListActivity"},
            {R.string.tip_data_file, "com.syrovia.weida.main.DataListActivity"},
            {R.string.tip_printing_history, "com.syrovia.weidacore.main.PrintHistoryActivity"},
            {R.string.tip_advanced_settings, "com.syrovia.weida.main.AdvancedSettingActivity"},
            {R.string.dzview_agreement_user, "com.syrovia.weida.main.MyWebViewActivity"},
            {R.string.dzview_agreement_privacy, "com.syrovia.weida.main.MyWebViewActivity"},
            {R.string.dzview_permission_setting, "com.syrovia.weida.main.MyPermissionActivity"},
            {R.string.dzview_about_us_title, "com.syrovia.weida.main.AboutUsActivity"},
    };

    public static void rowsOpenTheirScreens(Activity main) {
        View setting = settingTab(main);
        // Every row is tapped on the same tab view; nextStarted must match the class name paired
        // with the row, and the row's label is the assertion message.
        for (Object[] row : ROWS) {
            tap(setting, (Integer) row[0]);
            assertEquals(main.getString((Integer) row[0]), row[1], nextStarted(main));
        }
    }

    @Test
    public void rowsOpenTheirScreens() {
        rowsOpenTheirScreens(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    @Test
    public void languageIsPickedFromTheList() {
        // Reads the current language preference first (null when none was saved), so the finally
        // block can put back exactly this value.
        String saved = PrefConfig.getInstance().getString("dz_language", null);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            tap(settingTab(main), R.string.str_language_switch);
            LanguageListActivity list = follow(main, LanguageListActivity.class);
            // the screen's own title stays in its title bar after it is laid out
            assertEquals(main.getString(R.string.str_language_switch),
                    ((TextView) list.findViewById(R.id.title_mainname)).getText().toString());
            // Picks the first supported language that is not AUTO, not the one already saved, and
            // not Chinese.
            Language chosen = null;
            for (Language language : DzApplication.getSupportedLanguages()) {
                // a language with resources of its own (zh) restarts the process, as on a device
                if (language != Language.AUTO && language != DzApplication.getSavedLanguage()
                        && !"zh".equals(language.locale.getLanguage())) {
                    chosen = language;
                    break;
                }
            }
            // The row label is the language's label string followed by its locale's own display
            // name in brackets; for example, a French language gives its label plus "(français)".
            String label = main.getString(chosen.labelResId) + "(" + chosen.locale.getDisplayName(chosen.locale) + ")";
            tap(VersionScreens.laidOut(list), label);
            assertEquals(chosen, DzApplication.getSavedLanguage());
            // The row is looked up again after layout, and the check box is searched for within
            // the label's parent, so it must sit beside the label in the same parent view.
            View row = VersionScreens.findText(VersionScreens.laidOut(list), label);
            assertTrue(((CheckBox) ((View) row.getParent()).findViewById(R.id.list_item_checkbox)).isChecked());
        } finally {
            // the preferences singleton outlives the test: later tests run in the language saved before
            PrefConfig.getInstance().putString("dz_language", saved).commit();
        }
    }

    @Test
    public void dataFileIsListedAndDeleted() throws Exception {
        // The file is written before MainActivity is built, so the data list finds it when it
        // opens; mkdirs covers a data directory that does not exist yet.
        File data = new File(AppPaths.DATA_DIR, "stock.csv");
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), "Name,Count\nBolt,12\n".getBytes(StandardCharsets.UTF_8));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(settingTab(main), R.string.tip_data_file);
        DataListActivity list = follow(main, DataListActivity.class);
        RecyclerView files = list.findViewById(R.id.data_recyclerview);
        View root = VersionScreens.laidOut(list);
        // The texts of the whole screen serve as the failure message, so a missing file shows what
        // was listed instead.
        assertNotNull(VersionScreens.texts(root), VersionScreens.findText(files, "stock.csv"));

        // edit mode shows a delete button on each file
        list.findTitleView(ViewIds.title_option).performClick();
        // Idles and lays out again so the edit-mode views exist before the row is searched for a
        // second time.
        idle();
        VersionScreens.laidOut(list);
        View item = VersionScreens.findText(files, "stock.csv");
        while (item.getParent() != files) item = (View) item.getParent();
        // The loop above climbs from the file name's text view up to the RecyclerView's direct
        // child, the whole item, whose delete icon is then clicked.
        item.findViewById(R.id.image_delete_icon).performClick();
        idle();
        // The file must be gone from disk, and after another layout pass its name must no longer
        // appear in the list.
        assertFalse(data.exists());
        VersionScreens.laidOut(list);
        assertEquals(null, VersionScreens.findText(files, "stock.csv"));
    }

    /** A closed logo list is no longer rebuilt when the logos change. */
    public static void closedLogoListIsLeftAlone(Class<? extends Activity> logoList, Runnable logosChanged) {
        // The screen is set up and its group list kept, then paused, stopped and destroyed, so the
        // adapter is observed only after the activity is gone.
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(logoList).setup();
        ListView groups = screen.get().findViewById(R.id.lv_logo_group);
        screen.pause().stop().destroy();
        boolean[] rebuilt = {false};
        // Registering after destroy means any onChanged here comes from the logosChanged event,
        // not from the screen's own start-up.
        groups.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                rebuilt[0] = true;
            }
        });
        logosChanged.run();
        // idle() runs any work the event posted to the main thread before the flag is read.
        idle();
        assertFalse(rebuilt[0]);
    }

    @Test
    public void closedLogoListIsLeftAlone() {
        closedLogoListIsLeftAlone(LogoListActivity.class,
                () -> WdLogoTemplateManager.piLogoChanged.fire(WdLogoTemplateManager.WhatLogoList, null));
    }

    @Test
    public void logoListShowsTheCloudLogos() throws Exception {
        // Starts VersionCloud before MainActivity is built; stopCloud stops it once after all the
        // class's tests.
        VersionCloud.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(settingTab(main), R.string.str_logo_management);
        LogoListActivity logos = follow(main, LogoListActivity.class);
        View root = logos.getWindow().getDecorView();
        // the stand-in serves the logo Circle in group Label, subgroup Basic/Shapes
        VersionCloud.waitFor(() -> VersionScreens.findText(VersionScreens.laidOut(root), "Shapes") != null);
        // The grid is read only after the wait above has seen Shapes, and must then hold at least
        // 2 items.
        RecyclerView grid = logos.findViewById(R.id.lv_logo_list);
        assertTrue(grid.getAdapter().getItemCount() >= 2);
    }
}
