package com.syrovia.weidacore.view.camera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

/**
 * Camera stand-in for the OCR, photo and AI screens: there is no camera device, so the "camera
 * frame" is the file camera_frame.jpg in the app's files directory (Context.getFilesDir()), which
 * the run supplies. The preview shows that file; the shutter hands its path to the listener as the
 * taken picture, and the album button asks the screen to open the photo picker.
 */
public class OCRCameraView extends FrameLayout {

    public interface OcrCameraListener {
        void onPictureTaken(String path);

        void onPickFromAlbum();
    }

    public static final String FRAME_FILE = "camera_frame.jpg";

    private final ImageView previewView;
    private OcrCameraListener listener;
    private boolean previewing;

    public OCRCameraView(Context context) {
        this(context, null);
    }

    public OCRCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        previewView = new ImageView(context);
        previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(previewView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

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
        shutterButton.setOnClickListener(v -> takePicture());
        buttons.addView(albumButton);
        buttons.addView(shutterButton);
        addView(buttons, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    }

    public void setOCRCameraCallback(OcrCameraListener listener) {
        this.listener = listener;
    }

    public File getFrameFile() {
        return new File(getContext().getFilesDir(), FRAME_FILE);
    }

    public void startCamera() {
        startPreview();
    }

    public void stopCamera() {
        stopPreview();
    }

    public void startPreview() {
        previewing = true;
        File frame = getFrameFile();
        previewView.setImageBitmap(frame.exists() ? BitmapFactory.decodeFile(frame.getPath()) : null);
    }

    public void stopPreview() {
        previewing = false;
        previewView.setImageBitmap(null);
    }

    /**
     * Takes the supplied frame as the picture; does nothing while the preview is stopped or when
     * the run supplied no frame.
     */
    public void takePicture() {
        File frame = getFrameFile();
        if (previewing && frame.exists() && listener != null) {
            listener.onPictureTaken(frame.getPath());
        }
    }
}
