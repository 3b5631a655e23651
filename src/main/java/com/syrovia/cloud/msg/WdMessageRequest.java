/*
 * Two GET calls to the cloud "/api/message" endpoint, both sending login id, app name, app version
 * and language. The call without a version parameter is parsed as a WdMessageVersion. The call
 * with a version is parsed as the message list itself. Each listener gets the requested language
 * back beside the result, so replies for several languages can be told apart.
 */
package com.syrovia.cloud.msg;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccountRequest;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class WdMessageRequest {

    public interface OnDownloadMessageListVersionWithLoginIdListener {
        void completion(String version, String language);
    }

    public static void downloadMessageListVersionWithLoginId(String loginId, String appName, String appVersion, final String language,
                                                             final OnDownloadMessageListVersionWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginId);
        params.put("appName", appName);
        params.put("appVersion", appVersion);
        params.put("language", language);

        ApiResult.request(WdAccountRequest.sCloudURL + "/api/message", params, RequestMethod.GET, WdMessageVersion.class, new ApiResult.Listener<WdMessageVersion>() {
            @Override
            public void onSucceed(WdMessageVersion result) {
                super.onSucceed(result);
                // A null result ends here without calling the listener. Only onSucceed is
                // overridden, so the listener also hears nothing when a request fails.
                if ( result == null ) {
                    return;
                }
                if ( listener != null ) {
                    listener.completion(result.version, language);
                }
            }
        });
    }

    public interface OnDownloadMessageListWithLoginIdListener {
        void completion(WdMessageInfo.WdMessages result, String language);
    }

    public static void downloadMessageListWithLoginId(String loginId, String appName, String appVersion, final String language, String version,
                                                      final OnDownloadMessageListWithLoginIdListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginId);
        params.put("appName", appName);
        params.put("appVersion", appVersion);
        params.put("language", language);
        // The version is sent as given, beside the same four parameters as the version lookup.
        params.put("version", version);

        ApiResult.request(WdAccountRequest.sCloudURL + "/api/message", params, RequestMethod.GET, WdMessageInfo.WdMessages.class, new ApiResult.Listener<WdMessageInfo.WdMessages>() {
            @Override
            public void onSucceed(WdMessageInfo.WdMessages result) {
                super.onSucceed(result);
                // As above, a null result or a failed request leaves the listener uncalled.
                if ( result == null ) {
                    return;
                }
                if ( listener != null ) {

                    listener.completion(result, language);
                }
            }
        });
    }

}
