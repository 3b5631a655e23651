/*
 * Wraps the cloud account endpoints as static fire-and-forget calls. Each call packs its arguments
 * into a parameter map, or into a HelloRequest object for the hello call, and sends it through
 * ApiResult.request to a path under a base URL. It then answers on an anonymous ApiResult.Listener
 * that translates onSucceed and onFailed into one of the nested listener interfaces. Most calls
 * reach their listener on failure only for StatusCode_NeedRelogin, and otherwise rely on the base
 * listener's onFailed. The only state shared across calls is the resolved base URL and the date of
 * the last hello.
 */
package com.syrovia.cloud.account;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzTime;
import com.syrovia.common.StringUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * The current class exposes the capability interface for users.
 *
 * User login interface, download list interface, modify and delete users interface.
 *
 * User verification, modification of passwords, phone numbers and Mail interfaces.
 *
 */

public class WdAccountRequest {

    /**
     * Resolved once when the class loads. The configured value under StringIds.cloud_url is used,
     * or else the built-in address, and the chosen value is passed through decodeAlphabet again.
     * Only helloWithLoginId and reviseFactoryFlag build their URLs from this field; every other
     * call in this class uses WdAccountCache.sCloudURL.
     */
    public static final String sCloudURL = StringUtils.decodeAlphabet(DzConfig.getStringOr(StringIds.cloud_url, StringUtils.decodeAlphabet("https://cloud.example:3643")));

    /**
     * Used by reviseFactoryFlag, which forwards the request start, every failure with its
     * ApiResult, and the decoded success.
     */
    public interface OnTreatedCallback {

        void onStart();

        void onFailed(ApiResult result);

        void onSuccess(WdAccountInfo info);
    }

    /**
     * Both login calls fire needFactory for status code 11 and then still call onResult(null), so
     * code 11 produces two callbacks in that order.
     */
    public interface OnLoginWithUsernameListener {

        void onResult(WdAccountInfo info);

        void needFactory();
    }

    /**
     * The flag is true only together with null info, for status code 19; any other failure never
     * reaches this listener.
     */
    public interface OnLoginWithLoginIDListener {

        void onResult(boolean failed, WdAccountInfo info);
    }

    public interface OnDownloadAccountListVersionWithLoginIdListener {

        void onResult(boolean failed, WdAccountHello.UserVersion version);
    }

    public interface OnDownloadAccountListWithLoginIdListener {

        void onResult(boolean failed, WdAccountInfo.WdAccountInfos info);
    }

    public interface OnDownloadAccountWithLoginIdListener {

        void onResult(boolean failed, WdAccountInfo info);
    }

    public interface OnModifyAccountWithLoginIdListener {

        void onResult(boolean failed, WdAccountInfo info);
    }

    public interface OnCreateAccountWithLoginIdListener {

        void onResult(boolean failed, WdAccountInfo info);
    }

    public interface OnRemoveAccountWithLoginIdListener {

        void onResult(boolean failed, WdAccountInfo info);
    }

    /**
     * onNeedReLogin fires for any failure whose status code is outside 90 to 93.
     */
    public interface OnHelloWithLoginIDListener {

        void onResult(WdAccountHello.HelloResult result);

        void onNeedReLogin();
    }

    public interface OnRegisterWithPhoneOrEmailListener {

        void onResult(boolean state);
    }

    public interface OnResetPasswordWithPhoneOrEmailListener {

        void onResult(WdAccountInfo info);
    }

    /**
     * The boolean is true only when a re-login failure is reported with null info, and false
     * alongside the returned info on success.
     */
    public interface OnResetPhoneOrEmailWithLoginIdListener {

        void onResult(boolean result, WdAccountInfo info);
    }

    /**
     * Day-formatted timestamp of the most recent hello attempt. It is written under
     * DzApplication.lock so that writers on different threads do not interleave.
     */
    protected static String sLastHelloDate = null;

