/*
 * Keeps the most-recently-opened label files in memory and on disk, newest first. The first call
 * to loadOpenedLabelsOnly fills sOpenedLabels and its lookup map from a JSON file, and
 * onLabelOpened, delete and clearOpenedLabels then change both together under DzApplication.lock.
 * Each change calls saveOpenedLabels, which batches writes into one delayed main-thread task, and
 * then broadcasts WhatOpenedChanged through piOpenedChange. getShownOpenedLabels filters the list
 * for display, keeping only existing files and hiding remote labels opened under a different cloud
 * account than the current one.
 */
package com.syrovia.cloud.label;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.account.WdAccountManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ViewHandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 云服务平台的最近打开标签管理模块。<br>
 *
 */
public class OpenedLabels {
    /**
     * 标签的打开信息。<br>
     * 包括文件路径、打开时间、打开时的登录账号信息等。<br>
     * For JSON.
     */
    public static class OpenedInfo {
        @JSONField
        public String filePath;
        @JSONField
        public String openTime;
        @JSONField
        public String labelPath;
        @JSONField
        public String fileName;
        @JSONField
        public int loginType;
        @JSONField
        public String factoryName;
        @JSONField
        public String userID;

        /**
         * 标签的打开路径
         */
        public String getFilePath() {
            // The fallback concatenates labelPath and fileName with no separator, so labelPath
            // must already end with one; for example, "labels/" plus "a.lbl" gives "labels/a.lbl".
            return StringUtils.isEmpty(filePath) ? labelPath + fileName : filePath;
        }
    }

    /**
     * 获取最近打开的标签文件列表。<br>
     * 包括了本地的文件和云端下载的文件。
     *
     * @return 返回标签文件列表。
     */
    public static List<OpenedInfo> getOpenedLabels() {
        synchronized (DzApplication.lock) {
            // This returns the shared live list, not a copy; the lock guards only this read, so
            // callers that iterate must hold DzApplication.lock themselves or copy the list, as
            // getShownOpenedLabels does.
            return sOpenedLabels;
        }
    }

    /**
     * 获取需要显示的最近打开标签文件列表。<br>
     * 只包括存在的文件，远程标签还需与当前登录账号匹配。
     *
     * @return 返回标签文件列表。
     */
    public static List<OpenedInfo> getShownOpenedLabels() {
        final List<OpenedInfo> retval = new ArrayList<>();

        final List<OpenedInfo> infos = getOpenedLabels();

        if (infos == null) return infos;

        final List<OpenedInfo> finfos;
        synchronized (DzApplication.lock) {
            // The list is copied under the lock so the slow file-existence checks below run
            // without holding it.
            finfos = new ArrayList<>(infos);
        }

        final WdAccount account = WdAccountConfiguration.getWdRemoteAccount();

        // With no remote account or account info, the whole unfiltered copy is returned, so
        // missing files are not removed in this case.
        if (account == null || account.accountInfo == null) return finfos;

        OpenedInfo info;
        OpenedInfo lastAccountInfo;
        WdAccountInfo curAccountInfo;
        String filePath;

        for (int i = 0, c = finfos.size(); i < c; i++) {
            info = finfos.get(i);
            if (info == null) {
                continue;
            }
            filePath = info.getFilePath();

            if (!FileUtils.isExistingFile(filePath)) {
                continue;
            }

            // The test for "Remote" is case-sensitive and marks the entry as a cloud label, which
            // must match the current login; any other path is shown whenever the file exists.
            if (filePath.contains("Remote")) {
                lastAccountInfo = info;
                curAccountInfo = account.accountInfo;

                //当前登录者是否是未登录
                if (curAccountInfo == null) {
                    continue;
                }

                //最近打开是否是未登录（未记录factoryName、userID），是则直接显示
                if (lastAccountInfo.loginType == 0 && StringUtils.isEmpty(lastAccountInfo.factoryName) && StringUtils.isEmpty(lastAccountInfo.userID)) {
                    if (FileUtils.isExistingFile(filePath)) {
                        retval.add(info);
                    }
                    continue;
                }

                //登录信息是否匹配
                //1.双方登录类型均为1：匹配factoryName
                //2.其他：当前已登录时匹配userID
                boolean isAdd;
                // For example, a saved entry with loginType 2 and userID "u1", viewed by a current
                // account with loginType 1 and userID "u1", skips the first branch and is shown
                // because the userID values match.
                if (curAccountInfo.loginType == 1 && lastAccountInfo.loginType == 1) {
                    isAdd = StringUtils.equalsLoose(lastAccountInfo.factoryName, curAccountInfo.factoryName);
                } else if (curAccountInfo.loginType == 0) {
                    isAdd = false;
                } else {
                    isAdd = StringUtils.equalsLoose(lastAccountInfo.userID, curAccountInfo.userID);
                }
                if (isAdd && FileUtils.isExistingFile(filePath)) {
                    retval.add(info);
                }
            } else {
                if (FileUtils.isExistingFile(filePath)) {
                    retval.add(info);
                }
            }
        }
        return retval;
    }


