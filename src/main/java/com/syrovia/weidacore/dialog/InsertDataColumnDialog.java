/*
 * Wraps an InsertDataColumnFragment in a DzDialogFragment with cancel and confirm buttons, a title
 * from the data-column string resource, and width and height ratios of 0.95 and 0.9. When confirm
 * is pressed, the dialog forwards the click to the fragment before the base class handles it.
 */
package com.syrovia.weidacore.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.fragment.InsertDataColumnFragment;

import app.resources2.StringIds;

public class InsertDataColumnDialog extends DzDialogFragment {

    private final LabelControl labelControl;
    private final InsertDataColumnFragment.ColumnCallback listener;
    /**
     * Built lazily on the first getFragment call and kept, so onConfirmClick reaches the same
     * instance that is shown.
     */
    private InsertDataColumnFragment fragment;

    public InsertDataColumnDialog(LabelControl labelControl, InsertDataColumnFragment.ColumnCallback listener) {
        this.labelControl = labelControl;
        this.listener = listener;
    }

    @Override
    protected int dialogStyle() {
        return 1;
    }

    @Override
    protected boolean shownTopLine() {
        return true;
    }

    @Override
    protected String getCancelButtonText() {
        return ResourceUtils.getString(StringIds.DzCommon_cancel);
    }
    @Override
    protected String getConfirmButtonText() {
        return ResourceUtils.getString(StringIds.DzCommon_confirm);
    }

    @Override
    protected Fragment getFragment() {
        if (fragment == null) {
            fragment = new InsertDataColumnFragment(labelControl, listener);
        }
        return fragment;
    }


    @Override
    protected float getHeightRatio() {
        return 0.9f;
    }

    @Override
    protected String getTitle() {
        return ResourceUtils.getString(StringIds.wd_tip_data_column);
    }

    @Override
    protected float getWidthRatio() {
        return 0.95f;
    }

    @Override
    protected void onConfirmClick() {
        // The fragment acts on the confirm first, before the base dialog's own confirm handling
        // runs. This relies on getFragment having created the fragment already.
        fragment.onConfirmClick();
        super.onConfirmClick();
    }


}
