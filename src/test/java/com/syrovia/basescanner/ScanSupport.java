package com.syrovia.basescanner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.syrovia.weidacore.view.camera.OCRCameraView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/** Pictures the runs supply (camera frames, picked photos) and moving between screens in the scan tests. */
public final class ScanSupport {
    private ScanSupport() {
    }

    /** A PNG of a QR code holding the text, drawn pixel by pixel from ZXing's QRCodeWriter. */
    public static File qrPng(String text) throws Exception {
        // 240 x 240 is the size asked for; the encoder may return a larger matrix, so the bitmap
        // takes the matrix's own size.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        return png(bitmap);
    }

    /** A PNG of a plain grey photo with no code in it. */
    static File blankPng() throws IOException {
        // 200 x 160 of plain light grey, with nothing dark for a decoder to find.
        Bitmap bitmap = Bitmap.createBitmap(200, 160, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return png(bitmap);
    }

    static File png(Bitmap bitmap) throws IOException {
        // A new temp file per picture, removed when the JVM exits.
        File file = File.createTempFile("scan", ".png");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Takes the photo with the camera view: the system creates the view's preview surface (the view
     * opens the camera), the shutter is pressed and the camera hands over its next preview frame,
     * the photo in grey (NV21 at the camera's preview size, the photo at its top left on white).
     */
    public static void takePicture(OCRCameraView view, File photo) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view.getChildAt(0)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        ((ViewGroup) view.getChildAt(1)).getChildAt(1).performClick(); // the shutter
        // The view's private camera, opened when the surface was created above.
        Camera camera = ReflectionHelpers.getField(view, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        Bitmap bitmap = BitmapFactory.decodeFile(photo.getPath());
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane; 640 x
        // 480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, so the frame stays grey; every luma byte is overwritten below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                boolean in = x < bitmap.getWidth() && y < bitmap.getHeight();
                // The green channel serves as luma; pixels outside the photo are white, 255, so a
                // black QR module gives 0.
                frame[y * size.width + x] = (byte) (in ? Color.green(bitmap.getPixel(x, y)) : 255);
            }
        }
        // Hands the frame to the camera's preview callback as its next preview frame.
        shadowOf(camera).invokePreviewCallback(frame);
    }

    public static void idle() {
        // Runs the tasks on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Builds and shows the activity the given one started last (as the system would). */
    public static <T extends Activity> T nextStarted(Activity from, Class<T> cls) {
        return nextStartedController(from, cls).get();
    }

    /** As nextStarted, but hands back the controller, so the test can pause, stop and destroy the screen. */
    public static <T extends Activity> ActivityController<T> nextStartedController(Activity from, Class<T> cls) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Permission requests are started as activities too; they are skipped to reach the screen
        // the caller started.
        while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError("no activity started");
        // An intent with no component, or for another class, fails with the intent shown.
        if (intent.getComponent() == null || !cls.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("started " + intent + ", not " + cls.getName());
        }
        // setup takes the new screen through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** Answers the activity's last permission request as the user allowing everything. */
    static void allowRequestedPermissions(Activity activity) {
        allowNewRequest(activity, null);
    }

    /**
     * Answers the activity's newest permission request, unless it is the one given (already
     * answered), as the user allowing everything; returns the newest request.
     */
    public static ShadowActivity.PermissionsRequest allowNewRequest(Activity activity, ShadowActivity.PermissionsRequest answered) {
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Null means no request yet; the same object means it was answered before, so it is not
        // answered twice.
        if (request == null || request == answered) return request;
        // One PERMISSION_GRANTED for each requested permission, in the request's order.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Granted on the application too, so later permission checks see the grant.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // as the system does before it hands the answer over (else the next request is refused at once)
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
        return request;
    }

    /** Runs the main looper until done (answers from other threads arrive there), for at most 20 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // Checks first, so a condition already true returns without idling; otherwise it runs the
        // looper and sleeps 20 ms between checks, failing after 20000 ms.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            if (System.currentTimeMillis() >= end) throw new AssertionError("timed out");
            idle();
        }
    }
}
