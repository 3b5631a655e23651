/*
 * Keeps two in-memory user lists, one for the factory of the current login and one online list
 * under a fixed login ID, mirrors each into a file under GlobalManager.sPrivatePath, and wraps the
 * cloud user API. onLoginChanged loads the cached list when the factory changes and compares the
 * server's userVersion with versionL, the version last fetched; on a gap it calls updateUserInfos,
 * which fetches the list and swaps it in only if its text differs. Every write goes through
 * saveUserInfos, which coalesces requests into one Runnable posted 100 ms later on the main
 * handler, and fini flushes a pending one. The request methods report either to an
 * OnTreatedCallback or by What codes on piUserChanged, and on success several refresh the list or
 * store a patched clone of the login result or status.
 */
package com.syrovia.cloud.user;

import android.content.Context;
import android.text.TextUtils;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.PathUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two fixed instances share this class; behaviour that differs between them (the saved file name)
 * is chosen by comparing this against sUserManager, so further instances would be treated like the
 * online one.
 */
public class UserManager {
    /**
     * Holds the list for the factory of the current login; it is switched by onLoginChanged and
     * refreshed by updateUserInfos and the request methods.
     */
    public static final UserManager sUserManager = new UserManager();
    /**
     * Holds the online list; it is only filled by the request in init, and its file is
     * onlineLoginID + fnOnlineUsers.
     */
    public static final UserManager sOnlineUserManager = new UserManager();

    /**
     * Resolved from resources when the class loads, and used both as the login ID of the online
     * request and as the prefix of the online file name.
     */
    public static final String onlineLoginID = ResourceUtils.getString(StringIds.online_login_id);
    /**
     * Suffix appended to a factory ID, so factory "A" is stored as "A_Users.bin" under the private
     * path.
     */
    public static final String fnUsers = "_Users.bin";
    public static final String fnOnlineUsers = "_OnlineUsers.bin";
    /**
     * Not prefixed by any ID, so one file holds a single last user ID for the whole app.
     */
    public static final String fnLastUserID = "OnlineLastUserID.bin";

    /**
     * Broadcasts the What codes below for the verify, register and reset flows; failure codes
     * carry the shown message as their object, success codes carry none.
     */
    public static final HandlerRegistry piUserChanged = new HandlerRegistry();

    /**
     * Success and failure codes come in pairs with distinct values 1 to 10, so listeners can
     * switch on the code alone.
     */
    public static final int WhatSendVarifySuccess = 1;
    public static final int WhatSendVarifyFailed = 2;
    public static final int WhatRegisterSuccess = 3;
    public static final int WhatRegisterFailed = 4;
    public static final int WhatResetPasswordSuccess = 5;
    public static final int WhatResetPasswordFailed = 6;
    public static final int WhatResetPhoneNumberSuccess = 7;
    public static final int WhatResetPhoneNumberFailed = 8;
    public static final int WhatResetEmailNumberSuccess = 9;
    public static final int WhatResetEmailNumberFailed = 10;

    /**
     * Orders users by groupName only; Collections.sort is stable, so users in the same group keep
     * the order they had in the loaded list.
     */
    private static Comparator<User.UserInfo> sUserComparator = new Comparator<User.UserInfo>() {
        @Override
        public int compare(User.UserInfo o1, User.UserInfo o2) {
            return StringUtils.compareNullable(o1.groupName, o2.groupName);
        }
    };

    /**
     * Replaced as a whole when the factory changes or a fetched list differs, and read by the
     * delayed save, so any code that swaps it should hold DzApplication.lock.
     */
    private User.UserInfos mUserInfos = new User.UserInfos();

    /**
     * Syncs the per-login manager with the current login result first, then asks the server for
     * the online list; a result that is not a UserInfos is ignored, leaving the online manager's
     * list and file as they were.
     */
    public static void init(Context context) {
        sUserManager.onLoginChanged(LoginManager.getLoginResult());
        // 初始化并更新在线用户信息
        User.UserInfos.getUserInfos(onlineLoginID, new User.OnComplateRequest() {
            @Override
            public void onComplate(Object result) {
                if (result instanceof User.UserInfos) {
                    sOnlineUserManager.mUserInfos = (User.UserInfos) result;
                    // Saving right away keeps the online file, which getShownOnlineUsers reads, in
                    // step with the fetched list.
                    sOnlineUserManager.saveUserInfos();
                }
            }
        });
    }

