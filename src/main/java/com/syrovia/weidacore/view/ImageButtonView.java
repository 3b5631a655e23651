/*
 * Builds its grid in code. setData clears the view and lays the list out as horizontal rows of
 * COLUMNS equal-weight cells inside this vertical layout. createItem builds each cell with its
 * picture and name, plus a click handler that passes the cell's index and info to the listener.
 */
package com.syrovia.weidacore.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.data.ImageButtonInfo;

import java.util.List;

/**
 * Grid of image buttons (picture above its name), four to a row; a tap reports the button's
 * index and info.
 */
public class ImageButtonView extends LinearLayout {
    /**
     * Cells per row. Every row, the last included, ends up with this many cells of weight 1.
     */
    private static final int COLUMNS = 4;

    public interface OnItemClickListener {
        void onItemClick(int index, ImageButtonInfo info);
    }

    private OnItemClickListener listener;

    public ImageButtonView(Context context) {
        this(context, null);
    }

    public ImageButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setData(List<ImageButtonInfo> infos) {
        removeAllViews();
        LinearLayout row = null;
        for (int i = 0; i < infos.size(); i++) {
            // A new row starts at each multiple of COLUMNS, so row is never null when an item is
            // added. For example, six items start rows at indices 0 and 4.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            row.addView(createItem(i, infos.get(i)), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // The last row keeps the column width by padding with empty cells.
        if (row != null) {
            // With six items the second row holds two, so two empty cells are added and each
            // button keeps a quarter of the width. An empty list leaves row null and the view
            // empty.
            for (int i = row.getChildCount(); i < COLUMNS; i++) {
                row.addView(new LinearLayout(getContext()), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
    }

    private LinearLayout createItem(int index, ImageButtonInfo info) {
        // Sizes are in dp times density: at density 2 the padding is 16 px and the image is 80 px
        // square.
        float density = getResources().getDisplayMetrics().density;
        LinearLayout item = new LinearLayout(getContext());
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(0, (int) (8 * density), 0, (int) (8 * density));

        ImageView image = new ImageView(getContext());
        image.setImageResource(info.resId);
        int size = (int) (40 * density);
        item.addView(image, new LayoutParams(size, size));

        TextView name = new TextView(getContext());
        name.setText(ResourceUtils.getString(info.nameId));
        name.setGravity(Gravity.CENTER);
        name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        item.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        item.setOnClickListener(v -> {
            // The listener is read at tap time, so one set after setData still receives clicks.
            // With none set, taps do nothing.
            if (listener != null) {
                listener.onItemClick(index, info);
            }
        });
        return item;
    }
}
