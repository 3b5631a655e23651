package com.syrovia.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.syrovia.view.CmActivity;

import java.io.File;

import app.permission.PermissionHelper;
import app.storage.AppPaths;

/**
 * Taking a photo with the system camera: the photo is written to {@link #captureUri} (a file in
 * the app's temp folder, shared through the FileProvider), not returned in the result intent.
 */
public class CameraHelper {

    /** Where the last capture intent asked the camera to write the photo. */
    public static Uri captureUri = null;

    public interface RequestCallback {
        void onError(String errMsg);

        void onRetry();
    }

    public static Intent createCaptureIntent(Context context) {
        File file = new File(AppPaths.TEMP_DIR, "camera_" + System.currentTimeMillis() + ".jpg");
        // Set before the intent is sent. The result intent carries no photo, so the caller reads
        // the file at captureUri; each new intent overwrites it.
        captureUri = FileUtils.getUriForFile(context, file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        // Lets the camera app write to the FileProvider uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intent;
    }

    // 申请相机权限：允许时 onRetry，拒绝时 onError(提示文本)
    public static void request(CmActivity activity, final RequestCallback callback) {
        PermissionHelper.requestCameraPermission(activity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onGranted() {
                // Granted: the caller retries whatever needed the camera.
                callback.onRetry();
            }

            @Override
            public void onError(String message) {
                callback.onError(message);
            }
        });
    }
}
