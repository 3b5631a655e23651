/*
 * Drives editing and printing of a photo label. It loads a label in one of three ways (copying an
 * existing label to a temp folder, creating one sized from the last printer, or reloading a saved
 * one) and keeps photoPaths paired by index with the label's image controls. Gallery or camera
 * results pass through a crop screen and are appended to photoPaths; updatePhotoList trims the
 * list to the control count, and clearPreview writes each path into its control and saves the
 * label. start must set the static fields before launch, since initLabelState reads them.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.CameraUtils;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SeparateValueItem;
import com.syrovia.weidacore.adapter.FramePhotoListAdapter;
import com.syrovia.weidacore.adapter.OnRecyclerItemClickListener;
import com.syrovia.weidacore.adapter.SwipeRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.storage.AppPaths;
import app.label.formula.FormulaUtils;
import com.syrovia.editor.label.data.ImportResult;
import app.permission.PermissionHelper;
import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * 相片打印的编辑和打印逻辑
 */
public class PrintPhotoActivity extends BasePrintActivity {
    /**
     * Both launchers are registered in onPostInit; openGallery and openCamera rely on that having
     * run.
     */
    private ActivityResultLauncher<Intent> pickImageLauncher;
    private ActivityResultLauncher<Intent> captureImageLauncher;
    private SwipeRecyclerView photoRecyclerView;
    private FramePhotoListAdapter photoAdapter;
    private ItemTouchHelper photoTouchHelper;
    private Dialog loadingDialog;

    /**
     * Image controls found on the label, in child order; entry i is paired with entry i of
     * photoPaths in clearPreview. Package-private and read by the menu items in this package.
     */
    List imageControls;
    /**
     * Photo file paths shown in the strip; the drag handler swaps entries in place, and
     * updatePhotoList may replace the list with a trimmed view.
     */
    List photoPaths;

    // 编辑其他配置项的范围限制
    private final int minWidth = 5;
    private final int maxWidth = 1000;
    private final int minHeight = 5;
    private final int maxHeight = 1000;
    private final int minThreshold = 0;
    private final int maxThreshold = 255;

    // 标签文件路径
    private static String labelPath;
    // 初始相片路径
    private static String initialPhotoPath;
    // 进去编辑前指定的操作类型
    private static int launchType;

