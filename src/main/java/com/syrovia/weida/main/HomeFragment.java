/*
 * Shows the most recently opened label on the home screen, with a preview, name and size line,
 * page navigation and a grid of action buttons; when no label has been opened it shows a
 * placeholder that creates a new label. refresh rebuilds both the grid and the preview. It runs
 * when the view is created and on each opened-labels or login event; those handlers are added in
 * onCreateView and removed in onDestroy. labelChangeListener is moved onto whichever LabelControl
 * the viewer shows. Its events are merged into pendingRefreshFlags and handled once after a short
 * delay: bit 0x1000 refreshes page info, and bit 1 saves a dirty label. Page changes wrap turnPage
 * in beginUpdate and endUpdate on the viewer.
 */
package com.syrovia.weida.main;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.control.ContentControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.editor.label.view.LabelView;
import com.syrovia.editor.label.data.PageInfo;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.DzInputDialog;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weida.base.BaseFragment;
import com.syrovia.weida.view.ImageTextView;

import java.util.ArrayList;
import java.util.Collections;

import app.observe.ChangeEvent;
import app.observe.ChangeEvent2;
import app.observe.ChangeObserver;
import app.res3.ScanHelper;
import app.res3.ScanLauncher;
import com.syrovia.weidacore.main.EditorActivity;
import com.syrovia.weidacore.view.CommonTemplateDialog;
import java.util.List;

