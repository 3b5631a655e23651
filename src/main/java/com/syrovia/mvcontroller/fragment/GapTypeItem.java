/*
 * Segmented row for choosing the paper gap type. A new selection is changed into a gap-type
 * number, sent through the fragment with a re-query on progress, and then marked as selected.
 * Reselecting the same segment does nothing.
 */
package com.syrovia.mvcontroller.fragment;

import android.view.View;

import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.SeparateValueItem;

import java.util.List;

class GapTypeItem extends SeparateValueItem {
    final PrinterDetailFragment fragment;

    GapTypeItem(PrinterDetailFragment fragment, Object title, int index, Object labels, List disabledIndexes) {
        super(title, index, labels, disabledIndexes);

        this.fragment = fragment;
    }

    @Override
    protected void onSelectionChanged(View view, int lastIndex, int newIndex, IOSStyleView.OnChangeType changeType) {
        if (lastIndex == newIndex) {
            return;
        }
        // Position 0 is sent as 0, and any later position is sent shifted by one. For example,
        // position 1 sends 2 and position 2 sends 3, so 1 is never sent.
        int gapType = newIndex > 0 ? newIndex + 1 : newIndex;
        fragment.setGapType(gapType, (progress, bExtra) -> {
            fragment.refreshGapType();
        });
        setSelectedIndex(newIndex);
    }
}
