package com.syrovia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syrovia.view.DzActivity;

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

    @Test
    public void showsTextFromScreen() {
        Robolectric.buildActivity(DzActivity.class).setup();

        ToastUtils.show("Label saved");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Label saved", ShadowToast.getTextOfLatestToast());

        // called from a worker thread it still reaches the screen, replacing the first
        Thread worker = new Thread(() -> ToastUtils.show("Printing done"));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Printing done", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowToast.showedToast("Label saved")); // both were shown (a stray toast of an earlier test's thread may come between)
    }
}
