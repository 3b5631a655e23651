/*
 * Shows the rows of one sheet of a data file so the user can pick rows for a label, in single- or
 * multi-select mode. start loads the file and picks the sheet named in the label's data info, or
 * else the first sheet. It takes the start row from the first selected row or from the label's
 * current page and stores all of this in static fields that the new instance reads in onCreate.
 * The rows are built once into allRows, each search narrows them into filteredRows, and
 * refreshList puts a header row on top and hands the result to the adapter. In single-select mode
 * a tap returns that row at once; otherwise the confirm click sorts the selected rows and opens
 * DataSetPrintNumActivity to collect copy counts.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import com.syrovia.weida.main.PreviewCallbacks;
import com.syrovia.weida.main.PreviewCallbacks.*;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.DataInfo;
import com.syrovia.excelview.DataRow;
import com.syrovia.view.DzActivity;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weida.adapter.DataSelectListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 打开本地 Excel 文件的页面
 */
public class DataSelectPreViewActivity extends DzActivity implements PreviewCallbacks.Host {
    /**
     * These statics are written by start and read by the instance it launches.
     */
    private static DzExcel excel;
    private static List<DzExcel.DzSheet> sheets;
    private static DzExcel.DzSheet sheet;
    private static LabelControl labelControl;
    static DataSelectPreViewActivity.PreViewType previewType;
    private static int startRow;
    private static DataInfo excelData;
    /**
     * Holds DataRow.index values, so 1 is the first row below the header.
     */
    static DzArrayList<Integer> selectedRows;
    /**
     * Shared by every search to put matches back in sheet order.
     */
    public static final Comparator<DataRow> ROW_COMPARATOR = new RowDataComparator();

    private List<DataRow> allRows;
    private List<DataRow> filteredRows;
    List<DataRow> displayRows = new ArrayList<>();
    EditText searchInput;
    IOSImageView scanButton;
    IOSTextView okButton;
    private RecyclerView recycler;
    private LinearLayout titleMain;
    private LinearLayout leftButton;
    DataSelectListAdapter adapter;

    public static void start(Context context, String path, LabelControl labelControl, DataSelectPreViewActivity.PreViewType previewType, DzArrayList<Integer> selectedRows, ResultCallback callback) {
        DataSelectPreViewActivity.labelControl = labelControl;
        DataSelectPreViewActivity.selectedRows = selectedRows;
        DataSelectPreViewActivity.previewType = previewType;
        excelData = LabelControl.loadDataInfo(path, false);
        // When the file cannot be loaded, nothing is launched from here and the callback is not
        // called.
        if (excelData == null) {
            return;
        }
        excel = excelData.mExcel;

        sheets = excel.listSheets;
        if (labelControl != null) {
            String labelSheetName = labelControl.getDataInfo() == null ? null : labelControl.getDataInfo().mSheetId;
            int labelStartRow = DataSelectPreViewActivity.labelControl.getCurrentPageNo();
            // Example: with selectedRows [5, 9] the list starts at row 5; with none selected it
            // starts at the label's current page number.
            if (selectedRows != null && selectedRows.size() > 0) {
                startRow = selectedRows.get(0);
            } else {
                startRow = labelStartRow;
            }

            // A null or empty sheet id falls back to the first sheet.
            if (StringUtils.isEmpty(labelSheetName)) {
                sheet = (DzExcel.DzSheet) sheets.get(0);
            } else {
                sheet = excel.getSheet(labelSheetName);
            }
        }

        DzActivity.launch(DataSelectPreViewActivity.class, context, callback);
    }

    private void initViews() {
        titleMain = findViewById(R.id.title_main_ios);
        leftButton = findViewById(R.id.title_main_left);
        leftButton.setOnClickListener(new DataSelectBackClickListener(this));
        scanButton = findViewById(R.id.option_scan);
        okButton = findViewById(R.id.option_ok);
        TitleBarHelper.setup(titleMain, this);
        searchInput = findViewById(R.id.edit_search);
        searchInput.addTextChangedListener(new DataSelectSearchWatcher(this));
        recycler = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        // The two PreViewType enums are separate types, so the value is mapped across by name;
        // both must keep the same constant names or valueOf throws.
        adapter = new DataSelectListAdapter(excel, com.syrovia.weida.main.DataSelectPreViewActivity.PreViewType.valueOf(previewType.name()), startRow, new DataSelectItemListener(this));
        recycler.setAdapter(adapter);
    }

    /**
     * Index 0 marks the header row; its cells hold the header texts by position and it has no
     * images.
     */
    private DataRow buildHeaderRow() {
        DataRow row = new DataRow();
        List<String> header = new ArrayList();
        if (sheet.headers != null) {
            header.addAll(sheet.headers);
        }
        row.index = 0;
        row.columnCount = header.size();
        row.images = new HashMap<>();
        row.cells = buildRowMap(header, header.size());
        return row;
    }

