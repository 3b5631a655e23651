/*
 * Offers a button row that lets the user pick an image for the selected image controls. The click
 * hands a selection listener to the owner's editor settings. When a String result comes back, the
 * owner loads that file. Each ImageControl is then pointed at a content name built from its
 * document's file name and the loaded image's suffix. onPropertyChanged does nothing, so the row
 * takes no state from the controls.
 */
package com.syrovia.weidabase.prop.image;

import android.view.View;

import com.syrovia.common.DzFile;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.data.ImportResult;
import com.syrovia.editor.label.manager.GlobalManager;
import app.storage.GlobalManager2;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

public class PContent extends PropertyItem {

    public PContent(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_propHeaderHint_image, R.string.wd_choose_image, true) {
            @Override
            public void onClick(View view) {
                getOwner().getEditorSettings().accept(getOwner(), new GlobalManager2.SelectListener() {
                    @Override
                    public void onSelected(Object source, Object result) {
                        // Only String results are handled. Any other result type, or a null load
                        // result below, leaves the controls unchanged.
                        if (result instanceof String) {
                            ImportResult info = getOwner().loadImageFile((String) result);
                            if (info != null) {
                                for (BaseControl c : getControls()) {
                                    if (c instanceof ImageControl) {

                                        // The name is the document file name without its extension
                                        // followed by info.suffix, so image controls in the same
                                        // document receive the same content name.
                                        String newBitmapName = DzFile.fileNameWithoutExt(c.getDocument().getFileName()) + info.suffix;
                                        ((ImageControl) c).setContent(newBitmapName);
                                    }

                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel(Object source) {
                    }
                });
            }
        };
    }

    @Override
    public void onPropertyChanged(int value) {
    }

}
