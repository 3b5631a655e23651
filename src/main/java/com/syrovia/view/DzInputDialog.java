/*
 * Builds a one-field text entry dialog with cancel and confirm buttons and reports the outcome
 * through a Callback. show() creates the AlertDialog, fills the EditText from InputInfo and then
 * rebinds the buttons so that confirm and cancel pass through onConfirm and onCancel. mResult
 * records the first outcome (0 pending, 1 confirmed, 2 cancelled), so the callback hears only once
 * even when several close paths fire.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Objects;

public class DzInputDialog {
    public static final int InputTypeText = InputType.TYPE_CLASS_TEXT;
    public static final int InputTypeNumber = InputType.TYPE_CLASS_NUMBER;
    /**
     * Decimal adds the decimal flag to the number class; Signed also allows a sign.
     */
    public static final int InputTypeDecimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
    public static final int InputTypeSigned = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;

    /**
     * Holds the label, initial text, hint, input type and IME options for the single field.
     */
    public static class InputInfo {
        public final Object mName;
        public final Object mValue;
        public final Object mHint;
        public final int mType;
        public final int mImeOptions;

        public InputInfo(Object name, Object value, Object hint, int type, int imeOptions) {
            mName = name;
            mValue = value;
            mHint = hint;
            mType = type;
            // IME_FLAG_NO_EXTRACT_UI is always ORed in, so no overload can remove it.
            mImeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | imeOptions;
        }

        public InputInfo(Object name, Object value, Object hint, int type) {
            this(name, value, hint, type, EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
        }

        public InputInfo(Object name, Object value, Object hint) {
            this(name, value, hint, InputTypeText);
        }
    }

    /**
     * The default confirm returns true, so the dialog closes on confirm unless a subclass rejects
     * the input.
     */
    public static class Callback {
        public void init(DzInputDialog dlg) {
        }

        public boolean confirm(DzInputDialog dlg) {
            return true;
        }

        public void cancel(DzInputDialog dlg) {
        }
    }

    public static DzInputDialog show(Context context, Object title, Object msg, InputInfo inputData, Callback callback) {
        AlertDialog.Builder builder = DzAlertDialog.getBuilder(context, title, msg);
        builder.setCancelable(true);
        // Null listeners here; the real handlers are attached after show() below.
        builder.setNegativeButton(R.string.DzCommon_cancel, null);
        builder.setPositiveButton(R.string.DzCommon_confirm, null);

        AlertDialog dlg = builder.create();
        View view = View.inflate(context, R.layout.layout_input_value, null);
        final DzInputDialog inputDialog = new DzInputDialog(dlg, callback, (EditText) view.findViewById(R.id.iv_value_edit));
        DzView.setViewContent((TextView) view.findViewById(R.id.iv_value_hint), inputData.mName);
        DzView.setViewContent(inputDialog.mEditor, inputData.mValue);
        inputDialog.mEditor.setHint(ResourceUtils.getString(inputData.mHint));
        inputDialog.mEditor.setInputType(inputData.mType);
        inputDialog.mEditor.setImeOptions(inputData.mImeOptions);

        dlg.setView(view);
        DzAlertDialog.show(dlg);
        // requireNonNull throws if the shown dialog has no window. The keyboard is asked to stay
        // hidden, and the window pans rather than resizes.
        Objects.requireNonNull(dlg.getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Every dismissal, including back-press since the dialog is cancelable, goes to onCancel;
        // after a confirm, mResult is already 1 so onCancel does nothing.
        dlg.setOnDismissListener(d -> inputDialog.onCancel());
        dlg.setButton(AlertDialog.BUTTON_NEGATIVE, ResourceUtils.getString(R.string.DzCommon_cancel), (d, which) -> inputDialog.onCancel());
        // The positive button's click listener is replaced only after show(), when getButton
        // returns the real view. It then no longer closes the dialog on its own, so a false from
        // confirm keeps it open.
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> inputDialog.onConfirm());
        // init runs last, when the editor and all handlers are in place.
        callback.init(inputDialog);

        return inputDialog;
    }

    protected byte mResult = 0;
    public final AlertDialog mDialog;
    public final Callback mCallback;
    public final EditText mEditor;

    protected DzInputDialog(AlertDialog dlg, Callback callback, EditText editor) {
        mDialog = dlg;
        mCallback = callback;
        mEditor = editor;
        DzSoftInput.show(mEditor);
    }

    /**
     * Ignored once an outcome is set. Accepting sets mResult to 1 before dismiss, so the dismiss
     * listener's onCancel returns early; rejecting keeps the dialog and puts focus back on the
     * editor.
     */
    protected void onConfirm() {
        if (mResult != 0) {
            return;
        }

        if (mCallback.confirm(this)) {
            mResult = 1;
            hideSoftInput();
            mDialog.dismiss();
        } else {
            mEditor.requestFocus();
        }
    }

    /**
     * Ignored once an outcome is set. This makes the cancel button and the dismiss listener that
     * follows it call Callback.cancel only once.
     */
    protected void onCancel() {
        if (mResult != 0) {
            return;
        }

        mResult = 2;
        hideSoftInput();
        mCallback.cancel(this);
    }

    protected void hideSoftInput() {
        // Leaves the window layout unadjusted while the keyboard closes.
        mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        DzSoftInput.hide(mEditor);
    }
}
