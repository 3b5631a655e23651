/*
 * A list row of four equal square image slots sized from the screen width. The first four Uris of
 * the given list are loaded into the slots with Glide, and a click on a loaded slot calls
 * onImageSelect with that slot's Uri. Uris after the fourth are not shown, and slots past the end
 * of the list get neither an image nor a listener from initView.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.syrovia.common.DzHelp;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

import java.util.List;

/**
 * 预览图列表：一行最多显示四张图片
 */
public class ItemPreviewImageView extends ItemBase {
    private final Context mContext;
    /**
     * Kept by reference and read again inside the click lambdas, so the Uri a click reports comes
     * from the list at click time.
     */
    private final List<Uri> mUriList;

    public ItemPreviewImageView(Context context, Object name, Object icon, List<Uri> uriList) {
        super(name, icon);
        mContext = context;
        mUriList = uriList;
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_preview_image;
    }

    @Override
    protected View initView(View rootView, ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);

        int screenWidth = DzHelp.getWidth(mContext);
        float density = DzHelp.getDensity(mContext);
        // Subtracts 36 dp from the screen width and splits the rest into four. For example, a 1080
        // px screen at density 3 gives (1080 - 108) / 4 = 243 px per image.
        int imageWidth = (int) ((screenWidth - (36 * density)) / 4);

        LinearLayout itemView = (LinearLayout) rootView.findViewById(R.id.ll_item_view);
        // The row is at least one image plus 8 dp tall, which is 243 + 24 = 267 px in the example
        // above.
        itemView.setMinimumHeight((int) (imageWidth + density * 8));

        ImageView one = (ImageView) rootView.findViewById(R.id.image_view_1);
        // This single LayoutParams instance is given to all four slots, so every slot shares the
        // same square size, and changing it for one slot changes it for all.
        ViewGroup.LayoutParams layoutParams = one.getLayoutParams();
        layoutParams.width = imageWidth;
        layoutParams.height = imageWidth;
        one.setLayoutParams(layoutParams);
        if (mUriList != null && mUriList.size() > 0) {
            // DiskCacheStrategy.ALL keeps both the source data and the transformed image in
            // Glide's disk cache. The placeholder shows while loading.
            Glide.with(mContext).load(mUriList.get(0))
                    .placeholder(R.drawable.label_null_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(one);
            one.setOnClickListener(v -> onImageSelect(mUriList.get(0)));
        }

        // Slots two to four use the same pattern, each loading only when the list holds more
        // entries than the slot's zero-based index.
        ImageView two = (ImageView) rootView.findViewById(R.id.image_view_2);
        two.setLayoutParams(layoutParams);
        if (mUriList != null && mUriList.size() > 1) {
            Glide.with(mContext).load(mUriList.get(1))
                    .placeholder(R.drawable.label_null_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(two);
            two.setOnClickListener(v -> onImageSelect(mUriList.get(1)));
        }

        ImageView three = (ImageView) rootView.findViewById(R.id.image_view_3);
        three.setLayoutParams(layoutParams);
        if (mUriList != null && mUriList.size() > 2) {
            Glide.with(mContext).load(mUriList.get(2))
                    .placeholder(R.drawable.label_null_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(three);
            three.setOnClickListener(v -> onImageSelect(mUriList.get(2)));
        }

        ImageView four = (ImageView) rootView.findViewById(R.id.image_view_4);
        four.setLayoutParams(layoutParams);
        if (mUriList != null && mUriList.size() > 3) {
            Glide.with(mContext).load(mUriList.get(3))
                    .placeholder(R.drawable.label_null_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(four);
            four.setOnClickListener(v -> onImageSelect(mUriList.get(3)));
        }
        return rootView;
    }

    /**
     * Does nothing by default; subclasses override it to react to a tapped image.
     */
    public void onImageSelect(Uri uri) {
    }
}
