/*
 * Shows the current printer's name in a single-line, endlessly scrolling label and keeps it in
 * step with the printer manager. While the view is attached, a handler registered with the
 * manager's change notifier refreshes the text on printer, state or parameter changes. Detaching
 * unregisters that handler, so a later attach registers a fresh one. Becoming visible also
 * refreshes the label. A connected printer with a nonzero status shows that status in the error
 * color; otherwise the name or the generic printer string appears in the normal color.
 */
package com.syrovia.cloud.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.common.DzString;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.wdcloud.R;

public class CurrPrinterStateTextView extends AppCompatTextView {

    private int normalTextColor = Color.WHITE;
    private int errorTextColor = Color.RED;

    public CurrPrinterStateTextView(Context context) {
        this(context, null);
    }

    public CurrPrinterStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttribute(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        setSingleLine(true);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A count of -1 repeats the marquee without limit.
        setMarqueeRepeatLimit(-1);
        addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Refreshes at once so the label is current before the first change message
                // arrives.
                updatePrinterValue();
                mCurrPrinterChangedHandler = ViewHandlers.createHandler(msg -> {
                    switch (msg.what) {
                        case DzPrinterManager.WhatCurrPrinterChanged:
                        case DzPrinterManager.WhatCurrPrinterStateChanged:
                        case DzPrinterManager.WhatCurrPrinterParamChanged:
                            updatePrinterValue();
                            break;
                        default:
                            break;
                    }
                    // Every message counts as handled, including ones not listed above.
                    return true;
                });
                DzPrinterManager.piCurrChanged.registerReceiver(mCurrPrinterChangedHandler);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // The null check and reset keep a second detach from unregistering twice.
                if (mCurrPrinterChangedHandler != null) {
                    DzPrinterManager.piCurrChanged.unregisterReceiver(mCurrPrinterChangedHandler);
                    mCurrPrinterChangedHandler = null;
                }
            }
        });
    }

    private Handler mCurrPrinterChangedHandler;

    private void initAttribute(Context context, AttributeSet attrs) {
        // Colors left out of the XML keep the white and red field defaults.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CurrPrinterStateTextView);
        normalTextColor = ta.getColor(R.styleable.CurrPrinterStateTextView_normalTextColor, normalTextColor);
        errorTextColor = ta.getColor(R.styleable.CurrPrinterStateTextView_errorTextColor, errorTextColor);
    }

    /**
     * Builds the label from the manager's current state. A connected printer gives its shown name,
     * and a nonzero status adds the status text in parentheses and switches to the error color,
     * e.g. name P1 becomes P1(status). No printer, or any other state, gives the generic printer
     * string.
     */
    private void updatePrinterValue() {
        String value = null;
        int color = normalTextColor;
        IDzPrinter.PrinterState printerState = DzPrinterManager.getCurrPrinterState();
        if (printerState == IDzPrinter.PrinterState.Connected || printerState == IDzPrinter.PrinterState.Connected2) {
            DzPrinterInfo printerInfo = DzPrinterManager.getCurrPrinter();
            if (printerInfo != null) {
                value = printerInfo.getShownDeviceName();
                if (printerInfo.mPrinterStatus != 0) {
                    value = String.format("%s(%s)", value, printerInfo.getPrinterStatus());
                    color = errorTextColor;
                }
            } else {
                value = ResourceUtils.getString(R.string.dzp_str_printer);
            }
        } else {
            value = ResourceUtils.getString(R.string.dzp_str_printer);
        }
        // Text and color change only when the label is blank or its text differs ignoring case, so
        // a color change with identical text is not applied.
        if (DzString.isTrimEmpty(getText().toString()) || !DzString.equalsIgnoreCase(value, getText().toString())) {
            setText(value);
            setTextColor(color);
        }
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            updatePrinterValue();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Losing focus never reaches the superclass, so focus moving elsewhere does not stop the
        // marquee.
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            super.onWindowFocusChanged(true);
        }
    }

    /**
     * TextView scrolls a MARQUEE ellipsis only while it reports focus or selection; always
     * answering true keeps the label scrolling without taking real focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
