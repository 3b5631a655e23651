/*
 * Lists spreadsheet rows for the user to pick from, in multi-select or single-select form as set
 * by previewType. Row 0 is the header: its cell count sets the column count for every row, and in
 * multi-select, tapping it selects or clears all other rows at once. Multi-select state lives in
 * selectedIds, a caller-supplied list of DataRow.index values. The tap handler edits that list in
 * place before calling the listener with the row's index. Single-select only highlights
 * highlightIndex and reports the tapped row's list position. setItems and setSelectedIds do not
 * refresh the list, so the caller has to notify the adapter.
 */
package com.syrovia.weidabase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import res.LayoutIds;
import app.res.ViewIds;

import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PathUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.DataItemView;
import com.syrovia.weidabase.data.PreViewType;

import com.syrovia.excelview.DataRow;

import app.storage.AppPaths;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSelectListAdapter extends RecyclerView.Adapter<DataSelectListAdapter.DataItemViewHolder> {

    private final Context context;
    private final DzExcel excel;
    /**
     * List position drawn in the action colour, used only in single-select mode.
     */
    private final int highlightIndex;
    private List items = new ArrayList<>();
    /**
     * Selected row indexes (DataRow.index, not list positions). The tap handler mutates it, so it
     * must be a modifiable list that the caller shares.
     */
    private List selectedIds;
    private final PreViewType previewType;
    private final OnItemSelectListener listener;

    public DataSelectListAdapter(Context context, DzExcel excel, PreViewType previewType, int highlightIndex, OnItemSelectListener listener) {
        this.context = context;
        this.excel = excel;
        this.previewType = previewType;
        this.highlightIndex = highlightIndex;
        this.listener = listener;
    }

    /**
     * Images are read from the workbook's ".images" folder under AppPaths.ROOT_DIR, so excel is
     * dereferenced for any row that has images.
     */
    private Bitmap loadBitmap(String fileName) {
        String dir = AppPaths.ROOT_DIR + PathUtils.toSafeName(FileUtils.joinFileName(excel.fileName, ".images"));
        return DzBitmap.loadFile(dir + fileName);
    }

    /**
     * Entries whose file fails to load are still put in the map, with a null bitmap.
     */
    private Map<Integer, Bitmap> loadBitmaps(Map<Integer, String> filesName) {
        if (filesName == null) {
            return null;
        }

        Map<Integer, Bitmap> ret = new HashMap<Integer, Bitmap>();

        for (Map.Entry<Integer, String> entry : filesName.entrySet()) {
            int key = entry.getKey().intValue();
            Bitmap bitmap = loadBitmap(entry.getValue());
            ret.put(key, bitmap);
        }

        return ret;
    }

    // Row 0 is the header; true when every row after it is selected.
    private boolean areOtherItemsSelected() {
        if (items == null || selectedIds == null) {
            return false;
        }
        // Walks a copy of items, so the loop works on a fixed snapshot of the rows.
        List items = new ArrayList(this.items);
        // A list holding only the header, or nothing, never counts as all-selected.
        if (1 >= items.size()) {
            return false;
        }
        for (int i = 1; i < items.size(); i++) {
            DataRow row = (DataRow) items.get(i);
            // Matches by DataRow.index boxed to Integer, so selectedIds must hold Integer row
            // indexes.
            if (!selectedIds.contains(row.index)) return false;
        }
        return true;
    }

    public List getSelectedIds() {
        return selectedIds;
    }

    @Override
    public void onBindViewHolder(@NonNull DataItemViewHolder holder, int position) {
        // Returns without binding when the position is past the end of items, e.g. when items was
        // replaced without notifying the adapter.
        if (items == null || items.size() == 0 || position >= items.size()) {
            return;
        }

        DataRow data = (DataRow) items.get(position);
        if (data==null)return;
        // The header row is needed on every bind for the column count; a null header or null
        // header cells leaves the holder unbound.
        DataRow heads = (DataRow) items.get(0);
        if (heads==null)return;
        Map<Integer, String> headCells = heads.cells;
        if (headCells == null) {
            return;
        }
        Map<Integer, String> cells = data.cells;
        Map<Integer, String> images = data.images;

        int itemHeightDefault = (int) (0.067 * ScreenUtils.getScreenHeight(context));
        int itemHeight =   itemHeightDefault;
        // Any image in the row switches to a fixed 400 px height instead of 6.7% of screen height
        // (134 px on a 2000 px screen).
        if (images != null && images.size() > 0) {
            itemHeight = 400;
        }


        ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
        lp.height = itemHeight;
        holder.itemLayout.setLayoutParams(lp);
        holder.dataItemView.setCellHeight(itemHeight);

        if (position % 2 == 0) {
            holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_groupBackColor));
        } else {
            holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_label_back));

        }
        holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.iOS_dark_color));
        if (position == 0) {
            holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.DZ_BLACK_COLOR));
        } else {
            holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.iOS_darkGary_color));
        }

        if (previewType == PreViewType.MultiSelect) {
            holder.dataItemView.setIsShownSelectImg(true);
            // When every data row is selected, every row shows as selected, header included, so
            // the header reflects the select-all state.
            if (areOtherItemsSelected()){
                holder.dataItemView.setIsSelect(true);
            }else{
                holder.dataItemView.setIsSelect(null!=selectedIds&&selectedIds.contains(data.index));
            }
            // Passes 48 dp as the left width in multi-select mode, e.g. 144 px at density 3.
            holder.dataItemView.setLeftWidth((int) (ScreenUtils.getDensity(context) * 48));

        } else {
            // highlightIndex is compared with the list position, not with DataRow.index.
            if (position == highlightIndex) {
                holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.DZ_SYSTEM_ACTION_COLOR));
                holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.iOS_groupBackColor));
            }
            holder.dataItemView.setIsShownSelectImg(false);

        }
        int maxLine = headCells.size();
        holder.dataItemView.setContents(cells);
        holder.dataItemView.setMaxLine(maxLine);
        // Passes the row's own index rather than its list position.
        holder.dataItemView.setCurrRowIndex(data.index);
        holder.dataItemView.setBitmaps(loadBitmaps(images));

        holder.dataItemView.setOnClickListener(v -> {
            // The view toggles its own look first; the selection list is updated afterwards and
            // the view is redrawn at the end.
            holder.dataItemView.toggleSelected();
            if (previewType == PreViewType.MultiSelect) {
                if ((null==selectedIds)){
                    return;
                }
                if (selectedIds.contains(data.index)) {
                    // Removes by slot: indexOf gives an int position, so remove(int) drops that
                    // entry rather than searching for the value.
                    int idx = selectedIds.indexOf(data.index);
                    if (idx < selectedIds.size()) {
                        selectedIds.remove(idx);
                    }

                } else {


                    // Index 0 is the header. Tapping it while 0 is not in selectedIds toggles
                    // every data row instead of adding 0 itself.
                    if (data.index != 0) {
                        selectedIds.add(data.index);
                    } else {
                        // Header row toggles all other rows at once.
                        if (areOtherItemsSelected()) {
                            for (int i = 1; i < items.size(); i++) {
                                DataRow otherRow = (DataRow) items.get(i);
                                int id = otherRow.index;
                                if (selectedIds.contains(id)) {
                                    int idx = selectedIds.indexOf(id);
                                    if (idx < selectedIds.size()) {
                                        selectedIds.remove(idx);
                                    }
                                }
                            }
                        } else {
                            // Adds only ids not already present, so select-all leaves no
                            // duplicates.
                            for (int i = 1; i < items.size(); i++) {
                                DataRow otherRow = (DataRow) items.get(i);
                                int id = otherRow.index;
                                if (!selectedIds.contains(id)) {
                                    selectedIds.add(id);
                                }
                            }
                        }
                    }
                }

                if (listener != null) {
                    // Multi-select reports DataRow.index, while single-select below reports the
                    // list position from indexOf, which finds the first row equal to data.
                    listener.onSelect(data.index);
                }
            } else if (previewType == PreViewType.SingleSelect) {
                if (listener != null) {
                    listener.onSelect(items.indexOf(data));
                }
            }
            holder.dataItemView.invalidate();

        });
        holder.dataItemView.invalidate();
    }

    @NonNull
    @Override
    public DataSelectListAdapter.DataItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_data_file_data_item, parent, false));
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public void setItems(List items) {
        this.items = items;
    }

    public void setSelectedIds(List selectedIds) {
        this.selectedIds = selectedIds;
    }

    public interface OnItemSelectListener {
        void onSelect(int position);
    }

    public static class DataItemViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemLayout;
        private final DataItemView dataItemView;

        private DataItemViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ViewIds.data_file_item_view);
            dataItemView = itemView.findViewById(ViewIds.data_item_view);
        }
    }
}
