/*
 * Binds the rows of a loaded spreadsheet to DataItemView cells in a RecyclerView, one DataRow per
 * item. setData must supply both the row list and the DzExcel before anything shows, because
 * getItemCount reports zero while either is null. On each bind, the row's text cells go to the
 * view along with bitmaps read from a per-file images folder, and the item height is stretched to
 * fit the first image. Row 0 acts as the header: it sets the column count for every row and gets
 * black text.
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

import com.syrovia.excelview.DataRow;

import app.storage.AppPaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataItemAdapter extends RecyclerView.Adapter<DataItemAdapter.DataItemViewHolder> {

    private final Context context;
    /**
     * Raw list of DataRow objects. Row 0 is read on every bind for the column count, so the list
     * must not be empty once items are bound.
     */
    private List dataList;
    /**
     * Source workbook. Its fileName picks the folder that images are loaded from, and while it is
     * null no bitmaps load and no items are counted.
     */
    private DzExcel excel;

    public DataItemAdapter(Context filePrintActivity) {
        this.context=filePrintActivity;
    }

    private Bitmap loadBitmap(String fileName) {
        if ( excel == null ) return null;
        // Images live under AppPaths.ROOT_DIR in a folder named from the workbook file name joined
        // with ".images" and passed through PathUtils.toSafeName. fileName is appended directly,
        // so it must be a bare name inside that folder.
        String dir = AppPaths.ROOT_DIR + PathUtils.toSafeName(FileUtils.joinFileName(excel.fileName, ".images"));
        return DzBitmap.loadFile(dir + fileName);
    }

    /**
     * Maps column index to bitmap. Columns whose file fails to load (null) are dropped, so the
     * result can be smaller than the input or empty.
     */
    private Map<Integer, Bitmap> loadBitmaps(Map<Integer, String> filesName) {
        if ( filesName == null ) return null;

        Map<Integer, Bitmap> ret = new HashMap<Integer, Bitmap>();

        for ( Map.Entry<Integer, String> entry : filesName.entrySet() ) {
            int key = entry.getKey().intValue();
            Bitmap bitmap = loadBitmap(entry.getValue());
            if ( bitmap != null ) ret.put(key, bitmap);
        }

        return ret;
    }

    @Override
    public void onBindViewHolder(@NonNull DataItemViewHolder holder, int position) {
        DataRow data = (DataRow) dataList.get(position);
        Map<Integer, String> cells = data.cells;
        Map<Integer, String> images = data.images;
        int maxLine=0;
        // Column count comes from row 0, falling back to its image count when it has no text
        // cells, so every row is laid out with the header's width.
        int count=((DataRow) dataList.get(0)).cells.size();
        if (count==0) count=((DataRow) dataList.get(0)).images.size();
        maxLine=count;

        holder.dataItemView.setContents(cells);
        holder.dataItemView.setMaxLine(maxLine);
        holder.dataItemView.setCurrRowIndex(position);
        Map<Integer, Bitmap> bitmaps = loadBitmaps(images);
        holder.dataItemView.setBitmaps(bitmaps);

        int screenWidth = ScreenUtils.getScreenWidth(context);
        int screenHeight = ScreenUtils.getScreenHeight(context);

        // Default height is 6.7% of the screen height, e.g. 134 px on a 2000 px screen.
        int itemHeightDefault = (int) (0.067 * screenHeight);
        int itemHeight = itemHeightDefault;
        if ((null!=bitmaps)&&(!bitmaps.isEmpty())) {
            // Only the image in column 0 drives the height; rows whose images sit only in other
            // columns keep the default.
            Bitmap tBitmap = bitmaps.get(0);
            if (null!=tBitmap){
                int tBitmapWd=tBitmap.getWidth();
                // Scales the image to full screen width, capped at 70% of screen height: a 540x300
                // bitmap on a 1080x2000 screen gives 1080*300/540 = 600 px, below the 1400 px cap.
                // The multiply and divide are integer, so the result is truncated.
                itemHeight = (int) Math.min(0.7f*screenHeight, (screenWidth*tBitmap.getHeight()/tBitmapWd));
            }

        }

        // The outer layout and the DataItemView get the same height so the drawn cells match the
        // row's real size.
        ViewGroup.LayoutParams lp = holder.itemLayout.getLayoutParams();
        lp.height = itemHeight;
        holder.itemLayout.setLayoutParams(lp);
        holder.dataItemView.setCellHeight(itemHeight);



        // Even rows use the group background unless they carry images, in which case they share
        // the odd-row colour.
        if (position % 2 == 0){
            if ((null!=bitmaps)&&(!bitmaps.isEmpty()))
                holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_label_back));
            else holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_groupBackColor));
        }else{
            holder.dataItemView.setBackgroundColor(DzConfig.getInt(ColorResources.iOS_label_back));

        }
        // Row 0 is the header and is drawn in black; all other rows are drawn in dark grey.
        if (position == 0){
            holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.DZ_BLACK_COLOR));
        }else{
            holder.dataItemView.setTextColor(DzConfig.getInt(ColorResources.iOS_darkGary_color));
        }

        holder.dataItemView.requestLayout();

    }

    @NonNull
    @Override
    public DataItemAdapter.DataItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DataItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_data_file_data_item, parent, false));
    }
    public void setData(List dataList, DzExcel excel) {
        this.dataList=dataList;
        this.excel=excel;
    }

    @Override
    public int getItemCount() {
        if ((dataList == null) || (excel == null)){
            return 0;
        }
        return dataList.size();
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
