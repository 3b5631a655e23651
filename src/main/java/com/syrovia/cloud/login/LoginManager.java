/*
 * Keeps the process-wide cloud login state and talks to the cloud hello, version and login
 * endpoints. sLoginStatus is the shared state, read and replaced under DzApplication.lock. Setters
 * and network callbacks change it, broadcast WhatLoginState or WhatLoginInfo through
 * piLoginChanged, then call saveLoginStatus, which merges writes into one delayed main-thread
 * save. init must run first: it loads the saved login and hello data, sends the first hello and
 * registers a handler that repeats hello on a new day; fini flushes queued saves and unregisters
 * that handler. login can apply a cached account before its request goes out, and rolls back or
 * adjusts the state when the request fails.
 */
package com.syrovia.cloud.login;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.consumable.ConsumableManager;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.model.ModelManager;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.Print;
import com.syrovia.cloud.productInfo.ProductInfoManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.BooleanHolder;
import com.syrovia.common.ConfigStore;
import com.syrovia.common.PlatformUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzTime;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TokenCodec;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.PopupViewBase;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

import com.syrovia.net.DzNetUtil;
import app.storage.AppPaths;

/**
 * Holds only static members, so all state here is class-level and shared by every caller.
 */
public abstract class LoginManager {

    /**
     * Also sent on logout, on every login outcome, and when a hello failure forces loginType back
     * to 0.
     */
    public static final int WhatLoginState = 11; // 登录状态改变
    public static final int WhatLoginInfo = 12; // 帐号信息改变；Obj是LoginResult

    // 打印机默认工厂或用户数据的通知消息
    public static final int WhatModelChanged = 51; // 打印机默认工厂的数据发生改变
    public static final int WhatUserChanged = 52; // 打印机默认工厂的用户、标签模板或标签变量发生改变

    /**
     * Broadcast point for login changes; the hello and version callbacks attach the LoginResult
     * through sendCodeWithObject, every other call site sends the bare code.
     */
    public static final HandlerRegistry piLoginChanged = new HandlerRegistry();

    /**
     * Hello response cache, kept in the shared Local folder under AppPaths.ROOT_DIR rather than
     * per account, and reloaded by init.
     */
    public static final String fnHelloResult = "HelloResult.bin";
    /**
     * Written to GlobalManager.sPrivatePath and, when logged in, also to
     * AppPaths.ACCOUNT_DIR/<user id>/; the per-account copies are what getPrinterFactoryID,
     * getCloudTemplateInfo and the offline branch of login read back.
     */
    public static final String fnLoginStatus = "LoginStatus.bin";

    /**
     * Base address of every request in this class; whatever DzConfig.getStringOr returns, the
     * configured value or the already decoded fallback, is passed through
     * StringUtils.decodeAlphabet again.
     */
    public static final String sCloudURL = StringUtils.decodeAlphabet(DzConfig.getStringOr(StringIds.cloud_url, StringUtils.decodeAlphabet("https://cloud.example:3643"))); // 外网HTTPS

    /**
     * 判断当前应用是否可以上传模板。
     */
    public static boolean canUploadTemplate() {
        // Upload is allowed only for loginType 1, 2 or 3; any other value, such as 0 after logout
        // or 90 while a login is pending, gives false.
        synchronized (DzApplication.lock) {
            switch (sLoginStatus.loginResult.loginType) {
                case 1:
                case 2:
                case 3:
                    return true;
            }
            return false;
        }
    }

    /**
     * 判断当前应用是否可以删除在线模板。
     */
    public static boolean canDeleteOnlineTemplate() {
        return false;
    }

    /**
     * 判断当前应用是否可以删除本地模板。
     */
    public static boolean canDeleteLocalTemplate() {
        return true;
    }

    /**
     * 判断当前应用是否可以删除模板。
     */
    public static boolean canDeleteTemplate() {
        // Follows the upload rule, so deletion is allowed for the same loginType values 1 to 3.
        return canUploadTemplate();
    }

    /**
     * Query parameter name used by version to send the current loginID.
     */
    public static final String sLoginIDName = "loginID"; // 定义需要传递loginID参数

    public static String getLoginID() {
        synchronized (DzApplication.lock) {
            // Returns null unless the stored result reports a successful login.
            return sLoginStatus.loginResult.isSuccessLogin() ? sLoginStatus.loginResult.loginID : null;
        }
    }

