/*
 * Shows date strings as a year row and a month-day row, and reports the tapped position to
 * onDateClick, which is empty here and only acts when overridden. The constructor is protected, so
 * instances come from subclasses or from the same package. setDates replaces the list and
 * refreshes every row.
 */
package com.syrovia.weidacore.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.common.StringUtils;

import java.util.List;

public class HistoryDatesAdapter extends RecyclerView.Adapter<HistoryDatesAdapter.DateViewHolder> {

    private List dates;

    protected HistoryDatesAdapter(List dates) {
        this.dates = dates;
    }

    @Override
    public void onBindViewHolder(DateViewHolder holder, int position) {
        String date = (String) dates.get(position);
        if (StringUtils.isEmpty(date)) {
            // Empty or malformed entries return without updating the views, so a recycled holder
            // keeps its earlier text.
            return;
        }
        // Expected format: yyyyMMdd
        if (date.length() != 8) {
            return;
        }
        // For an eight-character string ABCDEFGH, the year is ABCD and the day is EF-GH.
        String year = date.substring(0, 4);
        String day = date.substring(4, 6) + "-" + date.substring(6, 8);

        holder.yearView.setText(year);
        holder.dayView.setText(day);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is what onDateClick receives.
                onDateClick(position);
            }
        });
    }

    public void onDateClick(int position) {

    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_history_date_item, parent, false);
        return new DateViewHolder(v);
    }

    public void setDates(List dates) {
        this.dates = dates;
        // A full refresh, because the new list may differ in both size and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return dates == null ? 0 : dates.size();
    }

    class DateViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout itemLayout;
        private TextView yearView;
        private TextView dayView;

        private DateViewHolder(View view) {
            super(view);
            itemLayout = (LinearLayout) view.findViewById(ViewIds.item_history_date_layout);
            yearView = (TextView) view.findViewById(ViewIds.text_year);
            dayView = (TextView) view.findViewById(ViewIds.text_md);
        }
    }
}
