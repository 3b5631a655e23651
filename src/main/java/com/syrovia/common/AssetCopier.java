/*
 * Copies an app asset to a file path once and returns that path. It returns null when the asset
 * path is empty, no context is available, or the copy fails. An existing file at the target is
 * returned as is, without comparing its contents.
 */
package com.syrovia.common;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public abstract class AssetCopier {
    public static final DzLogger LOG = DzLogger.getLogger("DzCommon");

    public static String copyAssetToFile(Context context, String assetPath, String filePath) {
        if (TextUtils.isEmpty(assetPath))
            return null;

        if (!FileUtils.isExistingFile(filePath)) {
            // A null context falls back to the application-wide one, and null is returned only
            // when both are missing.
            if (context == null && (context = DzApplication.getContext()) == null)
                return null;

            // Write to a temporary file first, then rename it into place
            String tempFile = filePath + ".tmp";
            InputStream is = null;
            try {
                is = context.getAssets().open(assetPath);
                // The temp file is renamed to filePath only after saveStream reports a full write,
                // so an interrupted copy leaves nothing at filePath and the next call copies
                // again.
                if (FileUtils.saveStream(is, tempFile))
                    new File(tempFile).renameTo(new File(filePath));
                else {
                    FileUtils.deleteFile(tempFile);
                    return null;
                }
            } catch (IOException ex) {
                LOG.warnFormat("", "DzAssets.getClonedFile(%s) failed for %s", assetPath, ex.toString());
                FileUtils.deleteFile(tempFile);
                return null;
            } finally {
                // The finally block closes the stream on every path, including the early null
                // returns, and a failure to close is only printed.
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }
}
