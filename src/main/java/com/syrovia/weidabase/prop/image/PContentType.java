/*
 * Lets the user switch the selected content controls between an image type and a data-file type
 * through a two-position selector. Position 0 maps to the first ContentType value, position 1 maps
 * to the third, and onPropertyChanged maps back. When the chosen type is Excel and the document
 * has no data source, or the first control has no data column yet, a column picker opens first.
 * The type is applied only after that picker reports success; a cancel re-reads the owner's type
 * to put the selector back.
 */
package com.syrovia.weidabase.prop.image;

import android.view.View;

import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.manager.GlobalManager;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.List;

public class PContentType extends PropertyItem {
    public PContentType(final CmActivity activity, PropertyGroup owner) {
        super(owner);
        String items = ResourceUtils.getString(R.string.DzLabelEditor_contentType_values_image) + ";" + ResourceUtils.getString(R.string.DzLabelEditor_dataFile_prop_name);
        mItemBase = new ItemSeparateSValue(R.string.DzLabelEditor_contentType_prop_name, 0, items) {

            @Override
            protected void onChanged(final View view, int oldIndex, int newIndex, IOSStyleView.OnChangeType type) {

                if (oldIndex == newIndex) {
                    return;
                }

                final ContentControl.ContentType newContentType;
                // Position 0 gives ordinal 0 and any other position gives ordinal 2, so the list
                // has no slot for ordinal 1.
                if (newIndex == 0) {
                    newContentType = ContentControl.ContentType.values()[0];
                } else {
                    newContentType = ContentControl.ContentType.values()[2];
                }

                List<ContentControl> controls = getControls(ContentControl.class);
                // With no ContentControls in the selection there is nothing to change.
                if (controls == null || controls.isEmpty()) {
                    return;
                }

                // Only the first control's document and column are checked, and the whole
                // selection follows that result.
                if (newContentType == ContentControl.ContentType.Excel && (
                        !controls.get(0).getDocument().hasDataSource(false)
                                || controls.get(0).getDataColumn() <= 0
                )
                        ) {
                    // The switch is deferred: this branch returns at once, and the type is set
                    // only from onOk.
                    com.syrovia.weidabase.prop.content.PDataColumn.onClick(activity, PContentType.this, view, new GlobalManager.OnSelectionListener() {
                        @Override
                        public void onOk(Object source, Object result) {
                            // UIClick is passed as the change type here, whatever type the
                            // original change carried.
                            setControlsContentType(controls, ContentControl.ContentType.Excel, IOSStyleView.OnChangeType.UIClick);
                        }

                        @Override
                        public void onCancel(Object source) {
                            // Restores the selector from the owner control, undoing the position
                            // the user tapped.
                            PContentType.this.onPropertyChanged(0);
                        }
                    });
                    return;
                }

                setControlsContentType(controls, newContentType, type);


            }
        };
    }

    /**
     * Sets the type on each control in list order. Callers pass a list already limited to
     * ContentControls.
     */
    protected void setControlsContentType(List<ContentControl> controls, ContentControl.ContentType contentType, IOSStyleView.OnChangeType type) {
        for (ContentControl c : controls) {
            c.setContentType(contentType);
        }
    }

    @Override
    public void onPropertyChanged(int value) {
        int contentType = getOwner(ContentControl.class).getContentType().ordinal();

        // Ordinal 2 shows position 1 and ordinal 0 shows position 0. Ordinal 1 is passed through
        // unchanged as position 1.
        if (contentType == 2) {
            contentType = 1;
        }

        ((ItemSeparateSValue) mItemBase).setSelectedIndex(contentType);
    }

}
