/*
 * Wraps DataSelectPreviewFragment in a dialog and hands the user's selection to a
 * DataSelectListener. Its behavior depends on confirmText. When it is null, each selection the
 * fragment reports is delivered at once and the dialog closes; otherwise each selection replaces
 * selectedData until confirm delivers it. Cancel passes null to the listener, if there is one,
 * before dismissing.
 */
package com.syrovia.weidabase.view;

import androidx.fragment.app.Fragment;

import com.syrovia.common.DzArrayList;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.weidabase.data.PreViewType;
import com.syrovia.weidabase.fragment.DataSelectPreviewFragment;

public class DataSelectPreviewDialog extends DzDialogFragment {

    public interface DataSelectListener {
        void onDataSelected(DataSelectPreviewFragment.SelectionResult data);
    }

    private final CmActivity activity;
    private final LabelControl labelControl;
    private final PreViewType previewType;
    private final DzArrayList dataList;
    private final String confirmText;
    private final DataSelectListener listener;
    /**
     * Null until the fragment reports a selection, so confirming without one passes null to the
     * listener.
     */
    private DataSelectPreviewFragment.SelectionResult selectedData;

    public DataSelectPreviewDialog(CmActivity activity, LabelControl labelControl, PreViewType previewType,
                                   DzArrayList dataList, String confirmText, DataSelectListener listener) {
        this.activity = activity;
        this.previewType = previewType;
        this.labelControl = labelControl;
        this.dataList = dataList;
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
        return new DataSelectPreviewFragment(activity, labelControl, previewType, dataList, currentData -> {
            // With no confirm text, the pick itself acts as the confirmation.
            if (confirmText == null) {
                if (listener != null) {
                    listener.onDataSelected(currentData);
                }
                dismiss();
            } else {
                selectedData = currentData;
            }
        });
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
        if (listener != null) {
            // Confirming with nothing selected also sends null, so the listener sees both cases
            // alike.
            listener.onDataSelected(null);
        }
        dismiss();
    }

    @Override
    protected void onConfirmClick() {
        if (listener != null) {
            listener.onDataSelected(selectedData);
        }
        dismiss();
    }

    @Override
    protected boolean shownTopLine() {
        return false;
    }
}
