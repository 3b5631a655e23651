/*
 * Shows border images in a grid of square cells sized from the screen width and the column count
 * given to setBorders. A bind asks BorderManager.refreshBorderDownloadState for a local path,
 * decodes it at the image size, and shows it only if the path still contains the base name stored
 * in the image tag. A tap reports AppPaths.BORDER_DIR joined with the cleaned border name.
 * setBorders sorts by download URL and must be called with a non-empty list before any rows
 * appear.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppPaths;
import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.cloud.border.Border;
import com.syrovia.cloud.border.BorderManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSImageView;

import java.util.Comparator;
import java.util.List;

public class BorderListAdapter extends RecyclerView.Adapter<BorderListAdapter.BorderViewHolder> {

    static class BorderViewHolder extends RecyclerView.ViewHolder {
        public FrameLayout itemLayout;
        public IOSImageView borderImage;
        public IOSImageView borderSvg;

        public BorderViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(ViewIds.linear_item_border);
            borderImage = view.findViewById(ViewIds.border_image);
            borderSvg = view.findViewById(ViewIds.border_svg);
        }
    }

    public interface OnBorderClickListener {
        void onBorderClick(String path);
    }

    /**
     * Nulls go first; other entries are ordered by downloadURL through
     * StringUtils.compareNullable.
     */
    public static final Comparator borderComparator = (Comparator<Border.BorderInfo>) (border1, border2) -> {
        if (border1 == null) {
            return ((border2 == null) ? 0 : -1);
        }
        if (border2 == null) {
            return 1;
        }
        return StringUtils.compareNullable(border1.downloadURL, border2.downloadURL);
    };

    protected int screenWidth;
    protected float density;
    protected List borders;
    protected int cellHeight;
    protected int cellWidth;
    protected int imageWidth;
    protected int imageHeight;
    protected int columns;
    protected float contentWidth;
    protected OnBorderClickListener listener;

    public BorderListAdapter(Context context, OnBorderClickListener listener) {
        this.listener = listener;
        screenWidth = ScreenUtils.getScreenWidth(context);
        density = ScreenUtils.getDensity(context);
        updateItemSize();
    }

    /**
     * Strips every "#1", "#2" and "#3" from the file name of the given border; a file name of
     * gold#2.png becomes gold.png. Empty input gives null, and an empty file name is returned
     * unchanged.
     */
    private String cleanBorderName(String border) {
        if (StringUtils.isEmpty(border)) {
            return null;
        }
        String name = FileUtils.getFileName(border);
        if (StringUtils.isEmpty(name)) {
            return name;
        }
        name = name.replace("#1", "")
                .replace("#2", "")
                .replace("#3", "");
        return name;
    }

    private GradientDrawable createBackground(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        // GradientDrawable takes this radius in pixels, so it does not scale with density.
        drawable.setCornerRadius(15);
        return drawable;
    }

    private void updateItemSize() {
        // Example: screen 1080 px at density 3 gives contentWidth 1080 - 48 = 1032; with 4 columns
        // each cell is 258 and each image 258 - 48 = 210.
        contentWidth = screenWidth - density * 16.0f;
        // Prevents division by zero; with no columns the earlier sizes are kept.
        if (columns > 0) {
            this.cellWidth = this.cellHeight = (int) Math.floor(contentWidth / (float)columns);
            this.imageWidth = this.imageHeight= (int) (this.cellWidth - density * 8 * 2);
        }
    }

    @Override
    public void onBindViewHolder(BorderViewHolder holder, int position) {
        Border.BorderInfo border = (Border.BorderInfo) borders.get(position);
        if (border == null) {
            return;
        }
        List<String> borderNames = border.getBorderFullName();
        // Borders without names return before sizing, so their cells keep whatever an earlier bind
        // set.
        if (borderNames == null || borderNames.size() == 0) {
            return;
        }
        View itemView = holder.itemLayout;
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        lp.width = this.cellWidth;
        lp.height = this.cellHeight;
        itemView.setLayoutParams(lp);

        // Only the first full name is used for the tag and the click path.
        String borderName = cleanBorderName(border.getBorderFullName().get(0));
        IOSImageView img = holder.borderImage;
        GradientDrawable background = createBackground(ResourceUtils.getColor(ColorResources.DZ_BACKGROUND_COLOR));
        img.setBackground(background);
        // The tag holds the cleaned name; the callback compares its base name with the returned
        // path to detect rebinding.
        img.setTag(borderName);
        img.setImageBitmap(null);
        // The callback can arrive after the holder has been rebound, and an empty path means there
        // is nothing to show.
        BorderManager.refreshBorderDownloadState(border, (success, path) -> {
            if (StringUtils.isEmpty(path)) {
                return;
            }
            IOSImageView holderImage = holder.borderImage;
            // Skip results for a view that has since been rebound to another border
            if (!StringUtils.contains(path, FileUtils.getBaseName((String) holderImage.getTag()))) {
                return;
            }
            // Decoded at the image size computed in updateItemSize, and set without a null check.
            Bitmap bitmap = DzBitmap.decodeFile(path, imageWidth, imageHeight, Color.BLACK);
            holderImage.setImageBitmap(bitmap);
        });
        holder.borderImage.setOnClickListener(view -> {
            if (listener != null) {
                // The reported path is built from the cleaned name, not from the path returned by
                // the download check.
                listener.onBorderClick(AppPaths.BORDER_DIR + borderName);
            }
        });
    }

    @Override
    public int getItemCount() {
        return borders == null ? 0 : borders.size();
    }

    @Override
    public BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_border_item, parent, false);
        return new BorderViewHolder(v);
    }

    public void setBorders(List borders, int columns) {
        // Null or empty input is ignored, keeping the previous list and columns.
        if (borders == null || borders.size() == 0) {
            return;
        }
        // Sorts the caller's list in place.
        borders.sort(borderComparator);
        this.borders = borders;
        this.columns = columns;
        updateItemSize();
        notifyDataSetChanged();
    }
}
