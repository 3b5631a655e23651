/*
 * Robolectric tests of the weida app's start, each run under MyApplication from the same stored
 * preference. The first two tests pass this version's SplashActivity and MainActivity classes to
 * shared VersionFlows checks. The third builds MainActivity, lays it out and inspects its tab bar
 * view by view.
 */
package com.syrovia.weida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
 * Its tab bar holds its three tabs, each showing its icon and text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class VersionStartTest {

    @Before
    public void agreed() {
        // Runs before every test and stores false under the isFirstStart key, whose name comes
        // from a string resource, so each test begins from the same saved state.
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
    public void mainShowsItsThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        VersionScreens.laidOut(main);
        // The bar is not looked up by its own id; it is the parent of the home tab's button.
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.btn_main).getParent();
        // Exactly three children are allowed, so any extra slot added to the bar fails here.
        assertEquals("no other slots", 3, bar.getChildCount());
        // Each row holds an icon id, a text id and the label's string resource, in the order the
        // tabs appear.
        int[][] tabs = {{R.id.img_main, R.id.txt_main, R.string.main_button_home},
                {R.id.img_shop, R.id.txt_shop, R.string.main_button_template},
                {R.id.img_setting, R.id.txt_setting, R.string.main_button_setting}};
        for (int[] tab : tabs) {
            View icon = main.findViewById(tab[0]);
            TextView text = main.findViewById(tab[1]);
            // The icon's grandparent must be the bar: the icon sits inside a per-tab layout, and
            // that layout is a direct child of the bar.
            assertSame(bar, icon.getParent().getParent());
            assertTrue(icon.isShown() && icon.getWidth() > 0 && icon.getBackground() != null);
            assertTrue(text.isShown() && text.getWidth() > 0);
            // The expected text is resolved through the activity, so it uses the same resources
            // the tab text was set from.
            assertEquals(main.getString(tab[2]), text.getText().toString());
        }
    }
}
