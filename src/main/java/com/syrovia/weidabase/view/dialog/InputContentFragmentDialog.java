/*
 * Shows an InputContentFragment inside a DzDialogFragment that has a confirm button, a title, and
 * top and bottom separator lines, then hands the edited text to a ContentCallback. The child
 * fragment reports each change through a lambda that overwrites value, so onConfirmClick passes
 * the latest edit on after the base confirm handling has run.
 */
package com.syrovia.weidabase.view.dialog;

import androidx.fragment.app.Fragment;

import app.res.StringResources;

import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidabase.fragment.InputContentFragment;

public class InputContentFragmentDialog extends DzDialogFragment {

    public interface ContentCallback {
        void onContentConfirmed(String content);
    }

    private final String content;
    private final Boolean editable;
    private final ContentCallback callback;

    private InputContentFragment contentFragment;
    /**
     * Starts as the constructor argument and is replaced on each change the content fragment
     * reports; this is the text the callback receives.
     */
    private String value;

    public InputContentFragmentDialog(String content, String value, boolean editable, ContentCallback callback) {
        this.content = content;
        this.value = value;
        this.editable = editable;
        this.callback = callback;
    }

    @Override
    protected String getConfirmButtonText() {
        return ResourceUtils.getString(StringResources.DzCommon_confirm);
    }

    @Override
    protected Fragment getFragment() {
        // The fragment is created on first call and reused afterwards, so the change lambda stays
        // bound to this dialog's value field.
        if (contentFragment == null) {
            contentFragment = new InputContentFragment(content, value, editable, changeValue -> value = changeValue);
        }
        return contentFragment;
    }

    @Override
    protected String getTitle() {
        return ResourceUtils.getString(StringResources.wd_content_prop_name);
    }

    @Override
    protected float getWidthRatio() {
        return 0.85f;
    }

    @Override
    protected boolean isCancelableOnTouchOutside() {
        return false;
    }

    @Override
    protected void onConfirmClick() {
        super.onConfirmClick();
        // With no callback, confirming only runs the base handling.
        if (callback != null) {
            callback.onContentConfirmed(value);
        }
    }

    @Override
    protected boolean shownBottomLine() {
        return true;
    }

    @Override
    protected boolean shownTopLine() {
        return true;
    }
}
