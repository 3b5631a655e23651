/*
 * Shows printing-history labels in a RecyclerView, one row per list entry. Each entry is a String
 * that HistoryManager.HistoryInfo.valueOf parses, and the parsed info fills the row with a size
 * text, print time and thumbnail. The thumbnail and the print, edit and delete buttons call four
 * hook methods that do nothing here, so the owner overrides them to supply the actions. setLabels
 * only swaps the list, so the view changes only after the caller notifies the adapter.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.utils.EditorLength;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ResourceUtils;

import java.util.List;

import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class HistoryLabelsAdapter extends RecyclerView.Adapter<HistoryLabelsAdapter.HistoryLabelsViewHolder> {
    private final Context context;
    /**
     * Raw list. Every entry must be a String, because onBindViewHolder casts it before parsing.
     */
    private List labels;

    public HistoryLabelsAdapter(Context context, List labels) {
        this.context = context;
        this.labels = labels;
    }
    @Override
    public void onBindViewHolder(HistoryLabelsViewHolder holder, int position) {
        // If an entry can't be parsed, the bind returns early. A recycled holder then keeps the
        // text, image and listeners from its previous row.
        final HistoryManager.HistoryInfo info = HistoryManager.HistoryInfo.valueOf((String) labels.get(position));
        if (info == null) return;
        // Joins the two formatted lengths with an uppercase X. If the lengths format as "50" and
        // "30", the row shows "50X30".
        String size = info.labelWidth.formatWithType(EditorLength.ShownType.Simple) + "X" + info.labelHeight.formatWithType(EditorLength.ShownType.Simple);
        holder.sizeView.setText(size);
        String time = info.printTime;
        holder.timeView.setText(time);
        Bitmap bitmap = info.getBitmap(false);
        holder.imageView.setImageBitmap(bitmap);
        // Listeners are replaced on every bind, so a recycled row always acts on the info captured
        // for its current position.
        holder.imageView.setOnClickListener((v) -> {
            onPreview(info.getFullName(false));
        });
        holder.printButton.setOnClickListener((v) -> {
            onPrint(info);
        });
        holder.editButton.setOnClickListener((v) -> {
            final String location = info.location;
            // Editing needs both a location that loosely equals "Local" and an existing template
            // file. Failing either one shows the alert and skips onEdit.
            if (!StringUtils.equalsLoose(location, "Local") || !FileUtils.isExistingFile(info.getTemplateFile())) {
                new AlertView(null, ResourceUtils.getString(StringIds.wd_tip_label_not_exist), ResourceUtils.getString(StringIds.str_close),
                        null, null, context, AlertView.Style.Alert,
                        null).show();
                return;
            }
            onEdit(info.getTemplateFile());
        });
        holder.deleteButton.setOnClickListener((v) -> {
            onDelete(info);
        });
    }

    @Override
    public HistoryLabelsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_history_label_item, parent, false);
        HistoryLabelsViewHolder viewHolder = new HistoryLabelsViewHolder(view);

        return viewHolder;
    }

    /**
     * Empty hooks are meant to be overridden. The adapter itself performs no print, delete, edit
     * or preview work.
     */
    public void onPrint(HistoryManager.HistoryInfo info){

    }
    public void onDelete(HistoryManager.HistoryInfo info){

    }

    public void onEdit(String fileName){

    }
    public void onPreview(String fileName){

    }
    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be built before the data arrives.
        if (this.labels == null) {
            return 0;
        }
        return this.labels.size();
    }

    public void setLabels(List labels) {
        this.labels = labels;
    }


    /**
     * Looks up each child view once per inflated row, so binding only writes to the cached
     * references.
     */
    public static class HistoryLabelsViewHolder extends RecyclerView.ViewHolder{
        public LinearLayout itemLayout;
        public TextView sizeView;
        public TextView timeView;
        public ImageView imageView;
        public ImageView printButton;
        public ImageView editButton;
        public ImageView deleteButton;
        public HistoryLabelsViewHolder(View view) {
            super(view);
            this.itemLayout = view.findViewById(ViewIds.item_label_layout);
            this.sizeView = view.findViewById(ViewIds.label_title_size);
            this.timeView = view.findViewById(ViewIds.lable_title_time);
            this.imageView = view.findViewById(ViewIds.label_shown_image);
            this.printButton = view.findViewById(ViewIds.item_history_label_print);
            this.editButton = view.findViewById(ViewIds.item_history_label_edit);
            this.deleteButton = view.findViewById(ViewIds.item_history_label_delete);
        }
    }
}
