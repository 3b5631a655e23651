/*
 * Shows a single-choice list of column names, where each row's icon is the selected one only if
 * its position equals selectedIndex. A tap stores the new index and redraws every row, so only one
 * icon shows as selected. It then calls onColumnSelected, an empty method a subclass can override
 * to react to the choice.
 */
package com.syrovia.weida_label.adapter;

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

    /**
     * Starts from the constructor argument; a value outside 0 to size minus 1, such as -1, leaves
     * every row unselected.
     */
    private int selectedIndex;
    /**
     * Null makes getItemCount return 0.
     */
    private List<String> columns;

    public SelectDataColumnAdapter(List<String> columns, int selectedIndex) {
        this.columns = columns;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void onBindViewHolder(@NonNull SelectDataColumnViewHolder holder, int position) {
        String column = columns.get(position);
        // Both branches set the icon, so a recycled row drops the previous row's selection mark.
        if (position == this.selectedIndex){
            holder.selectIcon.setImageResource(R.drawable.item_select);
        }else {
            holder.selectIcon.setImageResource(R.drawable.item_unselect);
        }

        holder.columnNameView.setText(column);
        // The position is captured at bind time; the full rebind after each tap refreshes these
        // captured positions.
        holder.itemLayout.setOnClickListener(new ColumnClickListener(this, position));
    }

    /**
     * Empty here; a subclass can override it to act on the chosen index.
     */
    public void onColumnSelected(int index){

    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
        // A full redraw is used so both the old and the new selected rows change their icon.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.columns == null) return 0;
        return this.columns.size();
    }

    @NonNull
    @Override
    public SelectDataColumnViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_select_column_item, parent, false);
        SelectDataColumnViewHolder holder = new SelectDataColumnViewHolder(view);
        return holder;
    }


    public class SelectDataColumnViewHolder extends RecyclerView.ViewHolder{


        private LinearLayout itemLayout;
        private ImageView selectIcon;
        private TextView columnNameView;
        public SelectDataColumnViewHolder(@NonNull View itemView) {
            super(itemView);

            itemLayout = itemView.findViewById(R.id.layout_select_view);
            selectIcon = itemView.findViewById(R.id.selece_icon_view);
            columnNameView = itemView.findViewById(R.id.column_name_view);
        }
    }

    /**
     * A tap on a column row selects it and reports its index to onColumnSelected.
     */
    static class ColumnClickListener implements View.OnClickListener {
        private final SelectDataColumnAdapter adapter;
        private final int index;

        ColumnClickListener(SelectDataColumnAdapter adapter, int index) {
            this.adapter = adapter;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The selection and redraw happen before onColumnSelected, so an override sees the new
            // state.
            adapter.setSelectedIndex(index);
            adapter.onColumnSelected(index);
        }
    }
}
