/*
 * Builds MainActivity and checks which fragment is visible after each tab button click. shown
 * idles first so the click's fragment transaction has run. It then requires that at most one added
 * fragment is not hidden, and returns that fragment. The last step takes Home as the first
 * fragment in the manager and checks that returning to Home shows that same instance.
 */
package com.syrovia.weidacore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.syrovia.weidacore.fragment.HelpFragment;
import com.syrovia.weidacore.fragment.HomeFragment;
import com.syrovia.weidacore.fragment.SettingFragment;
import com.syrovia.weidacore.fragment.TemplateFragment;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.resources2.ViewIds;

/**
 * MainActivity opens on the Home tab and each tab button shows its fragment (created on the first
 * visit, then shown again); the Message tab is offered only in the Chinese languages, so not here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class MainTabsTest {

    @Before
    public void agreed() {
        // Runs before each test, ahead of the test building MainActivity.
        AppScreens.agreed();
    }

    private static Fragment shown(MainActivity main) {
        AppScreens.idle();
        Fragment visible = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Switched-away tabs stay added but hidden, so visibility is judged by isHidden, and a
            // second visible fragment fails the assert.
            if (f.isAdded() && !f.isHidden()) {
                assertTrue("one tab at a time", visible == null);
                visible = f;
            }
        }
        return visible;
    }

    @Test
    public void opensOnHomeAndTabButtonsSwitch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(View.GONE, main.findViewById(ViewIds.btn_message).getVisibility());

        main.findViewById(ViewIds.btn_template).performClick();
        assertTrue(shown(main) instanceof TemplateFragment);
        main.findViewById(ViewIds.btn_help).performClick();
        assertTrue(shown(main) instanceof HelpFragment);
        main.findViewById(ViewIds.btn_setting).performClick();
        assertTrue(shown(main) instanceof SettingFragment);

        // Home is captured before switching back; the == check shows the same instance is shown
        // again rather than a new one.
        Fragment home = main.getSupportFragmentManager().getFragments().get(0);
        main.findViewById(ViewIds.btn_main).performClick();
        assertTrue(shown(main) == home);
    }
}
