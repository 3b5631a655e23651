/*
 * Shows logo category titles as tabs in a RecyclerView, with one tab drawn as selected. The caller
 * sets the titles and the selected index, then notifies RecyclerView, since setTitles and
 * setSelectedIndex only store values. A tap only reports its position to the OnTitleClickListener;
 * the highlight moves only when the caller sets a new index.
 */
package com.syrovia.weidabase.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorResources;
import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.common.ShapeDrawables;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ResourceUtils;

import java.util.List;

public class LogoTitleAdapter extends RecyclerView.Adapter<LogoTitleAdapter.TitleViewHolder> {
    private List titles;
    private final OnTitleClickListener listener;
    /**
     * Starts at 0, so the first title is highlighted until setSelectedIndex is called.
     */
    private int selectedPosition;

    public LogoTitleAdapter(OnTitleClickListener listener) {
        this.listener = listener;
    }

    public interface OnTitleClickListener {
        void onTitleClick(int position);
    }

    static class TitleViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        AutoScaleTextView titleText;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(ViewIds.ll_logo_title_view);
            titleText = itemView.findViewById(ViewIds.logo_title_text);

        }
    }

    public void setTitles(List titles) {
        this.titles = titles;
    }

    public void setSelectedIndex(int position) {
        this.selectedPosition = position;
    }

    /**
     * Both backgrounds pass the same shape arguments, including 100, and differ only in fill
     * colour. A new drawable is built on every bind, so no two rows share one.
     */
    private GradientDrawable createSelectedBackground() {
        GradientDrawable backgroundDrawable = ShapeDrawables.createPartialRoundedDrawable
                (ResourceUtils.getColor(ColorResources.DZ_BASE_COLOR), true, true, 100);
        return backgroundDrawable;
    }

    private GradientDrawable createNormalBackground() {
        GradientDrawable backgroundDrawable = ShapeDrawables.createPartialRoundedDrawable
                (ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR), true, true, 100);
        return backgroundDrawable;
    }

    @Override
    public TitleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(Layout2.layout_logo_title_item, parent, false);
        return new TitleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TitleViewHolder holder, int position) {
        // Elements must be CharSequence values such as String; any other type fails this cast.
        holder.titleText.setText((CharSequence) titles.get(position));

        holder.container.setOnClickListener(v -> {
            if (listener != null) {
                // Reports the position captured when this row was bound; a null listener means
                // taps are ignored.
                listener.onTitleClick(position);
            }
        });

        // 根据选中状态设置背景
        if (position == selectedPosition) {
            holder.container.setBackground(createSelectedBackground());
            holder.titleText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_WHITE_COLOR));
        }else {
            // Unselected rows are reset explicitly, so a recycled row that was once selected loses
            // its highlight.
            holder.container.setBackground(createNormalBackground());
            holder.titleText.setTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
        }
    }

    @Override
    public int getItemCount() {
        return titles == null ? 0 : titles.size();
    }
}
