/*
 * Shows a non-cancelable privacy agreement dialog over an Activity and reports the user's choice
 * through OnClickListener. show() builds the dialog and fills its text with custom content or a
 * default built from string resources. It wires the agreement and privacy links either to the
 * external browser or to a second in-app WebView dialog, depending on the openInBrowser flag. The
 * cancel and agree buttons close the dialog before calling onDisagree or onAgree. The latest
 * dialog from show() is kept so dismiss() can close it later.
 */
package com.syrovia.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzIntent;
import com.syrovia.common.DzString;
import com.syrovia.common.R;

import java.util.Objects;

/**
 * 隐私协议弹框工具
 */
public class DzAgreementUtil {

    private OnClickListener mOnClickListener;
    private Activity mActivity;
    /**
     * Holds the dialog from the most recent show(). Each call replaces it, and dismiss() acts only
     * on this one.
     */
    private AlertDialog mAlertDialog;
    private String mAgreementContent;
    private boolean mOpenInBrowser;

    /**
     * 协议同意回调
     *
     */
    public interface OnClickListener {
        void onAgree();

        void onDisagree();
    }

    /**
     * 默认使用自定义内容
     *
     * @param activity 上下文
     * @param listener 协议监听
     */
    public DzAgreementUtil(Activity activity, OnClickListener listener) {
        // Equivalent to openInBrowser true with no custom content, so the default resource text is
        // shown.
        this(activity, true, listener);
    }

    /**
     * 默认使用自定义内容
     *
     * @param activity 上下文
     * @param listener 协议监听
     */
    public DzAgreementUtil(Activity activity, boolean openInBrowser,
                           OnClickListener listener) {
        // Passes null content, so show() builds its text from the default string resources.
        this(activity, null, openInBrowser, listener);
    }

    /**
     * 构造
     *
     * @param activity         上下文
     * @param agreementContent 指定协议内容
     * @param openInBrowser    协议内容是否自动用浏览器打开
     * @param listener         协议监听
     */
    public DzAgreementUtil(Activity activity, String agreementContent, boolean openInBrowser,
                           OnClickListener listener) {
        mActivity = activity;
        mAgreementContent = agreementContent;
        mOpenInBrowser = openInBrowser;
        mOnClickListener = listener;
    }

