/*
 * An activity that shows one of three agreement pages in a WebView. startOfType stores the
 * agreement type in a static field and then launches the activity. onCreate reads that field to
 * set the title and choose the URL, so the field must be set before the launch. The WebView cache
 * and all cookies are cleared before loading and again on destroy. The page loads only when the
 * network is available. For the user agreement, the saved language, or the system language when
 * set to AUTO, chooses the Chinese or English address.
 */
package com.syrovia.view;

import android.content.Context;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import app.resources2.LayoutRes;

/**
 * Activity中的WebView界面。
 * 
 */
public class DzWebViewActivity extends DzActivity {
	/**
	 * 协议类型，从此类启动Activity时需要使用这些相关的变量设置WebView显示的内容。
	 */
	protected static int agreementType;

	private WebView webView;

	private void clearWebCache() {
		// clearCache(true) also removes disk files; removeAllCookie clears the cookies of every
		// WebView in the app, not only this one.
		webView.clearCache(true);
		CookieManager.getInstance().removeAllCookie();
	}

	private void loadAgreement() {
		webView = (WebView) findViewById(ViewIds.wv_agreement);
		clearWebCache();

		// Pages cannot read local files, either through file URLs or from other file-loaded pages.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccess(false);

		webView.getSettings().setJavaScriptEnabled(true);
		// Removes any interfaces registered under these names, so the page's JavaScript cannot
		// call them.
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		// The default WebViewClient loads links inside this WebView instead of passing them to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		// Starts the page at 150 percent zoom.
		webView.setInitialScale(150);

		String url;
		DzApplication.Language language = DzApplication.getSavedLanguage();
		// For the user agreement, English is the default; a saved Chinese language, or AUTO with a
		// Chinese system language, picks agreementUrl. For example, AUTO on a Traditional Chinese
		// system loads agreementUrl.
		switch (DzWebViewActivity.agreementType) {
		case 1: // User Agreement.
			url = StringUtils.agreementUrlEn;
			if (language == DzApplication.Language.SIMPLIFIED_CHINESE
					|| language == DzApplication.Language.TRADITIONAL_CHINESE) {
				url = StringUtils.agreementUrl;
			} else if (language == DzApplication.Language.AUTO) {
				language = DzApplication.getSystemLanguage();
				if (language == DzApplication.Language.SIMPLIFIED_CHINESE
						|| language == DzApplication.Language.TRADITIONAL_CHINESE) {
					url = StringUtils.agreementUrl;
				}
			}
			break;
		case 2: // Privacy Policy.
			url = StringUtils.agreementPrivacyUrl;
			break;
		case 3: // Other Agreement.
			url = StringUtils.agreementRegisterUrl;
			break;
		default:
			// Any unknown type falls back to the English user agreement.
			url = StringUtils.agreementUrlEn;
			break;
		}

		final String urlToLoad = url;
		if (com.syrovia.net.DzNetUtil.isNetworkAvailable(this)) {
			// Posting queues the load on the view's UI thread, after the current setup has
			// finished.
			webView.post(new Runnable() {

				@Override
				public void run() {
					webView.loadUrl(urlToLoad);
				}

			});
		} else {
			// Without a network only a toast is shown, and the WebView stays empty.
			ToastUtils.show(ResourceUtils.getString(StringResources.dzview_msg_not_open_network));
		}
	}

	/**
	 * 启动Activity，并设置显示的内容。
	 * 
	 * @param agreement
	 *            协议类型。
	 */
	public static void startOfType(final Context context, int agreement,
			final ActivityCallback callback) {
		DzWebViewActivity.agreementType = agreement;
		launchActivity(DzWebViewActivity.class, context, callback);
	}

	/**
	 * 启动Activity，显示用户使用协议。
	 */
	public static void startUserAgreement(Context context, final ActivityCallback callback) {
		startOfType(context, 1, callback);
	}

	/**
	 * 启动Activity，显示隐私政策。
	 */
	public static void startPrivacyPolicy(Context context, final ActivityCallback callback) {
		startOfType(context, 2, callback);
	}

	/**
	 * 启动Activity，显示其它协议。
	 */
	public static void startOtherAgreement(Context context, final ActivityCallback callback) {
		startOfType(context, 3, callback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.activity_agreement);
		// Type 3 reuses the user agreement title; an unknown type keeps the default title.
		switch (agreementType) {
		case 1: // User Agreement.
			setTitle(StringResources.dzview_agreement_user);
			break;
		case 2: // Privacy Policy
			setTitle(StringResources.DzCommon_privacy_policy);
			break;
		case 3: // Other Agreement.
			setTitle(StringResources.dzview_agreement_user);
			break;
		default:
			break;
		}

		loadAgreement();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Runs after super.onDestroy, using the WebView found in loadAgreement, so the cache and
		// all cookies are cleared again when the screen closes.
		clearWebCache();
	}
}
