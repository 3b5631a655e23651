/*
 * Wraps the cloud label-template endpoints. Each method builds its parameters and calls
 * ApiResult.request against WdAccountRequest.sCloudURL. It then forwards the typed result, or a
 * failure, to an optional single-method listener. The login-scoped calls carry loginID and report
 * a result status code of 19 to their listener as needLogin. The global-ID and template-ID lookups
 * share the /api/template path and differ only in the query key and the response type.
 */
package com.syrovia.cloud.template;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.scan.Scan;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.Map;

public class WdLabelTemplateRequest {

    /**
     * Sends a GET to /api/template with globalID. In both branches the listener gets needLogin
     * false, with the parsed result on success and null on failure. The base listener's handling
     * runs first in each case.
     */
    public static void downloadTemplateListWithGlobalId(String globalID, OnDownloadTemplateListWithGlobalIdListener onDownloadTemplateListWithGlobalIdListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("globalID", globalID);
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/template", map, RequestMethod.GET, Scan.TemplateResult.class, new ApiResult.Listener<Scan.TemplateResult>() {
            @Override
            public void onSucceed(Scan.TemplateResult templateResult) {
                super.onSucceed(templateResult);
                if (onDownloadTemplateListWithGlobalIdListener != null) {
                    onDownloadTemplateListWithGlobalIdListener.onResult(false, templateResult);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (onDownloadTemplateListWithGlobalIdListener != null) {
                    onDownloadTemplateListWithGlobalIdListener.onResult(false, null);
                }
            }
        });
    }

    /**
     * Uses /api/version/template. The response type adds a fileVersion string to the versioned
     * items.
     */
    public static void downloadTemplateListWithLoginId(String loginID, OnDownloadTemplateListWithLoginIdListener onDownloadTemplateListWithLoginIdListener) {
        Map<String, Object> map = new HashMap<>();
        map.put("loginID", loginID);
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/version/template", map, RequestMethod.GET, WdLabelTemplates.class, new ApiResult.Listener<WdLabelTemplates>() {
            @Override
            public void onSucceed(WdLabelTemplates labelTemplates) {
                if (onDownloadTemplateListWithLoginIdListener != null) {
                    onDownloadTemplateListWithLoginIdListener.onResult(false, labelTemplates);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // For status 19 the base onFailed is skipped and the listener gets needLogin true.
                // Any other failure, including a null result, runs the base handling and reports
                // needLogin false with null templates.
                boolean needLogin = result != null && result.statusCode == 19;
                if (!needLogin) {
                    super.onFailed(result);
                }
                if (onDownloadTemplateListWithLoginIdListener != null) {
                    onDownloadTemplateListWithLoginIdListener.onResult(needLogin, null);
                }
            }
        });
    }

    /**
     * Same path as the global-ID lookup, but keyed by templateID and parsed as a single
     * WdLabelTemplate. On failure only the base handling runs, and the listener receives no
     * callback.
     */
    public static void downloadTemplateWithTemplateId(String templateID, OnDownloadTemplateWithTemplateId onDownloadTemplateWithTemplateId) {
        Map<String, Object> map = new HashMap<>();
        map.put("templateID", templateID);
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/template", map, RequestMethod.GET, WdLabelTemplate.class, new ApiResult.Listener<WdLabelTemplate>() {
            @Override
            public void onSucceed(WdLabelTemplate labelTemplate) {
                if (onDownloadTemplateWithTemplateId != null) {
                    onDownloadTemplateWithTemplateId.onResult(labelTemplate);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
            }
        });
    }

    /**
     * The four fields go into the request body object, while loginID is put in the query string.
     * This request overload takes no RequestMethod argument.
     */
    public static void uploadTemplateWithLoginId(String loginID, String templateID, String templateName, String templateContent, String userIDs, OnUploadTemplateWithLoginIdListener onUploadTemplateWithLoginIdListener) {
        WdLabelTemplateUploadInfo labelTemplateUploadInfo = new WdLabelTemplateUploadInfo();
        labelTemplateUploadInfo.templateID = templateID;
        labelTemplateUploadInfo.templateName = templateName;
        labelTemplateUploadInfo.templateContent = templateContent;
        labelTemplateUploadInfo.userIDs = userIDs;
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/template?loginID=" + loginID, labelTemplateUploadInfo, WdLabelTemplateUploadInfo.class, new ApiResult.Listener<WdLabelTemplateUploadInfo>() {
            @Override
            public void onSucceed(WdLabelTemplateUploadInfo labelTemplateUploadInfo) {
                if (onUploadTemplateWithLoginIdListener != null) {
                    onUploadTemplateWithLoginIdListener.onResult(false, true);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // This failure path does not call the base onFailed. The listener gets succeed
                // false in every case, with needLogin true only for status 19.
                boolean needLogin = result != null && result.statusCode == 19;
                if (onUploadTemplateWithLoginIdListener != null) {
                    onUploadTemplateWithLoginIdListener.onResult(needLogin, false);
                }
            }
        });
    }

    public static void removeTemplateWithLoginId(String loginID, String templateID, OnRemoveTemplateWithLoginIdListener onRemoveTemplateWithLoginIdListener) {
        // DELETE request with both IDs in the query string. The null parameter map is cast so the
        // call resolves to the Map overload of request.
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/template?loginID=" + loginID + "&templateID=" + templateID, (Map<String, Object>) null, RequestMethod.DELETE, WdLabelTemplateDeleteInfo.class, new ApiResult.Listener<WdLabelTemplateDeleteInfo>() {
            @Override
            public void onSucceed(WdLabelTemplateDeleteInfo wdLabelTemplateDeleteInfo) {
                if (onRemoveTemplateWithLoginIdListener != null) {
                    onRemoveTemplateWithLoginIdListener.onResult(false, true);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // Unlike upload, the base failure handling runs here even for status 19, before
                // needLogin is reported.
                super.onFailed(result);
                if (onRemoveTemplateWithLoginIdListener != null) {
                    onRemoveTemplateWithLoginIdListener.onResult(result != null && result.statusCode == 19, false);
                }
            }
        });
    }

    public interface OnDownloadTemplateListWithLoginIdListener {
        void onResult(boolean needLogin, WdLabelTemplates labelTemplates);
    }

    /**
     * succeed is true only from onSucceed. needLogin can be true only when succeed is false.
     */
    public interface OnRemoveTemplateWithLoginIdListener {
        void onResult(boolean needLogin, boolean succeed);
    }

    public interface OnUploadTemplateWithLoginIdListener {
        void onResult(boolean needLogin, boolean succeed);
    }

    public interface OnDownloadTemplateWithTemplateId {
        void onResult(WdLabelTemplate labelTemplate);
    }

    /**
     * downloadTemplateListWithGlobalId always passes needLogin false here. templateResults is null
     * on failure.
     */
    public interface OnDownloadTemplateListWithGlobalIdListener {
        void onResult(boolean needLogin, Scan.TemplateResult templateResults);
    }
}
