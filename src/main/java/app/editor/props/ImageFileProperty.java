package app.editor.props;

import android.content.Context;
import android.net.Uri;

import com.syrovia.common.DzApplication;

import app.ui.item.UriPicker;
import editor.base.PropertyContext;
import editor.base.ControlMenuItem;

import java.util.List;

/**
 * Row of recent images; the tapped one is set into the selected image control.
 */
public class ImageFileProperty extends ControlMenuItem
{
    public ImageFileProperty( PropertyContext propertyContext, final List<String> paths ) {
        super(propertyContext);

        Context context = DzApplication.getContext();
        // The application context is used because no activity is passed in; paths are those of
        // the images shown in the row.
        menuItem = new UriPicker( context, null, null, paths ) {
            @Override
            public void onUriSelected( Uri uri ) {
                // Importing goes through the document's editor settings.
                ImageFileProperty.this.getDocument().getEditorSettings().setImage(ImageFileProperty.this.getControl(), uri );
            }
        };
    }

    @Override
    public void refresh(int flag) {
        // do nothing
    }
}
