/*
 * Lists spreadsheet rows, each with a print count and minus/add buttons. Counts live in printNums,
 * indexed by list position in step with items, and this class never changes them. Taps call
 * onNumChanged with the position, the stored count and an action code, and onNumChanged is empty
 * here, so a subclass has to override it and then supply new counts through setPrintNums. The
 * displayed count is clamped to the minNum..maxNum range, and the buttons switch to limit icons at
 * either end. Row 0 is the header, and its cell count sets the column count of every row.
 */
package com.syrovia.weidabase.adapter;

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

import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.PathUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DataItemView;
import com.syrovia.view.DrawableIds;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ios.IOSTextView;

import com.syrovia.excelview.DataRow;

import app.storage.AppPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSetPrintNumAdapter extends RecyclerView.Adapter<DataSetPrintNumAdapter.DataSetPrintNumViewHolder> {

    private final CmActivity activity;
    private final DzExcel excel;
    private final List items;
    private final int minNum;
    private final int maxNum;
    /**
     * Print counts in list-position order. Each entry must be an Integer, because getPrintNum
     * unboxes it with an int cast.
     */
    private DzArrayList printNums;
    /**
     * Action codes passed to onNumChanged: 0 for minus, 1 for edit, 2 for add.
     */
    private final int minusAction=0;
    private final int editAction=1;
    private final int addAction=2;

    /**
     * Protected, so only subclasses or classes in this package can create it; since onNumChanged
     * is empty, a subclass is what makes counts change.
     */
    protected DataSetPrintNumAdapter(CmActivity activity,DzExcel excel,List items,DzArrayList printNums,int maxNum,int minNum){
        this.activity=activity;
        this.excel=excel;
        this.items=items;
        this.printNums=printNums;
        this.maxNum=maxNum;
        this.minNum=minNum;
    }
    /**
     * Images come from the workbook's ".images" folder under AppPaths.ROOT_DIR, with the column's
     * file name appended.
     */
    private Bitmap loadBitmap(String fileName) {
        String dir = AppPaths.ROOT_DIR + PathUtils.toSafeName(FileUtils.joinFileName(excel.fileName, ".images"));
        return DzBitmap.loadFile(dir + fileName);
    }
    /**
     * Failed loads are kept in the map as null bitmaps.
     */
    private Map<Integer, Bitmap> loadBitmaps(Map<Integer, String> filesName) {
        if ( filesName == null ) return null;

        Map<Integer, Bitmap> ret = new HashMap<Integer, Bitmap>();

        for ( Map.Entry<Integer, String> entry : filesName.entrySet() ) {
            int key = entry.getKey().intValue();
            Bitmap bitmap = loadBitmap(entry.getValue());
            ret.put(key, bitmap);
        }

        return ret;
    }
    private int getPrintNum(int position){
        return (int) printNums.get(position);
    }
    /**
     * Clamps only the displayed value. A stored 0 with minNum 1 shows 1 and the min icon, and a
     * stored 12 with maxNum 10 shows 10 and the max icon, but printNums is left unchanged. If
     * minNum is not below maxNum, the min branch wins.
     */
    private void updateNumButtons(DataSetPrintNumAdapter.DataSetPrintNumViewHolder holder,int position){
        int number = getPrintNum(position);
        if (number <= minNum) {
            holder.minusButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_minus_min));
            holder.addButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_add_normal));
            number = minNum;
        } else if (number >= maxNum) {
            holder.minusButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_minus_normal));
            holder.addButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_add_max));
            number = maxNum;
        } else {
            holder.minusButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_minus_normal));
            holder.addButton.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.edit_add_normal));
        }

        holder.valueText.setText( StringUtils.objectToString(number));

    }
    @Override
    public void onBindViewHolder(@NonNull DataSetPrintNumAdapter.DataSetPrintNumViewHolder holder, int position) {
        // Icons and value are refreshed on every bind so a recycled holder never shows another
        // row's count.
        updateNumButtons(holder,position);

        // The position is captured at bind time, but the count is read at tap time, so the hook
        // gets the current stored value; rows must be rebound if they move.
        holder.minusButton.setOnClickListener(v->{
            onNumChanged(position,getPrintNum(position),minusAction);
        });
        holder.addButton.setOnClickListener(v->{
            onNumChanged(position,getPrintNum(position),addAction);
        });


        DataRow data = (DataRow) items.get(position);
        Map<Integer, String> cells = data.cells;
        Map<Integer, String> images = data.images;
        // Header row 0 gives the column count for every row.
        DataRow head = (DataRow) items.get(0);
        int maxLine = head.cells.size();

        holder.dataItemView.setContents(cells);
        holder.dataItemView.setLeftWidth((int) (ScreenUtils.getDensity(activity) * 128));
        holder.dataItemView.setMaxLine(maxLine);
        holder.dataItemView.setCurrRowIndex(data.index);

        holder.dataItemView.setBitmaps(loadBitmaps(images));

        // Even and odd rows alternate colours on both the outer layout and the cell view, so the
        // counter area matches its row.
        if (position % 2 == 0) {
            holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_groupBackColor));
            holder.itemLayout.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_groupBackColor));
        } else {
            holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_label_back));
            holder.itemLayout.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_label_back));

        }
        holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.iOS_dark_color));

        // Header text is black and data rows are dark grey; this overrides the colour set just
        // above.
        if (position == 0) {
            holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.DZ_BLACK_COLOR));
        } else {
            holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.iOS_darkGary_color));
        }
    }

    @NonNull
    @Override
    public DataSetPrintNumAdapter.DataSetPrintNumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataSetPrintNumAdapter.DataSetPrintNumViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_data_set_print_item, parent, false));
    }
    @Override
    public int getItemCount() {
        if (items == null){
            return 0;
        }
        return items.size();
    }

    /**
     * Does nothing here. A subclass overrides it to act on taps, receiving the stored count
     * without clamping.
     */
    public void onNumChanged(int index,int num,int action){
    }

    /**
     * Replaces the counts without notifying the adapter, so the caller must refresh before new
     * values show.
     */
    public void setPrintNums(DzArrayList printNums) {
        this.printNums=printNums;
    }


    public static class DataSetPrintNumViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout itemLayout;
        private final IOSTextView valueText;
        private final IOSImageView minusButton;
        private final IOSImageView addButton;
        private final DataItemView dataItemView;

        private DataSetPrintNumViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ViewIds.layout_set_num);
        minusButton = itemView.findViewById(ViewIds.img_minus);
        valueText =itemView.findViewById(ViewIds.listitem_value);
        addButton =itemView.findViewById(ViewIds.img_add);
        dataItemView =itemView.findViewById(ViewIds.view_data_item);
        }


    }


}