    public Map<Integer, String> buildRowMap(List<String> rowVal, int heSize) {
        if (rowVal == null && rowVal.size() <= 0) {
            return null;
        }

        // Pads short rows: with rowVal [A, B] and heSize 3 the map is {0:A, 1:B, 2:""}; values
        // past heSize are dropped.
        Map<Integer, String> map = new HashMap<>();
        for (int i = 0; i < heSize; ++i) {
            if (i < rowVal.size()) {
                map.put(i, rowVal.get(i));
            } else {
                map.put(i, "");
            }
        }

        return map;
    }

    /**
     * Builds one DataRow for each row below the header, so rows start at index 1.
     */
    private List<DataRow> buildRows() {
        List<DataRow> rows = new ArrayList<>();
        // Starting at 1 skips the header, which buildHeaderRow supplies separately.
        int headRow = 1;
        DzExcel.DzSheet sheet = DataSelectPreViewActivity.sheet;
        List<List<String>> contents = sheet.cellTexts;
        Map<String, String> datas = sheet.cellImages;
        List<String> head = sheet.headers;
        int headCount = 0;
        if (head != null) {
            headCount = head.size();
        }

        // Loops to the sheet's rowCount, not the size of values, so rows missing from values still
        // appear as blank cells.
        // rowEnd: the number of the last row, the header (row 1, index 0) included
        for (int rowNo = headRow; rowNo < sheet.rowEnd; ++rowNo) {
            Map<Integer, String> mergeRows = new HashMap<>();
            Map<Integer, String> datasMap = new HashMap<>();
            List<String> rowData = new ArrayList();
            // A row past the end of cellTexts, or stored as null, keeps the empty list, so each of
            // its columns becomes an empty cell.
            if (contents != null && rowNo < contents.size() && contents.get(rowNo) != null) {
                rowData = contents.get(rowNo);
            }

            for (int i = 0; i < headCount; ++i) {
                // cellImages keys are the 1-based row and column joined by an underscore: rowNo 2
                // at column index 0 gives the key 3_1.
                String key = (rowNo + 1) + "_" + (i + 1);
                // A column with an image entry goes only into images and gets no text entry, so
                // each column lands in exactly one of the two maps.
                if (datas.containsKey(key)) {
                    mergeRows.put(i, datas.get(key));
                } else {
                    if (i < rowData.size()) {
                        datasMap.put(i, rowData.get(i));
                    } else {
                        datasMap.put(i, "");
                    }
                }
            }

            DataRow row = new DataRow();
            // index keeps the sheet row number, which ROW_COMPARATOR sorts by and selectedRows
            // holds.
            row.index = rowNo;
            row.columnCount = headCount;
            row.cells = datasMap;
            row.images = mergeRows;
            rows.add(row);
        }

        return rows;
    }

    private void bindSearch() {
        searchInput.setOnEditorActionListener(new DataSelectEditorActionListener(this));
    }

    private void refreshList() {
        // displayRows is reused, so it is cleared before each fill.
        displayRows.clear();
        displayRows.addAll(filteredRows);
        // The header is inserted after the copy, so it stays first even when the search matches
        // nothing.
        displayRows.add(0, this.buildHeaderRow());
        adapter.setRows(this.displayRows);
        // The same selectedRows object given to start is handed on, not a copy.
        adapter.setSelectedRows(selectedRows);
        adapter.notifyDataSetChanged();
    }

    private void loadRows() {
        allRows = buildRows();
        // Before any search, every built row is shown in built order.
        filteredRows = allRows;
        refreshList();
    }

    private void initTexts() {
        searchInput.setHint(R.string.str_search_column);
        okButton.setText(R.string.str_ok);
    }

    /**
     * 按搜索框中的关键词重新过滤行
     */
    private void search(String keyword) {
        // SearchFilter reads the search field itself when it is constructed.
        SearchFilter filter = new SearchFilter();
        filteredRows = new ArrayList<>();
        filter.filterRows(allRows, filteredRows);
        refreshList();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the version's own layout: the main program's activity_data_select_preview holds other views
        setContentView(R.layout.version_activity_data_select_preview);
        initViews();
        initTexts();
        bindSearch();
        // loadRows comes last because refreshList needs the adapter created in initViews.
        loadRows();
    }

    public void onEditClearClick(View view) {
        searchInput.setText("");
    }

    public void onScanClick(View view) {
        (new ScanLauncher()).start(this, new ScanResultCallback(this));
    }

    public void onSelectConfirmClick(View view) {
        // Sorting happens in place, so the caller's list is reordered too before it is passed on.
        Collections.sort(selectedRows, new SelectOrderComparator(this));
        DataSetPrintNumActivity.start(this, labelControl, selectedRows, new PrintNumCallback(this));
    }

