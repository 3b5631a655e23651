/*
 * Defines the kinds of change a selection can report, and a callback that gets the view, selected
 * index, total count and change kind.
 */
package com.syrovia.view.ios;

import android.view.View;

public interface IOSStyleView {
    public enum OnChangeType {
        UIClick,
        UINext,
        UIPrev,
        UIHome,
        UIEnd,
        UIOther,
    }

    public interface OnSelectionChanged {
        public void onChanged(View v, int selection, int totalCount, OnChangeType adjustmentType);
    }
}
