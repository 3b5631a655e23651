/*
 * Base screen that, from onCreate to onDestroy, listens to current-printer and consumable-info
 * broadcasts and turns them into overridable hooks. Printer changes, state changes and successful
 * connections all go through notifyPrinterState, which picks onPrinterUnavailable or
 * onPrinterReady; a label-view refresh message calls onLayoutChanged. Returning to the screen runs
 * onRestart before onResume, so refreshLabelOnBack fires first and refreshLabelOnResume right
 * after; a first start calls only the latter.
 */
package com.syrovia.weidacore.base;

import android.os.Bundle;
import android.os.Handler;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.cloud.productInfo.ProductInfoManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;

/**
 * 主程序各界面的基类：在界面存在期间接收当前打印机的变化（连接就绪时调用onPrinterReady，断开或不可用时调用onPrinterUnavailable）与标签显示的刷新（onLayoutChanged）。
 */
public class MyActivity extends DzActivity {

    /**
     * Only these three codes are acted on; any other code is ignored.
     */
    protected final Handler printerHandler = ViewHandlers.createHandler(msg -> {
        switch (msg.what) {
            case DzPrinterManager.WhatCurrPrinterChanged:
            case DzPrinterManager.WhatCurrPrinterStateChanged:
            case DzPrinterManager.WhatCurrPrinterConnectedOK:
                notifyPrinterState();
                break;
        }
        return false;
    });

    /**
     * 耗材（标签纸）信息变化或打开了识别出的标签时，刷新标签的显示。
     */
    protected final Handler productInfoHandler = ViewHandlers.createHandler(msg -> {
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
    protected void onResume() {
        super.onResume();
        refreshLabelOnResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshLabelOnBack();
    }

    @Override
    protected void onDestroy() {
        // Handlers are removed before super.onDestroy, in reverse order of registration, so the
        // broadcasters stop calling this screen once it is destroyed.
        ProductInfoManager.piProductInfoChanged.removeHandler(productInfoHandler);
        DzPrinterManager.piCurrChanged.removeHandler(printerHandler);
        super.onDestroy();
    }

    protected void notifyPrinterState() {
        // The current printer counts as ready whenever it is not reported disconnected.
        if (DzPrinterManager.isCurrPrinterDisconnected()) {
            onPrinterUnavailable();
        } else {
            onPrinterReady(DzPrinterManager.getCurrPrinter());
        }
    }

    /**
     * 当前打印机连接就绪。
     */
    public void onPrinterReady(DzPrinterInfo printer) {
    }

    /**
     * 当前打印机断开或不可用。
     */
    public void onPrinterUnavailable() {
    }

    /**
     * 标签的显示布局需要刷新，由子类覆盖。
     */
    public void onLayoutChanged() {
    }

    /**
     * 界面回到前台时刷新显示的标签，由子类覆盖。
     */
    public void refreshLabelOnResume() {
    }

    /**
     * 从其它界面返回本界面时刷新显示的标签，由子类覆盖。
     */
    public void refreshLabelOnBack() {
    }

    /**
     * 以确定结果返回数据并关闭界面。
     */
    public void setResultData(Object data) {
        confirm(data);
    }
}
