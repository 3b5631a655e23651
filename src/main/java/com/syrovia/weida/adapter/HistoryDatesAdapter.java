/*
 * Shows a list of date strings, splitting each into a year label and a month-day label. Taps are
 * reported through onDateSelected, which does nothing until a subclass overrides it. setDates
 * swaps the list and redraws every row.
 */
package com.syrovia.weida.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.common.StringUtils;

import java.util.List;

public class HistoryDatesAdapter extends RecyclerView.Adapter<HistoryDatesAdapter.HistoryDatesViewHolder> {

    private List<String> dates;

    public void setDates(List<String> dates) {
        this.dates = dates;
        notifyDataSetChanged();
    }

    public HistoryDatesAdapter(List<String> dates) {
        this.dates = dates;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built with null before any dates
        // arrive.
        return dates == null ? 0 : dates.size();
    }

    @NonNull
    @Override
    public HistoryDatesViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HistoryDatesViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_history_date_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull HistoryDatesViewHolder holder, int position) {
        String dateFull = dates.get(position);
        // For a value shaped YYYY-MM-DD, the parts are YYYY, MM and DD, which become the year text
        // "YYYY" and the month-day text "MM-DD".
        String[] split = StringUtils.splitByAny(dateFull, "-");
        String year = "";
        String md = "";
        // With no parts, both labels stay empty; with one or two parts, only the year is filled.
        if (split.length > 0){
            year = split[0];
        }
        // The month-day text needs at least three parts; anything after the third part is ignored.
        if (split.length > 2){
            md = split[1] + "-" + split[2];
        }
        holder.yearView.setText(year);
        holder.monthDayView.setText(md);
        // The listener is reassigned on every bind, so a recycled row reports the position it was
        // last bound to.
        holder.itemLayout.setOnClickListener(v -> onDateSelected(position));
    }

    /**
     * Empty hook; override it to react to the index of the tapped date.
     */
    public void onDateSelected(int position){};

    public class HistoryDatesViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public TextView yearView;
        public TextView monthDayView;


        public HistoryDatesViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item_history_date_layout);
            yearView = itemView.findViewById(R.id.text_year);
            monthDayView = itemView.findViewById(R.id.text_md);
        }
    }

}
