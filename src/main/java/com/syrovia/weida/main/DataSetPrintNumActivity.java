/*
 * Lists the rows chosen on the previous screen with a copy count for each, and returns the counts.
 * start stores the label and the selected rows in static fields before launch. onCreate runs
 * loadRows, which rebuilds only those rows from the label's DataInfo sheet and sets up a parallel
 * copyCounts list with every entry at 1. initRecycler hands both lists to the adapter, and the
 * title option returns copyCounts as the screen's result.
 */
package com.syrovia.weida.main;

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
import com.syrovia.weida.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：设置导入每条数据的打印份数
 **/
public class DataSetPrintNumActivity extends BaseActivity {
    //默认份数
    int copyCount = 1;
    //最大份数
    int maxCopies = 500;
    /**
     * Static and set by start, so the most recent launch decides which rows appear.
     */
    private static DzArrayList<Integer> selectedRows;
    private static LabelControl label;
    //数据源
    private List<DataRow> rows;
    private DzExcel excel;
    private DzExcel.DzSheet sheet;
    DataSetPrintNumAdapter adapter;
    //回调使用的份数数据源
    DzArrayList<Integer> copyCounts;
    private TextView titleView;
    private RecyclerView recyclerView;

    private void initRecycler(){
        setBackIcon(R.drawable.icon_title_back);
        titleView = findViewById(R.id.title_mainname);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The argument order maps maxCopies to maxNum and copyCount to minNum.
        adapter = new PrintNumAdapterHolder(this,this,excel,rows,copyCounts,maxCopies,copyCount);
        recyclerView.setAdapter(adapter);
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
        headerRow.index = 0;
        headerRow.columnCount = headerDatas.size();
        headerRow.images = new HashMap<>();
        // Header cells are built only from the headers, so the header row has exactly as many
        // cells as there are headers.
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
        // Columns past the list's end are padded with "", so every key from 0 to colsSize - 1
        // exists.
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
     * 表格加载
     */
    private void loadRows() {
        if (label != null) {
            DataInfo result = label.getDataInfo();
            if (result != null) {
                sheet = result.mSheet;
                excel = result.mExcel;
                // If the label, its data info or the sheet is null, rows and copyCounts stay null
                // and the adapter receives nulls.
                if (sheet != null) {
                    // 把数据还原
                    DzExcel.DzSheet sheet = this.sheet;
                    rows = new ArrayList<>();
                    copyCounts = new DzArrayList<>();
                    List<List<String>> rowsDatas = sheet.cellTexts;
                    Map<String, String> overrides = sheet.cellImages;
                    List<String> headerDatas = sheet.headers;
                    int colsSize = 0;
                    if (headerDatas != null) {
                        colsSize = headerDatas.size();
                    }
                    // Row 0 is the header and is skipped; only sheet rows whose index is in
                    // selectedRows are kept, and they are kept in sheet order, not selection
                    // order.
                    // rowEnd: the number of the last row, the header (row 1, index 0) included
                    for (int row = 1; row < this.sheet.rowEnd; row++) {
                        // contains is checked once for every sheet row. With selectedRows [5, 2],
                        // rows 2 and then 5 are kept.
                        if (!selectedRows.contains(row)) continue;
                        Map<Integer, String> override = new HashMap<>();
                        Map<Integer, String> cells = new HashMap<>();
                        List<String> countsList = new ArrayList<>();
                        if (rowsDatas != null && row < rowsDatas.size() && rowsDatas.get(row) != null) {
                            countsList = rowsDatas.get(row);
                        }
                        for (int col = 0; col < colsSize; col++) {
                            // The 1-based "row_column" key means row index 4, column index 1 looks
                            // up "5_2"; a hit goes into images and leaves that column out of
                            // cells.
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
                        // Each kept row adds a count of 1, so the two lists grow together.
                        copyCounts.add(1);
                    }
                    // 增加标题头
                    rows.add(0, createHeaderRow());
                    copyCounts.add(1);
                }
            }
        }
    }


    /**
     * 绑定界面文本
     */
    private void bindTexts() {
        titleView.setText(ResourceUtils.getString(R.string.tip_number_of_copies));
        setTitleOption(R.string.str_ok);
    }

    @Override
    public void refresh() {
        super.refresh();
        bindTexts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_set_print_num);
        // Rows must exist before initRecycler builds the adapter, and bindTexts needs titleView,
        // which initRecycler finds.
        loadRows();
        initRecycler();
        bindTexts();
    }

    @Override
    public void onTitleOptionClick(View v) {
        // The result includes the header's entry, so three kept rows give four counts.
        setActivityResult(copyCounts);
        finish();
    }

    public static void start(Context context, LabelControl label, DzArrayList<Integer> selectedRows, DzActivity.ResultCallback callback) {
        DataSetPrintNumActivity.label = label;
        DataSetPrintNumActivity.selectedRows = selectedRows;
        DzActivity.launch(DataSetPrintNumActivity.class, context, callback);
    }



    /**
     * The copy count list of this screen.
     */
    static class PrintNumAdapterHolder extends DataSetPrintNumAdapter {
        private final DataSetPrintNumActivity activity;

        PrintNumAdapterHolder(Context context, DataSetPrintNumActivity activity, DzExcel excel, List<DataRow> rows,
                              DzArrayList<Integer> counts, int maxNum, int minNum) {
            // The activity reference is kept alongside the base adapter's own state.
            super(context, excel, rows, counts, maxNum, minNum);
            this.activity = activity;
        }
    }
}
