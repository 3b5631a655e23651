/*
 * Displays logos grouped under section headers in a RecyclerView, using two view types taken from
 * each LogoListActivity.LogoEntry. setData sets the entries and the column count, then recomputes
 * image sizes from the screen width before a full refresh. Binding a logo row sizes its container
 * from the constructor's itemSize, shows a placeholder and asks LogoManager for the logo file.
 * When the callback delivers a file path, it is checked against the view's tag before the decoded
 * bitmap is shown, so a rebound row does not receive another logo's image.
 */
package com.syrovia.weidabase.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.Layout2;
import app.res.ViewIds;

import com.syrovia.cloud.logo.Logo;
import com.syrovia.cloud.logo.LogoManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.main.LogoListActivity;

import java.util.List;

public class LogoListAdapter extends RecyclerView.Adapter {
    protected List items;
    protected OnLogoClickListener listener;
    protected int columns;
    /**
     * Holds the size given to the constructor. Binding applies it to the width and height of every
     * logo container, independent of itemWidth.
     */
    protected int logoSize;
    protected int screenWidth;
    protected float availableWidth;
    protected int itemSize;
    protected float density;
    protected int itemWidth;
    protected int imageWidth;
    protected int imageHeight;

    /**
     * columns is still 0 here, so updateSizes only fills availableWidth. The item and image sizes
     * stay 0 until setData supplies a positive column count.
     */
    public LogoListAdapter(Context context,int itemSize,OnLogoClickListener listener) {
        this.logoSize = itemSize;
        this.listener = listener;
        this.screenWidth = ScreenUtils.getScreenWidth(context);
        this.density = ScreenUtils.getDensity(context);
        updateSizes();
    }

    private void updateSizes() {
        // Removes 16 density-scaled units of margin from the screen width; the per-item sizes
        // below are computed only when columns is above 0. Example: a 1080-pixel screen at density
        // 3 leaves 1080 - 48 = 1032. With 4 columns, itemWidth is floor(258) = 258.
        this.availableWidth = this.screenWidth - this.density * 16;

        // 平均分配每个项的宽度
        if(this.columns > 0) {
            this.itemWidth = (int) Math.floor(this.availableWidth / this.columns);
            this.itemSize = this.itemWidth;
            // Subtracts 8 density-scaled units from each side to get a square image. With the
            // numbers above, that is 258 - 16 * 3 = 210 for both width and height.
            imageWidth = (int) (this.itemSize - (8f * 2f) * this.density);
            imageHeight = imageWidth;
        }


    }
    
    public interface OnLogoClickListener {
        void onLogoClick(Logo.LogoInfo info);
    }

    static class LogoViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout logoLayout;
        public ImageView logoImage;
        public ImageView svgImage;

        public LogoViewHolder(@NonNull View itemView) {
            super(itemView);
            logoLayout = itemView.findViewById(ViewIds.ll_logo_title_view);
            logoImage = itemView.findViewById(ViewIds.img_logo);
            svgImage = itemView.findViewById(ViewIds.img_svg);
        }
    }

    static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public IOSTextView titleView;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(ViewIds.logo_title);
        }
    }

    /**
     * columns is stored before updateSizes runs because that method reads it. A count of 0 keeps
     * the image sizes from the previous call.
     */
    public void setData( List data,int columns) {
        this.items = data;
        this.columns = columns;
        updateSizes(); // 更新尺寸计算
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    @Override
    public int getItemViewType(int position) {
        // Each element must be a LogoListActivity.LogoEntry; its itemType chooses the holder in
        // onCreateViewHolder.
        LogoListActivity.LogoEntry entry = (LogoListActivity.LogoEntry) items.get(position);
        return entry.itemType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogoListActivity.LogoEntry entry = (LogoListActivity.LogoEntry) items.get(position);
        if (holder instanceof HeaderViewHolder) {
            // 绑定标题数据
            ((HeaderViewHolder) holder).titleView.setText(entry.subGroupName);
        } else if (holder instanceof LogoViewHolder) {

            final Logo.LogoInfo logoInfo = entry.logoInfo;
            LogoViewHolder viewHolder = (LogoViewHolder) holder;
            ViewGroup.LayoutParams temp = viewHolder.logoLayout.getLayoutParams();

            temp.height = logoSize;
            temp.width = logoSize;

            viewHolder.logoLayout.setLayoutParams(temp);
            viewHolder.logoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLogoClick(logoInfo);
                    }
                }
            });


            // The placeholder is set first so a recycled row does not show the previous logo while
            // the new one loads. For a null logoInfo, only the placeholder is set.
            viewHolder.logoImage.setImageDrawable(ResourceUtils.getDrawable(DrawableIds.label_null_image));
            if(logoInfo!=null){
                // The tag records which logo file this view currently expects, and the callback
                // checks against it.
                viewHolder.logoImage.setTag(logoInfo.getLogoFile());

                // The code argument is not used, and an empty result path means there is nothing
                // to show.
                LogoManager.refreshLogoDownloadState(logoInfo, (code, result) -> {
                    if (StringUtils.isEmpty(result)) return;

                    // 将下载后异步线程回来的图片，填充进正确的 ImageView
                    LogoViewHolder h = (LogoViewHolder) holder;
                    // Skips the result when the returned path does not contain the base name of
                    // the file now in the tag. This happens when the row was rebound to another
                    // logo before the callback ran.
                    if (!StringUtils.contains(result, FileUtils.getBaseName((String) h.logoImage.getTag())))
                        return;

                  // Decodes the file at the sizes computed by updateSizes, height first and then
                  // width.
                  Bitmap bitmap = DzBitmap.decodeFile(result, imageHeight,
                          imageWidth, 0xFF000000);
                    h.logoImage.setImageBitmap(bitmap);
                });

                // The svg marker shows only in debuggable builds, and only when the file extension
                // contains "svg" in any letter case.
                if(DzApplication.isDebuggable() && StringUtils.containsIgnoreCase(FileUtils.getExtension(logoInfo.getLogoFile()), "svg")){
                    viewHolder.svgImage.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.svgImage.setVisibility(View.GONE);
                }

            }
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 is a section header; any other value yields a logo row.
        if(viewType == 0){
            return new HeaderViewHolder(LayoutInflater.from(parent.getContext()) // 使用 parent 的上下文
                    .inflate(Layout2.layout_logo_header_view, parent, false));
        }else{
            return new LogoViewHolder(LayoutInflater.from(parent.getContext()) // 使用 parent 的上下文
            .inflate(Layout2.layout_logo_item, parent, false));
        }
    }
}
