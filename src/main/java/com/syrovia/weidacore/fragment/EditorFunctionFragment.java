/*
 * Builds the editor's grid of insert buttons and turns each tap into a new control on the shared
 * label. A tap is routed by the button's resolved name. Many buttons first ask for a permission or
 * open a guide, dialog or activity, and the returned value (a path, an InsertInfo, a sheet choice
 * or a logo) is then made into a control with label.createControl. Most controls are positioned by
 * placeControl, which staggers them using placeIndex. Tables and Excel-bound controls are laid out
 * by their own code. setLabel must be called before any button is used, onCreate must run before
 * insertImage, and onCreateView assigns the activity that every launcher uses.
 */
package com.syrovia.weidacore.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.permission.PrinterPermissionHelper;

import com.syrovia.cloud.logo.Logo;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LogoControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.fragment.GuideFragment;
import com.syrovia.mvcontroller.dialog.SignatureDialog;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.GuideDialog;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidabase.main.LogoListActivity;
import com.syrovia.weidabase.view.InsertTableDialog;
import com.syrovia.weidacore.adapter.EditorFunctionListAdapter;
import com.syrovia.weidacore.data.ImageButtonInfo;
import com.syrovia.weidacore.data.InsertInfo;
import com.syrovia.weidacore.dialog.ChangeCancelDialog;
import com.syrovia.weidacore.dialog.InsertDataColumnDialog;
import com.syrovia.weidacore.main.BorderListActivity;
import com.syrovia.weidacore.main.DzAsrActivity;
import com.syrovia.weidacore.main.DzImageCropActivity;
import com.syrovia.weidacore.main.DzOcrActivity;
import com.syrovia.weidacore.main.DzScanActivity;
import com.syrovia.weidacore.main.DzTakePhotoActivity;
import com.syrovia.weidacore.main.EditorActivity;

import ai.parse.AiParseHelper;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import app.resources2.DimensionResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import com.syrovia.excelview.SheetSelection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.syrovia.editor.label.data.ImportResult;

import app.storage.AppPaths;
import app.storage.GlobalManager2;

import selector.LogoSelector;

/**
 * 编辑器功能面板 Fragment.
 */
public class EditorFunctionFragment extends DzBaseFragment implements LogoSelector {

    /**
     * Counts the controls positioned by placeControl. Each count moves the next control one grid
     * step right and down, wrapped by modulo so it stays inside the label. Nothing in this class
     * resets it.
     */
    protected int placeIndex = 0;

    private final String tag = "EditorFunFragment";

    /**
     * Host editor, assigned in onCreateView. Every permission request, activity launch and dialog
     * here is given this instance.
     */
    private EditorActivity activity;
    /**
     * Button entries in grid order. initData replaces this list on each call instead of clearing
     * it.
     */
    private List insertButtons;
    /**
     * Package-private so BorderResultCallback can set the border image. Every insert path creates
     * its controls through this label and adds them to it.
     */
    LabelControl label;
    /**
     * Registered in onCreate, because AndroidX only lets a fragment register result launchers
     * before it is started. Its result goes to cropPickedImage.
     */
    private ActivityResultLauncher imagePickerLauncher;
    /**
     * Created lazily on the first showProgress call and reused for later AI runs.
     */
    private Dialog progressDialog;
    /**
     * Non-null only while a replace/cancel choice is pending. The click handler clears it, so the
     * next openBorder builds a new dialog.
     */
    private ChangeCancelDialog borderDialog;

    /**
     * Notified only when the user removes the border through the border dialog, not when one is
     * replaced.
     */
    private BorderCancelListener cancelListener;

    /**
     * Passed to AiParseHelper as manual mode on the next recognition, then reset to false once
     * that parse reports back.
     */
    private boolean aiRecognizing;

    /**
     * 边框取消回调.
     */
    public interface BorderCancelListener {
        /**
         * Called after the label's border image has already been set to null.
         */
        void onCancel();
    }