    /**
     * Runs a pending save synchronously instead of waiting for the 100 ms post; only the per-login
     * manager is flushed here. The Runnable takes the same lock again, which Java monitors allow,
     * and its write runs while this lock is held.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sUserManager.mAutoSaveRunnable != null) {
                sUserManager.mAutoSaveRunnable.run();
                // The Runnable already cleared the field inside run, so this assignment leaves it
                // null in either case.
                sUserManager.mAutoSaveRunnable = null;
            }
        }
    }

    /**
     * Passes the current language only to pass the emptiness check; with filtering off, the
     * language plays no further part.
     */
    public static List<User.UserInfo> getAllOnlineUsers() {
        return getShownOnlineUsers(DzApplication.getLanguage().code, false);
    }

    public static List<User.UserInfo> getShownOnlineUsers() {
        return getShownOnlineUsers(DzApplication.getLanguage().code);
    }

    public static List<User.UserInfo> getShownOnlineUsers(String language) {
        return getShownOnlineUsers(language, true);
    }

    /**
     * Reads the online list from its file on every call, not from sOnlineUserManager, and returns
     * null when the language is empty or no list could be parsed.
     */
    public static List<User.UserInfo> getShownOnlineUsers(String language, boolean filtered) {
        if (StringUtils.isEmpty(language)) {
            return null;
        }
        User.UserInfos userInfos = loadOnlineUserInfos();
        if (userInfos == null) {
            return null;
        }

        List<User.UserInfo> items = userInfos.items;
        List<User.UserInfo> ui = new ArrayList<>();
        // Unfiltered, the parsed items list itself is returned and sorted in place, so null
        // entries and users without groupNameF are kept.
        if (!filtered) {
            ui = items;
        } else {
            // A user is kept when groupNameF contains the language code followed by "=". For
            // simplified Chinese, users whose groupNameF has no "=" at all are kept too; for
            // example "xx=Sales" passes only for code "xx", while a plain "Sales" passes only for
            // simplified Chinese.
            for (User.UserInfo u : items) {
                if (u == null) {
                    continue;
                }
                String groupNames = u.groupNameF;
                if (StringUtils.isEmpty(groupNames)) {
                    continue;
                }
                if (StringUtils.equalsLoose(language, DzApplication.Language.SIMPLIFIED_CHINESE.code)) {
                    if (!groupNames.contains("=") || StringUtils.contains(groupNames, language + "=")) {
                        ui.add(u);
                    }
                } else {
                    if (StringUtils.contains(groupNames, language + "=")) {
                        ui.add(u);
                    }
                }
            }
        }

        // Sorting uses groupName, not the groupNameF text used for filtering.
        Collections.sort(ui, sUserComparator);
        return ui;
    }

    /**
     * Returns false without writing when the private path is not valid; otherwise it returns the
     * result of saveFileText.
     */
    public static boolean saveUserID(String factoryID) {
        String path = GlobalManager.sPrivatePath;
        if (PathUtils.isValidPath(path)) {
            return FileUtils.saveFileText(path + fnLastUserID, factoryID);
        }
        return false;
    }

    /**
     * Reads the same file saveUserInfos' sibling saveUserID writes, with no check of the private
     * path.
     */
    public static String getLastUserID() {
        return FileUtils.readFileText(GlobalManager.sPrivatePath + fnLastUserID);
    }

