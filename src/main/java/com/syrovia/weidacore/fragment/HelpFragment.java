/*
 * Shows a web help page whose address carries the chosen language and the serial of the current
 * printer, and reloads it when either changes. Each load clears the WebView cache and all cookies,
 * sets the WebView options, builds the query and loads it only when a network is available.
 * Printer change messages go through PrinterChangeCallback, which calls refreshPrinter or
 * clearPrinter; app state messages with what 4 and the refresh button both redraw the labels and
 * reload. The handlers are registered in onCreate and removed in onDestroy, while views are bound
 * in onCreateView, so any load before that returns early on a null webView.
 */
package com.syrovia.weidacore.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzBaseFragment;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.main.MainActivity;

import com.syrovia.net.DzNetUtil;

import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class HelpFragment extends DzBaseFragment {

    private TextView titleView;
    private TextView refreshView;
    private String printerSerialNo;
    private WebView webView;
    private MainActivity activity;


    /**
     * Messages on this handler go to PrinterChangeCallback, which debounces them and then calls
     * back into refreshPrinter or clearPrinter.
     */
    private final Handler printerHandler = ViewHandlers.create(new PrinterChangeCallback(this));

    private final Handler contentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 4:
                    refreshContentWidthLanguage();
                    break;
            }
        }
    };

    /**
     * With no current printer the serial is set to an empty string rather than left null, so the
     * URL built in loadHelpPage never contains the text null.
     */
    private void initData() {
        DzPrinterInfo currPrinter = DzPrinterManager.getCurrPrinter();
        if(currPrinter != null) {
            printerSerialNo = currPrinter.mDeviceName;
        } else {
            printerSerialNo = "";
        }
    }

    /**
     * CookieManager is shared by the whole process, so this removes the cookies of every WebView
     * in the app, not only this page's; flush writes the removal to storage.
     */
    private void clearWebCache() {
        if (webView != null) {
            webView.clearCache(true);
        }

        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    private void initViews(View v) {
        titleView = (TextView) v.findViewById(ViewIds.title_mainname);
        refreshView = (TextView) v.findViewById(ViewIds.help_refresh);
        refreshView.setOnClickListener(view ->{
            refreshContentWidthLanguage();
        });
        webView = (WebView) v.findViewById(ViewIds.help_webview);
    }

    /**
     * Unlike clearPrinter, this reloads nothing when no printer is current, so the last serial
     * stays in place.
     */
    final void refreshPrinter() {
        DzPrinterInfo currPrinter = DzPrinterManager.getCurrPrinter();
        if(currPrinter != null) {
            printerSerialNo = currPrinter.mDeviceName;
            loadHelpPage();
        }
    }

    final void clearPrinter() {
        printerSerialNo = "";
        loadHelpPage();
    }

    private void setLabels() {
        titleView.setText(ResourceUtils.getString(StringIds.DzCommon_help));
        refreshView.setText(ResourceUtils.getString(StringIds.DzCommon_refresh));
    }

    /**
     * Returns before onCreateView has bound the WebView. The settings and client are applied again
     * on every call, so each load uses the same configuration.
     */
    private void loadHelpPage() {
        if (webView == null) {
            return;
        }

        clearWebCache();
        WebSettings webSettings = webView.getSettings();

        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);


        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        WebViewClient client = new WebViewClient();
        webView.setWebViewClient(client);

        // The configured value is passed through StringUtils.decodeAlphabet before use; if no
        // value is configured, the empty default is passed instead.
        final String helpUrl = DzConfig.getStringOr(StringIds.wd_help_url, "");
        final String cUrl = StringUtils.decodeAlphabet(helpUrl);

        // The language falls back in three steps: the saved setting, then the system language when
        // the setting is AUTO, then en if the result is null. For example, AUTO on a system whose
        // Language code is fr gives language=fr.
        String langCode = "en";
        DzApplication.Language language = DzApplication.getSavedLanguage();

        if (language == DzApplication.Language.AUTO) {
            language = DzApplication.getSystemLanguage();
        }
        if (language != null) {
            langCode = language.code;
        }

        final String url = cUrl + "?language=" + langCode + "&printerSerialNo=" + printerSerialNo;
        // Without a network only a toast is shown and the current page stays. Otherwise loadUrl is
        // posted to the WebView's queue instead of being called directly.
        if (DzNetUtil.isNetworkAvailable(activity)) {
            webView.post(() -> webView.loadUrl(url));
        } else {
            ToastUtils.show(ResourceUtils.getString(StringResources.dzview_msg_not_open_network));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered per fragment instance and removed again in onDestroy.
        DzPrinterManager.piCurrChanged.addHandler(printerHandler);
        DzApplication.stateNotifier.addHandler(contentHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_layout_help, container, false);

        activity = (MainActivity) getActivity();
        initData();
        initViews(view);
        setLabels();
        loadHelpPage();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DzApplication.stateNotifier.removeHandler(contentHandler);
        DzPrinterManager.piCurrChanged.removeHandler(printerHandler);
    }

    /**
     * Called for what 4 and by the refresh button. The labels are reset first, so a language
     * change updates the title and button text as well as the page.
     */
    public void refreshContentWidthLanguage() {
        setLabels();
        loadHelpPage();
    }
}
