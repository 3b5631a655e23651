/*
 * Helps move images in and out of the device media store. createImageCaptureIntent builds a camera
 * intent whose output goes to a new media-store entry from createImageUri, which also records that
 * entry's Uri and a cache file path in the shared static fields lastImageUri and lastImagePath.
 * copyUriToFile and queryRecentImageUris read existing images back. saveJpegToGallery writes a
 * JPEG file straight into a folder and asks the media scanner to index it, while
 * savePngToMediaStore inserts a pending PNG entry, streams the bitmap into it, then publishes it.
 * Most failures are printed or swallowed, leaving callers with null, false or an empty list.
 */
package com.syrovia.common;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateUtils;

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

/**
 * Picture saving class, which can be used to save pictures into the system album
 */
public abstract class ImageStore {

    /**
     * Uri from the latest createImageUri call that reached its insert step; it is null when that
     * insert failed or threw.
     */
    public static Uri lastImageUri = null;
    /**
     * Set before the media-store insert, so it changes even when the insert then fails; nothing
     * here creates the file itself.
     */
    public static String lastImagePath = "";

    /**
     * The entry is created first; if createImageUri returns null, the intent still goes out with a
     * null EXTRA_OUTPUT.
     */
    public static Intent createImageCaptureIntent(Context context) {
        Uri uri = createImageUri(context);
        // 调用系统相机的Intent
        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera app writes the captured image into this content Uri rather than returning a
        // thumbnail.
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 适配androidQ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            intentCamera.putExtra("orientation", 0);
        // 注意添加下面这两个flag
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The camera runs in another app, so it needs these grants to write to and read the
        // content Uri passed in EXTRA_OUTPUT.
        intentCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return intentCamera;
    }

