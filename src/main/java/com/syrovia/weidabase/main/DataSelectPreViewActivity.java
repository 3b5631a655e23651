/*
 * Lists the data rows of the label's bound sheet under a header line and lets the user filter them
 * by typed or scanned keywords. It returns either one tapped row or a list of rows repeated by
 * print counts. onCreate calls initPage, which reads the sheet and a starting row from the static
 * labelControl and selectedIndexes, wires the views, then builds allRows. Each filter pass
 * rebuilds matchedRows from allRows, and refreshList copies them into displayRows behind a header
 * row for the adapter. previewType decides whether a tap returns a single row at once or only
 * updates the multi-select buttons.
 */
package com.syrovia.weidabase.main;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.Layout2;
import app.res.StringResources;
import app.res.ViewIds;
import app.res.DrawableIds;
import app.res3.ScanLauncher;

import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DzActivity;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.TitleBarHelper;
import com.syrovia.view.ViewUtils;
import com.syrovia.weidabase.adapter.DataSelectListAdapter;
import com.syrovia.weidabase.base.BaseActivity;
import com.syrovia.weidabase.data.PreViewType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSelectPreViewActivity extends BaseActivity {
    private static LabelControl labelControl;
    /**
     * Static inputs shared by all instances; selectedIndexes is also handed to the adapter as its
     * selection and is what the multi-select confirm sorts and expands.
     */
    private static DzArrayList selectedIndexes;
    private static PreViewType previewType;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private DataSelectListAdapter listAdapter;
    EditText searchEdit;
    private AutoScaleTextView okButton;
    private IOSImageView scanButton;
    /**
     * Exactly what the adapter shows: position 0 is always the header row from buildHeaderRow,
     * followed by the matched rows.
     */
    private final List displayRows = new ArrayList();
    /**
     * Row to bring into view, also passed to the adapter: the first selected index or the label's
     * current page, multiplied by the mirror count in mirror mode.
     */
    private int scale;
    private DzExcel excel;
    private boolean loadFailed;

    private DzExcel.DzSheet sheet;
    private TextView emptyTip;
    /**
     * allRows holds every data row of the sheet; matchedRows is the filtered subset, or the very
     * same list as allRows right after loadAllRows.
     */
    private List matchedRows;
    private List allRows;

    /**
     * 按 rowIndex 的字符串形式比较
     */
    public static final Comparator ROW_COMPARATOR = (Comparator<com.syrovia.excelview.DataRow>) (a, b) -> {
        return FileUtils.nameComparator.compare(String.valueOf(a.index), String.valueOf(b.index));
    };

    /**
     * Result passed to confirm: row indexes as built by buildRows, where 1 is the first data row,
     * with one entry per copy in multi-select mode.
     */
    public static class SelectResult {
        public DzArrayList indexes;
    }

    /**
     * Returns null for a null or empty list; otherwise maps each column 0 to columnCount - 1 to
     * its text and pads missing columns with an empty string, so ["a","b"] with 3 columns gives
     * {0=a, 1=b, 2=}.
     */
    public Map buildRowMap(List list, int columnCount) {
        if (list == null || list.size() == 0) {
            return null;
        }
        Map map = new HashMap();
        for (int i = 0; i < columnCount; i++) {
            if (i < list.size()) {
                map.put(i, (String) list.get(i));
            } else {
                map.put(i, "");
            }
        }
        return map;
    }

    /**
     * Starts at r = 1, so the header line in cellTexts is skipped and the first data row gets
     * index 1; its one-based key for column 0 is "2_1". Image cells go only into images and so are
     * never seen by the keyword search.
     */
    private List buildRows() {
        List rows = new ArrayList();
        if (sheet == null) return rows;

        List<List<String>> cellTexts = sheet.cellTexts;
        Map<String, String> cellImages = sheet.cellImages;
        int columnCount = sheet.headers != null ? sheet.headers.size() : 0;

        for (int r = 1; r < sheet.rowEnd; r++) {
            Map<Integer, String> images = new HashMap<>();
            Map<Integer, String> map = new HashMap<>();
            List<String> row = new ArrayList<>();
            if (cellTexts != null && r < cellTexts.size() && cellTexts.get(r) != null) {
                row = cellTexts.get(r);
            } else {
                row = new ArrayList<>();
            }
            for (int c = 0; c < columnCount; c++) {
                String key = (r + 1) + "_" + (c + 1);
                String cellText = "";

                if (cellImages.containsKey(key)) {
                    String filePath = cellImages.get(key);
                    images.put(c, filePath);
                } else {
                    if (c < row.size()) {
                        cellText = row.get(c);
                        map.put(c, cellText);
                    } else {
                        map.put(c, cellText);
                    }
                }
            }

            com.syrovia.excelview.DataRow bean = new com.syrovia.excelview.DataRow();
            bean.index = r;
            bean.columnCount = columnCount;
            bean.cells = map;
            bean.images = images;
            rows.add(bean);
        }

        return rows;
    }

    /**
     * Without a label nothing is set up, not even the views; a failed loadInfo still wires the
     * views and shows the empty view, but skips search binding and row loading.
     */
    private void initPage() {
        LabelControl cl = labelControl;
        if (cl == null) {
            loadFailed = true;
            return;
        }
        DataInfo dataInfo = cl.getDataInfo();
        loadInfo(dataInfo);
        initViews();
        updateTexts();
        if (!loadFailed) {
            bindSearch();
            loadAllRows();
        }
    }

    private void bindSearch() {
        // The keyboard's search key hides the keyboard and filters; the listener returns true for
        // every action, so none falls through to default handling.
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                DzSoftInput.hideKeyboard(searchEdit);
                applyFilter();
            }
            return true;
        });
    }

    private void initViews() {
        IOSImageView back = findViewById(ViewIds.title_back);
        ViewUtils.setImageContent(back, DrawableIds.icon_title_back);
        findViewById(ViewIds.title_main_left).setOnClickListener((View v) -> {
            onBackPressed();
        });
        LinearLayout rightLayout = findViewById(ViewIds.title_main_ios);
        scanButton = findViewById(ViewIds.option_scan);
        okButton = findViewById(ViewIds.option_ok);
        TitleBarHelper.setup(rightLayout, this);
        searchEdit = findViewById(ViewIds.edit_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every change, so setting the text from code, as the clear button and
                // scan callback do, also reruns the search.
                applyFilter();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        LinearLayout emptyView = findViewById(ViewIds.empty_view);
        emptyTip = (TextView) emptyView.findViewById(ViewIds.tip_content);
        recyclerView = findViewById(ViewIds.recycler_view);
        if (recyclerView == null) {
            return;
        }
        // After a failed load no adapter is created, so refreshList returns early from then on.
        if (loadFailed) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The callback gets the tapped display position, where position 0 is the header row.
        listAdapter = new DataSelectListAdapter(this, excel, previewType, scale, position -> {
            if (previewType == PreViewType.MultiSelect) {
                // The scan button shows while nothing is selected; once at least one id is
                // selected the confirm button replaces it.
                listAdapter.notifyDataSetChanged(); // 刷新Item的选中状态
                List ids = listAdapter.getSelectedIds();
                if (ids != null && ids.size() > 0) {
                    if (scanButton != null) {
                        scanButton.setVisibility(View.GONE);
                    }
                    if (okButton != null) {
                        okButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (scanButton != null) {
                        scanButton.setVisibility(View.VISIBLE);
                    }
                    if (okButton != null) {
                        okButton.setVisibility(View.GONE);
                    }
                }
            } else if (previewType == PreViewType.SingleSelect) {
                // The header row at position 0, or a negative position, is ignored.
                if (position <= 0) {
                    return;
                }
                int index = ((com.syrovia.excelview.DataRow) displayRows.get(position)).index;
                if (labelControl != null && labelControl.isSyntropyMirror()) {
                    int count = labelControl.getMirrorCount();
                    if (count > 0) {
                        // In mirror mode the row index is divided by the mirror count and rounded
                        // up: index 5 with count 2 gives 3.
                        index = (int) Math.ceil(index / (double) count);
                    }
                }
                DzArrayList indexes = new DzArrayList();
                indexes.add(index);
                Collections.sort(indexes);
                SelectResult result = new SelectResult();
                result.indexes = indexes;
                // Returns the single index to the caller at once and closes the screen.
                confirm(result);
                finish();
            }
        });
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        updateTexts();
        // Rebuilding the rows resets matchedRows to all rows, so text still in the search box is
        // not reapplied until it changes.
        loadAllRows();
    }

    private void loadInfo(DataInfo dataInfo) {
        // The do/while(false) lets each failed check break out with loadFailed set, skipping the
        // later steps.
        do {
            if (dataInfo == null) {
                loadFailed = true;
                break;
            }
            excel = dataInfo.mExcel;
            if (excel == null) {
                loadFailed = true;
                break;
            }
            List<DzExcel.DzSheet> sheets = excel.listSheets;
            if (sheets == null) {
                loadFailed = true;
                break;
            }
            String sheetId = dataInfo.mSheetId;
            // An empty sheet id selects the first sheet; otherwise getSheet looks the sheet up by
            // id.
            if (StringUtils.isEmpty(sheetId)) {
                sheet = sheets.get(0);
            } else {
                DzExcel.DzSheet sheet = excel.getSheet(sheetId);
                this.sheet = sheet;
            }
            // A preselected first index takes precedence over the label's current page as the
            // target row.
            if (selectedIndexes != null && selectedIndexes.size() > 0) {
                scale = (Integer) selectedIndexes.get(0);
            } else {
                scale = labelControl.getCurrentPageNo();
            }
            // Mirror mode scales the target up by the mirror count, the reverse of the division
            // applied to a tapped row.
            if (labelControl != null && labelControl.isSyntropyMirror()) {
                int count = labelControl.getMirrorCount();
                scale = scale * count;
            }
        } while (false);
    }

    @Override
    public void onBackPressed() {
        // Back confirms with null, so the caller receives no selection.
        super.onBackPressed();
        confirm(null);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout2.activity_data_select_preview);
        initPage();
    }

    public void onEditClearClick(View v) {
        // Fires the text watcher, which refilters with no keywords and so shows every row.
        searchEdit.setText("");
    }

    /**
     * 执行搜索
     */
    private void applyFilter() {
        // Builds a fresh filter from the current search text on every call and replaces
        // matchedRows with its result.
        KeywordFilter keywordFilter = new KeywordFilter();
        matchedRows = new ArrayList();
        keywordFilter.collectMatches(allRows, (ArrayList) matchedRows);
        // 刷新列表
        refreshList();
    }

    /**
     * 搜索时关键词逻辑
     */
    class KeywordFilter {
        /**
         * 用户输入的关键词，按空白字符拆成一个或多个
         */
        final DzArrayList keywords = new DzArrayList();
        /**
         * 整个搜索框文本
         */
        final String query;

        /**
         * Splits the query on spaces, tabs and line breaks and keeps only non-empty words: "ab
         * 12" gives [ab, 12].
         */
        KeywordFilter() {
            query = searchEdit.getText().toString();
            String[] matchedWords = StringUtils.splitByAny(query, " \t\r\n"); // 分割字符
            if (matchedWords != null) {
                for (String s : matchedWords) {
                    if (!TextUtils.isEmpty(s)) {
                        keywords.add(s);
                    }
                }
            }
        }

        /**
         * Appends the sorted matches to out without clearing it first.
         */
        void collectMatches(List all, List out) {
            // 存放结果
            DzArrayList matched = new DzArrayList();
            if (all != null) {
                for (com.syrovia.excelview.DataRow row : (List<com.syrovia.excelview.DataRow>) all) {
                    if (matchesAllKeywords(row)) {
                        // 核心：当整行满足关键词列表时才加入结果
                        matched.add(row);
                    }
                }
            }
            // 按行号排序
            matched.sort(ROW_COMPARATOR);
            out.addAll(matched);
        }

        /**
         * 核心：检查每个关键词是否都能在该行某列的值中找到
         */
        boolean matchesAllKeywords(com.syrovia.excelview.DataRow row) {
            // With no keywords every non-null row matches, and a row whose cells map is null
            // matches too because the check is skipped. Keywords [ab, 12] match cells {0=abc,
            // 1=x123}, since each keyword is found in some cell.
            if (row == null) {
                return false;
            }
            // 数据列的值
            Map<Integer, String> columnValues = row.cells;

            if (keywords.size() > 0) {
                for (Object keyword : keywords) {
                    if (columnValues != null && !matchesAnyValue(columnValues, (String) keyword)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * 循环每个列的值，只要有一列包含当前关键词，就算匹配成功
         */
        boolean matchesAnyValue(Map columnValues, String keyword) {
            if (columnValues != null) {
                for (Map.Entry<Integer, String> entry : (Set<Map.Entry>) columnValues.entrySet()) {
                    String value = entry.getValue();
                    // A case-sensitive substring test; null or empty cell values never match.
                    if (!StringUtils.isEmpty(value) && value.contains(keyword)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    private void refreshList() {
        if (listAdapter == null) {
            return;
        }
        // The header is inserted after the matched rows are copied, so display position p holds
        // matchedRows item p - 1.
        displayRows.clear();
        displayRows.addAll(matchedRows);
        // 表头数据插入第一行
        displayRows.add(0, buildHeaderRow());
        listAdapter.setItems(displayRows);
        // The selection is reapplied from the static selectedIndexes after every filter pass.
        listAdapter.setSelectedIds(selectedIndexes);
        listAdapter.notifyDataSetChanged();
        // 延迟滚动到目标行
        ViewHandlers.get().postDelayed(() -> {
            scrollToMatch(layoutManager, recyclerView, scale);
        }, 300);
    }

    public void onRefreshClick(View v) {
        refreshList();
    }

    private com.syrovia.excelview.DataRow buildHeaderRow() {
        com.syrovia.excelview.DataRow headerRow = new com.syrovia.excelview.DataRow();
        if (sheet == null) return headerRow;
        List<String> headers = sheet.headers != null ? new ArrayList(sheet.headers) : new ArrayList();
        headerRow.index = 0;
        headerRow.columnCount = headers.size();
        headerRow.images = new HashMap();
        Map map = buildRowMap(headers, headers.size());
        headerRow.cells = map;
        return headerRow;
    }

    /**
     * Uses half the visible span as a gap to bring targetIndex near mid-screen. With items 0 to 10
     * visible (gap 5) and 100 rows, target 3 scrolls to 0 and target 97 to 99. Target 40, past
     * last - gap, scrolls to 45, so scrollToPosition stops with 40 about mid-screen. A target
     * before last - gap goes to target - gap.
     */
    private void scrollToMatch(LinearLayoutManager layoutManager,
                               RecyclerView recyclerView, int targetIndex) {
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        int span = last - first;
        int gap = span / 2;
        int sz = displayRows.size();
        // 让目标行尽量位于可见区域中部
        int scrollTo;
        if (targetIndex < gap) {
            scrollTo = 0;
        } else if (targetIndex > sz - gap - 1) {
            scrollTo = sz - 1;
        } else if (last - gap <= targetIndex) {
            scrollTo = targetIndex + gap;
        } else {
            scrollTo = targetIndex - gap;
        }
        recyclerView.scrollToPosition(scrollTo);
    }

    /**
     * Must run after initViews, since it writes to searchEdit, okButton and emptyTip.
     */
    private void updateTexts() {
        searchEdit.setHint(StringResources.wd_search_column);
        okButton.setText(StringResources.DzCommon_confirm);
        emptyTip.setText(ResourceUtils.getString(StringResources.DzCommon_data_not_found_data_column));
    }

    private void loadAllRows() {
        // 构建全部数据行
        allRows = buildRows();
        matchedRows = allRows;
        refreshList();
    }

    public void onScanClick(View v) {
        // The scanned text reaches the search box through ScanResultCallback, which refilters the
        // list.
        new ScanLauncher().start(this, new ScanResultCallback(this));
    }

    /**
     * 多选按钮回调
     */
    public void onSelectConfirmClick(View v) {
        // Sorts the shared selection ascending with nulls first before handing it to the
        // print-count screen.
        selectedIndexes.sort((Comparator<Integer>) (o1, o2) -> {
            if (o1 == null) {
                return o2 == null ? 0 : -1;
            }
            return o2 == null ? 1 : Integer.compare(o1, o2);
        });
        DataSetPrintNumActivity.start(this, labelControl, selectedIndexes, new DzActivity.ActivityCallback() {
            @Override
            public void onOk(Activity activity, Object data) {
                // Any result other than a PrintResult leaves this screen open.
                if (data instanceof DataSetPrintNumActivity.PrintResult) {
                    DataSetPrintNumActivity.PrintResult result = (DataSetPrintNumActivity.PrintResult) data;
                    DzArrayList printNums = result.printNums;
                    DzArrayList indexes = new DzArrayList();
                    if (printNums != null) {
                        // Each selected index is repeated by its print count, read from printNums
                        // at position i + 1: selected [2, 5] with printNums [x, 2, 1] gives [2, 2,
                        // 5]. A null printNums yields an empty list that is still confirmed.
                        for (int i = 0; i < selectedIndexes.size(); i++) {
                            int index = (Integer) selectedIndexes.get(i);
                            if (printNums.size() > i) {
                                int n = (Integer) printNums.get(i + 1);
                                for (int j = 0; j < n; j++) {
                                    indexes.add(index);
                                }
                            }
                        }
                    }
                    SelectResult selectResult = new SelectResult();
                    selectResult.indexes = indexes;
                    confirm(selectResult);
                    finish();
                }
            }
        });
    }
}
