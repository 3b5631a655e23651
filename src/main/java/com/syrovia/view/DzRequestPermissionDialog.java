/*
 * Shows a permission prompt with a title, a message and two option buttons whose texts and colours
 * can be configured. Constructors and setters only store values. onCreate inflates the layout,
 * finds the views and applies the stored state once through updateView, so later changes to text,
 * colours or cancelability do not reach the views. Clicks on each button are forwarded to
 * OnItemClickListener and do not dismiss the dialog themselves.
 */
package com.syrovia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class DzRequestPermissionDialog extends Dialog {

    private TextView tv_title, tv_msg;
    private TextView options1,options2;

    private String mTitle, mMessage;
    private OnItemClickListener mOnItemClickListener;
    private boolean mCanCancel;

    private  String optionsText1,optionsText2;
    /**
     * These resource colours apply only if no setter replaces them before onCreate.
     */
    private int optionsText1BgColor=ResourceUtils.getColor(R.color.iOS_background_color),
            optionsText2BgColor=ResourceUtils.getColor(R.color.MY_BASE_COLOR),
            optionsText1TextColor=ResourceUtils.getColor(R.color.MY_DARKGRAY_COLOR),
            optionsText2TextColor=ResourceUtils.getColor(R.color.DZ_WHITE_COLOR);

    public DzRequestPermissionDialog(Context context) {
        // Title, message and listener start null and the dialog is not cancelable; option texts
        // stay null unless set.
        this(context, null, null, null);
    }

    @SuppressWarnings("unused")
    public DzRequestPermissionDialog(Context context, String title, String message, OnItemClickListener onItemClickListener) {
        this(context, title, message, onItemClickListener, false);
    }

    public DzRequestPermissionDialog(Context context, String title, String message, OnItemClickListener onItemClickListener,
                                     boolean canCancel) {
        super(context, R.style.AlertActivity_AlertStyle);
        mTitle = title;
        mMessage = message;
        mOnItemClickListener = onItemClickListener;
        // Stored only; updateView reads it to set both back-key and outside-touch cancelling.
        mCanCancel = canCancel;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMessage() {
        return mMessage;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public boolean isCanCancel() {
        return mCanCancel;
    }

    /**
     * Taking a String makes this an overload of Dialog.setTitle(CharSequence), not an override: a
     * String argument only stores the text for the title view and leaves the window title alone.
     */
    public void setTitle(String title) {
        mTitle = title;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setCanCancel(boolean canCancel) {
        mCanCancel = canCancel;
    }

    public String getOptionsText1() {
        return optionsText1;
    }

    public void setOptionsText1(String optionsText1) {
        this.optionsText1 = optionsText1;
    }

    public String getOptionsText2() {
        return optionsText2;
    }

    public void setOptionsText2(String optionsText2) {
        this.optionsText2 = optionsText2;
    }

    public int getOptionsText1BgColor() {
        return optionsText1BgColor;
    }

    public void setOptionsText1BgColor(int optionsText1BgColor) {
        this.optionsText1BgColor = optionsText1BgColor;
    }

    public int getOptionsText2BgColor() {
        return optionsText2BgColor;
    }

    public void setOptionsText2BgColor(int optionsText2BgColor) {
        this.optionsText2BgColor = optionsText2BgColor;
    }

    public int getOptionsText1TextColor() {
        return optionsText1TextColor;
    }

    public void setOptionsText1TextColor(int optionsText1TextColor) {
        this.optionsText1TextColor = optionsText1TextColor;
    }

    public int getOptionsText2TextColor() {
        return optionsText2TextColor;
    }

    public void setOptionsText2TextColor(int optionsText2TextColor) {
        this.optionsText2TextColor = optionsText2TextColor;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_check_permission);

        initView();
        updateView();
    }

    private void updateView() {
        DzView.setViewContent(tv_title, mTitle);
        DzView.setViewContent(tv_msg, mMessage);
        // Both calls use the same flag, so the dialog can be cancelled by both the back key and an
        // outside touch, or by neither.
        setCanceledOnTouchOutside(isCanCancel());
        setCancelable(isCanCancel());

        DzView.setViewContent(options1, optionsText1);
        // ColorStateList.valueOf applies the same tint in every view state.
        options1.setBackgroundTintList(ColorStateList.valueOf(optionsText1BgColor));
        options1.setTextColor(optionsText1TextColor);
        options1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so one set after creation is still used;
                // with none set, clicks do nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnOptions1ClickListener();
                }
            }
        });

        DzView.setViewContent(options2, optionsText2);
        options2.setBackgroundTintList(ColorStateList.valueOf(optionsText2BgColor));
        options2.setTextColor(optionsText2TextColor);

        options2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.OnOptions2ClickListener();
                }
            }
        });
    }
    private void initView() {
        tv_title = findViewById(R.id.title);
        tv_msg = findViewById(R.id.message);
        options1 = findViewById(R.id.options1);
        options2 = findViewById(R.id.options2);
    }

    /**
     * OnOptions1ClickListener runs when options1 is clicked and OnOptions2ClickListener when
     * options2 is; the dialog stays open unless the implementation closes it.
     */
    public interface OnItemClickListener {
        void OnOptions1ClickListener();

        void OnOptions2ClickListener();
    }

}
