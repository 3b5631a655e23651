/*
 * Runs the label editor screen. The static start methods park the label, file, data sheet or
 * selection to open in static pending fields, and initViews reads them in a fixed priority order
 * to load one label into the LabelView. Change events from the label and its selection manager
 * flow into scheduleRefresh, which merges their flag bits and, 10 ms later, swaps the bottom panel
 * between the function fragment and the property fragment and updates the page bar and button
 * icons. The activity is registered with the view as its editor manager and event listener, so its
 * overridden callbacks answer requests for typed text, scanned values, pictures, logos and data
 * columns by opening dialogs or other screens and passing results back through listeners. Saving
 * writes resolved data text into bound controls, copies sibling files to the target name, renames
 * the label and registers it in the local template cache.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.settings.AdvancedEditingActivity;
import app.settings.NewLabelPage;

import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ObjectUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileOps;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.DrawableUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.FloatConfigValue;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.DzProperty;
import com.syrovia.editor.engine.DzChangeEngine;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.ImageControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.QRCodeControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.control.TextControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.editor.label.manager.SelectionManager;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.fragment.GuideFragment;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ImageTextView;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.dialog.ConfirmCancelDialog;
import com.syrovia.view.dialog.GuideDialog;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.OnSelectListener;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.main.DataListActivity;
import com.syrovia.weidabase.main.LoginActivity;
import com.syrovia.weidabase.main.LogoListActivity;
import com.syrovia.weidabase.main.UploadSelectUserActivity;
import com.syrovia.weidabase.view.DataSelectPreviewDialog;
import com.syrovia.weidabase.view.dialog.InputContentFragmentDialog;
import com.syrovia.weidacore.base.MyActivity;
import com.syrovia.weidacore.dialog.ChangeCancelDialog;
import com.syrovia.weidacore.dialog.InsertDataColumnDialog;
import com.syrovia.weidacore.fragment.EditorFunctionFragment;
import com.syrovia.weidacore.fragment.EditorPropListFragment;
import com.syrovia.weidacore.fragment.InsertDataColumnFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import ai.parse.LabelFileShare;

import app.group.ui.SettingPopup;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;
import app.observe.ChangeRequestListener;
import app.observe.ItemCollection;
import app.observe.PropertyObject;
import app.observe.Property;

import app.resources2.ColorResources;
import app.resources2.DrawableIds;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

import baseres.BaseStrings;

import app.ui.guide.GuideManager;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import app.permission.PrinterPermissionHelper;

import app.global.AppGlobalManager;

import com.syrovia.editor.label.data.ImportResult;
import com.syrovia.editor.label.data.PageInfo;

import app.storage.AppPaths;
import app.label.formula.FormulaUtils;
import app.storage.Controller;
import app.storage.GlobalManager2;
import app.editor.actions.TextApplier;


import app.view.builder.ColorPickerBuilder;


import com.syrovia.view.pickerView.view.OptionsPickerView;

import com.syrovia.excelview.SheetSelection;

public class EditorActivity extends MyActivity implements Controller, LabelView.LabelEventListener, OnSelectListener {
    /**
     * Vertical distance in raw screen pixels the finger has moved on the up/down handle since
     * ACTION_DOWN; negative when dragging upwards. adjustLayoutHeights combines it with the two
     * heights captured at touch down, so each resize is computed from the start of the drag
     * instead of adding up small steps.
     */
    private float dragOffset;
    /**
     * Height of workingView's layout params at ACTION_DOWN; the new working height is this plus
     * dragOffset.
     */
    private float workingHeightAtDown;
    /**
     * Height of operationLayout's layout params at ACTION_DOWN; the new operation height is this
     * minus dragOffset, so the two areas move in opposite directions.
     */
    private float operationHeightAtDown;
    /**
     * Raw Y at ACTION_DOWN, the origin dragOffset is measured from.
     */
    private float dragStartY;
    /**
     * Area above the operation panel; its height is set to 45 percent of the screen in onCreate
     * and afterwards changed only by dragging the up/down handle.
     */
    private LinearLayout workingView;
    private LinearLayout operationLayout;
    /**
     * Fixed strip whose height, plus the status bar, is the smallest height the operation panel
     * may shrink to in adjustLayoutHeights.
     */
    private LinearLayout fixedOperationView;
    /**
     * Package-private and null until initViews assigns it, which is why the refresh hooks at the
     * end of the class check it.
     */
    LabelView labelView;
    private FrameLayout titleMain;
    private LinearLayout excelButton;
    private ImageView excelButtonIcon;
    private LinearLayout pdfButton;
    private ImageView pdfButtonIcon;
    private LinearLayout bgImgButton;
    private ImageView bgImgButtonIcon;
    private LinearLayout borderButton;
    private ImageView borderButtonIcon;
    private TextView zoomText;
    /**
     * Swapped by refreshSelection: excelBgbView shows when nothing is selected and
     * elementWorkingView when at least one control is selected.
     */
    private LinearLayout excelBgbView;
    private LinearLayout elementWorkingView;
    /**
     * Page bar container; refreshPageInfo hides it when the label reports no page range.
     */
    private View mainContainerPage;
    private TextView pageInfoText;
    private IOSImageView pageStartView;
    private IOSImageView pageLeftView;
    private IOSImageView pageRightView;
    private IOSImageView pageEndView;
    private ImageTextView labelSettingView;
    private FragmentManager fragmentManager;
    private EditorFunctionFragment functionFragment;
    /**
     * Created lazily by switchPanel(1); the posted callbacks null-check it because events can
     * arrive before the property panel has ever been shown.
     */
    EditorPropListFragment propListFragment;
    /**
     * Each of these three dialogs is built on first use and set back to null once the user picks
     * an option, so the next click builds a new one whose lambda captures the label current at
     * that time.
     */
    private ChangeCancelDialog excelChangeDialog;
    private ChangeCancelDialog backgroundChangeDialog;
    private ChangeCancelDialog borderChangeDialog;
    /**
     * Listener parked by accept until the picked and cropped picture comes back through
     * cropImageLauncher; it is called at most once and then cleared.
     */
    GlobalManager2.SelectListener pendingBitmapCallback;
    /**
     * Both launchers are registered in onCreate; backgroundImageLauncher feeds
     * applyBackgroundImage and cropImageLauncher feeds the crop screen and then
     * pendingBitmapCallback.
     */
    private ActivityResultLauncher backgroundImageLauncher;
    private ActivityResultLauncher cropImageLauncher;
    /**
     * Time in milliseconds of the last text dialog opened by setText, used to refuse requests
     * arriving within 500 ms of it.
     */
    private long lastInputTime;
    private ImageTextView multipleButton;
    private ImageTextView undoButton;
    private ImageTextView redoButton;
    private ImageTextView lockButton;
    private ImageTextView unlockButton;
    private ImageTextView upDownButton;
    /**
     * The static pending fields carry the start methods' arguments into the next created instance.
     * They outlive the activity, so each must be cleared once used or initViews would apply it
     * again on the next launch.
     */
    private static String pendingFileToOpen;
    private static String pendingDataFile;
    private static String pendingDataSheet;
    private static PropertyObject pendingEditLabel;
    private static PropertyObject pendingPreviewLabel;
    private static String pendingFilePath;
    private static PropertyObject pendingLabel;
    private static String pendingSelectName;
    /**
     * True only when opened through startEditorWithPreview; it is handed to the function fragment
     * as its AI-recognizing flag when switchPanel creates that fragment.
     */
    private static boolean readOnlyOpen;
    /**
     * Bits OR-ed into pendingPropFlags and tested in applyPendingRefresh: bit 1 redraws the
     * multi-select icon and bit 4096 redraws the page bar; any new bit must not overlap these.
     */
    private static final int PROP_CHANGED_MULTI_SELECT = 1;
    private static final int PROP_CHANGED_PAGE = 4096;
    private HashMap visibleControlTypes;

    /**
     * Drags of the up/down handle resize the two areas live on each ACTION_MOVE; ACTION_UP and
     * other actions leave the last heights in place.
     */
    private final View.OnTouchListener upDownTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Raw coordinates are screen based, so the offset does not shift when the
                    // handle itself moves with the resized layout.
                    dragStartY = event.getRawY();
                    workingHeightAtDown = workingView.getLayoutParams().height;
                    operationHeightAtDown = operationLayout.getLayoutParams().height;
                    break;
                case MotionEvent.ACTION_MOVE:
                    dragOffset = event.getRawY() - dragStartY;
                    adjustLayoutHeights();
                    break;
                default:
                    break;
            }
            // The event is still passed to the view's own handler after performClick, and that
            // handler's result is returned as whether the touch was consumed.
            v.performClick();
            return v.onTouchEvent(event);
        }
    };

    /**
     * Attached to the label and to its selection manager in onControlChanged. A change of the
     * selection mode property sets the multi-select bit and a change of the page info property
     * sets the page bit; an event that affects views also queues a selection refresh with the
     * property's flags.
     */
    private final ChangeRequestListener selectionListener = event -> {
        Property source = event.source;
        if (source == SelectionManager.selectionModeProp) {
            // addPendingRefresh calls scheduleRefresh with mask 0, which does not close the
            // batching gate, so each such call posts its own 10 ms runnable; the first one to run
            // takes the accumulated bits and the later ones find them already cleared.
            addPendingRefresh(PROP_CHANGED_MULTI_SELECT);
        } else if (source == LabelControl.pageInfoProperty) {
            addPendingRefresh(PROP_CHANGED_PAGE);
        }
        // This is the same mask tested in editorListener; only events carrying one of those bits
        // schedule a refresh, using the property's own flags as the mask.
        if (event.hasFlag(DzProperty.AllAffectViews)) {
            scheduleRefresh(null, event.source.flags);
        }
        // The property panel hears about the change 30 ms later, so it normally runs after the 10
        // ms panel refresh queued above.
        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (propListFragment != null) {
                    propListFragment.onLabelChanged(event);
                }
            }
        }, 30);
    };

    /**
     * Non-zero while a refresh runnable is queued; scheduleRefresh posts a new runnable only when
     * it is zero, and the runnable resets it.
     */
    private int pendingSelectFlags;
    /**
     * Bits for applyPendingRefresh, gathered by addPendingRefresh and reset by the same runnable.
     */
    private int pendingPropFlags;

    /**
     * Listens to LabelView, where initViews adds it, and to each label's selection manager, where
     * onControlChanged adds it. onChanged hands its event to scheduleRefresh so refreshSelection
     * can forward it; onChangeRequest passes null, so for those refreshSelection only swaps
     * panels.
     */
    private final ChangeObserver editorListener = new ChangeObserver() {
        @Override
        public void onChanged(ChangeEvent changeEvent) {
            if (changeEvent.matchesFlags(DzProperty.AllAffectViews)) {
                scheduleRefresh(changeEvent, changeEvent.mask);
            }
            // Forwarded 30 ms later, and only if the property fragment has been created by then.
            ViewHandlers.getMainHandler().postDelayed(() -> {
                if (propListFragment != null) {
                    propListFragment.onSelectionChanged(changeEvent);
                }
            }, 30);
        }

        @Override
        public void onChangeRequest(ChangeEvent2 event) {
            if (event.hasFlag(DzProperty.AllAffectViews)) {
                scheduleRefresh(null, event.source.flags);
            }
            ViewHandlers.getMainHandler().postDelayed(() -> {
                if (propListFragment != null) {
                    propListFragment.onLabelSelected(event);
                }
            }, 30);
        }
    };
    /**
     * Stays false until the user first presses the multi-select button; updateMultiSelectIcon
     * shows its on/off toasts only when this is true, so refreshes before that point change the
     * icon silently.
     */
    private boolean multiSelectMode = false;

    /**
     * Opens the data list screen for the current label. hadDataBefore is read before the screen
     * opens, so the insert-columns dialog is offered only when a label with no data source gets
     * its first one, not when an existing source is replaced.
     */
    private void chooseExcelData() {
        boolean hadDataBefore = getCurrentControl().hasDataSource(false);
        DataListActivity.launch(this, 0, getCurrentControl(), false, new ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                if (data instanceof SheetSelection) {
                    SheetSelection sel = (SheetSelection) data;
                    String filePath = sel.getFileName();
                    LabelControl ctrl = getCurrentControl();
                    // setDataFile loads the file's default data; when the chosen sheet key exists
                    // in it, the label's DataInfo is replaced by one built for that sheet,
                    // otherwise the default stays.
                    ctrl.setDataFile(filePath);
                    DataInfo info = ctrl.getDataInfo();
                    if (info != null && info.mExcel != null) {
                        DzExcel.DzSheet sheet = info.mExcel.getSheet(sel.getSheetKey());
                        if (sheet != null) {
                            DataInfo newInfo = new DataInfo(info, sheet);
                            ctrl.setDataInfo(newInfo);
                        }
                    }
                    if (!hadDataBefore) {
                        // Waits 500 ms before showing the column dialog.
                        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showInsertDataColumn();
                            }
                        }, 500);
                    }
                }
            }
        });
    }
    
    /**
     * Same sheet selection as chooseExcelData, fed from the static pendingDataFile and
     * pendingDataSheet set by startEditorWithData or startEditorWithLabelData. initViews calls it
     * only after a successful load, and onCreate clears both fields right after initViews returns,
     * so it has to run inside initViews.
     */
    private void applyDataSheet() {
        if (StringUtils.isEmpty(pendingDataFile) || StringUtils.isEmpty(pendingDataSheet)) {
            return;
        }
        LabelControl ctrl = getCurrentControl();
        if (ctrl == null) {
            return;
        }
        ctrl.setDataFile(pendingDataFile);
        DataInfo info = ctrl.getDataInfo();
        if (info != null && info.mExcel != null) {
            DzExcel.DzSheet sheet = info.mExcel.getSheet(pendingDataSheet);
            if (sheet != null) {
                DataInfo newInfo = new DataInfo(info, sheet);
                ctrl.setDataInfo(newInfo);
            }
        }
    }

    private void setWorkingHeight(int i) {
        ViewGroup.LayoutParams params = workingView.getLayoutParams();
        params.height = i;
        workingView.setLayoutParams(params);
    }

    /**
     * Shows one title-bar option: its icon tinted dark gray and its caption in gray from the given
     * string id. A view that is not found is skipped, leaving the other half of the option
     * untouched.
     */
    private void setTitleOption(int iconId, int textId, int drawableId, int strId) {
        IOSImageView icon = (IOSImageView) findTitleView(iconId);
        if (icon != null) {
            icon.setVisibility(View.VISIBLE);
            Drawable bg = ResourceUtils.getDrawable(drawableId);
            bg = DrawableUtils.tint(bg, ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            icon.setImageDrawable(bg);
        }
        AutoScaleTextView text = (AutoScaleTextView) findTitleView(textId);
        if (text != null) {
            text.setVisibility(View.VISIBLE);
            text.setText(ResourceUtils.getString(strId));
            text.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        }
    }

    /**
     * Offers the data file that arrived through the share handler. Position 0 is the single use
     * button; it binds excelReceivedPath to the label and opens the insert-columns dialog only
     * when setDataFile reports success. Cancel does nothing.
     */
    private void showExcelReceivedDialog() {
        String[] otherButtonTitleArr = new String[]{ResourceUtils.getString(StringIds.wd_use)};
        AlertView alertView = new AlertView(null, ResourceUtils.getString(StringIds.wc_excel_file_received),
                ResourceUtils.getString(StringIds.DzCommon_cancel),
                otherButtonTitleArr,
                null, this, AlertView.Style.Alert,
                (o, position) -> {
                    switch (position) {
                        case 0:
                            if (!getCurrentControl().setDataFile(excelReceivedPath)) {
                                break;
                            }
                            showInsertDataColumn();
                            break;
                        default:
                            break;
                    }
                });
        alertView.show();
    }

    /**
     * Two-step guide shown on the first background click; finishing it stores false under
     * "Course_Background", which makes onBackgroundButtonClick skip the guide next time, and then
     * continues straight into chooseBackground.
     */
    private void showBackgroundGuide() {
        List<GuideFragment.GuideStep> pages = new ArrayList<>();
        pages.add(new GuideFragment.GuideStep(StringIds.wb_course_background_tip_1, DrawableIds.course_bg_1));
        pages.add(new GuideFragment.GuideStep(StringIds.wb_course_background_tip_2, DrawableIds.course_bg_1));

        GuideDialog dialog = new GuideDialog(pages, () -> {
            DzApplication.prefs.put("Course_Background", Boolean.FALSE);
            chooseBackground();
        });
        dialog.show(getSupportFragmentManager(), "SelectBackground");
    }

    /**
     * Same pattern as the background guide, with four steps and the "Course_Border" preference,
     * ending in chooseBorder.
     */
    private void showBorderGuide() {
        List<GuideFragment.GuideStep> pages = new ArrayList<>();
        pages.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_1, DrawableIds.course_border_1));
        pages.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_2, DrawableIds.course_border_2));
        pages.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_3, DrawableIds.course_border_3));
        pages.add(new GuideFragment.GuideStep(StringIds.wb_course_border_tip_4, DrawableIds.course_border_4));

        GuideDialog dialog = new GuideDialog(pages, () -> {
            DzApplication.prefs.put("Course_Border", Boolean.FALSE);
            chooseBorder();
        });
        dialog.show(getSupportFragmentManager(), "SelectBorder");
    }

    private void showPropList() {
        propListFragment.selectFirstTab();
    }

    /**
     * Builds the settings popup anchored at v; the popup reports the tapped position. Positions 0
     * to 7 are label settings, advanced editing, new label, open template, save, save as, share
     * and upload; any other value does nothing.
     */
    private void showFunctionMenu(View v, boolean alignRight) {
        SettingPopup popup = new SettingPopup(this, v, alignRight, index -> {
            switch (index) {
                case 0:
                    openLabelSetting();
                    break;
                case 1:
                    openAdvancedEditing();
                    break;
                case 2:
                    newLabel();
                    break;
                case 3:
                    openTemplate();
                    break;
                case 4:
                    saveLabel();
                    break;
                case 5:
                    saveLabelAsTemplate();
                    break;
                case 6:
                    shareLabel();
                    break;
                case 7:
                    // Upload goes ahead only when the remote account allows template updates;
                    // otherwise a toast explains and the login screen opens.
                    WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
                    if (account.canUpdateLabelTemplate()) {
                        uploadTemplate();
                    } else {
                        ToastUtils.show(ResourceUtils.getString(StringIds.wd_template_cannot_upload));
                        LoginActivity.start(this, null);
                    }
                    break;
                default:
                    break;
            }
        });
        popup.show();
    }

    /**
     * Adds bits for applyPendingRefresh and makes sure a refresh runnable is queued.
     */
    private void addPendingRefresh(int flags) {
        pendingPropFlags |= flags;
        scheduleRefresh(null, 0);
    }

    private void showParamPanel() {
        propListFragment.selectSecondTab();
    }

    // Collects change flags and refreshes the panels once after a short delay.
    final void scheduleRefresh(ChangeEvent event, int mask) {
        // Worked example: calls with masks 2 and then 8 before the runnable runs. The first finds
        // 0, stores 2 and posts; the second only ORs the field to 10. After 10 ms the runnable
        // sees 10, refreshes the selection with the first call's event, and resets the field so
        // the next call starts a new batch. A mask of 0 stores nothing, so the gate stays open.
        if (pendingSelectFlags == 0) {
            pendingSelectFlags |= mask;
            labelView.postDelayed(() -> {
                // Both fields are copied and reset before the work runs, so changes raised while
                // refreshing start a fresh batch instead of being lost.
                int selectFlags = pendingSelectFlags;
                pendingSelectFlags = 0;
                if (selectFlags != 0) {
                    refreshSelection(event);
                }
                int propFlags = pendingPropFlags;
                pendingPropFlags = 0;
                if (propFlags != 0) {
                    applyPendingRefresh(propFlags);
                }
            }, 10);
        } else {
            pendingSelectFlags |= mask;
        }
    }

    /**
     * Used for controls whose parent is a TableControl; it opens the first tab, as showPropList
     * does.
     */
    private void showTablePropList() {
        propListFragment.selectFirstTab();
    }

    /**
     * Seven anchors for the first-run guide, paired by position with the seven texts of
     * getGuideTexts; the first entry is null and has no view to point at. The tag string is passed
     * to GuideManager.checkVersionAndShow along with them.
     */
    private void showGuideTips() {
        List<View> views = new ArrayList<>();
        views.add(null);
        views.add(labelView);
        views.add(findViewById(ViewIds.layout_editor_fragment));
        views.add(findViewById(ViewIds.ll_excel_view));
        views.add(findViewById(ViewIds.label_bgimg_btn_view));
        views.add(findViewById(ViewIds.label_border_btn_view));
        views.add(findViewById(ViewIds.label_setting_view));
        GuideManager.checkVersionAndShow(this, views, getGuideTexts(),
                "EditorActivityGuideTip", null);
    }

    /**
     * With no background image the button is white with a gray icon; with one it uses the
     * base-colored shape and a white icon. updateBorderButton does the same for the border image.
     */
    private void updateBackgroundButton() {
        LabelControl ctrl = getCurrentControl();
        String bgFile = ctrl.getBackgroundImageName();
        if (StringUtils.isEmpty(bgFile)) {
            bgImgButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_background, ColorResources.DZ_GRAY_COLOR));
            bgImgButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_white_24));
        } else {
            bgImgButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_background, ColorResources.DZ_WHITE_COLOR));
            bgImgButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_base_24));
        }
    }

    /**
     * Opens the editor with no label argument, so initViews falls through to the first shown
     * opened label and then selects the control found by this path.
     */
    public static void startEditorForSelect(DzActivity parent, String selectName) {
        readOnlyOpen = false;
        pendingSelectName = selectName;
        launchActivity(EditorActivity.class, parent, null);
    }

    private void updateBorderButton() {
        LabelControl ctrl = getCurrentControl();
        String bgFile = ctrl.getBorderImageName();
        if (StringUtils.isEmpty(bgFile)) {
            borderButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_border, ColorResources.DZ_GRAY_COLOR));
            borderButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_white_24));
        } else {
            borderButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_border, ColorResources.DZ_WHITE_COLOR));
            borderButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_base_24));
        }
    }

    /**
     * initViews loads this file name and then clears the field.
     */
    public static void startEditorForFile(DzActivity parent, String path) {
        readOnlyOpen = false;
        pendingFileToOpen = path;
        launchActivity(EditorActivity.class, parent, null);
    }

    /**
     * Highlights at most one of the two data buttons: none when the label has no data source, the
     * PDF button for a PDF source and the data-file button for any other type. If the data info or
     * its workbook is null, both icons keep their previous look.
     */
    private void updateExcelPdfButtons() {
        if (!getCurrentControl().hasDataSource(false)) {
            excelButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_excel, ColorResources.DZ_GRAY_COLOR));
            excelButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_white_24));
            pdfButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_pdf, ColorResources.DZ_GRAY_COLOR));
            pdfButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_white_24));
            return;
        }
        DataInfo info = getCurrentControl().getDataInfo();
        if (info == null) {
            return;
        }
        DzExcel excel = info.mExcel;
        if (excel == null) {
            return;
        }
        if (excel.fileType == DzExcel.Type.PDF) {
            pdfButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_pdf, ColorResources.DZ_WHITE_COLOR));
            pdfButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_base_24));
            excelButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_excel, ColorResources.DZ_GRAY_COLOR));
            excelButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_white_24));
        } else {
            pdfButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_pdf, ColorResources.DZ_GRAY_COLOR));
            pdfButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_white_24));
            excelButtonIcon.setImageDrawable(DrawableUtils.tint(this, DrawableIds.edit_excel, ColorResources.DZ_WHITE_COLOR));
            excelButton.setBackground(ResourceUtils.getDrawable(DrawableIds.shape_round_btn_base_24));
        }
    }

    /**
     * Looks up views and wires the title bar, then loads one label and registers listeners. The
     * listener wiring, button states and the first switchPanel come after the load and run only
     * when a label was found.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        titleMain = findViewById(ViewIds.title_main);
        View header = findViewById(ViewIds.title_layout_view);
        header.setVisibility(View.GONE);
        View printOption = findTitleView(ViewIds.title_option);
        printOption.setVisibility(View.VISIBLE);
        printOption.setOnClickListener(v -> printLabel());
        View saveOption = findTitleView(ViewIds.title_option_2);
        saveOption.setVisibility(View.VISIBLE);
        saveOption.setOnClickListener(v -> saveLabel());
        View saveAsOption = findTitleView(ViewIds.title_option_3);
        saveAsOption.setVisibility(View.VISIBLE);
        saveAsOption.setOnClickListener(v -> saveLabelAsTemplate());
        View moreOption = findTitleView(ViewIds.title_option_4);
        moreOption.setVisibility(View.VISIBLE);
        moreOption.setOnClickListener(v -> {
            showFunctionMenu(moreOption, false);
        });

        labelSettingView = findViewById(ViewIds.label_setting_view);
        labelSettingView.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_setting));

        workingView = findViewById(ViewIds.labelView_working_view);
        operationLayout = findViewById(ViewIds.operation_layout);
        fixedOperationView = findViewById(ViewIds.fixed_operation_view);
        excelBgbView = findViewById(ViewIds.excel_bgb_view);
        elementWorkingView = findViewById(ViewIds.element_working_view);

        mainContainerPage = findViewById(ViewIds.main_container_page);
        pageInfoText = findViewById(ViewIds.tv_pageinfo);
        pageStartView = findViewById(ViewIds.iv_pagestart);
        pageLeftView = findViewById(ViewIds.iv_pageleft);
        pageRightView = findViewById(ViewIds.iv_pageright);
        pageEndView = findViewById(ViewIds.iv_pageend);

        excelButton = (LinearLayout) findViewById(ViewIds.label_excel_btn_view);
        excelButton.setOnClickListener(v -> chooseExcelSource());
        excelButtonIcon = (ImageView) findViewById(ViewIds.label_excel_btn_icon);

        pdfButton = (LinearLayout) findViewById(ViewIds.label_pdf_btn_view);
        pdfButton.setOnClickListener(v -> chooseExcelSource());
        pdfButtonIcon = (ImageView) findViewById(ViewIds.label_pdf_btn_icon);

        bgImgButton = (LinearLayout) findViewById(ViewIds.label_bgimg_btn_view);
        bgImgButton.setOnClickListener(v -> onBackgroundButtonClick());
        bgImgButtonIcon = (ImageView) findViewById(ViewIds.label_bgimg_btn_icon);

        borderButton = (LinearLayout) findViewById(ViewIds.label_border_btn_view);
        borderButton.setOnClickListener(v -> onBorderButtonClick());
        borderButtonIcon = (ImageView) findViewById(ViewIds.label_border_btn_icon);

        LinearLayout shape = (LinearLayout) findViewById(ViewIds.label_zoom_btn_view);
        shape.setOnClickListener(v -> resetZoom());
        zoomText = (TextView) findViewById(ViewIds.label_zoom_btn_text);
        setZoomText(1.0);

        multipleButton = findViewById(ViewIds.img_multiple);
        Drawable background = ResourceUtils.getDrawable(DrawableIds.edit_mutiselect1);
        multipleButton.setImageDrawable(background);

        undoButton = findViewById(ViewIds.img_undo);
        Drawable undoDrawable = ResourceUtils.getDrawable(DrawableIds.edit_undo);
        Drawable tintUndoDrawable = DrawableUtils.tint(undoDrawable, ResourceUtils.getColor(ColorResources.DZ_DISMISS_WHITE_COLOR));
        undoButton.setImageDrawable(tintUndoDrawable);

        redoButton = findViewById(ViewIds.img_redo);
        Drawable redoDrawable = ResourceUtils.getDrawable(DrawableIds.edit_redo);
        Drawable tintRedoDrawable = DrawableUtils.tint(redoDrawable, ResourceUtils.getColor(ColorResources.DZ_DISMISS_WHITE_COLOR));
        redoButton.setImageDrawable(tintRedoDrawable);

        lockButton = findViewById(ViewIds.img_lock);
        lockButton.setImageResource(DrawableIds.edit_lock);

        unlockButton = findViewById(ViewIds.img_unlock);
        unlockButton.setImageResource(DrawableIds.edit_unlock);

        upDownButton = findViewById(ViewIds.up_down_btn);
        upDownButton.setImageResource(DrawableIds.edit_up_down);
        upDownButton.setOnTouchListener(upDownTouchListener);

        labelView = findViewById(ViewIds.labelview_editor);
        labelView.setGlobalManager(AppGlobalManager.INSTANCE);
        labelView.setEditorManager(this);
        labelView.setAlignmentMode(LabelView.AlignmentMode.Top);

        // Sources are tried in this order: pendingEditLabel, pendingPreviewLabel, pendingLabel,
        // pendingFilePath, pendingFileToOpen and finally the first shown opened label; only the
        // first non-null one is used. A preview launch, for example, loads pendingPreviewLabel and
        // leaves it set, since onResume still needs it for the AI guide.
        PropertyObject editLabel = pendingEditLabel;
        if (editLabel != null) {
            labelView.loadLabelFromData(editLabel);
            pendingEditLabel = null;
        } else {
            PropertyObject preview = pendingPreviewLabel;
            if (preview != null) {
                labelView.loadLabelFromData(preview);
            } else {
                PropertyObject label = pendingLabel;
                if (label != null) {
                    // A data sheet is applied only when the load succeeded.
                    if (labelView.loadLabelFromData(label)) {
                        applyDataSheet();
                    }
                } else {
                    String path = pendingFilePath;
                    if (path != null) {
                        if (labelView.loadLabelFromName(path)) {
                            applyDataSheet();
                        }
                    } else {
                        String toOpen = pendingFileToOpen;
                        if (toOpen != null) {
                            labelView.loadLabelFromName(toOpen);
                            pendingFileToOpen = null;
                        } else {
                            List<OpenedLabels.OpenedInfo> opened = OpenedLabels.getShownOpenedLabels();
                            // With nothing to open, the method returns here and none of the steps
                            // below run.
                            if (opened == null || opened.isEmpty()) {
                                return;
                            } else {
                                OpenedLabels.OpenedInfo rec = opened.get(0);
                                if (rec == null) {
                                    return;
                                } else {
                                    labelView.loadLabelFromName(rec.getFilePath());
                                    // The requested selection is applied only on this fallback
                                    // path, and pendingSelectName is cleared whether or not it was
                                    // used.
                                    if (!TextUtils.isEmpty(pendingSelectName)) {
                                        BaseControl target = getCurrentControl().findControlByPath(pendingSelectName);
                                        labelView.getSelectionManager().select(target);
                                    }
                                    pendingSelectName = null;
                                }
                            }
                        }
                    }
                }
            }
        }
        getCurrentControl().setSupportRibbonColor(true);
        labelView.setEventListener(this);
        labelView.setZoomChangeListener(this::setZoomText);
        // editorListener is registered here on the view and again on the label's selection manager
        // in onControlChanged.
        labelView.addChangeListener(editorListener);
        // Initial enabled state; the listener below keeps the buttons and their icons in step
        // afterwards.
        undoButton.setEnabled(labelView.canUndo());
        redoButton.setEnabled(labelView.canRedo());
        // Reacts only to events from DzChangeEngine.undoTypeProperty. An enabled button gets the
        // plain icon; a disabled one gets the icon tinted with DZ_DISMISS_WHITE_COLOR, matching
        // the initial look set above.
        labelView.addChangeListener(event -> {
            if (event == null) {
                return;
            }
            Property prop = event.source;
            if (ObjectUtils.isEqual(prop, DzChangeEngine.undoTypeProperty)) {
                if (undoButton != null) {
                    final boolean canUndo = labelView.canUndo();
                    undoButton.setEnabled(canUndo);
                    if (canUndo) {
                        undoButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_undo));
                    } else {
                        final Drawable undoDisableDrawable = ResourceUtils.getDrawable(DrawableIds.edit_undo);
                        final Drawable tintUndoEnableDrawable = DrawableUtils.tint(undoDisableDrawable, ResourceUtils.getColor(ColorResources.DZ_DISMISS_WHITE_COLOR));
                        undoButton.setImageDrawable(tintUndoEnableDrawable);
                    }
                }
                if (redoButton != null) {
                    final boolean canRedo = labelView.canRedo();
                    redoButton.setEnabled(canRedo);
                    if (canRedo) {
                        redoButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_redo));
                    } else {
                        final Drawable redoDisableDrawable = ResourceUtils.getDrawable(DrawableIds.edit_redo);
                        final Drawable tintRedoEnableDrawable = DrawableUtils.tint(redoDisableDrawable, ResourceUtils.getColor(ColorResources.DZ_DISMISS_WHITE_COLOR));
                        redoButton.setImageDrawable(tintRedoEnableDrawable);
                    }
                }
            }
        });
        updateBorderButton();
        updateBackgroundButton();
        updateExcelPdfButtons();
        // Starts with the function panel, the one refreshSelection shows when nothing is selected.
        switchPanel(0);
    }

    /**
     * Hides the page bar when the label reports no page range. Otherwise it shows the range text
     * and tints the previous and next arrows dark gray when that direction is possible and gray
     * when not; first and last page buttons appear only with a data source and follow the same
     * tint. The data buttons are refreshed too, so a page-bit refresh also covers them.
     */
    private void refreshPageInfo() {
        PageInfo info = getCurrentControl().getPageRange();
        if (info != null) {
            ViewUtils.setTextContent(pageInfoText, info.toString());
            boolean prev = info.canPrev();
            boolean next = info.canNext();
            pageLeftView.setImageDrawable(DrawableUtils.tint(this,
                    DrawableIds.label_editor_prev_page, prev ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));
            pageRightView.setImageDrawable(DrawableUtils.tint(this,
                    DrawableIds.label_editor_next_page, next ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));
            mainContainerPage.setVisibility(View.VISIBLE);
            LabelControl ctrl = labelView.getLabelControl();
            if (ctrl != null && ctrl.hasDataSource(false)) {
                pageStartView.setVisibility(View.VISIBLE);
                pageEndView.setVisibility(View.VISIBLE);
                pageStartView.setImageDrawable(DrawableUtils
                        .tint(this, DrawableIds.label_editor_first_page, prev ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));
                pageEndView.setImageDrawable(DrawableUtils
                        .tint(this, DrawableIds.label_editor_last_page, next ? ColorResources.DZ_DARK_GRAY_COLOR : ColorResources.DZ_GRAY_COLOR));
            } else {
                pageStartView.setVisibility(View.GONE);
                pageEndView.setVisibility(View.GONE);
            }
        } else {
            mainContainerPage.setVisibility(View.GONE);
        }
        updateExcelPdfButtons();
    }

    /**
     * The label currently loaded in the view; most callers in this class dereference it without a
     * check, so they expect a label to be loaded.
     */
    final LabelControl getCurrentControl() {
        return labelView.getLabelControl();
    }

    private void updateVisibleControlTypes() {
        HashMap types = new HashMap<>();
        if (visibleControlTypes != null && visibleControlTypes.size() == types.size()) {
            for (Object type : types.keySet()) {
                if (!visibleControlTypes.containsKey(type)) {
                    break;
                }
            }
        }
        visibleControlTypes = types;
    }

    /**
     * Printing works on a snapshot: the current label is copied into a new LabelControl with fresh
     * view settings, its files are copied with the "LinShi" argument, the copy is saved and its
     * file name returned. navigateBack deletes the TEMP_DIR directory with that same name.
     */
    private String saveTempLabel() {
        LabelControl oldCtrl = labelView.getLabelControl();
        LabelViewSettings settings = new LabelViewSettings(false);
        LabelControl newCtrl = LabelControl.create(oldCtrl, settings);
        LabelFileShare.copyLabelFiles(oldCtrl, newCtrl, "LinShi");
        newCtrl.save();
        return newCtrl.getFileName();
    }

    /**
     * The icon shows the second state for any mode other than Single and the first state for
     * Single.
     */
    private void updateMultiSelectIcon() {
        SelectionManager.SelectionMode mode = labelView.getSelectionManager().getMode();
        if (mode != SelectionManager.SelectionMode.Single) {
            multipleButton.setImageResource(DrawableIds.edit_mutiselect2);
            if (multiSelectMode) {
                ToastUtils.show(ResourceUtils.getString(StringIds.wd_trun_on_multiple_selection));
            }
        } else {
            multipleButton.setImageResource(DrawableIds.edit_mutiselect1);
            if (multiSelectMode) {
                ToastUtils.show(ResourceUtils.getString(StringIds.wd_trun_off_multiple_selection));
            }
        }
    }

    /**
     * Guide texts in the order of the anchors built in showGuideTips; adding an anchor there needs
     * a text at the same position here.
     */
    private List getGuideTexts() {
        List<String> list = new ArrayList<>();
        list.add("我们提供了丰富的标签编辑器，为了帮助您更好地使用，我们将介绍一些常用的功能。");
        list.add("标签内容回呈现在白色画布上，您可以通过手势放大/缩小画布，也可以通过手势拖动画布上的元素。");
        list.add("您可以使用下方的各种元素来创造您的标签。\n\n提示:\n图像识别等功能需要网络环境才能使用。");
        list.add("如您需要批量打印数据，可以使用 Excel、PDF 等数据源文件。");
        list.add("如您的标签带有彩色印刷背景，那么您可以为标签模板设置背景图片。");
        list.add("我们还提供了一些美化的边框供您使用，边框将自动适配标签模板的尺寸。");
        list.add("如需调整标签模板的尺寸、设置名称，或更多标签操作（如新建、打开、保存、另存为、分享、上传等），可以点击这里。");
        return list;
    }

    /**
     * Called with 1.0 at startup and afterwards as the LabelView zoom listener, so the shown
     * factor follows pinch zooming and resetZoom.
     */
    private void setZoomText(double value) {
        String v = FloatConfigValue.doubleToString(value, 1);
        zoomText.setText(v);
    }

    // Looks for the largest vertical gap between the children (or below them); returns {start, height}.
    private float[] findFreeSpan(int size) {
        // Worked example with label height 30 and children at y 0 height 5, y 10 height 5 and y 12
        // height 2. The first sets bottom to 5, the second opens a gap of 5 starting at 5 and
        // moves bottom to 15, the third overlaps and leaves 15. The tail gap 30 minus 15 is 15,
        // larger than 5, so the result is {15, 15} for any size below 7.5.
        ContainerControl ctrl = getCurrentControl();
        if (ctrl == null) {
            return null;
        }
        List list = ctrl.getChildren2().getItems();
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<BaseControl> sortedChildren = new ArrayList<>();
        for (BaseControl child : (List<BaseControl>) list) {
            sortedChildren.add(child);
        }
        // Children are ordered by top edge, nulls first, so one downward sweep finds the gaps.
        sortedChildren.sort((o1, o2) -> {
            if (o1 == null) {
                return -1;
            }
            if (o2 == null) {
                return 1;
            }
            return Float.compare(o1.getY(), o2.getY());
        });
        float bottom = 0.0f;
        float maxGap = 0.0f;
        float gapStart = 0.0f;
        for (int index = 0; index < sortedChildren.size(); index++) {
            BaseControl child = sortedChildren.get(index);
            float y = child.getY();
            float h = child.getHeightValue();
            // A child starting at or above the running bottom overlaps the block so far; it can
            // only push bottom further down.
            if (y <= bottom) {
                float childBottom = y + h;
                if (childBottom > bottom) {
                    bottom = childBottom;
                }
            } else {
                float gap = y - bottom;
                // A gap that is not larger than the best gap is ignored, but bottom still moves to
                // this child's bottom.
                if (!(gap <= maxGap)) {
                    gapStart = bottom;
                    maxGap = gap;
                }
                bottom = y + h;
            }
        }
        // The space below the last child is a candidate too. When it loses, bottom is reset to the
        // start of the best inner gap, so the result always begins where the chosen gap begins.
        // With label height 18 in the example above the tail is 3, so the answer becomes {5, 5}.
        float tailGap = getCurrentControl().getHeight() - bottom;
        if (tailGap > maxGap) {
            maxGap = tailGap;
        } else {
            bottom = gapStart;
        }
        // Spans not larger than twice size are refused; with the {5, 5} result, size 2 passes and
        // size 3 returns null.
        if (maxGap <= size * 2) {
            return null;
        }
        return new float[]{bottom, maxGap};
    }

    /**
     * Opens the advanced column screen for a content control; other control types are ignored. The
     * list offers the sheet's non-empty headers, and when the control's column name is one of them
     * it is passed wrapped in brackets, so "Total" becomes "[Total]". Whatever that screen returns
     * is handed to listener with the control as source.
     */
    private void showDataColumnPicker(final BaseControl control, GlobalManager2.SelectListener listener) {
        final LabelControl label = getCurrentControl();
        if (!(control instanceof ContentControl)) {
            return;
        }
        final ContentControl controlDataBind = (ContentControl) control;

        String current = controlDataBind.getDataColumnName();
        List<String> headers = new ArrayList<>();
        DataInfo dataInfo = label.getDataInfo();
        if (dataInfo != null) {
            List<String> h = dataInfo.mSheet.headers;
            if (h != null && !h.isEmpty()) {
                for (String s : h) {
                    if (StringUtils.isEmpty(s)) {
                        continue;
                    }
                    headers.add(s);
                }
            }
            if (headers.contains(current)) {
                current = "[" + current + "]";
            }
        }
        AdvancedColumnDataActivity.launch(this, getCurrentControl(), controlDataBind, current, headers, new ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                if (listener == null) {
                    return;
                }
                listener.onSelected(controlDataBind, data);
            }
        });
    }

    /**
     * Opens the column picker for the current label and turns the chosen columns into new bound
     * controls through insertDataControls.
     */
    private void showInsertDataColumn() {
        InsertDataColumnDialog dialog = new InsertDataColumnDialog(getCurrentControl(), new InsertDataColumnFragment.ColumnCallback() {
            @Override
            public void onColumnsSelected(InsertDataColumnFragment.SelectedColumns selection) {
                List array = selection.columns;
                insertDataControls(array);
            }
        });
        dialog.show(getSupportFragmentManager(), "InsertDataColumnDialog");
    }

    private void showGotoPageDialog() {
        PageInfo info = getCurrentControl().getPageRange();
        if (info == null) {
            return;
        }
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringIds.DzCommon_page),
                null, "" + info.mPageNo, true,
                (text, code) -> {
                    try {
                        if (StringUtils.isEmpty(text)) {
                            return;
                        }
                        // Long.parseLong throws on text that is not a number; the catch below logs
                        // it and the page stays as it was.
                        long seq = Math.max(1L, Long.parseLong(text));
                        seq = Math.min(seq, info.mPageMax);
                        int currPage = info.mPageNo;
                        // The typed page number is clamped to the range 1 to mPageMax and turned
                        // into a relative move. Example: typing 9 on page 3 of 5 moves by +2.
                        int offset = (int) seq - currPage;
                        // Page moves in this class are wrapped in beginUpdate and endUpdate around
                        // turnPage, which takes a relative offset.
                        labelView.beginUpdate();
                        LabelControl ctrl = getCurrentControl();
                        ctrl.turnPage(offset);
                        labelView.endUpdate();
                    } catch (Throwable e) {
                        logger.error("EditorActivity gotoPage error : " + e);
                    }
                }
        );
        dialog.show(getSupportFragmentManager(), "InputDialog");
    }

    private void hideFunctionFragment(FragmentTransaction trans) {
        if (functionFragment != null) {
            trans.hide(functionFragment);
        }
    }

    /**
     * Creates one new control per chosen column, of the same kind and bound to the same column
     * with content type Excel; other column kinds are skipped. Text controls weigh 1 and barcode,
     * QR code and image controls weigh 2, and the weights split the free height into equal units.
     */
    private void insertDataControls(List list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        LabelControl ctrl = getCurrentControl();
        if (ctrl == null) {
            return;
        }
        List<BaseControl> addedList = new ArrayList<>();
        int weight = 0;
        for (int i = 0; i < list.size(); i++) {
            BaseControl col = (BaseControl) list.get(i);
            if (col instanceof TextControl) {
                TextControl textControl = (TextControl) ctrl.createControl("Text");
                textControl.setContentType(ContentControl.ContentType.Excel);
                TextControl t = (TextControl) col;
                textControl.setDataColumnName(t.getDataColumnName());
                addedList.add(textControl);
                weight += 1;
                continue;
            } else {
                if (col instanceof BarcodeControl) {
                    BarcodeControl control = (BarcodeControl) ctrl.createControl("Barcode");
                    control.setContentType(ContentControl.ContentType.Excel);
                    BarcodeControl bcCol = (BarcodeControl) col;
                    control.setDataColumnName(bcCol.getDataColumnName());
                    addedList.add(control);
                } else {
                    if (col instanceof QRCodeControl) {
                        QRCodeControl control = (QRCodeControl) ctrl.createControl("Qrcode");
                        control.setContentType(ContentControl.ContentType.Excel);
                        QRCodeControl qrCol = (QRCodeControl) col;
                        control.setDataColumnName(qrCol.getDataColumnName());
                        addedList.add(control);
                    } else {
                        if (col instanceof ImageControl) {
                            ImageControl control = (ImageControl) ctrl.createControl("Image");
                            control.setContentType(ContentControl.ContentType.Excel);
                            ImageControl imageCol = (ImageControl) col;
                            control.setDataColumnName(imageCol.getDataColumnName());
                            addedList.add(control);
                        } else {
                            continue;
                        }
                    }
                }
                weight += 2;
            }
        }
        // Worked example: a 40 by 30 label, columns Text, Barcode, Text, so weight 4, and no free
        // span. unitSize is (30 - 4) / 4 = 6.5 and the span is {2, 26}. The first text lands at y
        // 2 with size 6.5, the barcode at 8.5 with 13 and the last text at 21.5 with 6.5, filling
        // down to 28.
        float width = ctrl.getLogicalWidth();
        float height = ctrl.getLogicalHeight();
        float marginX = 2.0f;
        float marginY = 2.0f;
        float newWidth = width - marginX * 2;
        final int TARGET_HEIGHT = 4;
        // At least 4 units are used, so one or two short columns do not stretch over the whole
        // label height.
        float unitSize = (height - marginY * 2) / Math.max(TARGET_HEIGHT, weight);
        float[] span = findFreeSpan(weight);
        if (span == null || span.length < 2) {
            span = new float[]{marginY, unitSize * weight};
        } else {
            // When a free span exists the units are resized to fill exactly that span; a {15, 15}
            // span with weight 4 gives units of 3.75 starting at y 15.
            unitSize = span[1] / weight;
        }
        int y = 0;
        for (int i = 0; i < addedList.size(); i++) {
            BaseControl added = addedList.get(i);
            added.setX(marginX);
            // y counts units used so far, so each control starts right below the previous one.
            added.setY(span[0] + y * unitSize);
            if (added instanceof TextControl) {
                added.setSize(unitSize);
                y += 1;
            } else {
                added.setSize(unitSize * 2);
                y += 2;
            }
            added.setLogicalWidth(newWidth);
            ctrl.addChild(added);
            // After the last control is added the selection is cleared and set to that control
            // alone.
            if (i == addedList.size() - 1) {
                ctrl.selectControl(null);
                ctrl.selectControl(added);
            }
        }
    }

    public static void startEditorWithLabel(DzActivity parent, PropertyObject label,
                                            ActivityCallback callback) {
        readOnlyOpen = false;
        pendingEditLabel = label;
        launchActivity(EditorActivity.class, parent, callback);
    }

    private void onBackgroundButtonClick() {
        // The preference defaults to true, so the first click shows the guide and later clicks go
        // straight to the picker.
        boolean showGuide = (Boolean) DzApplication.prefs.get("Course_Background", Boolean.TRUE);
        if (showGuide) {
            showBackgroundGuide();
        } else {
            chooseBackground();
        }
    }

    /**
     * Imports the picked picture into the label, then loads the background from the label file
     * name joined with the imported suffix. The button is updated only when both steps succeed.
     */
    private void applyBackgroundImage(Uri uri) {
        final LabelControl ctrl = getCurrentControl();
        ImportResult result = ctrl.loadImage(uri);
        if (result == null) {
            return;
        }
        String filePath = ctrl.getFileName();
        filePath = FileUtils.joinFileName(filePath, result.suffix);
        if (!ctrl.loadFromPath(filePath)) {
            return;
        }
        updateBackgroundButton();
    }

    /**
     * With no background the image-only picker opens right away. With one, a dialog offers replace
     * (index 1, a picker allowing images and videos) or clear (any other index, which removes the
     * file and updates the button); either way the dialog is dismissed and dropped.
     */
    private void chooseBackground() {
        final LabelControl ctrl = getCurrentControl();
        String bgFile = ctrl.getBackgroundImageName();
        if (StringUtils.isEmpty(bgFile)) {
            try {
                PickVisualMediaRequest req = new PickVisualMediaRequest.Builder()
                        .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                        .build();
                backgroundImageLauncher.launch(req);
            } catch (Exception e) {
                logger.error("EditorActivity onBackgroundSelect 0 error : " + e);
            }
        } else {
            if (backgroundChangeDialog == null) {
                backgroundChangeDialog = new ChangeCancelDialog(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_background), ResourceUtils.getString(StringIds.DzCommon_replace),
                        ResourceUtils.getString(StringIds.wd_background_clear), false,
                        index -> {
                            if (index == 1) {
                                try {
                                    PickVisualMediaRequest req = new PickVisualMediaRequest.Builder()
                                            .setMediaType(ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE)
                                            .build();
                                    backgroundImageLauncher.launch(req);
                                } catch (Exception e) {
                                    logger.error("EditorActivity onBackgroundSelect 1 error : " + e);
                                }
                            } else {
                                ctrl.setBackgroundFile(null);
                                updateBackgroundButton();
                            }
                            backgroundChangeDialog.dismiss();
                            backgroundChangeDialog = null;
                        }, null);
            }
            backgroundChangeDialog.show(getSupportFragmentManager(), "BackgroundChangeCancelDialog");
        }
    }

    private void onBorderButtonClick() {
        boolean showGuide = (Boolean) DzApplication.prefs.get("Course_Border", Boolean.TRUE);
        if (showGuide) {
            showBorderGuide();
        } else {
            chooseBorder();
        }
    }

    /**
     * With no border the border list opens and a returned String becomes the border image. With
     * one, the dialog offers replace (index 1) or clear, and its last argument passes a chosen
     * scale to setBorderScale on the label current at that moment.
     */
    private void chooseBorder() {
        final LabelControl ctrl = getCurrentControl();
        String bgFile = ctrl.getBorderImageName();
        if (StringUtils.isEmpty(bgFile)) {
            BorderListActivity.start(this, true, new ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object data) {
                    super.onOk(activity, data);
                    if (data instanceof String) {
                        String border = (String) data;
                        ctrl.setBorderImage(border);
                    }
                }
            });
        } else {
            if (borderChangeDialog == null) {
                borderChangeDialog = new ChangeCancelDialog(ResourceUtils.getString(StringIds.DzLabelEditor_propHeaderHint_border), ResourceUtils.getString(StringIds.DzCommon_replace),
                        ResourceUtils.getString(StringIds.wd_propHeaderHint_border_cancel), true,
                        index -> {
                            if (index == 1) {
                                BorderListActivity.start(this, true, new ActivityCallback() {
                                    @Override
                                    public void onOk(Activity activity, Object data) {
                                        super.onOk(activity, data);
                                        if (data instanceof String) {
                                            String border = (String) data;
                                            ctrl.setBorderImage(border);
                                        }
                                    }
                                });
                            } else {
                                ctrl.setBorderImage(null);
                                updateBorderButton();
                            }
                            borderChangeDialog.dismiss();
                            borderChangeDialog = null;
                        }, scale -> getCurrentControl().setBorderScale(scale));
            }
            borderChangeDialog.show(getSupportFragmentManager(), "BorderChangeCancelDialog");
        }
    }

    private void openAdvancedEditing() {
        AdvancedEditingActivity.start(this, null);
    }

    /**
     * Receives the bits collected by addPendingRefresh; onControlChanged passes -1, whose set bits
     * run both updates.
     */
    private void applyPendingRefresh(int flags) {
        if ((flags & PROP_CHANGED_MULTI_SELECT) != 0) {
            updateMultiSelectIcon();
        }
        if ((flags & PROP_CHANGED_PAGE) != 0) {
            refreshPageInfo();
        }
    }

    private void openLabelSetting() {
        LabelSettingActivity.open(this, labelView);
    }

    /**
     * Both the data-file and PDF buttons land here. Without a data source it goes straight to
     * chooseExcelData; with one, a dialog offers replace (index 1) or clear, which removes the
     * file and refreshes both buttons.
     */
    private void chooseExcelSource() {
        LabelControl ctrl = getCurrentControl();
        boolean bindData = ctrl.hasDataSource(false);
        if (!bindData) {
            chooseExcelData();
        } else {
            if (excelChangeDialog == null) {
                excelChangeDialog = new ChangeCancelDialog(ResourceUtils.getString(StringIds.DzLabelEditor_dataFile_prop_name), ResourceUtils.getString(StringIds.DzCommon_replace),
                        ResourceUtils.getString(StringIds.wd_dataFile_clear), false, index -> {
                    if (index == 1) {
                        chooseExcelData();
                    } else {
                        ctrl.setDataFile(null);
                        updateExcelPdfButtons();
                    }
                    excelChangeDialog.dismiss();
                    excelChangeDialog = null;
                },  null);
            }
            excelChangeDialog.show(getSupportFragmentManager(), "ExcelChangeCancelDialog");
        }
    }

    /**
     * A non-empty selection shows the element tools and the property panel; an empty or null
     * selection shows the data, background and border row and the function panel. The event is
     * forwarded to the property panel after 30 ms only when one was given.
     */
    private void refreshSelection(ChangeEvent changeEvent) {
        ItemCollection controls = labelView.getSelectedItems();
        if (controls != null && controls.size() > 0) {
            elementWorkingView.setVisibility(View.VISIBLE);
            excelBgbView.setVisibility(View.GONE);
            switchPanel(1);
        } else {
            elementWorkingView.setVisibility(View.GONE);
            excelBgbView.setVisibility(View.VISIBLE);
            switchPanel(0);
        }
        if (changeEvent == null) {
            return;
        }
        ViewHandlers.getMainHandler().postDelayed(() -> {
            if (propListFragment != null) {
                propListFragment.onSelectionChanged(changeEvent);
            }
        }, 30);
    }

    /**
     * Prints from the temporary copy written by saveTempLabel; the live label control is passed
     * alongside it.
     */
    private void printLabel() {
        String fileName = saveTempLabel();
        PrintLabelActivity.launch(this, labelView.getLabelControl(), fileName, false, null);
    }

    /**
     * Saves under AppPaths.LOCAL_DIR with the current file's name, so a label opened from another
     * folder is written into the local folder. The toast appears only when saving succeeded.
     */
    private void saveLabel() {
        String fileName = AppPaths.LOCAL_DIR + FileUtils.getFileName(labelView.getFileName());
        if (!saveLabelFile(fileName)) {
            return;
        }
        ToastUtils.show(StringIds.wd_tip_label_saved);
    }

    /**
     * Asks about unsaved changes first; the new-label page opens only if the user saves
     * successfully or discards.
     */
    private void newLabel() {
        confirmSaveThen(() -> NewLabelPage.openNew(this, null));
    }

    /**
     * The template screen returns a file name; it is loaded only if the file exists, and ribbon
     * color support is turned on again for the newly loaded label, as initViews does.
     */
    private void openTemplate() {
        confirmSaveThen(() -> {
            TemplateActivity.start(EditorActivity.this, -1, new ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object data) {
                    if (data instanceof String) {
                        String fileName = (String) data;
                        if (FileUtils.isExistingFile(fileName)) {
                            labelView.loadLabelFromName(fileName);
                            labelView.refreshView(true);
                            getCurrentControl().setSupportRibbonColor(true);
                        }
                    }
                }
            });
        });
    }

    /**
     * The suggested name comes from checkLabelTemplateName on the current label name; an empty
     * answer shows a toast and leaves the callback without saving. A fresh name from
     * generateFileName gives the copy its own files.
     */
    private void saveLabelAsTemplate() {
        InputDialog dialog = new InputDialog(ResourceUtils.getString(StringIds.DzLabelEditor_label_name), ResourceUtils.getString(StringIds.wd_label_name_cant_empty),
                WdAccountConfiguration.getWdLocalAccount().checkLabelTemplateName(labelView.getLabelName()), false,
                (name, code) -> {
                    if (TextUtils.isEmpty(name)) {
                        ToastUtils.show(StringIds.wd_label_name_cant_empty);
                        return;
                    }
                    String fileName = LabelControl.generateFileName();
                    saveLabelAs(fileName, name);
                });
        dialog.show(getSupportFragmentManager(), "InputDialog");
    }

    /**
     * The label is saved first and sharing stops if that fails. Position 0 shares the label file
     * and 1 an image of it; the loading indicator is dismissed by the completion callback.
     */
    private void shareLabel() {
        String fileName = AppPaths.LOCAL_DIR + FileUtils.getFileName(labelView.getFileName());
        if (!saveLabelFile(fileName)) {
            return;
        }
        String shareName = OpenedLabels.getRecentOpened();
        String[] otherButtonTitleArr = new String[]{
                getResources().getString(StringIds.wd_share_dialog_label),
                getResources().getString(StringIds.wd_share_dialog_bitmap)};
        AlertView modeSelectOptionView = new AlertView(null, null,
                ResourceUtils.getString(BaseStrings.DzCommon_cancel), null,
                otherButtonTitleArr, this, AlertView.Style.ActionSheet,
                (o, position) -> {
                    switch (position) {
                        case 0:
                            LoadingHelper.getInstance().show(EditorActivity.this);
                            LabelFileShare.getInstance().shareFile(EditorActivity.this, labelView, shareName, () -> LoadingHelper.getInstance().dismiss());
                            break;
                        case 1:
                            LoadingHelper.getInstance().show(EditorActivity.this);
                            LabelFileShare.getInstance().shareImage(EditorActivity.this, labelView, shareName, () -> LoadingHelper.getInstance().dismiss());
                            break;
                        default:
                            break;
                    }
                });
        modeSelectOptionView.setOnDismissListener(o -> {
        }).show();
    }

    /**
     * Saves first, then loads the template entry for the saved path and uploads it. The two
     * factory-password login types pick target users on another screen before confirming; the
     * manager-password user type uploads to its own shown account id and downloads the list again.
     * For any other login type nothing happens after saving.
     */
    private void uploadTemplate() {
        String fileName = AppPaths.LOCAL_DIR + FileUtils.getFileName(labelView.getFileName());
        if (!saveLabelFile(fileName)) {
            return;
        }
        LabelControl.cleanupLabelFiles(labelView.getFileName());
        WdAccount wdRemoteAccount = WdAccountConfiguration.getWdRemoteAccount();
        WdLabelTemplate labelTemplate = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(fileName);
        ArrayList<WdLabelTemplate> labelTemplateList = new ArrayList<>();
        labelTemplateList.add(labelTemplate);
        if (wdRemoteAccount.accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() || wdRemoteAccount.accountInfo.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            UploadSelectUserActivity.start(this, new ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object data) {
                    super.onOk(activity, data);
                    if (!(data instanceof UploadSelectUserActivity.SelectResult)) {
                        return;
                    }
                    AlertView modeSelectOptionView = new AlertView(null, null,
                            ResourceUtils.getString(StringIds.DzCommon_cancel), null,
                            new String[]{getResources().getString(StringIds.DzCommon_upload)}, EditorActivity.this, AlertView.Style.ActionSheet,
                            (o, position) -> {
                                switch (position) {
                                    default:
                                        break;
                                    case 0:
                                        LoadingHelper.getInstance().show(EditorActivity.this);
                                        UploadSelectUserActivity.SelectResult selectResult = (UploadSelectUserActivity.SelectResult) data;
                                        List userIdList = selectResult.users;
                                        // Target users come from the selection screen's result;
                                        // the completion callback closes the loading indicator and
                                        // refreshes the remote template list.
                                        wdRemoteAccount.uploadLabelTemplateList(labelTemplateList, userIdList, () -> {
                                            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_uploaded_successfully));
                                            LoadingHelper.getInstance().dismiss();
                                            wdRemoteAccount.refreshLabelTemplateList();
                                        });
                                        break;
                                }
                            });
                    modeSelectOptionView.setOnDismissListener(o -> {
                    }).show();
                }
            });
        } else if (wdRemoteAccount.accountInfo.loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
            AlertView modeSelectOptionView = new AlertView(null, null,
                    ResourceUtils.getString(StringIds.DzCommon_cancel), null,
                    new String[]{getResources().getString(StringIds.DzCommon_upload)}, EditorActivity.this, AlertView.Style.ActionSheet,
                    (o, position) -> {
                        switch (position) {
                            default:
                                break;
                            case 0:
                                LoadingHelper.getInstance().show(EditorActivity.this);
                                String userId = wdRemoteAccount.accountInfo.shownAccountId();
                                List<String> userIdList = new ArrayList<>();
                                userIdList.add(userId);
                                wdRemoteAccount.uploadLabelTemplateList(labelTemplateList, userIdList, () -> {
                                    ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_uploaded_successfully));
                                    // The list is downloaded again before the loading indicator
                                    // closes.
                                    wdRemoteAccount.downloadLabelTemplateList(false, () -> {
                                        LoadingHelper.getInstance().dismiss();
                                        wdRemoteAccount.refreshLabelTemplateList();
                                    });
                                });
                                break;
                        }
                    });
            modeSelectOptionView.setOnDismissListener(o -> {
            }).show();
        }

    }

    private void resetZoom() {
        labelView.setZoomRate(1.0f);
    }

    /**
     * The only start method that sets readOnlyOpen; the preview label stays in the static field
     * until onResume has shown the AI guide.
     */
    public static void startEditorWithPreview(DzActivity parent, PropertyObject label) {
        readOnlyOpen = true;
        pendingPreviewLabel = label;
        launchActivity(EditorActivity.class, parent, null);
    }

    /**
     * Loads srcFile by name, applies the given data sheet once it has loaded, and leads onCreate
     * to open the insert-columns dialog.
     */
    public static void startEditorWithData(DzActivity parent, String srcFile, String dataFile,
                                           String currentSheetName) {
        readOnlyOpen = false;
        pendingFilePath = srcFile;
        pendingDataFile = dataFile;
        pendingDataSheet = currentSheetName;
        launchActivity(EditorActivity.class, parent, null);
    }

    /**
     * Same as startEditorWithData but with an in-memory label instead of a file name.
     */
    public static void startEditorWithLabelData(DzActivity parent, PropertyObject label,
                                           String dataFile, String currentSheetName) {
        readOnlyOpen = false;
        pendingLabel = label;
        pendingDataFile = dataFile;
        pendingDataSheet = currentSheetName;
        launchActivity(EditorActivity.class, parent, null);
    }

    /**
     * Runs on each resume, reapplying string resources to the tool buttons and title options and
     * refreshing the page bar and image buttons.
     */
    private void refreshTexts() {
        updateBorderButton();
        updateBackgroundButton();

        labelSettingView.setTextID(StringIds.DzLabelEditor_label_label);
        multipleButton.setTextID(StringIds.wd_editor_multi_select);
        undoButton.setTextID(StringIds.wd_editor_undo);
        redoButton.setTextID(StringIds.wd_editor_redo);
        lockButton.setTextID(StringIds.wd_editor_lock);
        unlockButton.setTextID(StringIds.wd_editor_unlock);
        upDownButton.setTextID(StringIds.wd_editor_up_down);

        refreshPageInfo();
        setTitleOption(ViewIds.title_opticon, ViewIds.title_opttext, DrawableIds.nav_print, StringIds.DzCommon_print);
        setTitleOption(ViewIds.title_opticon_2, ViewIds.title_opttext_2, DrawableIds.nav_save, StringIds.DzCommon_save);
        setTitleOption(ViewIds.title_opticon_3, ViewIds.title_opttext_3, DrawableIds.nav_saveas, StringIds.DzCommon_save_as);
        setTitleOption(ViewIds.title_opticon_4, ViewIds.title_opttext_4, DrawableIds.nav_more, StringIds.DzCommon_more);
    }

    /**
     * Both fragments share the layout_editor_fragment container. Each is created on first use and
     * afterwards only shown or hidden, so neither is rebuilt when the panels swap. Index 0 shows
     * the function panel and 1 the property panel; any other index throws.
     */
    private void switchPanel(int newIndex) {
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // The function panel is hidden first; case 0 shows it again in the same transaction.
        hideFunctionFragment(trans);
        switch (newIndex) {
            case 0:
                if (functionFragment == null) {
                    functionFragment = new EditorFunctionFragment();
                    functionFragment.setLabel(getCurrentControl());
                    functionFragment.setCancelListener(() -> updateBorderButton());
                    functionFragment.setAiRecognizing(readOnlyOpen);
                    trans.add(ViewIds.layout_editor_fragment, functionFragment);
                } else {
                    trans.show(functionFragment);
                }
                if (propListFragment != null) {
                    trans.hide(propListFragment);
                }
                break;
            case 1:
                if (propListFragment == null) {
                    propListFragment = new EditorPropListFragment();
                    propListFragment.setLabelView(labelView);
                    trans.add(ViewIds.layout_editor_fragment, propListFragment);
                } else {
                    trans.show(propListFragment);
                }
                if (functionFragment != null) {
                    trans.hide(functionFragment);
                }
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + newIndex);
        }
        // commitAllowingStateLoss does not throw when state has already been saved, which matters
        // because this also runs from runnables posted with a delay.
        trans.commitAllowingStateLoss();
    }

    /**
     * Worked example: screen 2000, status bar 80, title 150 and fixed strip 200 give rest = 1770.
     * With heights 800 (operation) and 700 (working) at touch down, dragging up by 300 makes
     * dragOffset -300, so the operation panel becomes 1100, within 280 to 1770, and the working
     * area becomes 400, within 0 to 1570. Each height is clamped on its own.
     */
    private void adjustLayoutHeights() {
        int screenHeight = ScreenUtils.getScreenHeight(this);
        TitleBarHelper.setupStatusBar(this);
        int titleHeight = titleMain.getLayoutParams().height;
        int statusHeight = TitleBarHelper.getBarHeight(this);
        int foHeight = fixedOperationView.getLayoutParams().height;
        int rest = screenHeight - statusHeight - titleHeight;

        float targetOpHeight = operationHeightAtDown - dragOffset;
        targetOpHeight = Math.max(targetOpHeight, foHeight + statusHeight);
        targetOpHeight = Math.min(targetOpHeight, rest);

        ViewGroup.LayoutParams operationParams = operationLayout.getLayoutParams();
        operationParams.height = (int) targetOpHeight;
        operationLayout.setLayoutParams(operationParams);

        float center = workingHeightAtDown + dragOffset;
        center = Math.max(center, 0);
        center = Math.min(center, rest - foHeight);
        setWorkingHeight((int) center);
    }

    /**
     * Writes the current label under a new file name and label name. Bound controls get their
     * resolved data text stored as content and keep it afterwards, while saveLabelFile puts the
     * originals back. Sibling files sharing the old base name, except those containing ".wdfx",
     * are copied into LOCAL_DIR under the new base name; the label is then renamed, reloaded and
     * registered in the local template cache with the old entry's group.
     */
    private void saveLabelAs(String fileName, String name) {
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(StringIds.wd_label_name_cant_empty);
        }
        if (StringUtils.isEmpty(fileName)) {
            return;
        }
        LabelControl label = getCurrentControl();
        List array = label.getChildren2().getItems();
        if (array != null && !array.isEmpty()) {
            for (int i = 0; i < array.size(); i++) {
                Object item = array.get(i);
                if (!(item instanceof ContentControl)) {
                    continue;
                }
                ContentControl cc = (ContentControl) item;
                String colName = cc.getDataColumnName();
                String text;
                if (StringUtils.isEmpty(colName)) {
                    text = cc.getContent();
                } else {
                    text = cc.getContent();
                    if (cc.getDocument().hasDataSource(true) && cc.getContentType() == ContentControl.ContentType.Excel) {
                        text = FormulaUtils.resolveText(label, cc.getDataColumn(), colName, cc.getDegreeOffset(), cc.getDegreeLength());
                    }
                }
                cc.setContent(text);
            }
        }
        String oldFile = label.getFileName();
        if (!StringUtils.isEmpty(oldFile)) {
            String path = FileUtils.getParentPath(oldFile);
            String oldName = FileUtils.getBaseName(oldFile);
            DzArrayList list = FileUtils.listFilesMatching(path, oldName + ".*");
            if (list != null && !list.isEmpty()) {
                String newName = FileUtils.getBaseName(fileName);
                newName = AppPaths.LOCAL_DIR + newName;
                int i = 0, count = list.size();
                while (i < count) {
                    String ext = (String) list.get(i);
                    i += 1;
                    if (!StringUtils.contains(ext, ".wdfx")) {
                        String src = path + ext;
                        // Only the part after the old base name is kept, so for old name "L1" the
                        // file "L1.png" becomes the new base name plus ".png".
                        String dst = newName + ext.substring(oldName.length());
                        FileUtils.copyFile(src, dst);
                    }
                }
            }
        }
        label.setFileName(fileName);
        String backgroundName = label.getBackgroundImageName();
        if (!StringUtils.isEmpty(backgroundName)) {
            // The background is pointed at the copy made above: the new base name plus the old
            // background's extension, loaded from LOCAL_DIR.
            backgroundName = FileUtils.getBaseName(fileName) + FileUtils.getExtensionPart(backgroundName, true);
            label.loadFromPath(AppPaths.LOCAL_DIR + backgroundName);
        }
        if (!StringUtils.isEmpty(name)) {
            label.setLabelName(name);
            label.setInternationalName(name);
        }
        boolean ok;
        if (TextUtils.isEmpty(fileName)) {
            ok = labelView.saveLabel();
        } else {
            ok = labelView.renameLabel(fileName);
        }
        if (ok) {
            // Reloads from the new name; the ribbon flag and commitEdit are applied only if that
            // load succeeded.
            ok = labelView.loadLabelFromName(fileName);
            if (ok) {
                getCurrentControl().setSupportRibbonColor(true);
                labelView.commitEdit(false);
            }
            if (getCurrentControl() != null) {
                WdLabelTemplate wdLabelTemplate = WdLabelTemplateCache.loadTemplateWithFilePath(getCurrentControl().getFileName());
                WdLabelTemplate oldLabelTemplate = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(oldFile);
                if (wdLabelTemplate != null) {
                    String dir = AppPaths.LOCAL_DIR;
                    wdLabelTemplate.direPath = dir;
                    if (oldLabelTemplate != null) {
                        wdLabelTemplate.templateGroup = oldLabelTemplate.templateGroup;
                    }
                    List<WdLabelTemplate> templates = new ArrayList<>();
                    templates.add(wdLabelTemplate);
                    WdLabelTemplateCache.addTemplateList(templates, dir);
                    WdAccountConfiguration.getWdLocalAccount().refreshLabelTemplateList();
                    OpenedLabels.onLabelOpened(fileName);
                }
            }
        }
    }

    /**
     * Runs r at once when nothing changed. Otherwise three buttons: 0 saves to LOCAL_DIR with the
     * current name and runs r only if saving succeeded, 1 runs r without saving, and 2 or any
     * other index cancels.
     */
    private void confirmSaveThen(Runnable r) {
        if (labelView.getDirty()) {
            String fileName = AppPaths.LOCAL_DIR + FileUtils.getFileName(labelView.getFileName());
            List<String> otherButtonTitleArr = new ArrayList<>();
            otherButtonTitleArr.add(ResourceUtils.getString(StringIds.DzCommon_save));
            otherButtonTitleArr.add(ResourceUtils.getString(StringIds.DzCommon_not_save));
            otherButtonTitleArr.add(ResourceUtils.getString(StringIds.DzCommon_cancel_cancel));
            List<Integer> colors = new ArrayList<>();
            colors.add(ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2));
            colors.add(ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
            colors.add(ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
            ConfirmCancelDialog dialog = new ConfirmCancelDialog(ResourceUtils.getString(StringIds.wd_label_change_and_save),
                    otherButtonTitleArr, colors, index -> {
                switch (index) {
                    case 0:
                        if (saveLabelFile(fileName)) {
                            r.run();
                        }
                        break;

                    case 1:
                        r.run();
                        break;

                    case 2:
                    default:
                        break;
                }
            });
            dialog.show(getSupportFragmentManager(), "ConfirmCancelDialog");
        } else {
            r.run();
        }
    }

    /**
     * Saves the label to newFile, or in place when newFile is empty. Bound controls temporarily
     * get their resolved data text so the file holds current values; their original contents are
     * cached and put back after a successful save, then the edit is committed and the template
     * cache entry is refreshed.
     */
    private boolean saveLabelFile(String newFile) {
        Map<ContentControl, String> cache = new HashMap<>();
        LabelControl label = labelView.getLabelControl();
        for (Object obj : label.getChildren2()) {
            if (!(obj instanceof ContentControl)) {
                continue;
            }
            ContentControl cc = (ContentControl) obj;
            String colName = cc.getDataColumnName();
            String text;
            if (StringUtils.isEmpty(colName)) {
                text = cc.getContent();
            } else {
                text = cc.getContent();
                cache.put(cc, text);
                if (cc.getDocument().hasDataSource(true) && cc.getContentType() == ContentControl.ContentType.Excel) {
                    text = FormulaUtils.resolveText(label, cc.getDataColumn(), colName, cc.getDegreeOffset(), cc.getDegreeLength());
                }
            }
            cc.setContent(text);
        }
        String oldFile = labelView.getFileName();
        // Sibling files are copied only when the old path does not contain "Local".
        if (!StringUtils.isEmpty(oldFile) && !StringUtils.contains(oldFile, "Local")) {
            String targetPath = FileUtils.getParentPath(oldFile);
            String oldName = FileUtils.getBaseName(oldFile);
            DzArrayList list = FileUtils.listFilesMatching(targetPath, oldName + ".*");
            if (list != null && !list.isEmpty()) {
                String newName = FileUtils.getParentPath(newFile) + FileUtils.getBaseName(newFile);
                int i = 0, count = list.size();
                while (i < count) {
                    String ext = (String) list.get(i);
                    i += 1;
                    String src = targetPath + ext;
                    String dst = newName + ext.substring(oldName.length());
                    FileUtils.copyFile(src, dst);
                }
            }
        }
        boolean ok;
        if (TextUtils.isEmpty(newFile)) {
            ok = labelView.saveLabel();
        } else {
            ok = labelView.renameLabel(newFile);
        }
        if (!ok) {
            return false;
        }
        // No bound control was changed, so there is nothing to restore; otherwise the block below
        // restores the cached contents before the same commit and cache update.
        if (cache.isEmpty()) {
            labelView.commitEdit(false);
            if (getCurrentControl() != null) {
                // An existing entry for the old path is copied and given the label's current
                // names; otherwise the entry is loaded from the new path.
                WdLabelTemplate oldTemplate = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(oldFile);
                WdLabelTemplate wdLabelTemplate;
                if (oldTemplate != null) {
                    wdLabelTemplate = new WdLabelTemplate();
                    oldTemplate.copy(wdLabelTemplate);
                    wdLabelTemplate.templateName = getCurrentControl().getLabelName();
                    wdLabelTemplate.internationalName = getCurrentControl().getInternationalName();
                } else {
                    wdLabelTemplate = WdLabelTemplateCache.loadTemplateWithFilePath(getCurrentControl().getFileName());
                }
                if (wdLabelTemplate != null) {
                    String dir = AppPaths.LOCAL_DIR;
                    wdLabelTemplate.direPath = dir;
                    List<WdLabelTemplate> array = new ArrayList<>();
                    array.add(wdLabelTemplate);
                    WdLabelTemplateCache.addTemplateList(array, dir);
                    WdAccountConfiguration.getWdLocalAccount().refreshLabelTemplateList();
                    OpenedLabels.onLabelOpened(newFile);
                }
            }
            return true;
        }
        for (Map.Entry<ContentControl, String> entry : cache.entrySet()) {
            ContentControl cc = entry.getKey();
            String text = entry.getValue();
            cc.setContent(text);
        }
        labelView.commitEdit(false);
        if (getCurrentControl() != null) {
            WdLabelTemplate oldTemplate = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(oldFile);
            WdLabelTemplate wdLabelTemplate;
            if (oldTemplate != null) {
                wdLabelTemplate = new WdLabelTemplate();
                oldTemplate.copy(wdLabelTemplate);
                wdLabelTemplate.templateName = getCurrentControl().getLabelName();
                wdLabelTemplate.internationalName = getCurrentControl().getInternationalName();
            } else {
                wdLabelTemplate = WdLabelTemplateCache.loadTemplateWithFilePath(getCurrentControl().getFileName());
            }
            if (wdLabelTemplate != null) {
                String dir = AppPaths.LOCAL_DIR;
                wdLabelTemplate.direPath = dir;
                List<WdLabelTemplate> array = new ArrayList<>();
                array.add(wdLabelTemplate);
                WdLabelTemplateCache.addTemplateList(array, dir);
                WdAccountConfiguration.getWdLocalAccount().refreshLabelTemplateList();
                OpenedLabels.onLabelOpened(newFile);
            }
        }
        return true;
    }

    @Override
    public void navigateBack() {
        // Leaving runs only once the unsaved-changes prompt lets it through: undoTo(UndoType.None)
        // is applied, the label's files and the TEMP_DIR "LinShi" directory are removed,
        // confirm(null) is called and then the inherited navigateBack.
        confirmSaveThen(() -> {
            labelView.undoTo(DzChangeEngine.UndoType.None);
            LabelControl.cleanupLabelFiles(labelView.getFileName());
            FileOps.deleteDir(FileUtils.appendSeparator(AppPaths.TEMP_DIR + "LinShi"));
            confirm(null);
            super.navigateBack();
        });
    }

    @Override
    public boolean setText(BaseControl control, String content, TextApplier.TextCallback listener) {
        // Requests within 500 ms of the last opened dialog are refused with false. A dialog at
        // 1000 ms blocks a request at 1300 ms but allows one at 1600 ms.
        if (System.currentTimeMillis() - lastInputTime < 500) {
            return false;
        }
        // The typed text reaches the listener with null as its first argument.
        DzDialogFragment.safeShow(this, new InputContentFragmentDialog(null, content, false, text -> {
            if (listener != null) {
                listener.onText(null, text);
            }
        }));
        lastInputTime = System.currentTimeMillis();
        return true;
    }

    @Override
    public boolean resolveValue(BaseControl control, GlobalManager2.Consumer callback) {
        // Requests the camera permission for scanning; on success the scanner starts and its
        // result goes to callback, and on failure an alert shows the message. The method returns
        // true at once and the value arrives later.
        PrinterPermissionHelper.PrinterCallback actionCallback = new PrinterPermissionHelper.PrinterCallback() {
            @Override
            public void onFailed(String msg) {
                AlertView modeSelectOptionView = new AlertView(null, msg,
                        ResourceUtils.getString(StringIds.str_close), null,
                        null, EditorActivity.this, AlertView.Style.Alert,
                        null);
                modeSelectOptionView.show();
            }

            @Override
            public void onSuccess() {
                new ScanLauncher().start(EditorActivity.this, new ScanHelper.ScanCallback() {
                    @Override
                    public void onResult(ScanHelper.ScanResult result) {
                        if (callback == null) {
                            return;
                        }
                        callback.accept(result);
                    }
                });
            }
        };
        PrinterPermissionHelper.requestScanCamera(this, actionCallback);
        return true;
    }

    @Override
    public boolean selectDataColumn(BaseControl control, Object key, Iterable data,
                                    int current, GlobalManager2.SelectListener listener) {
        showDataColumnPicker(control, listener);
        // The advanced column picker is opened, yet false is returned.
        return false;
    }

    /**
     * The Uri is resolved to a local file path; nothing happens unless that file exists and the
     * control is an ImageControl. The crop result is copied to TEMP_DIR "Temp.png", the same path
     * each time, loaded as the thumbnail, and the control's content becomes the label base name
     * plus the imported suffix.
     */
    @Override
    public void setImage(BaseControl control, Uri src) {
        if (control == null || src == null) {
            return;
        }
        String dst = FileUtils.resolveUriPath(this, src, true);
        if (!FileUtils.isExistingFile(dst) || !(control instanceof ImageControl)) {
            return;
        }
        ImageControl imageControl = (ImageControl) control;
        DzImageCropActivity.start(this, dst, new ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                String cropped = (String) data;
                String target = AppPaths.TEMP_DIR + "Temp.png";
                if (!FileUtils.copyFile(cropped, target)) {
                    return;
                }
                ImportResult result = imageControl.loadThumbnail(target);
                if (result == null) {
                    return;
                }
                String content = FileUtils.getBaseName(getCurrentControl().getFileName()) + result.suffix;
                imageControl.setContent(content);
            }
        });
    }

    @Override
    public boolean selectColumn(BaseControl control, Object key, Iterable src, int current,
                                    GlobalManager2.SelectListener listener) {
        List<String> data = new ArrayList<>();
        int count = 0;
        if (src != null) {
            // Strings are shown as they are and NameValueItem entries by item name; every entry
            // counts towards count even if it adds no text.
            for (Object obj : src) {
                if (obj instanceof String) {
                    data.add((String)obj);
                } else if (obj instanceof NameValueItem) {
                    data.add(Objects.toString(((NameValueItem) obj).itemName));
                }
                count += 1;
            }
        }
        int index = current;
        // -1 selects the last counted entry, for example index 2 of three.
        if (index == -1) {
            index = count - 1;
        }
        OptionsPickerView dialog = new ColorPickerBuilder(this, ((position, option2, option3, view) -> {
            if (key instanceof Integer) {
                int intKey = (Integer) key;
                // For the data-column property, a position at or past the sheet's header count
                // opens the advanced column picker instead; with 3 headers, position 3 opens it
                // and positions 0 to 2 go to the listener. Other keys report the position to the
                // listener.
                if (intKey != StringIds.DzLabelEditor_dataColumn_prop_name || position < getCurrentControl().getDataInfo().mSheet.headers.size()) {
                    if (listener != null) {
                        listener.onSelected(this, position);
                    }
                    return;
                }
                showDataColumnPicker(control, listener);
            } else {
                if (listener != null) {
                    listener.onSelected(this, position);
                }
            }
        }))
                .setHighlightColor(0xffFF0000)
                .setSelectedIndex(index)
                .setParent((ViewGroup) ViewUtils.getActivityContentRoot(this))
                .build();
        dialog.setNPicker(data, null, null);
        dialog.show();
        return true;
    }

    @Override
    public void onSelect(int pos) {
    }

    /**
     * Moves both listeners from the replaced label and its selection manager to the new one, so
     * events from a label no longer shown stop arriving here. The panels are then pointed at the
     * new label and fully refreshed.
     */
    @Override
    public void onControlChanged(LabelView view, LabelControl oldValue, LabelControl newValue) {
        if (oldValue != null) {
            oldValue.onDetached(selectionListener);
            oldValue.getSelectionManager().onDetached(selectionListener);
            oldValue.getSelectionManager().removeListener(editorListener);
        }
        if (newValue != null) {
            newValue.onAttached(selectionListener);
            newValue.getSelectionManager().onAttached(selectionListener);
            newValue.getSelectionManager().addListener(editorListener);
        }
        // The panels edit the label now shown, not the one it replaced.
        if (functionFragment != null) functionFragment.setLabel(newValue);
        if (propListFragment != null) propListFragment.setLabelView(labelView);
        refreshSelection(null);
        // -1 has every bit set, so both the multi-select icon and the page bar refresh.
        applyPendingRefresh(-1);
    }

    @Override
    public boolean onIndex(int action, Object param) {
        // Action 1001 switches the property panel to its new barcode UI and 1002 redraws the
        // label; other actions are ignored, and false is returned in each case.
        if (action == 1001) {
            propListFragment.setNewBarcodeUi(true);
            updateVisibleControlTypes();
        } else if (action == 1002) {
            labelView.refreshView(true);
        }
        return false;
    }

    @Override
    public void onControlTapped(LabelView view, BaseControl.HitTestResult control) {
    }

    /**
     * Stores listener and opens the image-only picker. The result arrives in cropImageLauncher
     * from onCreate, goes through the crop screen and reaches the stored listener once. If
     * launching throws, the listener is dropped and false is returned.
     */
    @Override
    public boolean accept(BaseControl control, GlobalManager2.SelectListener listener) {
        try {
            pendingBitmapCallback = listener;
            cropImageLauncher.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
            return true;
        } catch (Exception e) {
            pendingBitmapCallback = null;
            logger.error("EditorActivity selectBitmap error:" + e);
            return false;
        }
    }

    @Override
    public boolean clearValue(BaseControl control, GlobalManager2.SelectListener listener) {
        // Cancel and OK from the logo list are passed straight on to listener when one is given.
        LogoListActivity.start(this, true, new ActivityCallback() {
            @Override
            public void onCancel(Activity activity) {
                if (listener == null) {
                    return;
                }
                listener.onCancel(activity);
            }

            @Override
            public void onOk(Activity activity, Object data) {
                if (listener == null) {
                    return;
                }
                listener.onSelected(activity, data);
            }
        });
        return true;
    }

    @Override
    public boolean selectImageColumn(BaseControl control, Object key, Iterable src, int current,
                                    GlobalManager2.SelectListener listener) {
        List<String> data = new ArrayList<>();
        int count = 0;
        if (src != null) {
            for (Object item : src) {
                // Only CITText and CITScan get a display label; other entries still count towards
                // count.
                if (item instanceof ContentControl.ContentInputType) {
                    ContentControl.ContentInputType dataItem = (ContentControl.ContentInputType) item;
                    if (dataItem == ContentControl.ContentInputType.CITText) {
                        data.add("普通");
                    } else if (dataItem == ContentControl.ContentInputType.CITScan) {
                        data.add("扫码");
                    }
                }
                count += 1;
            }
        }
        // -1 selects the last counted entry.
        int index = (current == -1) ? count - 1 : current;
        OptionsPickerView dialog = new ColorPickerBuilder(this, ((position, option2, option3, view) -> {
            if (listener != null) {
                listener.onSelected(this, position);
            }
        }))
                .setHighlightColor(0xffFF0000)
                .setSelectedIndex(index)
                .setParent((ViewGroup) ViewUtils.getActivityContentRoot(this))
                .build();
        dialog.setNPicker(data, null, null);
        dialog.show();
        return true;
    }

    /**
     * The two result launchers are registered before initViews and before the activity starts, as
     * registerForActivityResult requires.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_editor);
        backgroundImageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> applyBackgroundImage(uri));
        // The picked picture is resolved to a file path and cropped; the crop's path goes to
        // pendingBitmapCallback, which is then cleared. A missing file or an absent callback ends
        // the chain without effect.
        cropImageLauncher = registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
            String src = FileUtils.resolveUriPath(this, uri, true);
            if (!FileUtils.isExistingFile(src)) {
                return;
            }
            DzImageCropActivity.start(this, src, new ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object data) {
                    String dst = (String) data;
                    if (pendingBitmapCallback == null) {
                        return;
                    }
                    pendingBitmapCallback.onSelected(EditorActivity.this, dst);
                    pendingBitmapCallback = null;
                }
            });
        });
        initViews();
        // The handler on the static piExcelReceived stores the shared file's path under SHARE_DIR.
        // onPause clears the path and onResume shows the offer dialog, so only files received
        // while the activity was paused are offered.
        ShareServerActivity.piExcelReceived.addHandler(excelReceivedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case ShareServerActivity.WhatExcelReceived:
                        excelReceivedPath = AppPaths.SHARE_DIR + FileUtils.getFileName((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        });
        // The working area starts at 45 percent of the screen height, 900 pixels on a 2000-pixel
        // screen.
        setWorkingHeight((int) (ScreenUtils.getScreenHeight(this) * 0.45));
        // Both data launches end here: initViews has already used these fields, so they are
        // cleared and the insert-columns dialog opens.
        if (pendingLabel != null || pendingFilePath != null) {
            pendingLabel = null;
            pendingFilePath = null;
            pendingDataFile = null;
            pendingDataSheet = null;
            showInsertDataColumn();
        }
        showGuideTips();
    }

    public EditorActivity() {
        super();
    }

    /**
     * Path of a data file just received through sharing; null after each pause, see onCreate.
     */
    private String excelReceivedPath;
    private Handler excelReceivedHandler;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler added in onCreate is removed from the static registration.
        ShareServerActivity.piExcelReceived.removeHandler(excelReceivedHandler);
        GuideManager.removeOverlay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        excelReceivedPath = null;
    }

    /**
     * Redo can also change the background or border image, so both buttons are refreshed after
     * fireChanged notifies the listeners.
     */
    public void onRedoClick(View v) {
        labelView.redo();
        getCurrentControl().fireChanged();
        updateBackgroundButton();
        updateBorderButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplies texts and redraws the label, then fireChanged makes the listeners resync the
        // panels.
        refreshTexts();
        labelView.refreshView(false);
        getCurrentControl().fireChanged();
        if (!StringUtils.isEmpty(excelReceivedPath)) {
            showExcelReceivedDialog();
        }
        if (pendingPreviewLabel != null && functionFragment != null) {
            // The AI guide waits 500 ms for the function panel; pendingPreviewLabel is cleared
            // only when the guide was shown, so a panel not yet resumed gets another try on a
            // later resume.
            ViewHandlers.getMainHandler().postDelayed(() -> {
                if (functionFragment.isResumed()) {
                    functionFragment.showAiGuide();
                    pendingPreviewLabel = null;
                }
            }, 500);
        }
    }

    /**
     * Flips between Single and Multiple; setting multiSelectMode first lets updateMultiSelectIcon
     * show its toast when the mode change reaches selectionListener.
     */
    public void onSingleMultiClick(View v) {
        multiSelectMode = true;
        SelectionManager mng = labelView.getSelectionManager();
        if (mng.getMode() == SelectionManager.SelectionMode.Single) {
            labelView.getSelectionManager().setMode(SelectionManager.SelectionMode.Multiple);
        } else {
            labelView.getSelectionManager().setMode(SelectionManager.SelectionMode.Single);
        }
    }

    public void onToolBtnCopyClick(View view) {
        SelectionManager manager = labelView.getSelectionManager();
        ItemCollection col = manager.getControls();
        List<BaseControl> list = new ArrayList<>();
        // The selection is walked from last to first; copies that cannot be made or added are
        // skipped.
        for (int i = col.size() - 1; i >= 0; i--) {
            Object obj = col.get(i);
            if (!(obj instanceof BaseControl)) {
                continue;
            }
            BaseControl old = (BaseControl) obj;
            BaseControl ctrl = old.copy();
            if (ctrl == null) {
                continue;
            }
            // Place the copy one grid step further, snapped to the grid.
            final float x1 = old.getX();
            final float y1 = old.getY();
            float gridSize = LabelViewSettings.defaultInstance.getEffectiveGridSize();
            // Each coordinate moves to the first grid line strictly beyond the original. With grid
            // 2, x 3.3 gives floor(5.3 / 2) = 2, so x 4; y 4 gives floor(6 / 2) = 3, so y 6.
            double x2 = Math.floor((x1 + gridSize) / gridSize);
            float y2 = (float)(Math.floor((y1 + gridSize) / gridSize) * gridSize);
            ctrl.setX((float) (x2 * gridSize));
            ctrl.setY(y2);

            boolean added = old.getParent().addChild(ctrl);
            if (!added) {
                continue;
            }
            ctrl.setDirty(true);
            list.add(ctrl);
        }
        // The copies replace the selection and movement locking is switched off, with a toast only
        // when it was on.
        if (!list.isEmpty()) {
            manager.clearSelection();
            for (BaseControl ctrl : list) {
                manager.select(ctrl);
            }
            boolean changed = getCurrentControl().setLockMovement(false);
            if (changed) {
                ToastUtils.show(StringIds.DzLabelEditor_lockMovement_is_unlocked);
            }
        }
    }

    /**
     * Removes all selected controls and notifies the listeners.
     */
    public void onToolBtnDeleteClick(View v) {
        LabelControl control = getCurrentControl();
        control.deleteSelectedControl();
        getCurrentControl().fireChanged();
    }

    /**
     * Only the first selected control decides which panel opens.
     */
    public void onToolBtnMoveClick(View view) {
        SelectionManager manager = labelView.getSelectionManager();
        ItemCollection col = manager.getControls();
        List list = col.getItems();
        if (list == null || list.isEmpty()) {
            return;
        }
        BaseControl ctrl = (BaseControl) list.get(0);
        if (ctrl.getParent() instanceof TableControl) {
            showTablePropList();
        } else {
            showPropList();
        }
    }

    public void onToolBtnParamClick(View view) {
        showParamPanel();
    }

    public void onToolBtnRotateClick(View view) {
        SelectionManager manager = labelView.getSelectionManager();
        ItemCollection col = manager.getControls();
        List<BaseControl> list = col.getItems();
        for (BaseControl ctrl : list) {
            // Direction steps by 90 degrees and wraps after 270, so 270 becomes 0.
            int index = ctrl.getDirection().value() + 90;
            if (index > 270) {
                index = 0;
            }
            ctrl.setDirectionIndex(index);
        }
    }

    /**
     * Size changes go through the label's selection manager, so they apply to every selected
     * control.
     */
    public void onToolBtnZoomInClick(View view) {
        getCurrentControl().getSelectionManager().increaseSize();
    }

    public void onToolBtnZoomOutClick(View view) {
        getCurrentControl().getSelectionManager().decreaseSize();
    }

    /**
     * countMatching(false) is applied to the label and a toast reports the children unlocked;
     * onLockClick is its counterpart with true.
     */
    public void onUnLockClick(View v) {
        LabelControl control = getCurrentControl();
        control.countMatching(false);
        ToastUtils.show(StringIds.wd_lockMovement_children_unlocked);
    }

    public void onUndoClick(View v) {
        labelView.undo();
        getCurrentControl().fireChanged();
        updateBackgroundButton();
        updateBorderButton();
    }

    /**
     * Jumps to the last page: on page 2 of 7 the offset is +5.
     */
    public void onEditorEndClick(View view) {
        PageInfo pageInfo = getCurrentControl().getPageRange();
        labelView.beginUpdate();
        int offset = pageInfo.mPageMax - pageInfo.mPageNo;
        LabelControl ctrl = getCurrentControl();
        ctrl.turnPage(offset);
        labelView.endUpdate();
    }

    /**
     * One page back; onEditorRightClick moves one page forward the same way.
     */
    public void onEditorLeftClick(View view) {
        labelView.beginUpdate();
        int offset = -1;
        LabelControl ctrl = getCurrentControl();
        ctrl.turnPage(offset);
        labelView.endUpdate();
    }

    /**
     * Without a data source the page number dialog opens. With one, a preview dialog lets the user
     * pick a record, and its first selected value is the target page; on page 3, picking 8 turns
     * by +5. An empty or null result does nothing.
     */
    public void onEditorPageClick(View view) {
        LabelControl ctrl = labelView.getLabelControl();
        if (ctrl == null) {
            return;
        }
        boolean bounded = ctrl.hasDataSource(false);
        if (!bounded) {
            showGotoPageDialog();
        } else {
            DataSelectPreviewDialog dialog = new DataSelectPreviewDialog(this, ctrl, PreViewType.SingleSelect, null, null, result -> {
                if (result == null) {
                    return;
                }
                if (result.selected == null || result.selected.isEmpty()) {
                    return;
                }
                int seq = (Integer) result.selected.get(0);
                int currPage = ctrl.getCurrentPageNo();
                int offset = seq - currPage;
                labelView.beginUpdate();
                ctrl.turnPage(offset);
                labelView.endUpdate();
            });
            dialog.show(getSupportFragmentManager(), "DataSelectPreviewDialog");
        }
    }

    public void onEditorRightClick(View view) {
        labelView.beginUpdate();
        int offset = 1;
        LabelControl ctrl = getCurrentControl();
        ctrl.turnPage(offset);
        labelView.endUpdate();
    }

    /**
     * Jumps to page 1: on page 5 the offset is -4.
     */
    public void onEditorStartClick(View view) {
        PageInfo pageInfo = getCurrentControl().getPageRange();
        labelView.beginUpdate();
        int offset = 1 - pageInfo.mPageNo;
        LabelControl ctrl = getCurrentControl();
        ctrl.turnPage(offset);
        labelView.endUpdate();
    }

    public void onLabelFunctionClick(View view) {
        showFunctionMenu(view, true);
    }

    public void onLockClick(View v) {
        LabelControl control = getCurrentControl();
        control.countMatching(true);
        ToastUtils.show(StringIds.wd_lockMovement_children_locked);
    }

    /**
     * Both refresh hooks return early when labelView has not been assigned yet, since only
     * initViews sets it.
     */
    @Override
    public void refreshLabelOnResume() {
        super.refreshLabelOnResume();
        if (labelView == null) {
            return;
        }
        labelView.refreshView(false);
    }

    @Override
    public void refreshLabelOnBack() {
        if (labelView == null) {
            return;
        }
        labelView.refreshView(false);
    }
}
