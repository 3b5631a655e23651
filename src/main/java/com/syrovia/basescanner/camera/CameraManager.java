package com.syrovia.basescanner.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ResultPoint;

import java.io.IOException;

/**
 * Opens the back camera, runs its preview into the capture screen's SurfaceView, hands single
 * preview frames to the decode thread and builds ZXing luminance sources from them, cropped to the
 * framing rect shown by the viewfinder (a centred square of 5/8 of the shorter screen side).
 * Shared by the capture screen (getInstance) and the decode handlers and viewfinders (get).
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
    /**
     * One shared instance, set by init; getInstance and get both return null until init has run.
     */
    private static CameraManager cameraManager;

    private final Context context;
    private Camera camera;
    private boolean previewing;
    private boolean torchOn;
    private int rotation;
    private Rect framingRect;
    private Point previewSize;

    private CameraManager(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            // The application context is kept so the singleton holds no activity; later init calls
            // are ignored.
            cameraManager = new CameraManager(context.getApplicationContext());
        }
    }

    public static CameraManager getInstance() {
        return cameraManager;
    }

    public static CameraManager get() {
        return cameraManager;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // A second open while a camera is held does nothing, so the first holder stays.
        if (camera == null) {
            // Camera.open() returns null when the device has no back-facing camera.
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
            camera.setPreviewDisplay(holder);
            camera.setDisplayOrientation(cameraToScreenOrientation());
            Camera.Size size = camera.getParameters().getPreviewSize();
            // Cached so that each preview frame need not query the parameters.
            previewSize = size == null ? null : new Point(size.width, size.height);
        }
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            // Dropped so the next getFramingRect measures the display again.
            framingRect = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // The pending one-shot callback is cleared so no frame arrives after the preview
            // stops.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to handler as message what, arg1/arg2 = frame width/height. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        // One frame per call: the callback is one-shot, so the decode side must ask again for each
        // frame.
        if (camera != null && previewing && handler != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    Point size = previewSize;
                    // previewSize is null only if opening gave no size; it is then read for this
                    // frame.
                    if (size == null) {
                        Camera.Size s = cam.getParameters().getPreviewSize();
                        size = new Point(s.width, s.height);
                    }
                    // buildLuminanceSource reads the first width*height bytes of data as the
                    // luminance plane.
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                }
            });
        }
    }

    public synchronized void requestFocus() {
        if (camera != null && previewing) {
            try {
                // With a null callback, focusing starts but nothing is told when it ends.
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                // focus is not supported by every camera
            }
        }
    }

    public synchronized void toggleTorch() {
        if (camera != null) {
            torchOn = !torchOn;
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /** Degrees the camera image must turn to stand upright on the (portrait) screen. */
    public static int cameraToScreenOrientation() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // Uses camera id 0's mounting angle; if reading it fails, 90 degrees is assumed.
            Camera.getCameraInfo(0, info);
            return info.orientation;
        } catch (RuntimeException e) {
            return 90;
        }
    }

    /** Framing rect in screen pixels: a centred square of 5/8 of the shorter screen side. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Example: a 1080x1920 screen gives side 675, left 202, top 622.
            int side = Math.min(metrics.widthPixels, metrics.heightPixels) * 5 / 8;
            int left = (metrics.widthPixels - side) / 2;
            int top = (metrics.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /** Maps a point found in the (upright) frame to screen pixels. */
    public ResultPoint convertPoint(ResultPoint point) {
        Rect frame = getFramingRect();
        // The point is taken as relative to the framing rect, in screen pixels; no frame-to-screen
        // scaling is done.
        return new ResultPoint(frame.left + point.getX(), frame.top + point.getY());
    }

    /** Turns the frame upright by orientation, then crops it as buildLuminanceSource(.., Rect). */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, int orientation) {
        // Only 90 and 270 rotate; any other value, including 180, uses the frame as it is.
        if (orientation == 90 || orientation == 270) {
            // Only width*height bytes are copied, so the rotated frame holds the luminance plane
            // alone.
            byte[] rotated = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (orientation == 90) {
                        // Clockwise: source (x, y) lands in row x, column height-1-y; with a 4x2
                        // frame, (0,0) goes to index 1.
                        rotated[x * height + (height - 1 - y)] = data[y * width + x];
                    } else {
                        // Counter-clockwise: source (x, y) lands in row width-1-x, column y.
                        rotated[(width - 1 - x) * height + y] = data[y * width + x];
                    }
                }
            }
            data = rotated;
            // Width and height swap so the crop below uses the upright frame's size.
            int tmp = width;
            width = height;
            height = tmp;
        }
        return buildLuminanceSource(data, width, height, getFramingRect());
    }

    /** The luminance (Y) plane of the frame inside rect, rect scaled from screen to frame size. */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height, Rect rect) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int left = 0, top = 0, w = width, h = height;
        // With no rect or no screen size, the whole frame is used.
        if (rect != null && metrics.widthPixels > 0 && metrics.heightPixels > 0) {
            // Screen to frame scaling: on a 1080-wide screen with a 480-wide frame, rect.left 202
            // becomes 202*480/1080 = 89.
            left = Math.max(0, rect.left * width / metrics.widthPixels);
            top = Math.max(0, rect.top * height / metrics.heightPixels);
            // Clamped so the crop never runs past the frame's right or bottom edge.
            w = Math.min(width - left, rect.width() * width / metrics.widthPixels);
            h = Math.min(height - top, rect.height() * height / metrics.heightPixels);
        }
        // A crop with no area gives null, so callers must check the result.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // false: the image is not mirrored horizontally.
        return new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false);
    }
}
