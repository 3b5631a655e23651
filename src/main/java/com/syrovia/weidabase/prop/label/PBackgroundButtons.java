/*
 * Offers two buttons for a label's background. The first opens the editor's picker, loads the
 * picked Uri as an image through the owning label, and sets the result as the background of every
 * LabelControl in getControls(). The second clears that background. onPropertyChanged reads the
 * owner's background name to relabel the first button and to enable or disable the second.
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
import com.syrovia.view.menu.ItemButtons;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑界面属性对话框的“选择背景”和“无背景”属性项的定义
 */
public class PBackgroundButtons extends PropertyItem {

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PBackgroundButtons(PropertyGroup owner) {
        super(owner);
        // The order of these titles matters: the first becomes button 1 and the second button 2,
        // matching onButtonClicked_1, onButtonClicked_2 and the indices used in onPropertyChanged.
        List<Object> buttonTitles = new ArrayList<>();
        buttonTitles.add(R.string.DzLabelEditor_background_select);
        buttonTitles.add(R.string.wd_background_clear);

        mItemBase = new ItemButtons(buttonTitles) {

            @Override
            protected void onButtonClicked_1(View v) {
                getOwner().getEditorSettings().accept(getOwner(), new GlobalManager2.SelectListener() {
                    @Override
                    public void onSelected(Object target, Object value) {
                        // Only a Uri is acted on. Any other value, or a cancel, leaves the
                        // backgrounds untouched.
                        if (value instanceof Uri) {
                            // The image is loaded once through the owner, and the same
                            // ImportResult is handed to each label. A null result means nothing
                            // was loaded, so no label changes.
                            ImportResult info = getOwner().loadImage((Uri) value);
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

            @Override
            protected void onButtonClicked_2(View v) {
                // Passing null removes the background from every label control in getControls(),
                // not only from the owner.
                for (BaseControl control : getControls()) {
                    if (control instanceof LabelControl) {
                        ((LabelControl) control).setBackgroundFile(null);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        // A null name means the label has no background. The first button then offers "select" and
        // clear is disabled; with a name, it offers "change" and clear is enabled.
        if (getOwner(LabelControl.class).getBackgroundImageName() == null) {
            ((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_background_select);
            ((ItemButtons) mItemBase).setButtonEnabled(2, false);
        } else {
            ((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_background_change);
            ((ItemButtons) mItemBase).setButtonEnabled(2, true);
        }
    }

}
