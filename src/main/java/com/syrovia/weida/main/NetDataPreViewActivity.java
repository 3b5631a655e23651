/*
 * Previews a spreadsheet-like data file as a list of rows, with a horizontal strip of sheet names
 * when the file has more than one sheet. launch stores its arguments in static fields before
 * starting the screen, and onCreate hands filePath to LabelControl.loadFile with a callback object
 * that receives the result. The excel, sheets and currentSheet fields must be set before
 * initViews, initTitleBar and buildRows read them. refresh then redraws the title, sheet strip and
 * rows from currentSheet. Pressing the title option returns the file path and the 1-based selected
 * sheet number to the caller.
 */
package com.syrovia.weida.main;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.ExcelFiles;
import com.syrovia.excelview.DataItemAdapter;
import com.syrovia.excelview.DataRow;
import com.syrovia.excelview.SheetTitleAdapter;
import com.syrovia.view.DzActivity;
import com.syrovia.weida.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetDataPreViewActivity extends BaseActivity {
    /**
     * The screen is started with only its class, so these statics carry launch's arguments to the
     * new instance; a later launch overwrites them for every instance.
     */
    private static boolean showOkButton = false;
    private static DzActivity hostActivity = null;
    private static String filePath = null;
    private static boolean useOriginalFileName = true;
    DataItemAdapter dataItemAdapter;
    RecyclerView dataItemRecycler;
    LinearLayoutManager dataLayoutManager;
    private List<DataRow> dataRows;
    DzExcel excel;
    private LinearLayout refreshLayout;
    SheetTitleAdapter sheetTitleAdapter;
    private RecyclerView sheetTitleRecycler;
    List<DzExcel.DzSheet> sheets;
    private TextView titleText;
    /**
     * Zero-based index of the shown sheet; onTitleOptionClick reports it plus one.
     */
    int selectedSheetIndex = 0;
    DzExcel.DzSheet currentSheet = null;
    /**
     * Kept as one list instance that refreshDataItems refills, so the adapter always holds this
     * same list.
     */
    private List<DataRow> displayRows = new ArrayList();

    /**
     * Turns currentSheet into one DataRow per data row, with exactly as many columns as there are
     * header titles. Each cell lands in one of two maps keyed by zero-based column: translation
     * when the sheet has a text for that position, otherwise cellValues with the raw cell, or ""
     * when the row is shorter than the header. With no header titles every row gets empty maps.
     */
    final List<DataRow> buildRows() {
        List<DataRow> rows = new ArrayList<>();
        DzExcel.DzSheet sheet = this.currentSheet;
        List<List<String>> sheetDatas = sheet.sheetDatas;
        Map<String, String> translations = sheet.translations;
        List<String> headerTitles = sheet.headerTitles;
        int colCount = headerTitles != null ? headerTitles.size() : 0;
        for (int row = 0; row < sheetDatas.size(); row++) {
            Map<Integer, String> translation = new HashMap<>();
            Map<Integer, String> cellValues = new HashMap<>();
            List<String> cells = new ArrayList<>();
            if (sheetDatas != null && row < sheetDatas.size() && sheetDatas.get(row) != null) {
                cells = sheetDatas.get(row);
            }
            for (int col = 0; col < colCount; col++) {
                // keys are 1-based "row_column"
                String posKey = (row + 1) + "_" + (col + 1);
                if (translations.containsKey(posKey)) {
                    translation.put(col, translations.get(posKey));
                } else if (col < cells.size()) {
                    cellValues.put(col, cells.get(col));
                } else {
                    cellValues.put(col, "");
                }
            }
            DataRow dataRow = new DataRow();
            dataRow.rowIndex = row;
            dataRow.columnCount = colCount;
            dataRow.cellValues = cellValues;
            dataRow.translations = translation;
            rows.add(dataRow);
        }
        return rows;
    }

    final void loadFile() {
        LabelControl.loadFile(filePath, null, true, new NetDataPreViewLabelCallback(this));
    }

    /**
     * Loads filePath through ExcelFiles rather than LabelControl; the result goes to
     * NetDataPreViewExcelCallback.
     */
    final void openExcelFile() {
        ExcelFiles.loadExcel(filePath, null, new NetDataPreViewExcelCallback(this));
    }

    /**
     * Rebuilds the rows from currentSheet and copies them into displayRows instead of handing the
     * new list over, then tells the adapter that every item may have changed.
     */
    private void refreshDataItems() {
        this.dataRows = buildRows();
        this.displayRows.clear();
        this.displayRows.addAll(this.dataRows);
        this.dataItemAdapter.setRows(this.displayRows);
        this.dataItemAdapter.notifyDataSetChanged();
    }

    final void initTitleBar() {
        // The title shows the file name as loaded, or with its extension removed when launch was
        // called with useOriginalName false.
        this.titleText.setText(useOriginalFileName ? this.excel.fileName : com.syrovia.common.FileUtils.removeExtension(this.excel.fileName));
        if (showOkButton) {
            setTitleOption(R.string.str_ok);
        }
        setBackIcon(R.drawable.icon_title_back);
    }

    private void refreshSheetTitles() {
        // The strip is filled only when there is more than one sheet; this also keeps the code off
        // sheetTitleAdapter, which initViews does not create when there is exactly one sheet.
        if (this.sheets != null && this.sheets.size() > 1) {
            this.sheetTitleAdapter.setSheets(this.sheets);
            this.sheetTitleAdapter.notifyDataSetChanged();
        }
    }

    final void refreshAll() {
        refreshSheetTitles();
        refreshDataItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_file_preview);
        loadFile();
    }

    @Override
    public void onTitleOptionClick(View view) {
        // The sheet number goes back as a 1-based string, e.g. index 0 becomes "1".
        setActivityResult(new com.syrovia.excelview.SheetSelection(filePath, (this.selectedSheetIndex + 1) + ""));
        finish();
    }

    final void initViews() {
        setBackIcon(R.drawable.icon_title_back);
        this.titleText = (TextView) findViewById(R.id.title_mainname);
        this.sheetTitleRecycler = (RecyclerView) findViewById(R.id.data_sheet_title);
        if (this.sheetTitleRecycler != null) {
            // The strip stays visible and gets an adapter unless there is exactly one sheet,
            // including when sheets is still null.
            if (this.sheets == null || this.sheets.size() != 1) {
                this.sheetTitleRecycler.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                this.sheetTitleRecycler.setLayoutManager(linearLayoutManager);
                this.sheetTitleAdapter = new SheetTitleAdapter(new NetDataPreViewSheetListener(this));
                this.sheetTitleRecycler.setAdapter(this.sheetTitleAdapter);
            } else {
                this.sheetTitleRecycler.setVisibility(View.GONE);
            }
        }
        this.dataItemRecycler = (RecyclerView) findViewById(R.id.data_item_recycler);
        if (this.dataItemRecycler != null) {
            this.dataLayoutManager = new LinearLayoutManager(this);
            this.dataLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            this.dataItemRecycler.setLayoutManager(this.dataLayoutManager);
            // The row adapter is bound to the current excel, so excel must be loaded before this
            // runs.
            this.dataItemAdapter = new DataItemAdapter(this.excel);
            this.dataItemRecycler.setAdapter(this.dataItemAdapter);
        }
        this.refreshLayout = (LinearLayout) findViewById(R.id.dialog_image_refresh);
        // refreshLayout is used without a null check, so the layout must contain this view.
        this.refreshLayout.setOnClickListener(new NetDataPreViewRefreshListener(this));
    }

    @Override
    public void refresh() {
        super.refresh();
        initTitleBar();
        refreshAll();
    }

    public static void launch(DzActivity context, String path, boolean showOk, boolean useOriginalName, DzActivity.ResultCallback onResult) {
        hostActivity = context;
        showOkButton = showOk;
        filePath = path;
        useOriginalFileName = useOriginalName;
        DzActivity.launchActivity(NetDataPreViewActivity.class, context, onResult);
    }

    /**
     * Brings itemPos into view. Positions at or before the first visible one, or past the last
     * visible one, use scrollToPosition. A visible item is scrolled by its child view's top so
     * that it lines up with the top edge. Example: with first visible 10 and last visible 15, item
     * 12 takes child 2 and scrolls by that child's top.
     */
    private void scrollToItem(LinearLayoutManager layoutManager, RecyclerView recyclerView, int itemPos) {
        int firstPos = layoutManager.findFirstVisibleItemPosition();
        int lastPos = layoutManager.findLastVisibleItemPosition();
        if (itemPos <= firstPos) {
            recyclerView.scrollToPosition(itemPos);
        } else if (itemPos <= lastPos) {
            View childView = recyclerView.getChildAt(itemPos - firstPos);
            recyclerView.scrollBy(0, childView.getTop());
        } else {
            recyclerView.scrollToPosition(itemPos);
        }
    }
}
