/*
 * Turns current-printer messages into HelpFragment calls: clearPrinter when there is no printer or
 * it is connecting or disconnected, and refreshPrinter otherwise.
 */
package com.syrovia.weidacore.fragment;

import android.os.Handler;
import android.os.Message;

import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.view.ViewHandlers;

/**
 * Collapses bursts of current-printer messages into one reload, 100 ms after the first message of
 * the burst.
 */
class PrinterChangeCallback implements Handler.Callback {
    final HelpFragment fragment;
    /**
     * True while a delayed reload is queued; further printer messages in that window are ignored.
     */
    boolean pending;
    PrinterChangeCallback(HelpFragment fragment) {
        this.fragment = fragment;
        this.pending = false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case DzPrinterManager.WhatCurrPrinterChanged:
            case DzPrinterManager.WhatCurrPrinterStateChanged:
            case DzPrinterManager.WhatCurrPrinterParamChanged:
                if(!pending) {
                    this.pending = true;
                    // 等100毫秒后使用参数重新加载帮助页面
                    ViewHandlers.getMainHandler().postDelayed(() -> {
                        // The state is read when the delay ends, not when the message arrived, so
                        // the last state of a burst wins.
                        if(DzPrinterManager.getCurrPrinter() == null) {
                            fragment.clearPrinter();
                        } else {
                            switch (DzPrinterManager.getCurrPrinterState()) {
                                case Connecting:
                                case Disconnected:
                                    fragment.clearPrinter();
                                break;

                                default:
                                    fragment.refreshPrinter();
                                    break;
                            }
                        }
                        // Cleared after the fragment call, so the next message starts a new 100 ms
                        // window.
                        this.pending = false;
                    }, 100L);
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
