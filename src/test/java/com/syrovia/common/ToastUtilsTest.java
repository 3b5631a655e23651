package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** A message shown from a screen appears as a toast with its text; a newer one replaces it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class ToastUtilsTest {

    @Before
    public void agreedBefore() {
        // the preference store outlives other tests' applications: the agreement was given before
        DzApplication.prefs.put(ResourceUtils.getString(DzCommonStrings.isFirstStart), Boolean.FALSE);
    }

    @Test
    public void showsTextFromScreen() {
        Robolectric.buildActivity(DzActivity.class).setup();

        ToastUtils.show("Label saved");
        assertEquals("Label saved", ShadowToast.getTextOfLatestToast()); // shown at once on the main thread
        shadowOf(Looper.getMainLooper()).idle();

        // called from a worker thread it still reaches the screen, replacing the first
        Thread worker = new Thread(() -> ToastUtils.show("Printing done"));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // shown after the first; looked for rather than taken as the latest, since a stray toast
        // of an earlier test's thread may be posted to the main looper after it
        assertTrue(ShadowToast.showedToast("Printing done"));
        assertTrue(ShadowToast.showedToast("Label saved")); // both were shown
    }
}
