/*
 * Walks the user through a list of tutorial steps in a single GuideFragment. currentStep moves
 * forward on confirm and back on cancel. After each move, updateStep shows the step in the
 * fragment and sets the title and both button labels. Cancel on the first step closes the dialog
 * and calls onCancel. Confirm on the last step closes it and calls onConfirm.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.GuideFragment;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;

import java.util.List;

public class GuideDialog extends DzDialogFragment {

    /**
     * Created once and reused, so updateStep drives the same fragment that is on screen. It is
     * null until getFragment first runs.
     */
    private GuideFragment guideFragment;

    private final List steps;
    private final GuideFragment.GuideDialogListener listener;
    /**
     * Starts at 0. The two click handlers keep it between 0 and steps.size() - 1.
     */
    private int currentStep;

    public GuideDialog(List steps, GuideFragment.GuideDialogListener listener) {
        this.steps = steps;
        this.listener = listener;
    }

    @Override
    protected Fragment getFragment() {
        if (guideFragment == null) {
            guideFragment = new GuideFragment(steps);
        }
        return guideFragment;
    }

    @Override
    protected String getTitle() {
        return ResourceUtils.getString(StringResources.DzCommon_tutorial);
    }

    @Override
    protected float getWidthRatio() {
        return 0.7F;
    }

    @Override
    protected boolean shownBottomLine() {
        return true;
    }

    @Override
    protected boolean shownTopLine() {
        return true;
    }

    @Override
    protected String getCancelButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_cancel);
    }

    @Override
    protected String getConfirmButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_next);
    }

    @Override
    protected void onCancelClick() {
        // With no steps, cancel does nothing, and the dialog can then only close by other means.
        if (steps == null || steps.isEmpty()) {
            return;
        }
        // For example, on step 2 cancel goes back to step 1. On step 0 it closes the dialog
        // instead.
        if (currentStep > 0) {
            --currentStep;
            updateStep();
        } else {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    private void updateStep() {
        if (guideFragment != null) {
            guideFragment.showStep(currentStep);

            // showStep receives the index before this check, but the title and labels change only
            // for an index inside the list.
            if (currentStep >= 0 && steps != null && currentStep < steps.size()) {
                setTitle(((GuideFragment.GuideStep) steps.get(currentStep)).title);
                if (currentStep == 0) {
                    setCancelButtonText(ResourceUtils.getString(StringResources.DzCommon_cancel));
                } else {
                    setCancelButtonText(ResourceUtils.getString(StringResources.DzCommon_previous));
                }

                // With 3 steps, index 2 is the last, so confirm reads "start"; on indexes 0 and 1
                // it reads "next".
                if (currentStep == this.steps.size() - 1) {
                    setConfirmButtonText(ResourceUtils.getString(StringResources.DzCommon_start));
                } else {
                    setConfirmButtonText(ResourceUtils.getString(StringResources.DzCommon_next));
                }
            }
        }
    }

    @Override
    protected void onConfirmClick() {
        if (steps == null || steps.isEmpty()) {
            return;
        }
        // With 3 steps, confirm moves 0 to 1 to 2, and a press on 2 finishes the guide.
        if (currentStep < steps.size() - 1) {
            ++currentStep;
            updateStep();
        } else if (listener != null) {
            dismiss();
            listener.onConfirm();
        }
    }
}
