package com.syrovia.weida;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weida.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Version weida's start path: the splash refuses the placeholder genuine_key and closes without
 * entering MainActivity; MainActivity opens (on Template when no label was opened) and its tab buttons switch the shown fragment.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class VersionStartTest {

    @Before
    public void agreed() {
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
}
