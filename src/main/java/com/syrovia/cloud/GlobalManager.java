/*
 * Supplies app-wide services to the label editor through GlobalManager2: font lookup, label-name
 * checks against the local account, and tracking of printer DPI. init must run once an activity
 * exists. It sizes labels from the screen density and subscribes a main-thread handler to
 * current-printer events, so the editor's DPI follows the connected printer. It also installs a
 * crash listener that posts a Crash.CrashRequest to the crash service. fini unsubscribes that same
 * handler, and one shared instance is built during static initialization.
 */
package com.syrovia.cloud;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import app.ids.StringIds;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountUtil;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.CrashHandler;
import com.syrovia.common.DzConfig;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.control.BaseControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.CmActivity;

import app.storage.AppPaths;
import app.storage.GlobalManager2;

public class GlobalManager implements GlobalManager2 {

    public static final String sPrivatePath;

    /**
     * The configured crash URL, or the built-in default when none is set, passes through
     * StringUtils.decodeAlphabet before use.
     */
    public static final String sCrashCloudURL = StringUtils.decodeAlphabet(DzConfig.getStringOr(StringIds.crash_cloud_url, StringUtils.decodeAlphabet("https://crashreport.example")));
    /**
     * Defaults to true when the config entry is absent.
     */
    public static final boolean sWebApiLanguage = DzConfig.getBooleanOr(StringIds.webapi_language, true);


    static {
        sPrivatePath = AppPaths.privatePath;
    }

    /**
     * Created after the static fields above, so sPrivatePath and the URLs are already set when its
     * instance fields, including the printer handler, are initialized.
     */
    public static final GlobalManager sGlobalManager = new GlobalManager();

    /**
     * Undoes the registration made in init by removing the same handler instance.
     */
    public void fini() {
        DzPrinterManager.piCurrChanged.removeHandler(mPrinterManagerHandler);
    }

    public String getFirstUnusedName(BaseControl ctl) {
        // The control argument is not used; the name comes from the local account's
        // checkLabelTemplateName called with a null name.
        return WdAccountConfiguration.getWdLocalAccount().checkLabelTemplateName(null);
    }

    @Override
    public Typeface getFontTypeface(BaseControl ctl, String fontName) {
        return FontManager.getFontTypeface(fontName);
    }


    @Override
    public void init(CmActivity activity) {
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        // The label display height is set from the screen density factor, for example 2.0 on a 320
        // dpi screen.
        LabelViewSettings.defaultInstance.setDisplayLabelHeight(displayMetrics.density);

        // 注册打印机状态变更通知
        registerPrinterChangedHandler(mPrinterManagerHandler);
        // Reads the printer state once now, because the handler only reacts to later change
        // events.
        updateCurrPrinter();

        // The listener builds the report when a crash is caught, so the remote account and client
        // identity are read at crash time.
        CrashHandler.exitAfterCrash(new CrashHandler.CrashInfoListener() {
            @Override
            public void onCrashInfo(String info, int level) {
                Crash.CrashRequest req = new Crash.CrashRequest();
                req.loginID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.shownLoginId();          // 登录账号
                req.clientID = WdAccountUtil.getClientID();            // 客户端ID
                req.clientType = WdAccountUtil.getClientType();        // 客户端类型
                req.clientVersion = WdAccountUtil.getClientVersion();  // 客户端版本
                req.appName = WdAccountUtil.getAppName();              // 应用程序名称
                req.appVersion = WdAccountUtil.getAppVersion();        // 应用程序版本
                req.printerSerialNo = WdAccountUtil.getPrinterSerialNo();
                req.detailInfo = info;                  // 错误详细信息
                req.flag = level;                    // 标识
                // Sent with a null completion callback, so the outcome is neither awaited nor
                // checked here.
                ApiResult.request(sCrashCloudURL + "/api/crash", req, Crash.CrashRequest.class, null);
            }
        });
    }

    public boolean isLabelNameUsed(BaseControl ctl, String labelName) {
        return WdAccountConfiguration.getWdLocalAccount().isLabelNameUsed(labelName);
    }

    public void registerPrinterChangedHandler(Handler handler) {
        // A null handler is ignored and one already registered is not added again, so calling init
        // twice does not deliver each event twice.
        if (handler != null) {
            HandlerRegistry handlers = DzPrinterManager.piCurrChanged;
            if (!handlers.containsHandler(handler)) {
                handlers.addHandler(handler);
            }
        }
    }

    @Override
    public boolean selectFont(BaseControl ctl, String fontName, GlobalManager2.SelectListener l) {
        // Returns false without offering a font choice, and the listener is never called.
        return false;
    }

    @Override
    public boolean selectFont(BaseControl ctl, String fontName, OnSelectionListener l) {
        // Same as the other overload: returns false and leaves the listener uncalled.
        return false;
    }

    /**
     * Returns false and leaves the listener uncalled.
     */
    public boolean selectFontHeight(BaseControl ctl, OnSelectionListener l) {
        return false;
    }

    protected void updateCurrPrinter() {
        DzPrinterInfo currPrinter = DzPrinterManager.getCurrPrinter();
        // With no printer, or a disconnected one, the DPI set by the last connected printer stays
        // in place.
        if (currPrinter != null && currPrinter.isConnected()) {
            LabelViewSettings.defaultInstance.setPrinterDpi(currPrinter.mPrinterDPI);
        }
    }

    ///**
     //* 处理打印机管理器的通知消息
     // */
    protected Handler mPrinterManagerHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Bound to the main looper, so updateCurrPrinter runs on the UI thread. All three
            // current-printer codes lead to a refresh, and any other code is ignored.
            switch (msg.what) {
                case DzPrinterManager.WhatCurrPrinterChanged:
                case DzPrinterManager.WhatCurrPrinterStateChanged:
                case DzPrinterManager.WhatCurrPrinterParamChanged:
                    // 打印机状态变更，更新当前打印机信息
                    updateCurrPrinter();
                    break;
            }
        }
    };

}
