/*
 * Base for the main screen that turns two broadcasts into hooks subclasses can override. Printer
 * messages from DzPrinterManager.piCurrChanged become onPrinterReady or onPrinterUnavailable.
 * WhatRefreshLabelView from ProductInfoManager.piProductInfoChanged becomes onLayoutChanged. Both
 * handlers are registered in onCreate and removed in onDestroy.
 */
package com.syrovia.weidacore.base;

import android.os.Bundle;
import android.os.Handler;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.productInfo.ProductInfoManager;
import com.syrovia.view.DzMainActivity;
import com.syrovia.view.ViewHandlers;

/**
 * 主程序主界面的基类：与MyActivity一样接收当前打印机的变化（onPrinterReady、onPrinterUnavailable）与标签显示的刷新（onLayoutChanged）。
 */
public class MyMainActivity extends DzMainActivity {

    protected final Handler printerHandler = ViewHandlers.createHandler(msg -> {
        switch (msg.what) {
            case DzPrinterManager.WhatCurrPrinterChanged:
            case DzPrinterManager.WhatCurrPrinterStateChanged:
            case DzPrinterManager.WhatCurrPrinterConnectedOK:
                // The printer is read before the disconnected check, but it is passed on only when
                // the printer is connected.
                DzPrinterInfo printer = DzPrinterManager.getCurrPrinter();
                if (DzPrinterManager.isCurrPrinterDisconnected()) {
                    onPrinterUnavailable();
                } else {
                    onPrinterReady(printer);
                }
                break;
        }
        return false;
    });

    /**
     * 耗材（标签纸）信息变化或打开了识别出的标签时，刷新标签的显示。
     */
    protected final Handler productInfoHandler = ViewHandlers.createHandler(msg -> {
        // Any other product-info message is ignored.
        if (msg.what == ProductInfoManager.WhatRefreshLabelView) {
            onLayoutChanged();
        }
        return false;
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DzPrinterManager.piCurrChanged.addHandler(printerHandler);
        ProductInfoManager.piProductInfoChanged.addHandler(productInfoHandler);
    }

    @Override
    protected void onDestroy() {
        // Handlers are removed in the reverse order of registration, before super.onDestroy.
        ProductInfoManager.piProductInfoChanged.removeHandler(productInfoHandler);
        DzPrinterManager.piCurrChanged.removeHandler(printerHandler);
        super.onDestroy();
    }

    public void onPrinterReady(DzPrinterInfo printer) {
    }

    public void onPrinterUnavailable() {
    }

    /**
     * 标签的显示布局需要刷新，由子类覆盖。
     */
    public void onLayoutChanged() {
    }

    public boolean shouldShowBackText() {
        return false;
    }

    @Override
    public boolean showBackText() {
        // Subclasses choose the back text by overriding shouldShowBackText, which returns false by
        // default.
        return shouldShowBackText();
    }
}
