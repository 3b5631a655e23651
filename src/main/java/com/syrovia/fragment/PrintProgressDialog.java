/*
 * Shows a lazily created PrintProgressFragment inside a dialog and forwards its confirm and cancel
 * clicks to an optional listener. Callers switch the content with setPrintProgress, which clears
 * the confirm button text, or with setPrintErrorMessage, which sets it to a "continue" string.
 * Both setters do nothing until getFragment has created the fragment. The title and listener are
 * fixed at construction; the no-argument constructor leaves both null.
 */
package com.syrovia.fragment;

import androidx.fragment.app.Fragment;

import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.R;

public class PrintProgressDialog extends DzDialogFragment {
    private final String mTitle;
    private final OnButtonClickListener mListener;
    private PrintProgressFragment mPrintProgressFragment;

    @Override
    protected String getTitle() {
        return mTitle;
    }

    @Override
    protected Fragment getFragment() {
        // Created once and reused, so the setters below and the base dialog always work on the
        // same fragment instance.
        if(mPrintProgressFragment == null) {
            mPrintProgressFragment = new PrintProgressFragment();
        }
        return mPrintProgressFragment;
    }

    @Override
    protected String getConfirmButtonText() {
        // No confirm text at first; the setters below change it while the dialog is shown.
        return null;
    }

    @Override
    protected void onConfirmClick() {
        if (mListener != null) {
            mListener.onConfirm();
        }
    }

    @Override
    protected void onCancelClick() {
        if (mListener != null) {
            mListener.onCancel();
        }
    }

    @Override
    protected float getWidthRatio() {
        return 0.7f;
    }

    @Override
    protected boolean shownTopLine() {
        return true;
    }

    public interface OnButtonClickListener {
        void onConfirm();
        void onCancel();
    }

    public PrintProgressDialog() {
        this(null, null);
    }

    public PrintProgressDialog(String title, OnButtonClickListener listener) {
        this.mTitle = title;
        this.mListener = listener;
    }

    public void setPrintProgress(int progress, int total) {
        // Called before getFragment has run, the update is dropped silently rather than queued.
        if(mPrintProgressFragment == null) {
            return;
        }
        mPrintProgressFragment.setProgress(progress, total);
        setConfirmButtonText(null);
    }

    public void setPrintErrorMessage(String message) {
        if(mPrintProgressFragment == null) {
            return;
        }
        mPrintProgressFragment.setErrorMessage(message);
        // The error state is the only place that gives the confirm button text, so the user can
        // acknowledge the error.
        setConfirmButtonText(ResourceUtils.getString(R.string.DzCommon_str_continue));
    }
}
