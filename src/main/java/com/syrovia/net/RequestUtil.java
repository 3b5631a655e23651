/*
 * Applies shared settings to a NoHttp request: the same connect and read timeout, a user agent
 * from resources and, unless turned off, the SSL socket factory and hostname verifier from
 * SSLContextUtil. The shorter overloads fill in a timeout of 1000 * 30 and useSSL true, then call
 * the four-argument form.
 */
package com.syrovia.net;

import android.text.TextUtils;

import com.syrovia.dznetdata.R;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.IBasicRequest;

public class RequestUtil {
    public static void unifyRequestParams(IBasicRequest request) {
        unifyRequestParams(request, true);
    }

    public static void unifyRequestParams(IBasicRequest request, boolean useSSL) {
        unifyRequestParams(request, 1000 * 30, useSSL);
    }

    public static void unifyRequestParams(IBasicRequest request, int timeout) {
        unifyRequestParams(request, timeout, true);
    }

    public static void unifyRequestParams(IBasicRequest request, int timeout, boolean useSSL) {
        request.setConnectTimeout(timeout);
        request.setReadTimeout(timeout);

        // The user agent is left unchanged when the resource string is empty.
        final String userAgent = ResourceUtils.getString(R.string.DzNetData_user_agent);
        if (!TextUtils.isEmpty(userAgent)) {
            request.setUserAgent(userAgent);
        }
        // With useSSL false, the request keeps whatever SSL factory and hostname verifier it
        // already had.
        if (useSSL) {
            request.setSSLSocketFactory(SSLContextUtil.getDefaultSSLFactory());
            request.setHostnameVerifier(SSLContextUtil.HOSTNAME_VERIFIER);
        }
    }
}
