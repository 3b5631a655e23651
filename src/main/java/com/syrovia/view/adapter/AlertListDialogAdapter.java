/*
 * Shows a list of strings as RecyclerView rows and paints every row in one shared text color.
 * onCreateViewHolder inflates each row from the alert-list item layout, and the holder looks up
 * its AutoScaleTextView once. onBindViewHolder then fills that view and sends taps to onItemClick.
 * onItemClick is empty here, so a subclass must override it for taps to have any effect.
 */
package com.syrovia.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutRes;
import com.syrovia.view.ViewIds;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

public class AlertListDialogAdapter extends RecyclerView.Adapter<AlertListDialogAdapter.DataItemViewHolder> {

    private final List items;
    private final int textColor;

    public AlertListDialogAdapter(List items, int textColor) {
        this.items = items;
        this.textColor = textColor;
    }

    @Override
    public DataItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutRes.layout_alert_list_dialog_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(DataItemViewHolder holder, int position) {
        // Each element must be a String or this cast throws ClassCastException. A null list
        // reports zero items, so binding never reaches this line in that case.
        String item = (String)items.get(position);
        holder.textView.setText(item);
        holder.textView.setTextColor(textColor);
        // The lambda captures the position passed to this bind call, so a tap reports the index
        // the row had when it was last bound.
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
