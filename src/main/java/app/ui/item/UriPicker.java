package app.ui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.syrovia.view.CmActivity;
import com.syrovia.view.menu.ValueItem;

import java.util.List;

/**
 * Row that opens the system document picker for the given MIME types and hands the chosen Uri to
 * onUriSelected.
 */
public abstract class UriPicker extends ValueItem {
    private final Context context;
    private final List<String> formats;

    public UriPicker(Context context, Object key, Object name, List<String> formats) {
        super(key, name, null, true);
        this.context = context;
        this.formats = formats;
    }

    public abstract void onUriSelected(Uri uri);

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        if (formats != null && !formats.isEmpty()) {
            intent.putExtra(Intent.EXTRA_MIME_TYPES, formats.toArray(new String[0]));
        }
        // The picker is started from the activity that shows the row.
        Context host = view != null ? view.getContext() : context;
        if (host instanceof CmActivity) {
            ((CmActivity) host).startActivityWithCallback(intent, (requestCode, resultCode, data) -> {
                if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
                    onUriSelected(data.getData());
                }
            });
        }
    }
}