    /**
     * 标签已打开的相关消息。<br>
     * <ul>
     * <li>标签列表更新时
     * <li>消息参数附带的是最后一次打开的标签文件名称（路径）。
     * </ul>
     */
    public static final int WhatOpenedChanged = 9;

    /**
     * 标签已打开的相关消息处理器。
     */
    public static final HandlerRegistry piOpenedChange = new HandlerRegistry();

    /**
     * 最近操作的标签文件。
     */
    public static String sLastRecentOpened = null;

    /**
     * 获取现在或者最近打开过的标签文件名称（路径）。
     */
    public static String getRecentOpened() {
        return getRecentOpened(null);
    }

    /**
     * 获取现在或者最近打开过的标签文件名称（路径）。
     */
    public static String getRecentOpened(String labelPath) {
        synchronized (DzApplication.lock) {
            String filePath;
            final int c = sOpenedLabels.size();
            // The list is scanned newest first and the first existing file wins; with labelPath
            // "cache/" and a recorded "x/a.lbl", the candidate checked is "cache/a.lbl".
            for (int i = 0; i < c; i++) {
                if (StringUtils.isEmpty(labelPath)) {
                    filePath = sOpenedLabels.get(i).getFilePath();
                } else {
                    filePath = labelPath + FileUtils.getFileName(sOpenedLabels.get(i).getFilePath());
                }
                if (!FileUtils.isExistingFile(filePath))
                    continue;

                sLastRecentOpened = filePath;
                return sLastRecentOpened;
            }
        }
        sLastRecentOpened = null;
        return null;
    }

    /**
     * The time the label file was last opened, or null when it is not among the opened labels.
     */
    public static String getOpenedTime(String filePath) {
        synchronized (DzApplication.lock) {
            for (OpenedInfo info : sOpenedLabels) {
                // The first entry whose resolved path matches wins, and getFilePath applies the
                // labelPath plus fileName fallback here too.
                if (StringUtils.equalsNullable(info.getFilePath(), filePath))
                    return info.openTime;
            }
        }
        return null;
    }

    /**
     * 清空已打开的标签信息。
     */
    public static void clearOpenedLabels() {
        synchronized (DzApplication.lock) {
            sOpenedLabels.clear();
            sOpenedInfos.clear();
            sLastRecentOpened = null;
        }
        // The list is already empty, so the delayed save writes an empty JSON array.
        saveOpenedLabels();
        piOpenedChange.sendCode(WhatOpenedChanged);
    }

    /**
     * 刪除标签信息。
     */
    public static void delete(String path) {
        if (StringUtils.isEmpty(path))
            return;

        List<String> filePathList = new ArrayList<String>();
        filePathList.add(path);

        delete(filePathList);
    }

    /**
     * 刪除标签信息。
     */
    public static void delete(List<String> filePathList) {
        if (filePathList != null && filePathList.size() > 0) {
            synchronized (DzApplication.lock) {
                OpenedInfo info;
                for (int i = 0; i < filePathList.size(); i++) {
                    String filePath = filePathList.get(i);
                    // A path that is not a map key gives a null info here, so the list removal
                    // below finds nothing to remove; matching is by exact key, not by file name.
                    info = sOpenedInfos.get(filePath);
                    sOpenedLabels.remove(info);
                    sOpenedInfos.remove(filePath);
                }
                // Saving and notifying run inside the lock, so a listener that reacts on the same
                // thread sees the updated list.
                saveOpenedLabels();
                piOpenedChange.sendCode(WhatOpenedChanged);
            }
        }
    }

