/*
 * Shows a grid of saved data files as square cards, each with an icon chosen by file type, a name,
 * and a size read from disk. Taps are routed to empty hook methods that a subclass overrides to
 * act on the file path. In edit mode, a layer with select and delete controls covers each card and
 * plain taps are ignored. Otherwise, the card gets a white rounded background, outlined when its
 * path equals filterText. selectedFiles only drives the select icon, and it is read at tap time to
 * choose between onSelect and onDeselect.
 */
package com.syrovia.weidabase.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import app.resources2.DrawableIds;
import res.LayoutIds;
import app.res.StringResources;
import app.res.ViewIds;

import com.syrovia.common.DrawableUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.common.StringUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.io.File;
import java.util.List;

public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.DataListViewHolder> {

    private final Context context;
    /**
     * Number of grid columns. It divides the usable width in onBindViewHolder, so it must be
     * positive.
     */
    private final int columnCount;
    private List fileList;
    private boolean editMode;
    private List selectedFiles;
    /**
     * Path to highlight; a card whose path equals it gets a coloured outline when not in edit
     * mode.
     */
    private final String filterText;

    public DataListAdapter(Context context, int columnCount, String filterText) {
        this.context = context;
        this.columnCount = columnCount;
        this.filterText = filterText;
    }

    /**
     * Builds a new drawable on each bind with a 20.0f radius, so adding a stroke to one card never
     * affects another.
     */
    private GradientDrawable createRoundedBackground(int color) {
        return ShapeDrawables.createPartialRoundedDrawable(color, true, true, 20.0f);
    }

    /**
     * Returns an empty string for missing paths or directories. Units are picked by strict
     * thresholds with truncating division: 1536 bytes gives 1 KB, exactly 1048576 bytes gives 1024
     * KB, and 5,500,000 bytes gives 5 M. The number and unit are passed through the
     * string_format_ds resource.
     */
    private String formatFileSize(String filePath) {
        File file = new File(filePath);
        if (!file.exists()||!file.isFile())return "";
        long size = file.length();
        if (size > (1024 * 1024)) {
            return String.format(ResourceUtils.getString(StringResources.string_format_ds), (int)(size/1024/1024), "M");
        }
        if (size > 1024) {
            return String.format(ResourceUtils.getString(StringResources.string_format_ds), (int)(size/1024), "KB");
        }
        return String.format(ResourceUtils.getString(StringResources.string_format_ds), size, "B");
    }

    private void bindFileItem(@NonNull DataListViewHolder holder, String filePath) {
        // Exact path match with filterText, tolerating nulls through equalsNullable.
        boolean isFiltered = StringUtils.equalsNullable(filePath, filterText);
        DzExcel.Type type = DzExcel.getFileType(filePath);
        String baseName = FileUtils.getBaseName(filePath);
        // Name with the extension on a second line; used only for the four recognised types below.
        String displayName = baseName + '\n' + FileUtils.getExtension(filePath);

        // Holders are recycled, so the select icon is set on every bind from the current contents
        // of selectedFiles.
        if (null!=selectedFiles&&selectedFiles.contains(filePath)) {
            holder.selectButton.setImageDrawable(DrawableUtils.tint(context, DrawableIds.button_data_select,ColorResources.DZ_WHITE_COLOR));
        }else{
            holder.selectButton.setImageDrawable(DrawableUtils.tint(context, DrawableIds.button_data_unselect,ColorResources.DZ_WHITE_COLOR));
        }
        // Reset to hidden first because a recycled holder may still show the edit button from an
        // earlier file; only the fallback branch turns it back on.
        holder.editButton.setVisibility(View.GONE);

        int iconId;
        if (type == DzExcel.Type.CSV) {
            iconId = DrawableIds.file_csv;
            baseName = displayName;
        } else if (type == DzExcel.Type.PDF) {
            iconId = DrawableIds.file_pdf;
            baseName = displayName;
        } else if (type == DzExcel.Type.XLSX) {
            iconId = DrawableIds.file_xlsx;
            baseName = displayName;
        } else if (type == DzExcel.Type.XLS) {
            iconId = DrawableIds.file_xls;
            baseName = displayName;
        } else {
            // Any other type gets the netdata icon, keeps the bare base name, and shows an edit
            // button wired to onEditClick.
            iconId = DrawableIds.file_netdata;
            holder.editButton.setVisibility(View.VISIBLE);
            holder.editButton.setOnClickListener(v -> onEditClick(filePath));
        }
        holder.fileIcon.setImageDrawable(ResourceUtils.getDrawable(iconId));

        holder.fileSizeText.setText(formatFileSize(filePath));
        holder.fileNameText.setText(baseName);

        float density = ScreenUtils.getDensity(context);

        if (editMode) {
            holder.layerView.setVisibility(View.VISIBLE);
            holder.deleteEditLayout.setVisibility(View.VISIBLE);

            // Selection is checked when tapped rather than when bound, so a tap after
            // selectedFiles changes still calls the matching hook.
            holder.deleteEditLayout.setOnClickListener(v ->{
                if (null!=selectedFiles&&selectedFiles.contains(filePath))onDeselect(filePath);
                else onSelect(filePath);
            });

            holder.deleteButton.setOnClickListener(v -> onDeleteClick(filePath));
        } else {
            holder.layerView.setVisibility(View.GONE);
            holder.deleteEditLayout.setVisibility(View.GONE);

            int color = ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR);
            GradientDrawable cardBackground = createRoundedBackground(color);
            if (isFiltered) {
                int col = ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR);
                // Stroke width is 4 dp in pixels, e.g. 12 px at density 3.
                cardBackground.setStroke((int) (4.0f * density), col);
            }

            holder.cardView.setBackground(cardBackground);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull DataListViewHolder holder, int position) {
        String filePath = (String) fileList.get(position);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) holder.itemLayout.getLayoutParams();
        // Square cells: the usable width is screen width minus 16 dp, split evenly, e.g. (1080 -
        // 3*16) / 3 = 344 px for three columns at density 3.
        params.width = (int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 16) / columnCount);
        params.height =(int) ((ScreenUtils.getScreenWidth(context) - ScreenUtils.getDensity(context) * 16) / columnCount);
        // editMode is read when the tap happens, so switching modes changes tap behaviour even
        // before a rebind.
        holder.itemLayout.setOnClickListener(v -> {
            if (!editMode) onItemClick(filePath);
        });
        bindFileItem(holder, filePath);
    }

    @Override
    public int getItemCount() {
        if (fileList == null) {
            return 0;
        }
        return fileList.size();
    }

    @NonNull
    @Override
    public DataListAdapter.DataListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.layout_data_file_item, parent, false);
        return new DataListViewHolder(view);
    }

    /**
     * Empty hooks: a subclass overrides them to react to taps, receiving the tapped file path.
     */
    public void onSelect(String filePath) {

    }
    public void onDeselect(String filePath) {

    }

    public void onItemClick(String filePath) {

    }

    public void onDeleteClick(String filePath) {

    }

    public void onEditClick(String filePath) {

    }


    /**
     * Neither this nor setEditMode refreshes the grid, so the caller must notify the adapter
     * afterwards; setSelectedFiles instead calls notifyDataSetChanged itself.
     */
    public void setFileList(List fileList) {

        this.fileList = fileList;
    }
    public void setEditMode(boolean editMode) {

        this.editMode = editMode;
    }
    public void setSelectedFiles(List selectedFiles) {
        this.selectedFiles = selectedFiles;
        notifyDataSetChanged();
    }

    static class DataListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public CardView cardView;
        public RelativeLayout deleteEditLayout;
        public ImageView deleteButton;
        public ImageView editButton;
        public ImageView fileIcon;
        public ImageView selectButton;
        public AutoScaleTextView fileSizeText;
        public AutoScaleTextView fileNameText;
        public View layerView;

        public DataListViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(ViewIds.data_file_item_view);
            cardView = itemView.findViewById(ViewIds.cdv_data_file);
            deleteEditLayout = itemView.findViewById(ViewIds.layout_delete_edit);
            editButton=itemView.findViewById(ViewIds.layout_edit_btn);
            selectButton =itemView.findViewById(ViewIds.layout_select_btn);
            deleteButton = itemView.findViewById(ViewIds.layout_delete_btn);
            fileIcon = itemView.findViewById(ViewIds.image_file_icon);
            fileSizeText = itemView.findViewById(ViewIds.data_file_size);
            fileNameText = itemView.findViewById(ViewIds.data_file_name);
            layerView = itemView.findViewById(ViewIds.view_layer);
        }
    }
}
