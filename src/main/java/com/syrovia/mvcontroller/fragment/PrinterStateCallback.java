package com.syrovia.mvcontroller.fragment;

import android.os.Handler;
import android.os.Message;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.view.ViewHandlers;

/**
 * Receives current-printer change messages for the fragment and turns them into state-change
 * handling plus at most one list refresh per 100 ms burst.
 */
class PrinterStateCallback implements Handler.Callback {
    final PrinterListFragment fragment;
    boolean postPending;

    PrinterStateCallback(PrinterListFragment fragment) {
        this.fragment = fragment;
        this.postPending = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DzPrinterManager.WhatCurrPrinterStateChanged:
                // Only the state change carries a state transition, with the old state in arg1 and
                // the new one in arg2. After handling it, control falls through so that it also
                // schedules the list refresh.
                fragment.onPrinterStateChanged(IDzPrinter.PrinterState.fromCode(msg.arg1), IDzPrinter.PrinterState.fromCode(msg.arg2));
                // fall through
            case DzPrinterManager.WhatCurrPrinterChanged:
            case DzPrinterManager.WhatCurrPrinterParamChanged:
                if (!postPending) {
                    postPending = true;
                    final PrinterStateCallback self = this;

                    // Coalesces bursts of these messages into one refresh 100 ms later;
                    // postPending blocks further posts until the pending one runs and clears the
                    // flag.
                    ViewHandlers.getMainHandler().postDelayed(() -> {
                        DzPrinterInfo info = DzPrinterManager.getCurrPrinter();
                        if (info == null) {
                            self.fragment.refreshPrinterList();
                        } else {
                            // A current printer that is still connecting or already disconnected
                            // is shown like no printer at all. Only the other states also dismiss
                            // the loading dialog through onCurrentPrinterReady.
                            switch (DzPrinterManager.getCurrPrinterState()) {
                                case Connecting:
                                case Disconnected:
                                    self.fragment.refreshPrinterList();
                                    break;
                                default:
                                    self.fragment.onCurrentPrinterReady();
                                    break;
                            }
                        }
                        self.postPending = false;
                    }, 100L);
                }
                // Returns false so the message is not reported as consumed by this callback.
                return false;
            default:
                return false;
        }
    }
}
