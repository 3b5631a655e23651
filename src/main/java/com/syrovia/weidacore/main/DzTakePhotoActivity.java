/*
 * Hosts an OCR camera screen where an image is either captured or picked from the gallery, and
 * both routes hand the image's file path to DzImageCropActivity. When the crop screen reports
 * success, its result is passed to confirm and this screen finishes. The title comes from a static
 * field that startTakePhoto sets just before launching, so it must be called first, and the most
 * recent call's title is the one shown.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.common.FileUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.view.camera.OCRCameraView;

public class DzTakePhotoActivity extends MyActivity {
    private OCRCameraView cameraView;
    private TextView titleView;
    private ActivityResultLauncher<PickVisualMediaRequest> pickImageLauncher;

    /**
     * Static, so it is shared by every instance and outlives any one activity; startTakePhoto
     * writes it and showTitle reads it during onCreate.
     */
    private static String titleText;

    /**
     * The album branch reads pickImageLauncher only when it fires; onCreate assigns the launcher
     * after initViews, so this event must not be triggered during initViews.
     */
    private final OCRCameraView.OcrCameraListener cameraCallback = new OCRCameraView.OcrCameraListener() {
        @Override
        public void onPickFromAlbum() {
            pickImageLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        }

        @Override
        public void onPictureTaken(String path) {
            DzImageCropActivity.start(DzTakePhotoActivity.this, path, new ActivityCallback() {
                @Override
                public void onOk(Activity act, Object data) {
                    // Only a String result is accepted; any other data leaves the camera screen
                    // open.
                    if (data instanceof String) {
                        confirm(data);
                        finish();
                    }
                }
            });
        }
    };

    private void initViews() {
        this.titleView = findViewById(ViewIds.title_mainname);

        this.cameraView = findViewById(ViewIds.layout_ocr_camera);
        this.cameraView.setOCRCameraCallback(cameraCallback);

        startCameraPreview();
    }

    private void showTitle() {
        titleView.setText(titleText);
    }

    public static void startTakePhoto(Context act, String title, ActivityCallback callback) {
        titleText = title;
        launchActivity(DzTakePhotoActivity.class, act, callback);
    }

    private void startCameraPreview() {
        // Posting runs startPreview as a later handler message rather than directly inside
        // initViews.
        ViewHandlers.getHandler().post(() -> cameraView.startPreview());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_take_photo);
        initViews();
        showTitle();
        // registerForActivityResult has to be called before the activity is started, which is why
        // the launcher is registered in onCreate rather than when the album is opened.
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                uri -> {
                    // 参数是选择到的图片的Uri
                    String path = FileUtils.resolveUriPath(this, uri, true);
                    // A path that doesn't name an existing file ends the flow here, with no crop
                    // screen and the camera screen still open.
                    if (!FileUtils.isExistingFile(path)) {
                        return;
                    }
                    DzImageCropActivity.start(this, path, new ActivityCallback() {
                        @Override
                        public void onOk(Activity act, Object data) {
                            confirm(data);
                            finish();
                        }
                    });
                }
        );
    }
}
