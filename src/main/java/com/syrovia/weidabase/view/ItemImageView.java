/*
 * A row showing a single bitmap inside a container whose size and margins come from setParam.
 * setParam stores the values and triggers refreshView, and initView applies them to the
 * container's RelativeLayout params. Until setParam is called, all sizes are 0.
 */
package com.syrovia.weidabase.view;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemImageView extends ItemBase {

    private Bitmap mBitmap;
    private int mWidth;
    private int mHeight;
    private int mMarginH;
    private int mMarginV;

    /**
     * Reassigned on every initView, so they refer to the most recently built row.
     */
    private LinearLayout mParentView;
    private ImageView mImageView;


    public ItemImageView() {
        super(null,null);
    }

    /**
     * The sizes and margins are in pixels, as LayoutParams uses them; the horizontal margin goes
     * on both left and right, and the vertical margin on both top and bottom.
     */
    public void setParam(Bitmap bitmap,int width,int height,int marginH,int marginV) {
        this.mBitmap=bitmap;
        this.mWidth=width;
        this.mHeight=height;
        this.mMarginH=marginH;
        this.mMarginV=marginV;
        refreshView();
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_image_view;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);

        }

        mParentView = (LinearLayout) view.findViewById(R.id.parent_view);
        // The cast requires parent_view to sit inside a RelativeLayout in the layout.
        RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) mParentView.getLayoutParams();
        params.width=mWidth;
        params.height=mHeight;
        params.setMargins(mMarginH,mMarginV,mMarginH,mMarginV);
        mParentView.setLayoutParams(params);

        mImageView=view.findViewById(R.id.image_view);
        mImageView.setImageBitmap(mBitmap);

        return view;
    }
}
