/*
 * Loading dialog with an optional message line, shown when the message is non-null and hidden when
 * it is null. The text can be changed after creation with setMessage. onCreate binds the text view
 * and applies the message given to the constructor.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

//加载数据时候的滚动条
public class LoadProgressDialog extends Dialog {

    private TextView textView;
    private String message;
    private final boolean canCancel;

    /**
     * What == 0 is the only message handled. It shows the current message and sets the view's
     * visibility from it, and it does nothing until onCreate has set textView.
     */
    private final Handler handler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (textView != null) {
                        textView.setVisibility(message != null ? View.VISIBLE : View.GONE);
                        textView.setText(message);
                    }
                    break;
            }
            return true;
        }
    });

    public LoadProgressDialog(Context context, String message) {
        // Defaults to letting a touch outside the dialog cancel it.
        this(context, message, true);

    }
    public LoadProgressDialog(Context context, String message, boolean canCancel) {
        super(context, R.style.LoadProgressDialog);
        this.message = message;
        this.canCancel = canCancel;
    }

     /**
      * Before onCreate the handler skips the update, but the new value is still stored and applied
      * when onCreate runs.
      */
     public void setMessage(String message) {
        this.message = message;
        handler.sendEmptyMessage(0);
     }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loadprogress);
        textView = (TextView) findViewById(R.id.tv_message);
        // canCancel only controls cancelling by a touch outside the dialog.
        setCanceledOnTouchOutside(canCancel);
        DzView.setViewContent(textView, message);
        if (message != null) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }
}
