/*
 * Shows category titles and styles the one at selectedIndex with the selected background and base
 * color, and every other title with the unselected background and dark color. A tap reports its
 * position to the TitleSelectListener but does not move the highlight. Neither setTitles nor
 * setSelectedIndex notifies the RecyclerView, so the caller must trigger a redraw after changing
 * them.
 */
package com.syrovia.weida.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;

import java.util.List;

public class LogoTitleAdapter extends RecyclerView.Adapter<LogoTitleAdapter.TitleViewHolder> {
    TitleSelectListener listener;
    private List<String> titles;
    /**
     * Starts at 0, so the first title is highlighted until another index is set.
     */
    private int selectedIndex;

    public LogoTitleAdapter(TitleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return titles == null ? 0 : titles.size();
    }

    public void setTitles(List<String> titles) {
        this.titles = titles;
    }

    @NonNull
    @Override
    public TitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logo_title_item, parent, false));
    }
    public void setSelectedIndex(int index){
        this.selectedIndex = index;
    }

    @Override
    public void onBindViewHolder(@NonNull TitleViewHolder holder, int position) {
        holder.titleText.setText(titles.get(position));
        // The listener is reset on each bind and reports the position this row was bound at.
        holder.titleLayout.setOnClickListener(v->{
            listener.onTitleSelected(position);
        });
        // Both branches set the background and the color, because a recycled row would otherwise
        // keep its previous selected styling.
        if (position == selectedIndex){
            holder.titleLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_logo_title_select));
            holder.titleText.setTextColor(ResourceUtils.getColor(R.color.MY_BASE_COLOR));
        }else {
            holder.titleLayout.setBackground(ResourceUtils.getDrawable(R.drawable.shape_round_rectangle_logo_title_unselect));
            holder.titleText.setTextColor(ResourceUtils.getColor(R.color.MY_DARK_COLOR));
        }
    }

    /**
     * Receives the position of the tapped title.
     */
    public interface TitleSelectListener{
        void onTitleSelected(int position);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout titleLayout;
        AutoScaleTextView titleText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.ll_logo_title_view);
            titleText = itemView.findViewById(R.id.logo_title_text);
        }
    }

}
