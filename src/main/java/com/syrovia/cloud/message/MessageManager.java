/*
 * Keeps the in-memory message cache in static fields and loads, queries, edits, saves and
 * refreshes it. The cache holds a local list of update notices shared by all accounts, and a
 * per-account list and version fetched from the server. init loads the cached files on a worker
 * thread and then starts a refresh. checkMessageListVersion fetches the version and then calls
 * requestMessageList. That call replaces the user list, and the version is cached only after the
 * list arrives under the same login. Every edit goes through a save method that posts one runnable
 * 100 ms later on the main handler. The runnable writes the file and usually broadcasts
 * piMessageChanged. fini and onLoginChanged flush queued saves at once.
 */
package com.syrovia.cloud.message;

import android.text.TextUtils;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.DzTime;
import com.syrovia.common.ProcessIntent;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.view.ViewHandlers;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息管理：获取消息内容，更新消息内容等
 */
public class MessageManager {
    /** 消息改变事件对象 */
    public static final ProcessIntent piMessageChanged = new ProcessIntent();
    /** msg对象：MessageList */
    public static final int WhatMessageList = 1;
    /** 用户消息列表数据缓存文件 */
    public static final String fnUserMessageListCacheFile = "MessageList.msg";
    /** 用户消息列表版本数据缓存文件 */
    public static final String fnUserMessageVersionCacheFile = "MessageListVersion.msg";
    /** 用户本地消息数据缓存文件 */
    public static final String fnLocalMessageCacheFile = "LocalMessageList.msg";
    /**
     * Account whose folder holds the user list and version files; user saves read it when they
     * run, not when they are queued.
     */
    private static String mAccountID;
    private static WdMessage.MessageInfos mUserMessageInfos;
    private static WdMessageVersion mUserMessageVersion;
    /**
     * Stored directly under the Cloud folder, so it survives account changes.
     */
    private static WdMessage.MessageInfos mLocalMessageInfos;
    /**
     * Pending delayed save of the local list; null when nothing is queued. Every access to the
     * pending save fields here holds DzApplication.lock.
     */
    private static Runnable sMessageAutoSaveRunnable;
    /** Pending delayed save of the user list; null when nothing is queued. */
    private static Runnable sUserSaveRunnable;
    /** Pending delayed save of the user version; null when nothing is queued. */
    private static Runnable sUserVersionSaveRunnable;

    /**
     * 初始化消息管理
     * 加载本地的消息数据和缓存状态
     * 检查用户消息版本号
     */
    public static void init() {
        new WorkThread() {
            public void loop() {
                // 读取本地消息
                String filePathName = DzFile.getSafePath(FilePathManager.sAccountPath + "Cloud") + fnLocalMessageCacheFile;
                if (DzFile.exists(filePathName)) {
                    mLocalMessageInfos = WdMessage.MessageInfos.parse(DzFile.loadString(filePathName), WdMessage.MessageInfos.class);
                }
                // 检查是否需要更新
                if (checkMessageInfosValid(mLocalMessageInfos, false)) {
                    saveLocalMessage();
                }

                // 读取用户登陆ID：如果没有登陆状态则不再向下执行
                mAccountID = LoginManager.getLoginUserID();
                // Without a login the user list and version stay null and no server check is made.
                if (DzString.isEmpty(mAccountID)) {
                    return;
                }
                // 读取用户所有消息：网络响应得到的所有消息
                filePathName = DzFile.getSafePath(FilePathManager.sAccountPath + "Cloud") + mAccountID + "/" + fnUserMessageListCacheFile;
                if (DzFile.exists(filePathName)) {
                    mUserMessageInfos = WdMessage.MessageInfos.parse(DzFile.loadString(filePathName), WdMessage.MessageInfos.class);
                }
                // 读取用户消息版本：本地的消息版本
                filePathName = DzFile.getSafePath(FilePathManager.sAccountPath + "Cloud") + mAccountID + "/" + fnUserMessageVersionCacheFile;
                if (DzFile.exists(filePathName)) {
                    mUserMessageVersion = WdMessageVersion.parse(DzFile.loadString(filePathName), WdMessageVersion.class);
                }

                // 检查用户消息列表是否需要更新
                checkMessageListVersion(new MessageListChangedListener() {
                    /**
                     * 消息列表发生了变化
                     */
                    public void onMessageChanged(boolean changed) {
                        // 检查是否需要更新，去掉已过期的消息
                        if (checkMessageInfosValid(mUserMessageInfos, true)) {
                            saveUserMessage();
                        }
                    }
                });
            }
        }.start(5 - 1); // 降低工作线程优先级
    }

