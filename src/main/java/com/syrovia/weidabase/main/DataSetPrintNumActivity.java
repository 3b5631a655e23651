/*
 * Lets the user set how many copies to print for each selected spreadsheet row of a label, then
 * returns those counts. start stores the label control and the selected row numbers in static
 * fields and launches the screen. onCreate then reads them in loadSheetData to build a list of
 * rows and a parallel list of copy counts, each starting at 1, with the header row at position 0.
 * The adapter shows both lists and reports edits through onNumChanged, which rebuilds the counts
 * within 1 to 500. The confirm option returns the counts in a PrintResult.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.Layout2;
import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.excelview.DataRow;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.adapter.DataSetPrintNumAdapter;
import com.syrovia.weidabase.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSetPrintNumActivity extends BaseActivity {

    /**
     * Upper and lower bounds for any copy count; they are handed to the adapter and used to clamp
     * every value built in onNumChanged.
     */
    private final int maxNum = 500;
    private final int minNum = 1;

    /**
     * Static so start can hand these to the activity before it exists; loadSheetData reads them,
     * so the screen has to be opened through start.
     */
    private static LabelControl labelControl;
    private static DzArrayList selectedRows;  // 已选择的行数
    /**
     * Holds one count per entry in rowItems, in the same order; index 0 belongs to the header row.
     */
    private DzArrayList copyCounts;
    private List rowItems;
    private DataSetPrintNumAdapter adapter;
    private DzExcel excel;
    private DzExcel.DzSheet sheet;
    private TextView titleView;

    private void initRecyclerView() {
        setBackIcon(DrawableIds.icon_title_back);
        titleView = findViewById(ViewIds.title_mainname);

        RecyclerView recyclerView = findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built from the lists loadSheetData filled, so loadSheetData must run
        // first.
        adapter = new DataSetPrintNumAdapter(this, excel, rowItems, copyCounts, maxNum, minNum) {
            @Override
            public void onNumChanged(int item, int changeNum, int changeType) {
                DzArrayList<Integer> printNums = new DzArrayList<>();
                DzArrayList counts = DataSetPrintNumActivity.this.copyCounts;
                if (changeType == 0) {  // 减少
                    // A header minus works like this: counts [1, 3, 5] become [1, 2, 4], because 1
                    // cannot drop below minNum.
                    if (item == 0) {
                        for (int i = 0; i < counts.size(); i++) {
                            int pn = (Integer) counts.get(i) - 1;
                            if (pn <= minNum) {
                                pn = minNum;
                            }
                            printNums.add(pn);
                        }
                    } else {
                        for (int i = 0; i < counts.size(); i++) {
                            int itemNum = (Integer) counts.get(i);
                            if (item == i) {
                                itemNum -= 1;
                                if (itemNum <= minNum) {
                                    itemNum = minNum;
                                }
                            }
                            printNums.add(itemNum);
                        }
                    }
                } else if (changeType == 1) { // 改变输入的数字
                    // Header input sets every row to the same clamped value, so typing 700 gives
                    // 500 in all entries.
                    if (item == 0) {
                        for (int i = 0; i < counts.size(); i++) {
                            if (changeNum >= maxNum) {
                                changeNum = maxNum;
                            } else if (changeNum <= minNum) {
                                changeNum = minNum;
                            }
                            printNums.add(changeNum);
                        }

                    } else {
                        for (int i = 0; i < counts.size(); i++) {
                            int itemNum = (Integer) counts.get(i);
                            if (item == i) {
                                itemNum = changeNum;
                            }
                            // Clamping runs for every entry, not only the edited one, so each
                            // count stays within 1 to 500.
                            if (itemNum >= maxNum) {
                                itemNum = maxNum;
                            } else if (itemNum <= minNum) {
                                itemNum = minNum;
                            }
                            printNums.add(itemNum);
                        }
                    }
                } else if (changeType == 2) { // 加法
                    // A header plus works like this: counts [499, 500, 2] become [500, 500, 3].
                    if (item == 0) {
                        for (int i = 0; i < counts.size(); i++) {
                            int pn = (Integer) counts.get(i) + 1;
                            if (pn >= maxNum) {
                                pn = maxNum;
                            }
                            printNums.add(pn);
                        }
                    } else {
                        for (int i = 0; i < counts.size(); i++) {
                            int itemNum = (Integer) counts.get(i);
                            if (item == i) {
                                itemNum += 1;
                                if (itemNum >= maxNum) {
                                    itemNum = maxNum;
                                }
                            }
                            printNums.add(itemNum);
                        }
                    }
                }
                DataSetPrintNumActivity.this.copyCounts = printNums;

                // The whole list is redrawn because a header change can touch every row.
                DataSetPrintNumActivity.this.adapter.setPrintNums(DataSetPrintNumActivity.this.copyCounts);
                DataSetPrintNumActivity.this.adapter.notifyDataSetChanged();
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds position 0 from a copy of the sheet headers. With no headers, buildCellMap returns
     * null, so cells is null while columnCount is 0.
     */
    private DataRow createHeaderItem() {
        DataRow item = new DataRow();
        List<String> headers = sheet.headers != null ? new ArrayList<>(sheet.headers) : new ArrayList<>();
        item.index = 0;
        item.columnCount = headers.size();
        item.images = new HashMap<>();
        item.cells = buildCellMap(headers, headers.size());
        return item;
    }

    /**
     * Fills sheet, excel, rowItems and copyCounts from the label's data info. If labelControl, the
     * data info or the sheet is missing, the lists stay unset.
     */
    private void loadSheetData() {
        if (labelControl != null) {
            DataInfo dataInfo = labelControl.getDataInfo();
            if (dataInfo != null) {
                sheet = dataInfo.mSheet;
                excel = dataInfo.mExcel;
                if (sheet != null) {
                    rowItems = new ArrayList<>();
                    copyCounts = new DzArrayList<>();
                    List<List<String>> cellTexts = sheet.cellTexts;
                    Map<String, String> cellImages = sheet.cellImages;
                    int cols = 0;
                    List<String> headers = sheet.headers;
                    if (headers != null) {
                        cols = headers.size();
                    }

                    // Row 0 is skipped because it is the header, which is added separately below.
                    // Only rows whose number is in selectedRows are kept, in ascending order.
                    for (int row = 1; row < sheet.rowEnd; row++) {
                        int rowIndex = row;
                        if (selectedRows.contains(row)) {
                            Map<Integer,String> images = new HashMap<>();
                            Map<Integer,String> texts = new HashMap<>();

                            List<String> rows = new ArrayList<>();
                            if (cellTexts != null && row < cellTexts.size() && cellTexts.get(row) != null)
                                rows = cellTexts.get(row);

                            for (int col = 0; col < cols; col++) {
                                // Image keys count rows and columns from 1, so sheet row 3, column
                                // 0 is looked up as "4_1".
                                String srow = (rowIndex + 1) + "_" + (col + 1);
                                // A cell holding an image gets no text entry, so each column index
                                // lands in exactly one of the two maps.
                                if (cellImages.containsKey(srow)) {
                                    images.put(col, cellImages.get(srow));
                                } else {
                                    // Rows shorter than the header are padded with empty text.
                                    if (col < rows.size()) {
                                        texts.put(col, rows.get(col));
                                    } else {
                                        texts.put(col, "");
                                    }
                                }
                            }

                            DataRow item = new DataRow();
                            item.index = rowIndex;
                            item.columnCount = cols;
                            item.cells = texts;
                            item.images = images;
                            rowItems.add(item);
                            copyCounts.add(1);
                        }
                    }

                    // The header goes in front of the rows while its count is appended at the end.
                    // Every count is 1 at this point, so both lists end the same length and still
                    // line up.
                    rowItems.add(0, createHeaderItem());
                    copyCounts.add(1);
                }
            }
        }
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        titleView.setText(ResourceUtils.getString(StringResources.wd_number_of_copies));
        setOption(StringResources.DzCommon_confirm);
    }

    /**
     * Entry point for this screen. The given callback is passed to launchActivity together with
     * this class.
     */
    public static void start(Context context, LabelControl labelControl, DzArrayList selectedRows, DzActivity.ActivityCallback callback) {
        DataSetPrintNumActivity.labelControl = labelControl;
        DataSetPrintNumActivity.selectedRows = selectedRows;
        DzActivity.launchActivity(DataSetPrintNumActivity.class, context, callback);
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        initTitle();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: loadSheetData fills the lists the adapter needs, and initRecyclerView
        // finds titleView before initTitle sets its text.
        setContentView(Layout2.activity_data_set_print_num);
        loadSheetData();
        initRecyclerView();
        initTitle();
    }

    @Override
    public void onTitleOptionClick(View v) {
        // Returns the current counts, with the header entry first and then one count per selected
        // row, and closes the screen.
        PrintResult result = new PrintResult();
        result.printNums = copyCounts;
        confirm(result);
        finish();
    }

    /**
     * Maps each column index from 0 to columns-1 to its text, padding missing columns with "". It
     * returns null for null or empty data. For example, ["A","B"] with 3 columns gives {0:"A",
     * 1:"B", 2:""}.
     */
    public Map buildCellMap(List data, int columns) {
        if (data == null || data.size() == 0)
            return null;
        Map<Integer, String> texts = new HashMap<>();
        for (int col = 0; col < columns; col++) {
            if (col < data.size())
                texts.put(col, (String) data.get(col));
            else
                texts.put(col, "");
        }
        return texts;
    }

    /**
     * Carries the counts back from the confirm option.
     */
    public static class PrintResult {
        public DzArrayList printNums;

        public PrintResult() {
        }
    }
}
