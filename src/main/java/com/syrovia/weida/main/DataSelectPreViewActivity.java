/*
 * Shows the spreadsheet rows of a label's data file and lets the user filter and choose rows. The
 * static start method stores the label, the row list and the mode before launching; onCreate then
 * runs loadData. loadData loads the file's DataInfo, and applyExcel picks the sheet and the
 * preselected position. initViews builds either the list or the empty view, and initRows builds
 * every data row and hands it to refreshList. refreshList puts a header row in front, pushes the
 * list to the adapter and posts a delayed scroll. In single-select mode a tapped row is confirmed
 * at once; otherwise the confirm button sorts selectedRows and opens DataSetPrintNumActivity with
 * them.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import app.storage.AppPaths;
import com.syrovia.excel.DzExcel;
import com.syrovia.common.FileUtils;
import com.syrovia.excel.DataInfo;
import com.syrovia.excelview.DataRow;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.ViewUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weida.adapter.DataSelectListAdapter;
import com.syrovia.weida.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import com.syrovia.weida.main.PreviewCallbacks.*;

/**
 * 描述：数据导入预览界面
 **/
public class DataSelectPreViewActivity extends BaseActivity implements PreviewCallbacks.Host {
    /**
     * Orders rows by ascending sheet index, so a filtered result keeps the sheet's order whatever
     * order the rows arrived in.
     */
    public static final Comparator<DataRow> rowOrder = (o1, o2) -> o1.index - o2.index;
    /**
     * Set by start before launch and read by the new instance; being static, it is shared by every
     * instance and overwritten by the next start.
     */
    private static LabelControl label;
    /**
     * The list object given to start; it goes to the adapter and to the next screen, and
     * onSelectConfirmClick sorts it in place.
     */
    static DzArrayList<Integer> selectedRows;
    /**
     * Read by CellSelectCallback, so the mode of the latest start call applies to every open
     * instance.
     */
    static PreViewType previewType;
    private DzExcel.DzSheet sheet;
    /**
     * Set in applyExcel from the first selected row or the label's current page number; handed to
     * the adapter and used by RefreshRunnable as the position to scroll to.
     */
    int selectedColumn;
    // 列表适配器
    DataSelectListAdapter adapter;
    // 占位图
    private LinearLayout emptyView;
    // 提示视图
    private TextView tipView;
    // 标题栏
    private LinearLayout titleLayout;
    // 确认按钮
    IOSTextView okView;
    // 搜索视图
    EditText searchEdit;
    // 扫码按钮
    IOSImageView scanView;
    // 表格数据
    List<DataRow> displayRows = new ArrayList<>();
    // 过滤后显示的数据
    private List<DataRow> filteredRows;
    // 所有数据
    private List<DataRow> allRows;
    // 行列表视图
    RecyclerView recyclerView;
    // 行视图控制器
    LinearLayoutManager layoutManager;
    // 没有数据 表格视图
    boolean hasNoData;
    // excel对象
    private DzExcel excel;

