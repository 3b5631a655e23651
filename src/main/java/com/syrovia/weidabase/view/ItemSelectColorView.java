/*
 * A list item that shows a name and a horizontally scrolling row of color swatches, one for each
 * entry in colors, with the swatch at currColorIndex marked as selected. An Integer value is
 * matched to its position in colors to choose that index. Tapping a swatch updates the index,
 * calls onColorSelected and rebuilds the whole row. On the first build only, a posted task scrolls
 * the row so the selected swatch lands near two fifths of the visible width.
 */
package com.syrovia.weidabase.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.syrovia.common.DzHelp;
import com.syrovia.view.DzView;
import com.syrovia.view.ios.IOSTextView;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.weidabase.R;

public class ItemSelectColorView extends ItemBase {
    public Object itemValue;
    private final int[] colors;
    /**
     * Starts at 0 and becomes -1 when an Integer value is not found in colors, in which case no
     * swatch is drawn as selected.
     */
    private int currColorIndex = 0;
    /**
     * Set true in the constructor and cleared by the first posted scroll, so later rebuilds of the
     * row do not scroll it again.
     */
    private boolean isCreate;

    protected ItemSelectColorView(Object name, Object icon, Object value, int[] colors) {
        super(name, icon);
        this.itemValue = value;
        this.colors = colors;
        isCreate = true;
        refreshSelectIndex();
    }

    /**
     * A value that is not an Integer, including null, leaves currColorIndex unchanged.
     */
    private void refreshSelectIndex() {
        if (itemValue instanceof Integer) {
            int color = (int) itemValue;
            currColorIndex = getArrayIndex(colors, color);
        }
    }

    /**
     * Refreshes only on a real change. Clearing to null keeps the previous currColorIndex, and
     * only the non-null branch recomputes it.
     */
    public ItemSelectColorView setValue(Object value) {
        if (value == null) {
            if (this.itemValue != null) {
                this.itemValue = null;
                refreshView();
            }
        } else if (value != this.itemValue && !value.equals(this.itemValue)) {
            this.itemValue = value;
            refreshSelectIndex();
            refreshView();
        }
        return this;
    }

    protected Object getShownValue() {
        return itemValue;
    }

    protected int getLayoutResID() {
        return R.layout.layout_item_select_color_value;
    }

    @Override
    protected View initView(View rootView, final ViewGroup parent) {
        if (rootView == null)
            rootView = LayoutInflater.from(parent.getContext()).inflate(getLayoutResID(), null);

        IOSTextView nameView = (IOSTextView) rootView.findViewById(R.id.listitem_name);
        DzView.setViewContent(nameView, getShownName());

        HorizontalScrollView hsView = (HorizontalScrollView) rootView.findViewById(R.id.hs_color_view);
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.layout_color_view);

        obtainItemView(parent.getContext(), hsView, layout);

        // Posting defers the scroll until after layout, when hsView.getWidth returns a measured
        // width.
        layout.post(() -> {
            if (isCreate) {
                int hsViewWidth = hsView.getWidth();
                // Swatches are 40 dp wide. At density 3, index 5 and a 900 px width: 40*3*5 -
                // 900*2/5 = 600 - 360 = 240 px. For early indices the result is negative.
                int scrollX = (int) (40 * DzHelp.getDensity(parent.getContext()) * currColorIndex - hsViewWidth * 2 / 5);
                hsView.smoothScrollTo(scrollX, 0);
                isCreate = false;
            }
        });

        return rootView;
    }

    private void obtainItemView(Context context, HorizontalScrollView hsView, LinearLayout layout) {
        if (colors == null || colors.length == 0) return;
        if (hsView == null || layout == null) return;
        // Clearing first makes each rebuild replace the swatches instead of appending a second
        // set.
        layout.removeAllViews();
        // One params object, 40 dp wide and parent height, is shared by every swatch.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = (int) (40 * DzHelp.getDensity(context));
        for (int i = 0; i < colors.length; i++) {
            int color = colors[i];
            ColorItemView colorItemView = new ColorItemView(context);
            colorItemView.setLayoutParams(params);
            colorItemView.setColor(color);
            colorItemView.setSelected(i == currColorIndex);
            // The tag holds the swatch's index, and the click listener reads it back to know which
            // color was tapped.
            colorItemView.setTag(i);
            colorItemView.setOnClickListener(v -> {
                int position = (int) v.getTag();
                currColorIndex = position;
                onColorSelected(colors[position]);
                // Rebuilding the row moves the selection mark. itemValue is not updated here, so
                // the selection only persists through currColorIndex and whatever onColorSelected
                // does.
                obtainItemView(context, hsView, layout);
            });
            layout.addView(colorItemView);
        }
    }

    /**
     * Linear search that returns the first index holding value, or -1 when the array is null,
     * empty or has no match.
     */
    private int getArrayIndex(int[] arr, int value) {
        int k = -1;
        if (arr == null || arr.length == 0) {
            return k;
        }
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == value) {
                k = i;
                break;
            }
        }
        return k;
    }

    /**
     * 选择颜色
     */
    public void onColorSelected(int color) {
    }
}
