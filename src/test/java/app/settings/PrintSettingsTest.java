/*
 * Opens the advanced settings page, taps the printing row, takes the next started list page,
 * records the global record-history flag, clicks the switch on that row and checks the flag
 * flipped. The flag lives in EnvironmentManager's static global instance, so @After writes the
 * recorded value back and saves it.
 */
package app.settings;

import static app.settings.PageSupport.*;
import static org.junit.Assert.*;

import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.resources2.StringIds;

import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.view.ViewIds;

/** Advanced -> printing opens the print settings; the history switch changes the stored print setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrintSettingsTest {
    /**
     * Null until the test reads the flag, so a test that stops before that point restores nothing.
     */
    private Boolean before;

    @After
    public void settingBack() {
        // the global print setting (and its saved file) outlives the test
        if (before != null) {
            EnvironmentManager.sGlobalEnvironmentManager.setRecordPrintHistory(before);
            EnvironmentManager.sGlobalEnvironmentManager.savePrintSettingParam();
            // Runs the UI thread's queued and delayed tasks so anything the save posted finishes
            // before the next test starts.
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks();
        }
    }

    @Test
    public void historySwitchChangesThePrintSetting() {
        AdvancedSettingsPage.open(app(), null);
        tap(started(MyListViewActivity.class), ResourceUtils.getString(StringIds.wd_advantced_printing_settings));
        MyListViewActivity print = started(MyListViewActivity.class);
        // Read after the page opens and before the click, so the expected value after one click is
        // just its negation.
        before = EnvironmentManager.sGlobalEnvironmentManager.getRecordPrintHistory();
        rowOf(print, ResourceUtils.getString(StringIds.wd_advantced_recording_printing_histories))
                .findViewById(ViewIds.listitem_switcher).performClick();
        assertEquals(!before, EnvironmentManager.sGlobalEnvironmentManager.getRecordPrintHistory());
    }
}
