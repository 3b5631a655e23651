/*
 * Queries the media store for external items whose MIME type starts with "image/", newest first,
 * and collects their file paths. A failing query is logged, and whatever paths were gathered so
 * far are returned, possibly none.
 */
package com.syrovia.common;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class ListHelper {

    /**
     * File paths of the newest gallery images, newest first, at most limit of them.
     */
    public static List<String> getFileList(Context context, int limit) {
        List<String> paths = new ArrayList<>();
        final String[] projection = new String[]{MediaStore.Images.Media.DATA};
        final String selection = MediaStore.Images.ImageColumns.MIME_TYPE + " LIKE ?";
        final String[] args = new String[]{"image/%"};
        final String orderBy = MediaStore.Images.ImageColumns.DATE_ADDED + " DESC";
        // try-with-resources closes the cursor even when reading throws.
        try (Cursor data = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, args, orderBy)) {
            if (data != null) {
                int dataColumn = data.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                // The limit is checked before each move, so a limit of 0 or less reads no rows.
                // Rows with a null path are skipped and do not count toward the limit.
                while (paths.size() < limit && data.moveToNext()) {
                    String path = data.getString(dataColumn);
                    if (path != null) paths.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return paths;
    }
}