    /**
     * 展示弹框
     */
    public void show() {
        // 创建dialog
        mAlertDialog = new AlertDialog.Builder(mActivity).create();
        // 设置点击弹框外不能取消显示
        mAlertDialog.setCancelable(false);
        // 显示弹框
        mAlertDialog.show();

        // The window is set up only after show(), because AlertDialog installs its own content
        // layout when first shown and would replace a custom layout set earlier. A null window
        // skips all setup.
        Window window = mAlertDialog.getWindow();
        if (window != null) {
            // 弹框的内容布局
            window.setContentView(R.layout.layout_dialog_agreement);
            // 设置背景,圆角通过shape drawable实现
            window.setBackgroundDrawableResource(R.drawable.shape_dialog_agreement);
            // 根据屏幕尺寸设置弹框宽高参数
            WindowManager.LayoutParams params = window.getAttributes();
            // 为弹框设置宽
            WindowManager wm = mActivity.getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int screenWidth = size.x;
            int screenHeight = size.y;
            // The dialog takes 85% of screen width and 60% of screen height, with fractions
            // dropped by the int cast. On a 1080 x 2340 display that is 918 x 1404 pixels.
            params.width = (int) (screenWidth * 0.85);
            // 为窗体设置高
            params.height = (int) (screenHeight * 0.6);
            window.setAttributes(params);
            // 设置显示的位置,居中
            window.setGravity(Gravity.CENTER);

            // 获取设置的控件，注意此处必须使用window.findViewById()不然获取不到控件会有异常
            TextView tvContent = window.findViewById(R.id.tv_content);
            TextView tvCancel = window.findViewById(R.id.tv_cancel);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            TextView tvAgreement = window.findViewById(R.id.tv_agreement);
            TextView tvPrivacy = window.findViewById(R.id.tv_privacy);

            // When DzString.isEmpty reports the custom content empty, three resource strings are
            // concatenated instead, the first formatted with the app name.
            String content = mAgreementContent;
            if (DzString.isEmpty(content)) {
                content = ResourceUtils.getString(R.string.DzCommon_splash_agreement_content1, ResourceUtils.getString(R.string.app_name))
                        + ResourceUtils.getString(R.string.DzCommon_splash_agreement_content2)
                        + ResourceUtils.getString(R.string.DzCommon_splash_agreement_content3);
            }

            // Every view lookup is null-checked, so a layout lacking one of these ids just loses
            // that text or button.
            if (tvContent != null) {
                tvContent.setText(content);
            }
            // 用户协议监听
            if (tvAgreement != null) {
                tvAgreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chooses on each click between the external browser and the in-app web
                        // dialog; both receive the language-dependent agreement URL.
                        if (mOpenInBrowser) {
                            DzIntent.jumpBrowserWithUrl(mActivity, getAgreementUrl());
                        } else {
                            showWebDialog(getAgreementUrl());
                        }
                    }
                });
            }

            // 隐私政策监听
            if (tvPrivacy != null) {
                tvPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOpenInBrowser) {
                            DzIntent.jumpBrowserWithUrl(mActivity, getPrivacyUrl());
                        } else {
                            showWebDialog(getPrivacyUrl());
                        }
                    }
                });
            }

            if (tvCancel != null) {
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dismisses before notifying, so the listener runs with the dialog already
                        // closed. Because the dialog ignores back presses and outside touches,
                        // these two buttons are its only exits.
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        mOnClickListener.onDisagree();
                    }
                });
            }
            if (tvAgree != null) {
                tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAlertDialog.isShowing()) {
                            mAlertDialog.dismiss();
                        }
                        mOnClickListener.onAgree();
                    }
                });
            }
        }
    }

    /**
     * 关闭弹框
     */
    public void dismiss() {
        // Does nothing when show() has not been called yet or the dialog is already hidden.
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    /**
     * Opens a second, centered dialog holding a WebView for the given URL. As in show(), the
     * layout is set after show() so it is not replaced. Since this dialog is non-cancelable, only
     * its tv_agree button closes it.
     */
    public void showWebDialog(String url) {
        AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
        dialog.show();
        // 设置点击弹框外不能取消显示
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            // 弹框的内容布局
            window.setContentView(R.layout.layout_dialog_web);
            // 设置显示的位置,居中
            window.setGravity(Gravity.CENTER);

            // 获取设置的控件，注意此处必须使用window.findViewById()不然获取不到控件会有异常
            WebView webView = window.findViewById(R.id.webview);
            initWebView(webView, url);
            TextView tvAgree = window.findViewById(R.id.tv_agree);
            // This tv_agree belongs to the web layout. It closes only the web dialog and never
            // calls the agreement listener.
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Returns without loading when the layout has no WebView. File access is turned off while
     * JavaScript stays on, and the three named JavaScript interfaces are removed before any page
     * loads.
     */
    private void initWebView(WebView webView, String url) {
        if (webView == null) {
            return;
        }
        // 禁止通过file url加载的Javascript读取其他的本地文件
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
        // 禁止通过file url加载的Javascript访问任何来源
        webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
        // 控制是否可以访问文件系统
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        //设置webView的代理
        webView.setWebViewClient(new WebViewClient());
        webView.setInitialScale(120);
        // The load is posted to the view's message queue, so it runs after the current setup
        // finishes. A null url makes requireNonNull throw inside that later task, not here.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(Objects.requireNonNull(url));
            }
        });
    }

    /**
     * The English page is the default. The Chinese page is chosen when the app language is
     * simplified or traditional Chinese, or is AUTO and the system language is one of those.
     */
    private String getAgreementUrl() {
        String url = DzString.AgreementUserWebPageUrlEn;
        DzApplication.Language language = DzApplication.getLanguage();
        if (language == DzApplication.Language.SIMPLIFIED_CHINESE || language == DzApplication.Language.TRADITIONAL_CHINESE) {
            url = DzString.AgreementUserWebPageUrl;
        } else if (language == DzApplication.Language.AUTO) {
            DzApplication.Language sysLanguage = DzApplication.getSystemLanguage();
            if (sysLanguage == DzApplication.Language.SIMPLIFIED_CHINESE || sysLanguage == DzApplication.Language.TRADITIONAL_CHINESE) {
                url = DzString.AgreementUserWebPageUrl;
            }
        }
        return url;
    }

    private String getPrivacyUrl() {
        // The privacy URL is the same for every language.
        return DzString.AgreementPrivacyWebPageUrl;
    }

}