    /**
     * In SingleSelect a row tap confirms at once; in MultiSelect a tap does not close the page.
     */
    public enum PreViewType {
        SingleSelect,
        MultiSelect;

        PreViewType() {
        }
    }

    /**
     * Inner, not static, so it can read searchInput; the keywords are the field text split on
     * spaces, tabs and line breaks, with empty pieces dropped.
     */
    class SearchFilter {
        final DzArrayList<String> keywords = new DzArrayList<>();
        final String query;

        SearchFilter() {
            query = searchInput.getText().toString();
            String[] searchs = StringUtils.splitByAny(query, " \t\r\n");
            if (searchs != null) {
                // 空内容时，添加的关键词个数为0
                for (String k : searchs) {
                    if (!TextUtils.isEmpty(k)) {
                        keywords.add(k);
                    }
                }
            }
        }

        /**
         * A row matches only when every keyword occurs in at least one of its cells: keywords [ab,
         * 12] match cells {ab1, x12} but not {ab1, x}. With no keywords, every non-null row
         * matches.
         */
        boolean matchesRow(DataRow row) {
            if (row == null) {
                return false;
            }
            // Only the text cells are searched; image entries in row.images are never looked at.
            Map<Integer, String> rowMaps = row.cells;
            // 空内容时，关键词个数为0，全部都匹配
            if (keywords.size() > 0) {
                // 逐一判断每个关键字
                for (String k : keywords) {
                    if (rowMaps != null) {
                        if (!cellContains(rowMaps, k)) {
                            // 当前行任何一个单元格的内容都不包含当前关键字，则不匹配
                            return false;
                        }
                    }
                }
            }
            // 当前行，为空内容，或每个关键字都匹配，指定对应的行模型，本行匹配
            return true;
        }

        /**
         * 将符合的行 添加到指定的列表中
         *
         * @param allRows 所有行
         * @param list    符合的行列表
         */
        void filterRows(List<DataRow> allRows, List<DataRow> list) {
            // 过滤
            DzArrayList<DataRow> files = new DzArrayList<>();
            if (allRows != null) {
                for (DataRow r : allRows) {
                    if (matchesRow(r)) {
                        files.add(r);
                    }
                }
            }

            // 排序
            files.sort(ROW_COMPARATOR);

            list.addAll(files);
        }

        /**
         * 判断当前行是否包含当前关键字
         *
         * @param rowMaps 当前数据象列的数据
         * @param k       关键字
         * @return true 包含; false 不包含
         */
        boolean cellContains(Map<Integer, String> rowMaps, String k) {
            String data;

            if (rowMaps != null) {
                for (Map.Entry<Integer, String> sd : rowMaps.entrySet()) {
                    data = sd.getValue();
                    // Matching is a case-sensitive substring test, and null or empty cells never
                    // match.
                    if (!StringUtils.isEmpty(data) && data.contains(k)) {
                        return true;
                    }
                }
            }
            return false;
        }

    }

    static class RowDataComparator implements Comparator<DataRow> {
        @Override
        public int compare(DataRow lhs, DataRow rhs) {
            // Orders rows by ascending index, for example 3 before 7.
            return lhs.index - rhs.index;
        }
    }

    static class DataSelectBackClickListener implements View.OnClickListener {
        private final DataSelectPreViewActivity activity;

        DataSelectBackClickListener(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.cancel();
        }
    }

    /**
     * Typing filters the rows at once.
     */
    static class DataSelectSearchWatcher extends com.syrovia.weida.view.AfterTextWatcher {
        private final DataSelectPreViewActivity activity;

        DataSelectSearchWatcher(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // The null check skips text changes that arrive before initViews has created the
            // adapter, since the watcher is added first.
            if (activity.adapter != null) {
                activity.search(s.toString());
            }
        }
    }

    static class DataSelectEditorActionListener implements android.widget.TextView.OnEditorActionListener {
        private final DataSelectPreViewActivity activity;

        DataSelectEditorActionListener(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(android.widget.TextView v, int actionId, android.view.KeyEvent event) {
            // Only the search action is consumed; any other action returns false and gets the
            // default handling.
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                activity.search(v.getText().toString());
                return true;
            }
            return false;
        }
    }

    /**
     * In single-select mode the picked row is returned to the caller at once.
     */
    static class DataSelectItemListener implements DataSelectListAdapter.OnRowSelectListener {
        private final DataSelectPreViewActivity activity;

        DataSelectItemListener(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRowSelected(int index) {
            // In MultiSelect nothing happens here; in SingleSelect the index is wrapped in a
            // one-item list and confirmed.
            if (previewType == PreViewType.SingleSelect) {
                DzArrayList<Integer> rows = new DzArrayList<>();
                rows.add(index);
                activity.confirm(rows);
            }
        }
    }

    /**
     * Gives PreviewCallbacks.Host users access to this page's search field.
     */
    @Override
    public EditText searchField() {
        return searchInput;
    }
}
