/*
 * Wraps DataSetPrintNumberFragment in a dialog so the user can pick a print number from numberList
 * under the given title. The fragment's callback stores each pick in selectedNumber. Confirm
 * passes the latest pick to the listener, cancel passes null, and both dismiss. Unlike the two
 * preview dialogs, it asks the base class to show the top line.
 */
package com.syrovia.weidabase.view;

import androidx.fragment.app.Fragment;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.weidabase.fragment.DataSetPrintNumberFragment;

import java.util.List;

public class DataSetPrintNumberDialog extends DzDialogFragment {

    public interface PrintNumberSelectListener {
        void onNumberSelected(DataSetPrintNumberFragment.PrintNumResult selectedData);
    }

    private final CmActivity activity;
    private final LabelControl labelControl;
    /**
     * Raw list handed unchanged to the fragment.
     */
    private final List numberList;
    private final String title;
    private final String confirmText;
    private final PrintNumberSelectListener listener;
    /**
     * Stays null if the fragment reports no pick, so confirm can deliver null just as cancel does.
     */
    private DataSetPrintNumberFragment.PrintNumResult selectedNumber;

    public DataSetPrintNumberDialog(CmActivity activity, LabelControl labelControl, List numberList,
                                    String title, String confirmText, PrintNumberSelectListener listener) {
        this.activity = activity;
        this.labelControl = labelControl;
        this.numberList = numberList;
        this.title = title;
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
        // Only the latest reported value is kept; earlier picks are overwritten.
        return new DataSetPrintNumberFragment(activity, labelControl, numberList, currentNumber -> selectedNumber = currentNumber);
    }

    @Override
    protected float getHeightRatio() {
        return 0.9f;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected float getWidthRatio() {
        return 0.95f;
    }

    @Override
    protected void onCancelClick() {
        if (listener != null) {
            listener.onNumberSelected(null);
        }
        dismiss();
    }

    @Override
    protected void onConfirmClick() {
        if (listener != null) {
            listener.onNumberSelected(selectedNumber);
        }
        dismiss();
    }

    @Override
    protected boolean shownTopLine() {
        return true;
    }
}