    /**
     * Creates a user with a POST to /api/user/. userFlag travels as its decimal string, so 5 is
     * sent as "5".
     */
    public static void createAccountWithLoginId(String loginID, String username, String userPhone, String userEmail, String userPassword, String managePassword, long userFlag, final OnCreateAccountWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("username", username);
        params.put("userPhone", userPhone);
        params.put("userEmail", userEmail);
        params.put("userPassword", userPassword);
        params.put("managePassword", managePassword);
        params.put("userFlag", userFlag + "");
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user/", params, RequestMethod.POST, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(false, info);
                }
            }
        });
    }

    /**
     * Fetches the account list version with a GET to /api/version/, sending only loginID.
     */
    public static void downloadAccountListVersionWithLoginId(String loginID, final OnDownloadAccountListVersionWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginID);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/version/", params, RequestMethod.GET, WdAccountHello.UserVersion.class, new ApiResult.Listener<WdAccountHello.UserVersion>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountHello.UserVersion version) {
                if (listener != null) {
                    listener.onResult(false, version);
                }
            }
        });
    }

    /**
     * Lists accounts with a GET to /api/user/. The language parameter is sent alongside loginID,
     * and the reply decodes as WdAccountInfos.
     */
    public static void downloadAccountListWithLoginId(String loginID, String language, final OnDownloadAccountListWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("language", language);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user/", params, RequestMethod.GET, WdAccountInfo.WdAccountInfos.class, new ApiResult.Listener<WdAccountInfo.WdAccountInfos>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountInfo.WdAccountInfos infos) {
                if (listener != null) {
                    listener.onResult(false, infos);
                }
            }
        });
    }

    /**
     * Fetches a single account with a PUT to /api/user/ carrying only loginID and userID. This is
     * the same method and path the modify and reset calls use with extra fields.
     */
    public static void downloadAccountWithLoginId(final String loginID, String userID, final OnDownloadAccountWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user/", params, RequestMethod.PUT, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(false, info);
                }
            }
        });
    }

    /**
     * Sends the hello as a HelloRequest object rather than a map. uniDevID is not copied into that
     * request.
     */
    public static void helloWithLoginId(String loginID, String appName, String appVersion, String clientID,
                                        String clientType, String clientOS, String uniDevID, String printerSerialNo, String locateAreaName, final OnHelloWithLoginIDListener listener) {
        WdAccountHello.HelloRequest info = new WdAccountHello.HelloRequest();
        info.loginID = loginID;
        // A null or empty loginID is replaced by "", so the request never carries a null login ID.
        if (StringUtils.isEmpty(loginID)) {
            info.loginID = "";
        }
        info.clientID = clientID;
        info.clientOS = clientOS;
        info.clientType = clientType;
        info.appName = appName;
        info.appVersion = appVersion;
        info.printerSerialNo = printerSerialNo;
        // locateAreaName is assigned only when non-empty; otherwise the field keeps whatever
        // HelloRequest starts with.
        if (!StringUtils.isEmpty(locateAreaName)) {
            info.locateAreaName = locateAreaName;
        }
        // The date is stamped before the request is sent, so it records the attempt whether or not
        // the hello later succeeds.
        synchronized (DzApplication.lock) {
            sLastHelloDate = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Day);
        }

        ApiResult.request(sCloudURL + "/api/login/hello", info, RequestMethod.GET, WdAccountHello.HelloResult.class, new ApiResult.Listener<WdAccountHello.HelloResult>() {

            @Override
            public void onFailed(ApiResult result) {
                // This override does not call super.onFailed, unlike the other calls. The result
                // is read directly.
                int code = result.statusCode;
                // Codes 90, 91, 92 and 93 end here without any callback. Any other code, for
                // example 19, triggers onNeedReLogin.
                boolean b = (code == 90) || (code == 91) || (code == 92) || (code == 93);
                if (b) {
                    return;
                }
                if (listener != null) {
                    listener.onNeedReLogin();
                }
            }

            @Override
            public void onSucceed(WdAccountHello.HelloResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * loginID is appended directly to the query string and the body map is empty. For loginID
     * "abc" the URL ends in /api/login?loginID=abc.
     */
    public static void loginWithLoginID(final String loginID, final OnLoginWithLoginIDListener listener) {
        HashMap<String, String> params = new HashMap<>();
        ApiResult.request(WdAccountCache.sCloudURL + "/api/login?loginID=" + loginID, params, RequestMethod.POST, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public Request<String> getRequest() {
                return super.getRequest();
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                // Only code 19 is reported to the listener, as onResult(true, null).
                if (result != null && result.statusCode == 19) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(false, info);
                }
            }
        });
    }

    /**
     * Posts credentials and client descriptors to /api/login/.
     */
    public static void loginWithUsername(String username, String factoryName, String password, String appName,
                                         String appVersion, String clientID, String clientType, String clientOS, String uniDevID, final String printerSerialNo, final OnLoginWithUsernameListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("printerSerialNo", printerSerialNo);
        params.put("username", username);
        params.put("factoryName", factoryName);
        params.put("password", password);
        params.put("appVersion", appVersion);
        params.put("clientID", clientID);
        params.put("clientType", clientType);
        params.put("clientOS", clientOS);
        params.put("uniDevID", uniDevID);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/login/", params, RequestMethod.POST, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public Request<String> getRequest() {
                return super.getRequest();
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                // Code 11 triggers needFactory first. The unconditional onResult(null) below then
                // follows for every failure, including code 11.
                if (result.statusCode == 11) {
                    if (listener != null) {
                        listener.needFactory();
                    }
                }
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(info);
                }
            }
        });
    }

    /**
     * Same request and callbacks as loginWithUsername, with verifyCode added to the posted fields.
     */
    public static void loginWithVerifyCode(String username, String factoryName, String password, String appName,
                                           String appVersion, String clientID, String clientType, String clientOS, String uniDevID, final String printerSerialNo, String verifyCode, final OnLoginWithUsernameListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("printerSerialNo", printerSerialNo);
        params.put("username", username);
        params.put("factoryName", factoryName);
        params.put("password", password);
        params.put("appVersion", appVersion);
        params.put("clientID", clientID);
        params.put("clientType", clientType);
        params.put("clientOS", clientOS);
        params.put("uniDevID", uniDevID);
        params.put("verifyCode", verifyCode);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/login/", params, RequestMethod.POST, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public Request<String> getRequest() {
                return super.getRequest();
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result.statusCode == 11) {
                    if (listener != null) {
                        listener.needFactory();
                    }
                }
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(info);
                }
            }
        });
    }

    /**
     * Writes loginID and userID into the caller's map, so the map must be non-null and mutable,
     * and the caller's copy is changed. The other modifyAccountWithLoginId overloads build a fresh
     * map and funnel into this one.
     */
    public static void modifyAccountWithLoginId(String loginID, String userID, Map<String, String> params, final OnModifyAccountWithLoginIdListener listener) {
        params.put("loginID", loginID);
        params.put("userID", userID);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user/", params, RequestMethod.PUT, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(false, info);
                }
            }
        });
    }

    /**
     * The listener gets true on success and false on any failure; no failure detail is passed on.
     */
    public static void registerWithPhoneOrEmail(final String phoneOrEmail, String managePassword, String verifyCode, String appImei, String uniDevID, final OnRegisterWithPhoneOrEmailListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("managePassword", managePassword);
        params.put("verifyCode", verifyCode);
        params.put("uniDevID", uniDevID);
        // The same argument is sent as userEmail when StringUtils.isEmail accepts it, and as
        // userPhone otherwise.
        if (StringUtils.isEmail(phoneOrEmail)) {
            params.put("userEmail", phoneOrEmail);
        } else {
            params.put("userPhone", phoneOrEmail);
        }
        // The device fingerprint from DzApplication is sent as loginID in the query instead of an
        // account login.
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user?loginID=" + DzApplication.getDeviceFingerprint(), params, RequestMethod.POST, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (listener != null) {
                    listener.onResult(false);
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(true);
                }
            }
        });
    }

    /**
     * Both IDs travel in the query of a DELETE and no parameter map is sent.
     */
    public static void removeAccountWithLoginId(String loginID, String userID, final OnRemoveAccountWithLoginIdListener listener) {
        // The cast on null selects the Map-taking overload of ApiResult.request rather than the
        // one taking a request object.
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID, (Map<String, String>) null, RequestMethod.DELETE, WdAccountInfo.class,
                new ApiResult.Listener<WdAccountInfo>() {

                    @Override
                    public void onFailed(ApiResult result) {
                        super.onFailed(result);
                        if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                            if (listener != null) {
                                listener.onResult(true, null);
                            }
                        }
                    }

                    @Override
                    public void onSucceed(WdAccountInfo info) {
                        if (listener != null) {
                            listener.onResult(false, info);
                        }
                    }
                });
    }

    /**
     * Sends the new email and verification code with a PUT to /api/user/.
     */
    public static void resetEmailWithLoginId(String loginId, String userId, String userEmail, String verifyCode, String appImei, final OnResetPhoneOrEmailWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userEmail", userEmail);
        params.put("verifyCode", verifyCode);
        params.put("loginID", loginId);
        params.put("userID", userId);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user/", params, RequestMethod.PUT, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(false, info);
                }
            }
        });
    }

    /**
     * On failure this listener is called with null info. uniDevID travels in the query while the
     * phone or email choice follows isEmail.
     */
    public static void resetPasswordWithPhoneOrEmail(String phoneOrEmail, int passwordType, String newPassword, String verifyCode, String appImei, String uniDevID, final OnResetPasswordWithPhoneOrEmailListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("verifyCode", verifyCode);
        // passwordType is sent as its decimal string.
        params.put("passwordType", passwordType + "");
        params.put("newPassword", newPassword);
        if (StringUtils.isEmail(phoneOrEmail)) {
            params.put("userEmail", phoneOrEmail);
        } else {
            params.put("userPhone", phoneOrEmail);
        }
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user?uniDevID=" + uniDevID, params, RequestMethod.PUT, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(info);
                }
            }
        });
    }

    /**
     * Sends the new phone number and verification code with a PUT to /api/user/, the same shape as
     * resetEmailWithLoginId.
     */
    public static void resetPhoneWithLoginId(String loginId, String userId, String userPhone, String verifyCode, String appImei, final OnResetPhoneOrEmailWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("userPhone", userPhone);
        params.put("verifyCode", verifyCode);
        params.put("loginID", loginId);
        params.put("userID", userId);
        ApiResult.request(WdAccountCache.sCloudURL + "/api/user/", params, RequestMethod.PUT, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (result != null && result.statusCode == ApiResult.StatusCode_NeedRelogin) {
                    if (listener != null) {
                        listener.onResult(true, null);
                    }
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                if (listener != null) {
                    listener.onResult(false, info);
                }
            }
        });
    }

    /**
     * Changes factory flags with a PUT to /api/user/. Unlike the other calls, it reports onStart
     * and every failure to the callback, and it calls super.onSucceed before onSuccess. Both flags
     * are sent as decimal strings.
     */
    public static void reviseFactoryFlag(String loginID, String userID, int delFactoryFlag, int addFactoryFlag, final OnTreatedCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("addFactoryFlag", addFactoryFlag + "");
        params.put("delFactoryFlag", delFactoryFlag + "");
        ApiResult.request(sCloudURL + "/api/user/", params, RequestMethod.PUT, WdAccountInfo.class, new ApiResult.Listener<WdAccountInfo>() {

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onSucceed(WdAccountInfo info) {
                super.onSucceed(info);
                if (callback != null) {
                    callback.onSuccess(info);
                }
            }
        });
    }

    /**
     * Profile edit. Name, phone, email and group are sent together with the user flag bits to add
     * and remove as decimal strings; loginID and userID are added by the map overload.
     */
    public static void modifyAccountWithLoginId(String loginID, String userID, String username, String userPhone,
                                                String userEmail, String groupName, long addUserFlag, long delUserFlag, final OnModifyAccountWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("userPhone", userPhone);
        params.put("userEmail", userEmail);
        params.put("groupName", groupName);
        params.put("addUserFlag", addUserFlag + "");
        params.put("delUserFlag", delUserFlag + "");
        modifyAccountWithLoginId(loginID, userID, params, listener);
    }

    /**
     * Password change. passwordType is sent as a decimal string with the old and new passwords.
     */
    public static void modifyAccountWithLoginId(String loginID, String userID, int passwordType, String oldPassword, String newPassword,
                                                final OnModifyAccountWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("passwordType", passwordType + "");
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);
        modifyAccountWithLoginId(loginID, userID, params, listener);
    }

    /**
     * Factory flag edit with long flags, unlike reviseFactoryFlag, which takes ints. The result is
     * reported through OnModifyAccountWithLoginIdListener.
     */
    public static void modifyAccountWithLoginId(String loginID, String userID, long addFactoryFlag, long delFactoryFlag,
                                                final OnModifyAccountWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("addFactoryFlag", addFactoryFlag + "");
        params.put("delFactoryFlag", delFactoryFlag + "");
        modifyAccountWithLoginId(loginID, userID, params, listener);
    }

    /**
     * Sends only defaultUser, plus the IDs added by the map overload.
     */
    public static void modifyAccountWithLoginId(String loginID, String userID, String defaultUser,
                                                final OnModifyAccountWithLoginIdListener listener) {
        Map<String, String> params = new HashMap<>();
        params.put("defaultUser", defaultUser);
        modifyAccountWithLoginId(loginID, userID, params, listener);
    }
}
