/*
 * Loads an image file as a downsampled, orientation-corrected Bitmap for upload. resize first
 * reads only the bounds and picks a power-of-two sample size with calculateInSampleSize. It then
 * decodes with density scaling, applies the rotation matrix, and round-trips the result through
 * PNG bytes in compressBitmap; any exception along the way yields null.
 */
package com.syrovia.cloud.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.syrovia.common.DzImage;

import java.io.ByteArrayOutputStream;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    private static final int MAX_SIZE = 4096 * 1024; // 4M
    private static final int MAX_LONG_SIDE = 4096;
    private static final int MIN_SHORT_SIDE = 15;

    /**
     * Returns the largest power of two that keeps both halved dimensions at or above the request,
     * so options must already hold outWidth and outHeight. Example: a 4000x3000 source with
     * 1080x1080 gives halves 2000 and 1500; the loop doubles once to 2, then 1500/2 = 750 fails,
     * so it returns 2.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Source image size
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Encodes to PNG (quality 0 or less becomes 80) and decodes the bytes into a new Bitmap. On
     * success the input is recycled and must not be used again; empty output returns null and
     * leaves the input untouched.
     */
    private static Bitmap compressBitmap(Bitmap bitmap, int quality) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, quality <= 0 ? 80 : quality, byteArrayOutputStream);
        byte[] arrays = byteArrayOutputStream.toByteArray();
        if (arrays.length == 0) {
            return null;
        } else {
            bitmap.recycle();
            return BitmapFactory.decodeByteArray(arrays, 0, arrays.length);
        }
    }

    /**
     * @param filePath Path of image file.
     */
    public static Bitmap resize(String filePath, int dstWidth, int dstHeight, int quality) {
        try {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            Matrix matrix = new Matrix();
            // Bounds-only pass that fills outWidth and outHeight without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation != ExifInterface.ORIENTATION_UNDEFINED) {
                float rotation = DzImage.readPictureRotate(filePath);
                matrix.preRotate(rotation);
            }
            int maxLongSide = Math.max(dstWidth, dstHeight);
            int minShortSide = Math.min(options.outWidth, options.outHeight);
            minShortSide = Math.min(minShortSide, maxLongSide);
            final BitmapFactory.Options  scaledOptions = new BitmapFactory.Options();
            // The sample size is computed from the source bounds decoded into options.
            scaledOptions.inSampleSize = calculateInSampleSize(options, minShortSide, minShortSide);
            scaledOptions.inScaled = true;
            // inDensity is taken from the decoded source width.
            scaledOptions.inDensity = options.outWidth;
            // Example: a 4000x3000 source with a 1080 target gives minShortSide 1080 and sample
            // size 2, so the decode is 2000x1500. Scaling by 2160/4000 = 0.54 then brings the
            // width to 1080.
            scaledOptions.inTargetDensity = minShortSide * scaledOptions.inSampleSize;
            Bitmap bitmapRotate = BitmapFactory.decodeFile(filePath, scaledOptions);
            // A failed decode leaves bitmapRotate null, which ends in the catch and returns null.
            bitmapRotate = Bitmap.createBitmap(bitmapRotate, 0, 0, bitmapRotate.getWidth(), bitmapRotate.getHeight(), matrix, true);
            return compressBitmap(bitmapRotate, quality);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
