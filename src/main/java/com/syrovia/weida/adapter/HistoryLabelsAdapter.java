/*
 * Lists print-history entries, each row showing the label size, the print time and a thumbnail,
 * with print, edit and delete icons. Each action goes to one of four empty hook methods that a
 * subclass overrides. The image and the edit icon both call onInfoSelected, and the print icon
 * passes only the print time. Delete calls onInfoRemoved and then onTimeRemoved, in that order.
 * setInfos replaces the list without notifying the RecyclerView, so the caller must signal a data
 * change before the rows update.
 */
package com.syrovia.weida.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.history.HistoryManager;
import com.syrovia.editor.label.utils.EditorLength;

import java.util.List;

public class HistoryLabelsAdapter extends RecyclerView.Adapter<HistoryLabelsAdapter.HistoryLabelsViewHolder> {

    private List<HistoryManager.HistoryInfo> infos;
    Context context;

    public HistoryLabelsAdapter(Context context, List<HistoryManager.HistoryInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until a list is set.
        return infos == null ? 0 : infos.size();
    }

    public void setInfos(List<HistoryManager.HistoryInfo> infos) {
        this.infos = infos;
    }

    @NonNull
    @Override
    public HistoryLabelsViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryLabelsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history_label_item, parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryLabelsViewHolder holder, int position) {
        HistoryManager.HistoryInfo info = infos.get(position);
        // Size text is the width, a literal "X", then the height, each formatted with
        // EditorLength's Simple shown type.
        String size = info.labelWidth.formatWithType(EditorLength.ShownType.Simple) + "X" + info.labelHeight.formatWithType(EditorLength.ShownType.Simple);
        holder.sizeView.setText(size);
        String timeNow = info.printTime;
        holder.timeView.setText(timeNow);
        // The bitmap is fetched again on every bind; a null result clears the image view.
        Bitmap bitmap = info.getBitmap(false);
        holder.shownImage.setImageBitmap(bitmap);
        // All listeners are set again on each bind, so a recycled holder acts on the entry it now
        // shows, not an earlier one.
        holder.shownImage.setOnClickListener(v -> onInfoSelected(info));
        holder.printButton.setOnClickListener(v -> onPrintTimeSelected(info.printTime));
        holder.editButton.setOnClickListener(v -> onInfoSelected(info));
        // Both removal hooks fire on one tap, the entry first and its print time second, so an
        // override can use either key.
        holder.deleteButton.setOnClickListener(v -> {
            onInfoRemoved(info);
            onTimeRemoved(info.printTime);
        });
    }

    /**
     * The four hooks below are empty; a subclass overrides the ones it needs.
     */
    public void onInfoSelected(HistoryManager.HistoryInfo info){};

    public void onPrintTimeSelected(String printTime){};

    public void onInfoRemoved(HistoryManager.HistoryInfo info){};

    public void onTimeRemoved(String printTime){};

    /**
     * Static holder that looks up its seven child views once, when the row is inflated.
     */
    public static class HistoryLabelsViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout layout;
        public TextView sizeView;
        public TextView timeView;
        public ImageView shownImage;
        public ImageView printButton;
        public ImageView editButton;
        public ImageView deleteButton;

        public HistoryLabelsViewHolder(@NonNull View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.item_label_layout);
            sizeView = itemView.findViewById(R.id.lable_title_size);
            timeView = itemView.findViewById(R.id.lable_title_time);
            shownImage = itemView.findViewById(R.id.label_shown_image);
            printButton = itemView.findViewById(R.id.item_history_label_print);
            editButton = itemView.findViewById(R.id.item_history_label_edit);
            deleteButton = itemView.findViewById(R.id.item_history_label_delete);
        }
    }

}
