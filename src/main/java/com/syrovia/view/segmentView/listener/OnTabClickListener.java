/*
 * Callback that reports the position of the selected tab.
 */
package com.syrovia.view.segmentView.listener;

public interface OnTabClickListener {
    void tabSelectedListener(int position);
}
