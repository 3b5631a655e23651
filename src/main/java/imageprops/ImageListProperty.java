package imageprops;

import android.net.Uri;

import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.weidabase.view.ItemPreviewImageView;

import editor.base.ControlMenuItem;
import editor.base.PropertyContext;

import com.syrovia.editor.label.data.ImportResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One row of up to four recently used images; tapping one loads it into the selected image
 * controls the way the image picker does.
 */
public class ImageListProperty extends ControlMenuItem {

    public ImageListProperty(PropertyContext context, List<String> paths) {
        super(context);
        List<Uri> images = new ArrayList<Uri>();
        for (String path : paths) {
            images.add(Uri.fromFile(new File(path)));
        }
        menuItem = new ItemPreviewImageView(DzApplication.getContext(), null, null, images) {
            @Override
            public void onImageSelect(Uri imageUri) {
                ImportResult result = ImageListProperty.this.getDocument().loadThumbnail(imageUri.getPath());
                if (result != null) {
                    for (BaseControl control : ImageListProperty.this.getControls()) {
                        if (control instanceof ImageControl) {
                            String content = FileUtils.getBaseName(control.getDocument().getFileName()) + result.suffix;
                            ((ImageControl) control).setContent(content);
                        }
                    }
                }
            }
        };
    }

    /**
     * Nothing to refresh: the image list is fixed at construction.
     */
    @Override
    public void refresh(int flag) {
    }
}
