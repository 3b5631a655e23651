/*
 * Lists column names with a selected or unselected icon, marking the column at selectedPosition.
 * Taps go to onColumnSelected, an empty hook, and do not move the mark. Moving the mark takes a
 * call to setSelectedPosition, which redraws every row.
 */
package com.syrovia.weida.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;

import java.util.List;

public class SelectDataColumnAdapter extends RecyclerView.Adapter<SelectDataColumnAdapter.SelectDataColumnViewHolder> {

    private List<String> columns;
    /**
     * Index into columns; a value outside the list, such as -1, leaves every row unselected.
     */
    private int selectedPosition;

    public SelectDataColumnAdapter(List<String> columns, int selectedPosition) {
        this.columns = columns;
        this.selectedPosition = selectedPosition;
    }

    @NonNull
    @Override
    public SelectDataColumnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SelectDataColumnViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_column_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDataColumnViewHolder holder, int position) {
        String column = columns.get(position);
        // Both icons are set explicitly so a recycled row does not keep an earlier selected icon.
        if (position == selectedPosition){
            holder.iconView.setImageResource(R.drawable.item_select);
        }else {
            holder.iconView.setImageResource(R.drawable.item_unselect);
        }
        holder.nameView.setText(column);

        // The listener is reset on each bind and reports the position this row was bound at.
        holder.layoutView.setOnClickListener(v -> onColumnSelected(position));
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    /**
     * Empty hook; override it to receive the tapped column index.
     */
    public void onColumnSelected(int position){};

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return columns == null ? 0 : columns.size();
    }

    public class SelectDataColumnViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutView;
        private ImageView iconView;
        private TextView nameView;

        public SelectDataColumnViewHolder(@NonNull View itemView) {
            super(itemView);
            layoutView = itemView.findViewById(R.id.layout_select_view);
            iconView = itemView.findViewById(R.id.selece_icon_view);
            nameView = itemView.findViewById(R.id.column_name_view);
        }
    }

}
