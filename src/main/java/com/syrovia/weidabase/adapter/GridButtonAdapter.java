/*
 * Lists barcode types as buttons in a RecyclerView, each labelled with its enum constant name, and
 * marks the one matching selectedType. setData replaces both the list and the selection and
 * refreshes the view. onBindViewHolder picks colours and a newly built background for each row and
 * forwards clicks to the OnButtonClickListener. A click does not move the highlight; it changes
 * only when the caller passes a new type through setData.
 */
package com.syrovia.weidabase.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.common.ShapeDrawables;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BarcodeControl;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceUtils;

import java.util.List;

public class GridButtonAdapter extends RecyclerView.Adapter<GridButtonAdapter.GridButtonViewHolder> {
    protected List items;
    protected OnButtonClickListener listener;
    /**
     * May be null, in which case no button is highlighted.
     */
    protected BarcodeControl.BarcodeType selectedType;

    public GridButtonAdapter(OnButtonClickListener listener) {
        this.listener = listener;
    }
    
    public interface OnButtonClickListener {
        void onButtonClick(BarcodeControl.BarcodeType type);
    }
    
    static class GridButtonViewHolder extends RecyclerView.ViewHolder {
        public IOSTextView textView;
        
        public GridButtonViewHolder(@NonNull View itemView) {
            super(itemView);
            textView = itemView.findViewById(ViewIds.gird_button_text);
        }
    }
    
    @NonNull
    @Override
    public GridButtonViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GridButtonViewHolder(
                LayoutInflater.from(parent.getContext())
                    .inflate(Layout2.layout_grid_button_item, parent, false)
        );
    }
    
    @Override
    public void onBindViewHolder(@NonNull GridButtonViewHolder holder, int position) {
        // The list must hold BarcodeControl.BarcodeType values; any other element type fails this
        // cast.
        BarcodeControl.BarcodeType type = (BarcodeControl.BarcodeType) items.get(position);
        holder.textView.setText(type.name());

        // Types are compared by name rather than by reference, so a selectedType obtained
        // elsewhere still highlights the button with the same constant name.
        if (selectedType != null && StringUtils.equalsNullable(selectedType.name(), type.name())) {
            holder.textView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
            holder.textView.setBackground(createSelectedBackground());
        }else {
            holder.textView.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
            holder.textView.setBackground(createNormalBackground());
        }
        
        // 设置点击事件
        holder.textView.setOnClickListener(v -> {
            // A null listener means taps are ignored. The captured type is the one bound to this
            // row.
            if (listener != null) {
                listener.onButtonClick(type);
            }
        });
    }
    
    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Both background builders pass the same shape arguments, including 8 unscaled, and differ
     * only in fill colour. A new drawable is made on every bind, so no two rows share one.
     */
    private GradientDrawable createNormalBackground() {
        GradientDrawable backgroundDrawable = ShapeDrawables.createPartialRoundedDrawable
                (ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR), true, true, 8);
        return backgroundDrawable;

    }


    private GradientDrawable createSelectedBackground() {
        GradientDrawable backgroundDrawable = ShapeDrawables.createPartialRoundedDrawable(
                ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR), true, true, 8);
        return backgroundDrawable;
    }

    
    /**
     * Null or empty data is ignored entirely, leaving the previous list and selection in place.
     * Otherwise both are replaced together before a full refresh.
     */
    public void setData(List data, BarcodeControl.BarcodeType barcodeType) {
        if (data == null || data.size() == 0) {
            return;
        }
        this.items = data;
        this.selectedType = barcodeType;
        notifyDataSetChanged();
    }
}
