/*
 * Drives the home screen: a preview of the first shown opened label with paging and edit, print,
 * delete, share and upload actions, plus cards and a button grid that start label creation,
 * scanning, template browsing and the typed print flows. Views are bound once in onCreateView, and
 * refreshView rebuilds the preview card, label info and button grid when the fragment resumes, is
 * shown again, the opened-labels list changes or the language changes. Changes on the previewed
 * LabelControl reach controlListener and are merged into pendingFlags, then applied by one delayed
 * task posted on the label view. Image pick, camera capture and data-list results come back
 * through launchers registered in onCreate. selectedImagePath carries a chosen frame label from
 * the frame picker into those image results.
 */
package com.syrovia.weidacore.fragment;

import android.graphics.drawable.Drawable;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;

import baseresources.CommonStringIds;

import app.resources2.ColorResources;
import app.resources2.DimensionResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import app.settings.NewLabelPage;

import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.common.CameraHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelControl.LabelType;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.fragment.GuideFragment;
import com.syrovia.mvcontroller.view.PrinterListDialog;
import com.syrovia.mvcontroller.view.PrinterStateView;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.dialog.GuideDialog;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.dialog.SelectImageButtonDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidabase.view.DataSelectPreviewDialog;
import com.syrovia.weidacore.base.MyBaseFragment;
import com.syrovia.weidacore.data.ImageButtonInfo;
import com.syrovia.weidacore.main.DzImageCropActivity;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.PrintAssetActivity;
import com.syrovia.weidacore.main.PrintCNTCourseActivity;
import com.syrovia.weidacore.main.PrintCableActivity;
import com.syrovia.weidacore.main.PrintCourseActivity;
import com.syrovia.weidacore.main.PrintJewelryActivity;
import com.syrovia.weidacore.main.PrintLabelActivity;
import com.syrovia.weidacore.main.PrintPDFActivity;
import com.syrovia.weidacore.main.PrintPhotoActivity;
import com.syrovia.weidacore.main.SearchLabelActivity;
import com.syrovia.weidacore.main.SelectLabelActivity;
import com.syrovia.weidacore.main.TemplateActivity;
import com.syrovia.weidacore.view.CommonTemplateDialog;
import com.syrovia.weidacore.view.ImageButtonView;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;
import app.observe.ChangeRequestListener;

import app.ui.guide.GuideManager;

import ai.parse.LabelFileShare;

import app.permission.PermissionHelper;

import app.storage.AppPaths;

import app.global.AppGlobalManager;

import com.syrovia.excelview.SheetSelection;

import java.util.ArrayList;
import java.util.List;

import com.syrovia.editor.label.data.PageInfo;

public class HomeFragment extends MyBaseFragment {
    /**
     * Registered in onCreate, which is before the fragment is started, as AndroidX requires; each
     * one routes its result to onImagePicked, onCameraResult or onExcelResult in that order.
     */
    private ActivityResultLauncher pickImageLauncher, cameraLauncher, dataListLauncher;

    /**
     * Set in onCreateView by casting getActivity(), so a host other than MainActivity throws
     * ClassCastException there; package-private because ScanPermissionCallback reads it through
     * the fragment.
     */
    MainActivity mainActivity;

    private LinearLayout searchLayout;
    private IOSTextView searchButton;

    private PrinterStateView printerState;

    /**
     * Hidden when OpenedLabels has no shown labels and visible otherwise; refreshShownLabelCard
     * owns this toggle, and it is also run on login and logout messages.
     */
    private CardView shownLabelCard;

    private FrameLayout labelViewerContainer;
    private AutoScaleTextView labelSizeText;
    private AutoScaleTextView labelNameText;

    /**
     * Shows the first shown opened label; its LabelControl is what the paging, print, edit,
     * delete, share and upload actions all act on.
     */
    private LabelView labelView;
    private LinearLayout pageContainer;
    private IOSImageView firstPageButton;
    private IOSImageView prevPageButton;
    private IOSImageView nextPageButton;
    private IOSImageView lastPageButton;
    private IOSTextView pageInfoText;

    private AutoScaleTextView editorText;
    private AutoScaleTextView printText;
    private AutoScaleTextView deleteText;
    private AutoScaleTextView shareText;
    private AutoScaleTextView uploadText;

    private CardView createCard;
    private AutoScaleTextView createText;

    private CardView scanCard;
    private AutoScaleTextView scanText;

    private CardView commonCard;
    private AutoScaleTextView tvNear;

    /**
     * Grid of print entries; its click indices are mapped to actions in refreshImageButtons and
     * must stay in step with the list order built by buildPrintButtons.
     */
    private ImageButtonView imageButtonView;

    // 选择的相框标签路径
    private String selectedImagePath;

    /**
     * Both handlers are created and registered in onCreateView and removed by the same fields in
     * onDestroy.
     */
    private Handler refreshHandler;
    private Handler loginHandler;

    // 待处理的刷新标记：0x1000 刷新翻页控件，1 重新绘制标签
    private int pendingFlags;

    /**
     * Attached only to the LabelControl the label view currently shows (see onControlChanged in
     * bindViews). Every request goes through scheduleRefresh, so a burst of changes turns into one
     * delayed pass instead of one redraw per event.
     */
    private final ChangeRequestListener controlListener = new ChangeObserver() {
        @Override
        public void onChanged(ChangeEvent ce) {
            if (ce.isSetChange()) {
                scheduleRefresh(1);
            }
        }

        @Override
        public void onChangeRequest(ChangeEvent2 ce) {
            // Compared by reference with the static property object, so only page-info changes
            // refresh the paging bar; a change that is both page info and layout sets both bits.
            if (ce.source == LabelControl.pageInfoProperty) {
                scheduleRefresh(0x1000);
            }
            if (ce.isLayoutChanged()) {
                scheduleRefresh(1);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册不同的回调行为
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onImagePicked);
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onCameraResult);
        dataListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onExcelResult);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        View view = inflater.inflate(LayoutRes.fragment_layout_home, container, false);
        bindViews(view);

        // Must follow bindViews, which assigns every text view that refreshButtonTexts writes to.
        refreshButtonTexts();
        // The opened-labels change message triggers a full refresh. Returning false
        // leaves the message to any later handling.
        refreshHandler = ViewHandlers.createHandler(msg -> {
            if (msg.what == OpenedLabels.WhatOpenedChanged) {
                HomeFragment.this.refreshView();
            }
            return false;
        });
        // OpenedLabels.piOpenedChange is reached through the class, so the handler stays
        // registered beyond this view until onDestroy removes it.
        OpenedLabels.piOpenedChange.addHandler(refreshHandler);

