/*
 * Shows the rows of the label's spreadsheet data in a searchable list and reports the rows the
 * user picks. onCreateView calls initialize, which runs loadSheet to choose the sheet and the
 * starting row number, wires the views in initViews, and then fills the list through refreshView
 * and updateList. sourceRows holds every data row, filteredRows holds the subset matching the
 * search text, and displayRows is what the adapter shows: a header row at position 0 followed by
 * filteredRows. Typing, the keyboard search action and a scan result all feed applyFilter. A pick
 * goes out through SelectionListener: multi-select sends the adapter's sorted ids, and
 * single-select sends one row number.
 */
package com.syrovia.weidabase.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.Layout2;
import app.res.StringResources;
import app.res.ViewIds;
import app.res3.ScanHelper;
import app.res3.ScanLauncher;

import com.syrovia.cloud.scan.ScanManager;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.FileUtils;
import com.syrovia.common.IntegerComparator;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidabase.adapter.DataSelectListAdapter;
import com.syrovia.weidabase.data.PreViewType;

import com.syrovia.excelview.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataSelectPreviewFragment extends DzBaseFragment {

    /**
     * Cleared and refilled by every updateList; single-select reads a picked row back from it by
     * adapter position, so position 0 is always the header.
     */
    private final List displayRows = new ArrayList();

    /**
     * Compares the decimal strings of the two row indexes through FileUtils.nameComparator, so the
     * numeric order depends on that comparator.
     */
    public static final Comparator ROW_COMPARATOR = (Comparator<DataRow>) (dataRow, other) -> FileUtils.nameComparator.compare(dataRow.index + "", other.index + "");
    private final SelectionListener listener;
    private DzExcel.DzSheet sheet;
    private DzExcel excel;
    private DataSelectListAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Package-private because SearchFilter reads the query from it and ScanCallback writes scanned
     * text into it.
     */
    EditText searchEdit;
    private TextView tipText;
    /**
     * Set by initialize or loadSheet when there is no label control, data info, workbook or sheet
     * list; initViews then shows the empty view, and initialize skips search setup and row
     * building.
     */
    private boolean noData;
    /**
     * Row number the list scrolls near and the adapter receives: the first preselected id,
     * otherwise the label's current page, multiplied by the mirror count when mirroring.
     */
    private int printNum;
    /**
     * Ids selected when the fragment is opened; updateList hands them to the adapter each time.
     */
    private final List selectedIds;
    private final LabelControl labelControl;
    private final PreViewType previewType;
    /**
     * Null until refreshView runs, then the same list as sourceRows until the first filter
     * replaces it.
     */
    private List filteredRows;
    private List sourceRows;
    final CmActivity activity;

    public DataSelectPreviewFragment(final CmActivity activity,
            final LabelControl labelControl,
            final PreViewType previewType,
            final DzArrayList selectedIds,
            final SelectionListener listener) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.previewType = previewType;
        this.selectedIds = selectedIds;
        this.listener = listener;
    }

    public interface SelectionListener {
        void onSelected(final SelectionResult result);
    }

    public static class SelectionResult {
        public List selected;
    }

    /**
     * Rebuilds displayRows as the header followed by filteredRows and pushes it to the adapter
     * when one exists; with no data, the adapter is null and only displayRows changes. The scroll
     * runs 300 ms later so the layout manager reports visible positions for the refreshed list.
     */
    private void updateList() {
        displayRows.clear();
        if (filteredRows != null) {
            displayRows.addAll(filteredRows);
        }
        displayRows.add(0, buildHeaderRow());
        if (adapter != null) {
            adapter.setItems(displayRows);
            adapter.setSelectedIds(selectedIds);
            adapter.notifyDataSetChanged();
        }
        ViewHandlers.getUiHandler().postDelayed(() -> scrollToMatch(layoutManager, recyclerView, printNum), 300L);
    }

    /**
     * Sets the search hint and the text shown in the empty view.
     */
    private void showSearchHints() {
        searchEdit.setHint(StringResources.wd_search_column);
        tipText.setText(ResourceUtils.getString(StringResources.DzCommon_data_not_found_data_column));
    }

    /**
     * The title's left button only redraws the current filtered rows, and every keystroke in the
     * search box reruns applyFilter. Both listeners are attached before the noData check, so they
     * exist even when the list is hidden.
     */
    private void initViews(final View view) {
        ((IOSImageView) view.findViewById(ViewIds.title_main_left)).setOnClickListener(view1 -> updateList());
        ((IOSImageView)view.findViewById(ViewIds.img_scan)).setOnClickListener(v -> startScan());
        searchEdit = (EditText) view.findViewById(ViewIds.edit_search);
        this.searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                applyFilter();
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        final LinearLayout emptyView = view.findViewById(ViewIds.empty_view);
        tipText = emptyView.findViewById(ViewIds.tip_content);
        recyclerView = view.findViewById(ViewIds.data_item_recycler);
        // Without a recycler no adapter is made; updateList and scrollToMatch tolerate the null
        // adapter and layout manager.
        if (recyclerView == null) {
            return;
        }
        if (noData) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reports clicks by list position, and the header occupies position 0.
        adapter = new DataSelectListAdapter(activity, excel, previewType, printNum, position -> {
            // Multi-select sorts the adapter's own selected-id list in place and sends it; if the
            // adapter is null, result.selected stays null.
            if (previewType == PreViewType.MultiSelect) {
                final SelectionResult result = new SelectionResult();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    final List selectedIds = adapter.getSelectedIds();
                    selectedIds.sort(new IntegerComparator());
                    result.selected = selectedIds;
                }
                if (listener != null) {
                    listener.onSelected(result);
                }
            } else if (previewType == PreViewType.SingleSelect && position > 0) {
                // Uses the row's sheet index, not its position, because filtering shifts
                // positions.
                int num = ((DataRow) displayRows.get(position)).index;
                // Reverses loadSheet's scaling: row 5 with mirror count 2 gives ceil(5 / 2.0) = 3.
                if (labelControl != null && labelControl.isSyntropyMirror()) {
                    final int mirrorCount = labelControl.getMirrorCount();
                    if (mirrorCount > 0) {
                        num = (int) Math.ceil(num / (double) mirrorCount);
                    }
                }
                List tempSelectedIds = new DzArrayList();
                tempSelectedIds.add(num);
                Collections.sort(tempSelectedIds);
                final SelectionResult result = new SelectionResult();
                result.selected = tempSelectedIds;
                if (listener != null) {
                    listener.onSelected(result);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Rebuilds all rows from the sheet and resets the filter to the full set before redrawing.
     */
    private void refreshView() {
        sourceRows = buildRows();
        filteredRows = sourceRows;
        updateList();
    }

    /**
     * Row 0 carries the header texts as cells and has no images; with no sheet the DataRow keeps
     * its default fields, and with no headers its cells are null because buildRowMap returns null
     * for an empty list.
     */
    private DataRow buildHeaderRow() {
        DataRow row = new DataRow();
        if (sheet == null) {
            return row;
        }
        final List list = sheet.headers != null ? new ArrayList<>(sheet.headers) : new ArrayList<String>();
        row.index = 0;
        row.columnCount = list.size();
        row.images = new HashMap();
        row.cells = buildRowMap(list, list.size());
        return row;
    }

    /**
     * Builds one DataRow per sheet row from 1 up to rowEnd - 1; sheet row 0 is the header and is
     * skipped.
     */
    private List buildRows() {
        final List rows = new ArrayList();
        if (sheet == null) {
            return rows;
        }
        final List<List<String>> allCellTexts = sheet.cellTexts;
        final Map<String, String> allCellImages = sheet.cellImages;
        final List<String> headers = sheet.headers;
        int headerCount = headers != null ? headers.size() : 0;
        for (int rowIndex = 1; rowIndex < sheet.rowEnd; rowIndex++) {
            Map<Integer, String> imageColumns = new HashMap<>();
            Map<Integer, String> textColumns = new HashMap<>();
            List<String> texts = new ArrayList<>();
            if (allCellTexts != null && rowIndex < allCellTexts.size() && allCellTexts.get(rowIndex) != null) {
                texts =allCellTexts.get(rowIndex);
            }
            for (int columnIndex = 0; columnIndex < headerCount; columnIndex++) {
                // Image keys are one-based "row_column": sheet row 1, column 0 looks up "2_1".
                final String key = (rowIndex + 1) + "_" + (columnIndex + 1);
                // An image cell gets no text entry, so search never matches it.
                if (allCellImages.containsKey(key)) {
                    imageColumns.put(columnIndex, allCellImages.get(key));
                } else {
                    // Short rows are padded with "", and texts beyond the header count are
                    // dropped.
                    if (columnIndex < texts.size()) {
                        textColumns.put(columnIndex, texts.get(columnIndex));
                    } else {
                        textColumns.put(columnIndex, "");
                    }
                }
            }
            final DataRow row = new DataRow();
            row.index = rowIndex;
            row.columnCount = headerCount;
            row.cells = textColumns;
            row.images = imageColumns;
            rows.add(row);
        }
        return rows;
    }

    /**
     * loadSheet must run before initViews, because initViews reads noData to choose between the
     * list and the empty view.
     */
    private void initialize(final View view) {
        // Returns before initViews, so no view listeners are attached in this case.
        if (labelControl == null) {
            noData = true;
            return;
        }
        loadSheet(labelControl.getDataInfo());
        initViews(view);
        showSearchHints();
        if (!noData) {
            setupSearchAction();
            refreshView();
        }
    }

    /**
     * Hides the keyboard and filters on the IME search action; it returns true for every action,
     * so all editor actions are consumed.
     */
    private void setupSearchAction() {
        searchEdit.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                DzSoftInput.hideKeyboard(searchEdit);
                applyFilter();
            }
            return true;
        });
    }

    /**
     * Scrolls so that matchNum lands near the middle of the visible span. Example: with positions
     * 10..20 visible, delta is 5; with 100 items, matchNum 40 gives 45 (since 15 <= 40), matchNum
     * 12 gives 7, matchNum 3 gives 0, and matchNum 96 (above 94) gives 99.
     */
    private void scrollToMatch(final LinearLayoutManager layoutManager, final RecyclerView targetView, final int matchNum) {
        if (layoutManager == null) {
            return;
        }
        final int startPosition = layoutManager.findFirstVisibleItemPosition();
        final int endPosition = layoutManager.findLastVisibleItemPosition();
        final int delta = (endPosition - startPosition) / 2;
        final int itemCount = displayRows.size();
        int targetPosition;
        if (matchNum < delta) {
            targetPosition = 0;
        } else if (matchNum > itemCount - delta - 1) {
            targetPosition = itemCount - 1;
        } else if (endPosition - delta <= matchNum) {
            targetPosition = matchNum + delta;
        } else {
            targetPosition = matchNum - delta;
        }
        targetView.scrollToPosition(targetPosition);
    }

    /**
     * Any missing link from data info to the sheet list sets noData and stops. An empty sheet id
     * picks the first sheet, and getSheet may yield null, which buildRows and buildHeaderRow treat
     * as no rows.
     */
    private void loadSheet(final DataInfo dataInfo) {
        if (dataInfo == null) {
            noData = true;
            return;
        }
        excel = dataInfo.mExcel;
        if (excel == null) {
            noData = true;
            return;
        }
        final List<DzExcel.DzSheet> listSheets = excel.listSheets;
        if (listSheets == null) {
            noData = true;
            return;
        }
        final String sheetId = dataInfo.mSheetId;
        if (StringUtils.isEmpty(sheetId)) {
            sheet = listSheets.get(0);
        } else {
            sheet = excel.getSheet(sheetId);
        }
        if (selectedIds != null && selectedIds.size() > 0) {
            printNum = (int) selectedIds.get(0);
        } else {
            printNum = labelControl.getCurrentPageNo();
        }
        // Mirrored labels scale the page to a row number: page 3 with mirror count 2 gives 6.
        if (labelControl != null && labelControl.isSyntropyMirror()) {
            printNum = printNum * labelControl.getMirrorCount();
        }
    }

    /**
     * Filters into a fresh list, so sourceRows is never altered, then redraws.
     */
    private void applyFilter() {
        final SearchFilter filter = new SearchFilter();
        filteredRows = new ArrayList();
        filter.filter(sourceRows, filteredRows);
        updateList();
    }

    /**
     * Takes the search text once, at construction, and splits it on spaces, tabs and line breaks,
     * dropping empty tokens: "ab  12" gives the keywords ab and 12.
     */
    class SearchFilter {
        final DzArrayList<String> keywords = new DzArrayList<>();
        final String text;

        SearchFilter() {
            text = searchEdit.getText().toString();
            final String[] keywordArray = StringUtils.splitByAny(text, " \t\r\n");
            if (keywordArray != null) {
                for (final String keyword : keywordArray) {
                    if (TextUtils.isEmpty(keyword)) {
                        continue;
                    }
                    keywords.add(keyword);
                }
            }
        }

        /**
         * Matching rows are sorted with ROW_COMPARATOR before being appended to result; null rows
         * give an empty result.
         */
        void filter(final List rows, final List result) {
            final DzArrayList tempResult = new DzArrayList();
            if (rows != null) {
                for (final DataRow row : (List<DataRow>) rows) {
                    if (matches(row)) {
                        tempResult.add(row);
                    }
                }
            }
            tempResult.sort(ROW_COMPARATOR);
            result.addAll(tempResult);
        }

        /**
         * Every keyword must appear, though each may be in a different column. With no keywords,
         * every non-null row matches, and a row whose cells are null also matches any keyword.
         */
        boolean matches(final DataRow row) {
            if (row == null) {
                return false;
            }
            final Map columnTexts = row.cells;
            if (keywords.size() > 0) {
                for (final String keyword : keywords) {
                    if (columnTexts != null && !containsKeyword(columnTexts, keyword)) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Case-sensitive substring test over the text cells only; empty or null cells are skipped.
         */
        boolean containsKeyword(final Map texts, final String keyword) {
            if (texts != null) {
                for (final Map.Entry entry : (Set<Map.Entry>) texts.entrySet()) {
                    final String value = (String) entry.getValue();
                    if (StringUtils.isEmpty(value)) {
                        continue;
                    }
                    if (value.contains(keyword)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflates the layout and runs the whole setup before returning the view.
        final View view = inflater.inflate(Layout2.layout_data_select, container, false);
        initialize(view);
        return view;
    }

    /**
     * Maps column index to text, padding with "" up to max; a null or empty list yields null.
     */
    public Map buildRowMap(final List list, final int max) {
        if (list == null || list.size() == 0) {
            return null;
        }
        final Map<Integer, String> map = new HashMap<>();
        for (int index = 0; index < max; index++) {
            if (index < list.size()) {
                map.put(index, (String) list.get(index));
            } else {
                map.put(index, "");
            }
        }
        return map;
    }

    /**
     * Starts the scanner with a callback that holds this fragment.
     */
    public void startScan() {
        ScanLauncher scanLauncher = new ScanLauncher();
        scanLauncher.start(this.activity, new ScanCallback(this));
    }

    static class ScanCallback extends ScanHelper.ScanCallback {
        final DataSelectPreviewFragment fragment;

        ScanCallback(DataSelectPreviewFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onResult(ScanHelper.ScanResult result) {
            if (result != null) {
                // The callback passed to ScanManager.onScanOK ignores its argument and puts the
                // scanned text into the search box, which fires the TextWatcher and filters the
                // list.
                ScanManager.sScanManger.onScanOK(this.fragment.activity, result.text, (errText) -> ScanCallback.this.fragment.searchEdit.setText(result.text));
            }
        }
    }
}
