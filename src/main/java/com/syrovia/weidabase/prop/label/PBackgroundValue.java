/*
 * Shows the owning label's background image name as a name/value row. When the row is tapped, it
 * runs the pick-and-load flow: a picked Uri is loaded through the owner and, if loading succeeds,
 * set as the background of every LabelControl in getControls(). onPropertyChanged copies the
 * owner's current background name into the row.
 */
package com.syrovia.weidabase.prop.label;

import android.net.Uri;
import android.view.View;

import com.syrovia.common.DzFile;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.data.ImageInfo;
import com.syrovia.editor.label.data.ImportResult;
import com.syrovia.editor.label.manager.GlobalManager;
import app.storage.GlobalManager2;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

/**
 * 标签编辑界面属性对话框的“背景图片”属性项的定义
 */
public class PBackgroundValue extends PropertyItem {

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PBackgroundValue(PropertyGroup owner) {
        super(owner);
        mItemBase = new ItemNameValue(R.string.DzLabelEditor_propHeaderHint_image, 4) {
            @Override
            protected Object getShownValue() {
                // itemValue holds whatever onPropertyChanged last set. A null name fails the
                // String test, so the row shows the "none" text instead of an empty value.
                if (itemValue instanceof String) {
                    return (String) itemValue;
                } else {
                    return R.string.DzLabelEditor_background_none;
                }
            }

            @Override
            public void onClick(View v) {
                getOwner().getEditorSettings().accept(getOwner(), new GlobalManager2.SelectListener() {
                    @Override
                    public void onSelected(Object target, Object value) {
                        if (value instanceof Uri) {
                            ImportResult info = getOwner().loadImage((Uri) value);
                            // A null ImportResult means the image could not be loaded. In that
                            // case, and on cancel, no label is changed.
                            if (info != null) {
                                for (BaseControl control : getControls()) {
                                    if (control instanceof LabelControl) {
                                        LabelControl labelControl = (LabelControl) control;
                                        labelControl.setBackgroundFile(info);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onCancel(Object target) {

                    }
                });
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        ((ItemNameValue) mItemBase).setValue(getOwner(LabelControl.class).getBackgroundImageName());
    }

}
