/*
 * Lists avatars in a RecyclerView grid, sizing each card from the screen width and a column count.
 * Each image is loaded on a background thread, either from a local cache folder or, when that file
 * is missing, through AvatarManager.downloadAvatar. setAvatarList sorts the list, stores it with
 * the column count, recomputes sizes and refreshes; until it accepts a non-empty list,
 * getItemCount reports zero. Each bound item view carries an id_version tag that results are
 * checked against, because holders are reused while scrolling.
 */
package com.syrovia.weidacore.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.resources2.DimensionResources;
import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.cloud.avatar.AvatarInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ScreenUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ios.IOSImageView;

import java.util.Comparator;
import java.util.List;

public class AvatarListAdapter extends RecyclerView.Adapter<AvatarListAdapter.AvatarViewHolder> {

    public static class AvatarViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public IOSImageView avatarImage;

        public AvatarViewHolder(View view) {
            super(view);
            cardView = view.findViewById(ViewIds.cdv_item_avatar);
            avatarImage = view.findViewById(ViewIds.avatar_image);
        }
    }

    public interface OnAvatarClickListener {
        void onAvatarClick(AvatarInfo.Avatar avatar);
    }

    private final String ownerId;
    private final String folder;
    protected int screenWidth;
    protected float density;
    /**
     * Raw list of AvatarInfo.Avatar entries that may contain nulls; it stays null until
     * setAvatarList receives a non-empty list.
     */
    protected List avatars;
    protected int itemSize;
    protected int itemSpan;
    protected int imageWidth;
    protected int imageHeight;
    protected int columns;
    /**
     * Screen width minus the sw_dp_8 padding on each side.
     */
    protected float contentWidth;
    protected OnAvatarClickListener listener;

    // Nulls first, then by descending id
    public static final Comparator avatarComparator = (Comparator<AvatarInfo.Avatar>) (avatar1, avatar2) -> {
        if (avatar1 == null) {
            return ((avatar2 == null) ? 0 : -1);
        }
        if (avatar2 == null) {
            return 1;
        }
        // The arguments are swapped so that higher ids come first; for ids 3 and 7, compare(7, 3)
        // is 1, so 7 sorts before 3.
        return Integer.compare(avatar2.id, avatar1.id);
    };

    public AvatarListAdapter(Context context, String ownerId, String folder, OnAvatarClickListener listener) {
        this.listener = listener;
        this.ownerId = ownerId;
        this.folder = folder;
        screenWidth = ScreenUtils.getScreenWidth(context);
        density = ScreenUtils.getDensity(context);
        // columns is still 0 here, so only contentWidth is set; item and image sizes stay 0 until
        // setAvatarList supplies a column count.
        updateItemSize();
    }

    /**
     * Example: screen 1080 px, sw_dp_8 of 24 px, 4 columns gives contentWidth 1032, itemSize
     * floor(258) = 258, and image sides of 258 - 48 = 210.
     */
    private void updateItemSize() {
        float padding = ResourceUtils.getDimension(DimensionResources.sw_dp_8);
        contentWidth = screenWidth - padding * 2.0f;
        // Prevents division by zero; with no columns the earlier sizes are kept.
        if (columns > 0) {
            this.itemSize= (int) Math.floor(contentWidth / (float)columns);
            this.itemSpan = this.itemSize;
            this.imageWidth = this.imageHeight = (int) (this.itemSize - padding * 2.0f);
        }
    }

    @Override
    public void onBindViewHolder(AvatarViewHolder holder, int position) {
        AvatarInfo.Avatar avatar = (AvatarInfo.Avatar) avatars.get(position);
        // Null entries, which the comparator puts at the front, return without touching the
        // holder.
        if (avatar == null) {
            return;
        }
        // Clearing first keeps a recycled holder from showing the previous avatar while this one
        // loads.
        holder.avatarImage.setImageBitmap(null);

        // Id and version together form the tag; id 12 with version "a1" gives "12_a1", so a new
        // version of the same avatar counts as a different item.
        final String tagValue = avatar.id + "_" + avatar.xmversion;
        holder.itemView.setTag(ViewIds.avatar_image, tagValue);

        ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
        params.width = this.imageWidth;
        params.height = this.imageHeight;
        holder.cardView.setLayoutParams(params);

        holder.cardView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAvatarClick(avatar);
            }
        });
        // Ids of 9000 and above get a sw_dp_8 corner radius; lower ids get a radius of half of
        // itemSize.
        if (avatar.id >= 9000) {
            holder.cardView.setRadius(ResourceUtils.getDimension(DimensionResources.sw_dp_8));
        } else {
            holder.cardView.setRadius((float) itemSize / 2.0f);
        }

        // One thread per bind; both paths check the tag before showing a bitmap, so a fast scroll
        // does not leave a stale image on a rebound holder.
        new Thread(new Runnable() {

            // Captured when the worker is created, so the thread uses this bind's id and version.
            private String idText = avatar.id + "";
            private String version = avatar.xmversion;

            @Override
            public void run() {
                // The cache file is named by the version string, inside the base path plus the
                // folder.
                String imagePath = FileUtils.appendSeparator(AvatarManager.mBasePath + folder) + version;
                if (FileUtils.isExistingFile(imagePath)) {
                    Bitmap bitmap = DzBitmap.loadFile(imagePath);
                    if (bitmap != null) {
                        ViewHandlers.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (!tagValue.equals(holder.itemView.getTag(ViewIds.avatar_image))) {
                                    return;
                                }
                                holder.avatarImage.setImageBitmap(bitmap);
                            }
                        });
                    }
                    // Returns even if decoding failed, so a cached file that cannot be decoded
                    // does not lead to a download here.
                    return;
                }
                // Runs from the worker thread; onResult receives a file path that is later decoded
                // on the main thread.
                AvatarManager.downloadAvatar(ownerId, folder, idText, version, new AvatarManager.OnDownloadAvatarListener() {
                    @Override
                    public void onResult(String result) {
                        // The tag is compared before posting, so a result for a holder that has
                        // been rebound in the meantime is dropped.
                        Object tag = holder.itemView.getTag(ViewIds.avatar_image);
                        if (!tagValue.equals(tag)) {
                            return;
                        }
                        ViewHandlers.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The downloaded file is decoded on the main thread, and it is
                                // shown only if decoding returns a bitmap.
                                Bitmap bitmap = DzBitmap.loadFile(result);
                                if (bitmap != null) {
                                    holder.avatarImage.setImageBitmap(bitmap);
                                }
                            }
                        });
                    }
                });
            }
        }).start();
    }

    @Override
    public AvatarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_item_avatar, parent, false);
        return new AvatarViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return avatars == null ? 0 : avatars.size();
    }

    /**
     * Null or empty input is ignored, keeping the previous list and columns.
     */
    public void setAvatarList(List avatars, int columns) {
        if (avatars == null || avatars.isEmpty()) {
            return;
        }
        // Sorts the caller's list in place, so the caller sees the new order too.
        avatars.sort(avatarComparator);
        this.avatars = avatars;
        this.columns = columns;
        updateItemSize();
        notifyDataSetChanged();
    }
}
