package com.syrovia.editor.label.data;

import android.graphics.Bitmap;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;

/**
 * A picture taken into a label: the thumbnail path, the suffix its stored file has after the
 * label's base name (the stored name is the label's base name plus this suffix) and the bitmap.
 */
public class ImportResult {
    public final String thumbPath;
    public final String suffix;
    public final Bitmap bitmap;

    public ImportResult(String thumbPath, String suffix, Bitmap bitmap) {
        this.thumbPath = thumbPath;
        this.suffix = suffix;
        this.bitmap = bitmap;
    }

    /**
     * Wraps a file already in place; without a suffix the file's own name is used, and the bitmap
     * is loaded from the file when it exists.
     */
    public static ImportResult create(String thumbPath, String suffix, String filePath) {
        // A missing path gives a null bitmap rather than an error.
        Bitmap bitmap = FileUtils.isExistingFile(filePath) ? DzBitmap.loadFile(filePath) : null;
        // Without a suffix, the name from getFileName of the path becomes the suffix. The stored
        // name is then the label's base name followed by that name.
        return new ImportResult(thumbPath, suffix != null ? suffix : FileUtils.getFileName(filePath), bitmap);
    }
}
