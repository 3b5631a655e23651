/*
 * Sends the two GET requests behind the logo list: one for the list's server version and one for
 * the list itself, both against sCloudURL through ApiResult.request. Each request passes
 * ApiResult's success or failure on to the caller's callback after the base listener's handler
 * runs.
 */
package com.syrovia.cloud.logoTemplate;

import app.common.res.R;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * Logo模板的HTTP请求实现类
 */
public class WdLogoTemplateRequest {
    /**
     * The base address comes from the cloud_url config value, or the fallback when that value is
     * absent, and passes through decodeAlphabet.
     */
    public static final String sCloudURL = StringUtils.decodeAlphabet(DzConfig.getStringOr(R.string.cloud_url, StringUtils.decodeAlphabet("https://cloud.example:3643")));

    public static interface OnGetLogoVersionCallback {
        void onSuccess(String version);

        void onFailed(ApiResult reason);
    }

    public static interface OnGetLogoInfosCallback {
        void onSuccess(WdLogoTemplate.LogoInfos result);

        void onFailed(ApiResult reason);
    }

    /**
     * 查询模板版本
     *
     * @param loginID  登录ID
     * @param callback 回调函数
     */
    public void downloadLogoListVersionWithWebApi(String loginID, String language, final OnGetLogoVersionCallback callback) {
        // The version query always sends the language parameter.
        Map<String, Object> parms = new HashMap<>();
        parms.put("loginID", loginID);
        parms.put("language", language); //APP语种

        ApiResult.request(sCloudURL + "/api/version/logo", parms, RequestMethod.GET,
                ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
                    @Override
                    public void onFailed(ApiResult reason) {
                        super.onFailed(reason);
                        if (callback != null)
                            callback.onFailed(reason);
                    }

                    @Override
                    public void onSucceed(ApiResult.Version result) {
                        super.onSucceed(result);

                        if (callback != null) {
                            // A null result reports "", which never equals a non-empty held
                            // version, so WdLogoTemplateManager goes on to fetch the list.
                            String version = (result != null) ? result.version : "";
                            callback.onSuccess(version);
                        }
                    }
                });
    }

    /**
     * 获取在线的模板列表
     *
     * @param loginID  登录ID
     * @param callback 回调函数
     */
    public void downloadLogoListWithWebApi(String loginID, String language, final OnGetLogoInfosCallback callback) {
        Map<String, Object> parms = new HashMap<>();
        parms.put("loginID", loginID);
        // Unlike the version query, the list request sends the language only when
        // GlobalManager.sWebApiLanguage is set.
        if (GlobalManager.sWebApiLanguage) {
            parms.put("language", language);
        }

        ApiResult.request(sCloudURL + "/api/logo", parms, RequestMethod.GET,
                WdLogoTemplate.LogoInfos.class, new ApiResult.Listener<WdLogoTemplate.LogoInfos>() {
                    @Override
                    public void onFailed(ApiResult reason) {
                        super.onFailed(reason);
                        if (callback != null)
                            callback.onFailed(reason);
                    }

                    @Override
                    public void onSucceed(WdLogoTemplate.LogoInfos result) {
                        super.onSucceed(result);
                        // The result is passed on as is, including null;
                        // WdLogoTemplateManager.setLogoInfos ignores a null list.
                        if (callback != null)
                            callback.onSuccess(result);
                    }
                });
    }
}
