package com.syrovia.weidabase.prop.logo;

import android.view.View;

import com.syrovia.common.DzFile;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.data.ImportResult;
import com.syrovia.editor.label.manager.GlobalManager;
import app.storage.GlobalManager2;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * Logo图片选择
 */
public class PContent extends PropertyItem {

    public PContent(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemCommonView(null, R.string.DzLabelEditor_propHeaderHint_logo, R.string.wd_choose_logo, true) {

            @Override
            public void onClick(View view) {
                getOwner().getEditorSettings().clearValue(getOwner(), new GlobalManager2.SelectListener() {
                    @Override
                    public void onSelected(Object mSource, Object object) {
                        ImportResult ui = getOwner().loadImageOrTemp(object.toString());
                        // A null import result leaves every control unchanged.
                        if (ui != null) {
                            for (BaseControl control : getControls()) {
                                if (control instanceof ImageControl) {
                                    // The name depends only on the control's document and the
                                    // import suffix, so controls sharing a document receive the
                                    // same content.
                                    String content = DzFile.fileNameWithoutExt(control.getDocument().getFileName()) + ui.suffix;
                                    ((ImageControl) control).setContent(content);
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel(Object mSource) {

                    }
                });
            }
        };
    }

    @Override
    public void onPropertyChanged(int type) {

    }
}
