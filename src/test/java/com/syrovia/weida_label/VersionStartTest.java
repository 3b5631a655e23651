package com.syrovia.weida_label;

import com.syrovia.weida.VersionFlows;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida_label.main.MainActivity;
import com.syrovia.weida_label.main.MyApplication;
import com.syrovia.weida_label.main.SplashActivity;

import com.syrovia.android.weida.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Version weida_label's start path: the splash refuses the placeholder genuine_key and closes without
 * entering MainActivity; MainActivity opens (on Template when no label was opened) and its tab buttons switch the shown fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class VersionStartTest {

    @Before
    public void agreed() {
        // Stores isFirstStart as false before each test, so the screens open as on a later start.
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    @Test
    public void splashRefusesPlaceholderKey() {
        VersionFlows.splashRefusesPlaceholderKey(SplashActivity.class);
    }

    @Test
    public void mainShowsTabsAndSwitches() {
        VersionFlows.tabsSwitch(MainActivity.class);
    }

    @Test
    public void recreatedMainShowsOneTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.btn_setting).performClick();
        // After a tab switch and recreation, some tab must still be shown. A null here means the
        // recreated activity lost its shown fragment.
        main.recreate();
        org.junit.Assert.assertNotNull(VersionFlows.shownTab(main.get()));
    }
}