    /**
     * 初始化插入按钮数据列表.
     */
    private void initData() {
        // The order of the adds below sets the grid order. handleButtonClick matches entries by
        // the resolved text of nameId, so if two of these string ids resolved to the same text,
        // the earlier branch there would win.
        insertButtons = new ArrayList<>();
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_str_text, DrawableIds.insert_text));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_propHeaderHint_barcode, DrawableIds.insert_barcode));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_propHeaderHint_qrcode, DrawableIds.insert_qrcode));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_propHeaderHint_image, DrawableIds.insert_image));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_propHeaderHint_logo, DrawableIds.insert_logo));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_propHeaderHint_line, DrawableIds.insert_line));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_propHeaderHint_graphics, DrawableIds.insert_rectangle));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_propHeaderHint_table, DrawableIds.insert_table));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_time, DrawableIds.insert_time));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_str_arctext, DrawableIds.insert_arctext));
        insertButtons.add(new ImageButtonInfo(StringIds.DzLabelEditor_contentType_values_degress, DrawableIds.insert_number));
        insertButtons.add(new ImageButtonInfo(StringIds.str_excel, DrawableIds.insert_excel));
        insertButtons.add(new ImageButtonInfo(StringIds.DzCommon_scan, DrawableIds.insert_scan));
        insertButtons.add(new ImageButtonInfo(StringIds.wd_ocr, DrawableIds.insert_ocr));
        insertButtons.add(new ImageButtonInfo(StringIds.wd_asr, DrawableIds.insert_asr));
        insertButtons.add(new ImageButtonInfo(StringIds.wd_ai, DrawableIds.insert_ai));
        insertButtons.add(new ImageButtonInfo(StringIds.wd_border, DrawableIds.insert_border));
        insertButtons.add(new ImageButtonInfo(StringIds.wd_signature, DrawableIds.insert_board));
    }

    /**
     * 刷新视图（空实现）.
     */
    private void refreshView() {
    }

    /**
     * 初始化 RecyclerView.
     */
    private void setupRecycler(View view) {
        // Column count is the screen width divided by the dp_80 dimension, rounded. For example,
        // 1080 px over 240 px gives 4.5, which rounds to 5 columns. Each cell is then 1080 / 5 =
        // 216 px, so the cells fill the full width.
        RecyclerView recycler = view.findViewById(ViewIds.editor_function_recycler);

        float screenWidth = ScreenUtils.getScreenWidth(activity);
        int columnCount = Math.round(screenWidth / ResourceUtils.getDimension(
                DimensionResources.dp_80));
        int cellWidth = (int) (screenWidth / columnCount);

        recycler.setAdapter(new EditorFunctionListAdapter(activity, cellWidth, insertButtons, this::handleButtonClick));

        GridLayoutManager layoutManager = new GridLayoutManager(activity, columnCount);
        recycler.setLayoutManager(layoutManager);
    }

    /**
     * 根据按钮名称执行相应的插入操作.
     *
     * @param btn 点击的按钮信息
     */
    private void handleButtonClick(ImageButtonInfo btn) {
        // Compares resolved strings, not ids, running through the same resources used in initData.
        // A name that matches no branch does nothing.
        String btnName = ResourceUtils.getString(btn.nameId);

        if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_str_text))) {
            // The type strings passed to insertControl are the keys label.createControl uses to
            // pick the control class.
            insertControl("Text");
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_barcode))) {
            insertControl("Barcode");
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_qrcode))) {
            insertControl("Qrcode");
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_image))) {
            insertImage();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_logo))) {
            insertLogo();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_line))) {
            insertControl("Line");
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_graphics))) {
            insertControl("Rectangle");
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_table))) {
            insertTable();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_time))) {
            insertControl("Time");
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_str_arctext))) {
            insertControl("ArcText");
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzLabelEditor_contentType_values_degress))) {
            insertDegree();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.str_excel))) {
            insertExcel();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.DzCommon_scan))) {
            insertScan();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.wd_ocr))) {
            insertOcr();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.wd_asr))) {
            insertAsr();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.wd_ai))) {
            openAi();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.wd_border))) {
            openBorder();
        } else if (StringUtils.equalsNullable(btnName, ResourceUtils.getString(StringIds.wd_signature))) {
            insertSignature();
        }
    }

    /**
     * 打开 AI 功能（根据是否首次引导决定显示引导或直接拍照）.
     */
    public void openAi() {
        // The preference defaults to true, so the guide shows on first use. The guide's completion
        // callback stores false, after which taps go straight to the camera.
        boolean showGuide = (boolean) DzApplication.prefs.get("Course_Ai", true);
        if (showGuide) {
            showAiGuide();
        } else {
            takeAiPhoto();
        }
    }

    /**
     * 显示 AI 功能引导对话框.
     */
    public void showAiGuide() {
        List guides = new ArrayList<>();
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_ai_tip_1, DrawableIds.course_ai_1));
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_ai_tip_2, DrawableIds.course_ai_2));
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_ai_tip_3, DrawableIds.course_ai_3));
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_ai_tip_4, DrawableIds.course_ai_4));
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_ai_tip_5, DrawableIds.course_ai_5));
        // Only the completion callback stores the flag and starts the photo, so the photo starts
        // only after the guide calls back.
        new GuideDialog(guides, () -> {
            // 引导结束后，记录首次引导已完成，并开始拍照.
            DzApplication.prefs.put("Course_Ai", false);
            takeAiPhoto();
        }).show(getChildFragmentManager(), "SelectBorder");
    }

    /**
     * 调起拍照活动进行 AI 识别.
     */
    private void takeAiPhoto() {
        // The photo screen opens only after the camera permission is granted. On failure the
        // returned message is shown in an alert with a single close button.
        PrinterPermissionHelper.requestOcrCamera(activity, new PrinterPermissionHelper.PrinterCallback() {
            @Override
            public void onSuccess() {
                DzTakePhotoActivity.startTakePhoto(
                        activity,
                        ResourceUtils.getString(StringIds.wd_ai),
                        new DzActivity.ActivityCallback() {
                            @Override
                            public void onOk(Activity activity, Object ret) {
                                // Only a String result, taken as an image path, starts
                                // recognition. Anything else ends the flow silently.
                                if (ret instanceof String) {
                                    runAiRecognition((String) ret);
                                }
                            }
                        }
                );
            }

            @Override
            public void onFailed(String errMsg) {

                AlertView alertView = new AlertView(null, errMsg, ResourceUtils.getString(StringIds.str_close), null,
                        null, activity, AlertView.Style.Alert, null);
                alertView.show();
            }
        });
    }

    /**
     * 对指定图像文件执行 AI 识别.
     *
     * @param imagePath 图像文件路径
     */
    private void runAiRecognition(String imagePath) {
        // A missing file returns before the progress dialog appears, and aiRecognizing keeps its
        // value for the next run.
        if (!FileUtils.isExistingFile(imagePath)) {
            return;
        }
        showProgress();
        AiParseHelper helper = AiParseHelper.getInstance(activity);
        // Sets manual mode from the flag before parsing. The completion callback below clears the
        // flag, so each manual request applies to one parse only.
        helper.setManualMode(aiRecognizing);
        helper.parse(label, imagePath, result -> {
            aiRecognizing = false;
            hideProgress();
        });
    }

    /**
     * 显示进度对话框.
     */
    private void showProgress() {
        // Builds the dialog once with an empty message. The second check means show is called only
        // if a dialog object exists.
        if (progressDialog == null) {
            progressDialog = DialogHelper.createLoadingDialog(activity, "");
        }
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    /**
     * 隐藏进度对话框.
     */
    private void hideProgress() {
        // Does nothing if showProgress never created a dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 打开边框功能（根据是否首次引导决定显示引导或直接进入选择）.
     */
    public void openBorder() {
        // Same first-use pattern as openAi, using the "Course_Border" key, which the guide's
        // callback sets to false.
        boolean showGuide = (boolean) DzApplication.prefs.get("Course_Border", true);
        if (showGuide) {
            showBorderGuide();
        } else {
            showBorderSelector();
        }
    }

    /**
     * 显示边框功能引导对话框.
     */
    private void showBorderGuide() {
        List guides = new ArrayList<>();
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_1, DrawableIds.course_border_1));
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_2, DrawableIds.course_border_2));
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_3, DrawableIds.course_border_3));
        guides.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_4, DrawableIds.course_border_4));
        new GuideDialog(guides, () -> {
            // 记录首次引导已完成，进入边框选择流程.
            DzApplication.prefs.put("Course_Border", false);
            showBorderSelector();
        }).show(getChildFragmentManager(), "SelectBorder");
    }

    /**
     * 显示边框选择逻辑.
     * <p>
     * 如果当前标签已有边框，弹出替换/取消对话框；否则直接启动边框列表页面.
     */
    private void showBorderSelector() {
        // With no border yet, the list screen opens directly and a returned String becomes the
        // border image. Otherwise the user first chooses between replacing and removing the
        // border.
        if (StringUtils.isEmpty(label.getBorderImageName())) {
            BorderListActivity.start(activity, true, new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object ret) {
                    super.onOk(activity, ret);
                    if (ret instanceof String) {
                        label.setBorderImage((String) ret);
                    }
                }
            });
        } else {
            // Option 1 opens the border list with BorderResultCallback. Any other index clears the
            // border and notifies cancelListener. The scale callback forwards every scale change
            // straight to label.setBorderScale.
            if (borderDialog == null) {
                borderDialog = new ChangeCancelDialog(
                        ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_border),
                        ResourceUtils.getString(StringIds.DzCommon_replace),
                        ResourceUtils.getString(StringIds.wd_propHeaderHint_border_cancel),
                        true,
                        clickIndex -> {
                            if (clickIndex == 1) {
                                BorderListActivity.start(activity, true, new BorderResultCallback(EditorFunctionFragment.this));
                            } else {
                                label.setBorderImage(null);
                                if (cancelListener != null) {
                                    cancelListener.onCancel();
                                }
                            }
                            // Dismissing and then nulling the field makes the next openBorder
                            // construct a fresh dialog. The lambda reads the field, so it must
                            // still be set when the click arrives.
                            borderDialog.dismiss();
                            borderDialog = null;
                        },
                        scale -> label.setBorderScale(scale)
                );
            }

            // Reached with an existing instance if the dialog closed without a click, so that same
            // dialog is shown again.
            borderDialog.show(getChildFragmentManager(), "BorderChangeCancelDialog");
        }
    }

    /**
     * 插入度数文本.
     */
    public void insertDegree() {
        // The cast relies on createControl("Text") returning a TextControl. The degree content
        // type, default content and left alignment are all set before addControl places it.
        TextControl text = (TextControl) label.createControl("Text");
        text.setContent(ResourceUtils.getString(StringIds.default_degree_content));
        text.setContentType(ContentControl.ContentType.Degree);
        text.setHorAlignment(BaseControl.HorizontalAlignment.Left);
        addControl((BaseControl) text);
    }

    /**
     * 插入 Excel 数据源相关控件.
     */
    public void insertExcel() {
        // With a data source already set, the user goes straight to column selection. Otherwise
        // pickDataSource runs first and opens the column dialog after a sheet is chosen.
        boolean hasDs = label.hasDataSource(false);

        if (hasDs) {
            showInsertDataColumnDialog();
        } else {
            pickDataSource();
        }
    }

    /**
     * 启动从相册选择图片的 PhotoPicker.
     */
    public void insertImage() {
        // Restricts the system photo picker to images. Its Uri arrives in the callback registered
        // in onCreate.
        imagePickerLauncher.launch(new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build());
    }

    /**
     * 裁剪并加载用户选中的图片.
     *
     * @param uri 图片的 URI
     */
    private void cropPickedImage(Uri uri) {
        // The picker yields a null Uri when the user closes it without choosing.
        if (uri == null) {
            return;
        }
        // Converts the Uri to a file path. If no file exists at that path, the crop screen is
        // never opened.
        String inputFile = FileUtils.resolveUriPath(activity, uri, true);
        if (!FileUtils.isExistingFile(inputFile)) {
            return;
        }
        DzImageCropActivity.start(activity, inputFile, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object ret) {
                // Treats the crop result as a path. Any copy or load failure below leaves the
                // created control unused and not added.
                String croppedPath = (String) ret;
                // Every crop is copied to the same Temp.png under ROOT_DIR, overwriting the
                // previous one, and the thumbnail is loaded from that copy.
                String tempPath = AppPaths.ROOT_DIR + "Temp.png";
                ImageControl imageCtrl = (ImageControl) label.createControl("Image");
                if (FileUtils.copyFile(croppedPath, tempPath)) {
                    ImportResult result = imageCtrl.loadThumbnail(tempPath);
                    if (result != null) {
                        // Content is the label file's base name followed by the suffix from the
                        // import result.
                        imageCtrl.setContent(FileUtils.getBaseName(label.getFileName()) + result.suffix);
                        addControl((BaseControl) imageCtrl);
                    }
                }
            }
        });
    }

    /**
     * 插入 Logo.
     */
    public void insertLogo() {
        // selectLogo opens the logo list. A chosen LogoInfo comes back through onSelected, and a
        // cancel does nothing.
        selectLogo(label, new GlobalManager2.SelectListener() {
            @Override
            public void onSelected(Object sender, Object data) {
                Logo.LogoInfo info = (Logo.LogoInfo) data;
                LogoControl logoControl = (LogoControl) label.createControl("Logo");

                // Loads the logo from the LogoInfo's string form. A null result means nothing is
                // placed.
                ImportResult result = logoControl.loadImageOrTemp(info.toString());
                if (result != null) {
                    logoControl.setContent(FileUtils.getBaseName(logoControl.getDocument().getFileName()) + result.suffix);
                    // Logos without flag 1 go in front like other inserts. Logos with flag 1 are
                    // inserted at index 0 of the children instead.
                    placeControl(logoControl, !info.hasFlag(1));
                }
            }

            @Override
            public void onCancel(Object sender) {
                // 用户取消选择，不做处理.
            }
        });
    }

    /**
     * 将控件放置到标签中并置于顶层.
     *
     * @param control 待放置的控件
     */
    protected void addControl(BaseControl control) {
        // Always appends to the end of the children. Use placeControl directly to insert at the
        // start.
        placeControl(control, true);
    }

    /**
     * 将给定控件放置到标签中的指定位置.
     *
     * @param control 待放置的控件
     * @param inFront 是否置于顶层
     */
    protected void placeControl(BaseControl control, boolean inFront) {
        if (control != null) {
            // With no label, nothing is positioned and placeIndex is not advanced.
            if (label == null) return;

            float labelWidth = label.getWidth();
            float labelHeight = label.getHeight();

            float gridSize = LabelViewSettings.defaultInstance.getEffectiveGridSize();
            float itemWidth = control.getWidthValue();
            float itemHeight = control.getHeightValue();

            // Columns and rows count the grid steps left after keeping the control one grid inside
            // each edge. For a 50×30 label, a 20×10 control and grid 1: columns = (50−20−2)/1 = 28
            // and rows = (20−2)/1 = 18. With placeIndex 30, left = 1 + (30%28)·1 = 3 and top = 1 +
            // (30%18)·1 = 13.
            float labelHeightRemaining = labelHeight - itemHeight;

            int maxColumns = (int) ((labelWidth - itemWidth - gridSize * 2) / gridSize);
            int maxRows = (int) ((labelHeightRemaining - gridSize * 2) / gridSize);

            float left = gridSize;
            float top = gridSize;

            // A count of zero or less means the control doesn't fit with a margin. The offset is
            // skipped and the control sits at one grid step from the edge.
            if (maxColumns > 0) {
                left += (placeIndex % maxColumns) * gridSize;
            }
            if (maxRows > 0) {
                top += (placeIndex % maxRows) * gridSize;
            }

            control.setX(left);
            control.setY(top);
            // Advanced only after a control is actually positioned, so each insert lands one step
            // further along the diagonal.
            placeIndex++;

            if (inFront) {
                label.addChild(control);
            } else {
                // Index 0 puts the control at the start of the children list rather than the end.
                label.insertChild(0, control);
            }

            // Selecting null first and then the control moves the selection onto the new control.
            label.selectControl(null);
            label.selectControl(control);
            // A true return from setLockMovement(false) shows a toast saying movement was
            // unlocked.
            if (label.setLockMovement(false)) {
                ToastUtils.show(StringIds.DzLabelEditor_lockMovement_is_unlocked);
            }
        }
    }

    /**
     * 插入条形码 / 二维码 / 文本等通用内容控件.
     *
     * @param type 控件类型名称
     */
    public void insertControl(String type) {
        // A null type or label does nothing. A null control from createControl is ignored by
        // placeControl's check.
        if (type != null && label != null) {
            BaseControl control = label.createControl(type);
            addControl(control);
        }
    }

    /**
     * 应用 InsertInfo 到标签控件.
     *
     * @param info 插入信息对象
     */
    private void applyInsertInfo(InsertInfo info) {
        // Only ContentControl results are used. Any other type returned for info.mType is dropped
        // without being added.
        if (info == null || label == null) {
            return;
        }
        BaseControl control = label.createControl(info.mType);
        if (!(control instanceof ContentControl)) {
            return;
        }
        ContentControl contentControl = (ContentControl) control;
        contentControl.setContent(info.mContent);
        // Mode, error-correction level, mask and version are copied only for QR codes. Other
        // content controls get the content alone.
        if (control instanceof QRCodeControl) {
            QRCodeControl qrControl = (QRCodeControl) control;
            qrControl.setMode(info.mQrMode);
            qrControl.setEccLevel(info.mEcLevel);
            qrControl.setMask(info.mQrMask);
            qrControl.setVersion(info.mQrVersion);
        }
        addControl(control);
    }

    /**
     * 启动扫码页面.
     */
    public void insertScan() {
        // The scanner starts only after the scan camera permission is granted, with multiScan on.
        // Its result goes to DzScanActivity, which returns an InsertInfo for applyInsertInfo.
        PrinterPermissionHelper.requestScanCamera(activity, new PrinterPermissionHelper.PrinterCallback() {
            @Override
            public void onSuccess() {
                ScanLauncher launcher = new ScanLauncher();
                ScanHelper.ScanConfig config = new ScanHelper.ScanConfig();
                config.multiScan = true;
                launcher.start(activity, config, new ScanHelper.ScanCallback() {
                    @Override
                    public void onResult(ScanHelper.ScanResult result) {
                        DzScanActivity.launch(activity, result, new DzActivity.ActivityCallback() {
                            @Override
                            public void onOk(Activity activity, Object ret) {
                                if (ret instanceof InsertInfo) {
                                    applyInsertInfo((InsertInfo) ret);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                AlertView alertView = new AlertView(
                        null,
                        errMsg,
                        ResourceUtils.getString(StringIds.str_close),
                        null,
                        null,
                        activity,
                        AlertView.Style.Alert,
                        null
                );
                alertView.show();
            }
        });
    }

    /**
     * 打开 OCR 识别页面.
     */
    public void insertOcr() {
        // The OCR screen opens only after the camera permission is granted. Its InsertInfo result
        // goes through applyInsertInfo, and other result types are ignored.
        PrinterPermissionHelper.requestOcrCamera(activity, new PrinterPermissionHelper.PrinterCallback() {
            @Override
            public void onSuccess() {
                DzOcrActivity.launch(activity, new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object ret) {
                        if (ret instanceof InsertInfo) {
                            applyInsertInfo((InsertInfo) ret);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                AlertView alertView = new AlertView(
                        null,
                        errMsg,
                        ResourceUtils.getString(StringIds.str_close),
                        null,
                        null,
                        activity,
                        AlertView.Style.Alert,
                        null
                );
                alertView.show();
            }
        });
    }

    /**
     * 启动签名对话框，将手写签名插入为图片控件.
     */
    public void insertSignature() {
        // A null bitmap ends the flow. The bitmap is saved to a fixed Signature.png and loaded in
        // black-and-white mode. The file is deleted only after a successful load, so a failed load
        // leaves it on disk.
        new SignatureDialog(bitmap -> {
            if (bitmap != null) {
                String signaturePath = AppPaths.ROOT_DIR + "Signature.png";
                if (DzBitmap.save(bitmap, signaturePath)) {
                    ImageControl imageCtrl = (ImageControl) label.createControl("Image");
                    imageCtrl.setColorMode(ImageControl.ColorMode.BlackWhite);
                    ImportResult result = imageCtrl.loadThumbnail(signaturePath);
                    if (result != null) {
                        imageCtrl.setContent(FileUtils.getBaseName(label.getFileName()) + result.suffix);
                        addControl((BaseControl) imageCtrl);
                        FileUtils.deleteFile(signaturePath);
                    }
                }
            }
        }).show(getChildFragmentManager(), "SignatureDialog");
    }

    /**
     * 启动 ASR 语音识别页面.
     */
    public void insertAsr() {
        // Asks for microphone permission before opening the speech screen. An InsertInfo result
        // becomes a control, and a denial shows the error in an alert.
        PrinterPermissionHelper.requestMicrophone(activity, new PrinterPermissionHelper.PrinterCallback() {
            @Override
            public void onSuccess() {
                DzAsrActivity.start(activity, new DzActivity.ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object ret) {
                        if (ret instanceof InsertInfo) {
                            applyInsertInfo((InsertInfo) ret);
                        }
                    }
                });
            }

            @Override
            public void onFailed(String errMsg) {
                AlertView alertView = new AlertView(
                        null,
                        errMsg,
                        ResourceUtils.getString(StringIds.str_close),
                        null,
                        null,
                        activity,
                        AlertView.Style.Alert,
                        null
                );
                alertView.show();
            }
        });
    }

    /**
     * 插入表格控件（弹出表格选择器让用户选择行列数）.
     */
    public void insertTable() {
        InsertTableDialog.InsertTableDialogBuilder builder = new InsertTableDialog.InsertTableDialogBuilder(activity);
        builder.setButtonListener((index, rows, columns) -> {
            // Index 0 is cancel and index 1 is confirm. Any other index leaves the dialog open.
            if (index == 0) {
                // 用户点击取消.
                builder.dismissDialog();
            } else if (index == 1) {
                BaseControl baseControl = label.createControl("Table");
                if (baseControl instanceof TableControl) {
                    TableControl tableControl = (TableControl) baseControl;
                    tableControl.setColumnCount(columns);
                    tableControl.setRowCount(rows);
                    // The table skips placeControl. It always starts at (2, 2), is appended in
                    // front and does not advance placeIndex.
                    tableControl.setX(2.0f);
                    tableControl.setY(2.0f);
                    // Size is clamped to the label minus a 2-unit margin on each side. For a 40×30
                    // label the limit is 36×26, so a table 50 wide is cut to 36.
                    float maxWidth = label.getWidth() - tableControl.getX() * 2.0f;
                    float maxHeight = label.getHeight() - tableControl.getY() * 2.0f;
                    // The negated test also catches NaN as well as negative space, forcing the
                    // limit to 0.
                    if (!(maxWidth >= 0.0f)) {
                        maxWidth = 0.0f;
                    }
                    if (!(maxHeight >= 0.0f)) {
                        maxHeight = 0.0f;
                    }
                    if (tableControl.getWidthValue() > maxWidth) tableControl.setWidth(maxWidth);
                    if (tableControl.getHeightValue() > maxHeight) tableControl.setHeight(maxHeight);
                    label.addChild(baseControl);
                    label.selectControl(null);
                    label.selectControl(baseControl);
                    if (label.setLockMovement(false)) {
                        ToastUtils.show(StringIds.DzLabelEditor_lockMovement_is_unlocked);
                    }
                }
                builder.dismissDialog();
            }
        });
        builder.setCancelText(StringIds.DzCommon_cancel);
        builder.setConfirmText(StringIds.DzCommon_confirm);
        final InsertTableDialog dialog = builder.create();
        // Showing is deferred through the decor view's message queue rather than done inline.
        activity.getWindow().getDecorView().post(() -> dialog.show());
    }

    /**
     * 将控件在编辑区域中找到一个不重叠的空闲间隙，使新插入的 Excel
     * 绑定控件不会遮挡已有的控件。
     *
     * @param newRows 新插入的控件行数
     * @return [Y坐标, 间隙高度] 或 null
     */
    private float[] findFreeGap(int newRows) {
        // Returns null when there is no label or no controls. The caller then falls back to the
        // top margin.
        if (label == null) return null;
        List items = label.getChildren2().getItems();
        if (items == null || items.isEmpty()) return null;

        // 收集所有控件，按 Y 从小到大排序
        List ys = new ArrayList<>();
        java.util.List list = items;
        for (BaseControl ctrl : (List<BaseControl>) list) {
            ys.add(ctrl);
        }
        // Sorts by top edge so that one pass over the list can track the lowest bottom seen so
        // far.
        ys.sort((Comparator<BaseControl>) (a, b) -> {
            if (a == null) return -1;
            if (b == null) return 1;
            return Float.compare(a.getY(), b.getY());
        });

        // 遍历寻找最大空白区域
        float bestGapStart = 0, bestGapHeight = 0;
        float lastBottom = 0;

        for (int i = 0; i < ys.size(); i++) {
            BaseControl ctrl = (BaseControl) ys.get(i);
            float y = ctrl.getY();
            float h = ctrl.getLogicalHeight();

            // A control starting at or above lastBottom overlaps the covered band. It can only
            // push the band's bottom down and never counts as a gap.
            if (y <= lastBottom) {
                float bottom = y + h;
                if (bottom > lastBottom) lastBottom = bottom;
                continue;
            }
            // For example, on a 40-high label with controls at y=0 h=10, y=5 h=8 and y=20 h=5: the
            // band grows to 13, the gap 13→20 is 7, then the tail is 40−25 = 15. The result is
            // [25, 15].
            float gap = y - lastBottom;
            if (gap > bestGapHeight) {
                bestGapHeight = gap;
                bestGapStart = lastBottom;
            }
            lastBottom = y + h;
        }

        // 尾部剩余空间
        float tailGap = label.getHeight() - lastBottom;
        if (tailGap > bestGapHeight) {
            bestGapHeight = tailGap;
            bestGapStart = lastBottom;
        }

        // 间隙太小则返回 null
        if (bestGapHeight <= newRows * 2) return null;
        return new float[]{bestGapStart, bestGapHeight};
    }

    /**
     * 从选中的Excel绑定控件创建控件并放置到标签中.
     *
     * @param controls 用户选中的Excel源控件列表
     */
    private void placeExcelControls(List controls) {
        if (controls == null || controls.isEmpty()) {
            return;
        }
        if (label == null) {
            return;
        }
        List<BaseControl> bound = new ArrayList<>();
        int rowCount = 0;
        // Text sources count as one row. Barcode, QR code and image sources count as two. Sources
        // of any other type are skipped.
        for (int i = 0; i < controls.size(); i++) {
            BaseControl source = (BaseControl) controls.get(i);
            if (source instanceof TextControl) {
                TextControl textControl = (TextControl) label.createControl("Text");
                // Each new control copies only the source's data column name, and its content type
                // is set to Excel.
                textControl.setContentType(TextControl.ContentType.Excel);
                textControl.setDataColumnName(((TextControl) source).getDataColumnName());
                bound.add((BaseControl) textControl);
                rowCount++;
            } else if (source instanceof BarcodeControl) {
                BarcodeControl barcodeControl = (BarcodeControl) label.createControl("Barcode");
                barcodeControl.setContentType(TextControl.ContentType.Excel);
                barcodeControl.setDataColumnName(((BarcodeControl) source).getDataColumnName());
                bound.add((BaseControl) barcodeControl);
                rowCount += 2;
            } else if (source instanceof QRCodeControl) {
                QRCodeControl qrControl = (QRCodeControl) label.createControl("Qrcode");
                qrControl.setContentType(TextControl.ContentType.Excel);
                qrControl.setDataColumnName(((QRCodeControl) source).getDataColumnName());
                bound.add((BaseControl) qrControl);
                rowCount += 2;
            } else if (source instanceof ImageControl) {
                ImageControl imageControl = (ImageControl) label.createControl("Image");
                imageControl.setContentType(TextControl.ContentType.Excel);
                imageControl.setDataColumnName(((ImageControl) source).getDataColumnName());
                bound.add((BaseControl) imageControl);
                rowCount += 2;
            }
        }
        float maxWidth = label.getWidth();
        float maxHeight = label.getHeight();

        float margin = 2.0f;
        float usableWidth = maxWidth - margin * 2.0f;
        float usableHeight = maxHeight - margin * 2.0f;

        // 计算每个单元格高度
        int cellCount = Math.max(4, rowCount);
        float cellHeight = usableHeight / cellCount;

        // 在空闲间隙中放置
        float[] gap = findFreeGap(rowCount);
        float placeY = margin;
        if (gap != null && gap.length >= 2) {
            // With a gap such as [25, 15], that same pair starts at y=25 with cellHeight 15/3 = 5.
            // The text then spans 25–30 and the barcode 30–40.
            placeY = gap[0];
            float availableHeight = gap[1];
            cellHeight = availableHeight / rowCount;
        }

        int cellIndex = 0;
        for (int i = 0; i < bound.size(); i++) {
            BaseControl ctrl = bound.get(i);

            ctrl.setX(margin);
            float itemY = placeY + cellIndex * cellHeight;
            ctrl.setY(itemY);

            // The cell steps here mirror the row weights used when counting, so each control
            // starts right below the previous one.
            if (ctrl instanceof TextControl) {
                ctrl.setHeight(cellHeight);
                cellIndex++;
            } else {
                ctrl.setHeight(cellHeight * 2);
                cellIndex += 2;
            }

            // Each control spans the full usable width at x = margin. Only the last one added ends
            // up selected.
            ctrl.setWidth(usableWidth);
            label.addChild(ctrl);

            if (i == bound.size() - 1) {
                label.selectControl(null);
                label.selectControl(ctrl);
            }
        }
    }

    /**
     * 显示插入 Excel 数据列名的对话框.
     */
    private void showInsertDataColumnDialog() {
        // Shown 500 ms later through the main handler, using the activity's fragment manager
        // rather than this fragment's child manager.
        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InsertDataColumnDialog dialog = new InsertDataColumnDialog(
                        label,
                        new InsertDataColumnFragment.ColumnCallback() {
                            @Override
                            public void onColumnsSelected(InsertDataColumnFragment.SelectedColumns sel) {
                                // A null selection closes the flow without adding anything. The
                                // chosen columns become bound controls on the label.
                                if (sel == null) return;
                                List selected = sel.columns;
                                // 直接创建控件并放置到标签上
                                placeExcelControls(selected);
                            }
                        });
                dialog.show(activity.getSupportFragmentManager(), "InsertDataColumnDialog");
            }
        }, 500L);
    }

    /**
     * 选择数据源（Excel/CSV）.
     */
    private void pickDataSource() {
        // Captured before the list opens, so it reflects the state before the new file is set.
        boolean hasDs = label.hasDataSource(false);
        DataListActivity.launch(activity, 0, label, false, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity origin, Object ret) {
                if (ret instanceof SheetSelection) {
                    SheetSelection sel = (SheetSelection) ret;

                    String filePath = sel.getFileName();
                    // 设置数据源文件
                    label.setDataFile(filePath);
                    DataInfo dataInfo = label.getDataInfo();
                    if (dataInfo != null) {
                        DzExcel excel = dataInfo.mExcel;
                        if (excel != null) {
                            DzExcel.DzSheet sheet = excel.getSheet(sel.getSheetKey());
                            if (sheet != null) {
                                label.setDataInfo(new DataInfo(dataInfo, sheet));
                            }
                        }
                    }
                    // Only a label that had no data source before goes on to column selection.
                    if (!hasDs) {
                        showInsertDataColumnDialog();
                    }
                }
            }
        });
    }

    /**
     * 设置 AI 正在进行手动识别标志.
     *
     * @param manual true 表示手动识别
     */
    public void setAiRecognizing(boolean manual) {
        // Read by the next runAiRecognition call, which clears it when the parse reports back.
        aiRecognizing = manual;
    }

    /**
     * 设置主标签控件.
     *
     * @param label 标签控件实例
     */
    public void setLabel(LabelControl label) {
        this.label = label;
    }

    /**
     * 设置边框取消回调.
     *
     * @param listener 回调实现
     */
    public void setCancelListener(BorderCancelListener listener) {
        cancelListener = listener;
    }

    // region 选择 Logo

    @Override
    public boolean selectLogo(BaseControl logoControl, GlobalManager2.SelectListener listener) {
        // Ignores the control argument and always returns true. OK and cancel from the list are
        // passed to the listener, with the list activity as sender, and a null listener is
        // skipped.
        LogoListActivity.start(activity, true, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity ctx, Object ret) {
                if (listener != null) {
                    listener.onSelected(ctx, ret);
                }
            }

            @Override
            public void onCancel(Activity ctx) {
                if (listener != null) {
                    listener.onCancel(ctx);
                }
            }
        });
        return true;
    }

    // endregion

    // region Fragment 生命周期

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Building the buttons here means the list exists before onCreateView hands it to the
        // adapter.
        initData();
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.PickVisualMedia(),
                new ActivityResultCallback<Uri>() {
                    @Override
                    public void onActivityResult(Uri uri) {
                        // The picker reports null when nothing was chosen, and that case stops
                        // here.
                        if (uri == null) {
                            return;
                        }
                        cropPickedImage(uri);
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Assigned before setupRecycler, which needs the activity for the screen width and the
        // adapter. The cast requires the host to be an EditorActivity.
        activity = (EditorActivity) getActivity();

        View view = inflater.inflate(LayoutRes.layout_editor_function, container, false);

        setupRecycler(view);
        refreshContentWidthLanguage();

        return view;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Runs only when the fragment becomes visible again.
        if (!hidden) {
            refreshView();
            refreshContentWidthLanguage();
        }
    }

    /**
     * 刷新内容逻辑.
     * 重新加载按钮数据并刷新视图.
     */
    public void refreshContentWidthLanguage() {
        // Rebuilds the button list. refreshView has an empty body, so nothing else changes here.
        initData();
        refreshView();
    }

    // endregion
}
