/*
 * Lists the label's data rows named in selectedRows, each with an editable print count, and
 * reports the counts through OnResultListener. onCreateView runs initData first, which builds rows
 * and a same-length printNums list all set to 1 and reports them. initRecycler then hands both
 * lists to the adapter. The adapter's onNumChanged override rebuilds printNums within
 * MIN_NUM..MAX_NUM, redraws, and reports again. Position 0 is the header, and a change there
 * applies to every entry.
 */
package com.syrovia.weidabase.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.excel.DataInfo;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.weidabase.adapter.DataSetPrintNumAdapter;

import com.syrovia.excelview.DataRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSetPrintNumberFragment extends DzBaseFragment {

    private final CmActivity activity;
    private DzExcel.DzSheet sheet;
    private DzExcel excel;
    private final LabelControl labelControl;
    /**
     * Sheet row indexes to show; contains compares them against boxed int row numbers.
     */
    private final List selectedRows;
    private final OnResultListener listener;
    private List rows;
    /**
     * One count per adapter position. It is replaced rather than edited on each change, so a list
     * already sent to the listener keeps its old values.
     */
    private DzArrayList printNums;
    private DataSetPrintNumAdapter adapter;
    /**
     * Upper and lower bounds for any count set through onNumChanged.
     */
    private final int MAX_NUM = 500;
    private final int MIN_NUM = 1;

    public interface OnResultListener {
        void onResult(final PrintNumResult result);
    }

    public static class PrintNumResult {
        public DzArrayList counts;
    }

    public DataSetPrintNumberFragment(final CmActivity activity, final LabelControl labelControl, final List selectedRows, final DataSetPrintNumberFragment.OnResultListener listener) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.selectedRows = selectedRows;
        this.listener = listener;
    }

    /**
     * Returns early, leaving rows and printNums null, when the label, data info or sheet is
     * missing. It reads dataInfo.mSheet directly rather than looking the sheet up by id.
     */
    private void initData() {
        if (labelControl == null) {
            return;
        }
        DataInfo dataInfo = labelControl.getDataInfo();
        if (dataInfo == null) {
            return;
        }
        sheet = dataInfo.mSheet;
        this.excel = dataInfo.mExcel;
        if (sheet == null) {
            return;
        }
        this.rows = new ArrayList();
        printNums = new DzArrayList();
        final List<List<String>> allCellTexts = sheet.cellTexts;
        final Map<String, String> allCellImages = sheet.cellImages;
        final List<String> headers = sheet.headers;
        int headerCount = headers != null ? headers.size() : 0;
        // Example: selectedRows [2, 5] with rowEnd 10 gives rows [header, row 2, row 5] and
        // printNums [1, 1, 1].
        for (int rowIndex = 1; rowIndex < sheet.rowEnd; rowIndex++) {
            if (selectedRows.contains(rowIndex)) {
                Map<Integer, String> imageColumns = new HashMap<>();
                Map<Integer, String> textColumns = new HashMap<>();
                List<String> texts = new ArrayList<>();
                if (allCellTexts != null && rowIndex < allCellTexts.size() && allCellTexts.get(rowIndex) != null) {
                    texts = allCellTexts.get(rowIndex);
                }
                for (int columnIndex = 0; columnIndex < headerCount; columnIndex++) {
                    // One-based image key: sheet row 2, column 0 looks up "3_1"; an image cell
                    // gets no text entry.
                    final String key = (rowIndex + 1) + "_" + (columnIndex + 1);
                    if (allCellImages.containsKey(key)) {
                        imageColumns.put(columnIndex, allCellImages.get(key));
                    } else {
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
                printNums.add(1);
            }
        }
        // The header goes to the front of rows while its count is appended; since every count
        // starts at 1, the lists still line up.
        rows.add(0, buildHeaderRow());
        printNums.add(1);
        // Sends the initial all-ones counts before any view is built.
        notifyListener();
    }

    private void initRecycler(View view) {
        RecyclerView recyclerView = view.findViewById(ViewIds.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new DataSetPrintNumAdapter(activity, excel, rows, printNums, MAX_NUM,MIN_NUM) {
            // type: 0 = decrease, 1 = entered value, 2 = increase; position 0 applies to all rows
            @Override
            public void onNumChanged(int position, int num, int type) {
                // Built fresh and then swapped in. Any type other than 0, 1 or 2 leaves it empty,
                // so printNums becomes an empty list.
                DzArrayList tempPrintNums = new DzArrayList();
                if (type == 0) {
                    if (position == 0) {
                        for (int i = 0; i < printNums.size(); i++) {
                            int value = (int) printNums.get(i) - 1;
                            // Decrement stops at 1: a count of 3 gives 2, and 1 stays 1.
                            if (value <= 1) {
                                value = 1;
                            }
                            tempPrintNums.add(value);
                        }
                    } else {
                        for (int i = 0; i < printNums.size(); i++) {
                            int value = (int) printNums.get(i);
                            if (position == i) {
                                value = value - 1;
                                if (value <= 1) {
                                    value = 1;
                                }
                            }
                            tempPrintNums.add(value);
                        }
                    }
                } else if (type == 1) {
                    if (position == 0) {
                        for (int i = 0; i < printNums.size(); i++) {
                            // An entered value at position 0 sets every entry, clamped: 800 gives
                            // 500, 0 gives 1.
                            int value = num;
                            if (value >= MAX_NUM) {
                                value = MAX_NUM;
                            } else if (value <= MIN_NUM) {
                                value = MIN_NUM;
                            }
                            tempPrintNums.add(value);
                        }
                    } else {
                        for (int i = 0; i < printNums.size(); i++) {
                            int value = (int) printNums.get(i);
                            if (position == i) {
                                value = num;
                            }
                            // Every entry is re-clamped here, not only the edited one.
                            if (value >= MAX_NUM) {
                                value = MAX_NUM;
                            } else if (value <= MIN_NUM) {
                                value = MIN_NUM;
                            }
                            tempPrintNums.add(value);
                        }
                    }
                } else if (type == 2) {
                    if (position == 0) {
                        for (int i = 0; i < printNums.size(); i++) {
                            int value = (int) printNums.get(i) + 1;
                            // Increment stops at MAX_NUM: 500 stays 500.
                            if (value >= MAX_NUM) {
                                value = MAX_NUM;
                            }
                            tempPrintNums.add(value);
                        }
                    } else {
                        for (int i = 0; i < printNums.size(); i++) {
                            int value = (int) printNums.get(i);
                            if (position == i) {
                                value = value + 1;
                                if (value >= MAX_NUM) {
                                    value = MAX_NUM;
                                }
                            }
                            tempPrintNums.add(value);
                        }
                    }
                }
                // Swap in the new list, redraw, and report it.
                printNums = tempPrintNums;
                adapter.setPrintNums(printNums);
                adapter.notifyDataSetChanged();
                notifyListener();
            }
        };
        recyclerView.setAdapter(adapter);
     }

    /**
     * Called only after initData has checked that sheet is non-null; empty headers leave cells
     * null.
     */
    private DataRow buildHeaderRow() {
        DataRow row = new DataRow();
        final List list = sheet.headers != null ? new ArrayList<>(sheet.headers) : new ArrayList<String>();
        row.index = 0;
        row.columnCount = list.size();
        row.images = new HashMap();
        row.cells = buildRowMap(list, list.size());
        return row;
    }

    /**
     * Passes the live printNums list itself, so the listener holds the current counts list.
     */
    private void notifyListener() {
        if (this.listener != null) {
            PrintNumResult printNumResult = new PrintNumResult();
            printNumResult.counts = printNums;
            listener.onResult(printNumResult);
        }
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

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // initData must run before initRecycler because the adapter takes rows and printNums.
        final View view = inflater.inflate(Layout2.layout_data_set_print_num, container, false);
        initData();
        initRecycler(view);
        return view;
    }
}
