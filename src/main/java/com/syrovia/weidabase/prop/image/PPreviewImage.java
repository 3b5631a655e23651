/*
 * Shows the given image URIs in a preview row. When one is chosen, it is handed to the owner's
 * editor settings, which set it as the owner's image. Nothing is read back from the controls, so
 * onPropertyChanged does nothing.
 */
package com.syrovia.weidabase.prop.image;

import android.content.Context;
import android.net.Uri;

import com.syrovia.common.DzApplication;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;
import com.syrovia.weidabase.view.ItemPreviewImageView;

import java.util.List;

public class PPreviewImage extends PropertyItem {

    public PPreviewImage(PropertyGroup owner, List<Uri> images) {
        super(owner);
        Context context = DzApplication.getContext();
        mItemBase = new ItemPreviewImageView(context, null, null, images) {

            @Override
            public void onImageSelect(Uri imageUri) {
                getOwner().getEditorSettings().setImage(getOwner(), imageUri);
            }
        };
    }
    
    @Override
    public void onPropertyChanged(int value) {
    }
}
