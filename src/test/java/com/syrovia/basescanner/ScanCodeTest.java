/*
 * Exercises the scan entry points from a DzActivity host under Robolectric: ScanLauncher reaching
 * the Huawei capture screen through a frame named by a system property, that screen's album path
 * with an image holding no code, the ZXing CaptureActivity album path, and the release of
 * BeepManager's ToneGenerator. Each test builds its own host, and started() records the capture
 * screen it looks up so noFrame() can pause, stop and destroy it afterwards. pick() plays the
 * user's photo choice by answering the screen's pending picker request.
 */
package com.syrovia.basescanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;
import app.res3.StringIds;
import app.res3.ViewIds;

import com.google.zxing.BarcodeFormat;
import com.syrovia.basescanner.android.CaptureActivity;
import com.syrovia.basescanner.android.HuaWeiCaptureActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.MyApplication;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToneGenerator;

import utils.BeepManager;

/**
 * Scanning a code: ScanLauncher opens the Huawei capture screen, whose camera (the scan kit
 * stand-in) sees the frame named by scankit.frame; a picked photo is decoded there too; the ZXing
 * capture screen (DBCameraScanner -> CaptureActivity) decodes a picked photo.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ScanCodeTest {
    /**
     * Built fresh for each test; it is the activity that launches the capture screens.
     */
    private Activity host;
    /**
     * Stays null in tests that open no capture screen, such as the beep test, so teardown skips
     * it.
     */
    private ActivityController<?> captureScreen;

    @Before
    public void host() {
        host = Robolectric.buildActivity(DzActivity.class).setup().get();
    }

    @After
    public void noFrame() {
        // System properties are JVM-wide, so a frame left set would reach the camera in later
        // tests.
        System.clearProperty("scankit.frame");
        // onPause quits the capture screen's decode thread and closes the shared CameraManager's camera
        if (captureScreen != null) captureScreen.pause().stop().destroy();
    }

    @Test
    public void codeBeforeTheCameraComesBackToTheCaller() throws Exception {
        // Set before launching so the camera sees the QR frame as soon as it opens.
        System.setProperty("scankit.frame", ScanSupport.qrPng("https://scanlink.example/l/42").getPath());
        ScanHelper.ScanResult[] got = new ScanHelper.ScanResult[1];
        new ScanLauncher().start(host, new ScanHelper.ScanCallback() {
            @Override
            public void onResult(ScanHelper.ScanResult result) {
                got[0] = result;
            }
        });

        // Grants the permissions the host asked for, letting the launch go on to the capture
        // screen.
        ScanSupport.allowRequestedPermissions(host);
        HuaWeiCaptureActivity capture = started(HuaWeiCaptureActivity.class);
        // Runs the decode and result delivery before the checks.
        ScanSupport.idle();

        assertNotNull("no scan result", got[0]);
        assertEquals("https://scanlink.example/l/42", got[0].text);
        assertEquals(BarcodeFormat.QR_CODE, got[0].format);
        assertTrue(capture.isFinishing());
    }

    @Test
    public void photoWithNoCodeShowsTheDecodeFailureAndCancels() throws Exception {
        boolean[] cancelled = new boolean[1];
        new ScanLauncher().start(host, new ScanHelper.ScanCallback() {
            @Override
            public void onResult(ScanHelper.ScanResult result) {
                throw new AssertionError("a result from a photo with no code: " + result.text);
            }

            @Override
            public void onError(Exception e) {
                cancelled[0] = true;
            }
        });
        ScanSupport.allowRequestedPermissions(host);
        HuaWeiCaptureActivity capture = started(HuaWeiCaptureActivity.class);

        capture.onAlbumClick(null);
        // A blank PNG has no code in it, so the decode fails.
        pick(capture, ScanSupport.blankPng());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(ResourceUtils.getString(StringIds.DzScanner_msg_decode_image_fail),
                shadowOf(dialog).getMessage().toString());
        // The screen stays open while the failure dialog is up.
        assertFalse(capture.isFinishing());

        // The negative button cancels: it should call onError and then finish the screen.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ScanSupport.idle();
        assertTrue(cancelled[0]);
        assertTrue(capture.isFinishing());
    }

    @Test
    public void zxingCaptureScreenDecodesAPickedPhoto() throws Exception {
        // camera allowed on an earlier run
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DBScanner.ScanResult[] got = new DBScanner.ScanResult[1];
        // The ZXing route, started after the camera permission is granted above.
        new DBCameraScanner().start(host, new DBScanner.OnScannerListener() {
            @Override
            public void onOk(DBScanner.ScanResult result) {
                got[0] = result;
            }
        });
        CaptureActivity capture = started(CaptureActivity.class);
        // the system creates the preview surface; the screen then opens the camera
        SurfaceView preview = capture.findViewById(ViewIds.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Each registered callback is told the surface exists, because nothing in the test
        // environment creates it.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }

        capture.onAlbumClick(null);
        pick(capture, ScanSupport.qrPng("DZ-0042 label"));
        // Polls because the result comes from another thread, not the main looper.
        ScanSupport.waitFor(() -> got[0] != null); // decoded on the screen's decode thread

        assertEquals("DZ-0042 label", got[0].mText);
        assertEquals(BarcodeFormat.QR_CODE, got[0].mFormat);
        assertTrue(capture.isFinishing());
    }

    /** The beep after a scan releases its tone generator once the tone has played, so the beeps of later scans still get an audio track. */
    @Test
    @Config(shadows = ReleaseCountingToneGenerator.class)
    public void beepAfterAScanReleasesItsToneGenerator() {
        // The counter is static and outlives tests, so it is reset first.
        ReleaseCountingToneGenerator.released = 0;
        // Beeps only if the preference is on, which is its default, and the ringer mode is normal.
        new BeepManager(host).playBeepSound();
        // Two seconds passes the 1000 ms delay after which the tone generator is released.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
        // Exactly one release means the delayed release ran once for the one beep.
        assertEquals(1, ReleaseCountingToneGenerator.released);
    }

    /** Counts the tone generators released. */
    @Implements(ToneGenerator.class)
    public static class ReleaseCountingToneGenerator extends ShadowToneGenerator {
        /**
         * Static because Robolectric creates the shadow instance, so the test reads the count
         * through the class.
         */
        static int released;

        @Implementation
        protected void release() {
            released++;
        }
    }

    /** The capture screen the host started, kept to be closed after the test. */
    private <T extends Activity> T started(Class<T> cls) {
        // Wraps the next activity the host started, expected to be of type cls, in a controller.
        ActivityController<T> controller = ScanSupport.nextStartedController(host, cls);
        captureScreen = controller;
        return controller.get();
    }

    /** Answers the screen's last picker request with the photo, as the user picking it. */
    private static void pick(Activity screen, File photo) {
        ScanSupport.idle();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertNotNull("no picker opened", request);
        // RESULT_OK with the photo's file Uri as data, the shape a picker reply has.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Runs what the result triggers, such as the decode or the failure dialog.
        ScanSupport.idle();
    }
}