    /**
     * 立即执行尚未执行的延时保存任务。
     */
    public static void closeRunnable() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveOpenedRunnable != null) {
                // The write runs at once on the calling thread; the same Runnable is still queued
                // on the main handler, so it runs again later and writes the list a second time.
                sAutoSaveOpenedRunnable.run();
                sAutoSaveOpenedRunnable = null;
            }
        }
    }

    /**
     * 加载最近打开的标签文件。
     */
    public static void loadOpenedLabels() {
        loadOpenedLabelsOnly();
        // The message is sent even when the records were already loaded and loadOpenedLabelsOnly
        // did nothing.
        piOpenedChange.sendCodeWithObject(WhatOpenedChanged, getRecentOpened());
    }

    /**
     * 标签已打开时的配置信息保存名字。
     */
    public static final String fnOpened = "OpenedLabels.bin";

    /**
     * 最近操作的标签文件记录。
     */
    private static final ArrayList<OpenedInfo> sOpenedLabels = new ArrayList<OpenedInfo>();

    /**
     * 最近操作的标签文件记录。
     */
    private static final Map<String, OpenedInfo> sOpenedInfos = new HashMap<String, OpenedInfo>();

    /**
     * 已加载最近操作的标签文件记录？
     */
    protected static boolean sHasLoadOpenedLabels = false;

    /**
     * 加载已经打开过的标签文件信息。
     */
    protected static boolean loadOpenedLabelsOnly() {
        // The flag is checked here without the lock to skip the file read cheaply; it is checked
        // again under the lock below, so only one caller fills the cache and returns true.
        if (sHasLoadOpenedLabels)
            return false;

        // 加载已经打开过的标签到缓存。
        String data = FileUtils.readFileText(GlobalManager.sPrivatePath + fnOpened);

        List<OpenedInfo> infos = null;
        if (!TextUtils.isEmpty(data)) {
            try {
                // If parsing fails, or the file is empty, infos stays null; the cache then becomes
                // empty but the flag is still set, so the file is not read again until the process
                // restarts.
                infos = JSON.parseArray(data, OpenedInfo.class);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        synchronized (DzApplication.lock) {
            if (!sHasLoadOpenedLabels) {
                sOpenedLabels.clear();
                sOpenedInfos.clear();
                if (infos != null) {
                    sOpenedLabels.addAll(infos);
                    for (OpenedInfo info : sOpenedLabels) {
                        String filePath = info.getFilePath();
                        String fileName = FileUtils.getFileName(filePath);
                        sOpenedInfos.remove(fileName);
                        // Keys are the resolved paths, so duplicate paths in the file leave
                        // several list entries but one map entry, pointing at the last of them.
                        sOpenedInfos.put(filePath, info);
                    }
                }
                sHasLoadOpenedLabels = true;
                return true;
            }
        }
        return false;
    }

    /**
     * 当打开标签文件时，将打开的标签文件写入到最近的标签列表中并保存。
     */
    public static void onLabelOpened(String filePath) {
        // The records are loaded first, so a label opened before any explicit load is not
        // overwritten when the file is read later.
        loadOpenedLabelsOnly();

        if (StringUtils.isEmpty(filePath))
            return;

        synchronized (DzApplication.lock) {
            // Reopening the file that is already first changes nothing and saves nothing, but the
            // change message below is still sent.
            if (sOpenedLabels.isEmpty() || !StringUtils.equalsLoose(sOpenedLabels.get(0).getFilePath(), filePath)) {
                OpenedInfo info;
                if (sOpenedInfos.containsKey(filePath)) {
                    info = sOpenedInfos.get(filePath);
                    sOpenedLabels.remove(info);
                    sOpenedInfos.remove(filePath);
                }

                info = new OpenedInfo();
                info.filePath = filePath;
                info.openTime = DzTime.getCurrentSecondString();
                // Account details are recorded only for remote paths opened while logged in
                // remotely; otherwise the defaults mark the entry as logged-out, which
                // getShownOpenedLabels shows to every account.
                if (StringUtils.contains(filePath, "Remote")) {
                    WdAccountInfo lastAccountInfo = WdAccountConfiguration.getWdRemoteAccount() == null ? null : WdAccountConfiguration.getWdRemoteAccount().accountInfo;
                    if (lastAccountInfo != null && WdAccountManager.isRemoteLogin()) {
                        info.loginType = lastAccountInfo.loginType;
                        info.factoryName = lastAccountInfo.factoryName;
                        info.userID = lastAccountInfo.userID;
                    }
                }
                // Any older entry for this path was removed above, so each path appears once and
                // moves to the front with a fresh openTime.
                sOpenedLabels.add(0, info);
                sOpenedInfos.put(filePath, info);

                saveOpenedLabels();
            }
        }

        piOpenedChange.sendCode(WhatOpenedChanged);
    }

    /**
     * 输出最近打开的标签文件列表的延时保存线程。
     */
    protected static Runnable sAutoSaveOpenedRunnable;

    /**
     * 输出最近打开的标签文件列表。
     */
    protected static void saveOpenedLabels() {
        synchronized (DzApplication.lock) {
            // While a save is pending, later calls add nothing; every change within the 100 ms
            // delay is written in one pass, using the list as it stands when the task runs.
            if (sAutoSaveOpenedRunnable == null) {
                sAutoSaveOpenedRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String data;
                        synchronized (DzApplication.lock) {
                            // The field is cleared under the lock before serializing, so a change
                            // made after this point schedules a new save instead of being lost;
                            // the file write itself runs outside the lock.
                            sAutoSaveOpenedRunnable = null;
                            data = JSON.toJSONString(sOpenedLabels, false);
                        }
                        FileUtils.saveFileText(GlobalManager.sPrivatePath + fnOpened, data);
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(sAutoSaveOpenedRunnable, 100);
            }
        }
    }
}