/**
 * The OnClickListener part handles only the template and scan title views that bindViews
 * registers; all other views get their own listeners.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    MainActivity mainActivity;

    private IOSTextView commonTemplateView;
    private IOSImageView scanView;
    private LinearLayout nullLayout;
    private LinearLayout mainNullView;
    private TextView mainNullText;
    private LinearLayout shownLabelLayout;
    private LinearLayout pageContainer;
    private LinearLayout functionLayout;

    LabelView labelViewer;
    private AutoScaleTextView labelName;
    private AutoScaleTextView labelSize;

    private IOSImageView pageLeftView;
    private IOSImageView pageRightView;
    private IOSTextView pageInfoView;

    /**
     * Fixed pixel size of each function button, used both for sizing cells and for working out how
     * many fit in a row.
     */
    private final int cellWidth = 216;
    private final int cellHeight = 216;

    private Handler openedListener;
    private Handler loginListener;

    /**
     * Maps label events to refresh bits: 1 for set or layout changes, 0x1000 for changes to the
     * page-info property; addRefreshFlags merges them.
     */
    final ChangeObserver labelChangeListener = new ChangeObserver() {
        @Override
        public void onChanged(ChangeEvent ce) {
            if (ce.isSetChange()) addRefreshFlags(1);
        }

        @Override
        public void onChangeRequest(ChangeEvent2 ce) {
            if (ce.source == LabelControl.pageInfoProperty) addRefreshFlags(0x1000);
            if (ce.isLayoutChanged()) addRefreshFlags(1);
        }
    };

    private void updateTitles() {
        commonTemplateView.setText(R.string.label_common_folder);
        mainNullText.setText(R.string.str_click_to_new);
    }

    /**
     * Rebuilds the button grid, then reloads the preview; passing null to refreshLabelView always
     * forces a reload from the file name.
     */
    final void refresh() {
        refreshRecentLabels();
        refreshLabelView(null);
    }

    /**
     * Without a page range the page bar is hidden. Otherwise the text and enabled state come from
     * PageInfo, and updatePageButtons recolours the arrows.
     */
    private void updatePageInfo() {
        PageInfo pageInfo = getLabelControl().getPageRange();
        if (pageInfo == null) {
            pageContainer.setVisibility(View.GONE);
        } else {
            ViewUtils.setText((TextView) pageContainer.findViewById(R.id.tv_pageinfo), pageInfo.toString());
            pageContainer.findViewById(R.id.iv_pageleft).setEnabled(pageInfo.canPrev());
            pageContainer.findViewById(R.id.iv_pageright).setEnabled(pageInfo.canNext());
            pageContainer.setVisibility(View.VISIBLE);
            updatePageButtons();
        }
    }

    /**
     * Lays the buttons out in a grid. E.g. screen 1080 with 32 px side margins leaves 1016 px, so
     * 1016 / 216 = 4 per row; 6 buttons give 4 columns and ceil(1.5) = 2 rows. The gap is (1016 -
     * 864) / 5 = 30 and the layout is 432 px high. With no buttons, columnCount is 0, 0.0 / 0 is
     * NaN, rowCount casts to 0, and the loop is skipped.
     */
    final void refreshRecentLabels() {
        if (OpenedLabels.getOpenedLabels().size() <= 0) {
            nullLayout.setVisibility(View.VISIBLE);
            shownLabelLayout.setVisibility(View.GONE);
        } else {
            nullLayout.setVisibility(View.GONE);
            shownLabelLayout.setVisibility(View.VISIBLE);
            functionLayout.removeAllViews();
            List<ImageTextView> cellViews = buildFunctionButtons();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) functionLayout.getLayoutParams();
            int screenWidth = ScreenUtils.getScreenWidth(getActivity());
            int spaceForCell = screenWidth - layoutParams.leftMargin - layoutParams.rightMargin;
            int cellCountPerRow = spaceForCell / cellWidth;
            int cellCount = cellViews.size();
            int columnCount = Math.min(cellCountPerRow, cellCount);
            int rowCount = (int) Math.ceil(1.0 * cellCount / columnCount);
            int space = (spaceForCell - columnCount * cellWidth) / (columnCount + 1);

            layoutParams.height = rowCount * cellHeight;
            LinearLayout rowLayout = null;
            for (int i = 0; i < cellCount; i++) {
                // Column 0 starts a new row, so rowLayout is always set by the first pass before
                // it is used.
                int column = i % columnCount;
                if (column == 0) {
                    rowLayout = new LinearLayout(mainActivity);
                    functionLayout.addView(rowLayout);
                }
                ImageTextView cellView = cellViews.get(i);
                rowLayout.addView(cellView);

                layoutParams = (LinearLayout.LayoutParams) cellView.getLayoutParams();
                layoutParams.width = cellWidth;
                layoutParams.height = cellHeight;
                // Only the last cell also gets a right margin, giving columnCount + 1 equal gaps
                // across the row.
                if (column == columnCount - 1) {
                    layoutParams.setMargins(space, 0, space, 0);
                } else
                    layoutParams.setMargins(space, 0, 0, 0);
            }
        }
    }

    /**
     * Order is new, edit, print, optional delete, share, optional upload, giving 4 to 6 buttons.
     * Delete and upload appear only when the label info allows them, and the list is empty when
     * the recent label's info can't be loaded.
     */
    private List<ImageTextView> buildFunctionButtons() {
        List<ImageTextView> functionButtons = new ArrayList<>();
        LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(OpenedLabels.getRecentOpened());
        if (labelInfo != null) {
            ImageTextView newLabelBtn = createFunctionView(R.drawable.main_new, R.string.str_new);
            newLabelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    createNewLabel();
                }
            });
            functionButtons.add(newLabelBtn);
            ImageTextView editorButton = createFunctionView(R.drawable.main_edit,
                    R.string.dzview_str_edit);
            editorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editLabel();
                }
            });
            functionButtons.add(editorButton);
            ImageTextView printButton = createFunctionView(R.drawable.main_print, R.string.main_func_print);
            printButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    printLabel();
                }
            });
            functionButtons.add(printButton);
            if (labelInfo.canDelete()) {
                ImageTextView deleteButton = createFunctionView(R.drawable.main_delete,
                        R.string.str_delete);
                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteLabel();
                    }
                });
                functionButtons.add(deleteButton);
            }
            ImageTextView shareButton = createFunctionView(R.drawable.main_share, R.string.main_func_share);
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shareLabel();
                }
            });
            functionButtons.add(shareButton);
            if (labelInfo.canUpload()) {
                ImageTextView uploadButton = createFunctionView(R.drawable.main_upload, R.string.main_func_upload);
                uploadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        uploadLabel();
                    }
                });
                functionButtons.add(uploadButton);
            }
        }
        return functionButtons;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Assumes the host is a MainActivity; mainActivity is later used for dialogs, scanning and
        // uploads.
        mainActivity = (MainActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_layout_home, container, false);
        bindViews(view);
        updateTitles();
        // These handlers call refresh on each opened-labels change; the login handler below also
        // checks that the fragment is still attached first.
        openedListener = ViewHandlers.createHandler(new ViewHandlers.OnEventListener() {
            @Override
            protected void onEvent(Object event, Object data) {
                refresh();
            }

        });
        OpenedLabels.piOpenedChange.addHandler(openedListener);
        loginListener = ViewHandlers.createHandler(new ViewHandlers.OnEventListener() {
            @Override
            protected void onEvent(Object event, Object data) {
                if (getActivity() != null) {
                    refresh();
                }
            }

        });
        LoginManager.piLoginChanged.addHandler(loginListener);

        // Initial fill; bindViews has already run, so all views used by refresh exist.
        refresh();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OpenedLabels.piOpenedChange.removeHandler(openedListener);
        LoginManager.piLoginChanged.removeHandler(loginListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws the shown label on return to the screen without reloading it from file.
        if (labelViewer != null) {
            labelViewer.refreshView(false);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_common_template_view) {//显示通用模板对话框
            showTemplateDialog();
        } else if (viewId == R.id.title_scan_view) {//扫描
            scanCode();
        }
    }

    /**
     * Accepts only a number from 1 to mPageMax; non-numbers and out-of-range values return false.
     * turnPage takes a relative step, so going from page 2 to page 5 turns by +3. sJumpPage is set
     * to true here and false in the single-step moves.
     */
    private void showPageNoDialog() {
        final PageInfo pageInfo = getLabelControl().getPageRange();
        if (pageInfo == null) return;

        DzInputDialog.InputInfo item = new DzInputDialog.InputInfo(R.string.DzLabelEditor_pageNo_prop_name, pageInfo.mPageNo + "",
                com.syrovia.view.ResourceUtils.getText(R.string.DzLabelEditor_pageNo_prop_name), DzInputDialog.InputTypeNumber);

        DzInputDialog.show(getActivity(), R.string.DzLabelEditor_pageNo_prop_name, null, item, new DzInputDialog.Callback() {
            @Override
            public boolean confirm(DzInputDialog dlg) {
                try {
                    int pageNo = Integer.parseInt(dlg.mEditor.getText().toString());
                    if (pageNo > 0 && pageNo <= pageInfo.mPageMax) {
                        if (pageNo != pageInfo.mPageNo) {
                            ContentControl.sJumpPage = true;
                            labelViewer.beginUpdate();
                            getLabelControl().turnPage(pageNo - pageInfo.mPageNo);
                            labelViewer.endUpdate();
                        }
                        return true;
                    }
                } catch (NumberFormatException e) {
                    // 输入的不是数字
                }
                return false;
            }

        });

    }

    private void showTemplateDialog() {
        CommonTemplateDialog dialog = new CommonTemplateDialog(mainActivity);
        dialog.show(getChildFragmentManager(), "CommonTemplate");
    }

    /**
     * Reloads the info from the viewer's current file name; refresh runs only in the success
     * callback, so a failed delete leaves the screen unchanged.
     */
    final void deleteLabel() {
        final LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(labelViewer.getFileName());
        if (labelInfo != null) {
            LabelsManager.batchDeleteLabels(mainActivity, Collections.singletonList(labelInfo), new LabelsManager.BatchDeleteLabelsCallback() {
                @Override
                public void onSuccess() {
                    // The view refreshes only when the delete succeeded.
                    refresh();
                }

            });
        } else {
            com.syrovia.common.ToastUtils.show(com.syrovia.view.ResourceUtils.getString(R.string.tip_invalid_file));
        }
    }

    final void editLabel() {
        // Opens the editor with no result callback; the screen is updated later through the
        // opened-labels handler.
        EditorActivity.startEditorForFile((MainActivity) getActivity(), null);
    }

    /**
     * Steps back one page; beginUpdate and endUpdate bracket the page turn on the viewer.
     */
    final void moveToPrevPage() {
        ContentControl.sJumpPage = false;
        labelViewer.beginUpdate();
        getLabelControl().turnPage(-1);
        labelViewer.endUpdate();
    }

    /**
     * beginUpdate comes first, and every path, including the early return for a missing label,
     * ends with endUpdate. Labels with a data source open a row picker, and its callback refreshes
     * only if the same label is still shown; other labels get the page-number dialog.
     */
    final void openDataSelectPreview() {
        labelViewer.beginUpdate();
        final LabelControl label = labelViewer.getLabelControl();
        if (label == null) {
            labelViewer.endUpdate();
            return;
        }

        if (label.hasDataSource(false))
            DataSelectPreViewActivity.start(getActivity(), label,
                    DataSelectPreViewActivity.PreViewType.SingleSelect, null, new DzActivity.ResultCallback() {
                        @Override
                        public void onResult(Activity activity, Object data) {
                            if (data != null && label == getLabelControl()) {
                                labelViewer.refreshView(false);
                            }
                        }
                    });
        else
            showPageNoDialog();
        labelViewer.endUpdate();
    }

    /**
     * Same as moveToPrevPage but one page forward.
     */
    final void moveToNextPage() {
        ContentControl.sJumpPage = false;
        labelViewer.beginUpdate();
        getLabelControl().turnPage(1);
        labelViewer.endUpdate();
    }

    /**
     * The result is used only when it is a LabelControl; anything else is ignored.
     */
    final void createNewLabel() {
        CreateNewLabelActivity.start(getActivity(), new DzActivity.ResultCallback() {
            @Override
            public void onResult(Activity activity, Object data) {
                // The new label's editor was opened by CreateNewLabelActivity; a returned
                // LabelControl only ends a viewer update. Any other result is ignored.
                if (data instanceof LabelControl)
                    labelViewer.endUpdate();
            }

        });
    }

    /**
     * Hands the viewer to the print settings screen with no result callback.
     */
    final void printLabel() {
        PrintSettingActivity.start(getActivity(), labelViewer, null);
    }

    /**
     * A null scan result, for example from a cancelled scan, is dropped.
     */
    private void scanCode() {
        new ScanLauncher().start(mainActivity, new ScanHelper.ScanCallback() {
            @Override
            public void onResult(ScanHelper.ScanResult result) {
                if (result == null) return;
                String qrCode = result.text;
                // The scanned text (template link, label, ...) goes to the scan manager. The
                // completion callback does nothing here.
                ScanManger.sScanManger.onScanOK(mainActivity, qrCode, null);
            }

        });
    }

    /**
     * Shares the label shown in the viewer, under its current file name.
     */
    final void shareLabel() {
        LabelsManager.shareLabelTemp(mainActivity, labelViewer, labelViewer.getFileName());
    }

    /**
     * Login types 1 and 2 first pick target users; type 3 uploads to the logged-in user and
     * refreshes on success; any other type does nothing. A label whose info can't be loaded shows
     * the invalid-file toast.
     */
    final void uploadLabel() {
        final LabelsManager.LabelInfo labelInfo = LabelsManager.loadLabelInfo(labelViewer.getFileName());
        if (labelInfo != null) {
            int loginType = LoginManager.getLoginType();
            if (loginType == 1 || loginType == 2) {
                UploadSelectUserActivity.start(mainActivity, new DzActivity.ResultCallback() {
                    @Override
                    @SuppressWarnings("unchecked")
                    public void onResult(Activity activity, Object data) {
                        // Only a List result is taken as the chosen user IDs; its elements are
                        // cast to String without a check.
                        if (data instanceof List) {
                            LabelsManager.batchUploadLabels(mainActivity, (List<String>) data, labelInfo, null);
                        }
                    }

                });
            } else if (loginType == 3) {
                String loginUserID = LoginManager.getLoginUserID();
                List<String> userIDs = new ArrayList<>();
                userIDs.add(loginUserID);
                LabelsManager.batchUploadLabels(mainActivity, userIDs, labelInfo, new LabelsManager.BatchUploadLabelsCallback() {
                    @Override
                    public void onSuccess() {
                        refresh();
                    }

                });
            }
        } else {
            com.syrovia.common.ToastUtils.show(com.syrovia.view.ResourceUtils.getString(R.string.tip_invalid_file));
        }
    }

    /**
     * Both arrows start dark and turn gray at the ends, so a one-page label shows both gray.
     */
    private void updatePageButtons() {
        PageInfo pageInfo = getLabelControl().getPageRange();
        if (pageInfo != null) {
            final int pageNo = pageInfo.mPageNo;
            final int pageCount = pageInfo.mPageMax;
            pageLeftView.setForegroundColor(R.color.MY_DARKGRAY_COLOR);
            pageRightView.setForegroundColor(R.color.MY_DARKGRAY_COLOR);
            if ((pageNo == 1)) {
                pageLeftView.setForegroundColor(R.color.MY_GRAY_COLOR);
            }
            if ((pageNo == pageCount)) {
                pageRightView.setForegroundColor(R.color.MY_GRAY_COLOR);
            }
        }
    }

    final LabelControl getLabelControl() {
        return labelViewer.getLabelControl();
    }

    /**
     * Called from outside as well as internally; titles are set again after the refresh.
     */
    public void refreshAll() {
        refresh();
        updateTitles();
    }


    /**
     * Weights split the cell height between image, text and spacing; the same style is used for
     * every function button.
     */
    private ImageTextView createFunctionView(int drawableId, int textId) {
        FragmentActivity activity = getActivity();
        ImageTextView imageTextView = new ImageTextView(activity);
        imageTextView.setImageId(drawableId);
        imageTextView.setText(textId);
        imageTextView.setWeightImageTop(3);
        imageTextView.setWeightImage(6);
        imageTextView.setWeightImageBottom(2);
        imageTextView.setWeightText(4);
        imageTextView.setWeightTextBottom(3);
        imageTextView.setTextSize(40);
        imageTextView.setTextColor(R.color.MY_DARKGRAY_COLOR);
        return imageTextView;
    }

    /**
     * 刷新最近打开的标签预览，以及名称和尺寸信息。
     *
     * @param label 已加载的标签控件，与当前显示的相同时只刷新显示
     */
    private void refreshLabelView(Object label) {
        // An empty recent file name clears the name, the size and the viewer.
        String fileName = OpenedLabels.getRecentOpened();
        if (TextUtils.isEmpty(fileName)) {
            labelName.setText("");
            labelSize.setText("");
            labelViewer.loadLabelFromData(null);
        } else {
            // The label is reloaded from file unless the given label is the one already shown and
            // the file names match; in that case the view is only redrawn.
            LabelControl labelobject = label instanceof LabelControl ? (LabelControl) label : null;
            if ((labelobject != null && com.syrovia.common.ObjectUtils.isEqual(labelobject, labelViewer.getLabelControl()) &&
                    com.syrovia.common.StringUtils.equalsNullable(labelViewer.getFileName(), fileName)) == false)
                labelViewer.loadLabelFromName(fileName);
            else
                labelViewer.refreshView(false);
            // If loading produced no label, the method returns before setting the name and size
            // texts.
            if (labelViewer.getLabelControl() == null) {
                return;
            }
            labelName.setText(labelViewer.getLabelControl().getLabelName());
            String labelfolder = "";
            // Folder suffix comes from a substring of the file name, checked in the order Local,
            // Remote, Online; a name with none of them gets no suffix.
            if (labelViewer.getFileName().contains("Local")) {
                labelfolder = "(" + DzConfig.getString(R.string.label_local_folder) + ")";
            } else if (labelViewer.getFileName().contains("Remote")) {
                labelfolder = "(" + DzConfig.getString(R.string.label_cloud_folder) + ")";
            } else if (labelViewer.getFileName().contains("Online")) {
                labelfolder = "(" + DzConfig.getString(R.string.label_online_folder) + ")";
            }

            // Width and height are wrapped in EditorLength and formatted with toSimpleString, then
            // joined as width, " x ", height and the folder suffix.
            EditorLength labelwidthLength = new EditorLength(labelViewer.getLabelControl().getWidth());
            String labelwidth = labelwidthLength.toSimpleString();

            EditorLength labelHeightLength = new EditorLength(labelViewer.getLabelControl().getHeight());
            String labelHeight = labelHeightLength.toSimpleString();

            String information = labelwidth + " x " + labelHeight + labelfolder;
            labelSize.setText(information);
        }
    }

    /**
     * Zero means no delayed handler is scheduled; any nonzero value means one is already posted.
     */
    int pendingRefreshFlags;

    /**
     * Only the first call in a burst posts the runnable; later calls just OR in their bits. E.g. 1
     * then 0x1000 within 10 ms produce one call with 0x1001.
     */
    private void addRefreshFlags(int flags) {
        if (pendingRefreshFlags == 0) {
            pendingRefreshFlags |= flags;
            labelViewer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Flags are read and cleared before handling, so events raised during
                    // onLabelFlagsChanged schedule a new post instead of being lost.
                    int flags = pendingRefreshFlags;
                    pendingRefreshFlags = 0;
                    onLabelFlagsChanged(flags);
                }
            }, 10);
        } else {
            pendingRefreshFlags |= flags;
        }
    }

    /**
     * Bit 0x1000 updates the page bar; bit 1 saves the label only when the viewer reports it as
     * dirty.
     */
    final void onLabelFlagsChanged(int flags) {
        if ((flags & 0x1000) != 0) {
            updatePageInfo();
        }
        if ((flags & 1) != 0) {
            if (labelViewer.getDirty()) {
                // 实时保存标签数据
                LabelsManager.sLocalLabels.onLabelChanged(getLabelControl());
            }
        }
    }

    /**
     * Must run before updateTitles and refresh, which use the fields set here.
     */
    private void bindViews(View view) {
        commonTemplateView = (IOSTextView) view.findViewById(R.id.title_common_template_view);
        commonTemplateView.setOnClickListener(this);
        scanView = (IOSImageView) view.findViewById(R.id.title_scan_view);
        scanView.setOnClickListener(this);
        nullLayout = (LinearLayout) view.findViewById(R.id.null_layout);
        mainNullView = (LinearLayout) view.findViewById(R.id.main_null_view);
        mainNullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createNewLabel();
            }
        });
        mainNullText = (TextView) view.findViewById(R.id.main_null_text_view);
        shownLabelLayout = (LinearLayout) view.findViewById(R.id.shown_label_layout);
        pageContainer = (LinearLayout) view.findViewById(R.id.main_container_page);
        functionLayout = (LinearLayout) view.findViewById(R.id.layout_function);
        labelViewer = (LabelView) view.findViewById(R.id.main_label_viewer);
        labelViewer.setAlignmentMode(LabelView.AlignmentMode.Top);
        labelViewer.setGlobalManager(GlobalManager.sGlobalManager);
        // Keeps labelChangeListener attached only to the label currently shown, so events from a
        // previous label stop reaching addRefreshFlags.
        labelViewer.setEventListener(new LabelView.LabelEventListener() {
            @Override
            public void onControlChanged(LabelView view, LabelControl from, LabelControl to) {
                // The change listener follows the shown label.
                if (from != null) from.onDetached(labelChangeListener);
                if (to != null) to.onAttached(labelChangeListener);
            }

            @Override
            public void onControlTapped(LabelView view, BaseControl.HitTestResult hitTestResult) {
            }

        });
        labelSize = (AutoScaleTextView) view.findViewById(R.id.label_size);
        labelName = (AutoScaleTextView) view.findViewById(R.id.label_name);
        pageLeftView = (IOSImageView) view.findViewById(R.id.iv_pageleft);
        pageLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToPrevPage();
            }
        });
        pageRightView = (IOSImageView) view.findViewById(R.id.iv_pageright);
        pageRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToNextPage();
            }

        });
        pageInfoView = (IOSTextView) view.findViewById(R.id.tv_pageinfo);
        // Tapping the page text opens either the row picker or the page-number dialog, as chosen
        // in openDataSelectPreview.
        pageInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDataSelectPreview();
            }

        });
    }
}
