/*
 * Shows the files in the app's data directory as a three-column grid, split into tabs (all,
 * spreadsheet, PDF, CSV, network data) or limited to PDFs when the type is 1, and lets the user
 * import, create, preview, pick or delete them. Callers go through launch(), which hands settings
 * over in static fields that onCreate() reads. loadDataList() fills shownTypes and fileNames from
 * disk for the current tab, and refreshData() pushes them into the toolbar, the empty view and the
 * adapter; deletions, editor results and received files all end with this pair. switchTab() ties
 * the two together, reloading and sliding the underline bar whenever the tab changes once the tab
 * strip has been measured.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import app.res.DrawableIds;
import app.res.Layout2;
import app.res.StringResources;
import app.res.ViewIds;

import app.storage.AppPaths;

import com.syrovia.cloud.view.ShareServerActivity;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzConfig;
import com.syrovia.common.ExternalAppLauncher;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.DzNetData;
import com.syrovia.excel.DzPDF;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzFrameLayout;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.SelectImageButtonDialog;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidabase.adapter.DataListAdapter;
import com.syrovia.weidabase.base.BaseActivity;
import com.syrovia.weidabase.data.DataShownType;
import com.syrovia.weidabase.view.BottomSpacingItemDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataListActivity extends BaseActivity {

    /**
     * Set by launch() and read in loadDataList(): 1 keeps only PDFs and any other value shows
     * every type; -1 means unset, so onCreate() then reads it from the intent.
     */
    private static int type = -1;// 1: 仅PDF
    /**
     * Static so launch() can hand it over; its data file name becomes the adapter's default
     * selected file, and it is passed on to the preview dialog.
     */
    protected static LabelControl labelControl;
    /**
     * Rebuilt on every loadDataList(); a type's position in this list is the tab index used by
     * switchDataType(), radioButtons and currentIndex.
     */
    protected static List shownTypes;
    protected static boolean hasCallback;
    DataListAdapter adapter;
    /**
     * Bare names, with no directory, for the current tab only; updateAdapter() prefixes DATA_DIR
     * to build the paths shown.
     */
    private List fileNames;

    /**
     * 是否正在编辑
     */
    private boolean editing = false;
    
    /**
     * Maps tab index to radio button. initViews() fills it only for visible tabs, in shownTypes
     * order, and switchTab() reads the buttons' positions from it.
     */
    private Map radioButtons;//动画效果切换
    private RadioButton noneRadio;
    private RadioButton excelRadio;
    private RadioButton pdfRadio;
    private RadioButton csvRadio;
    private RadioButton netRadio;

    private LinearLayout loginLayout;
    private LinearLayout emptyView;// 空白布局
    private RecyclerView recyclerView;// 文件列表
    private TextView importButton;//导入文件
    private TextView tipView;// 空提示
    private View pagerBar;//上面的底部横线
    
    /**
     * Full paths picked in edit mode; FileListAdapter adds and removes entries directly. A new
     * empty list is made each time edit mode is entered, and it is null before that.
     */
    List selectedFiles;// 选择文件
    private static boolean showSelectHint;// 启动时提示选择文件

    /**
     * currentIndex is the tab whose files are listed; lastIndex is the tab the underline bar last
     * moved to, and stays -1 until switchTab() first runs with a measured width.
     */
    private int currentIndex = 0;// 当前界面位置
    private int lastIndex = -1;// 上一次的位置

    private ActivityResultLauncher importLauncher;
    /**
     * Stays -1 until the tab strip reports its size; switchTab() does nothing while it is not
     * positive.
     */
    private int pagerWidth = -1;

    //删除文件
    final void removeDataFile(final String name) {
        // Used by both the multi-delete sheet and the per-item delete; each call that gets through
        // every deletion reloads and refreshes the list from disk.
        if (StringUtils.isEmpty(name)) return;

        // Callers pass full adapter paths, but the filter below compares the listing's names only
        // against what FileUtils.getFileName returns for them.
        String contains = FileUtils.getFileName(name);
        // Matches the file itself and its cache file (the name plus DzExcel.CacheExtName), so the
        // cache is deleted too; other files whose names merely contain this one are kept.
        ArrayList foundFiles = FileUtils.listFilesFiltered(AppPaths.DATA_DIR, o -> StringUtils.equalsNullable(o, contains) || StringUtils.equalsNullable(o, contains + DzExcel.CacheExtName));
        // Only a null listing shows the not-found message; an empty listing deletes nothing and
        // still reloads.
        if (foundFiles == null) {
            ToastUtils.show(DzConfig.getString(StringResources.wd_message_no_data_file_was_found));
            return;
        }

        // Stops at the first file that cannot be deleted, and then the list on screen is not
        // reloaded.
        for (Object value : foundFiles) {
            String file = (String) value;
            if (!FileUtils.deleteFile(AppPaths.DATA_DIR + file)) {
                return;
            }
        }
        loadDataList();
        refreshData();
    }


    //初始化控件
    private void initViews() {
        setBackIcon(DrawableIds.icon_title_back);// 处理回退

        IOSImageView backIcon = (IOSImageView) findViewById(ViewIds.title_backicon_only);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(v -> onBackPressed());

        FrameLayout dataTypeLayout = (FrameLayout) findViewById(ViewIds.fl_data_type_layout);
        // Hidden when shownTypes holds a single type, as in PDF-only mode; a null shownTypes
        // counts as multiple.
        if (hasMultipleTypes()) {
            dataTypeLayout.setVisibility(View.VISIBLE);
        } else {
            dataTypeLayout.setVisibility(View.GONE);
        }

        //初始化View关系表（用于控制切换的动画）
        pagerBar = findViewById(ViewIds.pager_bar);
        // i counts only visible tabs, so with all five types the keys run 0 to 4, and in PDF-only
        // mode the PDF button gets key 0, matching shownTypes.indexOf().
        radioButtons = new HashMap();
        int i = 0;
        noneRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_none);
        if (hasAllType()) {
            noneRadio.setVisibility(View.VISIBLE);
            radioButtons.put(i++, noneRadio);
            noneRadio.setOnClickListener(v -> switchDataType(DataShownType.DATA_ALL));
        } else {
            noneRadio.setVisibility(View.GONE);
        }

        excelRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_excel);
        if (hasExcelType()) {
            excelRadio.setVisibility(View.VISIBLE);
            radioButtons.put(i++, excelRadio);
            excelRadio.setOnClickListener(v -> switchDataType(DataShownType.DATA_EXCEL));
        } else {
            excelRadio.setVisibility(View.GONE);
        }

        pdfRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_pdf);
        if (hasPdfType()) {
            pdfRadio.setVisibility(View.VISIBLE);
            radioButtons.put(i++, pdfRadio);
            pdfRadio.setOnClickListener(v -> switchDataType(DataShownType.DATA_PDF));
        } else {
            pdfRadio.setVisibility(View.GONE);
        }

        csvRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_csv);
        if (hasCsvType()) {
            csvRadio.setVisibility(View.VISIBLE);
            radioButtons.put(i++, csvRadio);
            csvRadio.setOnClickListener(v -> switchDataType(DataShownType.DATA_CSV));
        } else {
            csvRadio.setVisibility(View.GONE);
        }

        netRadio = (RadioButton) findViewById(ViewIds.pager_radio_data_net);
        if (hasNetType()) {
            netRadio.setVisibility(View.VISIBLE);
            radioButtons.put(i++, netRadio);
            netRadio.setOnClickListener(v -> switchDataType(DataShownType.DATA_NET));
        } else {
            netRadio.setVisibility(View.GONE);
        }

        DzFrameLayout pagerContainer = (DzFrameLayout) findViewById(ViewIds.pbar_container);//处理控件显示变化
        // Runs once the strip is laid out. pagerWidth first becomes positive here, so the bar gets
        // its size here and the first switchTab() that does anything happens here.
        pagerContainer.setOnSizeChangedListener((layout, w, h, oldw, oldh) -> {
            pagerWidth = noneRadio.getWidth();

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) pagerBar.getLayoutParams();//根据显示个数显示横线位置和大小
            if (layoutParams.width != pagerWidth) {
                // Half a tab wide; switchTab() shifts it by a quarter tab, so it sits centred
                // under its tab.
                layoutParams.width = pagerWidth / 2;
                pagerBar.setLayoutParams(layoutParams);

                switchTab(currentIndex, false);
                updateTabColors();//更改文件类型后表头标志要颜色切换
            }
        });

        // pagerWidth is still -1 here, so this call changes nothing; the bar is first placed from
        // the size listener above.
        switchTab(currentIndex, false);//初始化更新显示
        updateTabColors();//初始化更改文件类型后表头标志要颜色切换

        emptyView = (LinearLayout) findViewById(ViewIds.empty_view);//初始化-空数据-文字和图标
        tipView = (TextView) findViewById(ViewIds.tip_content);//初始化-空数据-没有数据

        recyclerView = (RecyclerView) findViewById(ViewIds.data_recyclerview);
        // Three columns, the same count handed to the adapter below.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3, RecyclerView.VERTICAL, false));

        // Stays null when launch() got no LabelControl, so the adapter gets no default file.
        String currentDataFile = null;
        if (labelControl != null)
            currentDataFile = AppPaths.DATA_DIR + labelControl.getDataFileName();
        adapter = new FileListAdapter(DataListActivity.this, DataListActivity.this, 3, currentDataFile);
        recyclerView.setAdapter(adapter);
        // 80 dp in pixels, e.g. 80 × 2.75 = 220 px on a screen with density 2.75.
        int px = (int) (80 * ScreenUtils.getDensity(this));
        recyclerView.addItemDecoration(new BottomSpacingItemDecoration(px));

        loginLayout = (LinearLayout) findViewById(ViewIds.btn_login);
        loginLayout.setVisibility(View.VISIBLE);

        importButton = (TextView) findViewById(ViewIds.import_file);//导入文件功能
        importButton.setOnClickListener(v -> showImportDialog());
    }


    //更改文件列表
    final void loadDataList() {
        DataShownType[] types;
        // Type 1 gives a single PDF tab; otherwise all five tabs, in the order that the radio
        // buttons and the currentIndex cases below assume.
        if (type == 1) {
            types = new DataShownType[]{DataShownType.DATA_PDF};
        } else {
            types = new DataShownType[]{DataShownType.DATA_ALL,
                    DataShownType.DATA_EXCEL,
                    DataShownType.DATA_PDF,
                    DataShownType.DATA_CSV,
                    DataShownType.DATA_NET};
        }
        shownTypes = Arrays.asList(types);

        String dir = AppPaths.DATA_DIR;
        // First pass by extension: PDF-only keeps PDFs, a shown network tab keeps everything
        // DzExcel supports, and otherwise network-data files are dropped.
        DzArrayList folderList = FileUtils.listFilesFiltered(dir, s -> {
            if (isPdfOnly()) {
                return DzPDF.isSupportedExtName(s);
            }
            if (hasNetType()) {
                return DzExcel.isSupportedFile(s);
            }
            return !DzNetData.isSupportedExtName(s) && DzExcel.isSupportedFile(s);
        });

        fileNames = new ArrayList();
        if (folderList != null && !folderList.isEmpty()) {
            int size = folderList.size();

            for (int index = 0; index < size; ++index) {
                String fileName = (String) folderList.get(index);
                // Second pass by content type for the current tab, e.g. currentIndex 2 keeps only
                // files getFileType reports as PDF. Tab 0 keeps any recognised type, which in
                // PDF-only mode is the already filtered PDF list.
                DzExcel.Type fileType = DzExcel.getFileType(dir + fileName);
                switch (currentIndex) {
                    case 1:
                        if (fileType == DzExcel.Type.XLSX || fileType == DzExcel.Type.XLS) {
                            fileNames.add(fileName);
                        }
                        break;
                    case 2:
                        if (fileType == DzExcel.Type.PDF) {
                            fileNames.add(fileName);
                        }
                        break;
                    case 3:
                        if (fileType == DzExcel.Type.CSV) {
                            fileNames.add(fileName);
                        }
                        break;
                    case 4:
                        if (fileType == DzExcel.Type.NETDATA) {
                            fileNames.add(fileName);
                        }
                        break;
                    default:
                        if (fileType != DzExcel.Type.NONE) {
                            fileNames.add(fileName);
                        }
                }
            }
        }
    }
    private boolean isPdfOnly() {
        return shownTypes != null && !shownTypes.isEmpty() && shownTypes.size() == 1 && shownTypes.get(0) == DataShownType.DATA_PDF;
    }
    private boolean isListEmpty() {
        return fileNames == null || fileNames.isEmpty();

    }

    //删除选中的文件
    private void showDeleteDialog() {
        // With nothing selected, or before edit mode was ever entered, only a hint is shown.
        if (selectedFiles == null || selectedFiles.isEmpty()) {
            ToastUtils.show(ResourceUtils.getString(StringResources.wd_delete_the_select_data_files));
            return;
        }
        (new AlertView(ResourceUtils.getString(StringResources.wd_tip_operation_cannot_resumed),
                null, ResourceUtils.getString(StringResources.DzCommon_cancel),
                new String[]{ResourceUtils.getString(StringResources.wd_delete_data_file)},
                null, DataListActivity.this, AlertView.Style.ActionSheet,
                (o, position) -> {
                    // Position 0 is the single delete action; each removal reloads and refreshes
                    // the list by itself.
                    if (position == 0) {
                        for (String file : (List<String>) selectedFiles) {
                            DataListActivity.this.removeDataFile(file);
                        }
                    }
                }))
                .setOnDismissListener(o -> {})
                .show();
    }

    //切换数据导向
    private void switchDataType(DataShownType dataShownType) {
        // The tab index comes from shownTypes, so it follows the current tab list; choosing the
        // tab already shown does nothing.
        int tabIndex = shownTypes.indexOf(dataShownType);
        if (currentIndex != tabIndex) {
            switchTab(tabIndex, true);
            updateTabColors();
        }
    }

    //刷新文件列表
    final void refreshData() {
        // Needs initViews() to have run, because it touches importButton, emptyView and the
        // adapter.
        updateToolbar();
        updateVisibility();
        updateAdapter();
    }

    //更改表头文件类型后颜色随动
    private void updateTabColors() {
        int highlightColor = ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR);
        int normalColor = ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR);
        // Keyed on lastIndex, the tab switchTab() last moved to, so call it after switchTab(); the
        // fixed positions 0 to 4 follow the full five-tab order.
        noneRadio.setTextColor(lastIndex == 0 ? highlightColor : normalColor);
        excelRadio.setTextColor(lastIndex == 1 ? highlightColor : normalColor);
        pdfRadio.setTextColor(lastIndex == 2 ? highlightColor : normalColor);
        csvRadio.setTextColor(lastIndex == 3 ? highlightColor : normalColor);
        netRadio.setTextColor(lastIndex == 4 ? highlightColor : normalColor);
    }

    //根据文件类型更改标题
    private void updateToolbar() {
        // onLanguageChanged() also calls this, so every localized text here is set again on each
        // call.
        setTitle(ResourceUtils.getString(hasMultipleTypes() ?
                StringResources.wd_tip_data_file :
                StringResources.wb_data_type_pdf));

        // Tab 4 is network data, whose button opens the link editor instead of the file source
        // dialog (see showImportDialog()).
        if (currentIndex == 4) {
            importButton.setText(ResourceUtils.getString(StringResources.wb_create_link));
        } else {
            importButton.setText(ResourceUtils.getString(StringResources.wb_import_file));
        }

        tipView.setText(StringResources.wd_message_no_data_file_was_found);
        noneRadio.setText(ResourceUtils.getString(StringResources.wb_data_type_none));
        excelRadio.setText(ResourceUtils.getString(StringResources.wb_data_type_excel));
        pdfRadio.setText(ResourceUtils.getString(StringResources.wb_data_type_pdf));
        csvRadio.setText(ResourceUtils.getString(StringResources.wb_data_type_csv));
        netRadio.setText(ResourceUtils.getString(StringResources.wb_data_type_net));

        setOptionTextColor(ResourceUtils.getColor(ColorResources.MY_DARKGRAY_COLOR));
        setOption2TextColor(ResourceUtils.getColor(ColorResources.MY_DARKGRAY_COLOR));

        // The first option toggles edit mode through onTitleOptionClick(); the second shows the
        // delete sheet and has no text outside edit mode.
        if (editing) {
            setOption(StringResources.wd_finish);
            setOption2(StringResources.DzCommon_delete, view -> showDeleteDialog());
        } else {
            setOption(StringResources.DzCommon_edit);
            setOption2(null, view -> showDeleteDialog());
        }
    }

    //根据元素内容更改显示
    private void updateVisibility() {
        if (isListEmpty()) {// 空数据界面显示
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (editing) {
            loginLayout.setVisibility(View.GONE);
        } else {
            loginLayout.setVisibility(View.VISIBLE);
        }
    }


    //启动列表界面
    public static void launch(DzActivity activity, int typeIn, LabelControl contrlIn, boolean showHint, DzActivity.ActivityCallback callback) {
        // Passed through statics, so they must be set before the activity is created; the type
        // also goes in the intent, where onCreate() finds it again when the activity is recreated.
        type = typeIn;
        labelControl = contrlIn;
        showSelectHint = showHint;
        hasCallback = callback != null;

        DzActivity.launchIntent(new Intent(activity, DataListActivity.class).putExtra("type", typeIn),activity,callback);
    }

    //移动显示
    private void switchTab(int index, boolean isShowAnim) {
        // Asking for the index already current never animates.
        if (currentIndex != index) {
            currentIndex = index;
        } else {
            isShowAnim = false;
        }

        // Runs only when the bar is not yet on this tab and the strip has a width; the reload here
        // is what actually changes the files listed.
        if (lastIndex != currentIndex && pagerWidth > 0) {
            loadDataList();
            refreshData();

            int target = 0;
            int offset = 0;

            // Both positions are a button's left edge plus a quarter of its width, where the
            // half-width bar is centred; e.g. a 100 px tab at left 200 gives 225, so the bar spans
            // 225 to 275.
            for(int tab = 0; tab < shownTypes.size(); ++tab) {
                if (lastIndex == tab) {
                    RadioButton from = (RadioButton) radioButtons.get(tab);
                    if (from != null) {
                        offset = (int) ((float) from.getLeft() + (float) from.getWidth() * 0.25F);
                    }
                }

                if (currentIndex == tab) {
                    RadioButton to = (RadioButton) radioButtons.get(tab);
                    if (to != null) {
                        target = (int) ((float) to.getLeft() + (float) to.getWidth() * 0.25F);
                    }
                }
            }
            // Animated, the bar slides from the old tab to the new one over 200 ms; otherwise a
            // zero-length move puts it at the target at once. Fill-after keeps it there, since a
            // TranslateAnimation does not move the view's layout.
            Animation translateAnimation = new TranslateAnimation(isShowAnim ? offset : target, target, 0.0F, 0.0F);
            translateAnimation.setFillAfter(true);
            translateAnimation.setDuration(isShowAnim ? 200 : 0);
            pagerBar.startAnimation(translateAnimation);
            // Recorded last, so updateTabColors() and the next call see the tab just shown.
            lastIndex = currentIndex;
        }
    }

    private boolean hasMultipleTypes() {
        return shownTypes == null || shownTypes.size() > 1;
    }

    private boolean hasAllType() {
        return shownTypes != null && !shownTypes.isEmpty() && shownTypes.contains(DataShownType.DATA_ALL);
    }

    private boolean hasCsvType() {
        return shownTypes != null && !shownTypes.isEmpty() && shownTypes.contains(DataShownType.DATA_CSV);
    }

    private boolean hasExcelType() {
        return shownTypes != null && !shownTypes.isEmpty() && shownTypes.contains(DataShownType.DATA_EXCEL);
    }

    private boolean hasNetType() {
        return shownTypes != null && !shownTypes.isEmpty() && shownTypes.contains(DataShownType.DATA_NET);
    }

    private boolean hasPdfType() {
        return shownTypes != null && !shownTypes.isEmpty() && shownTypes.contains(DataShownType.DATA_PDF);
    }

    //显示导入文件来自哪里
    protected void showImportDialog() {
        // On the network tab the editor opens with no file path, and its OK reloads the list
        // instead of showing the source dialog.
        if (currentIndex == 4) {
            NetDataEditor.openEditor(this, null, new DzActivity.ActivityCallback() {
                @Override
                public void onOk(Activity activity, Object o) {
                    loadDataList();
                    refreshData();
                }
            });
            return;
        }

        List icons = new ArrayList();
        icons.add(ResourceUtils.getDrawable(DrawableIds.file_qq));
        icons.add(ResourceUtils.getDrawable(DrawableIds.file_wechat));
        icons.add(ResourceUtils.getDrawable(DrawableIds.file_file));

        List titles = new ArrayList();
        titles.add(ResourceUtils.getString(StringResources.wb_select_file_source_qq));
        titles.add(ResourceUtils.getString(StringResources.wb_select_file_source_wechat));
        titles.add(ResourceUtils.getString(StringResources.wb_select_file_source_file));

        // Indexes 0 and 1 open the two external apps; any other index opens the system file
        // chooser through importLauncher, whose result is handled in onCreate().
        SelectImageButtonDialog dialog = new SelectImageButtonDialog(ResourceUtils.getString(StringResources.wb_select_file_source), icons, titles, index -> {
            if (index == 0) {
                ExternalAppLauncher.openQq(DataListActivity.this);
            } else if (index == 1) {
                ExternalAppLauncher.openWeChat(DataListActivity.this);
            } else {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("*/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);

                try {
                    importLauncher.launch(Intent.createChooser(intent, "Select a file"));
                } catch (Throwable e) {
                    ToastUtils.show("Please install a File Manager.");
                }
            }

        });
        dialog.show(getSupportFragmentManager(), "ImportFileFragment");
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        updateToolbar();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Started without launch(), or recreated after onDestroy() reset it, so the type comes
        // from the intent.
        if (type == -1) type = getIntent().getIntExtra("type",999);
        setContentView(Layout2.activity_data_list);

        // loadDataList() must come before initViews(), which picks the visible tabs from
        // shownTypes, and initViews() before the update calls, which use the views and the adapter
        // it creates.
        loadDataList();
        initViews();
        updateToolbar();
        updateVisibility();
        // A main-looper handler, so the reload runs on the UI thread; it is kept in a field so
        // that onDestroy() can unregister it.
        ShareServerActivity.piExcelReceived.addHandler(excelReceivedHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == ShareServerActivity.WhatExcelReceived) {
                    loadDataList();
                    refreshData();
                }
            }
        });

        updateAdapter();
        if (showSelectHint) {
            if (isPdfOnly()) {
                ToastUtils.show(ResourceUtils.getString(StringResources.wd_main_type_pdf_select_pdf));
            } else {
                ToastUtils.show(ResourceUtils.getString(StringResources.wd_main_type_excel_select_excel));
            }
        }

        // Registered during onCreate(), as registerForActivityResult() requires before the
        // activity starts; only a RESULT_OK that carries data forwards the picked URI to
        // ShareServerActivity.getFileUri().
        importLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), (ActivityResult result) -> {
            if (result != null && result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();
                if (data != null) {
                    // 导入选中的文件
                    ShareServerActivity.getFileUri(data.getData());
                }
            }
        });
    }

    private Handler excelReceivedHandler;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler list is a static of ShareServerActivity and outlives this screen, so the
        // handler is removed here.
        ShareServerActivity.piExcelReceived.removeHandler(excelReceivedHandler);
        // Back to unset, so the next onCreate() reads the type from its intent unless launch()
        // sets it first.
        type = -1;
    }

    //界面切换是多选还是正常
    @Override
    public void onTitleOptionClick(View view) {
        // Entering edit mode starts an empty selection; leaving it keeps the old list until edit
        // mode is entered again.
        editing = !editing;
        if (editing) {
            selectedFiles = new ArrayList();
        }

        updateVisibility();
        updateToolbar();
        updateAdapter();
    }

    //文件显示
    private void updateAdapter() {
        // The adapter works with full paths, and those are also what the selection callbacks and
        // removeDataFile() receive.
        List paths = new ArrayList();
        if (fileNames != null && !fileNames.isEmpty()) {
            for (String file : (List<String>) fileNames) {
                String path = AppPaths.DATA_DIR + file;
                paths.add(path);
            }
        }

        adapter.setEditMode(editing);
        adapter.setFileList(paths);
        // The selection is null until edit mode is first entered.
        adapter.setSelectedFiles(selectedFiles);
        adapter.notifyDataSetChanged();
    }

}
