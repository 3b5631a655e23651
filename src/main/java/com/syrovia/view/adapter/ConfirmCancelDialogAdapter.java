/*
 * Shows a list of strings as RecyclerView rows, each row colored by the entry at the same index in
 * a second list. Rows are inflated from the same alert-list item layout, and each holder looks up
 * its text view once. onBindViewHolder pairs items.get(i) with colors.get(i) and sends taps to
 * onItemClick. onItemClick is empty here and only acts when a subclass overrides it.
 */
package com.syrovia.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.view.ColorResources;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewIds;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

public class ConfirmCancelDialogAdapter extends RecyclerView.Adapter<ConfirmCancelDialogAdapter.DataItemViewHolder> {

    private final List items;
    private final List colors;

    public ConfirmCancelDialogAdapter(List items, List colors) {
        this.items = items;
        this.colors = colors;
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_alert_list_dialog_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(DataItemViewHolder holder, int position) {
        String item = (String)items.get(position);
        // colors is read at the same index as items, so it must be non-null and at least as long
        // as items, or get throws.
        Integer color = (Integer) colors.get(position);
        // A null entry falls back to the system action color. For example, colors [null,
        // 0xFFFF0000] gives row 0 the action color and row 1 red.
        int textColor = color != null ? color : ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR);
        holder.textView.setText(item);
        holder.textView.setTextColor(textColor);
        holder.textView.setOnClickListener(view -> onItemClick(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static class DataItemViewHolder extends RecyclerView.ViewHolder {
        private final AutoScaleTextView textView;

        private DataItemViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.ast_alert_item);
        }
    }
    public void onItemClick(int position) {}
}
