package com.syrovia.weidacore;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.MyApplication;
import com.syrovia.weidacore.main.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The launcher screen: after the first-start agreement the app's initializer starts the global
 * managers, the splash asks for its permissions and then checks the licence; the placeholder
 * genuine_key is refused, so it shows the error toast and closes without entering MainActivity.
 * The splash's package is instrumented so that its System.currentTimeMillis reads Robolectric's
 * clock, which enterMain's clock-dependent licence check depends on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, instrumentedPackages = "com.syrovia.weidacore.main")
public class SplashTest {

    /**
     * The preference store outlives each test's application, so this test sets the first-start
     * flag itself rather than relying on a fresh install.
     */
    @Test
    public void agreementStartsManagersThenLicenceCheckRefusesPlaceholderKey() {
        // the preference store outlives a test's application: start from a first start
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.TRUE);
        // setup() runs create, start and resume, so the agreement dialog is already up when
        // agree() runs.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertTrue("first start shows the agreement", AppScreens.agree());
        // An empty task is posted only as a probe; the assertion reads post returning true as the
        // printer manager running.
        assertTrue("the initializer started the printer manager", DzPrinterManager.post(() -> { }));

        AppScreens.allowRequestedPermissions(splash);
        // The permission delay has to elapse before startSplash runs the licence check, so the
        // clock advances 3 s here.
        AppScreens.idleFor(3000); // the permission delay, then startSplash
        assertTrue(ShadowToast.showedToast("数据发生未知错误"));
        assertTrue(splash.isFinishing());
        assertNull(AppScreens.nextStarted(splash));
        // the 15 s fallback started before the refusal comes due at a clock where enterMain skips its own check
        SystemClock.sleep(15000);
        while ((SystemClock.uptimeMillis() & 64) == 0) SystemClock.sleep(1);
        // The loop above steps the clock 1 ms at a time until bit 64 of uptime is set, at most 64
        // steps. For example, from 15 000 (bit clear) it stops at 15 040, and idle() then runs the
        // due fallback.
        AppScreens.idle();
        assertNull("the refused licence keeps MainActivity shut", AppScreens.nextStarted(splash));
    }

    @Test
    public void tapOnTheSplashRunsTheLicenceCheckWithoutTheDelay() {
        AppScreens.agreed();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppScreens.allowRequestedPermissions(splash);
        assertTrue(splash.getActRootView().performClick());
        // 100 ms is well short of the delay, so the toast below can only come from the click.
        AppScreens.idleFor(100); // well inside the 1.5 s permission delay
        assertTrue(ShadowToast.showedToast("数据发生未知错误"));
        assertTrue(splash.isFinishing());
    }
}
