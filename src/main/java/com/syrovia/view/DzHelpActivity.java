/*
 * Shows a help web page in a WebView, with a refresh button in the title bar. refresh rebuilds the
 * title bar and reloads the page after clearing the WebView cache and all cookies. It runs at
 * creation, from the title button, and when the app-wide state notifier sends message code 4 to
 * the handler.
 */
package com.syrovia.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;

import java.util.Objects;
import app.resources2.LayoutRes;

public class DzHelpActivity extends DzActivity {

    private WebView webView;

    /**
     * Bound to the main looper, so refreshes triggered by the state notifier run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 4) {
                refresh();
            }
        }
    };

    /**
     * The cache is cleared only if the WebView exists. Cookies are cleared in every case, with no
     * completion callback, and then flushed to storage.
     */
    private void clearWebCache() {
        if (webView != null) {
            webView.clearCache(true);
        }

        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    private void setupWebView() {
        // Finds the WebView and stores it in the field in one step. It must run before
        // loadHelpPage, which returns early while the field is null.
        WebSettings webSettings = (webView = findViewById(ViewIds.wv_agreement)).getSettings();

        // 安全加固
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(false);

        // 启用 JS
        webSettings.setJavaScriptEnabled(true);

        // DOM 存储与混合内容
        webSettings.setDomStorageEnabled(true);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        // 去除辅助功能和搜索接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // 设置 WebViewClient 和缩放
        webView.setWebViewClient(new WebViewClient());
        // A plain WebViewClient keeps link loads inside this WebView, and the page opens at 220
        // percent scale.
        webView.setInitialScale(220);
    }

    private void setupTitleBar() {
        setTitle(StringResources.DzCommon_help);
        setOption(ResourceUtils.getString(StringResources.DzCommon_refresh), view -> refresh());
    }

    private void loadHelpPage() {
        if (webView == null) {
            return;
        }

        clearWebCache();

        // The base URL comes from config and is passed through StringUtils.decodeAlphabet.
        String url = StringUtils.decodeAlphabet(DzConfig.getStringOr(StringResources.dz_help_url, ""));

        DzApplication.Language language = DzApplication.getSavedLanguage();
        // AUTO is resolved to the system language, and a null language falls back to "en".
        // Example: a language whose code is "de" gives the base URL plus "?language=de".
        if (language == DzApplication.Language.AUTO) {
            language = DzApplication.getSystemLanguage();
        }

        String pageUrl = url + "?language=" + ((language != null) ? language.code : "en");

        // The page loads only when a network is available; otherwise a toast is shown. The load is
        // posted to the WebView's queue.
        if (com.syrovia.net.DzNetUtil.isNetworkAvailable(this)) {
            webView.post(() -> webView.loadUrl(Objects.requireNonNull(pageUrl)));
        } else {
            ToastUtils.show(ResourceUtils.getString(StringResources.dzview_msg_not_open_network));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_agreement);

        // Registered here and removed in onDestroy, so the notifier stops calling this handler
        // once the activity is destroyed.
        DzApplication.stateNotifier.addHandler(handler);

        setupWebView();

        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DzApplication.stateNotifier.removeHandler(handler);

        clearWebCache();
    }

    // 刷新标题栏并重新加载帮助页
    @Override
    public void refresh() {
        setupTitleBar();
        loadHelpPage();
    }
}
