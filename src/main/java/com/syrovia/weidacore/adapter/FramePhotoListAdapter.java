/*
 * Shows photos from file paths, decoding each file when its row is bound, and passes a row tap to
 * onPhotoClick, which is empty here and only acts when overridden. setPhotos replaces the list and
 * refreshes every row.
 */
package com.syrovia.weidacore.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.resources2.LayoutRes;
import app.resources2.ViewIds;

import com.syrovia.common.DzBitmap;
import com.syrovia.view.ios.IOSImageView;

import java.util.List;

public class FramePhotoListAdapter extends RecyclerView.Adapter<FramePhotoListAdapter.PhotoViewHolder> {

    static class PhotoViewHolder extends RecyclerView.ViewHolder {

        public FrameLayout itemLayout;
        public IOSImageView photoView;

        public PhotoViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(ViewIds.list_item);
            photoView = view.findViewById(ViewIds.listitem_photo);
        }
    }

    protected List photos;

    public FramePhotoListAdapter(List photos) {
        this.photos = photos;
    }


    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        String photo = (String) photos.get(position);
        // Decoded on the thread that binds, on every bind, and whatever loadFile returns is set
        // directly on the view.
        Bitmap bmp = DzBitmap.loadFile(photo);
        holder.photoView.setImageBitmap(bmp);
        holder.itemLayout.setOnClickListener(v -> onPhotoClick(photo));
    }

    public void onPhotoClick(String photo) {

    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.layout_item_frame_photo_item, parent, false);
        return new PhotoViewHolder(v);
    }

    public void setPhotos(List photos) {
        this.photos = photos;
        // A full refresh, because the new list may differ in both size and order.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

}