    /**
     * 初始化界面
     */
    final void initViews() {
        // 初始化标题栏
        ViewUtils.setImageContent((android.widget.ImageView) findViewById(R.id.title_back), R.drawable.icon_title_back);
        findViewById(R.id.title_main_left).setOnClickListener(new BackClickListener(this));
        // 通用标题栏
        titleLayout = findViewById(R.id.title_main_ios);
        scanView = findViewById(R.id.option_scan);
        okView = findViewById(R.id.option_ok);
        // 设置标题栏间距
        TitleBarHelper.setup(titleLayout, this);
        // 设置搜索
        searchEdit = findViewById(R.id.edit_search);
        searchEdit.addTextChangedListener(new SearchTextWatcher(this));
        // 占位视图
        emptyView = findViewById(R.id.empty_view);
        tipView = emptyView.findViewById(R.id.tip_content);
        recyclerView = findViewById(R.id.recycler_view);
        // Returning here leaves adapter null; SearchTextWatcher and refresh check for that before
        // filtering.
        if (recyclerView == null) return;
        // hasNoData must already be settled by applyExcel, because this branch decides whether an
        // adapter is created at all.
        if (hasNoData) {
            recyclerView.setVisibility(View.GONE);
            if (emptyView != null) emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            if (emptyView != null) emptyView.setVisibility(View.GONE);
            layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            // The adapter gets the whole excel object, the mode and the preselected position; its
            // rows come later through setRows in refreshList.
            adapter = new DataSelectListAdapter(excel, previewType, selectedColumn, new CellSelectCallback(this));
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * 将表头格式化成数据row以显示到表格视图指定列
     *
     * @return {@link DataRow}
     */
    private DataRow createHeaderRow() {
        DataRow headerRow = new DataRow();
        List<String> headerDatas = new ArrayList<>();
        if (sheet.headers != null) {
            headerDatas.addAll(sheet.headers);
        }
        // Index 0 is the header's place, and data rows start at 1, so rowOrder keeps the header
        // ahead of them.
        headerRow.index = 0;
        headerRow.columnCount = headerDatas.size();
        headerRow.images = new HashMap<>();
        headerRow.cells = buildCells(headerDatas, headerDatas.size());
        return headerRow;
    }

    /**
     * 构建excel数据
     *
     * @param countsList 数据列表
     * @param colsSize   结果展示多少列
     */
    public Map<Integer, String> buildCells(List<String> countsList, int colsSize) {
        if (countsList == null && countsList.size() <= 0) return null;
        Map<Integer, String> cells = new HashMap<>();
        // Every column from 0 to colsSize - 1 gets a key, and missing values are padded with "".
        // For example, ["a","b"] with colsSize 3 gives {0:"a", 1:"b", 2:""}.
        for (int col = 0; col < colsSize; col++) {
            if (col < countsList.size()) {
                String text = countsList.get(col);
                cells.put(col, text);
            } else {
                cells.put(col, "");
            }
        }
        return cells;
    }


    /**
     * 将数据格式化成数据row以显示到表格视图指定列
     *
     * @return {@link List<DataRow>}
     */
    private List<DataRow> buildRows() {
        List<DataRow> rows = new ArrayList<>();
        DzExcel.DzSheet sheet = this.sheet;
        List<List<String>> rowsDatas = sheet.cellTexts;
        Map<String, String> overrides = sheet.cellImages;
        List<String> headerDatas = sheet.headers;
        // The column count comes from the headers only; data columns past the last header are
        // dropped, and with no headers each row gets no cells.
        int colsSize = 0;
        if (headerDatas != null) {
            colsSize = headerDatas.size();
        }
        // 过滤表头 加载其它数据
        // rowEnd: the number of the last row, the header (row 1, index 0) included
        for (int row = 1; row < sheet.rowEnd; row++) {
            Map<Integer, String> cells;
            Map<Integer, String> override = new HashMap<>();
            cells = new HashMap<>();
            List<String> countsList = new ArrayList<>();
            // A row missing from cellTexts, or null there, is treated as empty, so all its cells
            // become "".
            if (rowsDatas != null && row < rowsDatas.size() && rowsDatas.get(row) != null) {
                countsList = rowsDatas.get(row);
            }
            for (int col = 0; col < colsSize; col++) {
                // Keys are 1-based "row_column". Row index 2, column index 0 gives "3_1". A
                // matching entry goes into images instead of cells, so that column has no text and
                // the search never sees it.
                String key = (row + 1) + "_" + (col + 1);
                if (overrides.containsKey(key)) {
                    String value = overrides.get(key);
                    override.put(col, value);
                } else if (col < countsList.size()) {
                    String text = countsList.get(col);
                    cells.put(col, text);
                } else {
                    cells.put(col, "");
                }
            }
            DataRow dataRow = new DataRow();
            dataRow.index = row;
            dataRow.columnCount = colsSize;
            dataRow.cells = cells;
            dataRow.images = override;
            rows.add(dataRow);
        }
        return rows;
    }

    /**
     * 加载表格数据
     */
    private void loadData() {
        // 初始化表格对象
        if (label != null) {
            // An Excel file that does not exist is still passed to loadExcel, which then decides
            // what to return; applyExcel turns a null result into the empty state.
            // the label keeps only the data file's name; the file is in the data folder
            String filePath = AppPaths.DATA_DIR + label.getDataFileName();
            // Both branches run the same order: applyExcel before initViews because initViews
            // reads hasNoData and excel, and initRows last because refreshList needs the adapter.
            if (FileUtils.isExistingFile(filePath)) {
                // 通过回调加载表格数据
                new ExcelLoadCallback(this).onLoaded(LabelControl.loadDataInfo(filePath, true));
            } else {
                DataInfo result = LabelControl.loadDataInfo(filePath, true);
                applyExcel(result);
                initViews();
                bindTexts();
                if (!hasNoData) {
                    bindEditorAction();
                    initRows();
                }
            }
        } else {
            // Without a label nothing is loaded or bound; the layout keeps its default views and
            // no rows are built.
            hasNoData = true;
        }

    }

    /**
     * 绑定搜索事件
     */
    final void bindEditorAction() {
        searchEdit.setOnEditorActionListener(new SearchEditorActionListener(this));
    }

    /**
     * 刷新列表界面
     */
    private void refreshList() {
        // 刷新视图
        displayRows.clear();
        // displayRows is rebuilt from filteredRows on every call, and the same list object is
        // handed to the adapter each time.
        displayRows.addAll(filteredRows);
        // The header is inserted after the filter, so it always shows at position 0 and is never
        // filtered out.
        displayRows.add(0, createHeaderRow());
        adapter.setRows(displayRows);
        adapter.setSelectedRows(selectedRows);
        adapter.notifyDataSetChanged();
        // 延迟300毫秒后执行
        ViewHandlers.getHandler().postDelayed(new RefreshRunnable(this), 300);
    }

    /**
     * 初始化表格数据
     */
    final void initRows() {
        allRows = buildRows();
        // filteredRows starts as the same list as allRows; filterRows replaces it with a new list
        // instead of changing it.
        filteredRows = allRows;
        refreshList();
    }

    /**
     * 绑定字符串
     */
    final void bindTexts() {
        searchEdit.setHint(R.string.str_search_column);
        okView.setText(R.string.str_ok);
        tipView.setText(ResourceUtils.getString(R.string.data_not_found_data_column));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the version's own layout: the main program's activity_data_select_preview holds other views
        setContentView(R.layout.version_activity_data_select_preview);
        loadData();
    }

    /**
     * 清除监听
     */
    public void onEditClearClick(View v) {
        searchEdit.setText("");
    }

    /**
     * 刷新监听
     */
    public void onRefreshClick(View v) {
        refreshList();
    }

    /**
     * 扫码监听
     */
    public void onScanClick(View v) {
        new ScanLauncher().start(this, new ScanResultCallback(this));
    }

    /**
     * 确认数据导入监听
     */
    public void onSelectConfirmClick(View v) {
        // Sorting in place reorders the very list the caller passed to start.
        Collections.sort(selectedRows, new SelectOrderComparator(this));
        //跳转到设置打印份数activity
        DataSetPrintNumActivity.start(this, label, selectedRows, new PrintNumCallback(this));

    }

    /**
     * 根据输入的信息过滤列表数据
     */
    private void filterRows(String s) {
        // The filter reads the text from searchEdit itself when it is constructed, not from the
        // argument.
        SearchFilter searchFilter = new SearchFilter();
        filteredRows = new ArrayList<>();
        searchFilter.filter(allRows, filteredRows);
        refreshList();
    }

    /**
     * 描述：过滤搜索条件
     **/
    class SearchFilter {
        final DzArrayList<String> keywords = new DzArrayList<String>();
        /**
         * Field initializers run before the constructor body, so keyword already holds the field's
         * text when it is split.
         */
        final String keyword = searchEdit.getText().toString();

        SearchFilter() {
            // The text is split on space, tab, CR and LF, and empty pieces are dropped, so
            // repeated separators add no keyword.
            String[] array = StringUtils.splitByAny(keyword, " \t\r\n");
            if (array != null) {
                for (String s : array) {
                    if (!TextUtils.isEmpty(s)) {
                        keywords.add(s);
                    }
                }
            }
        }

        /**
         * 根据搜索条件过滤数据
         */
        boolean matches(DataRow row) {
            if (row == null) return false;
            Map<Integer, String> cells = row.cells;
            // Every keyword must occur in the row (AND). With no keywords, every non-null row
            // passes, and a row whose cells are null passes too. For example, keywords ["ab","12"]
            // match cells {"abc","x12"} but not {"abc"} alone.
            if (keywords.size() > 0) {
                for (String filter : keywords) {
                    if (cells != null && !containsKeyword(cells, filter)) return false;
                }
            }
            return true;
        }

        /**
         * 过滤数据
         *
         * @param rows   原数据
         * @param retval 结果
         */
        void filter(List<DataRow> rows, List<DataRow> retval) {
            DzArrayList<DataRow> result = new DzArrayList<>();
            // 过滤搜索条件
            if (rows != null) {
                for (DataRow row : rows) {
                    if (matches(row)) {
                        result.add(row);
                    }
                }
            }
            // 给结果排序
            result.sort(DataSelectPreViewActivity.rowOrder);
            retval.addAll(result);
        }

        /**
         * 判断是否搜索到
         */
        boolean containsKeyword(Map<Integer, String> cells, String keyword) {
            if (cells != null) {
                for (Map.Entry<Integer, String> entry : cells.entrySet()) {
                    String str = entry.getValue();
                    // This is a case-sensitive substring test, and a hit in any single cell is
                    // enough for that keyword.
                    if (!StringUtils.isEmpty(str) && str.contains(keyword)) return true;
                }
            }
            return false;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        bindTexts();
        // Rebuilding resets filteredRows to allRows, so an active filter is dropped while the
        // search text stays in the field.
        if (!hasNoData && adapter != null) {
            initRows();
        }
    }

    /**
     * All three values are static, so only the most recent launch's arguments are seen.
     */
    public static void start(Context context, LabelControl label, PreViewType type, DzArrayList<Integer> selectedRows, DzActivity.ResultCallback callback) {
        DataSelectPreViewActivity.label = label;
        DataSelectPreViewActivity.selectedRows = selectedRows;
        DataSelectPreViewActivity.previewType = type;
        DzActivity.launch(DataSelectPreViewActivity.class, context, callback);
    }

    /**
     * 描述：处理excel表格结果
     **/
    private void applyExcel(DataInfo result) {
        if (result == null) {
            hasNoData = true;
            return;
        }
        excel = result.mExcel;
        if (excel == null) {
            hasNoData = true;
            return;
        }
        List<DzExcel.DzSheet> listSheets = excel.listSheets;
        if (listSheets == null) {
            hasNoData = true;
            return;
        }
        String sheetName = result.mSheetId;
        // An empty sheet id falls back to the first sheet; otherwise the sheet is looked up by
        // name.
        if (StringUtils.isEmpty(sheetName)) {
            sheet = listSheets.get(0);
        } else {
            sheet = excel.getSheet(sheetName);
        }
        // 保存默认选中的标题列并设置默认选择
        if (selectedRows != null && selectedRows.size() > 0) {
            selectedColumn = selectedRows.get(0);
        } else {
            selectedColumn = label.getCurrentPageNo();
        }
    }

    /**
     * recyclerview滚到到正中间
     *
     * @param manager  layoutmanager
     * @param recycler recyclerview
     * @param n        滚动到的位置
     */
    private void scrollToCenter(LinearLayoutManager manager, RecyclerView recycler, final int n) {
        int firstMostPosition = manager.findFirstVisibleItemPosition();
        int lastMostPosition = manager.findLastVisibleItemPosition();
        // midCount is half the visible span. With visible positions 10 to 20 and 50 rows, midCount
        // is 5. Then n=3 scrolls to 0, n=47 to 49, n=17 (15 <= 17) to 22, and n=12 to 7, so n
        // lands near the middle.
        int midCount = (lastMostPosition - firstMostPosition) / 2;
        int size = displayRows.size();
        if (n < midCount) {
            recycler.scrollToPosition(0);
        } else if (n > size - midCount - 1) {
            recycler.scrollToPosition(size - 1);
        } else if (lastMostPosition - midCount <= n) {
            recycler.scrollToPosition(n + midCount);
        } else {
            recycler.scrollToPosition(n - midCount);
        }
    }

    public enum PreViewType {
        // 单选
        SingleSelect,
        // 多选
        MultiSelect,
    }


    static class BackClickListener implements View.OnClickListener {
        private final DataSelectPreViewActivity activity;

        BackClickListener(DataSelectPreViewActivity activity) {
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
    static class SearchTextWatcher extends com.syrovia.weida.view.AfterTextWatcher {
        private final DataSelectPreViewActivity activity;

        SearchTextWatcher(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            // The adapter is null when there is no data or the list view is missing; filtering
            // then would have nothing to show.
            if (activity.adapter != null) {
                activity.filterRows(s.toString());
            }
        }
    }

    static class SearchEditorActionListener implements TextView.OnEditorActionListener {
        private final DataSelectPreViewActivity activity;

        SearchEditorActionListener(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
            // Only the search action is consumed by returning true; other actions return false so
            // the default handling goes on.
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                com.syrovia.view.DzSoftInput.hideKeyboard(activity);
                activity.filterRows(v.getText().toString());
                return true;
            }
            return false;
        }
    }

    /**
     * In single-select mode the picked row is returned to the caller at once.
     */
    static class CellSelectCallback implements DataSelectListAdapter.OnRowSelectListener {
        private final DataSelectPreViewActivity activity;

        CellSelectCallback(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRowSelected(int index) {
            // Other modes ignore the tap here, and their choice is confirmed through
            // onSelectConfirmClick.
            if (previewType == PreViewType.SingleSelect) {
                DzArrayList<Integer> rows = new DzArrayList<>();
                rows.add(index);
                activity.confirm(rows);
            }
        }
    }

    /**
     * Fills the screen once the data file is loaded.
     */
    static class ExcelLoadCallback {
        private final DataSelectPreViewActivity activity;

        ExcelLoadCallback(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        void onLoaded(DataInfo result) {
            activity.applyExcel(result);
            activity.initViews();
            activity.bindTexts();
            if (!activity.hasNoData) {
                activity.bindEditorAction();
                activity.initRows();
            }
        }
    }

    /**
     * After a refresh the selected row is scrolled to the middle of the list.
     */
    static class RefreshRunnable implements Runnable {
        private final DataSelectPreViewActivity activity;

        RefreshRunnable(DataSelectPreViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void run() {
            // layoutManager stays null in the empty state, and a negative position is never
            // scrolled to.
            if (activity.layoutManager != null && activity.recyclerView != null && activity.selectedColumn >= 0) {
                activity.scrollToCenter(activity.layoutManager, activity.recyclerView, activity.selectedColumn);
            }
        }
    }

    /**
     * Gives the PreviewCallbacks.Host side access to the search field.
     */
    @Override
    public EditText searchField() {
        return searchEdit;
    }
}
