/*
 * Previews a data file loaded as a DzExcel as a table, with a sheet bar and a text filter.
 * onCreateView binds the views through initView and then calls loadFile, which reads the file on a
 * background thread. Back on the main handler, initData picks the current sheet and refreshView
 * draws it. refreshView turns that sheet into DataRow items via buildRowItems, keeps only the rows
 * that match the search text, and hands them to DataItemAdapter. Sheet-tab clicks, search edits
 * and scanner results change this state and call refreshView again, and the listener hears each
 * sheet-index change.
 */
package com.syrovia.weidabase.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res3.ScanLauncher;

import res.Layouts;
import app.res.StringResources;
import app.res3.ScanHelper;
import app.res.ViewIds;

import com.syrovia.common.FileUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.DzNetData;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.weidabase.adapter.DataItemAdapter;
import com.syrovia.weidabase.adapter.SheetTitleAdapter;

import app.storage.AppPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataFilePreviewFragment extends DzBaseFragment {

    final CmActivity activity;
    private final LabelControl labelControl;
    EditText searchEdit;
    private final String filePath;
    private LinearLayout emptyView;
    private LinearLayout sheetLayout;
    private TextView tipView;
    private HorizontalScrollView dataScrollView;
    private ImageView clearImage;

    private final OnSheetSelectedListener listener;
    private SheetTitleAdapter sheetTitleAdapter;
    /**
     * Holds the DataRow items currently given to DataItemAdapter; updateDataItems replaces its
     * contents on every refresh.
     */
    private final List selectedItems = new ArrayList<>();
    private DataItemAdapter dataItemAdapter;
    /**
     * Assigned on the loader thread in loadFile and read on the main thread after the load posts
     * back; it is null until then.
     */
    private DzExcel excel;
    private DzExcel.DzSheet currentSheet;
    private List sheets;
    /**
     * Zero-based index of the shown sheet; with useSheetId it comes from the label's sheet id
     * minus one.
     */
    private int currentSheetIndex;

    /**
     * Only stores its arguments; nothing is read until onCreateView calls loadFile. With a null
     * labelControl, the sheet always follows currentSheetIndex.
     */
    public DataFilePreviewFragment(CmActivity activity, String filePath, LabelControl labelControl, OnSheetSelectedListener listener) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.filePath = filePath;
        this.listener = listener;
    }

    public interface OnSheetSelectedListener {
        void onSheetSelected(int sheetIndex);
    }


    /**
     * 初始化数据
     */
    private void initData() {
        // Runs after each load; with no workbook or no sheet list it leaves the current sheet as
        // it was.
        if (excel == null) return;
        if ((sheets = excel.listSheets) == null)
            return;
        // A sheet is picked only while the index is in range; with useSheetId the label's own
        // sheet object is taken instead of the list entry.
        if (sheets.size() > currentSheetIndex) {
            if (useSheetId) {
                currentSheet = labelControl.getDataInfo().mSheet;
            } else {
                currentSheet = (DzExcel.DzSheet) sheets.get(currentSheetIndex);
            }
        }
        if (useSheetId) {
            try {
                // The stored sheet id counts from one, so "2" gives index 1; an id that fails to
                // parse leaves the previous index in place.
                currentSheetIndex = Integer.parseInt(labelControl.getDataInfo().mSheetId) - 1;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // The listener is told the index even when no sheet was picked.
        if (null != listener)
            listener.onSheetSelected(currentSheetIndex);
    }

    /**
     * 初始化view
     */
    private void initView(View view) {
        ((IOSImageView) view.findViewById(ViewIds.title_main_left)).setOnClickListener(v -> {
            // 重新生成文件数据
            FileUtils.deleteFile(filePath + ".dzedc");
            // With the .dzedc file deleted, loadFile reads the source file again and redraws the
            // table when it finishes.
            loadFile();
        });
        LinearLayout searchLayout = (LinearLayout) view.findViewById(ViewIds.ll_search_view);
        // PDF files get no search box, scanner or sheet bar; INVISIBLE keeps the search row's
        // space in the layout.
        searchLayout.setVisibility(isPdf() ? View.INVISIBLE : View.VISIBLE);
        IOSImageView imgScan = (IOSImageView) view.findViewById(ViewIds.img_scan);
        searchEdit = (EditText) view.findViewById(ViewIds.edit_search);
        if (!isPdf()) {
            imgScan.setVisibility(View.VISIBLE);
            imgScan.setOnClickListener(v -> {
                new ScanCallback(this).launchScanner();
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Checks the editor's full text, not the callback arguments: the clear icon
                    // shows only for non-blank text, and every edit refilters the rows.
                    if (StringUtils.isBlank(searchEdit.getText().toString())) {
                        clearImage.setVisibility(View.GONE);
                    } else {
                        clearImage.setVisibility(View.VISIBLE);
                    }
                    refreshView();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            clearImage = (ImageView) view.findViewById(ViewIds.image_clear);
            // Emptying the text goes through the watcher above, which hides the icon and refreshes
            // the rows.
            clearImage.setOnClickListener(v -> searchEdit.setText(""));
        } else {
            imgScan.setVisibility(View.INVISIBLE);
        }
        sheetLayout = (LinearLayout) view.findViewById(ViewIds.ll_data_sheet);
        if (!isPdf()) {
            sheetLayout.setVisibility(View.VISIBLE);
            RecyclerView sheetRecyclerView = (RecyclerView) view.findViewById(ViewIds.rcv_data_sheet);
            LinearLayoutManager sheetLayoutManager = new LinearLayoutManager(activity);
            sheetLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            sheetRecyclerView.setLayoutManager(sheetLayoutManager);
            // A tab click moves the highlight, switches currentSheet and currentSheetIndex to the
            // clicked position, notifies the listener and redraws that sheet's rows.
            sheetTitleAdapter = new SheetTitleAdapter(selectPosition -> {
                sheetTitleAdapter.setSelectedPosition(selectPosition);
                sheetTitleAdapter.notifyDataSetChanged();
                if (sheets != null && sheets.size() > selectPosition)
                    currentSheet = (DzExcel.DzSheet) sheets.get(selectPosition);
                currentSheetIndex = selectPosition;
                if (null != listener) listener.onSheetSelected(selectPosition);
                if (sheets != null) {
                    currentSheet = (DzExcel.DzSheet) sheets.get(currentSheetIndex);
                }

                refreshView();
            });
            sheetRecyclerView.setAdapter(sheetTitleAdapter);
        } else {
            sheetLayout.setVisibility(View.GONE);
        }
        emptyView = (LinearLayout) view.findViewById(ViewIds.empty_view);
        tipView = (TextView) view.findViewById(ViewIds.tip_content);

        dataScrollView = (HorizontalScrollView) view.findViewById(ViewIds.hsv_data_item_layout);
        RecyclerView dataRecyclerView = (RecyclerView) view.findViewById(ViewIds.data_item_recycler);
        LinearLayoutManager dataLayoutManager = new LinearLayoutManager(activity);
        dataLayoutManager.setOrientation(RecyclerView.VERTICAL);
        dataRecyclerView.setLayoutManager(dataLayoutManager);
        dataItemAdapter = new DataItemAdapter(activity);
        dataRecyclerView.setAdapter(dataItemAdapter);
        setupSearchEditor();
        // This first refresh runs before any file is loaded, so it shows the empty view until
        // loadFile posts back.
        refreshView();
    }

    private void refreshTitleView() {
        // The tabs are filled only when there are at least two sheets; with a single sheet
        // refreshView keeps the bar hidden.
        if (sheets != null && sheets.size() > 1) {
            if (sheetTitleAdapter != null) {
                sheetTitleAdapter.setSheets(sheets);
                sheetTitleAdapter.setSelectedPosition(currentSheetIndex);
                sheetTitleAdapter.notifyDataSetChanged();
            }
        }
    }

    final void refreshView() {
        if (sheets != null && sheets.size() > 1) {
            sheetLayout.setVisibility(View.VISIBLE);
            refreshTitleView();
        } else {
            sheetLayout.setVisibility(View.GONE);
        }
        // A missing sheet, or one whose rowStart is not below rowEnd (rowStart 3 and rowEnd 3,
        // say), counts as empty and shows the no-data tip.
        if (currentSheet == null || currentSheet.rowStart >= currentSheet.rowEnd) {
            emptyView.setVisibility(View.VISIBLE);
            dataScrollView.setVisibility(View.GONE);
            tipView.setText(ResourceUtils.getString(StringResources.DzCommon_data_not_found_data_column));
            return;
        }
        List dataRowList = buildRowItems();
        // Every row was filtered out: the table is hidden and the empty view shown, and the tip
        // text is left as it was.
        if (dataRowList.isEmpty()) {
            dataScrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }

        dataScrollView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        updateDataItems(dataRowList);
    }

    private List buildRowItems() {
        List dataRowList = new ArrayList();
        if (currentSheet == null) return dataRowList;
        List<List<String>> rows = currentSheet.cellTexts;
        Map<String, String> images = currentSheet.cellImages;
        // The column count comes from the header list, so cells past the last header are never
        // shown; with no headers there are zero columns.
        int columnCount = currentSheet.headers == null ? 0 : currentSheet.headers.size();

        // PDF sheets start at row 1 and skip row 0, while other files start at 0; rows run up to
        // rowEnd, not from rowStart.
        int start = isPdf() ? 1 : 0;
        for (int i = start; i < currentSheet.rowEnd; i++) {
            Map<Integer, String> rowImages = new HashMap<>();
            Map<Integer, String> rowMap = new HashMap<>();
            List<String> row = new ArrayList<>();
            if (rows != null && i < rows.size() && rows.get(i) != null) {
                row = rows.get(i);
            }
            for (int j = 0; j < columnCount; j++) {
                // 图片以 "行_列"(从1开始)为键
                String key = (i + 1) + "_" + (j + 1);
                // An image cell goes only into rowImages and gets no text entry; for row index 0
                // and column index 2 the lookup key is "1_3".
                if (images.containsKey(key)) {
                    rowImages.put(j, images.get(key));
                    continue;
                }
                // Short rows are padded with empty strings, so every column without an image gets
                // a text entry.
                if (j < row.size()) {
                    rowMap.put(j, row.get(j));
                } else
                    rowMap.put(j, "");
            }
            // 判断是否能过滤
            if (i > 0 && !matchesSearch(rowMap, rowImages)) {
                // Row 0 is never filtered, so for non-PDF files the first row stays visible during
                // a search; any later row that fails matchesSearch is dropped.
                continue;
            }
            com.syrovia.excelview.DataRow dataRow = new com.syrovia.excelview.DataRow();
            // Stores the source row index, so a filtered list keeps gaps such as rows 0, 4, 7.
            dataRow.index = i;
            dataRow.columnCount = columnCount;
            dataRow.cells = rowMap;
            dataRow.images = rowImages;
            dataRowList.add(dataRow);
        }
        return dataRowList;
    }

    private void setupSearchEditor() {
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The search action only hides the keyboard, because filtering already happened as the
            // text changed; returning true consumes every editor action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                DzSoftInput.hideSoftInput(searchEdit);
            }
            return true;
        });
    }


    private boolean matchesSearch(Map<Integer, String> rowMap, Map<Integer, String> rowImages) {
        // A row with no columns never matches, even when the search is empty.
        if (rowMap.size() == 0 && rowImages.size() == 0) return false;
        if (searchEdit == null) {
            return false;
        }
        String searchKey = searchEdit.getText().toString();
        // Empty search text matches every row that has columns.
        if (StringUtils.isEmpty(searchKey)) return true;
        // The words split on single spaces are alternatives: a row matches if any word occurs in
        // any image value or cell text, so "ab 12" matches a row containing "x12". Image values
        // are checked before cell text.
        String[] searchArr = searchKey.split(" ");
        for (String aSearchArr : searchArr) {
            for (Map.Entry<Integer, String> entry : rowImages.entrySet()) {
                String value = entry.getValue();
                if (StringUtils.contains(value, aSearchArr)) {
                    return true;
                }
            }
        }
        for (String aSearchArr : searchArr) {
            for (Map.Entry<Integer, String> entry : rowMap.entrySet()) {
                String value = entry.getValue();
                if (StringUtils.contains(value, aSearchArr)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPdf() {
        // A null path is treated as not PDF.
        if (filePath == null) {
            return false;
        }
        String Extension = FileUtils.getExtension(filePath);
        return StringUtils.equalsLoose(Extension, ".PDF");
    }

    /**
     * Set to true in loadFile when the file is the label's own data file; this class never sets it
     * back to false.
     */
    private boolean useSheetId;

    private void loadFile() {
        if (StringUtils.isEmpty(filePath)) return;

        if (labelControl != null) {
            // When the preview shows the label's own data file under AppPaths.DATA_DIR, initData
            // uses the label's stored sheet and sheet id.
            String dataFilePath = AppPaths.DATA_DIR + labelControl.getDataFileName();
            if (StringUtils.equalsLoose(filePath, dataFilePath)) {
                useSheetId = true;
            }
        }

        // The loading overlay stays up until the posted callback or onDestroyView dismisses it.
        LoadingHelper.getInstance().show(activity, null, false);

        new Thread(() -> {
            // 读取Excel
            if (DzNetData.isSupportedExtName(filePath)) {
                excel = DzNetData.loadFile(filePath, null);
            } else {
                excel = DzExcel.loadFile(filePath, true);
            }

            // Sheet selection and view updates are posted to the main handler, because views may
            // only be touched on the UI thread.
            ViewHandlers.getMainHandler().post(() -> {
                LoadingHelper.getInstance().dismiss();
                initData();
                refreshView();
            });
        }).start();
    }

    private void updateDataItems(List dataRows) {
        selectedItems.clear();
        // Replaces the adapter's rows wholesale; the adapter also receives the workbook.
        selectedItems.addAll(dataRows);

        if (dataItemAdapter != null) {
            dataItemAdapter.setData(selectedItems, excel);
            dataItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(Layouts.layout_data_file_preview, container, false);
        initView(rootView);
        loadFile();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Hides an overlay left by a load still running when the view goes away.
        LoadingHelper.getInstance().dismiss();
    }

    /**
     * A static nested class that reaches the fragment only through the stored reference.
     */
    static class ScanCallback {
        final DataFilePreviewFragment fragment;

        ScanCallback(DataFilePreviewFragment fragment) {
            this.fragment = fragment;
        }

        public void showMessage(String message) {
            AlertView alertView = new AlertView(null, message, ResourceUtils.getString(StringResources.str_close), null, null, fragment.activity, AlertView.Style.Alert, null);
            alertView.show();
        }

        public void launchScanner() {
            // Starts the scanner with a default ScanConfig; a null result is ignored.
            new ScanLauncher().start(fragment.activity, new ScanHelper.ScanConfig(), new ScanHelper.ScanCallback() {
                @Override
                public void onResult(ScanHelper.ScanResult result) {
                    if (result == null) return;
                    String text = result.text;
                    if (fragment.searchEdit != null) {
                        // The scanned text becomes the search text; setText also fires the
                        // TextWatcher, which refilters the rows.
                        fragment.searchEdit.setText(text);
                        fragment.refreshView();
                    }
                }
            });
        }
    }
}
