/*
 * Sends a verification-code request by email or by phone to /api/WDRegisterCode under
 * WdAccountRequest.sCloudURL, with the address URL-encoded into the query string. Each call turns
 * a failed reply's status code into a localized message and reports it as (false, message); a
 * successful reply is reported as (true, null). One instance is shared through getInstance and
 * keeps no per-request state.
 */
package com.syrovia.cloud.verifyCode;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;

public class WdVerifyCodeRequest
{
    private static WdVerifyCodeRequest mRequest = null;

    private WdVerifyCodeRequest() {
    }

    /**
     * The instance is created lazily, and the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static WdVerifyCodeRequest getInstance() {
        if (mRequest == null) {
            synchronized (WdVerifyCodeRequest.class) {
                if (mRequest == null) {
                    mRequest = new WdVerifyCodeRequest();
                }
            }
        }
        return mRequest;
    }

    public interface OnSendVerifyListener {
        void onResult(boolean isSucess, String failTitle);
    }

    /**
     * 通过邮箱获取验证码
     */
    public void sendEmailVerify(String email, String templateCode, OnSendVerifyListener listener) {
        // Empty input returns without calling the listener. WdVerifyCodeManager trims and rejects
        // blank input itself, so only other callers reach this branch.
        if (StringUtils.isEmpty(email)) {
            return;
        }
        // 请求
        HashMap<String, Object> params = new HashMap<>();
        // The email request also sends the app's display name and the language code; the phone
        // request sends only templateCode.
        params.put("displayName", ResourceUtils.getString(StringIds.app_name));
        params.put("templateCode", templateCode);
        params.put("language", DzApplication.getLanguage().code);

        // The email is URL encoded before it is appended to the query string.
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/WDRegisterCode?email=" + StringUtils.urlEncode(email), params, RegisterCodeResult.class, new ApiResult.Listener<RegisterCodeResult>() {
            @Override
            public void onFailed(ApiResult aData) {
                // If aData is null, msg stays empty and the listener gets (false, "").
                String msg = "";
                if (aData != null) {
                    // Each known status code picks a localized message, for example 99 gives the
                    // text about sending too often. Any other code uses general_net_error with the
                    // number filled in, so code 500 shows that message with 500 in it.
                    switch (aData.statusCode) {
                        case 24:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_duplicate_name);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        case ApiResult.StatusCode_Email_Registerd:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_email_number_already_registered);
                            break;
                        case ApiResult.StatusCode_MailboxNotFound:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_mailbox_not_found);
                            break;
                        case 99:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_frequently);
                            break;
                        case 62:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_phone_number_already_registered);
                            break;
                        case ApiResult.StatusCode_InvalidEmail:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_email_number);
                            break;
                        default:
                            msg = ResourceUtils.formatString(StringIds.general_net_error, aData.statusCode);
                            break;
                    }
                }
                if (listener != null) {
                    listener.onResult(false, msg);
                }
            }

            @Override
            public void onSucceed(RegisterCodeResult aData) {
                if (listener != null) {
                    listener.onResult(true, null);
                }
            }
        });
    }

    /**
     * 通过手机获取验证码
     */
    public void sendPhoneVerify(String phone, String templateCode, OnSendVerifyListener listener) {
        if (StringUtils.isEmpty(phone)) {
            return;
        }
        // 请求
        HashMap<String, Object> params = new HashMap<>();
        params.put("templateCode", templateCode);
        // The phone number is URL-encoded for the query string in the same way as the email.
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/WDRegisterCode?mobile=" + StringUtils.urlEncode(phone), params, RegisterCodeResult.class, new ApiResult.Listener<RegisterCodeResult>() {
            @Override
            public void onFailed(ApiResult aData) {
                String msg = "";
                if (aData != null) {
                    // The codes mapped here differ from those in the email branch; 33 and 62 both
                    // give the phone-already-registered text.
                    switch (aData.statusCode) {
                        case 24:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_duplicate_name);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        case 33:
                        case 62:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_phone_number_already_registered);
                            break;
                        case ApiResult.StatusCode_InvalidPhoneNuber2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_phone_number);
                            break;
                        case ApiResult.StatusCode_OtherError:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_other_error);
                            break;
                        default:
                            msg = ResourceUtils.formatString(StringIds.general_net_error, aData.statusCode);
                            break;
                    }
                }
                if (listener != null) {
                    listener.onResult(false, msg);
                }
            }

            @Override
            public void onSucceed(RegisterCodeResult aData) {
                // As with email, success is reported with a null message, and the manager replaces
                // it with its own text.
                if (listener != null) {
                    listener.onResult(true, null);
                }
            }
        });
    }
}