    /**
     * 检查消息列表是否有效
     * @param messageInfos 消息列表对象
     * @param removeInvalid 是否删除过期的消息
     */
    private static boolean checkMessageInfosValid(WdMessage.MessageInfos messageInfos, boolean removeInvalid) {
        // Returns true only when at least one item was removed; with removeInvalid false nothing
        // is ever removed.
        boolean changed = false;
        if (messageInfos != null && messageInfos.items != null) {
            // 获取当前的系统日期
            String nowTime = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Second);
            // Iterate a copy so removing from messageInfos.items mid-loop doesn't throw
            // ConcurrentModificationException.
            ArrayList<WdMessage.MessageInfo> itemArrayList = new ArrayList<WdMessage.MessageInfo>(messageInfos.items);
            for (WdMessage.MessageInfo item : itemArrayList){
                // 比较消息时间和当前系统时间，判断是否已经过期
                if (removeInvalid && !DzTime.diffDate(item.untilTime, nowTime, DzTime.TimeFormat.Second)) {
                    // 删除过期的消息
                    messageInfos.items.remove(item);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * 销毁消息管理对象
     */
    public static void fini() {
        // Each pending save runs now on the calling thread and is removed from the handler so it
        // can't run twice. The runnables lock DzApplication.lock again, which is fine because Java
        // monitors are reentrant.
        synchronized (DzApplication.lock) {
            // 立即执行尚未完成的保存
            runPendingSave(sMessageAutoSaveRunnable);
            runPendingSave(sUserSaveRunnable);
            runPendingSave(sUserVersionSaveRunnable);
        }
    }

    /**
     * 获取所有消息
     */
    public static List<WdMessage.MessageInfo> getMessageList() {
        // Local items come first, then user items. The entries are the cached objects themselves,
        // so setting isRead on them changes the caches.
        List<WdMessage.MessageInfo> messageInfoList = new ArrayList<WdMessage.MessageInfo>();

        if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty()) {
            messageInfoList.addAll(mLocalMessageInfos.items);
        }

        if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
            messageInfoList.addAll(mUserMessageInfos.items);
        }

        return messageInfoList;
    }

    /**
     * 获取可见的消息
     */
    public static List<WdMessage.MessageInfo> getShownMessageList() {
        List<WdMessage.MessageInfo> messageInfoList = new ArrayList<WdMessage.MessageInfo>();
        List<WdMessage.MessageInfo> allItems = getMessageList();
        if (allItems.isEmpty()) {
            return messageInfoList;
        }

        // Only the day part is compared, so a message is visible for its whole release and until
        // days.
        String now = DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Day);

        for (WdMessage.MessageInfo item : allItems) {
            // A message with a language set is shown only when it matches the app language,
            // ignoring case; an empty language shows everywhere.
            if (!DzString.isEmpty(item.language) && !DzString.equalsIgnoreCase(DzApplication.getActualLanguage().code, item.language)) {
                continue;
            }

            // 获取发布日期和过期日期
            String releaseTime = item.releaseTime;
            String untilTime = item.untilTime;

            // 如果没有设置过期日期，且发布日期满足与固定日期的比较
            if (DzTime.diffDate(releaseTime, "2025-09-01", DzTime.TimeFormat.Day) && DzString.isEmpty(untilTime)) {
                messageInfoList.add(item);
            }
            // 如果当前系统日期在允许的日期范围内
            else if (DzTime.diffDate(now, releaseTime, DzTime.TimeFormat.Day) && !DzTime.diffDate(now, untilTime, DzTime.TimeFormat.Day)) {
                messageInfoList.add(item);
            }
        }

        return messageInfoList;
    }

