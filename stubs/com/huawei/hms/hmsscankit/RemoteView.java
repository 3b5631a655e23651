package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.hms.ml.scan.HmsScan;

/**
 * Stand-in for the Huawei HMS Scan Kit camera view (the SDK is not served by Maven Central).
 * There is no camera: the frame "seen" by the view is the image file named by the system property
 * {@code scankit.frame} (a PNG/JPEG path), read when the view resumes and when scanning is resumed.
 * The frame is shown in the view and decoded by ZXing through ScanUtil; a code found is handed to
 * the OnResultCallback on the main thread. A frame with no code (or no frame) gives no callback,
 * as a camera pointed at nothing would. The torch is a flag only.
 */
public class RemoteView extends FrameLayout {
    private final int format;
    private final boolean returnBitmap;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ImageView frameView;
    private OnResultCallback resultCallback;
    private boolean paused;
    private boolean resumed;
    private boolean lightOn;

    RemoteView(Activity context, int format, boolean returnBitmap) {
        super(context);
        this.format = format;
        this.returnBitmap = returnBitmap;
        frameView = new ImageView(context);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        scanFrame();
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void setOnResultCallback(OnResultCallback callback) {
        resultCallback = callback;
    }

    /**
     * The callback is never stored or called in this stub, unlike Scan Kit, which reports through
     * it whether the flash button should show.
     */
    public void setOnLightVisibleCallback(OnLightVisibleCallBack callback) {
    }

    public boolean getLightStatus() {
        return lightOn;
    }

    public void switchLight() {
        lightOn = !lightOn;
    }

    public void pauseContinuouslyScan() {
        paused = true;
    }

    public void resumeContinuouslyScan() {
        paused = false;
        scanFrame();
    }

    private void scanFrame() {
        String path = System.getProperty("scankit.frame");
        if (path == null || path.isEmpty()) {
            return;
        }
        final Bitmap frame = BitmapFactory.decodeFile(path);
        if (frame == null) {
            return;
        }
        frameView.setImageBitmap(frame);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (paused || !resumed || resultCallback == null) {
                    return;
                }
                HmsScan[] result = ScanUtil.decode(frame, format, returnBitmap);
                if (result.length > 0) {
                    resultCallback.onResult(result);
                }
            }
        });
    }

    public static class Builder {
        private Activity context;
        private int format = 0;
        private boolean returnBitmap;

        public Builder setContext(Activity context) {
            this.context = context;
            return this;
        }

        /**
         * The rectangle is ignored here, so the whole frame is scanned; in Scan Kit this rectangle
         * limits scanning to that area.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        public Builder setFormat(int format, int... formats) {
            this.format = format;
            if (formats != null) {
                for (int f : formats) {
                    this.format |= f;
                }
            }
            return this;
        }

        public Builder enableReturnBitmap() {
            returnBitmap = true;
            return this;
        }

        public RemoteView build() {
            return new RemoteView(context, format, returnBitmap);
        }
    }
}
