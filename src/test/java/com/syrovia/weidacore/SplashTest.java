package com.syrovia.weidacore;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class SplashTest {

    @Test
    public void agreementStartsManagersThenLicenceCheckRefusesPlaceholderKey() {
        // the preference store outlives a test's application: start from a first start
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.TRUE);
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();
        assertTrue("first start shows the agreement", AppScreens.agree());
        assertTrue("the initializer started the printer manager", DzPrinterManager.post(() -> { }));

        AppScreens.allowRequestedPermissions(splash);
        AppScreens.idleFor(3000); // the permission delay, then startSplash
        assertTrue(ShadowToast.showedToast("数据发生未知错误"));
        assertTrue(splash.isFinishing());
        assertNull(AppScreens.nextStarted(splash));
    }
}
