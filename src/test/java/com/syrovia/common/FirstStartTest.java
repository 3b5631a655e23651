package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import init.AppInitializer;

/**
 * Agreeing on the first start stores that the app has started and runs the app's one-time
 * initializer with the first screen, once; in the main program that is AppInitializer, which
 * starts AppGlobalManager. (The dialog and firstStartEvent are checked by
 * com.syrovia.view.FirstStartAgreementTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class FirstStartTest {

    @Test
    public void agreeingStoresItAndInitializesOnce() {
        DzApplication app = (DzApplication) DzApplication.getApplication();
        String key = ResourceUtils.getString(DzCommonStrings.isFirstStart);
        DzApplication.prefs.put(key, Boolean.TRUE);
        final List<CmActivity> initialized = new ArrayList<>();
        app.setInitializer(initialized::add);

        try {
            DzActivity first = Robolectric.buildActivity(DzActivity.class).setup().get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.getWindow().findViewById(ResourceIds.tv_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals(Boolean.FALSE, DzApplication.prefs.get(key, Boolean.TRUE));
            assertEquals(1, initialized.size());
            assertSame(first, initialized.get(0));

            Robolectric.buildActivity(DzActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, initialized.size());
        } finally {
            // the store outlives this test's application: leave the first start to the next test
            DzApplication.prefs.put(key, Boolean.TRUE);
        }
    }

    @Test
    public void agreeingStartsTheGlobalManagers() {
        DzApplication app = (DzApplication) DzApplication.getApplication();
        String key = ResourceUtils.getString(DzCommonStrings.isFirstStart);
        DzApplication.prefs.put(key, Boolean.TRUE);
        app.setInitializer(AppInitializer.INSTANCE);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Robolectric.buildActivity(DzActivity.class).setup();
            ShadowDialog.getLatestDialog().getWindow().findViewById(ResourceIds.tv_agree).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // AppGlobalManager.init ends in the cloud GlobalManager's, which installs the crash reporter
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            DzApplication.prefs.put(key, Boolean.TRUE);
        }
    }
}
