/*
 * Callback interface that receives a single int index through onSelect.
 */
package com.syrovia.view;

public interface OnSelectListener {
    void onSelect(int index);
}
