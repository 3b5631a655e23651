/*
 * Print progress dialog that hosts a PrintProgressFragment and lets callers switch it between a
 * progress view and an error view. updateProgress and showError forward to the fragment and also
 * swap the confirm button: it has no text while progressing and a continue label once an error is
 * shown. Cancel and confirm clicks go only to the optional callback, and touches outside do not
 * dismiss the dialog.
 */
package com.syrovia.mvcontroller.fragment;

import androidx.fragment.app.Fragment;

import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;

public class PrintProgressDialog extends DzDialogFragment {

    private final String title;
    private final ProgressCallback callback;
    private PrintProgressFragment progressFragment;

    public PrintProgressDialog() {
        this(null, null);
    }

    public PrintProgressDialog(String title, ProgressCallback callback) {
        this.title = title;
        this.callback = callback;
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
        return true;
    }

    @Override
    protected String getConfirmButtonText() {
        return null;
    }

    @Override
    protected Fragment getFragment() {
        // Created once so that later updateProgress and showError calls reach the fragment
        // actually shown.
        if(progressFragment == null)
            progressFragment = new PrintProgressFragment();
        return progressFragment;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected void onCancelClick() {
        if(callback != null)
            callback.onCancel();
    }

    @Override
    protected void onConfirmClick() {
        if(callback != null)
            callback.onConfirm();
    }

    public void showError(String message) {
        // Calls made before getFragment has run are dropped silently.
        if(progressFragment == null)
            return;
        progressFragment.showError(message);
        setConfirmButtonText(ResourceUtils.getString(StringResources.DzCommon_str_continue));
    }

    public void updateProgress(int progress, int total) {
        if(progressFragment == null)
            return;
        progressFragment.showProgress(progress, total);
        setConfirmButtonText(null);
    }

    public interface ProgressCallback {
        void onCancel();
        void onConfirm();
    }

}