        // Login and logout messages only toggle whether the shown-label card is visible.
        loginHandler = ViewHandlers.createHandler(msg -> {
            switch (msg.what) {
                case WdAccount.WhatLoggedInAccount:
                case WdAccount.WhatLoggedOutAccount:
                    HomeFragment.this.refreshShownLabelCard();
                    break;
            }
            return true;
        });
        WdAccount.piLoginChanged.addHandler(loginHandler);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the handlers held in the fields, so the static publishers stop calling into this
        // fragment after it is destroyed.
        OpenedLabels.piOpenedChange.removeHandler(refreshHandler);
        WdAccount.piLoginChanged.removeHandler(loginHandler);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears any guide overlay that showGuideTips may have placed, since several of its
        // anchors are views of this fragment's layout.
        GuideManager.removeOverlay();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Nothing is refreshed while hidden; the opened labels or the language may change
        // meanwhile, so both content and texts are rebuilt when the fragment is shown again.
        if (hidden) {
            return;
        }
        refreshView();
        refreshButtonTexts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The current label is redrawn first; refreshView afterwards may load a different file
        // into the same view.
        if (labelView != null) {
            labelView.refreshView(false);
        }
        refreshView();

    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // 显示引导
        showGuideTips();
    }

    //region ==== 点击切换页面部分 ====

    private void choosePage() {
        // Every page move is wrapped in beginUpdate/endUpdate on the label view, so navigation is
        // bracketed in the same way as an edit.
        labelView.beginUpdate();
        LabelControl control = labelView.getLabelControl();
        if (control == null) {
            labelView.endUpdate();
            return;
        }
        // With a data source the target page is picked in a single-select preview dialog; without
        // one the user types a number in showPageInputDialog.
        if (control.hasDataSource(false)) {
            DataSelectPreviewDialog dialog = new DataSelectPreviewDialog(mainActivity, control, PreViewType.SingleSelect, null, null,
                    result -> {
                        // A dismissed dialog or an empty selection leaves the page unchanged.
                        if (result == null || result.selected == null || result.selected.isEmpty()) {
                            return;
                        }
                        // turnPage takes a relative offset, so the chosen page minus the current
                        // one moves there; e.g. choosing 7 while on page 3 turns by +4. The first
                        // selected item is cast to Integer, so the dialog must return page
                        // numbers.
                        control.turnPage((Integer) result.selected.get(0) - control.getCurrentPageNo());
                    });
            dialog.show(getChildFragmentManager(), "DataSelectPreviewDialog");
        } else {
            showPageInputDialog();
        }
        // endUpdate runs right after show() and does not wait for the dialog result. The result
        // callback calls turnPage outside the beginUpdate/endUpdate bracket.
        labelView.endUpdate();
    }

    private void goToNextPage() {
        labelView.beginUpdate();
        // Offsets are relative: +1 here and -1 in goToPreviousPage; the control is used without a
        // null check, so these handlers expect a loaded label.
        getCurrentControl().turnPage(1);
        labelView.endUpdate();
    }

    private void goToFirstPage() {
        PageInfo dataSource = getCurrentControl().getPageRange();
        labelView.beginUpdate();
        // Offset from the current page back to page 1, as pages count from 1; e.g. on page 5 the
        // offset is 1 - 5 = -4.
        getCurrentControl().turnPage(1 - dataSource.mPageNo);
        labelView.endUpdate();
    }

    private void goToLastPage() {
        PageInfo dataSource = getCurrentControl().getPageRange();
        labelView.beginUpdate();
        // Offset to the last page; e.g. with mPageMax 10 while on page 4 it is 10 - 4 = +6.
        getCurrentControl().turnPage(dataSource.mPageMax - dataSource.mPageNo);
        labelView.endUpdate();
    }

    private void goToPreviousPage() {
        labelView.beginUpdate();
        getCurrentControl().turnPage(-1);
        labelView.endUpdate();
    }

    private void showPageInputDialog() {
        PageInfo dataSource = getCurrentControl().getPageRange();
        // Without page info there is nothing to navigate, so no dialog opens; otherwise the
        // current page number pre-fills the input.
        if (dataSource == null) return;
        new InputDialog(ResourceUtils.getString(StringIds.DzCommon_page), null,
                "" + dataSource.mPageNo,
                true,
                (pageText, extraData) -> {
                    try {
                        if (StringUtils.isEmpty(pageText)) {
                            return;
                        }
                        // Read from the PageInfo captured when the dialog was opened, not fetched
                        // again on confirm.
                        int currentPage = dataSource.mPageNo;
                        // Parsed as a long and clamped to 1..mPageMax before narrowing to int, so
                        // out-of-range or very long numbers land on the first or last page; e.g.
                        // with 12 pages, 0 goes to 1 and 99 goes to 12. Non-numeric text throws
                        // and is only logged below.
                        int targetPage = (int) Math.min(Math.max(Long.parseLong(pageText), 1), dataSource.mPageMax);
                        int offset = targetPage - currentPage;
                        labelView.beginUpdate();
                        getCurrentControl().turnPage(offset);
                        labelView.endUpdate();
                    } catch (Throwable e) {
                        Log.e("HomeFragment", "gotoPage() parsePage error : " + e);
                    }
                })
                .show(getChildFragmentManager(), "InputDialog");
    }

    //endregion

    //region ==== 点击编辑、打印、删除、分享、上传部分 ====

    /**
     * 打印当前的标签
     */
    private void printCurrentLabel() {
        if (labelView == null) {
            return;
        }
        LabelControl control = labelView.getLabelControl();
        if (control == null) {
            return;
        }
        // Typed labels go to their own print screens with the control's file name; any other type
        // opens the general print screen with the label view's file name.
        LabelType labelType = control.getLabelType();
        if (labelType == LabelType.Photo) {
            PrintPhotoActivity.start(getActivity(), control.getFileName(), null, 2, null);
        } else if (labelType == LabelType.Asset) {
            PrintAssetActivity.launch(mainActivity, control.getFileName(), null, null);
        } else if (labelType == LabelType.Line) {
            PrintCableActivity.launch(mainActivity, control.getFileName(), null, null);
        } else if (labelType == LabelType.SchoolTable) {
            PrintCourseActivity.launch(mainActivity, control.getFileName(), null, null);
        } else if (labelType == LabelType.Jewelry) {
            PrintJewelryActivity.launch(mainActivity, control.getFileName(), null, null);
        } else {
            PrintLabelActivity.launch(mainActivity, null, labelView.getFileName(), true, null);
        }
    }

    /**
     * 删除当前显示的标签模板
     */
    private void deleteCurrentTemplate() {
        String filePath = labelView.getFileName();
        // Only files that exist are handled; for any other path the tap does nothing.
        if (FileUtils.isExistingFile(filePath)) {
            // The first path segment below the app's root folder is the account directory name.
            String[] strings = filePath.substring(AppPaths.ROOT_DIR.length()).split("/");
            // Needs a directory segment followed by at least one more; a path that yields a single
            // segment is ignored.
            if (strings.length > 1) {
                String dirName = strings[0];
                WdAccount remote = null;
                boolean canDelete = false;
                // The directory decides the owner: local templates get canDelete set, online ones
                // only show a cannot-delete toast, and remote ones are deletable only when
                // canUpdateLabelTemplate allows it. A directory matching none of them does
                // nothing.
                if (StringUtils.equalsNullable(dirName, WdAccountConfiguration.getWdLocalAccount().accountInfo.direPath)) {
                    remote = WdAccountConfiguration.getWdLocalAccount();
                    canDelete = true;
                } else if (StringUtils.equalsNullable(dirName, WdAccountConfiguration.getWdOnlineAccount().accountInfo.direPath)) {
                    ToastUtils.show(ResourceUtils.getString(StringIds.wd_template_cannot_delete));
                    remote = WdAccountConfiguration.getWdOnlineAccount();
                } else if (StringUtils.equalsNullable(dirName, WdAccountConfiguration.getWdRemoteAccount().accountInfo.direPath)) {
                    remote = WdAccountConfiguration.getWdRemoteAccount();
                    canDelete = remote.canUpdateLabelTemplate();
                }
                if (remote != null && canDelete) {
                    // The template is reloaded from its path; a failure shows an invalid-file
                    // toast before any confirmation is shown.
                    WdLabelTemplate template = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(filePath);
                    if (template == null) {
                        ToastUtils.show(ResourceUtils.getString(StringIds.tip_invalid_file));
                        return;
                    }
                    List<WdLabelTemplate> listRemove = new ArrayList<>();
                    listRemove.add(template);
                    List<String> asList = new ArrayList<>();
                    asList.add(ResourceUtils.getString(StringIds.wd_delete_template));
                    WdAccount finalRemote = remote;
                    AlertListDialog dialog = new AlertListDialog(ResourceUtils.getString(StringIds.wd_tip_operation_cannot_resumed), asList, ResourceUtils.getColor(ColorResources.DZ_RED_COLOR),
                            (int index) -> {
                                switch (index) {
                                    case 0: {
                                        finalRemote.removeLabelTemplateList(listRemove, () -> {
                                            // 删除成功后提示并刷新模板列表
                                            ToastUtils.show(ResourceUtils.getString(StringIds.wd_deleted_successfully));
                                            // After a successful delete, local directories reload
                                            // their list and cloud directories download it again;
                                            // a directory that is neither is not refreshed.
                                            if (finalRemote.isLocalDire()) {
                                                finalRemote.refreshLabelTemplateList();
                                            } else if (finalRemote.isCloudDire()) {
                                                finalRemote.downloadLabelTemplateList(false);
                                            }
                                        });
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            });
                    dialog.show(mainActivity.getSupportFragmentManager(), "uploadDialog");
                }
            }
        }
    }

    /**
     * 显示分享标签的对话框
     */
    private void showShareDialog() {
        List<Drawable> textList = new ArrayList<>();
        textList.add(ResourceUtils.getDrawable(DrawableIds.main_select_template));
        textList.add(ResourceUtils.getDrawable(DrawableIds.share_image));

        List<String> descList = new ArrayList<>();
        descList.add(ResourceUtils.getString(StringIds.wd_share_dialog_label));
        descList.add(ResourceUtils.getString(StringIds.wd_share_dialog_bitmap));
        // The path is read when the dialog is built, so the share uses the file that was most
        // recently opened at that moment.
        String filepath = OpenedLabels.getRecentOpened();
        SelectImageButtonDialog dialog = new SelectImageButtonDialog(ResourceUtils.getString(StringIds.wd_select_mode_of_sharing), textList, descList,
                (int index) -> {
                    // Index 0 calls shareFile and index 1 shareImage, both with the label view and
                    // path; the loading overlay shown first is dismissed in each completion
                    // callback.
                    switch (index) {
                        case 0: {
                            LoadingHelper.getInstance().show(DzApplication.getTopActivity());
                            LabelFileShare.getInstance().shareFile(DzApplication.getTopActivity(), labelView, filepath, () -> {
                                LoadingHelper.getInstance().dismiss();
                            });
                            break;
                        }
                        case 1: {
                            LoadingHelper.getInstance().show(DzApplication.getTopActivity());
                            LabelFileShare.getInstance().shareImage(DzApplication.getTopActivity(), labelView, filepath, () -> {
                                LoadingHelper.getInstance().dismiss();
                            });
                            break;
                        }
                        default:
                            break;
                    }
                });
        dialog.show(getChildFragmentManager(), "ShareImageFragment");
    }

    /**
     * Uploads the shown template through the remote account; how the receiving users are chosen
     * depends on the account's login type.
     */
    private void uploadTemplate() {
        String filePath = labelView.getFileName();
        WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        WdLabelTemplate template = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(filePath);
        // An unreadable template stops here with an invalid-file toast.
        if (template == null) {
            LoadingHelper.getInstance().dismiss();
            ToastUtils.show(ResourceUtils.getString(StringIds.tip_invalid_file));
            return;
        }
        List<WdLabelTemplate> listUpload = new ArrayList<>();
        listUpload.add(template);
        // Both factory-password login types first pick target users in UploadSelectUserActivity,
        // then confirm from an action sheet, and the chosen users are passed to the upload.
        if (account.accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() ||
                account.accountInfo.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            UploadSelectUserActivity.start(mainActivity, new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object value) {
                    super.onOk(activity, value);
                    // Any value other than a SelectResult ends the flow without uploading.
                    if (!(value instanceof UploadSelectUserActivity.SelectResult)) {
                        return;
                    }
                    UploadSelectUserActivity.SelectResult result = (UploadSelectUserActivity.SelectResult) value;
                    String[] items = new String[]{getResources().getString(StringIds.DzCommon_upload)};
                    new AlertView(null, null, ResourceUtils.getString(CommonStringIds.DzCommon_cancel), null, items, mainActivity, AlertView.Style.ActionSheet,
                            (alert, i) -> {
                                switch (i) {
                                    case 0: {
                                        LoadingHelper.getInstance().show(DzApplication.getTopActivity());
                                        // The overlay shown before the upload is dismissed in its
                                        // completion callback, followed by a list refresh.
                                        account.uploadLabelTemplateList(listUpload, result.users, () -> {
                                            LoadingHelper.getInstance().dismiss();
                                            account.refreshLabelTemplateList();
                                        });
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            })
                            .setOnDismissListener(o -> {
                            })
                            .show();
                }
            });
        } else if (account.accountInfo.loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
            String[] items = new String[]{getResources().getString(StringIds.DzCommon_upload)};
            new AlertView(null, null, ResourceUtils.getString(CommonStringIds.DzCommon_cancel), null, items, mainActivity, AlertView.Style.ActionSheet,
                    (alert, i) -> {
                        // Only index 0, the single upload item, proceeds.
                        if (i != 0) {
                            return;
                        }
                        LoadingHelper.getInstance().show(DzApplication.getTopActivity());
                        String id = account.accountInfo.shownAccountId();
                        List<String> accounts = new ArrayList<>();
                        accounts.add(id);
                        account.uploadLabelTemplateList(listUpload, accounts, () -> {
                            account.downloadLabelTemplateList(false, () -> {
                                LoadingHelper.getInstance().dismiss();
                                account.refreshLabelTemplateList();
                            });
                        });
                    })
                    .setOnDismissListener(o -> {
                    })
                    .show();
        } else {
            // Any other login type ends here without uploading.
            LoadingHelper.getInstance().dismiss();
        }
    }

    //endregion

    //region ==== 新建、扫描部分 ====

    private void layoutFunctionCards() {
        // Three square cards share the screen width with four margins, so each side is (width - 4
        // * margin) / 3; e.g. a 1080 px screen with a 48 px margin gives (1080 - 192) / 3 = 296 px
        // cards.
        int windowWidth = ScreenUtils.getScreenWidth(mainActivity);
        float margin = ResourceUtils.getDimension(DimensionResources.sw_dp_16);
        float gaps = 4 * margin;
        int cardWidth = (int) ((windowWidth - gaps) / 3);
        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(cardWidth, cardWidth);
        // The first two cards take a right margin as the gap between cards; commonCard, the last
        // in the row, gets none.
        cardParams.rightMargin = (int) margin;
        createCard.setLayoutParams(cardParams);
        scanCard.setLayoutParams(cardParams);
        LinearLayout.LayoutParams commonParams = new LinearLayout.LayoutParams(cardWidth, cardWidth);
        commonParams.rightMargin = 0;
        commonCard.setLayoutParams(commonParams);
    }

    /**
     * 显示创建标签的对话框
     */
    private void showCreateDialog() {
        List<Drawable> imageUrlList = new ArrayList<>();
        imageUrlList.add(ResourceUtils.getDrawable(DrawableIds.main_new_label));
        imageUrlList.add(ResourceUtils.getDrawable(DrawableIds.main_official_label));
        imageUrlList.add(ResourceUtils.getDrawable(DrawableIds.main_scan_label));

        List<String> descList = new ArrayList<>();
        descList.add(ResourceUtils.getString(StringIds.wd_main_blank_label));
        descList.add(ResourceUtils.getString(StringIds.wd_advantced_cache_industry));
        descList.add(ResourceUtils.getString(StringIds.wd_scan_for_label));
        SelectImageButtonDialog dialog = new SelectImageButtonDialog(ResourceUtils.getString(StringIds.wd_select_creation_method), imageUrlList, descList, new SelectImageButtonDialog.ImageSelectListener() {
            @Override
            public void onSelect(int index) {
                // Index 0 opens a blank new label and calls showHome on OK; index 1 picks a
                // template and opens its path in the editor; any other index starts the scan flow.
                if (index == 0) {
                    NewLabelPage.openNew(getActivity(), new DzActivity.ActivityCallback() {
                        @Override
                        public void onOk(Activity activity, Object value) {
                            super.onOk(activity, value);
                            // The host is read again because the callback runs later; a host that
                            // is not MainActivity, or none, skips showHome.
                            if (!(getActivity() instanceof MainActivity)) return;

                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.showHome();
                        }
                    });
                } else if (index == 1) {
                    TemplateActivity.start(mainActivity, 1, new DzActivity.ActivityCallback() {
                        @Override
                        public void onOk(Activity activity, Object value) {
                            if (!(value instanceof String)) {
                                return;
                            }
                            String path = (String) value;
                            EditorActivity.startEditorForFile(mainActivity, path);
                        }
                    });
                } else {
                    onScanClick();
                }
            }
        });
        dialog.show(getChildFragmentManager(), "NewLabelFragment");
    }

    private void onScanClick() {
        // The preference defaults to true, so the scan guide shows until its completion stores
        // false in showScanGuide; after that the scanner starts directly.
        Boolean ScanTemplate = (Boolean) DzApplication.prefs.get("Course_ScanTemplate", Boolean.TRUE);
        if (ScanTemplate) {
            showScanGuide();
        } else {
            startScan();
        }
    }

    private void openSearch() {
        SearchLabelActivity.start(mainActivity, true, null);
    }

    //endregion

    //region ==== ImageButtonView部分 ====

    private void openDataList() {
        // The result returns through dataListLauncher to onExcelResult, which expects a
        // "path;sheet" string extra.
        Intent intent = new Intent(getActivity(), DataListActivity.class);
        intent.putExtra("type", 0);
        dataListLauncher.launch(intent);
    }

    private void selectPhotoLabel() {
        String type = "Photo";
        // The chosen frame label path is stored in selectedImagePath before the image source is
        // asked for; printCroppedPhoto later uses it to choose how to print.
        SelectLabelActivity.start(mainActivity, type, null, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object value) {
                if (!(value instanceof String)) {
                    return;
                }
                String path = (String) value;
                selectedImagePath = path;
                // 选择拍照或相册的方式
                showImageSourceDialog();
            }
        });
    }

    private void onImagePicked(ActivityResult result) {
        // Every early exit clears selectedImagePath, so a frame from an abandoned flow cannot
        // change the print mode of a later direct photo print.
        if (result == null) {
            selectedImagePath = null;
            return;
        }
        if (result.getResultCode() != Activity.RESULT_OK) {
            selectedImagePath = null;
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            selectedImagePath = null;
            return;
        }
        // 处理返回的数据，例如获取图片路径
        Uri selectedUri = data.getData();
        String imagePath = FileUtils.resolveUriPath(mainActivity, selectedUri, true);
        // A path that cannot be resolved also resets selectedImagePath, like the earlier exits.
        if (!FileUtils.isExistingFile(imagePath)) {
            selectedImagePath = null;
            return;
        }
        // The picked image is cropped first; a String result is the cropped file and goes to
        // printCroppedPhoto, and the frame path is cleared whenever the OK callback runs.
        DzImageCropActivity.start(getActivity(), imagePath, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object value) {
                if (value instanceof String) {
                    String path = (String) value;
                    printCroppedPhoto(path);
                }
                selectedImagePath = null;
            }
        });
    }

    private void onCameraResult(ActivityResult result) {
        if (result == null) {
            selectedImagePath = null;
            return;
        }

        if (result.getResultCode() != Activity.RESULT_OK) {
            selectedImagePath = null;
            return;
        }

        // The image location comes from the static CameraHelper.captureUri rather than from the
        // result intent; the rest follows onImagePicked.
        Uri cameraUri = CameraHelper.captureUri;
        if (cameraUri == null) {
            selectedImagePath = null;
            return;
        }

        // 处理返回的数据，例如获取图片路径
        String imagePath = FileUtils.resolveUriPath(mainActivity, cameraUri, true);
        if (!FileUtils.isExistingFile(imagePath)) {
            selectedImagePath = null;
            return;
        }
        DzImageCropActivity.start(getActivity(), imagePath, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object value) {
                if (value instanceof String) {
                    String path = (String) value;
                    printCroppedPhoto(path);
                }
                selectedImagePath = null;
            }
        });
    }

    private void onExcelResult(ActivityResult result) {
        // A cancelled result or one without data does nothing.
        if (result == null || result.getResultCode() != Activity.RESULT_OK) return;
        Intent intent = result.getData();
        if (intent == null) return;

        String dataInfo = intent.getStringExtra("result_data_info");
        if (TextUtils.isEmpty(dataInfo) || dataInfo.isEmpty()) return;

        // The extra must split into exactly two parts on ';': data file path, then sheet id. E.g.
        // "a.xlsx;2" gives path "a.xlsx" and sheet "2", while a path that itself contains ';'
        // gives more parts and is ignored.
        String[] values = dataInfo.split(";");
        if (values.length != 2) return;

        String dataFilePath = values[0];
        String sheetId = values[1];

        SheetSelection selection = new SheetSelection();
        selection.setDataFilePath(dataFilePath);
        selection.setSheetId(sheetId);

        List<Drawable> imageList = new ArrayList<>();
        imageList.add(ResourceUtils.getDrawable(DrawableIds.main_select_template));
        imageList.add(ResourceUtils.getDrawable(DrawableIds.main_new_label));

        List<String> descList = new ArrayList<>();
        descList.add(ResourceUtils.getString(StringIds.wd_print_excel_select_template));
        descList.add(ResourceUtils.getString(StringIds.wd_print_excel_new_blank_label));

        // A zero delay on the main handler shows the dialog after this result callback has
        // returned, not inside it.
        ViewHandlers.getMainHandler().postDelayed(() -> {
            SelectImageButtonDialog imageButtonDialog = new SelectImageButtonDialog(
                    ResourceUtils.getString(StringIds.wd_print_excel_select_label_source),
                    imageList,
                    descList,
                    index -> openPrintExcelTemplate(selection, index)
            );

            imageButtonDialog.show(getChildFragmentManager(), "ExcelPrintFragment");
        }, 0);
    }

    private void openPrintExcelTemplate(SheetSelection selection, int index) {
        // Index 0 posts the sheet as the "PrintExcel" fragment result on the parent manager and
        // calls showTemplate, so the receiver there picks a template; index 1 opens a new label
        // bound to the sheet. Other indices do nothing.
        switch (index) {
            case 0:
                Bundle bundle = new Bundle();
                bundle.putString("dataFilePath", selection.getFileName());
                bundle.putString("currSheetID", selection.getSheetKey());
                getParentFragmentManager().setFragmentResult("PrintExcel", bundle);
                ((MainActivity) requireActivity()).showTemplate();
                break;
            case 1:
                NewLabelPage.openTemplate(mainActivity, selection, null);
                break;
        }
    }

    /**
     * 使用所选照片进行打印
     *
     * @param filePath 已截取照片的路径
     */
    private void printCroppedPhoto(String filePath) {
        // With both a cropped file and a frame path, print mode 0 is passed with the frame; with
        // only a cropped file, mode 1 is passed with the empty frame path; an empty cropped path
        // starts nothing.
        if (!StringUtils.isEmpty(filePath) && !StringUtils.isEmpty(selectedImagePath)) {
            PrintPhotoActivity.start(getActivity(), selectedImagePath, filePath, 0, null);
        } else if (StringUtils.isEmpty(selectedImagePath) && !StringUtils.isEmpty(filePath)) {
            PrintPhotoActivity.start(getActivity(), selectedImagePath, filePath, 1, null);
        }
    }

    private void openFileBrowser() {
        NewLabelPage.openEditDirectly(getActivity(), null);
    }

    private void pickImageFromGallery() {
        // ACTION_PICK on the external image store limits the choice to images; the result is
        // handled by onImagePicked.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickImageLauncher.launch(pickPhoto);
    }

    private void requestCameraPermission() {
        PermissionHelper.requestCameraPermission(mainActivity, new PermissionHelper.PermissionCallback() {
            @Override
            public void onError(String message) {
                ToastUtils.show(message);
            }

            @Override
            public void onGranted() {
                super.onGranted();
                // The capture intent is built only after permission is granted, and the result
                // goes to onCameraResult; a denial only shows its message as a toast.
                Intent cameraIntent = CameraHelper.createCaptureIntent(mainActivity);
                cameraLauncher.launch(cameraIntent);
            }
        });
    }

    private void openPdfPrint() {
        DataListActivity.launch(((MainActivity) getActivity()), 1, null, true, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object value) {
                super.onOk(activity, value);
                // Only a SheetSelection result continues, and only its file name is passed to the
                // PDF print screen.
                if (!(value instanceof SheetSelection)) {
                    return;
                }
                SheetSelection sheetSelection = (SheetSelection) value;
                PrintPDFActivity.start(mainActivity, sheetSelection.getFileName(), null);
            }
        });
    }

    private void openCablePrint() {
        String type = "CNTCable";
        // When isChinese() is true the "Cable" label type is listed, otherwise "CNTCable".
        if (DzApplication.isChinese()) {
            type = "Cable";
        }
        SelectLabelActivity.start(mainActivity, type, ResourceUtils.getString(StringIds.wd_main_type_cable_select_label), new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object value) {
                PrintCableActivity.launch(activity, (String) value, null, null);
            }
        });
    }

    private void openCoursePrint() {
        // When isChinese() is true "Course" labels lead to PrintCourseActivity; otherwise
        // "CNTCourse" labels lead to PrintCNTCourseActivity.
        if (DzApplication.isChinese()) {
            String type = "Course";
            SelectLabelActivity.start(mainActivity, type, ResourceUtils.getString(StringIds.wd_main_type_course_select_label), new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object value) {
                    PrintCourseActivity.launch(activity, null, (String) value, null);
                }
            });
        } else {
            String type = "CNTCourse";
            SelectLabelActivity.start(mainActivity, type, ResourceUtils.getString(StringIds.wd_main_type_course_select_label), new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object value) {
                    PrintCNTCourseActivity.launch(activity, null, (String) value, null);
                }
            });
        }
    }

    private void openClothingEditor() {
        String type = "Clothing";
        SelectLabelActivity.start(mainActivity, type, ResourceUtils.getString(StringIds.wd_main_type_clothing_select_clothing), new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object value) {
                if (!(value instanceof String)) {
                    return;
                }
                String disFilePath = (String) value;
                // Only a path to an existing file opens the editor; anything else is dropped.
                if (FileUtils.isExistingFile(disFilePath)) {
                    EditorActivity.startEditorForFile(mainActivity, disFilePath);
                }
            }
        });
    }

    private void openAssetPrint() {
        PrintAssetActivity.launch(mainActivity, null, null, null);
    }

    private void openJewelryPrint() {
        String type = "Jewelry";
        SelectLabelActivity.start(mainActivity, type, ResourceUtils.getString(StringIds.wd_main_type_jewelry_select_jewelry), new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object value) {
                PrintJewelryActivity.launch(activity, (String) value, null, null);
            }
        });
    }

    private void showPrintModeDialog() {
        List<Drawable> imageUrlList = new ArrayList<>();
        imageUrlList.add(ResourceUtils.getDrawable(DrawableIds.main_select_frame));
        imageUrlList.add(ResourceUtils.getDrawable(DrawableIds.main_new_label));

        List<String> descList = new ArrayList<>();
        descList.add(ResourceUtils.getString(StringIds.wd_select_use_frame));
        descList.add(ResourceUtils.getString(StringIds.wd_select_print_directly));
        SelectImageButtonDialog dialog = new SelectImageButtonDialog(ResourceUtils.getString(StringIds.wd_select_print_mode), imageUrlList, descList, (int item) -> {
            // Index 0 picks a frame label first, which then leads to the same image source dialog;
            // any other index goes straight to it, leaving selectedImagePath empty so
            // printCroppedPhoto takes its second branch.
            if (item == 0) {
                selectPhotoLabel();
            } else {
                showImageSourceDialog();
            }
        });
        dialog.show(getChildFragmentManager(), "SelectImageButtonDialog");
    }

    private void showCommonTemplates() {
        CommonTemplateDialog dialog = new CommonTemplateDialog(mainActivity);
        dialog.show(getChildFragmentManager(), "CommonTemplate");
    }

    private void showImageSourceDialog() {
        // Shown after 500 ms on the main handler. Index 0 asks for camera permission and any other
        // index opens the gallery.
        ViewHandlers.getMainHandler().postDelayed(() -> {
            List<String> items = new ArrayList<>();
            items.add(ResourceUtils.getString(StringIds.wd_select_camera_shooting));
            items.add(ResourceUtils.getString(StringIds.DzCommon_album));
            int color = ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR);
            AlertListDialog dialog = new AlertListDialog(null, items, color, (int index) -> {
                if (index == 0) {
                    requestCameraPermission();
                } else {
                    pickImageFromGallery();
                }
            });
            dialog.show(getChildFragmentManager(), "AlertListDialog");
        }, 500);
    }

    private void showPrinterList() {
        PrinterListDialog dialog = new PrinterListDialog((CmActivity) getActivity(), true, DzApplication.isDebuggable());
        dialog.show(getChildFragmentManager(), "PrinterListDialog");
    }

    private List<ImageButtonInfo> buildPrintButtons(boolean cn) {
        // Order matters because refreshImageButtons maps clicks by position. When cn is true there
        // are nine entries (three common, five typed, then the AI entry at index 8); otherwise
        // four, with the AI entry at index 3.
        List<ImageButtonInfo> result = new ArrayList<>();
        result.add(new ImageButtonInfo(StringIds.wd_print_excel, DrawableIds.main_print_excel));
        result.add(new ImageButtonInfo(StringIds.wd_print_pdf, DrawableIds.main_print_pdf));
        result.add(new ImageButtonInfo(StringIds.wd_print_photo, DrawableIds.main_print_photo));

        if (cn) {
            result.add(new ImageButtonInfo(StringIds.wd_print_cable, DrawableIds.main_print_cable));
            result.add(new ImageButtonInfo(StringIds.wd_print_course, DrawableIds.main_print_course));
            result.add(new ImageButtonInfo(StringIds.wd_print_clothing_tag, DrawableIds.main_print_clothing));
            result.add(new ImageButtonInfo(StringIds.wd_print_jewelry_label, DrawableIds.main_print_jewelry));
            result.add(new ImageButtonInfo(StringIds.wd_print_office_assets, DrawableIds.main_print_asset));
        }

        result.add(new ImageButtonInfo(StringIds.wd_ai, DrawableIds.main_print_ai));
        return result;
    }

    private void showScanGuide() {
        List<GuideFragment.GuideStep> steps = new ArrayList<>();
        steps.add(new GuideFragment.GuideStep(StringIds.wb_course_scan_template_tip_1, DrawableIds.course_scan_1));
        steps.add(new GuideFragment.GuideStep(StringIds.wb_course_scan_template_tip_2, DrawableIds.course_scan_2));
        steps.add(new GuideFragment.GuideStep(StringIds.wb_course_scan_template_tip_3, DrawableIds.course_scan_3));
        // Finishing the guide stores false under the key onScanClick reads, so later taps skip the
        // guide, then starts the scan.
        GuideDialog dialog = new GuideDialog(steps, () -> {
            DzApplication.prefs.put("Course_ScanTemplate", Boolean.FALSE);
            startScan();
        });
        dialog.show(getChildFragmentManager(), "ScanTemplate");
    }

    private void startScan() {
        // The callback keeps this fragment so it can reach mainActivity when permission is granted
        // and when the scan returns.
        PermissionHelper.requestScanPermission(mainActivity, new ScanPermissionCallback(this));
    }

    //endregion

    //region ==== UI刷新部分 ====

    public void refreshShownLabel(){
        // Public entry that reloads only the preview and its texts, without touching card
        // visibility or the button grid.
        refreshLabelInfo();
    }

    private void refreshView() {
        // Card visibility, then preview and texts, then the button grid, which also rebuilds its
        // entries for the current language.
        refreshShownLabelCard();
        refreshLabelInfo();
        refreshImageButtons();
    }

    private void refreshShownLabelCard() {
        if (OpenedLabels.getShownOpenedLabels().isEmpty()) {
            shownLabelCard.setVisibility(View.GONE);
        } else {
            shownLabelCard.setVisibility(View.VISIBLE);
        }
    }

    private void applyPendingFlags(int flags) {
        // 0x1000 redraws the paging controls. Bit 1 redraws the label.
        if ((flags & 0x1000) != 0) {
            refreshPageControls();
        }

        // Bit 1 redraws the label with the same argument that onResume passes.
        if ((flags & 1) != 0) {
            labelView.refreshView(false);
        }
    }

    private void refreshImageButtons() {
        boolean cn = DzApplication.isChinese();
        List<ImageButtonInfo> infos = buildPrintButtons(cn);
        // An empty list keeps the grid's previous data.
        if (!infos.isEmpty()) {
            imageButtonView.setData(infos);
        }
        // The listener is replaced on each refresh and captures cn from this call, so its index
        // table matches the list just set.
        imageButtonView.setOnItemClickListener((index, info) -> {
            // Indices follow buildPrintButtons: 0 to 2 are the common entries and 3 to 7 the typed
            // ones; index 8 here, or 3 in the other branch, is the last entry, which opens
            // NewLabelPage.openEditDirectly.
            if (cn) {
                switch (index) {
                    case 0:
                        openDataList();
                        break;
                    case 1:
                        openPdfPrint();
                        break;
                    case 2:
                        showPrintModeDialog();
                        break;
                    case 3:
                        openCablePrint();
                        break;
                    case 4:
                        openCoursePrint();
                        break;
                    case 5:
                        openClothingEditor();
                        break;
                    case 6:
                        openJewelryPrint();
                        break;
                    case 7:
                        openAssetPrint();
                        break;
                    case 8:
                        openFileBrowser();
                        break;
                    default:
                        break;
                }
            } else {
                if (index == 0) {
                    openDataList();
                } else if (index == 1) {
                    openPdfPrint();
                } else if (index == 2) {
                    showPrintModeDialog();
                } else if (index == 3) {
                    openFileBrowser();
                }
            }
        });
    }

    private void refreshButtonTexts() {
        searchButton.setText(ResourceUtils.getString(StringIds.wd_search_template));

        // The function labels are set by resource id and the others by resolved string; both read
        // the current language, which is why this also runs after a language change.
        editorText.setText(StringIds.DzCommon_edit);
        printText.setText(StringIds.DzCommon_print);
        deleteText.setText(StringIds.DzCommon_delete);
        shareText.setText(StringIds.DzCommon_share);
        uploadText.setText(StringIds.DzCommon_upload);

        createText.setText(ResourceUtils.getString(StringIds.wd_new_label));
        scanText.setText(ResourceUtils.getString(StringIds.wd_scan_for_label));
        tvNear.setText(ResourceUtils.getString(StringIds.wd_label_common_folder));
    }

    private void refreshLabelInfo() {
        List<OpenedLabels.OpenedInfo> labelList = OpenedLabels.getShownOpenedLabels();
        // With no shown labels the previous preview and texts stay as they are; hiding the card is
        // left to refreshShownLabelCard.
        if (labelList == null || labelList.isEmpty()) {
            return;
        }
        // Only the first shown label is previewed.
        OpenedLabels.OpenedInfo openedInfo = labelList.get(0);
        if (openedInfo == null) {
            return;
        }
        String filePath = openedInfo.getFilePath();
        // An entry without a path clears the name, size and preview.
        if (TextUtils.isEmpty(filePath)) {
            labelNameText.setText("");
            labelSizeText.setText("");
            labelView.loadLabelFromData(null);
            return;
        }
        // The ribbon-color flag and the container size are set only when loadLabelFromName returns
        // true; the texts below are filled whenever a control is present.
        if (labelView.loadLabelFromName(filePath)) {
            getCurrentControl().setSupportRibbonColor(true);
            resizeLabelContainer();
        }
        if (labelView.getLabelControl() == null) {
            return;
        }
        labelNameText.setText(labelView.getLabelControl().getLabelName());
        String source = "";
        // The source suffix comes from the file path; the first match among "Local", "Remote" and
        // "Online", checked in that order, wins, and no match leaves it empty.
        if (labelView.getFileName().contains("Local")) {
            source = "(" + DzConfig.getString(StringIds.DzDataController_local) + ")";
        } else if (labelView.getFileName().contains("Remote")) {
            source = "(" + DzConfig.getString(StringIds.DzDataController_cloud) + ")";
        } else if (labelView.getFileName().contains("Online")) {
            source = "(" + DzConfig.getString(StringIds.DzDataController_online) + ")";
        }
        // The size text is the simple width string, " x ", the simple height string and the source
        // suffix in parentheses.
        String labelSizeTextStr = new EditorLength(labelView.getLabelControl().getWidth()).toSimpleString() + " x " +
                new EditorLength(labelView.getLabelControl().getHeight()).toSimpleString() + source;
        labelSizeText.setText(labelSizeTextStr);
    }

    private void refreshPageControls() {
        // Null until bindViews has run, in which case nothing is updated.
        if (pageContainer == null) return;

        PageInfo pageData = getCurrentControl().getPageRange();
        // Without page info the whole paging bar is hidden.
        if (pageData == null) {
            pageContainer.setVisibility(View.GONE);
            return;
        }
        // Previous and next stay visible but are tinted gray when they cannot move; first and last
        // are shown only for controls with a data source.
        boolean hasPrevPage = pageData.canPrev();
        boolean hasNextPage = pageData.canNext();

        pageInfoText.setText(pageData.toString());

        prevPageButton.setImageDrawable(DrawableUtils.tint(mainActivity, DrawableIds.label_editor_prev_page,
                hasPrevPage ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));
        nextPageButton.setImageDrawable(DrawableUtils.tint(mainActivity, DrawableIds.label_editor_next_page,
                hasNextPage ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));

        pageContainer.setVisibility(View.VISIBLE);
        LabelControl control = labelView.getLabelControl();
        if (control != null && control.hasDataSource(false)) {
            firstPageButton.setVisibility(View.VISIBLE);
            lastPageButton.setVisibility(View.VISIBLE);
            firstPageButton.setImageDrawable(DrawableUtils.tint(mainActivity, DrawableIds.label_editor_first_page,
                    hasPrevPage ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));
            lastPageButton.setImageDrawable(DrawableUtils.tint(mainActivity, DrawableIds.label_editor_last_page,
                    hasNextPage ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));
        } else {
            firstPageButton.setVisibility(View.GONE);
            lastPageButton.setVisibility(View.GONE);
        }
    }

    private void resizeLabelContainer() {
        LabelControl control = getCurrentControl();
        // No loaded control leaves the container size unchanged.
        if (control == null) return;

        float labelWidth = control.getWidth();
        float labelHeight = control.getHeight();

        int windowWidth = ScreenUtils.getScreenWidth(mainActivity);
        int windowHeight = ScreenUtils.getScreenHeight(mainActivity);

        float margin = ResourceUtils.getDimension(DimensionResources.sw_dp_16);
        // Width is the screen width less three margins and height keeps the label's aspect ratio,
        // capped at 40% of the screen height. E.g. 1080 x 2000 with a 48 px margin gives 936 px
        // wide; a 50 x 30 label gives 561 px tall, while a 30 x 100 label gives 3120 and is capped
        // to 800.
        float trim = 3 * margin;
        int newWidth = (int) (windowWidth - trim);
        int newHeight = (int) (newWidth * labelHeight / labelWidth);
        if (newHeight > windowHeight * .4) {
            newHeight = (int) (windowHeight * .4);
        }

        ViewGroup.LayoutParams params = labelViewerContainer.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        labelViewerContainer.setLayoutParams(params);
    }

    private void scheduleRefresh(int flags) {
        // Merges requests: the first posts a task 10 ms later on the label view, and further
        // requests before it runs only OR in their bits; e.g. 1 then 0x1000 in that window run
        // once with 0x1001.
        if (pendingFlags != 0) {
            pendingFlags |= flags;
            return;
        }
        pendingFlags |= flags;
        labelView.postDelayed(() -> {
            int targets = pendingFlags;
            // Cleared before applying, so any request made while the flags are applied schedules a
            // new pass.
            pendingFlags = 0;
            // Zero when onControlChanged reset the flags after this task was posted.
            if (targets != 0) {
                applyPendingFlags(targets);
            }
        }, 10);
    }

    private boolean canUploadTemplate() {
        // Checked on the upload tap; false shows a cannot-upload toast and opens the login screen.
        WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        return account.canUpdateLabelTemplate();
    }

    //endregion

    //region ==== 引导相关 ====

    private void showGuideTips() {
        List<View> flagList = new ArrayList<>();
        // flagList and guideTextList are matched by index: each text is anchored at the view with
        // the same index, and this leading null pairs with the opening welcome text. The template
        // and help buttons are looked up on MainActivity, outside this fragment's layout.
        flagList.add(null);
        flagList.add(printerState);
        flagList.add(scanCard);
        flagList.add(createCard);
        flagList.add(mainActivity.findViewById(ViewIds.btn_template));
        flagList.add(searchLayout);
        flagList.add(commonCard);
        flagList.add(mainActivity.findViewById(ViewIds.btn_help));

        List<String> guideTextList = new ArrayList<>();
        guideTextList.add("感谢使用本软件！\n新版本已升级完成，部分功能发生了变化，我们将简单介绍一些常用功能。");
        guideTextList.add("如果您拥有打印机，可以在这儿连接设备使用。\n\n提示：\n" +
                "本软件只能连接指定厂家的打印机设备，如您不确定打印机是否支持本软件，请咨询打印机经销商或采购渠道，谢谢。");
        guideTextList.add("如您拥有标签耗材，也可以通过扫描标签外包装上的二维码获取标签模板。");
        guideTextList.add("您可以创建新的标签，自由设计想要的内容和风格。");
        guideTextList.add("我们还提供了近千款精美的标签模板供您参考及使用，涵盖了数十种不同的行业。");
        guideTextList.add("您可以通过名称或尺寸搜索标签模板。");
        guideTextList.add("您也可以查看曾经使用过的标签模板。");
        guideTextList.add("更多的功能介绍及使用教程，可以查看帮助中心。");

        GuideManager.checkVersionAndShow(mainActivity, flagList, guideTextList, "HomeFragmentGuideTip", null);
    }

    //endregion

    //region ==== 绑定View部分 ====

    private void bindViews(View view) {
        searchLayout = view.findViewById(ViewIds.rl_search);
        searchLayout.setOnClickListener(v -> openSearch());

        searchButton = view.findViewById(ViewIds.search_button);

        printerState = view.findViewById(ViewIds.home_title_printer);
        // The printer state view is made visible and invalidated once more after it is laid out.
        printerState.setVisibility(View.VISIBLE);
        printerState.post(printerState::invalidate);
        printerState.setOnClickListener(v -> showPrinterList());

        shownLabelCard = view.findViewById(ViewIds.layout_main_shown_label);

        labelViewerContainer = view.findViewById(ViewIds.main_container_label_viewer);
        labelSizeText = view.findViewById(ViewIds.label_size);
        labelNameText = view.findViewById(ViewIds.label_name);

        labelView = view.findViewById(ViewIds.main_label_viewer);
        labelView.setAlignmentMode(LabelView.AlignmentMode.Top);
        labelView.setGlobalManager(AppGlobalManager.INSTANCE);
        labelView.setEventListener(new LabelView.LabelEventListener() {
            @Override
            public void onControlChanged(LabelView lv, LabelControl oldControl, LabelControl newControl) {
                // Moves controlListener from the old control to the new one, so only the displayed
                // control feeds scheduleRefresh.
                if (oldControl != null) {
                    oldControl.onDetached(controlListener);
                }
                if (newControl != null) {
                    newControl.onAttached(controlListener);
                }
                // Pending bits belong to the old control and are dropped; the paging bar is
                // refreshed at once for the new control.
                pendingFlags = 0;
                applyPendingFlags(0x1000);
            }

            @Override
            public void onControlTapped(LabelView lv, BaseControl.HitTestResult hitTestResult) {
                // Tapping the preview does the same as the edit button.
                openLabelEditor();
            }
        });

        pageContainer = view.findViewById(ViewIds.main_container_page);

        firstPageButton = view.findViewById(ViewIds.iv_pagestart);
        firstPageButton.setOnClickListener(v -> goToFirstPage());
        prevPageButton = view.findViewById(ViewIds.iv_pageleft);
        prevPageButton.setOnClickListener(v -> goToPreviousPage());
        nextPageButton = view.findViewById(ViewIds.iv_pageright);
        nextPageButton.setOnClickListener(v -> goToNextPage());
        lastPageButton = view.findViewById(ViewIds.iv_pageend);
        lastPageButton.setOnClickListener(v -> goToLastPage());
        pageInfoText = view.findViewById(ViewIds.tv_pageinfo);
        // Tapping the page text opens choosePage to jump to a page.
        pageInfoText.setOnClickListener(v -> choosePage());

        LinearLayout editorLayout = view.findViewById(ViewIds.layout_function_editor);
        editorLayout.setOnClickListener(v -> openLabelEditor());
        editorText = view.findViewById(ViewIds.textview_function_editor);

        LinearLayout printLayout = view.findViewById(ViewIds.layout_function_print);
        printLayout.setOnClickListener(v -> printCurrentLabel());
        printText = view.findViewById(ViewIds.textview_function_print);

        LinearLayout deleteLayout = view.findViewById(ViewIds.layout_function_delete);
        deleteLayout.setOnClickListener(v -> deleteCurrentTemplate());
        deleteText = view.findViewById(ViewIds.textview_function_delete);

        LinearLayout shareLayout = view.findViewById(ViewIds.layout_function_share);
        shareLayout.setOnClickListener(v -> showShareDialog());
        shareText = view.findViewById(ViewIds.textview_function_share);

        LinearLayout uploadLayout = view.findViewById(ViewIds.layout_function_upload);
        uploadLayout.setOnClickListener(v -> {
            // Without upload rights the user gets a toast and is sent to login instead.
            if (canUploadTemplate()) {
                uploadTemplate();
            } else {
                ToastUtils.show(ResourceUtils.getString(StringIds.wd_template_cannot_upload));
                LoginActivity.start(mainActivity, null);
            }
        });
        uploadText = view.findViewById(ViewIds.textview_function_upload);

        createCard = view.findViewById(ViewIds.layout_function_create);
        createCard.setOnClickListener(v -> showCreateDialog());
        createText = view.findViewById(ViewIds.tv_create);

        scanCard = view.findViewById(ViewIds.layout_function_scan);
        scanCard.setOnClickListener(v -> onScanClick());
        scanText = view.findViewById(ViewIds.tv_scan);

        commonCard = view.findViewById(ViewIds.layout_function_common);
        commonCard.setOnClickListener(v -> showCommonTemplates());
        // Posted so the card sizes are applied after the view is attached; layoutFunctionCards
        // uses the screen width, not a measured size.
        commonCard.post(this::layoutFunctionCards);
        tvNear = view.findViewById(ViewIds.tv_near);

        imageButtonView = view.findViewById(ViewIds.view_image_button);
    }

    private LabelControl getCurrentControl(){
        // Returns the label view's current control, which can be null before a label is loaded.
        return labelView.getLabelControl();
    }

    //endregion

    private void openLabelEditor() {
        if (labelView == null) {
            return;
        }
        LabelControl control = labelView.getLabelControl();
        if (control == null) {
            return;
        }
        // Typed labels open the same screens as in printCurrentLabel; any other type opens the
        // editor with a null file argument.
        LabelType labelType = control.getLabelType();
        if (labelType == LabelType.Photo) {
            PrintPhotoActivity.start(mainActivity, control.getFileName(), null, 2, null);
        } else if (labelType == LabelType.Asset) {
            PrintAssetActivity.launch(mainActivity, control.getFileName(), null, null);
        } else if (labelType == LabelType.Line) {
            PrintCableActivity.launch(mainActivity, control.getFileName(), null, null);
        } else if (labelType == LabelType.SchoolTable) {
            PrintCourseActivity.launch(mainActivity, control.getFileName(), null, null);
        } else if (labelType == LabelType.Jewelry) {
            PrintJewelryActivity.launch(mainActivity, control.getFileName(), null, null);
        } else {
            EditorActivity.startEditorForFile((MainActivity) getActivity(), null);
        }
    }

    public void refreshContentWidthLanguage() {
        // Rebuilds content and texts, the same work as when the fragment is shown again.
        refreshView();
        refreshButtonTexts();
    }

    @Override
    public void onPrinterReady(DzPrinterInfo printer) {
        super.onPrinterReady(printer);
        // printerState is null until onCreateView has bound it.
        if (printerState == null) {
            return;
        }
        printerState.refresh();
    }

    @Override
    public void onPrinterUnavailable() {
        super.onPrinterUnavailable();
        // The label info is reloaded when the printer becomes unavailable.
        refreshLabelInfo();
    }
}
