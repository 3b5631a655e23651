/*
 * Shows the label's rendered bitmap in an ImageView row. setLabel stores the label, size and
 * margins and repaints at once if the row's view already exists; otherwise initView applies them
 * when the row is first shown.
 */
package com.syrovia.weida.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.menu.NonInteractiveItem;

/**
 * List row of the print settings showing the label's preview image at the size the screen
 * worked out (setLabel), with the given side and top margins.
 */
public class LabelPreviewItem extends NonInteractiveItem {

    private LabelControl label;
    private int width, height, marginX, marginY;

    public LabelPreviewItem() {
        super(null, null);
    }

    public void setLabel(LabelControl label, int width, int height, int marginX, int marginY) {
        this.label = label;
        this.width = width;
        this.height = height;
        this.marginX = marginX;
        this.marginY = marginY;
        View v = getView();
        if (v instanceof ImageView) {
            update((ImageView) v);
        }
    }

    @Override
    protected View initView(View view, ViewGroup parent) {
        // A recycled ImageView is reused; any other view is replaced by a new one.
        ImageView image = view instanceof ImageView ? (ImageView) view : new ImageView(parent.getContext());
        update(image);
        return image;
    }

    private void update(ImageView image) {
        image.setPadding(marginX, marginY, marginX, marginY);
        // Row height is the label height plus both vertical margins, e.g. 200 with margin 10 gives
        // 220; a height of 0 or less wraps the content instead.
        image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height + marginY * 2 : ViewGroup.LayoutParams.WRAP_CONTENT));
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setImageBitmap(label == null ? null : label.renderBitmap(false));
    }
}
