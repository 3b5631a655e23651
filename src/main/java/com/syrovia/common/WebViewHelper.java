package com.syrovia.common;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up a WebView to show a web page inside the app.
 */
public class WebViewHelper {

    // 启用脚本与本地存储，链接在本 WebView 内打开
    @SuppressLint("SetJavaScriptEnabled")
    public static void configure(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // With no WebViewClient set, a clicked link is handed to another app. This default client
        // keeps it in this view.
        webView.setWebViewClient(new WebViewClient());
    }
}