    public static String getLoginUserID() {
        synchronized (DzApplication.lock) {
            // Accounts of loginType 1 or 5 are identified by factoryID, all others by userID; this
            // id also names the account folder that saveLoginStatus copies the status into.
            if (!sLoginStatus.loginResult.isSuccessLogin()) {
                return null;
            } else if (sLoginStatus.loginResult.loginType == 1 || sLoginStatus.loginResult.loginType == 5) {
                return sLoginStatus.loginResult.factoryID;
            } else {
                return sLoginStatus.loginResult.userID;
            }
        }
    }

    public static String getLoginFactoryID() {
        synchronized (DzApplication.lock) {
            return sLoginStatus.loginResult.isSuccessLogin() ? sLoginStatus.loginResult.factoryID : null;
        }
    }

    public static int getLoginType() {
        synchronized (DzApplication.lock) {
            return sLoginStatus.loginResult.loginType;
        }
    }

    public static String getLoginShown() {
        synchronized (DzApplication.lock) {
            // Shows factoryName for loginType 1 and username for any other type, including 5,
            // which getLoginUserID treats like type 1; null when not logged in.
            return sLoginStatus.loginResult.isSuccessLogin()
                    ? sLoginStatus.loginResult.loginType == 1
                    ? sLoginStatus.loginResult.factoryName
                    : sLoginStatus.loginResult.username
                    : null;
        }
    }

    public static Login.LoginResult getLoginResult() {
        synchronized (DzApplication.lock) {
            // Returns the live shared object itself; the lock guards only the read of the
            // reference, so a caller that changes its fields changes the state every other reader
            // sees.
            return sLoginStatus.loginResult;
        }
    }

    public static boolean isLoginCloud() {
        synchronized (DzApplication.lock) {
            return sLoginStatus.loginResult.isSuccessLogin();
        }
    }

    public static String getPrinterSerialNo() {
        // The serial number is the device name of the last known printer, or null when none is
        // known.
        DzPrinterInfo printerInfo = DzPrinterInfo.getLastPrinterInfo();
        if (printerInfo == null) {
            return null;
        }

        return printerInfo.mDeviceName;
    }

