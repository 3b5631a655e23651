/*
 * Formats byte arrays as text, counts set bits and encodes a drawable as PNG bytes.
 */
package com.syrovia.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;

/**
 * Byte helpers: hex text of byte arrays, bit counts, and a drawable as PNG bytes.
 */
public class DzByte {

    // 以空格分隔的16进制文字
    public static String toHexString(byte[] data) {
        return DzArrays.toHexStringAll(data, DzArrays.HexSeperator.Space);
    }

    // 置位的个数
    public static int bitCount(int value) {
        return Integer.bitCount(value);
    }

    // 将图片转为PNG格式的字节数组
    public static byte[] drawableToByteArray(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        Bitmap bitmap;
        // A BitmapDrawable is encoded from its own bitmap at that bitmap's size; any other
        // drawable is first drawn into a new bitmap.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without a fixed size report -1, so the size is clamped to at least 1
            // pixel.
            int w = Math.max(drawable.getIntrinsicWidth(), 1);
            int h = Math.max(drawable.getIntrinsicHeight(), 1);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // This changes the bounds of the drawable passed in.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
