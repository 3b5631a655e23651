package app.settings;

import static app.settings.PageSupport.*;
import static org.junit.Assert.*;

import com.syrovia.common.DzApplication;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.StringIds;

/** Setting -> Advanced opens its page; the tutorial row turns the editor guides back on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class AdvancedSettingsTest {

    @Test
    public void tutorialRowTurnsTheGuidesBackOn() {
        DzApplication.prefs.put("Course_Ai", Boolean.FALSE);
        AdvancedSettingsPage.open(app(), null);
        MyListViewActivity page = started(MyListViewActivity.class);
        tap(page, ResourceUtils.getString(StringIds.DzCommon_restore_the_tutorial_status));
        assertEquals(Boolean.TRUE, DzApplication.prefs.get("Course_Ai", Boolean.FALSE));
    }
}
