/*
 * Immutable record of a display name, a save name and a bitmap. The static factory loads the
 * bitmap from the file path when that path is non-empty and otherwise stores a null bitmap.
 */
package com.syrovia.editor.label.data;

import android.graphics.Bitmap;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzString;

public class ImageInfo {
    public final String mShownName;
    public final String mSaveName;
    public final Bitmap mBitmap;

    public static ImageInfo getImageInfo(String shownName, String saveName, String fileName) {
        Bitmap bitmap = null;

        if (!DzString.isEmpty(fileName)) {
            bitmap = DzBitmap.loadFile(fileName);
        }

        return new ImageInfo(shownName, saveName, bitmap);
    }

    public ImageInfo(String shownName, String saveName, Bitmap bmp) {
        mShownName = shownName;
        mSaveName = saveName;
        mBitmap = bmp;
    }
}