    /**
     * 设置相片列表的适配器等组件
     */
    private void setupPhotoList() {
        // 初始化相片列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        photoRecyclerView.setLayoutManager(layoutManager);

        // 初始化相片列表适配器
        photoAdapter = new PhotoDeleteAdapter(this, photoPaths);
        // The adapter is built on the current photoPaths, so loadPhotoSource must run first, as
        // initLabelState arranges.
        photoRecyclerView.setAdapter(photoAdapter);

        // A long press starts the drag by hand because the callback below turns off built-in
        // long-press dragging; photoTouchHelper is assigned later in this same method, before any
        // press can be handled.
        photoRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(photoRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh) {
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh) {
                photoTouchHelper.startDrag(vh); // 触发拖动
            }
        });

        // 初始化拖动排序
        photoTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return false; // 禁用默认的长按拖动行为
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                // A multi-slot move is done by adjacent swaps, so every item in between shifts by
                // one. Example: from 0 to 2 swaps (0,1) then (1,2), turning [A,B,C] into [B,C,A].
                int fromPosition = source.getAdapterPosition();
                int toPosition = target.getAdapterPosition();
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) {
                        Collections.swap(photoPaths, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition; i > toPosition; i--) {
                        Collections.swap(photoPaths, i, i - 1);
                    }
                }
                photoAdapter.notifyItemMoved(fromPosition, toPosition);
                return true;
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Dragging is allowed in all four directions; swipe flags are 0, so onSwiped is
                // never triggered.
                final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
                return makeMovementFlags(dragFlags, 0); // 配置上下左右拖动
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                // 清除拖动结束后的视图状态
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                // When a drag ends, the reordered paths are written into the image controls in
                // their new order and the label is saved.
                clearPreview();
            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                // 设置拖动时的背景
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // 此方法在拖动中不使用
            }
        });

        // 将 ItemTouchHelper 附加到 RecyclerView
        photoTouchHelper.attachToRecyclerView(photoRecyclerView);
    }

    private boolean hasSourceFile() {
        // True when a label path is set, which holds after start passes one and after a successful
        // print save; addExtraItems then omits the width and height items.
        return !StringUtils.isEmpty(labelPath);
    }

    private int convertLengthToPixels(float size) {
        // Converts a label length in millimetres, as createPhotoControl passes it, to screen
        // pixels with the shared default view settings, truncating toward zero.
        return (int) LabelViewSettings.defaultInstance.lengthToScreen(size);
    }

    /**
     * 打开相册选择图片
     */
    final void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        // 直接指定跳转到相册
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The pick result arrives in onGalleryResult.
        pickImageLauncher.launch(intent);
    }

    /**
     * 请求权限，获得权限后打开相机拍照
     */
    final void openCamera() {
        // The capture intent is built only after permission is granted; on an error, the
        // permission name from the callback is shown as a toast.
        PermissionHelper.requestCameraPermission(this, new PermissionHelper.PermissionCallback() {
            @Override
            public void onError(String permissionName) {
                ToastUtils.show(permissionName);
            }

            @Override
            public void onGranted() {
                super.onGranted();
                // 启动相机拍照
                Intent cameraIntent = CameraUtils.createCaptureIntent(PrintPhotoActivity.this);
                // onCameraResult reads CameraUtils.captureUri, not the returned intent, to find
                // the photo.
                captureImageLauncher.launch(cameraIntent);
            }
        });
    }

    /**
     * 刷新标签预览页面和菜单配置页
     */
    private void refreshPhotoView() {
        // clearPreview runs first so the image controls are current when refreshItemList rebuilds
        // the menu, whose items read the first control's color mode and threshold.
        clearPreview();
        refreshItemList();
    }

    /**
     * 获取标签中的ImageControl对象
     */
    private void collectImageControls() {
        // 获取画布上所有图片控件
        List children = labelControl.getChildren2().getItems();
        // A fresh list is assigned before the empty check, so imageControls is non-null even for a
        // label with no children; non-image children are skipped and order is kept.
        imageControls = new ArrayList<>();
        if (children == null || children.isEmpty()) {
            return;
        }
        for (int i = 0; i < children.size(); i++) {
            Object control = children.get(i);
            if (!(control instanceof ImageControl)) {
                continue;
            }
            ImageControl imageControl = (ImageControl) control;
            imageControls.add(imageControl);
        }
    }

    /**
     * 更新相片列表
     */
    final void updatePhotoList() {
        if (photoPaths == null) return;
        // Keeps the last photos, which are the most recently added: the extra paths at the front
        // are deleted from disk and dropped. Example: 2 controls and 3 paths deletes path 0 and
        // keeps paths 1 and 2.
        int sizeImageControl = imageControls.size();
        int sizePhotoPaths = photoPaths.size();
        if (sizePhotoPaths > sizeImageControl) {
            List<String> sublist_dtmp = photoPaths.subList(0, sizePhotoPaths - sizeImageControl);
            for (String path : sublist_dtmp) {
                FileUtils.deleteFile(path);
            }
            photoPaths = photoPaths.subList(sizePhotoPaths - sizeImageControl, sizePhotoPaths);
        }
        // The adapter gets the possibly replaced list before the label is synced and saved.
        notifyAdapterChanged();
        refreshPhotoView();
    }

    /**
     * 通知相片列表更新
     */
    private void notifyAdapterChanged() {
        photoAdapter.setPhotos(photoPaths);
    }

    /**
     * 保存标签到文件中并打开
     *
     * @param fileName 保存路径
     */
    private boolean saveAndOpenLabel(String fileName) {
        // Maps each data-column control to its original content so that content can be put back
        // after saving.
        Map<ContentControl, String> newText = new HashMap<>();
        LabelControl label = labelView.getLabelControl();
        // 关联数据列的文本在保存时临时替换内容，等保存完毕后再恢复
        for (Object control : label.getChildren2()) {
            if (!(control instanceof ContentControl)) {
                continue;
            }
            ContentControl contentControl = (ContentControl) control;
            String columName = contentControl.getDataColumnName();
            String text;
            if (StringUtils.isEmpty(columName)) {
                // 1、非表格项的文本 直接使用默认文本
                text = contentControl.getContent();
            } else {
                String defaultText = contentControl.getContent();
                newText.put(contentControl, defaultText);
                // 2、表格项的文本 从数据源获取
                text = contentControl.getDocument().hasDataSource(true)
                        && contentControl.getContentType() == ContentControl.ContentType.Excel ?
                        FormulaUtils.resolveControlText(label, contentControl.getDataColumn(), columName,
                                contentControl.getMirrorIndex(), contentControl.getIndexOfMirror()) : defaultText;
            }
            // Column-bound controls take a resolved value only when the document has a data source
            // and the content type is Excel; otherwise they keep their default text.
            contentControl.setContent(text);
        }
        // 保存前先将标签目录下相关文件复制到新标签对应目录中
        String oldFileName = labelView.getFileName();
        // Copies every file sharing the old label's base name into the new folder under the new
        // base name, keeping the rest of the name. Example: old base Foo with Foo.png and new base
        // Bar gives Bar.png. Old paths containing Local are skipped.
        if (!StringUtils.isEmpty(oldFileName) && !StringUtils.contains(oldFileName, "Local")) {
            String oldDirPath = FileUtils.getParentPath(oldFileName);
            String oldBaseName = FileUtils.getBaseName(oldFileName);
            DzArrayList<String> fileNames = FileUtils.listFilesMatching(oldDirPath, oldBaseName + ".*");
            // 需要考虑到标签目录不存在图片的情况
            if (fileNames != null && !fileNames.isEmpty()) {
                String newDirPath = FileUtils.getParentPath(fileName);
                String newBaseName = FileUtils.getBaseName(fileName);
                for (String name : fileNames) {
                    FileUtils.copyFile(oldDirPath + name, newDirPath + newBaseName + name.substring(oldBaseName.length()));
                }
            }
        }
        // 保存文件
        if (TextUtils.isEmpty(fileName)
                ? !labelView.saveLabel() // 直接保存
                : !labelView.renameLabel(fileName)) { // 另存为
            return false;
        }

        // 恢复被替换的内容
        if (!newText.isEmpty()) {
            for (Map.Entry<ContentControl, String> entry : newText.entrySet()) {
                entry.getKey().setContent(entry.getValue());
            }
        }
        // After the texts are restored, the saved template is registered under the local directory
        // and the label is recorded as opened; if the template does not load, that step is skipped
        // and true is still returned.
        labelView.commitEdit(false);
        String tempPath = labelControl.getFileName();
        WdLabelTemplate mTemplate = WdLabelTemplateCache.loadTemplateWithFilePath(tempPath);
        if (mTemplate != null) {
            mTemplate.direPath = AppPaths.LOCAL_DIR;
            List<WdLabelTemplate> templates = new ArrayList<>();
            templates.add(mTemplate);
            WdLabelTemplateCache.addTemplateList(templates, mTemplate.direPath);
            // 标签保存成功后调用onLabelOpened
            OpenedLabels.onLabelOpened(tempPath);
        }
        return true;
    }

    /**
     * Static fields carry the arguments into the new activity instance, so they are set before
     * launch; type 0 copies an existing label, 1 creates a new one, and 2 reloads a saved label.
     */
    public static void start(Context context, String source, String result, int type,
                             DzActivity.ActivityCallback callback) {
        labelPath = source;
        initialPhotoPath = result;
        launchType = type;
        DzActivity.launchActivity(PrintPhotoActivity.class, context, callback);
    }

    private void showLoading() {
        // The dialog is created once and reused; the second null check covers the helper returning
        // null.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(this, "");
        }
        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    /**
     * 将相片列表同步到标签中的图片控件
     */
    protected void clearPreview() {
        // Does nothing when either list is empty. Otherwise, for each control i: a path ending in
        // _dtmp is used by its file name, any other path is loaded as a new thumbnail and renamed
        // into the label folder, and a control without a path has its image cleared.
        if (imageControls == null || imageControls.isEmpty()) return;
        if (photoPaths == null || photoPaths.isEmpty()) return;
        String name;
        int sizeImageControl = imageControls.size();
        for (int i = 0; i < sizeImageControl; i++) {
            ImageControl imageControl = (ImageControl) imageControls.get(i);
            int sizePhotoPaths = photoPaths.size();
            String photoName = "";
            if (sizePhotoPaths > i) {
                String imagePath = (String) photoPaths.get(i);
                if (StringUtils.endsWith(imagePath, "_dtmp")) {
                    // 文件路径以"_dtmp"结尾，直接使用其文件名
                    imageControl.setContent(FileUtils.getFileName(imagePath));
                } else {
                    // 文件路径不以"_dtmp"结尾，替换为新图片
                    name = imageControl.getContent();
                    if (!StringUtils.isEmpty(name)) {
                        // 将旧图片文件删除
                        FileUtils.deleteFile(labelControl.getDirectory() + name);
                        // 将旧图片文本置空
                        imageControl.setContent(photoName);
                    }
                    // 载入打印照片缩略图
                    ImportResult imp = imageControl.loadThumbnail(imagePath);
                    if (imp != null) {
                        // The new name is the label's base name plus the import suffix, so it
                        // matches the base-name pattern that saveAndOpenLabel and onBackPressed
                        // use to find label files; the path at i is replaced with its new location
                        // in the label folder.
                        photoName = FileUtils.getBaseName(labelControl.getFileName()) + imp.suffix;
                        // 将新打印照片更改名称放入相片列表中
                        if (photoPaths.size() > i) {
                            photoPaths.remove(i);
                            photoPaths.add(i, labelControl.getDirectory() + photoName);
                        }
                        // 将旧照片删除
                        FileUtils.deleteFile(imagePath);
                        // A newly loaded photo gets half-tone color with tiling off.
                        imageControl.setColorMode(ImageControl.ColorMode.HalfTone);
                        imageControl.setTile(false);
                    }
                    // 将新图片文本置新图片文件名
                    imageControl.setContent(photoName);
                }
            } else {
                // 照片列表中已无对应照片，控件图片有文本，将控件图片设置为空
                name = imageControl.getContent();
                if (!StringUtils.isEmpty(name)) {
                    // 将控件图片删除
                    FileUtils.deleteFile(labelControl.getDirectory() + name);
                }
                // 将图片文本置空
                imageControl.setContent("");
            }
        }
        labelControl.setLabelType(LabelControl.LabelType.Photo);
        // Writes the changed photos back to the label file (resources not embedded).
        labelControl.saveWithResources(false);
    }

    /**
     * 新增图片处理
     */
    private void createPhotoControl() {
        // 48 mm is the fallback width when there is no last printer; otherwise the printer's print
        // width in pixels is converted to millimetres. Example: 384 pixels at 203 dpi is 384 /
        // (203 / 25.4) ≈ 48.05, rounded to 48.
        float realWidth = 48F;
        float realHeight;
        DzPrinterInfo info = DzPrinterInfo.getLastPrinterInfo();
        if (info != null) {
            float pixelPerMm = info.mPrinterDPI / 25.4f;
            // 当前打印机打印宽度，以mm为单位且四舍五入
            realWidth = Math.round(info.mPrintWidth / pixelPerMm);
        }
        // 载入打印照片缩略图
        if (photoPaths == null || photoPaths.isEmpty()) return;
        String defaultTempPath = AppPaths.TEMP_DIR + "Temp.png";
        Bitmap fileBitmap = DzBitmap.loadFile((String) photoPaths.get(0));
        if (fileBitmap == null) return;
        // Height keeps the photo's aspect ratio. Example: 48 mm wide and a 1200x1600 bitmap gives
        // 48 * 1600 / 1200 = 64 mm.
        realHeight = realWidth * fileBitmap.getHeight() / fileBitmap.getWidth();

        Bitmap scaleImgBitmap = DzBitmap.scaleWithAspect(
                fileBitmap,
                convertLengthToPixels(realWidth),
                convertLengthToPixels(realHeight), true);
        // 将缩放后的图片临时保存到Temp.png
        if (DzBitmap.save(scaleImgBitmap, defaultTempPath)) {
            scaleImgBitmap.recycle();
            photoPaths.clear();
            photoPaths.add(defaultTempPath);
        }

        // A single image control fills the whole label from the origin, sized to match; color mode
        // 2 maps to half-tone.
        imageControls = new ArrayList<>();
        labelControl.setLabelWidth(realWidth);
        labelControl.setLabelHeight(realHeight);
        ImageControl control = (ImageControl) labelControl.createControl("Image");
        control.setX(0);
        control.setY(0);
        control.setLogicalWidth(realWidth);
        control.setSize(realHeight);
        control.setColorMode(toColorMode(2));
        control.setHalftoneMode(3);
        control.setThreshold(128);
        labelControl.addChild(control);
        // The label name is the localized photo word plus an underscore, passed through the
        // account's template name check.
        String name = WdAccountConfiguration.getWdLocalAccount()
                .checkLabelTemplateName(ResourceUtils.getString(StringIds.DzCommon_photo) + "_");
        labelControl.setLabelName(name);
        imageControls.add(control);
    }

    final void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private ImageControl.ColorMode toColorMode(int id) {
        ImageControl.ColorMode mode;
        // Maps menu indices to color modes in the order of the menu list: 0 original, 1 black and
        // white, anything else half-tone. colorModeToInt is its inverse.
        switch (id) {
            case 0:
                mode = ImageControl.ColorMode.Original;
                break;
            case 1:
                mode = ImageControl.ColorMode.BlackWhite;
                break;
            default:
                mode = ImageControl.ColorMode.HalfTone;
                break;
        }
        return mode;
    }

    private int colorModeToInt(ImageControl.ColorMode mode) {
        int id;
        switch (mode) {
            case Original:
                id = 0;
                break;
            case BlackWhite:
                id = 1;
                break;
            default:
                id = 2;
                break;
        }
        return id;
    }

    /**
     * 裁剪选中图片
     */
    private void cropPickedImage(Uri sourceUri) {
        // 获取图片的路径
        String imagePath = FileUtils.resolveUriPath(PrintPhotoActivity.this, sourceUri, true);
        if (!FileUtils.isExistingFile(imagePath)) {
            return;
        }

        // 启动裁剪界面
        DzImageCropActivity.startWithSize(PrintPhotoActivity.this, imagePath, (int)labelControl.getWidthPx(), (int)labelControl.getHeightPx(), new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, @Nullable Object data) {
                if (!(data instanceof String)) return;
                photoPaths.add((String) data);
                updatePhotoList();
            }
        });
    }

    /**
     * 从相册选择照片后的处理
     */
    private void onGalleryResult(ActivityResult result) {
        // Cancelled picks and results without data are ignored.
        if (result == null || result.getResultCode() != Activity.RESULT_OK) return;
        Intent data = result.getData();
        if (data == null) return;
        Uri selectedImage = data.getData();
        cropPickedImage(selectedImage);
    }

    /**
     * 刚拍照后的处理
     */
    private void onCameraResult(ActivityResult result) {
        if (CameraUtils.captureUri == null) return;
        if (result.getResultCode() != Activity.RESULT_OK) return;
        // 处理拍照后的逻辑
        cropPickedImage(CameraUtils.captureUri);
    }

    /**
     * 加载照片资源
     */
    private void loadPhotoSource() {
        // Any other launch type matches no case and loads nothing.
        switch (launchType) {
            case 0:
                loadExistingLabel();
                break;
            case 1:
                createNewLabel();
                break;
            case 2:
                reloadTempPhotos();
                break;
        }
    }

    private void loadExistingLabel() {
        String label = labelPath;
        // 生成标签副本用来编辑
        String srcDir = FileUtils.getParentPath(label);
        String baseName = FileUtils.getBaseName(label);
        DzArrayList<String> fileNames = FileUtils.listFilesMatching(srcDir, baseName + ".*");
        if (fileNames == null || fileNames.isEmpty()) return;
        // Editing works on copies: every file with the label's base name is copied into the LS
        // folder under the temp directory, and labelPath is pointed at the copy.
        String dstDir = FileUtils.appendSeparator(AppPaths.TEMP_DIR + "LS");
        FileUtils.ensureDirExists(dstDir);
        String dstBaseName = FileUtils.getBaseName(labelPath);
        for (String name : fileNames) {
            FileUtils.copyFile(srcDir + name, dstDir + dstBaseName + name.substring(baseName.length()));
        }
        // 重新获取文件名
        label = dstDir + FileUtils.getFileName(labelPath);
        labelPath = label;
        labelView.loadLabelFromName(label);
        labelControl = labelView.getLabelControl();
        collectImageControls();
        photoPaths = new ArrayList<>();
        // The path passed to start becomes the only photo and is paired with the first image
        // control when clearPreview runs.
        photoPaths.add(initialPhotoPath);
    }

    private void createNewLabel() {
        labelView.loadLabelFromName(null);
        labelControl = labelView.getLabelControl();
        collectImageControls();
        photoPaths = new ArrayList<>();
        // createPhotoControl then sizes the label to the photo and replaces imageControls with the
        // one image control it adds, unless it returns early.
        photoPaths.add(initialPhotoPath);
        // 初始化画布
        createPhotoControl();
    }

    private void reloadTempPhotos() {
        labelView.loadLabelFromName(labelPath);
        labelControl = labelView.getLabelControl();
        String parentPath = labelControl.getDirectory();
        collectImageControls();
        photoPaths = new ArrayList<>();
        // Rebuilds the photo list from the controls' contents as _dtmp paths in the label folder:
        // a name already ending in _dtmp is used as is, and others get the suffix, so Bar.png maps
        // to Bar.png_dtmp. Controls whose file is missing add no entry.
        for (int i = 0; i < imageControls.size(); i++) {
            ImageControl control = (ImageControl) imageControls.get(i);
            String content = control.getContent();
            String path;
            if (StringUtils.endsWith(content, "_dtmp")) {
                path = parentPath + content;
            } else {
                path = parentPath + content + "_dtmp";
            }
            if (FileUtils.isExistingFile(path)) {
                photoPaths.add(path);
            }
        }
    }

    @Override
    protected void initLabelView() {
        // The loading dialog covers setup; the label work is posted to the view's message queue,
        // and the dialog is hidden 50 ms after that work finishes.
        showLoading();
        labelView = findViewById(ViewIds.labelview_label_print);
        labelView.setGlobalManager(GlobalManager.sGlobalManager);
        labelView.post(() -> {
            LabelViewSettings setting = labelView.getEnvironmentManager();
            setting.setDisplayDataColumnName(false);
            setting.setDataColumnNameHighlight(false);
            // 设置初始显示状态
            PrintPhotoActivity.this.initLabelState();
            refreshItemList();
            labelView.postDelayed(new HideLoadingTask(PrintPhotoActivity.this), 50);
        });
    }

    @Override
    protected void initViews() {
        super.initViews();
        photoRecyclerView = findViewById(ViewIds.srcv_photo);
    }

    @Override
    protected void onPostInit() {
        // Images with null content are not shown while this screen is open; onDestroy sets the
        // option back to true.
        LabelViewSettings.defaultInstance.setShownNullImageIfContentNull(false);
        pickImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> PrintPhotoActivity.this.onGalleryResult(result));
        captureImageLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> PrintPhotoActivity.this.onCameraResult(result));
    }

    @Override
    protected void onPrintDone() {
        // The copy is saved to the local directory under the current file name; on success, the
        // activity switches to reload mode (type 2) on that file and rebuilds the photo list from
        // its image controls.
        String savePath = AppPaths.LOCAL_DIR + FileUtils.getFileName(labelView.getFileName());
        labelControl.setLabelType(LabelControl.LabelType.Photo);
        boolean success = saveAndOpenLabel(savePath);
        if (success) {
            initialPhotoPath = null;
            labelPath = savePath;
            launchType = 2;
            loadPhotoSource();
            notifyAdapterChanged();
        }
        // The preview and menu are refreshed whether or not the save succeeded.
        refreshPhotoView();
    }

    @Override
    protected boolean isSwipeViewShown() {
        return true;
    }

    @Override
    protected boolean isTipShown() {
        return false;
    }

    /**
     * Left empty; saving happens in onPrintDone.
     */
    @Override
    protected void saveLabelIfNeeded() {
    }

    @Override
    protected void addExtraItems(ItemsBuilder itemsBuilder) {
        // 图片编辑项
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new AddPhotoItem(PrintPhotoActivity.this, ResourceUtils.getString(StringIds.wd_select_photo_add_photo), null));
        itemsBuilder.endGroup();

        itemsBuilder.beginGroup();

        // Width and height can be edited only when no label path is set.
        if (!hasSourceFile()) {
            itemsBuilder.addItem(new PhotoWidthItem(this, null, StringIds.wd_print_photo_picture_width, labelControl.getWidth(), true));
            itemsBuilder.addItem(new PhotoHeightItem(this, null, StringIds.wd_print_photo_picture_height, labelControl.getHeight(), true));
        }

        List<String> colorModeList = new ArrayList<>();
        colorModeList.add(ResourceUtils.getString(StringIds.DzLabelEditor_label_original));
        colorModeList.add(ResourceUtils.getString(StringIds.DzLabelEditor_colorMode_values_bw));
        colorModeList.add(ResourceUtils.getString(StringIds.DzLabelEditor_colorMode_values_half));
        // The menu shows the first control's settings, or half-tone and 128 when there are none; a
        // change applies to all controls.
        ImageControl.ColorMode colorMode = imageControls != null && !imageControls.isEmpty() ?
                ((ImageControl) imageControls.get(0)).getColorMode() : ImageControl.ColorMode.HalfTone;
        itemsBuilder.addItem(new SeparateValueItem(StringIds.DzLabelEditor_colorMode_prop_name, colorModeToInt(colorMode), colorModeList) {
            @Override
            protected void onValueChanged(@Nullable View v, int position, int value, @Nullable IOSStyleView.OnChangeType changeType) {
                if (imageControls != null) {
                    for (ImageControl control : ((List<ImageControl>) imageControls)) {
                        // 遍历所有imageControl生效
                        control.setColorMode(toColorMode(value));
                    }
                }
                setSelectedIndex(value);
            }
        });

        int threshold = imageControls != null && !imageControls.isEmpty() ?
                ((ImageControl) imageControls.get(0)).getThreshold() : 128;
        itemsBuilder.addItem(new ThresholdItem(PrintPhotoActivity.this, null, StringIds.DzLabelEditor_threshold_prop_name, threshold, true));
        itemsBuilder.endGroup();
    }

    @Override
    protected LabelControl.LabelType getLabelType() {
        return LabelControl.LabelType.Photo;
    }

    @Override
    public void onBackPressed() {
        // Deletes every file sharing the label's base name in its folder, unless the path contains
        // Local, then goes back as usual.
        if (!StringUtils.isEmpty(labelPath) && !StringUtils.contains(labelPath, "Local")) {
            // 删除标签相关文件
            String oldDirPath = FileUtils.getParentPath(labelPath);
            String oldBaseName = FileUtils.getBaseName(labelPath);
            DzArrayList<String> fileNames = FileUtils.listFilesMatching(oldDirPath, oldBaseName + ".*");
            if (fileNames != null && !fileNames.isEmpty()) {
                for (String name : fileNames) {
                    FileUtils.deleteFile(oldDirPath + name);
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LabelViewSettings.defaultInstance.setShownNullImageIfContentNull(true);
    }

    @Override
    protected void initLabelState() {
        // Order matters: the source must be loaded before the list adapter is built on photoPaths,
        // and clearPreview syncs photos into the controls before rotation and page setup read the
        // label.
        loadPhotoSource();
        setupPhotoList();
        clearPreview();
        applyRotation(labelControl.getOrientation().value());
        initMultiPage();
        initPageState();
        initGapTypes();
    }
}
