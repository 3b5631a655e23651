/*
 * Lists the sheet names of a DzExcel workbook as a row of tabs in a RecyclerView and marks one of
 * them as selected. setSheets and setSelectedPosition only store values, so the caller must notify
 * RecyclerView afterwards. Each tap reports its position to the OnSheetClickListener, and the
 * listener decides whether to move the selection.
 */
package com.syrovia.weidabase.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.ShapeDrawables;
import com.syrovia.excel.DzExcel;
import com.syrovia.view.ResourceUtils;

import java.util.List;

public class SheetTitleAdapter extends RecyclerView.Adapter<SheetTitleAdapter.SheetTitleViewHolder> {
    private List sheets;
    private final OnSheetClickListener listener;
    /**
     * The first sheet is selected until setSelectedPosition is called.
     */
    private int selectedPosition = 0;


    public SheetTitleAdapter(OnSheetClickListener listener) {
        this.listener = listener;
    }

    public interface OnSheetClickListener {
        void onSheetClick(int position);
    }

    public static class SheetTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleText;

        private SheetTitleViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(ViewIds.sheet_title_preview);
        }
    }

    public void setSheets(List sheets) {
        this.sheets = sheets;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private Drawable createSelectedBackground() {
        // Scales 8 by the screen density and truncates the result when passing it on. For example,
        // 8 * 2.75 = 22.
        float radius = 8 * ScreenUtils.getDensity(DzApplication.getContext());
        return ShapeDrawables.createPartialRoundedDrawable(ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), true, true, (int) radius);
    }

    @NonNull
    @Override
    public SheetTitleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SheetTitleViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(Layout2.layout_data_file_title_sheet_item, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(@NonNull SheetTitleViewHolder holder, int position) {
        // Elements must be DzExcel.DzSheet values. A null entry returns before any text, click
        // listener or colour is set.
        DzExcel.DzSheet sheet = (DzExcel.DzSheet) sheets.get(position);
        if(sheet==null){
            return;
        }

        holder.titleText.setText(sheet.sheetName);

        // Taps report the position captured at bind time; a null listener means they are ignored.
        holder.titleText.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSheetClick(position);
            }
        });

        // 根据选中状态设置背景
        if (selectedPosition == position) {
            holder.titleText.setBackground(createSelectedBackground());
            holder.titleText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
        } else {
            // Clearing the background removes any highlight a recycled view carried from a
            // previously selected sheet.
            holder.titleText.setBackground(null);
            holder.titleText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR));
        }

    }

    @Override
    public int getItemCount() {
        return sheets == null ? 0 : sheets.size();
    }

}
