/*
 * Provides select/change and clear buttons for a label's data configuration file. Selecting hands
 * the current file name to the editor settings' data-file chooser. Clearing first turns each
 * child's data-driven content into fixed content, copying bound images into local files, and only
 * then detaches the data file. onPropertyChanged relabels and enables the buttons from
 * hasDataSource(false).
 */
package com.syrovia.weidabase.prop.label;

import android.view.View;

import com.syrovia.common.DzFile;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.view.menu.ItemButtons;
import com.syrovia.weidabase.R;
import com.syrovia.weidabase.prop.PropertyGroup;
import com.syrovia.weidabase.prop.PropertyItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑界面属性对话框的“选择数据配置文件”和“清除数据配置文件”属性项的定义
 */
public class PDataFileButtons extends PropertyItem {

    /**
     * 构造函数
     *
     * @param owner 所属属性页对象
     */
    public PDataFileButtons(PropertyGroup owner) {
        super(owner);
        List<Object> buttonTitles = new ArrayList<>();
        buttonTitles.add(R.string.DzLabelEditor_dataFile_select);
        buttonTitles.add(R.string.wd_dataFile_clear);

        mItemBase = new ItemButtons(buttonTitles) {

            @Override
            protected void onButtonClicked_1(View v) {
                LabelControl control = getOwner(LabelControl.class);
                control.getEditorSettings().selectDataFile(control, control.getDataFileName(), null);
            }

            @Override
            protected void onButtonClicked_2(View v) {
                for (BaseControl control : getControls()) {
                    if (control instanceof LabelControl) {
                        LabelControl ctrl = ((LabelControl) control);
                        List<Object> objList = ctrl.getChildren2().getItems();
                        if (objList != null && objList.size() > 0) {
                            for (Object obj : objList) {
                                // ImageControl is tested before ContentControl, so an image child
                                // always takes the copy branch and never the plain-content branch.
                                if ((obj instanceof ImageControl)) {
                                    // The index is one more than the number of files in the
                                    // label's directory that match its base name plus ".*". For
                                    // example, a label "tag.lbl" with two matches gives index 3
                                    // and a target named "tag.3.png_dtmp" under sLocalPath.
                                    int index = DzFile.listFilesWithPattern(ctrl.getDirectory(), DzFile.fileNameWithoutExt(ctrl.getFileName()) + ".*").size() + 1;
                                    String destFile = FilePathManager.sLocalPath +
                                            DzFile.fileNameWithoutExt(ctrl.getFileName()) + "." + index + ".png_dtmp";
                                    // The source image sits in a folder named from the data file's
                                    // base name plus ".images", and the child's display content is
                                    // appended to that path.
                                    String path = DzFile.getSafePath(FilePathManager.sDataPath + DzFile.fileNameWithoutExt(ctrl.getDataFileName()) + ".images");
                                    ImageControl imageControl = (ImageControl) obj;
                                    // The child is repointed only if the copy succeeds; otherwise
                                    // it keeps its old content.
                                    if (DzFile.copy(path + imageControl.getDisplayContent(), destFile)) {
                                        imageControl.setContent(DzFile.getFileName(destFile));
                                    }
                                } else if (obj instanceof ContentControl) {
                                    ContentControl cc = (ContentControl) obj;
                                    // Storing the displayed value as the control's own content
                                    // keeps what the user sees once the data file is gone.
                                    cc.setContent(cc.getDisplayContent());
                                }
                            }
                        }
                        // The data file is cleared last because the image source path above is
                        // built from getDataFileName().
                        ctrl.setDataFile(null);
                    }
                }
            }
        };
    }

    @Override
    public void onPropertyChanged(int propId) {
        if (getOwner(LabelControl.class).hasDataSource(false)) {
            ((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_dataFile_change);
            ((ItemButtons) mItemBase).setButtonEnabled(2, true);
        } else {
            ((ItemButtons) mItemBase).setButtonContent(1, R.string.DzLabelEditor_dataFile_select);
            ((ItemButtons) mItemBase).setButtonEnabled(2, false);
        }
    }

}
