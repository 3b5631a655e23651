package com.syrovia.weida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weida.main.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    private static String shown(MainActivity main) {
        shadowOf(Looper.getMainLooper()).idle();
        String visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertNull("one tab at a time", visible);
                visible = f.getClass().getSimpleName();
            }
        }
        return visible;
    }

    @Test
    public void splashRefusesPlaceholderKey() {
        // onCreate refuses the key before the base splash starts, so only create() is run
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void mainShowsTabsAndSwitches() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_main).performClick();
        assertEquals("HomeFragment", shown(main));
        main.findViewById(R.id.btn_setting).performClick();
        assertEquals("SettingFragment", shown(main));
        main.findViewById(R.id.btn_template).performClick();
        assertEquals("TemplateFragment", shown(main));
    }
}
