/*
 * Fills a RecyclerView from a flat list of LogoListItem rows, where each row's itemType picks one
 * of two layouts: a group header that shows subGroupName, or a logo row that shows an image read
 * from the file LogoManager gives for that logo. setLogoItems replaces the list as a whole.
 * getItemViewType, onCreateViewHolder and onBindViewHolder then all read that same list by
 * position. A tap on a logo row goes through a per-row click listener to the OnLogoClickListener
 * given at construction, carrying that row's LogoInfo.
 */
package com.syrovia.weida_label.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.syrovia.common.DzBitmap;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.weida_label.main.LogoListActivity;

import java.util.List;

public class LogoListAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list is kept as given, and null stands for no rows, since getItemCount returns
     * 0 for it; the other methods index it directly by position.
     */
    protected List<LogoListActivity.LogoListItem> logoItems;

    /**
     * May be null; a tap then does nothing, because LogoItemClickListener checks it before each
     * call.
     */
    protected OnLogoClickListener listener;

    public static interface OnLogoClickListener{
        void onLogoClick(Logo.LogoInfo logo);
    }

    public LogoListAdapter(OnLogoClickListener listener) {
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged makes the view rebind every row, so any list can be swapped in without
     * tracking which items changed.
     */
    public void setLogoItems(List<LogoListActivity.LogoListItem> logoItems) {
        this.logoItems = logoItems;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.logoItems == null) return 0;
        return logoItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row's itemType becomes the view type that onCreateViewHolder switches on, so header
        // rows and logo rows get separate holders.
        LogoListActivity.LogoListItem item  = logoItems.get(position);
        return item.itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogoListActivity.LogoListItem item = logoItems.get(position);
        if (holder instanceof HeaderViewHolder){
            ((HeaderViewHolder)holder).titleView.setText(item.subGroupName);
        }else if (holder instanceof LogoViewHolder){
            Logo.LogoInfo logo = item.logoInfo;
            ((LogoViewHolder)holder).titleLayout.setOnClickListener(new LogoItemClickListener(this, logo));
            // The image is read from the logo's file each time the row is bound, and whatever
            // loadFile returns is set on the image view.
            Bitmap image = DzBitmap.loadFile(LogoManager.getLogoFile(logo));
            ((LogoViewHolder) holder).logoImageView.setImageBitmap(image);
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 0 = group header, 1 = logo item
        switch (viewType) {
            case 0: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logo_header_view, parent, false);
                HeaderViewHolder header = new HeaderViewHolder(view);
                return header;
            }
            case 1: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_logo_item, parent, false);
                LogoViewHolder holder = new LogoViewHolder(view);
                return holder;
            }
        }
        return null;
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder{

        public IOSTextView titleView;
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.logo_title);
        }
    }

    static class LogoViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout titleLayout;
        public ImageView logoImageView;
        public LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            titleLayout = itemView.findViewById(R.id.ll_logo_title_view);
            logoImageView = itemView.findViewById(R.id.img_logo);
        }
    }

    /**
     * A tap on a logo row reports the logo to the listener.
     */
    static class LogoItemClickListener implements View.OnClickListener {
        private final LogoListAdapter adapter;
        private final Logo.LogoInfo logo;

        LogoItemClickListener(LogoListAdapter adapter, Logo.LogoInfo logo) {
            this.adapter = adapter;
            this.logo = logo;
        }

        @Override
        public void onClick(View v) {
            if (adapter.listener != null) {
                adapter.listener.onLogoClick(logo);
            }
        }
    }
}
