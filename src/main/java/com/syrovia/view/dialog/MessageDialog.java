/*
 * Dialog that shows a text message in a MessageFragment, with optional cancel and confirm buttons
 * whose text and color are set per instance. Cancel always closes the dialog and then notifies the
 * listener, if there is one. Confirm closes the dialog and notifies only when a listener exists.
 */
package com.syrovia.view.dialog;

import androidx.fragment.app.Fragment;

import com.syrovia.fragment.MessageFragment;
import com.syrovia.view.ColorResources;
import com.syrovia.view.DzDialogFragment;
import com.syrovia.view.ResourceUtils;

public class MessageDialog extends DzDialogFragment {

    private final String title;
    private final String message;
    private final String cancelText;
    private final String confirmText;
    private final int cancelColor;
    private final int confirmColor;
    private final MessageActionListener listener;

    public MessageDialog(String title, String message, String cancelText, String confirmText, MessageActionListener listener) {
        // Both button colors default to the system action colors, the first for cancel and the
        // second for confirm.
        this(title, message, cancelText, confirmText, ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2), listener);
    }

    public MessageDialog(String title, String message, String cancelText, String confirmText, int cancelColor, int confirmColor, MessageActionListener listener) {
        this.title = title;
        this.message = message;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.cancelColor = cancelColor;
        this.confirmColor = confirmColor;
        this.listener = listener;
    }

    /**
     * Used when the system recreates the dialog: its restored fragment keeps the message; with no
     * listener and no button texts it shows no buttons and closes by back or a tap outside.
     */
    public MessageDialog() {
        // This chains through the five-argument constructor, so the system default colors still
        // apply.
        this(null, null, null, null, null);
    }

    @Override
    protected Fragment getFragment() {
        return new MessageFragment(message);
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
    protected boolean shownBottomLine() {
        return true;
    }

    @Override
    protected String getCancelButtonText() {
        return cancelText;
    }

    @Override
    protected String getConfirmButtonText() {
        return confirmText;
    }

    @Override
    protected int getCancelButtonColor() {
        return cancelColor;
    }

    @Override
    protected int getConfirmButtonColor() {
        return confirmColor;
    }

    @Override
    protected void onCancelClick() {
        // Dismissal does not depend on the listener, so cancel closes even a dialog that has no
        // listener.
        dismiss();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onConfirmClick() {
        // With a null listener, confirm does nothing and leaves the dialog open.
        if (listener != null) {
            dismiss();
            listener.onConfirm();
        }
    }

    public interface MessageActionListener {
        void onCancel();
        void onConfirm();
    }
}
