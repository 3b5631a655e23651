/*
 * Dialog on the shared DzDialogFragment frame that shows a title over a message. It keeps the text
 * only to pass it on: getFragment wraps the message in a new PermissionExplanationFragment, which
 * renders it and saves it across recreation. No cancel button text is supplied.
 */
package com.syrovia.mvcontroller.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.mvcontroller.fragment.PermissionExplanationFragment;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;

import app.res5.StringResources;

public class PermissionExplanationDialog extends DzDialogFragment {

    private final String title;
    private final String message;

    public PermissionExplanationDialog(String title, String message) {
        this.title = title;
        this.message = message;
    }

    /**
     * Used when the system recreates the dialog: it takes the permission tip title, and its
     * restored fragment keeps the message.
     */
    public PermissionExplanationDialog() {
        this(ResourceUtils.getString(StringResources.DzCommon_permission_tip_title), null);
    }

    @Override
    protected float getWidthRatio() {
        return 0.95F;
    }

    @Override
    protected int dialogStyle() {
        return 2;
    }

    @Override
    protected String getTitle() {
        return title;
    }

    @Override
    protected String getCancelButtonText() {
        return null;
    }

    @Override
    protected Fragment getFragment() {
        // A new fragment is built on every call. After recreation through the no-arg constructor,
        // message is null here, so the text shown comes from the fragment's own saved state.
        return new PermissionExplanationFragment(message);
    }

}
