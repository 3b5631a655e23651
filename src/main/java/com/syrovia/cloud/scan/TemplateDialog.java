/*
 * Bottom-style dialog that hosts a RibbonTemplateFragment for the given directory and template
 * list, and passes the result to a listener. Picking a label in the fragment closes the dialog and
 * reports that label; cancel and confirm report null instead.
 */
package com.syrovia.cloud.scan;

import androidx.fragment.app.Fragment;

import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.view.DzDialogFragment;

import java.util.List;

public class TemplateDialog extends DzDialogFragment {
    private final String mFilePath;
    private final List<WdLabelTemplate> mLabelInfoList;
    /**
     * May be null (the no-argument constructor passes null), and every call site checks it first.
     */
    private final RibbonTemplateFragment.OnUseDownloadedTemplateClickListener mListener;


    public TemplateDialog(String filePath, List<WdLabelTemplate> labelInfoList, RibbonTemplateFragment.OnUseDownloadedTemplateClickListener listener) {
        this.mFilePath = filePath;
        this.mLabelInfoList = labelInfoList;
        this.mListener = listener;
    }

    /**
     * Used when the system recreates the dialog: its restored template page is kept, with no
     * listener.
     */
    public TemplateDialog() {
        this(null, null, null);
    }

    @Override
    protected int dialogStyle() {
        // Shown as a bottom sheet sized at 95% width and 90% height ratios through the two
        // overrides below.
        return DialogStyle.Bottom.getValue();
    }

    @Override
    protected float getWidthRatio() {
        return 0.95f;
    }

    @Override
    protected float getHeightRatio() {
        return 0.9f;
    }

    @Override
    protected Fragment getFragment() {
        // Closing the dialog here reports only the chosen label, so the listener is called once.
        return new RibbonTemplateFragment(mFilePath, mLabelInfoList, (label) -> {
            super.onCancelClick();
            if (mListener != null) {
                mListener.onUse(label);
            }
        });
    }

    @Override
    protected void onCancelClick() {
        // Cancel reports null, so the listener can tell a dismissal from a chosen label.
        super.onCancelClick();
        if (mListener != null) {
            mListener.onUse(null);
        }
    }

    @Override
    protected void onConfirmClick() {
        // Confirm also reports null; a label is passed only through the fragment's selection.
        super.onConfirmClick();
        if (mListener != null) {
            mListener.onUse(null);
        }
    }
}
