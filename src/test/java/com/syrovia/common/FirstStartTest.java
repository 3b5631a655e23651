package com.syrovia.common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.nio.file.Files;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;


import init.AppInitializer;

/**
 * Agreeing on the first start runs the main program's one-time initializer, AppInitializer, which
 * starts AppGlobalManager; the start moves an earlier version's private data folder into the app
 * folder. (The dialog and firstStartEvent are checked by
 * com.syrovia.view.FirstStartAgreementTest.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class FirstStartTest {

    @Test
    public void agreeingStartsTheGlobalManagers() {
        DzApplication app = (DzApplication) DzApplication.getApplication();
        String key = ResourceUtils.getString(DzCommonStrings.isFirstStart);
        DzApplication.prefs.put(key, Boolean.TRUE);
        app.setInitializer(AppInitializer.INSTANCE);
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            Robolectric.buildActivity(DzActivity.class).setup();
            agreeButton().performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // AppGlobalManager.init ends in the cloud GlobalManager's, which installs the crash reporter
            assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
            DzApplication.prefs.put(key, Boolean.TRUE);
        }
    }

    @Test
    public void startMovesTheOldPrivateFolder() throws Exception {
        File old = new File(DzApplication.getContext().getFilesDir(), ResourceUtils.getString(DzCommonStrings.DzCommon_old_path1));
        old.mkdirs();
        Files.write(new File(old, "a.txt").toPath(), "old".getBytes());
        StartupHelper.init();
        assertTrue(new File(DzApplication.getAppPath(true) + "a.txt").exists());
    }

    /** The agreement dialog's agree button (the dialog is found by it, not taken as the latest: an earlier test's leftover thread may show one). */
    private static View agreeButton() {
        View agree = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getWindow() != null && d.getWindow().findViewById(ResourceIds.tv_agree) != null) agree = d.getWindow().findViewById(ResourceIds.tv_agree);
        }
        return agree;
    }
}
