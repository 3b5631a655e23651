/*
 * Shows a list of group names as rows in a RecyclerView and highlights one of them as selected.
 * The caller supplies the list with setItems and the highlighted index with setSelectedPosition.
 * Neither setter notifies RecyclerView, so the caller must request a redraw afterwards.
 * onBindViewHolder fills each row and wires its click to onItemClick, which does nothing here, so
 * a subclass must override it to react.
 */
package com.syrovia.weidabase.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceUtils;

import java.util.List;

public class FontGroupAdapter extends RecyclerView.Adapter<FontGroupAdapter.FontGroupViewHolder> {
    /**
     * Elements are cast to String when bound. The final three entries are counted by getItemCount
     * but are never given text.
     */
    private List items;
    private int selectedPosition;

    public void setItems(List items) {
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    @Override
    public FontGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view= LayoutInflater.from(parent.getContext()).inflate(Layout2.layout_item_group_container,parent,false);
        return new FontGroupViewHolder(view);
    }

    /**
     * Example: with 10 items, positions 7, 8 and 9 return early, so only rows 0 to 6 get text, a
     * click listener and colours. With 3 or fewer items, no row is bound at all.
     */
    @Override
    public void onBindViewHolder(FontGroupViewHolder holder, final int position) {
        // 最后三项不绑定
        if(position>=items.size()-3)
            return;

        final String groupName = (String) items.get(position);
        holder.nameText.setText(groupName);
        holder.layoutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks again against the list held at click time, because setItems may have
                // swapped in a shorter list after this row was bound. The position is the value
                // captured at bind time.
                if(position>=FontGroupAdapter.this.items.size()-3){
                    return;
                }
                onItemClick(position, groupName);
            }
        });

        // Only the row equal to selectedPosition gets the white background with base-colour text.
        // Every other bound row is reset to the default colours, so a recycled row never keeps an
        // earlier highlight.
        if (selectedPosition == position) {
            holder.layoutItem.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
            holder.nameText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR));
        } else {
            holder.layoutItem.setBackgroundColor(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
            holder.nameText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_GRAY_COLOR));
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Receives the bound position and group name of a clicked row. The body is empty here.
     */
    public void onItemClick(int position, String item) {

    }

    public static class FontGroupViewHolder  extends RecyclerView.ViewHolder {
        private final LinearLayout layoutItem;

        private final AutoScaleTextView nameText;

        public FontGroupViewHolder(@NonNull View itemView) {
            super(itemView);

            // The inflated layout must hold these ids with these view types, or the casts fail.
            layoutItem = (LinearLayout) itemView.findViewById(ViewIds.listview_item);
            nameText = (AutoScaleTextView) itemView.findViewById(ViewIds.listitem_name);

        }

    }
}
