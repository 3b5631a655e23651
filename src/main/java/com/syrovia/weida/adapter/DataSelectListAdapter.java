/*
 * Displays spreadsheet rows for picking, either several rows with check marks or a single
 * highlighted row. Row 0 is treated as the header: its cell count sets the line count for every
 * row, and it gets its own text colour. In multi-select, a tap on the header selects or clears all
 * other rows. Multi-select keeps DataRow.index values in selectedRows, while single-select keeps
 * an adapter position in currentIndex. Both modes report the tapped row's index to
 * OnRowSelectListener, and cell images are loaded on each bind from a directory derived from the
 * data file's name.
 */
package com.syrovia.weida.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PathUtils;
import app.storage.AppPaths;
import com.syrovia.excel.DzExcel;
import com.syrovia.excelview.DataRow;
import com.syrovia.view.DataItemView;
import com.syrovia.weida.main.DataSelectPreViewActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSelectListAdapter extends RecyclerView.Adapter<DataSelectListAdapter.DataItemViewHolder> {

    DataSelectPreViewActivity.PreViewType previewType;
    private DzExcel excel;
    private int currentIndex; //单选时当前选择的item
    /**
     * Starts empty; setRows replaces it without notifying and may set it to null.
     */
    List<DataRow> rows = new ArrayList<>();
    /**
     * Holds DataRow.index values, not adapter positions, and stays null until it is set or the
     * first multi-select tap.
     */
    List<Integer> selectedRows;
    OnRowSelectListener listener;

    public DataSelectListAdapter(DzExcel excel, DataSelectPreViewActivity.PreViewType previewType, int currentIndex, OnRowSelectListener listener) {
        this.excel = excel;
        this.previewType = previewType;
        this.currentIndex = currentIndex;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (rows == null) {
            return 0;
        }
        return rows.size();
    }

    public void setRows(List<DataRow> rows) {
        this.rows = rows;
    }

    @NonNull
    @Override
    public DataItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_data_item_view, parent, false);

        return new DataItemViewHolder(view);
    }

    public void setSelectedRows(List<Integer> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public List<Integer> getSelectedRows() {
        return selectedRows;
    }

    public boolean isAllSelected() {
        if (rows != null) {
            // Works on a copy of rows, and fewer than two rows returns false. Example: row indexes
            // 0, 1 and 2 with selectedRows [1, 2] give true, while [1] gives false.
            List<DataRow> mList = new ArrayList<>();
            mList.addAll(rows);
            if (mList.size() > 1) {
                // The first row is the header and is skipped
                for (int j = 1; j < mList.size(); j++) {
                    DataRow dataRow = mList.get(j);
                    // A null selectedRows counts as nothing selected.
                    if (selectedRows == null || !selectedRows.contains(dataRow.index)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull DataItemViewHolder holder, int position) {
        DataRow row = rows.get(position);
        Map<Integer, String> contents = row.cells;
        Map<Integer, String> bitmaps = row.images;
        // Row 0 is read on every bind, so rows must not be empty while binding.
        int maxLine = rows.get(0).cells.size();

        holder.dataItemView.setContents(contents);
        holder.dataItemView.setMaxLine(maxLine);
        holder.dataItemView.setCurrRowIndex(row.index);
        holder.dataItemView.setBitmaps(loadBitmaps(bitmaps));
        // Even and odd positions alternate two background colours, and the header's text colour
        // then overrides the dark default.
        if (position % 2 == 0) {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(R.color.iOS_groupBackColor));
        } else {
            holder.dataItemView.setBackgroundColor(DzConfig.getColor(R.color.iOS_label_back));
        }
        holder.dataItemView.setTextColor(DzConfig.getColor(R.color.iOS_dark_color));
        if (position == 0) {
            holder.dataItemView.setTextColor(DzConfig.getColor(R.color.iOS_neutralButtonColor));
        } else {
            holder.dataItemView.setTextColor(DzConfig.getColor(R.color.iOS_darkGary_color));
        }

        if (previewType == DataSelectPreViewActivity.PreViewType.MultiSelect) {
            holder.dataItemView.setIsShownSelectImg(true);
            // When every data row is selected, the header row also shows as selected, because this
            // check does not depend on the bound row.
            if (isAllSelected()) {
                holder.dataItemView.setIsSelect(true);
            } else {
                if (selectedRows != null && selectedRows.contains(row.index)) {
                    holder.dataItemView.setIsSelect(true);
                } else {
                    holder.dataItemView.setIsSelect(false);
                }
            }
        } else {
            // currentIndex is compared with the adapter position, and the highlight replaces both
            // the stripe colour and the text colour.
            if (position == currentIndex) {
                holder.dataItemView.setBackgroundColor(DzConfig.getColor(R.color.iOS_selectedColor));
                holder.dataItemView.setTextColor(DzConfig.getColor(R.color.iOS_groupBackColor));
            }
            holder.dataItemView.setIsShownSelectImg(false);
        }

        holder.dataItemView.setOnClickListener(new DataRowClickListener(this, holder, row));
        holder.dataItemView.requestLayout();
    }

    public Map<Integer, Bitmap> loadBitmaps(Map<Integer, String> sourceBitmaps) {
        // A null map gives null; otherwise each column key maps to whatever DzBitmap.loadFile
        // returns for its image name.
        if (sourceBitmaps == null)
            return null;
        Map<Integer, Bitmap> bitmaps = new HashMap<>();
        for (Map.Entry<Integer, String> entry : sourceBitmaps.entrySet()) {
            int col = entry.getKey();
            String path = entry.getValue();
            Bitmap bitmap = loadBitmap(path);
            bitmaps.put(col, bitmap);
        }
        return bitmaps;
    }

    public Bitmap loadBitmap(String name) {
        // Images live in a directory named after the data file with a ".images" extension, under
        // AppPaths.DATA_DIR, e.g. "a.xlsx" maps to dataDir + "a.images" + name.
        String imageDir = FileUtils.changeExtension(excel.fileName, ".images");
        imageDir = AppPaths.DATA_DIR + PathUtils.getName(imageDir);
        return DzBitmap.loadFile(imageDir + name);
    }

    public class DataItemViewHolder extends RecyclerView.ViewHolder {
        public DataItemView dataItemView;

        public DataItemViewHolder(@NonNull View itemView) {
            super(itemView);
            dataItemView = (DataItemView) itemView.findViewById(R.id.data_item_view);
        }
    }

    public interface OnRowSelectListener {
        void onRowSelected(int index);
    }

    /**
     * Multi-select toggles the row (the header row selects or clears all rows); single-select
     * highlights the row and reports its index.
     */
    static class DataRowClickListener implements View.OnClickListener {
        private final DataSelectListAdapter adapter;
        private final DataItemViewHolder holder;
        private final DataRow row;

        DataRowClickListener(DataSelectListAdapter adapter, DataItemViewHolder holder, DataRow row) {
            this.adapter = adapter;
            this.holder = holder;
            this.row = row;
        }

        @Override
        public void onClick(View v) {
            if (adapter.previewType == DataSelectPreViewActivity.PreViewType.MultiSelect) {
                // Created on the first multi-select tap so later taps can add to it.
                if (adapter.selectedRows == null) {
                    adapter.selectedRows = new ArrayList<>();
                }
                // A header tap reads isAllSelected before clearing. If everything was selected,
                // the list stays empty; otherwise it is refilled with every row from position 1,
                // for example indexes 1 and 2.
                if (row.index == 0) {
                    boolean all = adapter.isAllSelected();
                    adapter.selectedRows.clear();
                    if (!all) {
                        for (int i = 1; i < adapter.rows.size(); i++) {
                            adapter.selectedRows.add(adapter.rows.get(i).index);
                        }
                    }
                } else if (adapter.selectedRows.contains(row.index)) {
                    // Integer.valueOf forces remove(Object); remove(int) would instead delete by
                    // list position.
                    adapter.selectedRows.remove(Integer.valueOf(row.index));
                } else {
                    adapter.selectedRows.add(row.index);
                }
                adapter.notifyDataSetChanged();
            } else {
                // A full refresh clears the previous highlight and draws the new one.
                adapter.currentIndex = holder.getAdapterPosition();
                adapter.notifyDataSetChanged();
            }
            // Called in both modes after the refresh, including for the header row with index 0.
            if (adapter.listener != null) {
                adapter.listener.onRowSelected(row.index);
            }
        }
    }
}
