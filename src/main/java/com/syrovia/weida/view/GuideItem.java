/*
 * Builds a tutorial row as a vertical layout holding the title text followed by one image per
 * resource in the list, all sharing one click listener. Each image carries its resource id as its
 * tag, which is how that single listener tells the images apart.
 */
package com.syrovia.weida.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.menu.ItemBase;

import java.util.List;

/**
 * One step of a tutorial: its title and the screenshots of the step; a tap on a screenshot goes
 * to the click listener with the image resource as the view's tag.
 */
public class GuideItem extends ItemBase {

    protected final Context context;
    protected final List<Integer> imageResList;
    protected final View.OnClickListener imageClickListener;

    public GuideItem(Context context, String title, List<Integer> imageResList, View.OnClickListener imageClickListener) {
        super(null, title);
        this.context = context;
        this.imageResList = imageResList;
        this.imageClickListener = imageClickListener;
    }

    /**
     * The row itself reports as not clickable; only the images carry a listener.
     */
    @Override
    protected boolean isClickable() {
        return false;
    }

    @Override
    protected View initView(View v, ViewGroup parent) {
        // A new layout is built on every call, and the recycled view passed in is ignored.
        LinearLayout layout = new LinearLayout(parent.getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 24, 32, 24);

        TextView titleView = new TextView(parent.getContext());
        titleView.setText(String.valueOf(getShownName()));
        layout.addView(titleView);

        // A null list leaves a row with just the title.
        if (imageResList != null) {
            for (Integer res : imageResList) {
                ImageView image = new ImageView(parent.getContext());
                image.setAdjustViewBounds(true);
                image.setImageResource(res);
                image.setTag(res);
                image.setOnClickListener(imageClickListener);
                layout.addView(image, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
        // The built layout is kept in mView as well as returned.
        mView = layout;
        return layout;
    }
}
