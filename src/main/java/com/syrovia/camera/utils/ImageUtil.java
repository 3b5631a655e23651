/*
 * Helpers for camera images. They map an EXIF orientation constant to a DzBitmap.Direction, read a
 * rotation in degrees straight from JPEG bytes, and pick a power-of-two decode sample size.
 * getOrientation walks the JPEG segment markers until it reaches the APP1 Exif segment. It then
 * checks the TIFF header and scans the first IFD's entries, reading every multi-byte field through
 * pack in the order the header names. Missing or malformed data makes it log and return 0.
 */
package com.syrovia.camera.utils;

import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.util.Log;

import com.syrovia.common.DzBitmap;

public class ImageUtil {
	private static final String TAG = "CameraExif";
    /**
     * 图像旋转
     */
    public static DzBitmap.Direction exifToDegrees(int exifOrientation) {
        // Only the three pure rotations are mapped; every other value, including the mirrored
        // orientations and undefined, falls through to Normal.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return DzBitmap.Direction.Right90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return DzBitmap.Direction.Rotate180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return DzBitmap.Direction.Left90;
        }
        return DzBitmap.Direction.Normal;
    }

    /* 通过图像的EXIF数据，了解每张图片的方向。*/
    public static int getOrientation(byte[] jpeg) {
        // A null array counts as unrotated, and an array of three bytes or fewer never enters the
        // marker loop, so it also yields 0.
        if (jpeg == null) {
            return 0;
        }

        int offset = 0;
        // After the loop, length is non-zero only when the Exif segment was found; every other
        // path leaves it 0, resets it at the end of the pass, or returns.
        int length = 0;
        // ISO/IEC 10918-1:1993(E)
        while (offset + 3 < jpeg.length && (jpeg[offset++] & 0xFF) == 0xFF) {
            // The loop condition consumed one 0xFF prefix and stops at the first byte that isn't
            // 0xFF, so offset now points at the marker code; a repeated 0xFF is left unconsumed
            // and becomes the next pass's prefix.
            int marker = jpeg[offset] & 0xFF;

            // Check if the marker is a padding.
            // 判断标记是否为填充
            if (marker == 0xFF) {
                continue;
            }
            // Step past the marker code so offset points at the segment's two-byte big-endian
            // length, which counts itself but not the marker.
            offset++;

            // Check if the marker is SOI or TEM.
            // 判断标记是否为SOI或TEM
            if (marker == 0xD8 || marker == 0x01) {
                continue;
            }
            // Check if the marker is EOI or SOS.
            // 判断标记是否为EOI或SOS。
            if (marker == 0xD9 || marker == 0xDA) {
                break;
            }

            // 获取头块的长度。
            length = pack(jpeg, offset, 2, false);
            // This bound also keeps every later pack read inside the segment, and so inside the
            // array.
            if (length < 2 || offset + length > jpeg.length) {
                Log.e(TAG, "Invalid length");
                return 0;
            }

            // offset+2个字节的标记是APP1 exif
            if (marker == 0xE1 && length >= 8
                    && pack(jpeg, offset + 2, 4, false) == 0x45786966
                    && pack(jpeg, offset + 6, 2, false) == 0) {
                // Skip the 2 length bytes, 4 signature bytes and 2 zero bytes so offset lands on
                // the TIFF header and length becomes the payload size from there.
                offset += 8;
                length -= 8;
                break;
            }
            // Jump over the whole segment body to the next 0xFF prefix.
            offset += length;
            length = 0;
        }

        // JEITA CP-3451 Exif Version 2.2
        if (length > 8) {
            // offset+0个字节是字节顺序：II(0x4949)或MM(0x4D4D)
            int tag = pack(jpeg, offset, 4, false);
            if (tag != 0x49492A00 && tag != 0x4D4D002A) {
                Log.e(TAG, "Invalid byte order");
                return 0;
            }
            // From here every multi-byte field is read in this byte order.
            boolean littleEndian = (tag == 0x49492A00);
            // 指向第一个IFD的偏移量
            int count = pack(jpeg, offset + 4, 4, littleEndian) + 2;
            // count is the first IFD offset, relative to the TIFF header, plus 2 to step over the
            // IFD's entry count; an offset below 8 would point into the 8-byte header, hence the
            // floor of 10. Example: offset 8 gives count 10.
            if (count < 10 || count > length) {
                Log.e(TAG, "Invalid offset");
                return 0;
            }
            offset += count;
            length -= count;

            // Read the entry count from the two bytes just skipped.
            count = pack(jpeg, offset - 2, 2, littleEndian);
            // 逐项查找方向标签
            while (count-- > 0 && length >= 12) {
                // Each IFD entry is 12 bytes: tag, type, count, then the value field at +8, whose
                // first two bytes hold a short value such as the orientation.
                tag = pack(jpeg, offset, 2, littleEndian);
                if (tag == 0x0112) {
                    int orientation = pack(jpeg, offset + 8, 2, littleEndian);
                    // Any value other than 1, 3, 6 or 8, including the mirrored ones, maps to 0.
                    switch (orientation) {
                        case 1:
                            return 0;
                        case 3:
                            return 180;
                        case 6:
                            return 90;
                        case 8:
                            return 270;
                        default:
                            return 0;
                    }
                }
                offset += 12;
                length -= 12;
            }
        }

        Log.i(TAG, "Orientation not found");
        return 0;
    }

    /**
     * Builds an unsigned integer from length bytes, most significant byte first. For little-endian
     * it starts at the last byte and walks backwards. Example: bytes 0x12 0x34 give 0x1234
     * big-endian and 0x3412 little-endian.
     */
    private static int pack(byte[] bytes, int offset, int length, boolean littleEndian) {
        int step = 1;
        if (littleEndian) {
            offset += length - 1;
            step = -1;
        }

        int value = 0;
        while (length-- > 0) {
            value = (value << 8) | (bytes[offset] & 0xFF);
            offset += step;
        }
        return value;
    }

    /**
     * 计算采样率(InSampleSize)，采用2的指数
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight; //图片高度
        final int width = options.outWidth; //图片宽度

        // Expects outWidth and outHeight already filled by a decode; with both 0 it returns 1.
        int inSampleSize = 1;
        // An image that fits the request in both dimensions keeps 1.
        if (height > reqHeight || width > reqWidth) {
            //取实际高宽的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // Doubles while both halved sides, divided by the current size, still reach the
            // request, so both decoded sides stay at least as large as asked. Example: 4000x3000
            // with a 1000x750 request goes 1 to 2, then 2 to 4 (1000>=1000, 750>=750), then
            // 500<1000 stops, returning 4.
            while (heightRatio / inSampleSize >= reqHeight && widthRatio / inSampleSize >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
