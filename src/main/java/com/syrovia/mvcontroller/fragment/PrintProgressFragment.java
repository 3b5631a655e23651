/*
 * Body of the print progress dialog, with one panel for progress and one for an error message.
 * Each show method makes one panel visible and sets the other to gone. Both use views looked up in
 * initView, so they rely on onCreateView having run first.
 */
package com.syrovia.mvcontroller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.autoScaleTextView.AutoScaleTextView;
import com.syrovia.view.ios.IOSTextView;

import res.LayoutIds;
import res.Strings;
import app.res5.ViewIds;

public class PrintProgressFragment extends DzBaseFragment {

    private LinearLayout progressLayout;
    private IOSTextView progressText;
    private ProgressBar progressBar;
    private LinearLayout errorLayout;
    private AutoScaleTextView errorText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutIds.layout_print_progress_dialog, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        progressLayout = view.findViewById(ViewIds.progressLayout);
        progressText = view.findViewById(ViewIds.printProgress);
        progressBar = view.findViewById(ViewIds.progressBar);
        errorLayout = view.findViewById(ViewIds.errorMessageLayout);
        errorText = view.findViewById(ViewIds.astv_message);
    }

    public void showError(String text) {
        progressLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorText.setText(text);
    }

    /**
     * For example, progress 3 and total 10 fill the text pattern with 3 and 10 and set the bar to
     * 3 of 10.
     */
    public void showProgress(int progress, int total) {
        progressLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        progressText.setText(String.format(ResourceUtils.getString(Strings.wdvc_message_print_progress), progress, total));
        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current maximum. The reverse order could cut a new value down to the old limit.
        progressBar.setMax(total);
        progressBar.setProgress(progress);
    }

}