    /**
     * Non-null while a save is queued; saveUserInfos checks it under DzApplication.lock so that
     * several calls within the 100 ms window share one write.
     */
    private Runnable mAutoSaveRunnable = null;
    /**
     * Schedules rather than performs the write; callers that change mUserInfos and call this in a
     * burst get a single file write carrying the state at the time it runs.
     */
    private void saveUserInfos() {
        final String fileName;
        // The online file name is fixed when the save is requested. For the per-login manager, the
        // name is taken again when the delayed write runs, from the list being written. For
        // example, if factory "A" is pending and mUserInfos becomes factory "B", B's list is
        // written to "B_Users.bin".
        if (this == sUserManager) {
            fileName = mUserInfos.factoryID + fnUsers;
        } else {
            fileName = onlineLoginID + fnOnlineUsers;
        }
        // Check and set happen under the lock so two threads cannot both post a Runnable.
        synchronized (DzApplication.lock) {
            // When a save is already queued nothing new is posted; the queued one serializes
            // whatever mUserInfos holds when it runs.
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        final String result;
                        final String target;
                        // The text and target are taken and the pending flag is cleared under the
                        // lock, so a save requested during the file write below posts a fresh
                        // Runnable and is not lost.
                        synchronized (DzApplication.lock) {
                            result = mUserInfos.toString(false);
                            target = UserManager.this == sUserManager ? mUserInfos.factoryID + fnUsers : fileName;
                            mAutoSaveRunnable = null;
                        }
                        // The disk write runs outside the lock, so other threads are not blocked
                        // on file I/O.
                        FileUtils.saveFileText(GlobalManager.sPrivatePath + target, result);
                    }
                };
                // A 100 ms delay on the main handler, so the write runs on the main thread unless
                // fini runs it first.
                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * Callers treat null as no usable online list.
     */
    private static User.UserInfos loadOnlineUserInfos() {
        return Base.parse(FileUtils.readFileText(GlobalManager.sPrivatePath + onlineLoginID + fnOnlineUsers), User.UserInfos.class);
    }

    /**
     * An empty factory ID returns null without touching the disk.
     */
    private static User.UserInfos loadUserInfos(String factoryID) {
        if (TextUtils.isEmpty(factoryID)) {
            return null;
        }
        return Base.parse(FileUtils.readFileText(GlobalManager.sPrivatePath + factoryID + fnUsers), User.UserInfos.class);
    }

    /**
     * Builds a new list rather than removing in place, which drops every entry with the given user
     * ID, duplicates included, and every null entry. An empty ID or empty list returns with no
     * save and no broadcast.
     */
    private void onUserDeleted(String userID) {
        if (StringUtils.isEmpty(userID)) return;
        List<User.UserInfo> items = mUserInfos.items;
        if (items == null || items.size() <= 0) return;
        List<User.UserInfo> us = new ArrayList<>();
        for (User.UserInfo u: items) {
            if (u != null && !StringUtils.equalsNullable(u.userID, userID)) {
                us.add(u);
            }
        }

        mUserInfos.items = us;
        // Persists the shortened list before listeners are told, so a listener reading the file
        // after the save runs sees the same content.
        saveUserInfos();
        // Notifies through LoginManager's registry, not piUserChanged, as the other list changes
        // here do.
        LoginManager.piLoginChanged.sendCode(LoginManager.WhatUserChanged);
    }

    /**
     * Returns the shared instance itself; the lock only guards the read of the reference, so
     * callers see later in-place changes to its items.
     */
    public User.UserInfos getUserInfos() {
        synchronized (DzApplication.lock) {
            return mUserInfos;
        }
    }

    /**
     * Returns false on every path. An offline or factory-less login changes nothing. When the
     * factory differs, its cached list is loaded and missing parts are filled in. The server
     * version is then copied into version and compared with versionL: for example, a cached list
     * with version and versionL "5" and a login reporting "6" gets version "6", is saved, and the
     * gap triggers updateUserInfos.
     */
    public boolean onLoginChanged(Login.LoginResult loginResult) {
        final boolean isOffline = loginResult == null || loginResult.loginType == Login.LoginResult.LoginType_LoginNone;
        if (isOffline) {
            return false;
        }

        final String factoryID = loginResult.factoryID;
        if (TextUtils.isEmpty(factoryID)) {
            return false;
        }

        boolean changed = false;
        boolean isInvalid = false;
        synchronized (DzApplication.lock) {
            // Only a change of factory reloads from disk; the same factory keeps the in-memory
            // list.
            if (!StringUtils.equalsLoose(factoryID, mUserInfos.factoryID)) {
                mUserInfos = loadUserInfos(factoryID);
                // No file, or one that did not parse, starts an empty list that must be written
                // out.
                if (mUserInfos == null) {
                    mUserInfos = new User.UserInfos();
                    changed = true;
                }
                if (mUserInfos.items == null) {
                    mUserInfos.items = new ArrayList<>();
                    changed = true;
                }
                // Stamps the factory on a list whose file lacked it, so the save below targets
                // this factory's file.
                if (TextUtils.isEmpty(mUserInfos.factoryID)) {
                    mUserInfos.factoryID = factoryID;
                    changed = true;
                }

                // Sent on every factory switch, even when the loaded file needed no repair.
                LoginManager.piLoginChanged.sendCode(LoginManager.WhatUserChanged);
            }

            final String version = loginResult.userVersion;
            if (!StringUtils.equalsLoose(mUserInfos.version, version)) {
                changed = true;
                mUserInfos.version = version;
            }
            // Computed under the lock from the fields just set, since the fetch below may
            // overwrite them.
            isInvalid = !StringUtils.equalsLoose(mUserInfos.version, mUserInfos.versionL);
        }

        // Both the save and the fetch run outside the lock; saveUserInfos takes the lock itself.
        if (changed) {
            saveUserInfos();
        }

        if (isInvalid) {
            updateUserInfos();
        }
        return false;
    }

