/*
 * Lets main-screen tab fragments react to the current printer. A handler is registered with
 * DzPrinterManager.piCurrChanged in onCreate and removed in onDestroy. While registered, it turns
 * change, state and connected messages into calls to onPrinterReady or onPrinterUnavailable, which
 * subclasses override.
 */
package com.syrovia.weidacore.base;

import android.os.Bundle;
import android.os.Handler;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.view.DzFragment;
import com.syrovia.view.ViewHandlers;

/**
 * 主界面各标签页的基类：在Fragment存在期间接收当前打印机的变化（onPrinterReady、onPrinterUnavailable）。
 */
public class MyBaseFragment extends DzFragment {

    /**
     * All three message kinds take the same path, and the disconnected check decides which hook
     * runs. Other what values are ignored, and returning false leaves the message unconsumed.
     */
    protected final Handler printerHandler = ViewHandlers.createHandler(msg -> {
        switch (msg.what) {
            case DzPrinterManager.WhatCurrPrinterChanged:
            case DzPrinterManager.WhatCurrPrinterStateChanged:
            case DzPrinterManager.WhatCurrPrinterConnectedOK:
                if (DzPrinterManager.isCurrPrinterDisconnected()) {
                    onPrinterUnavailable();
                } else {
                    onPrinterReady(DzPrinterManager.getCurrPrinter());
                }
                break;
        }
        return false;
    });

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DzPrinterManager.piCurrChanged.addHandler(printerHandler);
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the handler stays
        // attached only for the fragment's life.
        DzPrinterManager.piCurrChanged.removeHandler(printerHandler);
        super.onDestroy();
    }

    public void onPrinterReady(DzPrinterInfo printer) {
    }

    public void onPrinterUnavailable() {
    }
}
