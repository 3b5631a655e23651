/*
 * Asks the cloud service for a share code for a template and hands the answer to the caller's
 * callback. The two public entry points differ only in the type value they pass to requestCode,
 * which puts every argument into the query string and leaves the form map empty. A success arrives
 * as a ShareInfo and a failure as the ApiResult itself, so callbacks must check which type they
 * received.
 */
package com.syrovia.cloud.share;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.OnCompleteCallback;
import com.syrovia.cloud.account.WdAccountRequest;

import java.util.HashMap;

public interface Share {

    static class ShareInfo extends Base {
        @JSONField
        public String downloadURL;
        @JSONField
        public String scanURL;
        @JSONField
        public String globalID;
        @JSONField
        public String rid;
        @JSONField
        public String app;
        @JSONField
        public String category;

        @JSONField
        public int type;
    }

    static class ShareRequest {

        public void requestOneCode(String loginID, String globalID, String app, OnCompleteCallback callback) {
            requestCode(loginID, globalID, app, "1", callback);
        }

        public void requestMoreCode(String loginID, String globalID, String app, OnCompleteCallback callback) {
            requestCode(loginID, globalID, app, "2", callback);
        }

        /**
         * Arguments are joined into the URL exactly as given, with no escaping here, so callers
         * must pass values that need none. The callback gets a ShareInfo on success or the
         * ApiResult on failure, and a null callback just drops the answer.
         */
        public void requestCode(String loginID, String globalID, String app, String type, final OnCompleteCallback callback) {
            String url = WdAccountRequest.sCloudURL + "/api/template/" + "?loginID=" + loginID + "&templateID=" + globalID + "&app=" + app + "&type=" + type;

            HashMap<String, String> params = new HashMap<>();

            ApiResult.request(url, params, ShareInfo.class, new ApiResult.Listener<ShareInfo>() {
                @Override
                public void onFailed(ApiResult result) {
                    super.onFailed(result);
                    if (callback != null) {
                        callback.onComplete(result);
                    }
                }

                @Override
                public void onSucceed(ShareInfo info) {
                    super.onSucceed(info);
                    if (callback != null) {
                        callback.onComplete(info);
                    }
                }
            });
        }
    }
}