    /**
     * 将一条消息标记为已读
     */
    public static void readMessage(WdMessage.MessageInfo item) {
        // Matching uses MessageInfo.equals, which compares every field including isRead, so the
        // caller must pass an item with the same field values as the cached one.
        if (item == null)
            return;

        if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty()) {
            boolean found = false;
            for (WdMessage.MessageInfo info : mLocalMessageInfos.items) {
                if (info.equals(item)) {
                    info.isRead = true;
                    found = true;
                    break;
                }
            }

            // 本地列表中没有该消息时继续在用户列表中查找
            if (found) {
                saveLocalMessage();
                return;
            }
        }

        // The user list is saved whenever it is non-empty, even if no entry matched.
        if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
            for (WdMessage.MessageInfo info : mUserMessageInfos.items) {
                if (info.equals(item)) {
                    info.isRead = true;
                    break;
                }
            }

            saveUserMessage();
            return;
        }
    }

    /**
     * 将所有消息标记为已读
     */
    public static void readAllMessage() {
        // Each non-empty list is marked and saved on its own, so both files may be rewritten.
        if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty()) {
            for (WdMessage.MessageInfo info : mLocalMessageInfos.items) {
                info.isRead = true;
            }

            saveLocalMessage();
        }

        if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
            for (WdMessage.MessageInfo info : mUserMessageInfos.items) {
                info.isRead = true;
            }

            saveUserMessage();
        }
    }

    /**
     * 获取未读消息条数
     */
    public static int getUnReadMessageNum() {
        // Counts unread entries across both lists, local and user, as getMessageList merges them.
        List<WdMessage.MessageInfo> allItems = getMessageList();

        if (allItems.isEmpty()) {
            return 0;
        }

        int count = 0;
        for (WdMessage.MessageInfo info : allItems) {
            if (!info.isRead) {
                ++count;
            }
        }

        return count;
    }

    /**
     * 添加一条更新内容
     */
    public static void addLocalMessage(String notify) {
        if (TextUtils.isEmpty(notify)) {
            return;
        }
        WdMessage.MessageInfo info = new WdMessage.MessageInfo();
        info.isRead = false;
        // The notice id is the app version name, which also goes into the title.
        info.id = DzApplication.getVersionName(false);
        info.releaseTime = DzTime.formatTime(new Date(), DzTime.TimeFormat.Day);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 100);
        // The until date is 100 years after today, so the notice never expires in practice.
        info.untilTime = DzTime.formatTime(calendar.getTime(), DzTime.TimeFormat.Day);
        info.text = notify;
        info.title = String.format("更新公告（%s）", info.id);
        info.type = "0";
        // Create the local list on first use, since no cache file may have existed.
        if (mLocalMessageInfos == null) {
            mLocalMessageInfos = new WdMessage.MessageInfos();
            mLocalMessageInfos.items = new ArrayList<WdMessage.MessageInfo>();
        }
        // Insert at the front so the newest notice is listed first.
        mLocalMessageInfos.items.add(0, info);
        saveLocalMessage();
    }

    /**
     * 删除一条消息
     */
    public static void removeMessage(WdMessage.MessageInfo item) {
        if (item == null) {
            // A null item changes nothing and only asks listeners to refresh.
            piMessageChanged.sendBroadcast(WhatMessageList);
            return;
        }

        if (mLocalMessageInfos != null && mLocalMessageInfos.items != null && !mLocalMessageInfos.items.isEmpty()) {
            boolean found = false;
            // Iterate a copy so the cached list can be changed during the loop; only the first
            // match is removed.
            ArrayList<WdMessage.MessageInfo> items = new ArrayList<WdMessage.MessageInfo>(mLocalMessageInfos.items);
            for (WdMessage.MessageInfo info : items) {
                if (info.equals(item)){
                    mLocalMessageInfos.items.remove(info);
                    found = true;
                    break;
                }
            }

            // 本地列表中没有该消息时继续在用户列表中查找
            if (found) {
                saveLocalMessage();
                return;
            }
        }

        if (mUserMessageInfos != null && mUserMessageInfos.items != null && !mUserMessageInfos.items.isEmpty()) {
            ArrayList<WdMessage.MessageInfo> items = new ArrayList<WdMessage.MessageInfo>(mUserMessageInfos.items);
            for (WdMessage.MessageInfo info : items) {
                if (info.equals(item)){
                    mUserMessageInfos.items.remove(info);
                    break;
                }
            }

            saveUserMessage();
            return;
        }
    }

    /** 本地的消息列表发生变化时, 保存到缓存文件中 <br> 注：多次触发事件延迟执行缓存处理和事件触发 */
    private static void saveLocalMessage() {
        synchronized (DzApplication.lock) {
            // Calls made while a local save is pending post nothing; the pending runnable reads
            // its list only when it runs 100 ms later.
            if (sMessageAutoSaveRunnable == null) {
                sMessageAutoSaveRunnable = new Runnable() {
                    public void run() {
                        String tmpStr;
                        synchronized (DzApplication.lock) {
                            // The list is turned into text under the lock, and the field is
                            // cleared so a later change queues a fresh save. The file write and
                            // broadcast run outside the lock.
                            tmpStr = mLocalMessageInfos.toString();
                            sMessageAutoSaveRunnable = null;
                        }
                        String filePathName = DzFile.getSafePath(FilePathManager.sAccountPath + "Cloud") + fnLocalMessageCacheFile;
                        DzFile.saveString(filePathName, tmpStr);
                        piMessageChanged.sendBroadcast(WhatMessageList);
                    }
                };
                // Posted to the main handler, so the write and the broadcast run on the main
                // thread 100 ms after the first change in a burst.
                ViewHandlers.getMainHandler().postDelayed(sMessageAutoSaveRunnable, 100);
            }
        }
    }

    /** 用户的消息列表发生变化时, 保存到缓存文件中 <br> 注：多次触发事件延迟执行缓存处理和事件触发 */
    private static void saveUserMessage() {
        // Same debounce as saveLocalMessage, with one pending runnable at most.
        synchronized (DzApplication.lock) {
            if (sUserSaveRunnable == null) {
                sUserSaveRunnable = new Runnable() {
                    public void run() {
                        String tmpStr;
                        synchronized (DzApplication.lock) {
                            tmpStr = mUserMessageInfos.toString();
                            sUserSaveRunnable = null;
                        }
                        // mAccountID is read when the runnable runs, which is why onLoginChanged
                        // flushes before switching accounts.
                        String filePath = DzFile.getSafePath(DzFile.getSafePath(FilePathManager.sAccountPath + "Cloud") + mAccountID);
                        String filePathName = filePath + fnUserMessageListCacheFile;
                        // 如果文件目录不存在，创建目录
                        if (DzFile.ensureDirExist(filePath)) {
                            DzFile.saveString(filePathName, tmpStr);
                            piMessageChanged.sendBroadcast(WhatMessageList);
                        }
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(sUserSaveRunnable, 100);
            }
        }
    }

    /** 用户的消息版本发生变化时, 保存到缓存文件中 */
    private static void saveUserMessageVersion() {
        // Same debounce, but no broadcast follows this save.
        synchronized (DzApplication.lock) {
            if (sUserVersionSaveRunnable == null) {
                sUserVersionSaveRunnable = new Runnable() {
                    public void run() {
                        String tmpStr;
                        synchronized (DzApplication.lock) {
                            tmpStr = mUserMessageVersion.toString();
                            sUserVersionSaveRunnable = null;
                        }
                        String filePathName = DzFile.getSafePath(FilePathManager.sAccountPath + "Cloud") + mAccountID + "/" + fnUserMessageVersionCacheFile;
                        DzFile.saveString(filePathName, tmpStr);
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(sUserVersionSaveRunnable, 100);
            }
        }
    }

    /** 立即执行尚未完成的保存，并取消其延迟执行 */
    private static void runPendingSave(Runnable runnable) {
        // Callers pass the current field value and hold the lock; run() clears the field itself.
        if (runnable != null) {
            ViewHandlers.getMainHandler().removeCallbacks(runnable);
            runnable.run();
        }
    }

    /**
     * 登陆状态发生改变时的回调函数
     */
    public static void onLoginChanged(final Login.LoginResult loginResult) {
        final String accountID = LoginManager.getLoginUserID();
        // Only a real account switch resets state; the same ID still triggers a refresh below.
        if (!TextUtils.equals(mAccountID, accountID)) {
            synchronized (DzApplication.lock) {
                // 先将上一账号尚未完成的保存写入其缓存文件
                runPendingSave(sUserSaveRunnable);
                runPendingSave(sUserVersionSaveRunnable);
                mUserMessageInfos = null;
                mUserMessageVersion = null;
                mAccountID = accountID;
            }
            piMessageChanged.sendBroadcast(WhatMessageList);
        }
        // 检查是否需要更新消息
        checkMessageListVersion(null);
    }

    /**
     * 检查用户消息列表版本
     */
    private static void checkMessageListVersion(final MessageListChangedListener listener) {
        // Only onSucceed is handled, so on a failed request the listener is never called.
        final Map<String, String> params = new HashMap<String, String>();
        final String loginID = LoginManager.getLoginID();

        params.put("loginID", loginID);
        params.put("appName", "WDBQP");
        params.put("appVersion", LoginManager.getAppVersion());
        params.put("language", DzApplication.getActualLanguage().code);

        ApiResult.request(LoginManager.sCloudURL + "/api/message", params, RequestMethod.GET, WdMessageVersion.class, new ApiResult.Listener<WdMessageVersion>() {
            public void onSucceed(final WdMessageVersion result) {
                super.onSucceed(result);
                // 检查是否与请求时的登录ID一致：不一致取消本次操作
                final String loginIDNew = LoginManager.getLoginID();
                // The login changed while the request was in flight, so the result belongs to
                // another session and is dropped.
                if (!DzString.equalsIgnoreCase(loginID, loginIDNew)) {
                    if (listener != null) {
                        listener.onMessageChanged(false);
                    }
                    return;
                }
                // 请求最新的消息列表，请求成功后缓存消息版本
                requestMessageList(new MessageListChangedListener() {
                    /**
                     * 消息列表发生了变化
                     */
                    public void onMessageChanged(boolean changed) {
                        if (changed) {
                            // The version fetched first is cached only now, after the list request
                            // succeeded.
                            mUserMessageVersion = result;
                            saveUserMessageVersion();
                            if (listener != null) {
                                listener.onMessageChanged(true);
                            }
                        } else {
                            if (listener != null) {
                                listener.onMessageChanged(false);
                            }
                        }
                    }
                });

            }
        });
    }

    /**
     * 请求最新用户消息列表
     */
    private static void requestMessageList(final MessageListChangedListener listener) {
        final Map<String, String> params = new HashMap<String, String>();
        final String loginID = LoginManager.getLoginID();
        params.put("loginID", loginID);
        params.put("appName", "WDBQP");
        params.put("appVersion", LoginManager.getAppVersion());
        params.put("language", DzApplication.getActualLanguage().code);
        // Sends an empty version when nothing is cached yet.
        params.put("version", (mUserMessageVersion != null) ? mUserMessageVersion.version : "");

        ApiResult.request(LoginManager.sCloudURL + "/api/message", params, RequestMethod.GET, WdMessage.MessageInfos.class, new ApiResult.Listener<WdMessage.MessageInfos>() {
            public void onSucceed(WdMessage.MessageInfos result) {
                super.onSucceed(result);
                // 检查是否与请求时的登录ID一致：不一致取消本次操作
                final String loginIDNew = LoginManager.getLoginID();
                if (!DzString.equalsIgnoreCase(loginID, loginIDNew)) {
                    if (listener != null) {
                        listener.onMessageChanged(false);
                    }
                    return;
                }
                // The server result replaces the whole user list, including any isRead flags set
                // locally.
                mUserMessageInfos = result;
                saveUserMessage();
                // Notified 150 ms later, after the 100 ms save delay, so on the same main handler
                // the pending save runs first.
                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.onMessageChanged(true);
                        }
                    }
                }, 150);
            }
        });
    }
}
