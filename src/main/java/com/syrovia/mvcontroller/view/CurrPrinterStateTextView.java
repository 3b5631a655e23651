/*
 * A text view that shows the current printer: a generic "printer" label when no printer is
 * connected, the device name when it is connected and idle, or the name with its status in
 * parentheses in red when the status is non-zero. The text is refreshed only when the view becomes
 * visible. isFocused always reports true, and focus and window-focus losses are not passed to the
 * superclass, so TextView behaviour that depends on focus stays on.
 */
package com.syrovia.mvcontroller.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.StringUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ResourceUtils;

import app.res5.StringResources;

public class CurrPrinterStateTextView extends AppCompatTextView {
    /**
     * Captured from the text colour the view had at construction, normally the one set in XML.
     */
    private int normalColor;
    private int warningColor;

    /**
     * Picks the label and colour from DzPrinterManager in three cases, then applies them only if
     * the label differs from what is shown.
     */
    private void updateStateText() {
        String printerName;
        int color;
        IDzPrinter.PrinterState state = DzPrinterManager.getCurrPrinterState();
        // Both Connected and Connected2 count as connected; every other state shows the generic
        // label.
        if (state != IDzPrinter.PrinterState.Connected && state != IDzPrinter.PrinterState.Connected2) {
            printerName = ResourceUtils.getString(StringResources.wdvc_str_printer);
            color = normalColor;
        } else {
            DzPrinterInfo info = DzPrinterManager.getCurrPrinter();
            if (info == null) {
                printerName = ResourceUtils.getString(StringResources.wdvc_str_printer);
                color = normalColor;
            } else {
                printerName = info.getShownDeviceName();
                // Status 0 is treated as normal; any other value turns the text red and appends
                // the status, giving for example "Name(status text)".
                if (info.mPrinterStatus == 0) {
                    color = normalColor;
                } else {
                    color = warningColor;
                    printerName = String.format("%s(%s)", printerName, info.getPrinterStatus());
                }
            }
        }

        // If the shown text is non-blank and loosely equal to the new label, it returns early, so
        // the colour is not reapplied either.
        if (!StringUtils.isBlank(getText().toString()) && StringUtils.equalsLoose(printerName, getText().toString())) {
            return;
        }
        setText(printerName);
        setTextColor(color);
    }

    /**
     * Passes a null context and skips initColors, so both colour fields keep their default of 0.
     */
    protected CurrPrinterStateTextView() {
        super(null);
    }

    public CurrPrinterStateTextView(Context context) {
        this(context, null);
    }

    public CurrPrinterStateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initColors();
    }

    /**
     * Must run after super has applied the attributes, so that getCurrentTextColor returns the
     * styled colour.
     */
    private void initColors() {
        normalColor = getCurrentTextColor();
        warningColor = Color.RED;
    }

    @Override
    public boolean isFocused() {
        // Always reports focus, whatever the real focus state is.
        return true;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Only focus gains reach the superclass; losses are dropped.
        if (focused) {
            super.onFocusChanged(true, direction, previouslyFocusedRect);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // This is the only trigger for updateStateText here, so the label changes only when the
        // view becomes visible again.
        if (visibility == View.VISIBLE) {
            updateStateText();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // As with onFocusChanged, only gaining window focus is forwarded.
        if (hasWindowFocus) {
            super.onWindowFocusChanged(true);
        }
    }
}
