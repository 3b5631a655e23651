/*
 * Shows a read-only preview of a spreadsheet file one sheet at a time, and can return the chosen
 * sheet to the caller. onCreate calls loadFile, which parses the file on a background thread while
 * a loading indicator shows. It then posts loadSheets, updateTitle and refreshContent back through
 * ViewHandlers. initViews runs as soon as loadFile returns, so it can see sheets still null. The
 * static labelControl, filePath and showConfirm feed the loading and title code. sheet and
 * sheetIndex are set both by the load path and by the tab-click listener, and buildRows turns the
 * current sheet into adapter rows.
 */
package com.syrovia.weidabase.main;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppPaths;

import app.res.DrawableIds;
import app.res.Layout2;
import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.common.FileUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DzExcel;
import com.syrovia.excel.DzNetData;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.adapter.DataItemAdapter;
import com.syrovia.weidabase.adapter.SheetTitleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataPreViewActivity extends DzActivity {

    private TextView titleName;
    private FrameLayout dataView;
    private LinearLayout emptyView;
    private TextView tipContent;

    private SheetTitleAdapter sheetTitleAdapter;
    private DataItemAdapter itemAdapter;

    private DzExcel excel;
    private List sheets;         // List<DzSheet>
    private DzExcel.DzSheet sheet;
    private int sheetIndex;      // 当前选中的sheet索引
    private boolean fromLabel;   // 是否从标签打开

    /**
     * Static, so shared by every instance; loadFile returns at once when filePath is empty, and
     * labelControl is only read through getDataInfo when fromLabel is true, which needs it
     * non-null.
     */
    private static LabelControl labelControl;
    private static String filePath;
    private static boolean showConfirm;


    /**
     * Runs after loadFile has only started the background load. The sheet tab strip is hidden only
     * for exactly one sheet; with a null or longer sheet list it gets a horizontal adapter whose
     * click selects the tab, swaps sheet and sheetIndex and rebuilds the item list.
     */
    private void initViews() {
        titleName = findViewById(ViewIds.title_mainname);
        dataView = findViewById(ViewIds.frame_data_view);
        emptyView = findViewById(ViewIds.empty_view);
        tipContent = findViewById(ViewIds.tip_content);

        RecyclerView titleRv = findViewById(ViewIds.data_sheet_title);
        if (titleRv != null) {
            if (sheets != null && sheets.size() == 1) {
                titleRv.setVisibility(View.GONE);
            } else {
                titleRv.setVisibility(View.VISIBLE);
                LinearLayoutManager titleLayoutManager = new LinearLayoutManager(DataPreViewActivity.this);
                titleLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                titleRv.setLayoutManager(titleLayoutManager);
                sheetTitleAdapter = new SheetTitleAdapter(position -> {
                    sheetTitleAdapter.setSelectedPosition(position);
                    sheetTitleAdapter.notifyDataSetChanged();
                    // A position past the end of the list keeps the old sheet but still moves
                    // sheetIndex, which is what onTitleOptionClick returns.
                    if (sheets != null && sheets.size() > position) {
                        sheet = (DzExcel.DzSheet) sheets.get(position);
                    }
                    sheetIndex = position;
                    if (itemAdapter != null) {
                        // Hands the adapter a freshly built list rather than the shared rows field
                        // that refreshItems fills.
                        itemAdapter.setData(buildRows(), excel);
                        itemAdapter.notifyDataSetChanged();
                    }
                });
                titleRv.setAdapter(sheetTitleAdapter);
            }
        }
        RecyclerView rv = findViewById(ViewIds.data_item_recycler);
        if (rv != null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rv.setLayoutManager(layoutManager);
            itemAdapter = new DataItemAdapter(this);
            rv.setAdapter(itemAdapter);
        }
        LinearLayout refresh = findViewById(ViewIds.dialog_image_refresh);
        // Deletes the file at filePath with ".dzedc" appended, then parses the source again
        // through the same background path.
        refresh.setOnClickListener(v -> {
            FileUtils.deleteFile(filePath + ".dzedc");
            loadFile();
        });
    }

    /**
     * Builds one DataRow for each r from 0 up to sheet.rowEnd (exclusive), with one column per
     * header; row 0 is included, so the header line is the first item. Cell keys are one-based, so
     * r = 0, c = 2 looks up "1_3". An image cell goes only into images; otherwise its text goes
     * into cells, or an empty string when the row list is missing or shorter. With no sheet the
     * result is empty.
     */
    private List buildRows() {
        List rows = new ArrayList();
        if (sheet == null) return rows;

        List<List<String>> cellTexts = sheet.cellTexts;
        Map<String, String> cellImages = sheet.cellImages;
        int columnCount = sheet.headers != null ? sheet.headers.size() : 0;

        for (int r = 0; r < sheet.rowEnd; r++) {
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
     * 读取Excel的sheet
     */
    private void loadSheets() {
        if (excel == null) return;
        sheets = excel.listSheets;
        if (sheets != null) {
            if (sheets.size() > 0) {
                // When opened on the label's own data file, the label's recorded sheet is shown
                // instead of the first one.
                if (fromLabel) {
                    sheet = labelControl.getDataInfo().mSheet;
                } else {
                    sheet = (DzExcel.DzSheet) sheets.get(0);
                }
            }
            sheetIndex = 0;
            if (fromLabel) {
                try {
                    // The stored sheet id is one-based: "2" gives index 1. A value that fails to
                    // parse leaves index 0.
                    sheetIndex = Integer.parseInt(labelControl.getDataInfo().mSheetId) - 1;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取对应路径的文件
     */
    private void loadFile() {
        if (StringUtils.isEmpty(filePath)) {
            return;
        }
        String path = null;
        // fromLabel is set only when filePath loosely equals the label's data file name under
        // AppPaths.DATA_DIR.
        if (labelControl != null) {
            path = AppPaths.DATA_DIR + labelControl.getDataFileName();
            if (StringUtils.equalsLoose(filePath, path)) {
                fromLabel = true;
            }
        }
        LoadingHelper.getInstance().show(this, null, false);
        new Thread(() -> {
            // Files whose extension DzNetData supports go through its loader; any other file is
            // parsed by DzExcel.
            if (DzNetData.isSupportedExtName(filePath)) {
                excel = DzNetData.loadFile(filePath, null);
            } else {
                excel = DzExcel.loadFile(filePath, true);
            }

            // The UI work is posted through ViewHandlers once parsing ends; loadSheets must run
            // first, because updateTitle and refreshContent read excel, sheets and sheetIndex.
            ViewHandlers.get().post(() -> {
                LoadingHelper.getInstance().dismiss();
                loadSheets();
                updateTitle();
                refreshContent();
            });
        }).start();
    }

    /**
     * The list passed to the adapter by refreshItems; it is cleared and refilled on each refresh
     * rather than replaced.
     */
    private final List rows = new ArrayList();

    private void refreshItems() {
       List newRows = buildRows();
        rows.clear();
        rows.addAll(newRows);
        if (itemAdapter != null) {
            itemAdapter.setData(rows, excel);
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 更新是否显示确定按钮和标题栏
     */
    private void updateTitle() {
        if (excel != null) {
            titleName.setText(excel.fileName);
        }
        // The confirm option appears only when showConfirm is set; its click arrives in
        // onTitleOptionClick.
        if (showConfirm) {
            setOption(StringResources.DzCommon_confirm);
        }
        setBackIcon(DrawableIds.icon_title_back);
    }

    /**
     * sheet标签页数据刷新
     */
    private void refreshSheetTitles() {
        // Tabs are refreshed only for more than one sheet, and only if initViews created the
        // adapter.
        if (sheets != null && sheets.size() > 1) {
            if (sheetTitleAdapter != null) {
                sheetTitleAdapter.setSheets(sheets);
                sheetTitleAdapter.setSelectedPosition(sheetIndex);
                sheetTitleAdapter.notifyDataSetChanged();
            }
        }
    }

    private void refreshContent() {
        // A null or empty sheet list, as on a first load where excel came back null, shows the
        // not-found tip instead of the data.
        if (sheets == null || sheets.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            tipContent.setText(ResourceUtils.getString(StringResources.DzCommon_data_not_found_data_column));
            dataView.setVisibility(View.GONE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        dataView.setVisibility(View.VISIBLE);
        refreshSheetTitles();
        refreshItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layout2.activity_data_file_preview);

        // loadFile only starts the background work, so the views are wired before the sheets are
        // known.
        loadFile();
        initViews();
    }

    @Override
    public void onTitleOptionClick(View v) {
        // Returns the file path with a one-based sheet number, so sheetIndex 0 is sent as "1", the
        // reverse of the parse in loadSheets.
        confirm(new com.syrovia.excelview.SheetSelection(filePath, "" + (sheetIndex + 1)));
        finish();
    }
}
