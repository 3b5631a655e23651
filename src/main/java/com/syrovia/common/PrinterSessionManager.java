package com.syrovia.common;

import android.app.Activity;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.printer.IDzPrinter.PrinterState;

/**
 * The printer session of a screen that prints a job on its own (the shared print job): attaching
 * reconnects the last printer when none is connected; clearing ends the session's hold on the screen.
 */
public class PrinterSessionManager {

    private static final PrinterSessionManager sInstance = new PrinterSessionManager();

    private Activity mActivity;

    public static PrinterSessionManager getInstance() {
        return sInstance;
    }

    public void attach(Activity activity) {
        mActivity = activity;
        // Any state but Connected, connecting included, starts a reconnect.
        if (DzPrinterManager.getCurrPrinterState() != PrinterState.Connected) {
            DzPrinterManager.connectLastPrinter(activity);
        }
    }

    public void clear() {
        // Drops the reference so the screen is not held after it ends.
        mActivity = null;
    }
}
