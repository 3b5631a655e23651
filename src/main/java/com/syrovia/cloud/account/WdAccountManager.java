/*
 * Runs account login, registration and password reset. Each entry checks its input, showing a
 * toast and returning when a required field is empty, then calls WdAccountRequest and reports
 * through a listener. A successful login saves the returned WdAccountInfo in WdAccountCache under
 * the caller's directory path, reloads that account's account list, messages and label templates,
 * and announces the change through WdAccount.piLoginChanged. enableModel checks the language state
 * of every cached account and subscribes a main-thread handler that repeats the check when the
 * application signals a language switch.
 */
package com.syrovia.cloud.account;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import app.ids.StringIds;

import com.syrovia.cloud.template.WdLabelTemplateManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class WdAccountManager {

    public static Map<String, String> mCheckLanguageDirePathDict = null;

    /**
     * Creates an empty HashMap on the first call and returns the same map afterwards.
     */
    public static Map<String, String> checkLanguageDirePathDict() {
        if (WdAccountManager.mCheckLanguageDirePathDict == null) {
            WdAccountManager.mCheckLanguageDirePathDict = new HashMap<>();
        }
        return WdAccountManager.mCheckLanguageDirePathDict;
    }

    public static void checkLanguageState() {
        // Iterates a copy of the cached account map, so changes made to the cache while an account
        // runs its check do not affect this loop.
        Map<String, WdAccount> map = new HashMap<>(WdAccountCache.getWdAccountMap());
        if (!map.isEmpty()) {
            for (Map.Entry<String, WdAccount> entry : map.entrySet()) {
                entry.getValue().checkLanguageState();
            }
        }
    }

    /**
     * Bound to the main looper, so messages are handled on the UI thread whichever thread posts
     * them. Only message code 4 does anything; other codes are ignored.
     */
    private static Handler mLanguageChangeHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                // 语言已切换
                case 4:
                    WdAccountManager.handleDidChangedLanguageNotification();
                    break;
                default:
                    break;
            }
        }
    };

    public static void enableModel() {
        WdAccountManager.checkLanguageState();
        DzApplication.stateNotifier.addHandler(WdAccountManager.mLanguageChangeHandler);
    }

    public static void handleDidChangedLanguageNotification() {
        WdAccountManager.checkLanguageState();
    }

    /**
     * Shared body of both public login methods. An empty username shows a toast and returns
     * without calling either listener, and a null password is sent as "". An empty verifyCode
     * selects the username/password request, otherwise the verification-code request is used, and
     * both take the same callback logic.
     */
    private static void login(String username, String password, String password_m, String verifyCode, String direPath, OnNeedFactoryListener needFactoryListener, OnLoginWithUsernameListener listener) {
        if (StringUtils.isEmpty(username)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_user_name_or_phone_number));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            password = "";
        }
        // The loading dialog opened here is closed in every callback branch: when info returns,
        // when it is null, and when a factory is needed.
        LoadingHelper.getInstance().show(DzApplication.getTopActivity(), null, false);
        // Any label-template download still running for the account already logged in at this
        // directory path is stopped before the new request goes out.
        WdAccount account = WdAccountCache.loginAccountForDirePath(direPath);
        if (account != null) {
            account.stopDownloadLabelTemplateList();
        }
        if (StringUtils.isEmpty(verifyCode)) {
            WdAccountRequest.loginWithUsername(username, password, password_m, ResourceUtils.getString(StringIds.app_name_upload), WdAccountUtil.getAppVersion(), WdAccountUtil.getClientID(), WdAccountUtil.getClientType(), WdAccountUtil.getClientOS(), WdAccountUtil.getUniDevID(), WdAccountUtil.getPrinterSerialNo(), new WdAccountRequest.OnLoginWithUsernameListener() {

                @Override
                public void onResult(WdAccountInfo info) {
                    LoadingHelper.getInstance().dismiss();
                    // A null info ends the attempt: the listener is called, but nothing is saved
                    // or refreshed.
                    if (info == null) {
                        if (listener != null) {
                            listener.onResult();
                        }
                        return;
                    }
                    // password_m is kept in preferences under the "weida" key, equal to
                    // WD_PSD_USERNAME, but only after a login returns info.
                    DzApplication.prefs.put("weida", password_m);
                    WdAccountManager.onLoginResult(info, direPath, listener);
                }

                @Override
                public void needFactory() {
                    // This path calls only the factory listener; the login listener is not called.
                    LoadingHelper.getInstance().dismiss();
                    if (needFactoryListener != null) {
                        needFactoryListener.onResult();
                    }
                }
            });
        } else {
            WdAccountRequest.loginWithVerifyCode(username, password, password_m, ResourceUtils.getString(StringIds.app_name_upload), WdAccountUtil.getAppVersion(), WdAccountUtil.getClientID(), WdAccountUtil.getClientType(), WdAccountUtil.getClientOS(), WdAccountUtil.getUniDevID(), WdAccountUtil.getPrinterSerialNo(), verifyCode, new WdAccountRequest.OnLoginWithUsernameListener() {

                @Override
                public void onResult(WdAccountInfo info) {
                    LoadingHelper.getInstance().dismiss();
                    if (info == null) {
                        if (listener != null) {
                            listener.onResult();
                        }
                        return;
                    }
                    DzApplication.prefs.put("weida", password_m);
                    WdAccountManager.onLoginResult(info, direPath, listener);
                }

                @Override
                public void needFactory() {
                    LoadingHelper.getInstance().dismiss();
                    if (needFactoryListener != null) {
                        needFactoryListener.onResult();
                    }
                }
            });
        }
    }

    /**
     * Finishes every login path. Each failure step (null info, a failed save, or no account found
     * afterwards for the directory path) calls the listener and returns. On success the account's
     * label-template cache is cleared and its account list is downloaded; the remaining steps run
     * in that callback whatever result it reports.
     */
    private static void onLoginResult(WdAccountInfo info, String direPath, OnLoginWithUsernameListener listener) {
        if (info == null) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        if (!WdAccountCache.saveWdAccountInfoWithDirePath(info, direPath)) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        WdAccount account = WdAccountCache.loginAccountForDirePath(direPath);
        if (account == null) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        account.cleanLabelTemplateCache();
        account.downloadAccountList(result -> {
            account.refreshMessageList();
            account.refreshLabelTemplateList();
            // The template download keeps running, and only its completion refreshes
            // WdLabelTemplateManager for this directory path. The listener below is called right
            // after the download starts, not after it ends.
            account.downloadLabelTemplateList(true, new WdAccount.OnDownloadLabelTemplateListListener() {
                @Override
                public void onResult() {
                    WdLabelTemplateManager.refreshLabelTemplateListForDirePath(account.accountInfo.direPath);
                }
            });
            WdAccount.piLoginChanged.sendCodeWithObject(3, account.accountInfo.direPath);
            if (listener != null) {
                listener.onResult();
            }
        });
    }

    /**
     * Logs in with a login ID instead of credentials. An empty userId or direPath calls the
     * listener at once, and no loading dialog is shown on this path. When the request reports
     * needFactory only the factory listener runs; otherwise onLoginResult handles both null and
     * returned info.
     */
    public static void loginWithLoginID(String userId, String direPath, OnNeedFactoryListener wdOnNeedFactoryListener, OnLoginWithUsernameListener listener) {
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(direPath)) {
            if (listener != null) {
                listener.onResult();
            }
            return;
        }
        WdAccountRequest.loginWithLoginID(userId, new WdAccountRequest.OnLoginWithLoginIDListener() {

            @Override
            public void onResult(boolean needFactory, WdAccountInfo info) {
                if (needFactory) {
                    if (wdOnNeedFactoryListener != null) {
                        wdOnNeedFactoryListener.onResult();
                    }
                    return;
                }
                WdAccountManager.onLoginResult(info, direPath, listener);
            }
        });
    }

    /**
     * Passes an empty verifyCode, so login always takes the username/password request.
     */
    public static void loginWithUsername(String username, String password, String password_m, String direPath, OnNeedFactoryListener needFactoryListener, OnLoginWithUsernameListener listener) {
        WdAccountManager.login(username, password, password_m, "", direPath, needFactoryListener, listener);
    }

    /**
     * An empty verifyCode here also falls back to the username/password request.
     */
    public static void loginWithVerifyCode(String username, String password, String password_m, String verifyCode, String direPath, OnNeedFactoryListener needFactoryListener, OnLoginWithUsernameListener listener) {
        WdAccountManager.login(username, password, password_m, verifyCode, direPath, needFactoryListener, listener);
    }

    /**
     * Checks username, password and verifyCode in that order; the first empty one shows its own
     * toast and the method returns without calling the listener. The password goes through
     * StringUtils.appendAt before it is sent, and the listener receives the request's success
     * flag.
     */
    public static void registerWithUsername(String username, String password, String verifyCode, OnRegisterWithUsernameListener listener) {
        if (StringUtils.isEmpty(username)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_email_or_phone));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_password));
            return;
        }
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }
        WdAccountRequest.registerWithPhoneOrEmail(username, StringUtils.appendAt(password), verifyCode, ResourceUtils.getString(StringIds.app_name_upload), WdAccountUtil.getUniDevID(), success -> {
            if (listener != null) {
                listener.onResult(success);
            }
        });
    }

    /**
     * Note the parameter order: password comes before username. Validation matches
     * registerWithUsername, and the request always uses the manager password type.
     */
    public static void resetPassword(String password, String username, String verifyCode, OnResetPasswordListener listener) {
        if (StringUtils.isEmpty(username)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_email_or_phone));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_password));
            return;
        }
        if (StringUtils.isEmpty(verifyCode)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }

        LoadingHelper.getInstance().show(DzApplication.getContext(), null, false);
        // The progress dialog is closed only in this callback. A failed request calls it with no
        // info, and then neither the success toast nor the listener follows.
        WdAccountRequest.resetPasswordWithPhoneOrEmail(username, ActPasswordType.WdAccountPasswordTypeManager.getValue(), StringUtils.appendAt(password), verifyCode, ResourceUtils.getString(StringIds.app_name_upload), WdAccountUtil.getUniDevID(), info -> {
            if (info == null) {
                LoadingHelper.getInstance().dismiss();
                return;
            }
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_modify_password_successful));
            LoadingHelper.getInstance().dismiss();
            if (listener != null) {
                listener.onResult();
            }
        });
    }

    public static String shownLaAllowPattern() {
        return WdAccountHelloCache.getLaAllowPattern();
    }

    public static WdAccount shownLoginAccountForDirePath(String direPath) {
        return WdAccountCache.loginAccountForDirePath(direPath);
    }

    public static String mTestLocateAreaName;

    public static void setHelloLocateAreaName(String areaName) {
        WdAccountManager.mTestLocateAreaName = areaName;
    }

    /**
     * Returns true only when the remote account and its info exist and loginType is not
     * WD_LOGIN_TYPE but is at most WdLoginTypeReadonly. Every other case, including having no
     * remote account, returns false.
     */
    public static boolean isRemoteLogin() {
        WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        if (account != null) {
            WdAccountInfo info = account.accountInfo;
            if (null != info) {
                if (info.loginType == ActLoginType.WD_LOGIN_TYPE.getValue()) {
                    return false;
                } else if (info.loginType <= ActLoginType.WdLoginTypeReadonly.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Same text as the preferences key under which login stores password_m.
     */
    public final static String WD_PSD_USERNAME = "weida";

    /**
     * When it is called, it takes no arguments for both a successful and a failed login, so the
     * callback alone does not tell which one happened.
     */
    public interface OnLoginWithUsernameListener {
        void onResult();
    }

    public interface OnRegisterWithUsernameListener {
        void onResult(boolean result);
    }

    public interface OnResetPasswordListener {
        void onResult();
    }

    public interface OnNeedFactoryListener {
        void onResult();
    }

    public final static String WD_UNKNOWN_ACCOUNT_ID = "WD_UNKNOWN_ACCOUNT_ID";
}
