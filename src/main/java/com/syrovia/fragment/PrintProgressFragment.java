/*
 * Inflates the print progress layout and switches it between two panels: a progress panel with a
 * text line and a bar, and an error panel with a message. setProgress and setErrorMessage each
 * show one panel and hide the other, so only the last call's state is visible. Both setters use
 * the view fields bound by initView in onCreateView, so they must only be called after the view
 * has been created.
 */
package com.syrovia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syrovia.printer.view.R;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSTextView;

public class PrintProgressFragment extends DzBaseFragment {
    private LinearLayout mPrintProgressLayout, mErrorMessageLayout;
    private IOSTextView mPrintProgressTextView;
    private ProgressBar mProgressView;
    private AutoScaleTextView mErrorMessageTextView;

    @Override
    public void refreshContentWidthLanguage() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_print_progress_dialog, container, false);
        initView(view);

        return view;
    }

    public void setProgress(int progress, int total) {
        mPrintProgressLayout.setVisibility(View.VISIBLE);
        mErrorMessageLayout.setVisibility(View.GONE);

        // The format string receives progress first and total second, so its placeholders must
        // follow that order.
        mPrintProgressTextView.setText(String.format(ResourceUtils.getString(R.string.dzp_message_print_progress), progress, total));

        // The max is set before the progress because ProgressBar clamps progress to the current
        // max; with an old max of 100, reporting 150 of 200 in the other order would show 100.
        mProgressView.setMax(total);
        mProgressView.setProgress(progress);
    }

    public void setErrorMessage(String message) {
        mPrintProgressLayout.setVisibility(View.GONE);
        mErrorMessageLayout.setVisibility(View.VISIBLE);

        mErrorMessageTextView.setText(message);
    }

    /**
     * Binds the layout's views to the fields; the casts fail if the layout's view types change.
     */
    private void initView(View view) {
        mPrintProgressLayout = (LinearLayout) view.findViewById(R.id.progressLayout);
        mPrintProgressTextView = (IOSTextView) view.findViewById(R.id.printProgress);
        mProgressView = (ProgressBar) view.findViewById(R.id.progressBar);
        mErrorMessageLayout = (LinearLayout) view.findViewById(R.id.errorMessageLayout);
        mErrorMessageTextView = (AutoScaleTextView) view.findViewById(R.id.astv_message);
    }
}
