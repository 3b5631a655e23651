/*
 * Dialog that shows a list of action entries through ConfirmCancelFragment, with an optional color
 * list passed alongside. Choosing an entry closes the dialog and then reports the index to the
 * listener. The top line appears only when a title is present.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.common.StringUtils;
import com.syrovia.fragment.AlertListFragment;
import com.syrovia.fragment.ConfirmCancelFragment;
import com.syrovia.view.DzDialogFragment;

import java.util.List;

public class ConfirmCancelDialog extends DzDialogFragment {

    private final String title;
    private final List items;
    private final List colors;
    private final AlertListFragment.ItemClickListener listener;

    public ConfirmCancelDialog(String title, List items, List colors, AlertListFragment.ItemClickListener listener) {
        this.title = title;
        this.items = items;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    protected Fragment getFragment() {
        return new ConfirmCancelFragment(items, colors, index -> {
            // The dialog is dismissed before the listener runs. A null listener makes a choice
            // simply close the dialog.
            dismiss();
            if (listener != null) {
                listener.onItemClick(index);
            }
        });
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected float getWidthRatio() {
        return 0.7F;
    }

    @Override
    protected boolean shownTopLine() {
        return !StringUtils.isEmpty(title);
    }

    @Override
    /**
     * 取消的按钮的文字
     */
    protected String getCancelButtonText() {
        // A null cancel text, as in MessageDialog's no-argument form, leaves the list entries as
        // the only actions.
        return null;
    }
}
