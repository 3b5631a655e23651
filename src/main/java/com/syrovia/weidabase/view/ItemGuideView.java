/*
 * A guide row with a title over two side-by-side images whose container height keeps a 750:1334
 * image ratio at half the available width. The first two entries of the list are drawable resource
 * ids, set as backgrounds. Tapping either image passes its id to the optional listener.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DzHelp;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

import java.util.List;

public class ItemGuideView extends ItemBase {

    private Context mContext;
    private String mTitle;
    /**
     * Drawable resource ids; only indexes 0 and 1 are read, so the list needs at least two
     * entries.
     */
    private List<Integer> mBitmapList;
    private OnImageClickListener mListener;

    public ItemGuideView(Context context, String title, List<Integer> bitmapList, OnImageClickListener listener) {
        super(null, null);
        this.mContext=context;
        this.mTitle=title;
        this.mBitmapList=bitmapList;
        this.mListener=listener;
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_guide_item_view, null);
        }

        TextView titleView=view.findViewById(R.id.guide_title_view);
        titleView.setText(mTitle);

        LinearLayout imageViewLayout=view.findViewById(R.id.image_layout);
        // The gap is 16 dp in pixels, used at both edges and between the two images.
        float padding= DzHelp.getDensity(mContext)*16;
        // Each image gets half of the width left after three gaps; for example density 2 and width
        // 1080 give a gap of 32 and a width of (1080 - 96) * 0.5 = 492.
        int imageWidth= (int) ((DzHelp.getWidth(mContext)-padding*3)*0.5);
        int imageHeight=1334;
        // Height scales by 1334/750 with integer division, plus a gap above and below; for example
        // 492 * 1334 / 750 = 875, plus 64 gives 939.
        int imageWH=(int) ((imageWidth*imageHeight)/750+padding*2);
        ViewGroup.LayoutParams params=imageViewLayout.getLayoutParams();
        params.height=imageWH;
        imageViewLayout.setLayoutParams(params);

        ImageView imageViewFirst=view.findViewById(R.id.image_first);
        imageViewFirst.setBackgroundResource(mBitmapList.get(0));
        imageViewFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=mListener){
                    // The listener receives the resource id of the tapped image, not the view.
                    mListener.click(mBitmapList.get(0));
                }
            }
        });

        ImageView imageViewSecond=view.findViewById(R.id.image_second);
        imageViewSecond.setBackgroundResource(mBitmapList.get(1));
        imageViewSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null!=mListener){
                    mListener.click(mBitmapList.get(1));
                }
            }
        });
        return view;
    }

    /**
     * Callback receiving the drawable resource id of the tapped guide image.
     */
    public interface OnImageClickListener{
        void click(int res);
    }
}
