/*
 * Lists the rows picked on the previous screen with a copy count for each, the counts starting at
 * 1 and bounded by limits passed to the adapter, and returns the counts. start stores the label
 * control and the selected row numbers in static fields. onCreate rebuilds those rows from the
 * label's current sheet, adds the header row on top, and only then builds the adapter over the
 * rows and the matching copyCounts list. The title option returns copyCounts as the activity
 * result and closes the page.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.DataInfo;
import com.syrovia.excelview.DataRow;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.adapter.DataSetPrintNumAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择某几条数据之后，填写每条数据的打印数量
 */
public class DataSetPrintNumActivity extends DzActivity {

    private static LabelControl labelControl;
    private static DzArrayList<Integer> selectedRows;


    private TextView titleView;
    private RecyclerView recycler;
    private DzExcel excel;
    private DzExcel.DzSheet sheet;
    private List<DataRow> rows;
    DataSetPrintNumAdapter adapter;
    /**
     * Bounds handed to the adapter for every count.
     */
    int maxCopies = 500;
    int minCopies = 1;
    /**
     * Same length as rows once loadRows finishes: one entry per selected row plus one for the
     * header.
     */
    DzArrayList<Integer> copyCounts;

    private void initViews() {
        titleView = findViewById(R.id.title_mainname);
        recycler = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycler.setLayoutManager(layoutManager);
        adapter = new PrintNumListAdapter(this, this, excel, rows, copyCounts, maxCopies, minCopies);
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

        // Pads short rows: with rowVal [A, B] and heSize 3 the map is {0:A, 1:B, 2:""}.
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

    private void loadRows() {
        // If labelControl, its data info or its sheet is null, rows and copyCounts stay null.
        if (labelControl != null) {
            // Excel文件结果
            DataInfo excelData = labelControl.getDataInfo();
            if (excelData != null) {
                // 当前的 Sheet数据相关模式
                sheet = excelData.mSheet;
                // 加载的Excel文件数据模型
                excel = excelData.mExcel;
                if (sheet != null) {
                    rows = new ArrayList<>();
                    copyCounts = new DzArrayList<>();
                    int headRow = 1;
                    DzExcel.DzSheet sheet = this.sheet;
                    List<List<String>> contents = sheet.cellTexts;
                    Map<String, String> datas = sheet.cellImages;
                    List<String> head = sheet.headers;
                    int nColumnCount = 0;
                    if (head != null) {
                        nColumnCount = head.size();
                    }

                    // rowEnd: the number of the last row, the header (row 1, index 0) included
                    for (int rowNo = headRow; rowNo < this.sheet.rowEnd; ++rowNo) {
                        // Only selected rows are built; contains compares boxed Integers by value,
                        // so rowNo 4 matches a stored 4.
                        if (!selectedRows.contains(rowNo)) {
                            continue;
                        }

                        Map<Integer, String> mergeRows = new HashMap<>();
                        Map<Integer, String> datasMap = new HashMap<>();
                        List<String> rowData = new ArrayList();
                        if (contents != null && rowNo < contents.size() && contents.get(rowNo) != null) {
                            rowData = contents.get(rowNo);
                        }

                        for (int i = 0; i < nColumnCount; ++i) {
                            // Same 1-based key as in the preview: rowNo 4 at column index 1 gives
                            // 5_2.
                            String key = (rowNo + 1) + "_" + (i + 1);
                            if (datas.containsKey(key)) {
                                mergeRows.put(i, datas.get(key));
                            } else if (i < rowData.size()) {
                                datasMap.put(i, rowData.get(i));
                            } else {
                                datasMap.put(i, "");
                            }
                        }

                        DataRow row = new DataRow();
                        row.index = rowNo;
                        row.columnCount = nColumnCount;
                        row.cells = datasMap;
                        row.images = mergeRows;
                        rows.add(row);
                        // Each built row starts with one copy.
                        copyCounts.add(1);
                    }

                    // The header is prepended after the loop so that it sits first whichever rows
                    // matched; its count entry keeps copyCounts the same length as rows.
                    rows.add(0, this.buildHeaderRow());
                    copyCounts.add(1);
                }
            }
        }
    }

    private void initTexts() {
        titleView.setText(ResourceUtils.getString(R.string.tip_number_of_copies));
        setTitleOption(R.string.str_ok);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_set_print_num);
        // loadRows must run before initViews because the adapter is built from rows and
        // copyCounts.
        loadRows();
        initViews();
        initTexts();
    }

    @Override
    public void onTitleOptionClick(View view) {
        // The result is the copyCounts list itself, with the header's entry included.
        setActivityResult(copyCounts);
        finish();
    }

    /**
     * The values are kept statically for the launched instance; selectedRows must not be null by
     * then, since loadRows calls contains on it for each row.
     */
    public static void start(Context context, LabelControl labelControl, DzArrayList<Integer> selectedRows, ResultCallback callback) {
        DataSetPrintNumActivity.labelControl = labelControl;
        DataSetPrintNumActivity.selectedRows = selectedRows;
        DzActivity.launch(DataSetPrintNumActivity.class, context, callback);
    }

    /**
     * The copy count list of this screen (counts between minCopies and maxCopies).
     */
    static class PrintNumListAdapter extends DataSetPrintNumAdapter {
        private final DataSetPrintNumActivity activity;

        PrintNumListAdapter(Context context, DataSetPrintNumActivity activity, DzExcel excel, List<DataRow> rows,
                            DzArrayList<Integer> counts, int maxNum, int minNum) {
            super(context, excel, rows, counts, maxNum, minNum);
            this.activity = activity;
        }
    }
}
