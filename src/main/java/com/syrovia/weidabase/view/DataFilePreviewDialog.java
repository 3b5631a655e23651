/*
 * Shows a data file preview in a dialog and reports the chosen sheet on confirm. The hosted
 * DataFilePreviewFragment calls back with its current page, which is kept in selectedPage.
 * onConfirmClick turns that page into a SheetSelection for the listener.
 */
package com.syrovia.weidabase.view;

import androidx.fragment.app.Fragment;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.weidabase.fragment.DataFilePreviewFragment;

import com.syrovia.excelview.SheetSelection;

public class DataFilePreviewDialog extends DzDialogFragment {

    public interface PreviewConfirmListener {
        void onPreviewConfirmed(SheetSelection sheetSelection);
    }

    private final CmActivity activity;
    private final String filePath;
    private final LabelControl labelControl;
    private final PreviewConfirmListener listener;
    /**
     * Zero-based page index last reported by the fragment; it stays 0 if the fragment never
     * reports.
     */
    private int selectedPage = 0;
    private final String confirmText;

    public DataFilePreviewDialog(CmActivity activity, String filePath, LabelControl labelControl,
                                 String confirmText, PreviewConfirmListener listener) {
        this.activity = activity;
        this.filePath = filePath;
        this.labelControl = labelControl;
        this.confirmText = confirmText;
        this.listener = listener;
    }

    @Override
    protected int dialogStyle() {
        return 1;
    }

    @Override
    protected String getConfirmButtonText() {
        return confirmText;
    }

    @Override
    protected Fragment getFragment() {
        // A new fragment is built on each call, and each one is wired to update the same
        // selectedPage field.
        return new DataFilePreviewFragment(activity, filePath, labelControl, currentPage -> selectedPage = currentPage);
    }

    @Override
    protected float getHeightRatio() {
        return 0.9f;
    }

    @Override
    protected float getWidthRatio() {
        return 0.95f;
    }

    @Override
    protected void onCancelClick() {
        dismiss();
    }

    @Override
    protected void onConfirmClick() {
        // The sheet is passed as a one-based string, so page 0 becomes "1". This method only
        // notifies the listener and, unlike cancel, does not dismiss the dialog itself.
        SheetSelection sheetSelection = new SheetSelection(filePath, (selectedPage + 1) + "");
        if (listener != null) {
            listener.onPreviewConfirmed(sheetSelection);
        }
    }

    @Override
    protected boolean shownTopLine() {
        return false;
    }
}