    /**
     * Fetches by login ID but files the result under the factory ID captured now, before the
     * request starts; returns silently when there is no login ID.
     */
    public void updateUserInfos() {
        final String loginID = LoginManager.getLoginID();
        if (TextUtils.isEmpty(loginID)) {
            return;
        }

        final String factoryID = LoginManager.getLoginFactoryID();
        User.UserInfos.getUserInfos(loginID,  new User.OnComplateRequest() {
            @Override
            public void onComplate(Object result) {
                if (!(result instanceof User.UserInfos)) return;
                User.UserInfos userInfos = (User.UserInfos) result;
                synchronized (DzApplication.lock) {
                    if (!StringUtils.equalsLoose(factoryID, LoginManager.getLoginFactoryID())) {
                        // 短时间内切换了账号，这个返回的结果就弃之不用。
                        return;
                    }
                    // The fetched list is stamped with the factory and its version is recorded as
                    // versionL, so the next onLoginChanged reporting the same version sees no gap
                    // and does not fetch again.
                    userInfos.factoryID = factoryID;
                    userInfos.versionL = userInfos.version;
                    // 判断是否有变化。
                    if (StringUtils.equalsNullable(userInfos.toString(), mUserInfos.toString())) {
                        // When the text matches the current list there is no swap, save or
                        // broadcast.
                        return;
                    }
                    mUserInfos = userInfos;
                }
                // The save and broadcast run after leaving the lock; the delayed save reads
                // mUserInfos under the lock again.
                saveUserInfos();
                LoginManager.piLoginChanged.sendCode(LoginManager.WhatUserChanged);
            }
        });
    }

    /**
     * Each request method taking this calls onStart from the listener's start and then onFailed or
     * onSuccess; a null callback is allowed and skipped.
     */
    public interface OnTreatedCallback {
        void onStart();
        void onFailed(Object msg);
        void onSuccess();
    }

