/*
 * Sends template upload and delete calls to the cloud API through ApiResult.request. The base
 * address is resolved once, when the class is first loaded. Each call finishes through the
 * optional OnCompleteCallback: on success it receives the typed result, and on failure it receives
 * the ApiResult, which may be null, so callers tell the two apart by type.
 */
package com.syrovia.cloud.label;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.syrovia.view.ResourceUtils;

import java.util.Map;

public class TemplateRequest {

    /**
     * The address is read from configuration, with a fallback if no value is set, and the result
     * is passed through StringUtils.decodeAlphabet; it is a static final field, so changing the
     * configuration later has no effect.
     */
    public static final String sCloudURL = StringUtils.decodeAlphabet(DzConfig.getStringOr(StringIds.cloud_url,
            StringUtils.decodeAlphabet("https://cloud.example:3643")));

    public static void uploadTemplateRequest(Template.UploadTemplateInfo uploadTemplateInfo, String urlPostfix, final OnCompleteCallback callback) {
        // urlPostfix is appended directly after "loginID=", so it must already be a valid query
        // value and may carry further parameters.
        ApiResult.request(sCloudURL + "/api/template?loginID=" + urlPostfix, uploadTemplateInfo, Template.UploadTemplateInfo.class, new ApiResult.Listener<Template.UploadTemplateInfo>() {

            @Override
            public void onFailed(ApiResult apiResult) {
                // When the status means the user must log in again, only the re-login toast is
                // shown and the default failure handling in super is skipped; the callback runs
                // either way.
                if (apiResult != null && apiResult.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin));
                } else {
                    super.onFailed(apiResult);
                }
                if (callback != null) callback.onComplete(apiResult);
            }

            @Override
            public void onSucceed(Template.UploadTemplateInfo result) {
                super.onSucceed(result);
                if (callback != null) callback.onComplete(result);
            }
        });
    }

    public static void deleteTemplateRequest(String loginID, String templateID, final OnCompleteCallback callback) {
        // DELETE sends no request body; loginID and templateID are concatenated into the query
        // string as given.
        ApiResult.request(sCloudURL + "/api/template?loginID=" + loginID + "&templateID=" + templateID, (Map) null, RequestMethod.DELETE, Template.DeleteTemplateInfo.class, new ApiResult.Listener<Template.DeleteTemplateInfo>() {

            @Override
            public void onFailed(ApiResult apiResult) {
                super.onFailed(apiResult);
                if (callback != null) callback.onComplete(apiResult);
            }

            @Override
            public void onSucceed(Template.DeleteTemplateInfo result) {
                // Unlike the upload call, this does not call super.onSucceed, so only the callback
                // sees the result.
                if (callback != null) callback.onComplete(result);
            }
        });
    }
}
