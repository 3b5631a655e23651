/*
 * Shows data files as square grid cells, each with an icon, a name and an optional delete icon.
 * setData supplies the file list and whether it comes from the network, and setShowDelete toggles
 * delete mode; neither call notifies the adapter, so the caller must refresh the view. Each bind
 * loads the file through DzExcel and hands it to bindFileItem, which chooses the name, icon and
 * background. In net mode the loaded file goes through NetDataFileLoadListener, which binds only
 * while the holder still shows the same file. Taps reach onFileItemClick and onFileItemDelete,
 * whose bodies are empty here.
 */
package com.syrovia.weida.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.ResourceUtils;

import java.util.List;

public class DataListAdapter extends RecyclerView.Adapter<DataListAdapter.DataListViewHolder> {

    private Context context;
    /**
     * Compared with each file path; the matching file gets a stroked background.
     */
    private String filterText;

    private List<String> files;
    private boolean netMode;

    /**
     * Package-visible so the delete listener can read it when the tap happens.
     */
    boolean showDelete;

    public DataListAdapter(Context context, String filterText) {
        this.context = context;
        this.filterText = filterText;
    }

    class DataListViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout itemLayout;
        public FrameLayout backView;
        public ImageView iconView;
        public TextView nameView;
        public ImageView deleteIcon;

        public DataListViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.data_file_item_view);
            backView = (FrameLayout) itemView.findViewById(R.id.back_view);
            iconView = (ImageView) itemView.findViewById(R.id.image_file_icon);
            nameView = (TextView) itemView.findViewById(R.id.data_file_name);
            deleteIcon = (ImageView) itemView.findViewById(R.id.image_delete_icon);
        }
    }

    @Override
    public int getItemCount() {
        if (files == null) return 0;
        return files.size();
    }

    @NonNull
    @Override
    public DataListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // the version's own layout: the main program's layout_data_file_item holds other views
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.version_layout_data_file_item, parent, false);
        return new DataListViewHolder(view);
    }

    public void onFileItemClick(String file) {

    }

    /**
     * Replaces the list and the mode without notifying the adapter.
     */
    public void setData(boolean netMode, List<String> files) {
        this.netMode = netMode;
        this.files = files;
    }

    public void setShowDelete(boolean isShow) {
        this.showDelete = isShow;
    }

    public void onFileItemDelete(String file) {

    }

    @Override
    public void onBindViewHolder(@NonNull DataListViewHolder holder, int position) {
        String file = files.get(position);

        // The cast requires the RecyclerView to use a GridLayoutManager. Width and height are both
        // 0.33 of the screen width, truncated, so cells are square; a 1080 px screen gives 356 px.
        GridLayoutManager.LayoutParams layoutParams = (GridLayoutManager.LayoutParams) holder.itemLayout.getLayoutParams();
        layoutParams.width = (int) (ScreenUtils.getScreenWidth(context) * 0.33);
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(context) * 0.33);

        holder.itemLayout.setOnClickListener(new DataFileClickListener(this, file));
        if (netMode) {
            // The loaded file passes through NetDataFileLoadListener, which binds it only if the
            // holder's current adapter position still holds this file.
            new NetDataFileLoadListener(this, holder, file).onLoaded(DzExcel.loadFile(file, true));
        } else {
            DzExcel excel = DzExcel.loadFile(file, true);
            bindFileItem(holder, excel, file);
        }
    }

    final void bindFileItem(DataListViewHolder holder, DzExcel excel, String file) {
        String name;
        int iconRes;
        // excel must be non-null, since its fileType and fileName decide the name and icon.
        boolean isMatch = StringUtils.equalsNullable(file, filterText);
        DzExcel.Type fileType = excel.fileType;
        // Net files show the base name with the net-data icon. Local files show the full name, and
        // any type other than XLSX or CSV, including null, gets the XLS icon.
        if (netMode) {
            name = FileUtils.getBaseName(excel.fileName);
            iconRes = R.drawable.file_netdata;
        } else {
            name = excel.fileName;
            if (fileType == DzExcel.Type.XLSX) {
                iconRes = R.drawable.file_xlsx;
            } else if (fileType == DzExcel.Type.CSV) {
                iconRes = R.drawable.file_csv;
            } else {
                iconRes = R.drawable.file_xls;
            }
        }

        holder.iconView.setImageDrawable(ResourceUtils.getDrawable(iconRes));
        holder.nameView.setText(name);
        // There are four backgrounds: normal mode uses the background-colour shapes, delete mode
        // uses the white ones, and a match adds the stroke in either mode.
        if (!showDelete) {
            holder.deleteIcon.setVisibility(View.GONE);
            if (isMatch) {
                holder.backView.setBackground(ResourceUtils.getDrawable(R.drawable.round_backgroundcolor_strokebasecolor_radius16));
            } else {
                holder.backView.setBackground(ResourceUtils.getDrawable(R.drawable.round_backgroundcolor_radius16));
            }
        } else {
            holder.deleteIcon.setVisibility(View.VISIBLE);
            if (isMatch) {
                holder.backView.setBackground(ResourceUtils.getDrawable(R.drawable.round_whitecolor_strokebasecolor_radius8));
            } else {
                holder.backView.setBackground(ResourceUtils.getDrawable(R.drawable.round_whitecolor_radius16));
            }
        }

        // Attached in both modes; the listener itself checks showDelete when tapped.
        holder.deleteIcon.setOnClickListener(new DataFileDeleteClickListener(this, file));
    }

    static class DataFileClickListener implements View.OnClickListener {
        private final DataListAdapter adapter;
        private final String file;

        DataFileClickListener(DataListAdapter adapter, String file) {
            this.adapter = adapter;
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            adapter.onFileItemClick(file);
        }
    }

    /**
     * Binds the loaded net data file to the holder, if the holder still shows that file.
     */
    static class NetDataFileLoadListener {
        private final DataListAdapter adapter;
        private final DataListViewHolder holder;
        private final String file;

        NetDataFileLoadListener(DataListAdapter adapter, DataListViewHolder holder, String file) {
            this.adapter = adapter;
            this.holder = holder;
            this.file = file;
        }

        void onLoaded(DzExcel excel) {
            // getAdapterPosition returns -1 when the holder has no current position, so together
            // with the bounds and equality checks this skips a stale or recycled holder.
            int position = holder.getAdapterPosition();
            if (position >= 0 && adapter.files != null && position < adapter.files.size()
                    && file.equals(adapter.files.get(position))) {
                adapter.bindFileItem(holder, excel, file);
            }
        }
    }

    /**
     * The delete icon removes the file only while delete mode is shown.
     */
    static class DataFileDeleteClickListener implements View.OnClickListener {
        private final DataListAdapter adapter;
        private final String file;

        DataFileDeleteClickListener(DataListAdapter adapter, String file) {
            this.adapter = adapter;
            this.file = file;
        }

        @Override
        public void onClick(View v) {
            if (adapter.showDelete) {
                adapter.onFileItemDelete(file);
            }
        }
    }
}
