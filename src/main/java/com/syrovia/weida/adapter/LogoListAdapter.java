/*
 * Shows a grouped list of logos in which the item type chooses the row. Type 0 is a section header
 * that shows the item's secondaryGroup title, and type 1 is a logo thumbnail. A thumbnail's image
 * comes from a WdLogoTemplateManager callback that may run after the holder has been reused. A tap
 * on a logo goes to the LogoSelectListener passed to the constructor. setLogos replaces the list
 * and redraws every row.
 */
package com.syrovia.weida.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.logoTemplate.WdLogoTemplate;
import com.syrovia.cloud.logoTemplate.WdLogoTemplateManager;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weida.main.LogoListActivity;

import java.util.List;

public class LogoListAdapter extends RecyclerView.Adapter {

    protected LogoSelectListener listener;
    protected List<LogoListActivity.LogoItem> logos;

    public LogoListAdapter(LogoSelectListener listener) {
        this.listener = listener;
    }

    public void setLogos(List<LogoListActivity.LogoItem> logos) {
        this.logos = logos;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so getItemViewType and onBindViewHolder are not called
        // before logos are set.
        return logos == null ? 0 : logos.size();
    }

    @Override
    public int getItemViewType(int position) {
        LogoListActivity.LogoItem item = logos.get(position);
        // onCreateViewHolder builds holders only for type values 0 and 1.
        return item.type;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogoListActivity.LogoItem item = logos.get(position);
        if (holder instanceof LogoHeaderViewHolder){
            ((LogoHeaderViewHolder)holder).titleView.setText(item.secondaryGroup);
            return;
        }else if (holder instanceof LogoViewHolder){
            LogoViewHolder vh = (LogoViewHolder) holder;

            // The tag records which logo this holder shows now, so the download callback can check
            // it is still current.
            vh.logoImage.setTag(item.logoInfo.getLogoFullName());
            // Clears the old bitmap so a recycled holder does not show the previous logo while the
            // new one loads.
            vh.logoImage.setImageBitmap(null);

            WdLogoTemplate.LogoInfo logoInfo = item.logoInfo;
            // The holder may have been recycled for another logo by the time the image arrives
            WdLogoTemplateManager.refreshLogoDownloadState(logoInfo, (downloaded, filePath) -> {
                // Example: a holder is bound to logo A, then rebound to logo B before A's callback
                // runs; the tag now holds B's name, so A's image is dropped.
                if (downloaded && logoInfo.getLogoFullName().equals(vh.logoImage.getTag())){
                    vh.logoImage.setImageBitmap(com.syrovia.common.DzBitmap.loadFile(filePath));
                }
            });
            // The listener is rebuilt on every bind, so it always reports the logo this row
            // currently shows.
            vh.itemLayout.setOnClickListener(v -> {
                listener.onLogoSelected(logoInfo);
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 builds a header holder and type 1 builds a logo holder, matching getItemViewType.
        switch (viewType) {
            case 0:
                return new LogoHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logo_header_view, parent, false));
            case 1:
                return new LogoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logo_item, parent, false));
        }
        return null;
    }

    /**
     * Receives the logo info of the tapped thumbnail.
     */
    public interface LogoSelectListener{
        void onLogoSelected(WdLogoTemplate.LogoInfo logoInfo);
    }

    static class LogoHeaderViewHolder extends RecyclerView.ViewHolder {

        public IOSTextView titleView;

        public LogoHeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.logo_title);

        }
    }

    static class LogoViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView logoImage;

        public LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_logo_title_view);
            logoImage = itemView.findViewById(R.id.img_logo);


        }
    }

}
