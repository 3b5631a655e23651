package app.ui.item;

import android.content.Context;
import android.net.Uri;

import com.syrovia.weidabase.view.ItemPreviewImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Row of up to four image files shown as previews; a tap hands the image's Uri to onUriSelected.
 */
public abstract class UriPicker extends ItemPreviewImageView {

    public UriPicker(Context context, Object name, Object icon, List<String> paths) {
        super(context, name, icon, toUris(paths));
    }

    private static List<Uri> toUris(List<String> paths) {
        List<Uri> uris = new ArrayList<Uri>();
        // A null list gives an empty list, so the base view gets no images.
        if (paths != null) {
            for (String path : paths) {
                // Each path becomes a file Uri; nothing here checks that the file exists.
                uris.add(Uri.fromFile(new File(path)));
            }
        }
        return uris;
    }

    public abstract void onUriSelected(Uri uri);

    @Override
    public void onImageSelect(Uri uri) {
        onUriSelected(uri);
    }
}