    /**
     * Copy image from the gallery to the file
     */
    public static boolean copyUriToFile(Uri imageUri, String file) {
        // Stays false unless FileUtils.copyStream reports success.
        boolean result = false;
        if (imageUri == null || StringUtils.isEmpty(file))
            return result;

        try {
            // Uses the application context, so no Context parameter is needed; any throwable, such
            // as an unreadable Uri, is printed and yields false.
            final ContentResolver cr = DzApplication.getContext().getContentResolver();
            InputStream input = cr.openInputStream(imageUri);
            result = FileUtils.copyStream(input, new FileOutputStream(file));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Create a new image entry in the media store, remembering its Uri and the path of a file in the external cache directory
     *
     * @param context Context
     */
    public static Uri createImageUri(Context context) {
        if (context == null)
            return null;

        Uri collectionUri = null;
        // A random UUID name keeps repeated captures from colliding with each other.
        final String fileName = String.format("%s.jpeg", DzUUID.NewUUID());
        try {
            File externalCacheDir = context.getExternalCacheDir();
            // Without external storage there is no cache dir; the early return skips the lock
            // block below and leaves lastImageUri unchanged.
            if (externalCacheDir == null) {
                return null;
            }

            if (!externalCacheDir.exists()) {
                externalCacheDir.mkdir();
            }

            File output = new File(externalCacheDir.getAbsolutePath(), fileName);

            // 保存文件地址
            lastImagePath = output.getAbsolutePath();

            // 向媒体数据库插入一条数据
            ContentValues contentValues = new ContentValues(1);
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // From Android Q, RELATIVE_PATH files the entry under Pictures; older versions instead
            // point the DATA column at the cache file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            } else {
                contentValues.put(MediaStore.Images.Media.DATA, output.getAbsolutePath());
            }

            ContentResolver contentResolver = context.getContentResolver();
            // insert can return null, which is then stored and returned as is.
            collectionUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // The Uri is published under DzApplication.lock and returned in the same statement.
        synchronized (DzApplication.lock) {
            return lastImageUri = collectionUri;
        }
    }

    /**
     * List of recent gallery images, newest first
     *
     * @param context Context
     * @param limit   List limits
     */
    public static List<Uri> queryRecentImageUris(Context context, int limit) {
        List<Uri> imageUris = new ArrayList<>();
        // 查找字段信息“ID、时间”
        final String[] projection = new String[]{
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATE_ADDED
        };
        // 查询MediaStore数据库
        try {
            // Matches every MIME type that starts with "image/", and orders the rows newest first
            // by DATE_ADDED.
            final String selection = MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE ?";
            final String[] args = new String[]{"image/%"};
            final String orderBy = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";

            try (Cursor data = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, orderBy)) {
                if (data != null) {
                    int idColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                    int count = 0;
                    // moveToNext runs before the limit check, so a limit of 0 or less gives an
                    // empty list; a limit of 3 over 10 rows gives 3 Uris.
                    while (data.moveToNext() && count < limit) {
                        long imageId = data.getLong(idColumn);
                        // Builds a content Uri from the row id, which is the form other resolver
                        // calls accept.
                        Uri imageUri = ContentUris.withAppendedId(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId
                        );
                        imageUris.add(imageUri);
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageUris;
    }

    /**
     * 保存Jpeg到手机相册
     *
     * @param context  Context
     * @param imgBytes 图片二进制数组
     * @param folder   相册目录
     * @param fileName 保存的文件名称
     */
    public static void saveJpegToGallery(Context context, byte[] imgBytes, String folder, String fileName) {
        if (imgBytes == null) {
            return;
        }

        // 将byte数组转成bitmap
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        if (bitmap == null) {
            return;
        }

        // 获取手机时间精确图片名称
        String ImgFileName = fileName + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date()) + ".JPEG";

        // 获取在手机相册建立指定名字的目录，如果有则直接使用没有则创建目录
        String storePath = !StringUtils.isEmpty(folder)
                ? folder : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
        // storePath is the given folder, or the public Downloads directory when folder is empty;
        // mkdir creates only the last level, so a missing parent leaves the write below to fail.
        File appDir = new File(storePath);
        if (!appDir.exists()) {
            appDir.mkdir();
        }

        // The name is fileName, a 14-digit timestamp, then ".JPEG"; two saves within the same
        // second overwrite each other.
        File file = new File(appDir, ImgFileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 80 trades size for detail; the result only chooses which toast is shown
            // below.
            boolean isSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();

            // 保存图片后发送广播通知更新图库
            Uri photoUri = Uri.fromFile(file);
            // The scan request goes out even when compression failed, so a partial file may be
            // indexed.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, photoUri));

            if (isSuccess) {
                ToastUtils.show(ResourceUtils.getString(DzCommonStrings.DzCommon_image_save_success));
            } else {
                ToastUtils.show(ResourceUtils.getString(DzCommonStrings.DzCommon_image_save_wrong));
            }
        } catch (IOException e) {
            // An IOException skips both the broadcast and the toast, so the user gets no feedback.
            e.printStackTrace();
        }
    }

    /**
     * 保存到手机相册
     *
     * @param context     Context
     * @param imgBytes    图片二进制数组
     * @param description 图片名称前缀
     */
    public static void savePngToMediaStore(Context context, byte[] imgBytes, String description) {
        // 仅支持 Android 11 及以上
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) return;

        if (imgBytes == null) return;

        // One timestamp feeds the added, modified and expiry columns, which take seconds, hence
        // the division by 1000.
        long currentTime = System.currentTimeMillis();
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
        if (bitmap == null) return;

        // 获取手机时间精确图片名称
        String ImgFileName = description + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINESE).format(new Date());

        ContentValues contentValues = new ContentValues();
        // 保存的相对路径
        contentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + ResourceUtils.getString(DzCommonStrings.app_name));
        // 图片名称
        contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, ImgFileName);
        // 图片类型
        contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // 创建时间，Unix 时间戳
        contentValues.put(MediaStore.Images.Media.DATE_ADDED, currentTime / 1000);
        // 修改时间
        contentValues.put(MediaStore.Images.Media.DATE_MODIFIED, currentTime / 1000);
        // 过期时间（一天后），Unix 时间戳
        contentValues.put(MediaStore.Images.Media.DATE_EXPIRES, (currentTime + DateUtils.DAY_IN_MILLIS) / 1000);
        // 忙
        contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);

        ContentResolver resolver = context.getContentResolver();
        // If insert returns null, the method ends silently with no toast.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        if (uri != null) {
            boolean success = false;
            // try-with-resources closes the stream before the entry is published below.
            try (OutputStream stream = resolver.openOutputStream(uri)) {
                // PNG is lossless, so the quality value of 100 is ignored.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
                    throw new IOException("Failed to compress");
                }
            } catch (IOException ignored) {
                // Deleting the pending row keeps a half-written image out of the gallery; this
                // path shows no toast.
                resolver.delete(uri, null);
                return;
            }

            // 相片已保存到相册
            contentValues.clear();
            // Clearing IS_PENDING makes the image visible to other apps, and nulling DATE_EXPIRES
            // stops the system from removing it after the day set above.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
            // 保存后，告知相册不用过期
            contentValues.putNull(MediaStore.Images.Media.DATE_EXPIRES);
            // Success depends only on this update touching at least one row.
            int count = resolver.update(uri, contentValues, null, null);
            if (count > 0) {
                success = true;
            }

            if (success) {
                ToastUtils.show(ResourceUtils.getString(DzCommonStrings.DzCommon_image_save_success));
            } else {
                ToastUtils.show(ResourceUtils.getString(DzCommonStrings.DzCommon_image_save_wrong));
            }
        }
    }
}
