/*
 * Shows the camera preview in a SurfaceView with an album button and a shutter button over its
 * bottom edge. The camera opens only once both flags are set: previewing from startPreview and
 * hasSurface from the surface callbacks, whichever comes last. stopPreview or destroying the
 * surface closes it. The shutter grabs one preview frame, converts it from NV21 to an upright
 * colour bitmap, writes it as a JPEG and gives the file path to the listener.
 */
package com.syrovia.weidacore.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.basescanner.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class OCRCameraView extends FrameLayout implements SurfaceHolder.Callback {

    public interface OcrCameraListener {
        void onPictureTaken(String path);

        void onPickFromAlbum();
    }

    /**
     * The file name is fixed inside the cache folder, so each shot replaces the previous picture.
     */
    private static final String PICTURE_FILE = "camera_picture.jpg";

    private final SurfaceView surfaceView;
    private OcrCameraListener listener;
    private Camera camera;
    private boolean previewing;
    private boolean hasSurface;
    private int orientation;

    public OCRCameraView(Context context) {
        this(context, null);
    }

    public OCRCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        // Registering here lets surfaceCreated and surfaceDestroyed drive hasSurface.
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        TextView albumButton = new TextView(context);
        albumButton.setText("▣");
        albumButton.setPadding(40, 20, 40, 20);
        albumButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onPickFromAlbum();
            }
        });
        TextView shutterButton = new TextView(context);
        shutterButton.setText("◉");
        shutterButton.setPadding(40, 20, 40, 20);
        // The shutter goes through takePicture, which ignores taps while no camera is open or no
        // listener is set.
        shutterButton.setOnClickListener(v -> takePicture());
        buttons.addView(albumButton);
        buttons.addView(shutterButton);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOCRCameraCallback(OcrCameraListener listener) {
        this.listener = listener;
    }

    public void startCamera() {
        startPreview();
    }

    public void stopCamera() {
        stopPreview();
    }

    /** Opens the back camera into the preview surface, or as soon as the surface is created. */
    public void startPreview() {
        // The flag is set first, so that if the surface is not ready yet, surfaceCreated opens the
        // camera later.
        previewing = true;
        openCamera();
    }

    public void stopPreview() {
        previewing = false;
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released with its surface, but previewing stays set, so the camera reopens
        // when a new surface is created.
        hasSurface = false;
        closeCamera();
    }

    private void openCamera() {
        // Both flags must hold, and the camera == null check makes repeated calls harmless.
        if (camera == null && previewing && hasSurface) {
            try {
                camera = Camera.open();
                camera.setPreviewDisplay(surfaceView.getHolder());
                // The orientation is stored because savePicture uses it to rotate the frame.
                orientation = CameraManager.cameraToScreenOrientation();
                camera.setDisplayOrientation(orientation);
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                // Any failure while opening or starting releases what was opened and leaves camera
                // null, so takePicture then does nothing.
                closeCamera();
            }
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // Clearing the one-shot callback first drops any pending shot before the camera is
            // released.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Takes the camera's next preview frame as the picture and hands the path of its JPEG to the
     * listener; does nothing while the camera is not open.
     */
    public void takePicture() {
        if (camera != null && listener != null) {
            // Only the next preview frame is delivered, and the preview keeps running, so later
            // shots still work. The frame's dimensions come from the camera's current preview
            // size.
            camera.setOneShotPreviewCallback((data, cam) -> {
                try {
                    listener.onPictureTaken(savePicture(data, cam.getParameters().getPreviewSize()).getPath());
                } catch (IOException e) {
                    // not saved: the preview stays for another shot
                }
            });
        }
    }

    /** The NV21 frame in colour, turned upright by the camera's orientation, as a JPEG in the cache folder. */
    private File savePicture(byte[] data, Camera.Size size) throws IOException {
        int width = size.width, height = size.height;
        // At 90 or 270 degrees the output is height pixels wide and width pixels tall.
        boolean turned = orientation == 90 || orientation == 270;
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // NV21 stores width*height luma bytes, then one interleaved V,U pair per 2x2
                // block. For example, at 640x480, pixel (3,5) gives uv = 307200 + 2*640 + 2 =
                // 308482, with V at 308482 and U at 308483.
                int luma = data[y * width + x] & 0xff;
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (data[uv] & 0xff) - 128, u = (data[uv + 1] & 0xff) - 128;
                // Converts YUV to RGB with coefficients 1.402, 0.344, 0.714 and 1.772, clamping
                // each channel to 0..255.
                int color = Color.rgb(clamp(luma + 1.402f * v), clamp(luma - 0.344f * u - 0.714f * v), clamp(luma + 1.772f * u));
                if (orientation == 90) {
                    // Quarter turn clockwise: source column x becomes output row x, and row y
                    // becomes column height-1-y. With a 640x480 frame, source (0,0) lands at index
                    // 479, the top-right corner of the 480-wide result.
                    pixels[x * height + (height - 1 - y)] = color;
                } else if (orientation == 270) {
                    // Quarter turn counter-clockwise: source (0,0) of a 640x480 frame lands at
                    // index 639*480, the bottom-left corner.
                    pixels[(width - 1 - x) * height + y] = color;
                } else {
                    // Any other orientation value copies the pixel to the same place.
                    pixels[y * width + x] = color;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(pixels, turned ? height : width, turned ? width : height, Bitmap.Config.ARGB_8888);
        File file = new File(getContext().getCacheDir(), PICTURE_FILE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The JPEG is written at quality 90, and try-with-resources closes the stream when the
            // block ends.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static int clamp(float value) {
        // The cast truncates toward zero before clamping: 255.9 gives 255 and -3.2 gives 0.
        return Math.max(0, Math.min(255, (int) value));
    }
}
