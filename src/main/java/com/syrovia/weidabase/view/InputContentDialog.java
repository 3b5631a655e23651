/*
 * Builds a full-width, top-anchored dialog holding an edit box and up to three text buttons, each
 * of which reports its index, the edit box and the box's current text to one listener. The Builder
 * setters only store values. create() inflates the layout, applies those values and keeps the
 * dialog and edit box in fields. dismiss, setContent, clearContent, showSoftInput and the click
 * handlers read those fields later, so they act on nothing until create has run. Clicks never
 * dismiss the dialog themselves; the caller does that through the builder's dismiss.
 */
package com.syrovia.weidabase.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syrovia.common.DzHelp;
import app.editor.actions.TextApplier;
import com.syrovia.view.DzSoftInput;
import com.syrovia.weidabase.R;

public class InputContentDialog extends Dialog {

    public InputContentDialog(Context context) {
        super(context);
    }

    public InputContentDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Used for resource text, the inflater, the size lookup and the keyboard service, so it
         * must stay valid for the dialog's lifetime.
         */
        private final Context context;
        private TextApplier.TextCallback listener;
        /**
         * Set only by create and read by dismiss; a second create replaces it, so dismiss then
         * reaches only the newest dialog.
         */
        private InputContentDialog dialog;
        private OnDialogButtonClickedListener mListener;
        /**
         * Stays null until create runs, which is why setContent, clearContent and
         * getEditTextContent check it first.
         */
        private EditText editText;
        private String hint;
        private String positiveButtonText;
        private String neutralButtonText;
        private String negativeButtonText;
        /**
         * Zero unless set; create may lower it in place to the height cap.
         */
        private int minHeight;
        private View contentView;

        public Builder(Context context, TextApplier.TextCallback listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setMessage(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setMessage(int message) {
            // The cast to String needs the resource to be unstyled text, because getText can
            // return a styled CharSequence that is not a String.
            this.hint = (String) context
                    .getText(message);
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButtonContent(int positiveButtonText) {
            this.positiveButtonText = (String) context
                    .getText(positiveButtonText);
            return this;
        }

        public Builder setNeutralButtonContent(int neutralButtonText) {
            this.neutralButtonText = (String) context
                    .getText(neutralButtonText);
            return this;
        }

        public Builder setNegativeButtonContent(int negativeButtonText) {
            this.negativeButtonText = (String) context
                    .getText(negativeButtonText);
            return this;
        }

        public Builder setOnDialogButtonClickedListener(OnDialogButtonClickedListener listener) {
            this.mListener = listener;
            return this;
        }

        public Builder setEditAreaMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public InputContentDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            dialog = new InputContentDialog(context, R.style.InputContentDialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            final Window dialogWindow = dialog.getWindow();
            // Anchors the window to the top of the screen; the next lines stretch its width to
            // match the parent.
            dialogWindow.setGravity(Gravity.TOP);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setAttributes(lp);
            editText = (EditText) layout.findViewById(R.id.edittext_view);
            // The cap is 30% of whatever DzHelp.getHeight returns, truncated to an int. If it
            // returns 2000, the cap is 600, and a requested minimum of 800 is cut to 600.
            int maxHeight = (int) (DzHelp.getHeight(context) * 0.3);
            // This writes back into the builder field, so a later create starts from the clamped
            // value.
            if (minHeight > maxHeight)
                minHeight = maxHeight;
            editText.setMinHeight(minHeight);
            editText.setMaxHeight(maxHeight);
            TextView btcancel = (TextView) layout.findViewById(R.id.cancel_view);
            // The positive text goes on cancel_view and reports index 0. The neutral text goes on
            // clear_view and reports 1, and the negative text goes on confirm_view and reports 2.
            if (positiveButtonText != null) {
                btcancel.setText(positiveButtonText);
                btcancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Without a listener the click is ignored. The text is read at click time,
                        // so it reflects the latest typing.
                        if (null != mListener)
                            mListener.onDialogButtonClicked(0, editText, getEditTextContent());
                    }
                });
            } else {
                // if no button text just set the visibility to GONE
                btcancel.setVisibility(View.GONE);
            }
            TextView btclear = (TextView) layout.findViewById(R.id.clear_view);
            if (neutralButtonText != null) {
                btclear.setText(neutralButtonText);
                btclear.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null != mListener)
                            mListener.onDialogButtonClicked(1, editText, getEditTextContent());
                    }
                });
            } else {
                // if no button text just set the visibility to GONE
                btclear.setVisibility(View.GONE);
            }

            TextView btconfirm = (TextView) layout.findViewById(R.id.confirm_view);
            if (negativeButtonText != null) {
                btconfirm.setText(negativeButtonText);
                btconfirm.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (null != mListener)
                            mListener.onDialogButtonClicked(2, editText, getEditTextContent());
                    }
                });
            } else {
                // if no button text just set the visibility to GONE
                btconfirm.setVisibility(View.GONE);
            }

            if (hint != null) {
                // show the message as the hint of the edit box
                editText.setHint(hint);
            }

            /**
             * Set the Content View for the Dialog
             */
            dialog.setContentView(layout);

            // dialog is not canceled on touch outside
            dialog.setCanceledOnTouchOutside(false);

            return dialog;
        }

        public void dismiss() {
            // Before create has run there is no dialog, and this does nothing.
            if (dialog != null) {
                /* 隐藏软键盘 */
                Context mContext = context;
                // The keyboard is hidden first because it needs the focused view's window token,
                // which belongs to the dialog's window that is about to close. Nothing is hidden
                // if focus is not on an EditText.
                View mView = dialog.getCurrentFocus();
                if (mView instanceof EditText) {
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mView.getWindowToken(), 0);
                }
                dialog.dismiss();
            }
        }

        public void setContent(String content) {
            if (editText != null) {
                editText.setText(content);
            }
        }

        public void clearContent() {
            if (editText != null) {
                editText.setText("");
            }
        }

        public void showSoftInput() {
            // This passes the edit box as it stands, which is null before create.
            DzSoftInput.show(editText);
        }

        private String getEditTextContent() {
            // Falls back to an empty string when the edit box does not exist yet.
            String content = "";
            if (editText != null)
                content = editText.getText().toString();
            return content;
        }

    }

    public interface OnDialogButtonClickedListener {
        /**
         * which is 0, 1 or 2 according to the button mapping set up in create.
         */
        void onDialogButtonClicked(int which, EditText editText, String content);
    }

}
