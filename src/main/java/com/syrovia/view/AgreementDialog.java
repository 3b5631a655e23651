/*
 * Shows a non-cancelable consent dialog, sized as a fraction of the screen, with links to the user
 * agreement and the privacy policy and buttons that report agree or refuse to an
 * AgreementListener. The constructor only stores its inputs. show() builds the dialog and wires
 * its views, and it sets the shared dialog field that dismiss() and the button handlers use, so
 * dismiss() does nothing until show() has run. Each link tap opens its URL either through
 * ExternalAppLauncher or in a stacked WebView dialog built by showWebPage and set up by
 * initWebView.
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
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syrovia.common.DimenResources;
import com.syrovia.common.DrawableRes;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzApplication.Language;
import com.syrovia.common.DzCommonStrings;
import com.syrovia.common.DzConfig;
import com.syrovia.common.ExternalAppLauncher;
import app.resources2.LayoutRes;
import com.syrovia.common.ResourceIds;
import com.syrovia.common.StringUtils;

import java.util.Objects;

public class AgreementDialog {
    private AlertDialog dialog;
    private Activity activity;
    /**
     * Both ratios and the gravity are read once per instance from DzConfig. The defaults are 85%
     * of the screen width and 60% of its height.
     */
    private final float widthRatio = DzConfig.getFloat(DzCommonStrings.DzCommon_config_agreement_width, 0.85f);
    private final float heightRatio = DzConfig.getFloat(DzCommonStrings.DzCommon_config_agreement_height, 0.6f);
    /**
     * 0 places the dialog at the top and 2 at the bottom. Any other value, including the default
     * 1, centers it.
     */
    private final int gravity = DzConfig.getIntOr(DzCommonStrings.DzCommon_config_agreement_gravity, 1);
    /**
     * Chooses between an external app and the in-app WebView dialog for both links; it is checked
     * at click time.
     */
    private boolean openInBrowser;
    private AgreementListener listener;

    /**
     * Custom body text; when empty, show() builds a default body from string resources.
     */
    private String agreementText;

    /**
     * 协议弹窗
     */
    public AgreementDialog(Activity activity, String agreementText, boolean openInBrowser, AgreementListener listener) {
        this.activity = activity;
        this.agreementText = agreementText;
        this.openInBrowser = openInBrowser;
        this.listener = listener;
    }

    /**
     * Starts from the English URL. A saved simplified or traditional Chinese choice switches to
     * agreementUrl. AUTO defers to the system language, so AUTO with a traditional Chinese system
     * also gets agreementUrl. Any other saved language keeps the English URL.
     */
    private String getUserAgreementUrl() {
        String url = StringUtils.agreementUrlEn;
        DzApplication.Language saveLanaguage = DzApplication.getSavedLanguage();
        if (saveLanaguage == Language.SIMPLIFIED_CHINESE || saveLanaguage == Language.TRADITIONAL_CHINESE) {
            url = StringUtils.agreementUrl;
        } else if (saveLanaguage == Language.AUTO) {
            Language systemLanguage = DzApplication.getSystemLanguage();
            if (systemLanguage == Language.SIMPLIFIED_CHINESE || systemLanguage == Language.TRADITIONAL_CHINESE) {
                url = StringUtils.agreementUrl;
            }
        }
        return url;
    }

    /**
     * The privacy link uses one URL whatever the language.
     */
    private String getPrivacyUrl() {
        return StringUtils.agreementPrivacyUrl;
    }

    /**
     * A null view returns without loading anything. Otherwise file access is disabled and
     * JavaScript is enabled before the page loads.
     */
    private void initWebView(WebView webView, String url) {
        if (webView == null) {
            return;
        }
        final WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccessFromFileURLs(false);
        webSetting.setAllowUniversalAccessFromFileURLs(false);
        webSetting.setAllowFileAccess(false);
        webSetting.setJavaScriptEnabled(true);
        //防止js接口漏洞
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setInitialScale(120);
        // Loading is queued on the view's message queue. A null url therefore throws when the
        // runnable runs, not when initWebView is called.
        webView.post(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(Objects.requireNonNull(url));
            }
        });
    }

    /**
     * 关闭弹框
     */
    public void dismiss(){
        // Safe to call before show() or after the dialog is already closed; both cases are no-ops.
        if(dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
    }

    /**
     * 开始
     */
    public void show() {
        // Each call builds a new dialog and overwrites the field, so dismiss() acts on the latest
        // one.
        dialog = new AlertDialog.Builder(activity).create();
        // Back and outside touches cannot close the dialog, which leaves the two buttons as the
        // user's exits.
        dialog.setCancelable(false);
        // The dialog is shown before its content is replaced, because AlertDialog installs its own
        // layout when it is first shown.
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            // 设置窗口的内容页面
            window.setContentView(LayoutRes.layout_dialog_agreement);
            // 设置背景
            window.setBackgroundDrawableResource(DrawableRes.shape_dialog_agreement);
            WindowManager.LayoutParams lp = window.getAttributes();
            //为获取屏幕宽、高
            Display display = activity.getWindowManager().getDefaultDisplay();
            Point point = new Point();
            //使用Point来保存屏幕的宽和高
            display.getSize(point);
            int width = point.x;
            int height = point.y;
            // Casting truncates. With the defaults on a 1080x1920 screen, the dialog is 918 (1080
            // × 0.85) by 1152 (1920 × 0.6) pixels.
            lp.width = (int) (width * widthRatio);
            lp.height = (int) (height * heightRatio);
            // The sw_dp_30 vertical offset keeps the dialog off the screen edge and is applied
            // only for top and bottom placement.
            if (gravity == 0) {
                window.setGravity(Gravity.TOP);
                lp.y = (int) ResourceUtils.getDimension(DimenResources.sw_dp_30);
            } else if (gravity == 2) {
                window.setGravity(Gravity.BOTTOM);
                lp.y = (int) ResourceUtils.getDimension(DimenResources.sw_dp_30);
            } else {
                window.setGravity(Gravity.CENTER);
            }
            // Width, height and offset changes take effect only once they are written back to the
            // window.
            window.setAttributes(lp);

            // Each view is optional; a missing view is skipped, and no listener is attached to it.
            TextView tvContent = window.findViewById(ResourceIds.tv_content);
            TextView tvCancel = window.findViewById(ResourceIds.tv_cancel);
            TextView tvAgree = window.findViewById(ResourceIds.tv_agree);
            TextView tvAgreement = window.findViewById(ResourceIds.tv_agreement);
            TextView tvPrivacy = window.findViewById(ResourceIds.tv_privacy);
            String content = agreementText;
            if (StringUtils.isEmpty(content)) {
                // The first resource is formatted with the app name, and the other two resources
                // are appended in order.
                content = ResourceUtils.formatString(DzCommonStrings.DzCommon_splash_agreement_content1, ResourceUtils.getString(DzCommonStrings.app_name)) +
                        ResourceUtils.getString(DzCommonStrings.DzCommon_splash_agreement_content2) +
                        ResourceUtils.getString(DzCommonStrings.DzCommon_splash_agreement_content3);
            }
            if (tvContent != null) {
                tvContent.setText(content);
            }
            if(tvAgreement != null){
                tvAgreement.setText(ResourceUtils.getString(DzCommonStrings.DzCommon_config_agreement_user));
                tvAgreement.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The URL is resolved on every tap, so a language change made after show()
                        // is still picked up.
                        if(openInBrowser){
                            ExternalAppLauncher.openUrl(activity,getUserAgreementUrl());
                        } else {
                            showWebPage(getUserAgreementUrl());
                        }
                    }
                });
            }
            if(tvPrivacy != null){
                tvPrivacy.setText(ResourceUtils.getString(DzCommonStrings.DzCommon_config_agreement_privacy));
                tvPrivacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(openInBrowser){
                            ExternalAppLauncher.openUrl(activity,getPrivacyUrl());
                        } else {
                            showWebPage(getPrivacyUrl());
                        }
                    }
                });
            }
            if (tvCancel != null) {
                tvCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes before the listener is told; the listener must be
                        // non-null.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        listener.onRefuse();
                    }
                });
            }
            if (tvAgree != null) {
                tvAgree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        listener.onAgree();
                    }
                });
            }
        }
    }

    /**
     * Stacks a second non-cancelable dialog over the agreement dialog, which stays open
     * underneath. Its button closes only this page and never calls the listener.
     */
    public void showWebPage(String url) {
        final AlertDialog dlg = new AlertDialog.Builder(activity).create();
        // As in show(), the dialog is shown before setContentView so its own layout does not
        // replace this content.
        dlg.show();
        dlg.setCancelable(false);
        Window window = dlg.getWindow();
        if (window != null) {
            // 设置窗口的内容页面
            window.setContentView(LayoutRes.layout_dialog_web);
            window.setGravity(Gravity.CENTER);
            WebView webView = window.findViewById(ResourceIds.webview);
            TextView tvAgree = window.findViewById(ResourceIds.tv_agree);
            initWebView(webView, url);
            tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.dismiss();
                }
            });
        }
    }

    /**
     * 协议操作监听
     */
    public interface AgreementListener {

        /**
         * 同意
         */
        void onAgree();

        /**
         * 拒绝
         */
        void onRefuse();
    }
}
