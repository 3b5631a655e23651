/*
 * Keeps the account login cache, keyed by direPath strings. Saved account infos live as JSON in
 * one file under AppPaths.DATA_DIR and are read once into a static field. The WdAccount objects
 * built from them sit in a static map, so lookups for the same path return one shared instance.
 * loginAccountForDirePath searches the map first, then the file, and otherwise creates and saves a
 * new entry. saveWdAccountInfoWithDirePath rewrites the file and refreshes any mapped account, and
 * removeToLoginCache drops an entry from the file.
 */
package com.syrovia.cloud.account;

import app.ids.StringIds;

import com.syrovia.cloud.Base;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.storage.AppPaths;

public class WdAccountCache {

    public static final String ACCOUNT_LOGIN_CACHE_FILE = "account_login_list.bin";
    public static final String ACCOUNT_LIST_PREFIX = "account_list_factory_";

    /**
     * The configured cloud URL, or the built-in default, passes through
     * StringUtils.decodeAlphabet.
     */
    public static final String sCloudURL = StringUtils.decodeAlphabet(DzConfig.getStringOr(StringIds.cloud_url, StringUtils.decodeAlphabet("https://accounts.example:3643")));

    private static WdAccountInfo.WdAccountInfos mLoggedInWdAccountInfos;
    private static Map<String, WdAccountInfo.WdAccountInfos> childrenWdAccountInfoMap;


    private static Map<String, WdAccount> mWdAccountMap = new HashMap<String, WdAccount>();


    /**
     * Double-checked creation under the WdAccount class lock, the same lock that the lookup and
     * hello-cache code use.
     */
    public static Map<String, WdAccountInfo.WdAccountInfos> getChildrenWdAccountInfosMap() {
        if (childrenWdAccountInfoMap == null) {
            synchronized (WdAccount.class) {
                if (childrenWdAccountInfoMap == null) {
                    childrenWdAccountInfoMap = new HashMap<String, WdAccountInfo.WdAccountInfos>();
                }
            }
        }
        return childrenWdAccountInfoMap;
    }

    public static Map<String, WdAccount> getWdAccountMap() {
        if (mWdAccountMap == null) {
            synchronized (WdAccount.class) {
                if (mWdAccountMap == null) {
                    mWdAccountMap = new HashMap<String, WdAccount>();
                }
            }
        }
        return mWdAccountMap;
    }

    public static WdAccountInfo.WdAccountInfos loadLoggedInWdAccountInfos() {
        if (mLoggedInWdAccountInfos == null) {
            // If parsing yields null, nothing is kept and the file is read again on the next call.
            mLoggedInWdAccountInfos = Base.parse(FileUtils.readFileText(AppPaths.DATA_DIR + ACCOUNT_LOGIN_CACHE_FILE), WdAccountInfo.WdAccountInfos.class);
        }
        return mLoggedInWdAccountInfos;
    }


    ///**
     //* 从账号缓存里拿出指定的登录账号
     // */
    public static WdAccount loginAccountForDirePath(String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return null;
        }

        // 检查是否已经有保存的对应数据
        WdAccount account;

        // The lock spans the map lookup, the file scan and the insertion, so two threads asking
        // for the same new path get one account and one saved entry.
        synchronized (WdAccount.class) {
            account = getWdAccountMap().get(direPath);

            if (account == null) {

                if (loadLoggedInWdAccountInfos() != null) {
                    for (WdAccountInfo item : loadLoggedInWdAccountInfos().items) {
                        if (StringUtils.equalsNullable(item.direPath, direPath)) {
                            account = new WdAccount(item);
                            break;
                        }
                    }
                }

                // Example: the first request for "Local" with no saved entry creates an empty
                // info, saves it with direPath "Local" as the file's last item, and maps it. Later
                // calls return that same object from the map.
                if (account == null) {
                    WdAccountInfo info = new WdAccountInfo();
                    account = new WdAccount(info);

                    // 保存登录缓存
                    saveWdAccountInfoWithDirePath(info, direPath);
                }

                getWdAccountMap().put(direPath, account);
            }
        }

        return account;
    }

    ///**
     //* 从登录缓存里踢出指定的登录账号
     // */
    public static void removeToLoginCache(String direPath) {
        if (StringUtils.isEmpty(direPath)) {
            return;
        }
        // 获取已保存的账号信息
        WdAccountInfo.WdAccountInfos infos = loadLoggedInWdAccountInfos();

        if (infos == null) {
            return;
        }
        // Iterates over a copy so that removing from infos.items does not disturb the loop. Only
        // the first match is removed, and the file is rewritten even when nothing matched.
        for (WdAccountInfo item : new ArrayList<WdAccountInfo>(infos.items)) {
            if (StringUtils.equalsNullable(item.direPath, direPath)) {
                infos.items.remove(item);
                break;
            }
        }
        saveLoggedInWdAccountInfos(infos);
    }

    ///**
     //* 保存登录的账号列表
     // */
    private static boolean saveLoggedInWdAccountInfos(WdAccountInfo.WdAccountInfos infos) {
        if (infos == null) {
            return false;
        }
        String json = infos.toString();
        return FileUtils.saveFileText(AppPaths.DATA_DIR + ACCOUNT_LOGIN_CACHE_FILE, json);
    }

    ///**
     //* 保存账号信息到登录缓存
     // */
    public static boolean saveWdAccountInfoWithDirePath(WdAccountInfo info, String direPath) {
        // Changes the caller's info object by setting its direPath.
        if (info == null || StringUtils.isEmpty(direPath)) {
            return false;
        }

        info.direPath = direPath;
        WdAccount account = getWdAccountMap().get(direPath);

        // An account already in the map gets the new info in place, so anything holding that
        // WdAccount sees the change.
        if (account != null) {
            account.accountInfo = info;
            getWdAccountMap().put(direPath, account);
        }

        // 获取已保存的账号信息
        WdAccountInfo.WdAccountInfos infos = loadLoggedInWdAccountInfos();
        List<WdAccountInfo> oldItems = infos == null ? new ArrayList<WdAccountInfo>() : infos.items;
        List<WdAccountInfo> newItems = new ArrayList<WdAccountInfo>(oldItems);

        for (WdAccountInfo oldInfo : oldItems) {
            // Drops earlier entries for this path from the copy, then appends the new info last,
            // leaving one entry per path.
            if (StringUtils.equalsLoose(oldInfo.direPath, direPath)) {
                newItems.remove(oldInfo);
            }
        }

        newItems.add(info);

        if (infos == null) {
            infos = new WdAccountInfo.WdAccountInfos();
        }

        infos.items = newItems;
        return saveLoggedInWdAccountInfos(infos);
    }

}
