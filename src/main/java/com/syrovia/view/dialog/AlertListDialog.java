/*
 * Dialog that shows a selectable list through AlertListFragment, with the given index marked as
 * selected. Tapping an entry closes the dialog and then passes the index to the listener. The top
 * line appears only when a title is present.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.common.StringUtils;
import com.syrovia.fragment.AlertListFragment;
import com.syrovia.view.DzDialogFragment;

import java.util.List;

public class AlertListDialog extends DzDialogFragment {

    private final String title;
    private final List items;
    private final int selectedIndex;
    private final AlertListFragment.ItemClickListener listener;

    public AlertListDialog(String title, List items, int selectedIndex,
                           AlertListFragment.ItemClickListener listener) {
        this.title = title;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.listener = listener;
    }

    @Override
    protected int dialogStyle() {
        return 1;
    }

    @Override
    protected Fragment getFragment() {
        return new AlertListFragment(items, selectedIndex, index -> {
            // The dialog is dismissed before the listener runs. With a null listener, a tap only
            // closes the dialog.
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
        return 0.95F;
    }

    @Override
    protected boolean shownTopLine() {
        // An empty title hides the top divider together with the empty heading.
        return !StringUtils.isEmpty(title);
    }
}