    public static Login.LoginResult getPrinterFactoryID(String printerSerialNo) {
        // Finds the factory bound to the printer, then tries that factory's own account folder
        // first. If it holds no result, each cached cloud user folder is scanned for a result with
        // the same factoryID; an empty factory id, no match, or any read or parse exception gives
        // null.
        String factoryID = ModelManager.getPrinterFactoryID(printerSerialNo);
        if (TextUtils.isEmpty(factoryID)) {
            return null;
        }
        try {
            Login.LoginStatus loginStatus = Base.parse(FileUtils.readFileText(FileUtils.appendSeparator(AppPaths.ACCOUNT_DIR + factoryID) + fnLoginStatus), Login.LoginStatus.class);
            if (loginStatus != null && loginStatus.loginResult != null) {
                return loginStatus.loginResult;
            }

            // Loose comparison, so the first user whose cached factoryID matches wins.
            for (String userID : LabelsManager.listCloudUserIDs()) {
                loginStatus = Base.parse(FileUtils.readFileText(FileUtils.appendSeparator(AppPaths.ACCOUNT_DIR + userID) + fnLoginStatus), Login.LoginStatus.class);
                if (loginStatus != null && loginStatus.loginResult != null && StringUtils.equalsLoose(factoryID, loginStatus.loginResult.factoryID)) {
                    return loginStatus.loginResult;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Login.LoginStatus getLoginStatus() {
        synchronized (DzApplication.lock) {
            return sLoginStatus;
        }
    }

    public static String getClientID() {
        String brand = PlatformUtils.getBrandName();
        if (TextUtils.isEmpty(brand)) {
            brand = Build.MODEL;
        }

        DisplayMetrics dm = DzApplication.getContext().getResources().getDisplayMetrics();
        // Joins device serial, build display id, brand (the model when PlatformUtils gives no
        // brand) and screen size with @, for example serial@display@brand@1080x2400.
        return DzApplication.getDeviceSerial() + "@" + Build.DISPLAY + "@" + brand + "@" + dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getClientOS() {
        return Build.VERSION.RELEASE;
    }

    public static String getClientType() {
        return Build.MODEL;
    }

    public static String getAppName() {
        return ResourceUtils.getString(StringIds.app_name_upload);
    }

    public static String getAppVersion() {
        // The prefix marks the platform: HOM_, HOO_, otherwise And_, so a version name of 3.1 on a
        // plain device gives And_3.1.
        String AppName = PlatformUtils.isHomPlatform() ? "HOM_" : PlatformUtils.isHooPlatform() ? "HOO_" : "And_";
        return AppName + DzApplication.getVersionName(false);
    }

    public static String getClientVersion() {
        // SDK level and release joined by @, for example 33@13.
        return Build.VERSION.SDK_INT + "@" + getClientOS();
    }

    public static boolean getCloudTemplateInfo(String printerSerialNo, Print.TemplateInfo info) {
        // Reads the account folder named by the given serial number and copies its cached
        // factoryID and userID into info; false when either argument is missing or that folder has
        // no saved result, in which case info is left as it was.
        if (TextUtils.isEmpty(printerSerialNo) || info == null) {
            return false;
        }

        Login.LoginStatus loginStatus = Base.parse(FileUtils.readFileText(FileUtils.appendSeparator(AppPaths.ACCOUNT_DIR + printerSerialNo) + fnLoginStatus), Login.LoginStatus.class);
        if (loginStatus == null || loginStatus.loginResult == null) {
            return false;
        }

        info.factoryID = loginStatus.loginResult.factoryID;
        info.userID = loginStatus.loginResult.userID;
        return true;
    }

    /**
     * The login request in flight; each new login and logout cancels it, and the callbacks compare
     * it with their own mRequest so responses of replaced requests are dropped.
     */
    protected static Request<String> sLoginRequest = null;
    /**
     * When false, login shows no toasts and skips the default failure handling of
     * ApiResult.Listener.
     */
    protected static boolean enableShowToast = true;
    /**
     * 0 before init, 1 while init loads files, 2 once loading is done; setLoginStatus and
     * setLoginResult save only at stage 2 or later. Volatile because those setters read it outside
     * the lock.
     */
    protected static volatile int sInitStage = 0;
    /**
     * Read and replaced under DzApplication.lock; the getters dereference loginResult without a
     * null check, which is why init fills in an empty LoginResult for a loaded record that has
     * none.
     */
    protected static Login.LoginStatus sLoginStatus = new Login.LoginStatus();
    /**
     * Last hello response; replaced on each successful hello and persisted through
     * saveHelloResult.
     */
    protected static Login.HelloResult sHelloResult = new Login.HelloResult();
    protected static PopupViewBase sLoginBusyView;

    // hello请求
    protected static String sLastHelloDate = null;
    /**
     * Registered with DzApplication by init; message code 2 triggers the once-a-day hello check.
     */
    protected static Handler sAutoHelloHandler = null;
    /**
     * Non-null while a login status save is queued, so further saveLoginStatus calls inside the
     * delay are merged into it.
     */
    protected static Runnable sAutoSaveRunnable = null;
    /**
     * Non-null while a hello cache save is queued; plays the same merging role as
     * sAutoSaveRunnable.
     */
    protected static Runnable sHelloSaveRunnable = null;

    public static void setEnableShowToast(boolean showToast) {
        enableShowToast = showToast;
    }

    public static void init(Context context) {
        // Loads the saved status from the private path and the hello cache before any request, so
        // the first hello already carries the loaded loginID.
        sInitStage = 1;

        Login.LoginStatus loginStatus = Base.parse(FileUtils.readFileText(GlobalManager.sPrivatePath + fnLoginStatus), Login.LoginStatus.class);
        if (loginStatus != null) {
            if (loginStatus.loginResult == null) {
                loginStatus.loginResult = new Login.LoginResult();
            }
            sLoginStatus = loginStatus;
        }

        Login.HelloResult helloResult = Base.parse(FileUtils.readFileText(FileUtils.appendSeparator(AppPaths.ROOT_DIR + "Local") + fnHelloResult), Login.HelloResult.class);
        if (helloResult != null) {
            sHelloResult = helloResult;
        }

        // From here on setLoginStatus and setLoginResult persist their changes; hello is then sent
        // with the loaded state.
        sInitStage = 2;
        hello();

        sAutoHelloHandler = ViewHandlers.createHandler(new Handler.Callback() {
            @Override
            public boolean handleMessage(@NonNull Message msg) {
                // Only code 2 matters: when the app is visible and the last hello date differs
                // from today's day string, for example last hello yesterday, hello is sent again;
                // hello records today's date, so later messages on the same day do nothing.
                if (msg.what == 2) {
                    if (DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                        synchronized (DzApplication.lock) {
                            if (!StringUtils.equalsNullable(sLastHelloDate, DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Day))) {
                                hello();
                            }
                        }
                    }
                }

                // Returns true for every message, so the callback marks all of them handled.
                return true;
            }
        });
        DzApplication.registerHandler(sAutoHelloHandler);
    }

    public static void fini() {
        synchronized (DzApplication.lock) {
            // Runs a queued save at once, so changes made within the last 100 ms delay still reach
            // disk before shutdown.
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
            if (sHelloSaveRunnable != null) {
                sHelloSaveRunnable.run();
                sHelloSaveRunnable = null;
            }

            // Unregisters the daily hello handler from DzApplication.stateNotifier.
            DzApplication.stateNotifier.removeHandler(sAutoHelloHandler);
            sAutoHelloHandler = null;
        }
    }

    /**
     * Replaces the whole status. A different loginType sends WhatLoginState; the same type with an
     * identical serialized form returns true without notifying or saving; otherwise WhatLoginInfo
     * is sent. status.loginResult must be non-null, as its loginType is read without a check.
     */
    public static boolean setLoginStatus(Login.LoginStatus status) {
        if (status == null) return false;

        int what = 0;
        // Serialized form of the incoming status, compared with the current one to detect an
        // update that changes nothing.
        String oldData = status.toString(false);
        synchronized (DzApplication.lock) {
            if (status.loginResult.loginType != sLoginStatus.loginResult.loginType) {
                what = WhatLoginState;
            } else {
                if (oldData.equals(sLoginStatus.toString(false))) {
                    return true;
                }

                what = WhatLoginInfo;
            }

            sLoginStatus = status;
        }

        // Notification happens after the lock is released.
        piLoginChanged.sendCode(what);
        if (sInitStage >= 2) {
            saveLoginStatus();
        }
        return true;
    }

    /**
     * Empty text, or text that Base.parse turns into null, gives false.
     */
    public static boolean setLoginResult(String status) {
        if (TextUtils.isEmpty(status)) return false;
        return setLoginResult(Base.parse(status, Login.LoginResult.class));
    }

    /**
     * Same rules as setLoginStatus but swaps only loginResult, so the saved input factory, user
     * name and password in sLoginStatus are kept.
     */
    public static boolean setLoginResult(Login.LoginResult status) {
        if (status == null) return false;

        int what = 0;
        String oldData = status.toString(false);
        synchronized (DzApplication.lock) {
            if (status.loginType != sLoginStatus.loginResult.loginType) {
                what = WhatLoginState;
            } else {
                if (oldData.equals(sLoginStatus.loginResult.toString(false))) {
                    return true;
                }

                what = WhatLoginInfo;
            }

            sLoginStatus.loginResult = status;
        }

        piLoginChanged.sendCode(what);
        if (sInitStage >= 2) {
            saveLoginStatus();
        }
        return true;
    }

    public static void logout() {
        // Cancelling and clearing sLoginRequest makes any late callback of that request fail the
        // mRequest comparison and return early.
        if (sLoginRequest != null) {
            sLoginRequest.cancel();
            sLoginRequest = null;
        }

        synchronized (DzApplication.lock) {
            // Only loginType is reset to 0; the other fields of loginResult stay, and the save
            // still copies to the account folder only if getLoginUserID returns an id.
            sLoginStatus.loginResult.loginType = 0;
            piLoginChanged.sendCode(WhatLoginState);
            saveLoginStatus();
        }
    }

    public static boolean login(String factoryName, String userName, String password) {
        return login(factoryName, userName, password, false);
    }

    protected static void saveLoginStatus() {
        synchronized (DzApplication.lock) {
            // The first call queues a runnable 100 ms later on the main handler; calls before it
            // runs find the field set and add nothing. The snapshot is taken when it runs, so it
            // writes the newest state.
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String loginUserID = null;
                        String loginStatus = null;
                        synchronized (DzApplication.lock) {
                            // Clearing the field first means a change made during the file write
                            // queues a fresh save instead of being lost; the snapshot is taken
                            // under the lock and the files are written outside it.
                            sAutoSaveRunnable = null;
                            loginUserID = getLoginUserID();
                            loginStatus = sLoginStatus.toString(false);
                        }

                        // Always written to the private path; copied into the account folder of
                        // the current user id only when logged in, which is where offline login
                        // and the printer lookups read it.
                        FileUtils.saveFileText(GlobalManager.sPrivatePath + fnLoginStatus, loginStatus);
                        if (!TextUtils.isEmpty(loginUserID)) {
                            String path = FileUtils.appendSeparator(AppPaths.ACCOUNT_DIR + loginUserID);
                            FileUtils.ensureDirExists(path);
                            FileUtils.saveFileText(path + fnLoginStatus, loginStatus);
                        }
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    protected static void saveHelloResult() {
        synchronized (DzApplication.lock) {
            // Same 100 ms merging as saveLoginStatus, with one shared hello file.
            if (sHelloSaveRunnable == null) {
                sHelloSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String helloResult = null;
                        synchronized (DzApplication.lock) {
                            sHelloSaveRunnable = null;
                            helloResult = sHelloResult.toString(false);
                        }

                        String path = FileUtils.appendSeparator(AppPaths.ROOT_DIR + "Local");
                        if (FileUtils.ensureDirExists(path)) {
                            // ConsumableManager is told only when the folder exists and the file
                            // was written.
                            if (FileUtils.saveFileText(path + fnHelloResult, helloResult)) {
                                ConsumableManager.onHelloChanged();
                            }
                        }
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(sHelloSaveRunnable, 100);
            }
        }
    }

    public static boolean hello() {
        // Sends device and app details with the current loginID, an empty string when not logged
        // in. Returns whether a request object was created, not whether the call succeeded.
        Login.HelloRequest params = new Login.HelloRequest();
        String loginID = getLoginID();
        if (StringUtils.isEmpty(loginID)) {
            loginID = "";
        }
        params.loginID = loginID;
        params.clientID = getClientID();
        params.clientOS = getClientOS();
        params.clientType = getClientType();
        params.appName = getAppName();
        params.appVersion = getAppVersion();
        params.printerSerialNo = getPrinterSerialNo();

        // 本地保存的区域名称
        String locateAreaName = (String) ConfigStore.getInstance(DzApplication.getContext()).get("area", "");
        if (!StringUtils.isEmpty(locateAreaName)) {
            params.locateAreaName = locateAreaName;
        }

        synchronized (DzApplication.lock) {
            // Recorded before sending, so the daily check in init won't send another hello the
            // same day even if this one fails.
            sLastHelloDate = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Day);
        }
        Request<String> request = ApiResult.request(sCloudURL + "/api/login/hello", params, RequestMethod.GET, Login.HelloResult.class,
            new ApiResult.Listener<Login.HelloResult>() {

                @Override
                public void onFailed(ApiResult result) {
                    // Only status 9, 12, 19 or 20 while logged in is acted on: default failure
                    // handling runs, then loginType is forced to 0, announced and saved. Any other
                    // failure is ignored without calling super.
                    if (isLoginCloud() && result != null) {
                        switch (result.statusCode) {
                            case 9:
                            case 12:
                            case 19:
                            case 20:
                                super.onFailed(result);

                                synchronized (DzApplication.lock) {
                                    if (sLoginStatus.loginResult.loginType != 0) {
                                        sLoginStatus.loginResult.loginType = 0;
                                        piLoginChanged.sendCode(WhatLoginState);
                                        saveLoginStatus();
                                    }
                                }
                                return;
                        }
                    }
                }

                @Override
                public void onSucceed(Login.HelloResult result) {
                    super.onSucceed(result);

                    // Keeps the response, hands its allowed pattern to BluetoothPrinter and queues
                    // a cache save.
                    sHelloResult = result;
                    BluetoothPrinter.locateRegex = result.laAllowPattern;
                    saveHelloResult();

                    // Keys reach BluetoothPrinter only when both tokens decode to non-null arrays;
                    // otherwise the previous keys stay.
                    byte[] BiaoQianKey = TokenCodec.decode(result.helloToken);
                    byte[] YongHuKey = TokenCodec.decode(result.loginToken);
                    if (BiaoQianKey != null && YongHuKey != null) {
                        BluetoothPrinter.setKeys(BiaoQianKey, YongHuKey);
                    }

                    ProductInfoManager.checkProductVersion(result.biaoQianCaiZhiLieBiaoVersion);

                    if (isLoginCloud()) {
                        Login.LoginResult loginResult = null;
                        // If the user, model or template version differs, the stored result is
                        // patched in place, loginID included, and the dependants below reload. If
                        // only loginID differs, it is updated and announced, but loginResult stays
                        // null and nothing reloads. Example: same three versions, new loginID
                        // gives the second branch.
                        if (!StringUtils.equalsLoose(result.userVersion, sLoginStatus.loginResult.userVersion)
                                || !StringUtils.equalsLoose(result.modelVersion, sLoginStatus.loginResult.modelVersion)
                                || !StringUtils.equalsLoose(result.templateVersion, sLoginStatus.loginResult.templateVersion)) {
                            synchronized (DzApplication.lock) {
                                loginResult = sLoginStatus.loginResult;
                                loginResult.loginID = result.loginID;
                                loginResult.userVersion = result.userVersion;
                                loginResult.modelVersion = result.modelVersion;
                                loginResult.templateVersion = result.templateVersion;
                                piLoginChanged.sendCodeWithObject(WhatLoginInfo, loginResult);
                                saveLoginStatus();
                            }
                        } else if (!StringUtils.equalsLoose(result.loginID, sLoginStatus.loginResult.loginID)) {
                            // 仅loginID发生变化
                            synchronized (DzApplication.lock) {
                                sLoginStatus.loginResult.loginID = result.loginID;
                                piLoginChanged.sendCodeWithObject(WhatLoginInfo, sLoginStatus.loginResult);
                                saveLoginStatus();
                            }
                        }

                        // Reload happens only in the first branch above, where loginResult was
                        // set.
                        if (loginResult != null) {
                            UserManager.sUserManager.onLoginChanged(loginResult);
                            LabelsManager.sCloudLabels.onLoginChanged(loginResult);
                            WdMessageManager.refreshMessageListForAccount();
                        }
                    }
                }
            });
        return request != null;
    }

    public static boolean version() {
        // Works only while logged in; asks for the current version numbers with the loginID and,
        // on a difference, patches the stored result as hello does, but leaves loginID alone.
        if (!isLoginCloud()) {
            return false;
        }

        Map<String, String> params = new HashMap<>();
        params.put(sLoginIDName, getLoginID()); // "loginID"
        Request<String> request = ApiResult.request(sCloudURL + "/api/version", params, RequestMethod.GET, Login.UserVersion.class,
                new ApiResult.Listener<Login.UserVersion>() {
                    @Override
                    public void onFailed(ApiResult result) {
                        // Unlike hello, failures never change loginType; status 9, 12, 19 or 20
                        // only gets the default failure handling, and other failures are ignored.
                        if (result != null) {
                            switch (result.statusCode) {
                                case 9:
                                case 12:
                                case 19:
                                case 20:
                                    super.onFailed(result);
                                    return;
                            }
                        }
                    }

                    @Override
                    public void onSucceed(Login.UserVersion result) {
                        super.onSucceed(result);

                        // Login may have ended while the request was out, so the check is repeated
                        // before patching.
                        if (!isLoginCloud()) {
                            return;
                        }

                        Login.LoginResult loginResult = null;
                        if (!StringUtils.equalsLoose(result.userVersion, sLoginStatus.loginResult.userVersion)
                                || !StringUtils.equalsLoose(result.modelVersion, sLoginStatus.loginResult.modelVersion)
                                || !StringUtils.equalsLoose(result.templateVersion, sLoginStatus.loginResult.templateVersion)) {
                            synchronized (DzApplication.lock) {
                                loginResult = sLoginStatus.loginResult;
                                loginResult.userVersion = result.userVersion;
                                loginResult.modelVersion = result.modelVersion;
                                loginResult.templateVersion = result.templateVersion;
                                piLoginChanged.sendCodeWithObject(WhatLoginInfo, loginResult);
                                saveLoginStatus();
                            }
                        }

                        if (loginResult != null) {
                            UserManager.sUserManager.onLoginChanged(loginResult);
                            LabelsManager.sCloudLabels.onLoginChanged(loginResult);
                            WdMessageManager.refreshMessageListForAccount();
                        }
                    }
                });
        return request != null;
    }

    public static boolean login(String factoryName, String userName, String password, final boolean loginAuto) {
        // Cancels the earlier request so only the newest one is acted on; an empty password is
        // replaced by StringUtils.appendAt(null) before matching and sending.
        if (sLoginRequest != null) {
            sLoginRequest.cancel();
            sLoginRequest = null;
        }

        if (TextUtils.isEmpty(password)) {
            password = StringUtils.appendAt(null);
        }
        // The snapshot is restored when an automatic login fails with status 90 or above and no
        // cached account was applied.
        final Login.LoginStatus prevLoginStatus = (Login.LoginStatus) getLoginStatus().clone(); // prevLoginStatus为登录前的登录状态,当返回失败时，直接恢复成prevLoginStatus的数据
        BooleanHolder cacheUsed = new BooleanHolder();

        // Offline path for automatic logins: scans cached accounts for a successful result with
        // matching names and saved input password. With no factoryName, userName must match the
        // cached factoryName and the cached username must be empty; otherwise both names must
        // match. The first match becomes the live status and is announced.
        if (loginAuto && !TextUtils.isEmpty(userName)) {
            for (String userID : LabelsManager.listCloudUserIDs()) {
                Login.LoginStatus loginStatus = Base.parse(FileUtils.readFileText(FileUtils.appendSeparator(AppPaths.ACCOUNT_DIR + userID) + fnLoginStatus), Login.LoginStatus.class);
                if (loginStatus != null && loginStatus.loginResult != null && loginStatus.loginResult.isSuccessLogin()) {
                    // 允许离线登录
                    if (TextUtils.isEmpty(factoryName)
                            ? (StringUtils.equalsLoose(loginStatus.loginResult.factoryName, userName) && TextUtils.isEmpty(loginStatus.loginResult.username) && StringUtils.equalsLoose(loginStatus.inputPassword, password))
                            // 普通帐号登录
                            : (StringUtils.equalsLoose(loginStatus.loginResult.factoryName, factoryName) && StringUtils.equalsLoose(loginStatus.loginResult.username, userName) && StringUtils.equalsLoose(loginStatus.inputPassword, password))
                    ) {
                        synchronized (DzApplication.lock) {
                            sLoginStatus = loginStatus;
                        }

                        UserManager.sUserManager.onLoginChanged(loginStatus.loginResult);
                        LabelsManager.sCloudLabels.onLoginChanged(loginStatus.loginResult);
                        WdMessageManager.refreshMessageListForAccount();
                        piLoginChanged.sendCode(WhatLoginState);

                        // Without network the call ends here with true and no request; with
                        // network cacheUsed is set and the cloud login still goes out.
                        if (!DzNetUtil.isNetworkAvailable(null)) {
                            // 网络不存在时直接返回
                            return true;
                        }

                        // 已使用缓存的登录数据，继续向云端登录
                        cacheUsed.value = true;
                        break;
                    }
                }
            }
        }

        // Request built from the raw arguments; the same values are compared with the saved inputs
        // at the end.
        Login.LoginRequest params = new Login.LoginRequest();
        params.factoryName = factoryName;
        params.username = userName;
        params.password = password;
        params.loginAuto = loginAuto;
        params.clientID = getClientID();
        params.clientOS = getClientOS();
        params.clientType = getClientType();
        params.appName = getAppName();
        params.appVersion = getAppVersion();
        params.printerSerialNo = getPrinterSerialNo();
        params.printerSerialNo = getPrinterSerialNo();
        params.uniDevID = DzApplication.getDeviceFingerprint();

        sLoginRequest = ApiResult.request(sCloudURL + "/api/login", params, Login.LoginResult.class,
                new ApiResult.Listener<Login.LoginResult>() {

                    @Override
                    public void onSucceed(Login.LoginResult result) {
                        if (sLoginRequest != mRequest) { // 忽略已被取消或替换的请求
                            return;
                        }
                        sLoginRequest = null;

                        super.onSucceed(result);

                        // setLoginResult returns true both on a change and on an identical result,
                        // so dependants are notified either way; it returns false only for a null
                        // result. The sync toast shows when cloud labels report a change, the
                        // plain success toast only when no cached account was used.
                        if (setLoginResult(result)) {
                            UserManager.sUserManager.onLoginChanged(result);
                            if (LabelsManager.sCloudLabels.onLoginChanged(result)) {
                                if (enableShowToast) {
                                    ToastUtils.show(StringIds.DzDataController_msg_login_success_sync);
                                }
                            } else if (!cacheUsed.value && enableShowToast) {
                                ToastUtils.show(StringIds.msg_login_success_only);
                            }

                            WdMessageManager.refreshMessageListForAccount();
                            // WhatLoginState is sent even when setLoginResult has already sent a
                            // code, so listeners get one for every outcome.
                            piLoginChanged.sendCode(WhatLoginState);
                            saveLoginStatus();
                        } else {
                            if (enableShowToast) {
                                ToastUtils.show(StringIds.api_error_unknownError);
                            }

                            piLoginChanged.sendCode(WhatLoginState);
                        }
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        if (sLoginRequest != mRequest) { // 忽略已被取消或替换的请求
                            return;
                        }
                        sLoginRequest = null;

                        // An automatic login failing with status 90 or above stays quiet: with no
                        // cached account applied, the snapshot is restored and saved; with one
                        // applied, it stays. Other failures show the default error when toasts are
                        // on and set loginType to 91 for status 11, otherwise 0; a null result
                        // also gives 0.
                        if (loginAuto && result != null && result.statusCode >= 90) {
                            if (!cacheUsed.value) {
                                synchronized (DzApplication.lock) {
                                    sLoginStatus = prevLoginStatus;
                                    saveLoginStatus();
                                }
                                piLoginChanged.sendCode(WhatLoginState); // 恢复登录数据
                            }
                        } else {
                            if (enableShowToast) {
                                super.onFailed(result);
                            }
                            int loginType = result == null
                                    ? 0
                                    : result.statusCode == 11
                                    ? 91
                                    : 0;
                            synchronized (DzApplication.lock) {
                                if (sLoginStatus.loginResult.loginType != loginType) {
                                    sLoginStatus.loginResult.loginType = loginType;
                                    saveLoginStatus();
                                }
                            }
                            piLoginChanged.sendCode(WhatLoginState); // 直接返回错误信息
                        }
                    }
                });
        // No request object could be created: report an unknown error, announce the state and
        // return false without touching loginType.
        if (sLoginRequest == null) {
            if (enableShowToast) {
                ToastUtils.show(StringIds.api_error_unknownError);
            }
            piLoginChanged.sendCode(WhatLoginState);
            return false;
        }

        synchronized (DzApplication.lock) {
            if (!cacheUsed.value) {
                // Marks the login as pending with loginType 90 unless a cached account already
                // holds the state; the callbacks later replace it.
                sLoginStatus.loginResult.loginType = 90;
            }

            // 保存本次输入的登录信息
            if ((!loginAuto || TextUtils.isEmpty(sLoginStatus.inputUserName))
                    && (!StringUtils.equalsNullable(sLoginStatus.inputFactory, params.factoryName)
                    || !StringUtils.equalsNullable(sLoginStatus.inputUserName, params.username)
                    || !StringUtils.equalsNullable(sLoginStatus.inputPassword, params.password))
            ) {
                // Inputs are stored for a manual login, or an automatic one with no saved user
                // name, and only when factory, user name or password differs from what is saved; a
                // clone is changed and swapped in as the live status.
                Login.LoginStatus loginStatus = (Login.LoginStatus) sLoginStatus.clone();
                loginStatus.inputFactory = params.factoryName;
                loginStatus.inputUserName = params.username;
                loginStatus.inputPassword = params.password;
                sLoginStatus = loginStatus;
                saveLoginStatus();
            }
        }
        // True means a request is in flight; the outcome arrives later through piLoginChanged.
        return true;
    }
}
