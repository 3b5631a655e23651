/*
 * Captures an image from the camera or the gallery, lets the user rotate it and crop it, and
 * returns the saved crop's file path to the caller. The page starts in camera preview. A picture
 * taken by the camera or the first gallery pick is loaded into cropView, and showCropper then
 * swaps the preview for the crop container. overlayView's frame is kept equal to cropView's bounds
 * after each layout change. On confirm, the bitmap inside that frame is written to a fixed file
 * and its path is passed to confirm before the page finishes.
 */
package com.syrovia.weidacore.main;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.view.CropView;
import com.syrovia.weidacore.view.FrameOverlayView;
import com.syrovia.weidacore.view.camera.OCRCameraView;

import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.storage.AppPaths;

/**
 * AI页面
 */
public class DzAIActivity extends MyActivity {
    private OCRCameraView cameraView;
    private TextView titleView;
    private FrameOverlayView overlayView;
    private CropView cropView;
    private FrameLayout cropContainer;
    private ImageView rotateView;
    /**
     * Must be registered in onCreate, before the activity starts, for the picker result to be
     * delivered.
     */
    private ActivityResultLauncher<PickVisualMediaRequest> mediaPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_ai);
        initViews();
        initTitle();

        // 注册图库结果回调
        mediaPicker = registerForActivityResult(new ActivityResultContracts.PickMultipleVisualMedia(5), imageUris -> {
            if (imageUris != null && !imageUris.isEmpty()) {
                // 获取文件路径
                String filePath = FileUtils.getPathFromUriOnly(imageUris.get(0));
                // 设置图片地址
                cropView.setFlipHorizontal(false);
                cropView.setFlipVertical(false);
                cropView.setFilePath(filePath);
                showCropper();
            }
        });
    }


    private void initViews() {
        titleView = findViewById(ViewIds.title_mainname);

        // 相机预览
        cameraView = findViewById(ViewIds.layout_ocr_camera);
        cameraView.setOCRCameraCallback(cameraListener);

        // 裁剪
        cropContainer = findViewById(ViewIds.crop_container);
        cropView = findViewById(ViewIds.crop_view);
        overlayView = findViewById(ViewIds.overlay_view);

        // 旋转
        rotateView = findViewById(ViewIds.img_rotate);
        rotateView.setOnClickListener( v->{
            cropView.rotate(90);

            updateOverlay();
        });
        rotateView.setVisibility(View.GONE);

        startCamera();
    }

    private void initTitle() {
        titleView.setText(StringIds.wd_ai);

        setOption(null);
    }

    /**
     * Posted to cropView so the bounds are read after its next layout, for example after a 90°
     * rotation has changed its size.
     */
    private void updateOverlay() {
        if (cropView == null) return;
        cropView.post(() -> {
            RectF rect = new RectF();
            rect.top = cropView.getTop();
            rect.left = cropView.getLeft();
            rect.right = cropView.getRight();
            rect.bottom = cropView.getBottom();
            overlayView.setFrameRect(rect);

            rotated = !rotated;
        });
    }
    private boolean rotated;

    @Override
    public void onTitleOptionClick(View view) {
        // 裁剪图片，并且获取裁剪后的地址。
        Rect rect = overlayView.getFrameRect();
        Bitmap bitmap = cropView.cropBitmap(rect);

        String filePath = AppPaths.DOWNLOAD_DIR + "ai.jpeg";
        // The crop always goes to the same path, so any earlier file there is deleted before the
        // new bitmap is saved.
        if (FileUtils.isExistingFile(filePath)) {
            FileUtils.deleteFile(filePath);
        }
        DzBitmap.save(bitmap, filePath);
        confirm(filePath);
        finish();
    }

    /**
     * Posted to the main handler; the option text is set to empty while the camera is showing.
     */
    private void startCamera() {
        ViewHandlers.getMainHandler().post(() -> {
            cameraView.startPreview();
            cameraView.setVisibility(View.VISIBLE);
            setOption("");
        });
    }

    /**
     * Stops the preview before hiding it, then shows the rotate button, the crop title, the
     * cropper and the confirm option, all on the main thread.
     */
    private void showCropper() {
        ViewHandlers.getMainHandler().post(() -> {
            cameraView.stopPreview();
            cameraView.setVisibility(View.GONE);

            rotateView.setVisibility(View.VISIBLE);
            setTitle(ResourceUtils.getString(StringIds.wd_select_photo_picture_cropping));
            cropContainer.setVisibility(View.VISIBLE);
            updateOverlay();
            setOption(ResourceUtils.getString(StringIds.DzCommon_confirm));
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the base back handling, so the preview is also stopped on the way out.
        cameraView.stopPreview();
    }

    /**
     * Both callbacks end in showCropper; only the gallery path goes through mediaPicker.
     */
    private final OCRCameraView.OcrCameraListener cameraListener = new OCRCameraView.OcrCameraListener() {
        @Override
        public void onPickFromAlbum() {
            // 选择相册。
            mediaPicker.launch(new PickVisualMediaRequest.Builder().setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE).build());
        }

        @Override
        public void onPictureTaken(String filePath) {
            // 显示裁剪框
            cropView.setFilePath(filePath);
            showCropper();
        }
    };
}
