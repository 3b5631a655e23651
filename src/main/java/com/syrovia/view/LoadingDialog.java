/*
 * Shows a dialog built from the dialog_loadprogress layout, whose optional message line is filled
 * in onCreate and hidden when the message is null.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import app.resources2.LayoutRes;

/**
 * 加载进度对话框
 */
public class LoadingDialog extends Dialog {

    private String message;

    private final boolean cancelable;

    public LoadingDialog(Context context, String message, boolean cancelable) {
        super(context, StyleRes.LoadProgressDialog);
        this.message = message;
        this.cancelable = cancelable;
    }

    private TextView messageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(LayoutRes.dialog_loadprogress);

        messageView = (TextView) findViewById(ViewIds.tv_message);

        // The cancelable flag governs only touches outside the window; the back key keeps the
        // Dialog default cancel behavior.
        setCanceledOnTouchOutside(cancelable);

        ViewUtils.setTextContent(messageView, message);
        messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

    private final Handler handler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // messageView stays null until onCreate has run, so a message arriving earlier does
            // nothing instead of throwing.
            if ((msg.what == 0) && (messageView != null)) {
                messageView.setVisibility(message != null ? View.VISIBLE : View.GONE);
                messageView.setText(message);
            }
            return true;
        }
    });
}
