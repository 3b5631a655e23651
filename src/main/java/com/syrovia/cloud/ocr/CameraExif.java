package com.syrovia.cloud.ocr;

import android.media.ExifInterface;

/**
 * Turns an EXIF orientation into the clockwise rotation, in degrees, that shows the picture
 * upright.
 */
public class CameraExif {
    public static float exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
