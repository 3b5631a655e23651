/*
 * Shows a dialog with either a text message or a page-based print progress bar, plus a negative
 * and a positive button. Public setters store new text, colours, listeners or page counts and post
 * an empty message to one of four handlers, each of which refreshes only its own views. onCreate
 * finds the views and applies the whole stored state once, so values set before creation take
 * effect then. Showing a message hides the progress layout, and a progress update hides the
 * message.
 */
package com.syrovia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syrovia.common.DzObjectsUtils;
import com.syrovia.printer.view.R;

public class DzPrintProgressDialog extends AlertDialog {

    /**
     * Null until onCreate runs initView(); the handlers check for null to skip updates that arrive
     * earlier.
     */
    private TextView message, negativeButton, positiveButton;
    private LinearLayout progressLayout;

    private TextView printProgress;
    private ProgressBar progressBar;

    /**
     * Both start at 100, so a first setPrintProgress(100, 100) counts as no change and posts
     * nothing.
     */
    private int mCurrentPage = 100, mTotalPage = 100;

    /**
     * Held as Object and handed unchanged to DzView.setViewContent for display.
     */
    private Object mMessage;
    private Object mNegativeButtonText;
    private Object mPositiveButtonText;

    private int messageTextColor = ResourceUtils.getColor(R.color.iOS_dark_color);
    private int negativeButtonTextColor = ResourceUtils.getColor(R.color.iOS_gray_color);
    private int positiveButtonTextColor = ResourceUtils.getColor(R.color.iOS_dark_color);

    private View.OnClickListener onNegativeButtonClickListener = null;
    private View.OnClickListener onPositiveButtonClickListener = null;

    public DzPrintProgressDialog(Context context, Object progressMessage, Object negativeButtonText, Object positiveButtonText) {
        super(context, R.style.DzPrintProgressDialog);
        mMessage = progressMessage;
        mNegativeButtonText = negativeButtonText;
        mPositiveButtonText = positiveButtonText;
    }

    public DzPrintProgressDialog(Context context, Object progressMessage) {
        // Supplies a cancel-labelled negative button and no positive button text.
        this(context, progressMessage, ResourceUtils.getString(R.string.DzCommon_cancel), null);
    }

    public void setProgressMessage(Object msg) {
        if (!DzObjectsUtils.equals(msg, mMessage)) {
            mMessage = msg;
            // Messages are handled after onCreate has found the views; a post before the dialog is
            // created is skipped, and onCreate applies the stored state instead.
            notifyMessageChangedHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Only a changed colour posts an update, and that update re-applies the message text as well
     * as its colour.
     */
    public void setMessageTextColor(int color) {
        if (color != messageTextColor) {
            messageTextColor = color;
            notifyMessageChangedHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Posts on every call, even when text and listener are unchanged. A null listener leaves any
     * listener already set on the button in place.
     */
    public void setNegativeButton(Object text, View.OnClickListener listener) {
        mNegativeButtonText = text;
        onNegativeButtonClickListener = listener;
        notifyNegativeButtonChangedHandler.sendEmptyMessage(0);
    }

    public void setNegativeButtonTextColor(int color) {
        if (color != negativeButtonTextColor) {
            negativeButtonTextColor = color;
            notifyNegativeButtonChangedHandler.sendEmptyMessage(0);
        }
    }

    public void setPositiveButton(Object text, View.OnClickListener listener) {
        mPositiveButtonText = text;
        onPositiveButtonClickListener = listener;
        notifyPositiveButtonChangedHandler.sendEmptyMessage(0);
    }

    public void setPositiveButtonTextColor(int color) {
        if (color != positiveButtonTextColor) {
            positiveButtonTextColor = color;
            notifyPositiveButtonChangedHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Stores the pages and posts when either count changes; the handler shows currentPage out of
     * totalPage, with totalPage as the bar's maximum.
     */
    public void setPrintProgress(int currentPage, int totalPage) {
        if (currentPage != mCurrentPage || totalPage != mTotalPage) {
            mCurrentPage = currentPage;
            mTotalPage = totalPage;
            notifyPrintProgressChangedHandler.sendEmptyMessage(0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_print_progress);

        initView();
        updateView();
    }

    /**
     * Unlike the handlers, this applies text without changing visibility and leaves the progress
     * views alone, so the layout's own visibility holds until the first posted update.
     */
    private void updateView() {
        DzView.setViewContent(message, mMessage);
        message.setTextColor(messageTextColor);

        DzView.setViewContent(negativeButton, mNegativeButtonText);
        negativeButton.setTextColor(negativeButtonTextColor);
        if (onNegativeButtonClickListener != null) {
            negativeButton.setOnClickListener(onNegativeButtonClickListener);
        }
        DzView.setViewContent(positiveButton, mPositiveButtonText);
        positiveButton.setTextColor(positiveButtonTextColor);
        if (onPositiveButtonClickListener != null) {
            positiveButton.setOnClickListener(onPositiveButtonClickListener);
        }
    }

    private void initView() {
        message = findViewById(R.id.message);
        negativeButton = findViewById(R.id.negativeButton);
        positiveButton = findViewById(R.id.positiveButton);
        progressLayout = findViewById(R.id.progressLayout);
        printProgress = findViewById(R.id.printProgress);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Hiding the progress layout first means a new message replaces any visible progress. The
     * message view is hidden when setViewContent returns false for the stored value.
     */
    private Handler notifyMessageChangedHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (message == null) {
                return true;
            }
            progressLayout.setVisibility(View.GONE);
            message.setVisibility(DzView.setViewContent(message, mMessage) ? View.VISIBLE : View.GONE);
            message.setTextColor(messageTextColor);
            return true;
        }
    });

    private Handler notifyNegativeButtonChangedHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (negativeButton == null) {
                return true;
            }
            negativeButton.setVisibility(DzView.setViewContent(negativeButton, mNegativeButtonText) ? View.VISIBLE : View.GONE);
            negativeButton.setTextColor(negativeButtonTextColor);
            if (onNegativeButtonClickListener != null) {
                negativeButton.setOnClickListener(onNegativeButtonClickListener);
            }
            return true;
        }
    });

    private Handler notifyPositiveButtonChangedHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (positiveButton == null) {
                return true;
            }
            positiveButton.setVisibility(DzView.setViewContent(positiveButton, mPositiveButtonText) ? View.VISIBLE : View.GONE);
            positiveButton.setTextColor(positiveButtonTextColor);
            if (onPositiveButtonClickListener != null) {
                positiveButton.setOnClickListener(onPositiveButtonClickListener);
            }
            return true;
        }
    });

    private Handler notifyPrintProgressChangedHandler = ViewHandlers.createHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (printProgress == null) {
                return true;
            }
            // message is assigned in the same initView() call as printProgress, so it is non-null
            // once the check above passes.
            message.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);

            // Formats both page numbers into the progress string; for page 3 of 10 the bar then
            // gets max 10 and progress 3.
            printProgress.setText(ResourceUtils.getString(
                    R.string.dzp_message_print_progress,
                    mCurrentPage, mTotalPage
            ));
            // setMax comes before setProgress because ProgressBar clamps progress to the current
            // maximum; with an old max of 5, progress 8 set first would be cut to 5.
            progressBar.setMax(mTotalPage);
            progressBar.setProgress(mCurrentPage);
            return true;
        }
    });
}
