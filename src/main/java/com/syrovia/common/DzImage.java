/*
 * Builds the Intents for taking a photo, picking from the gallery and cropping, and saves, copies,
 * reads and lists images through MediaStore and the file system. callCamera and startImageZoom
 * both get their output location from createImageUri. That method inserts a new MediaStore row and
 * records it in the static lastFileUri and lastFilePath, so each call overwrites them and a crop
 * replaces the camera's values. Saving splits by API level: Android 11 and later writes a pending
 * MediaStore entry. Earlier versions ask for storage permissions through CmActivity and write a
 * JPEG file straight to disk.
 */
package com.syrovia.common;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.format.DateUtils;

import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DzImage {

    /**
     * 拍照获取图片
     */
    public static final int CALL_CAMERA = 10001;

    /**
     * 从相册中获取图片
     */
    public static final int CALL_GALLERY = 10002;

    /**
     * 对图片进行裁剪
     */
    public static final int CROP_PIC = 10003;


    //重置VM策略，不再检测文件Uri暴露
    public static void openCameraStrictMode() {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();

        // The builder has no detections enabled when build() runs, so the policy installed here
        // replaces the previous VM policy with one that checks nothing.
        StrictMode.setVmPolicy(builder.build());

        builder.detectFileUriExposure();
    }

    /**
     * 调用相机拍照
     */
    @SuppressLint("QueryPermissionsNeeded")
    public static Intent callCamera(Context context) {

        // 创建文件保存的路径
        Uri imageUri = createImageUri(context);
        // createImageUri returns null when the context is null, when there is no external cache
        // dir or when the insert fails, and that null goes into EXTRA_OUTPUT unchanged.
        Intent intent=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//"android.media.action.IMAGE_CAPTURE"
        // 指定照片保存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            intent.putExtra("orientation", 0);
        }
        // The flags grant the receiving app read and write access to Uris carried by the Intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * 调用照片获取图片
     */
    public static Intent callGallery(){

        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // CATEGORY_OPENABLE limits the choice to content that can be opened as a stream, as
        // copyImageFromAlbum does through openInputStream.
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        return intent;
    }

    /**
     * 函数说明：  把拍照得到照片的uri传递给一个能够裁剪图片的Action的Intent的方法
     * 包含图片裁剪的方法：1. 通过uri把图片传给裁剪软件，2. 在data 中或得到截图后的Bitmap
     * . 大多数手机上裁剪程序会返回 uri（此uri非照相intent 传入的uri，而是由程序新生成的一个Uri）
     * . 小米等个别机型返回 Bitmap
     */
    public static Intent startImageZoom(Context activity, Uri uri, int maxWidth, int maxHeight) {

        // The crop action is named by string. It reads the image from the Intent data and writes
        // the crop to a fresh Uri from createImageUri, which also replaces lastFileUri and
        // lastFilePath.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);

        // aspectX aspectY 是宽高的比例
        intent.putExtra("scale", true);
        // These set only the ratio of the crop frame, so 800 and 600 give 4:3; no output size is
        // set here.
        intent.putExtra("aspectX", maxWidth);
        intent.putExtra("aspectY", maxHeight);

        // return-data为true时，会直接返回bitmap数据，false不会返回图片数据，为减少内存开销，推荐设置false
        intent.putExtra("return-data", false);

        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);//去除人脸识别


        // 设置裁剪后的保存路径
        intent.putExtra(MediaStore.EXTRA_OUTPUT, createImageUri(activity));

        return intent;
    }

    //创建保存的文件
    public static Uri createImageUri(Context context){

        if (context == null) {
            return null;
        }

        // 设置保存文件的名称
        String IMAGE_PATH = String.format("%s.jpeg", DzUUID.NewUUID());
        Uri uri = null;
        try {
            // 指定文件存放路径为：应用专属目录
            File dir = context.getExternalCacheDir();
            if (dir == null){
                return null;
            }

            if (!dir.exists()) {
                dir.mkdir();
            }

            File file = new File(dir.getAbsolutePath(), IMAGE_PATH);
            // Recorded before the insert, so it is set even when the insert later fails. On
            // Android 10 and later the row gets only a relative path under Pictures and this cache
            // path is not passed to MediaStore; earlier, DATA ties the row to this file.
            lastFilePath = file.getAbsolutePath();

            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.DISPLAY_NAME, IMAGE_PATH);  //保存的文件名

            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");   //保存文件的格式

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                //指定相同名称的文件存放路径为：公有共享的/Pictures/
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            } else {
                values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            }

            //返回以content://开头的媒体库Uri
            uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A failed insert stores null here, but the early returns for a null context or a missing
        // cache dir leave both fields as they were.
        synchronized (DzApplication.lock) {
            lastFileUri = uri;
        }

        return uri;
    }

    /**
     * Uri from the most recent createImageUri call that reached the insert; null after a failed
     * insert.
     */
    public static Uri lastFileUri;
    /**
     * Absolute cache-dir path named in the most recent createImageUri call, kept even when the
     * insert failed.
     */
    public static String lastFilePath = "";

    public static int readPictureRotate(String path){
        try {
            // Maps the EXIF orientation tag to clockwise degrees. Mirrored or transposed
            // orientations, a missing tag and an unreadable file all give 0, so 0 does not prove
            // the image is upright.
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 存储图片到本地
     * @param bytes  图片的byte数组
     */
    public static void saveImageToGallery(Context activity, byte[] bytes, String resultPrivateKey) {

        // From Android 11 no storage permission is requested, and resultPrivateKey travels as the
        // filePath argument, where it becomes the file-name prefix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveImageToGallery2(activity, bytes, resultPrivateKey);
        } else {
            // Below Android 11 permissions are requested through CmActivity, so any other Context
            // returns without saving or showing a message.
            if (!(activity instanceof CmActivity)) {
                return;
            }
            // 申请存储权限
            String[] storagePermissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };

            DzPermission.checkPermissions((CmActivity) activity, storagePermissions, new DzPermission.CheckPermissionListener() {
                @Override
                public void onSuccess(String[] permissions) {
                    //如果有存储的权限，则保存图片
                    if (DzPermission.hasPermissions((CmActivity) activity, storagePermissions)) {
                        // Permissions are checked again before writing. The null path sends the
                        // file to the public Downloads directory.
                        DzImage.saveImageToGallery(activity, bytes, null, resultPrivateKey);
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
                    }
                }

                @Override
                public void onFailed(String[] permissions, int type) {
                    super.onFailed(permissions, type);
                    ToastUtils.show(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
                }
            });
        }
    }


    public static void saveImageToGallery(Context activity, byte[] bytes, String filePath, String resultPrivateKey){

        if (bytes == null) {
            return;
        }

        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The name is the prefix, a 14-digit local timestamp to the second and ".JPEG"; two saves
        // with the same prefix in one second share a name, and FileOutputStream replaces the
        // earlier file.
        String fileName = resultPrivateKey + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date())  + ".JPEG";

        if (DzString.isEmpty(filePath)) {
            filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        }

        File appDir = new File(filePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        File file = new File(appDir, fileName);

        try {
            FileOutputStream fos = new FileOutputStream(file);
            // JPEG at quality 80. The scan broadcast below is sent whether or not compress
            // succeeded; only the toast differs.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
            // 通知系统更新图库
            Uri uri = Uri.fromFile(file);
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            if (isSuccess) {
                ToastUtils.show(ResourceUtils.getString(R.string.DzCommon_image_save_success));
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
            }
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }

    public static void saveImageToGallery2(Context activity, byte[] bytes, String filePath) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }

        if (bytes == null) {

            return;
        }

        // 获取当前时间
        long currentTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // The name carries no extension; the MIME type set below marks the entry as PNG, stored
        // under Pictures and the app name.
        String fileName = filePath + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());

        // 创建一个新的图片
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + ResourceUtils.getString(R.string.app_name));
        values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);   //保存的文件名

        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png"); // 图片类型为PNG
        values.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000); // 添加时间为当前时间
        values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000); // 修改时间为当前时间
        // While IS_PENDING is 1 the entry is hidden from other apps, and the expiry one day ahead
        // lets the system drop it if the write never finishes.
        values.put(MediaStore.Images.Media.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000); // 过期时间为1天后
        values.put(MediaStore.Images.Media.IS_PENDING, 1); // 是否正在处理，这里设置为1表示正在处理

        ContentResolver resolver = activity.getContentResolver();
        Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (insertUri == null) {

            return;
        }

        try {
            try (OutputStream os = resolver.openOutputStream(insertUri)) {
                // PNG is lossless, so quality 100 has no effect. A false return is turned into an
                // IOException to reach the cleanup below.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, os)) {
                    throw new IOException("Failed to compress");
                }
            }

            // After the write the pending flag is cleared and the expiry removed in one update; a
            // count of 0 means the entry was not updated and shows the failure toast.
            values.clear();
            values.put(MediaStore.Images.Media.IS_PENDING, 0);  //文件处理结束，更新标志位
            values.putNull(MediaStore.Images.Media.DATE_EXPIRES); // 设置为永久有效
            int count = resolver.update(insertUri, values, null, null);
            if (count > 0) {
                ToastUtils.show(ResourceUtils.getString(R.string.DzCommon_image_save_success));
            } else {
                ToastUtils.show(ResourceUtils.getString(R.string.DzCommon_image_save_wrong));
            }
        } catch (IOException e) {
            // On a failed write the half-written row is deleted, and no toast is shown on this
            // path.
            resolver.delete(insertUri, null);
        }
    }


    /**
     * 从相册中复制到指定路径
     * @param uri
     * @param target
     * @return
     */
    public static boolean copyImageFromAlbum(Uri uri, String target){
        if (uri == null || DzString.isEmpty(target)) {
            return false;
        }

        try {
            // The application context is used, so any caller works. Any Throwable, such as an
            // unreadable Uri or unwritable target, gives false; otherwise the result is
            // DzFile.copy's.
            InputStream inputStream = DzApplication.getContext().getContentResolver().openInputStream(uri);
            FileOutputStream outputStream = new FileOutputStream(target);

            return DzFile.copy(inputStream, outputStream);
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 获取用户最近的指定个数的相册图片
     * @param activity activity
     * @param maxCount 最大个数
     * @return 返回图片的Uri列表
     */
    @SuppressLint("Range")
    public static List<Uri> getUriFromAlbum(Context activity, int maxCount){

        List<Uri> photoPathList = new ArrayList<>();
        try {
            String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED};
            String selection = MediaStore.Images.Media.MIME_TYPE + " LIKE ?";
            String[] selectionArgs = new String[]{"image/%"};
            String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";

            ContentResolver contentResolver = activity.getContentResolver();
            int count = 0;

            try (
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder)
            ) {
                if (cursor != null) {

                    int columns = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    // Rows come newest first by DATE_ADDED, and the loop stops after maxCount of
                    // them, so a maxCount of 0 or less returns an empty list. Each id becomes a
                    // content Uri under EXTERNAL_CONTENT_URI.
                    while (cursor.moveToNext() && count < maxCount) {
                        long id = cursor.getLong(columns);
                        Uri contentUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                        photoPathList.add(contentUri);

                        count++;

                    }
                }
            }
        } catch (Exception exception) {
            // An exception returns the Uris gathered so far; the cursor is closed by
            // try-with-resources.
            exception.printStackTrace();
        }

        return photoPathList;
    }
}
