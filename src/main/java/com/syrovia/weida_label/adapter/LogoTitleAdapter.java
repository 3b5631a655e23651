/*
 * Shows a list of text titles in which one index is drawn as selected, with its own background and
 * text color, and the others in an unselected style. setTitles supplies the strings and
 * setSelectedIndex the highlighted position. onBindViewHolder compares each row's position against
 * that index when it styles the row. A tap on a title stores its position as the selected index
 * and then passes it to the OnTitleClickListener given at construction.
 */
package com.syrovia.weida_label.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.view.ResourceUtils;

import java.util.List;

public class LogoTitleAdapter extends RecyclerView.Adapter<LogoTitleAdapter.TitleViewHolder>{

    /**
     * Null makes getItemCount return 0.
     */
    private List<String> titles;
    /**
     * Defaults to 0, so the first title is drawn as selected until another index is set.
     */
    private int selectedIndex;
    public interface OnTitleClickListener{
        void onTitleClick(int index);
    }

    /**
     * Package-private so TitleClickListener can read it; when null, a tap only moves the
     * selection.
     */
    OnTitleClickListener listener;

    public LogoTitleAdapter(OnTitleClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (titles == null) return 0;
        return titles.size();
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;

    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logo_title_item, parent, false);
        TitleViewHolder holder = new TitleViewHolder(view);
        return holder;
    }

    public void setSelectedIndex(int index){
        this.selectedIndex = index;
    }


    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        holder.titleText.setText(titles.get(position));
        // The position is fixed into the listener at bind time, so a tap reports the index this
        // row had when it was last bound.
        holder.titleLayout.setOnClickListener(new TitleClickListener(this, position));
        // Both branches set background and text color, so a recycled row keeps no style from the
        // title it showed before.
        if (position == this.selectedIndex){
            holder.titleLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_logo_title_select));
            holder.titleText.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        }else{
            holder.titleLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_logo_title_unselect));
            holder.titleText.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        }
    }



    static class TitleViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout titleLayout;
        TextView titleText;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.ll_logo_title_view);
            titleText = itemView.findViewById(R.id.logo_title_text);
        }
    }

    /**
     * A tap on a title selects it and reports its index to the listener.
     */
    static class TitleClickListener implements View.OnClickListener {
        private final LogoTitleAdapter adapter;
        private final int index;

        TitleClickListener(LogoTitleAdapter adapter, int index) {
            this.adapter = adapter;
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            // The index is stored before the listener runs, so a listener that reads the adapter
            // sees the new selection.
            adapter.setSelectedIndex(index);
            if (adapter.listener != null) {
                adapter.listener.onTitleClick(index);
            }
        }
    }
}