    /**
     * Sends a PUT to /api/user/ with the flags to add and remove; on success the callback is told
     * first and then the list is fetched again, so the new flags reach mUserInfos only once that
     * fetch returns.
     */
    public void reviseUserFlag(final String loginID, final String userID, final String addUserFlag, final String delUserFlag,
                               final OnTreatedCallback callback) {

        Map params = new HashMap();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("addUserFlag", addUserFlag);
        params.put("delUserFlag", delUserFlag);
        ApiResult.request(LoginManager.sCloudURL + "/api/user/", params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // Runs the listener's own failure handling before handing the same result to the
                // callback.
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                if (callback != null) {
                    callback.onSuccess();
                }
                updateUserInfos();
            }
        });
    }

    /**
     * The login and user IDs travel in the query string, the new name, phone, email and group in
     * the body.
     */
    public void reviseUserName(String loginID, String userID, final String fullName, final String phone, final String email, final String groupName, final OnTreatedCallback callback) {
        Map params = new HashMap();
        params.put("username", fullName);
        params.put("userPhone", phone);
        params.put("userEmail", email);
        params.put("groupName", groupName);
        String url = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;
        ApiResult.request(url, params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                // A clone of the login status is edited and handed to setLoginStatus, storing the
                // returned loginID and the new name as inputUserName.
                Login.LoginStatus loginStatus = (Login.LoginStatus) LoginManager.getLoginStatus().clone();
                loginStatus.loginResult.loginID = data.loginID;
                loginStatus.inputUserName = fullName;
                LoginManager.setLoginStatus(loginStatus);
                // Unlike the other callback methods, the list refresh is started before the
                // callback hears of success.
                updateUserInfos();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * The int manageFlag is sent as its decimal text under passwordType, beside both passwords.
     */
    public void revisePassword(final String loginID, String userID, int manageFlag, String oldPassword,
                               final String newPassword, final OnTreatedCallback callback) {

        Map params = new HashMap();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("passwordType", manageFlag + "");
        params.put("oldPassword", oldPassword);
        params.put("newPassword", newPassword);

        ApiResult.request(LoginManager.sCloudURL + "/api/user/", params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // A wrong old password gets its own toast in place of the listener's default
                // handling; the callback receives the result either way.
                if (result != null && result.statusCode == ApiResult.StatusCode_WrongPassword) {
                    ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_api_error_wrong_old_password));
                } else {
                    super.onFailed(result);
                }
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                if (callback != null) {
                    callback.onSuccess();
                }
                // Records the returned loginID and newPassword as inputPassword on a clone of the
                // login status, after the callback has run.
                Login.LoginStatus loginStatus = (Login.LoginStatus) LoginManager.getLoginStatus().clone();
                loginStatus.loginResult.loginID = data.loginID;
                loginStatus.inputPassword = newPassword;
                LoginManager.setLoginStatus(loginStatus);

                updateUserInfos();
            }
        });
    }

    /**
     * Success patches only defaultUser on a clone of the login result and skips that step when no
     * data came back; the user list is not refreshed.
     */
    public void reviseFactoryDefaultUser(String loginID, String userID, String defaultUser, final OnTreatedCallback callback) {
        Map params = new HashMap();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("defaultUser", defaultUser);
        ApiResult.request(LoginManager.sCloudURL + "/api/user/", params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                if (callback != null) {
                    callback.onSuccess();
                }
                if (data != null) {
                    Login.LoginResult loginResult = (Login.LoginResult) LoginManager.getLoginResult().clone();
                    loginResult.defaultUser = data.defaultUser;
                    LoginManager.setLoginResult(loginResult);
                }
            }
        });
    }

    /**
     * Note the argument order: delAdmin comes before addAdmin, and each int is sent as text under
     * delFactoryFlag and addFactoryFlag.
     */
    public void reviseFactoryFlag(String loginID, String userID, int delAdmin, int addAdmin, final OnTreatedCallback callback) {
        Map params = new HashMap();
        params.put("loginID", loginID);
        params.put("userID", userID);
        params.put("addFactoryFlag", addAdmin + "");
        params.put("delFactoryFlag", delAdmin + "");
        ApiResult.request(LoginManager.sCloudURL + "/api/user/", params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                // Only this callback-based method also runs the listener's default success
                // handling.
                super.onSucceed(data);
                if (callback != null) {
                    callback.onSuccess();
                }
                // Copies the returned factoryFlag into a clone of the login result; the user list
                // is not refreshed.
                if (data != null) {
                    Login.LoginResult loginResult = (Login.LoginResult) LoginManager.getLoginResult().clone();
                    loginResult.factoryFlag = data.factoryFlag;
                    LoginManager.setLoginResult(loginResult);
                }
            }
        });
    }

    /**
     * Sends DELETE with the IDs in the query and no body. On success the user is removed from the
     * local list instead of fetching it again.
     */
    public void deleteUser(String loginID, final String userID, final OnTreatedCallback callback) {
        ApiResult.request(LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID, (Map) null, RequestMethod.DELETE, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                if (callback != null) {
                    callback.onSuccess();
                }
                onUserDeleted(userID);
            }
        });
    }

    /**
     * Creates a user with a POST to /api/user/, sending userFlag as text; success refreshes the
     * list from the server.
     */
    public void createNewUser(String loginID, String userName, String userPhone, String groupName,
                              String userPassword, String managePassword, int userFlag, final OnTreatedCallback callback) {
        Map params = new HashMap();
        params.put("loginID", loginID);
        params.put("username", userName);
        params.put("userPhone", userPhone);
        params.put("groupName", groupName);
        params.put("userPassword", userPassword);
        params.put("managePassword", managePassword);
        params.put("userFlag", userFlag + "");

        ApiResult.request(LoginManager.sCloudURL + "/api/user/", params, RequestMethod.POST, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {
                if (callback != null) {
                    callback.onStart();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                if (callback != null) {
                    callback.onSuccess();
                }
                updateUserInfos();
            }
        });
    }

    /**
     * Results go only through piUserChanged, not a callback. The device fingerprint is sent both
     * as uniDevID in the body and as loginID in the query.
     */
    public void registerByPhoneVerifyCode(String userPhone, String verifyCode, String managePassword) {
        String uniDevID = DzApplication.getDeviceFingerprint();
        Map params = new HashMap();
        params.put("userPhone", userPhone);
        params.put("managePassword", managePassword);
        params.put("verifyCode", verifyCode);
        params.put("uniDevID", uniDevID);
        String url = LoginManager.sCloudURL + "/api/user?loginID=" + DzApplication.getDeviceFingerprint();

        ApiResult.request(url, params, RequestMethod.POST, User.RegisterUserInfo.class, new ApiResult.Listener<User.RegisterUserInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(ApiResult result) {
                // Stays empty when the result is null, so no toast is shown but WhatRegisterFailed
                // is still sent with an empty string.
                String msg = "";
                if (result != null) {
                    switch (result.statusCode) {
                        case ApiResult.StatusCode_InvalidPhoneNuber2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_phone_number);
                            break;
                        case ApiResult.StatusCode_VerifyCodeTimeout:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_timeout);
                            break;
                        case ApiResult.StatusCode_InvalidVerifyCode:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_incorrectly);
                            break;
                        case ApiResult.StatusCode_DuplicateName:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_duplicate_name);
                            break;
                        case ApiResult.StatusCode_SamePassword1:
                        case ApiResult.StatusCode_SamePassword2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_invalid_password);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        default:
                            // Codes not listed fall back to a general network message formatted
                            // with the numeric code.
                            msg = ResourceUtils.getFormattedString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                // Listeners get the same text the toast showed.
                piUserChanged.sendCodeWithObject(WhatRegisterFailed, msg);
            }

            @Override
            public void onSucceed(User.RegisterUserInfo data) {
                piUserChanged.sendCode(WhatRegisterSuccess);
            }
        });
    }

    /**
     * passwordType is passed through as text here, unlike revisePassword's int, and the
     * fingerprint goes in the query as uniDevID.
     */
    public void resetPasswordByVerifyCode(String userPhone, String verifyCode, String passwordType, String newPassword) {
        Map params = new HashMap();
        params.put("userPhone", userPhone);
        params.put("verifyCode", verifyCode);
        params.put("passwordType", passwordType);
        params.put("newPassword", newPassword);
        String uniDevID = DzApplication.getDeviceFingerprint();
        String url = LoginManager.sCloudURL + "/api/user?uniDevID=" + uniDevID;
        ApiResult.request(url, params, RequestMethod.PUT, User.ResetPasswordResult.class, new ApiResult.Listener<User.ResetPasswordResult>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(ApiResult result) {
                String msg = "";
                if (result != null) {
                    switch (result.statusCode) {
                        case ApiResult.StatusCode_InvalidPhoneNuber2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_phone_number);
                            break;
                        case ApiResult.StatusCode_VerifyCodeTimeout:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_timeout);
                            break;
                        case ApiResult.StatusCode_InvalidVerifyCode:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_incorrectly);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        case ApiResult.StatusCode_SamePassword1:
                        case ApiResult.StatusCode_SamePassword2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_invalid_password);
                            break;
                        default:
                            msg = ResourceUtils.getFormattedString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                piUserChanged.sendCodeWithObject(WhatResetPasswordFailed, msg);
            }

            @Override
            public void onSucceed(User.ResetPasswordResult data) {
                piUserChanged.sendCode(WhatResetPasswordSuccess);
            }
        });
    }

    /**
     * Success stores the new phone in a clone of the login result before broadcasting; the user
     * list is not refreshed.
     */
    public void resetPhoneNumberByVerifyCode(String loginID, String userID, final String userPhone, String verifyCode) {
        Map params = new HashMap();
        params.put("userPhone", userPhone);
        params.put("verifyCode", verifyCode);
        String url = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;
        ApiResult.request(url, params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(ApiResult result) {
                String msg = "";
                if (result != null) {
                    switch (result.statusCode) {
                        case ApiResult.StatusCode_InvalidPhoneNuber2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_phone_number);
                            break;
                        case ApiResult.StatusCode_VerifyCodeTimeout:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_timeout);
                            break;
                        case ApiResult.StatusCode_InvalidVerifyCode:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_incorrectly);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        default:
                            msg = ResourceUtils.getFormattedString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }

                piUserChanged.sendCodeWithObject(WhatResetPhoneNumberFailed, msg);
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                // userPhone is the value sent, not a value from the response.
                Login.LoginResult loginResult = (Login.LoginResult) LoginManager.getLoginResult().clone();
                loginResult.userPhone = userPhone;
                LoginManager.setLoginResult(loginResult);

                piUserChanged.sendCode(WhatResetPhoneNumberSuccess);
            }
        });
    }

    /**
     * Same flow as registerByPhoneVerifyCode, keyed by email, and it maps extra mailbox and email
     * codes to their own messages.
     */
    public void registerByEmailVerifyCode(String userEmail, String verifyCode, String managePassword) {
        String uniDevID = DzApplication.getDeviceFingerprint();
        Map params = new HashMap();
        params.put("userEmail", userEmail);
        params.put("managePassword", managePassword);
        params.put("verifyCode", verifyCode);
        params.put("uniDevID", uniDevID);
        String url = LoginManager.sCloudURL + "/api/user?loginID=" + DzApplication.getDeviceFingerprint();
        ApiResult.request(url, params, RequestMethod.POST, User.RegisterUserInfo.class, new ApiResult.Listener<User.RegisterUserInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(ApiResult result) {
                String msg = "";
                if (result != null) {
                    switch (result.statusCode) {
                        case ApiResult.StatusCode_VerifyCodeTimeout:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_timeout);
                            break;
                        case ApiResult.StatusCode_InvalidVerifyCode:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_incorrectly);
                            break;
                        case ApiResult.StatusCode_MailboxNotFound:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_mailbox_not_found);
                            break;
                        case ApiResult.StatusCode_InvalidEmail:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_email_number);
                            break;
                        case ApiResult.StatusCode_Email_Registerd:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_email_number_already_registered);
                            break;
                        case ApiResult.StatusCode_OtherError:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_other_error);
                            break;
                        case ApiResult.StatusCode_DuplicateName:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_duplicate_name);
                            break;
                        case ApiResult.StatusCode_SamePassword1:
                        case ApiResult.StatusCode_SamePassword2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_invalid_password);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        default:
                            msg = ResourceUtils.getFormattedString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                piUserChanged.sendCodeWithObject(WhatRegisterFailed, msg);
            }

            @Override
            public void onSucceed(User.RegisterUserInfo data) {
                piUserChanged.sendCode(WhatRegisterSuccess);
            }
        });
    }

    /**
     * Same flow as resetPhoneNumberByVerifyCode for email; on success userEmail is copied into a
     * clone of the login result.
     */
    public void resetEmailNumberByVerifyCode(String loginID, String userID, final String userEmail, String verifyCode) {
        Map params = new HashMap();
        params.put("userEmail", userEmail);
        params.put("verifyCode", verifyCode);
        String url = LoginManager.sCloudURL + "/api/user?loginID=" + loginID + "&userID=" + userID;

        ApiResult.request(url, params, RequestMethod.PUT, User.FactoryUserInfo.class, new ApiResult.Listener<User.FactoryUserInfo>() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailed(ApiResult result) {
                String msg = "";
                if (result != null) {
                    switch (result.statusCode) {
                        case ApiResult.StatusCode_InvalidEmail:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_email_number);
                            break;
                        case ApiResult.StatusCode_Email_Registerd:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_email_number_already_registered);
                            break;
                        case ApiResult.StatusCode_VerifyCodeTimeout:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_timeout);
                            break;
                        case ApiResult.StatusCode_InvalidVerifyCode:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_incorrectly);
                            break;
                        case ApiResult.StatusCode_MailboxNotFound:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_mailbox_not_found);
                            break;
                        case ApiResult.StatusCode_OtherError:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_other_error);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        default:
                            msg = ResourceUtils.getFormattedString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                piUserChanged.sendCodeWithObject(WhatResetEmailNumberFailed, msg);
            }

            @Override
            public void onSucceed(User.FactoryUserInfo data) {
                Login.LoginResult loginResult = (Login.LoginResult) LoginManager.getLoginResult().clone();
                loginResult.userEmail = userEmail;
                LoginManager.setLoginResult(loginResult);
                piUserChanged.sendCode(WhatResetEmailNumberSuccess);
            }
        });
    }

    /**
     * An empty number returns before any request or broadcast; the number is URL-encoded into the
     * query and templateCode goes as a parameter.
     */
    public void sendPhoneVerify(String phoneNumber, String templateCode) {
        if (StringUtils.isEmpty(phoneNumber)) {
            return;
        }

        Map params = new HashMap();
        params.put("templateCode", templateCode);
        String url = LoginManager.sCloudURL + "/api/WDRegisterCode?mobile=" + StringUtils.urlEncode(phoneNumber);
        ApiResult.request(url, params, User.RegisterCodeResult.class, new ApiResult.Listener<User.RegisterCodeResult>() {
            @Override
            public void onFailed(ApiResult result) {
                String msg = "";
                if (result != null) {
                    switch (result.statusCode) {
                        case ApiResult.StatusCode_InvalidPhoneNuber2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_phone_number);
                            break;
                        // Bare numeric codes are matched as they stand; 33 and 62 share one
                        // message.
                        case 33:
                        case 62:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_phone_number_already_registered);
                            break;
                        case 99:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_frequently);
                            break;
                        case 24:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_duplicate_name);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        default:
                            msg = ResourceUtils.getFormattedString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                piUserChanged.sendCodeWithObject(WhatSendVarifyFailed, msg);
            }

            @Override
            public void onSucceed(User.RegisterCodeResult data) {
                // Runs the listener's default success handling before broadcasting
                // WhatSendVarifySuccess.
                super.onSucceed(data);
                piUserChanged.sendCode(WhatSendVarifySuccess);
            }
        });
    }

    /**
     * An empty address returns before any request or broadcast. Besides the template, the request
     * sends a fixed appName, the app's display name and the current language code.
     */
    public void sendEmailVerify(String email, String templateCode) {
        if (StringUtils.isEmpty(email)) {
            return;
        }

        Map params = new HashMap();
        params.put("appName", "WDBQP");
        params.put("displayName", ResourceUtils.getString(StringIds.app_name));
        params.put("templateCode", templateCode);
        params.put("language", DzApplication.getLanguage().code);
        String url = LoginManager.sCloudURL + "/api/WDRegisterCode?email=" + StringUtils.urlEncode(email);
        ApiResult.request(url, params, User.RegisterCodeResult.class, new ApiResult.Listener<User.RegisterCodeResult>() {
            @Override
            public void onSucceed(User.RegisterCodeResult data) {
                super.onSucceed(data);
                piUserChanged.sendCode(WhatSendVarifySuccess);
            }

            @Override
            public void onFailed(ApiResult result) {
                String msg = "";
                if (result != null) {
                    switch (result.statusCode) {
                        // Code 62 shows the same message here as in the phone flow.
                        case 62:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_phone_number_already_registered);
                            break;
                        case ApiResult.StatusCode_Email_Registerd:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_email_number_already_registered);
                            break;
                        case ApiResult.StatusCode_InvalidEmail:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_email_number);
                            break;
                        case ApiResult.StatusCode_MailboxNotFound:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_mailbox_not_found);
                            break;
                        case 99:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_frequently);
                            break;
                        case 24:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_duplicate_name);
                            break;
                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;
                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin);
                            break;
                        default:
                            msg = ResourceUtils.getFormattedString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }
                if (!StringUtils.isEmpty(msg)) {
                    ToastUtils.show(msg);
                }
                // Both verify flows report through the same pair of codes, so listeners cannot
                // tell phone from email by code alone.
                piUserChanged.sendCodeWithObject(WhatSendVarifyFailed, msg);
            }
        });
    }
}
