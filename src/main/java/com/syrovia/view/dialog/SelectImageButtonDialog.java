/*
 * Dialog that shows image buttons through SelectImageButtonFragment, passing the image list and
 * the button text list together. Choosing a button closes the dialog and then reports its index to
 * the listener. The top line is always shown.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.SelectImageButtonFragment;
import com.syrovia.view.DzDialogFragment;

import java.util.List;

public class SelectImageButtonDialog extends DzDialogFragment {

    private final String title;
    private final List images;
    private final List buttonTexts;
    private final ImageSelectListener listener;

    public SelectImageButtonDialog(String title, List images, List buttonTexts, ImageSelectListener listener) {
        this.title = title;
        this.images = images;
        this.buttonTexts = buttonTexts;
        this.listener = listener;
    }

    @Override
    protected int dialogStyle() {
        return 1;
    }

    @Override
    protected Fragment getFragment() {
        return new SelectImageButtonFragment(images, buttonTexts, index -> {
            // The dialog is dismissed first, and a null listener makes a choice only close it.
            dismiss();
            if (listener != null) {
                listener.onSelect(index);
            }
        });
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected float getWidthRatio() {
        return 0.95F;
    }

    @Override
    protected boolean shownTopLine() {
        return true;
    }

    public interface ImageSelectListener {
        void onSelect(int index);
    }

    /**
     * 以onActionItemClick接收选中位置的监听接口。
     */
    public interface ActionListener extends ImageSelectListener {
        void onActionItemClick(int position);

        @Override
        default void onSelect(int index) {
            // Only onActionItemClick is abstract, so a lambda for it can serve where an
            // ImageSelectListener is expected.
            onActionItemClick(index);
        }
    }
}
