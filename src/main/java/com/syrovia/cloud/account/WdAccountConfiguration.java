/*
 * Names the fixed direPath values for the local, remote and online accounts and for several
 * per-app accounts. Each value is resolved to a shown login account through WdAccountManager. Two
 * changeable defaults, offline and online, start as "Local" and "Remote"; defaultOfflineAccount
 * and defaultOnlineAccount follow whatever paths the setters last stored.
 */
package com.syrovia.cloud.account;

public class WdAccountConfiguration {

    ///**
     //* 缺省的离线路径
     // */
    private static String defaultOfflineAccountDirePath = WdAccountConfiguration.WD_DIRE_ROOT_LOCAL;

    ///**
     //* 缺省的离线账号
     // */
    public static WdAccount defaultOfflineAccount() {
        // The account is resolved on every call, so a path set by setDefaultOfflineAccountDirePath
        // takes effect at the next call.
        return WdAccountManager.shownLoginAccountForDirePath(defaultOfflineAccountDirePath);
    }

    public static String defaultOfflineAccountDirePath() {
        return defaultOfflineAccountDirePath;
    }

    ///**
     //* 缺省的在线路径
     // */
    private static String defaultOnlineAccountDirePath = WdAccountConfiguration.WD_DIRE_ROOT_REMOTE;

    ///**
     //* 缺省的在线账号
     // */
    public static WdAccount defaultOnlineAccount() {
        // Follows the current online default path in the same way.
        return WdAccountManager.shownLoginAccountForDirePath(defaultOnlineAccountDirePath);
    }

    public static String defaultOnlineAccountDirePath() {
        return defaultOnlineAccountDirePath;
    }

    private static final String WD_DIRE_ROOT_LOCAL = "Local";            /// 默认的本地账户应用路径
    private static final String WD_DIRE_ROOT_REMOTE = "Remote";          /// 默认的远程账户应用路径
    private static final String WD_DIRE_ROOT_ONLINE = "Online";          /// 默认的在线账户应用路径
    private static final String WD_DIRE_ROOT_JEWELRY = "Jewelry";        /// 首饰应用
    private static final String WD_DIRE_ROOT_CLOTHING = "Clothing";      /// 服装应用
    private static final String WD_DIRE_ROOT_SCAN_URL = "ScanURL";      /// 自定义扫码应用
    private static final String WD_DIRE_ROOT_CONSUMABLE = "Consumable";  /// 耗材应用

    ///**
     //* 获取默认的本地账户
     // */
    public static WdAccount getWdLocalAccount() {
        // Always uses "Local", regardless of the changeable offline default.
        return WdAccountManager.shownLoginAccountForDirePath(WD_DIRE_ROOT_LOCAL);
    }

    ///**
     //* 获取默认的远程账户
     // */
    public static WdAccount getWdRemoteAccount() {
        return WdAccountManager.shownLoginAccountForDirePath(WD_DIRE_ROOT_REMOTE);
    }

    ///**
     //* 获取默认的在线账户
     // */
    public static WdAccount getWdOnlineAccount() {
        return WdAccountManager.shownLoginAccountForDirePath(WD_DIRE_ROOT_ONLINE);
    }

    ///**
     //* 首饰应用账号
     // */
    public static WdAccount getWdJewelryAccount() {
        return WdAccountManager.shownLoginAccountForDirePath(WD_DIRE_ROOT_JEWELRY);
    }

    ///**
     //* 服装应用账号
     // */
    public static WdAccount getWdClothingAccount() {
        return WdAccountManager.shownLoginAccountForDirePath(WD_DIRE_ROOT_CLOTHING);
    }
    ///**
     //* 自定义扫码应用 账号
     // */
    public static WdAccount getWdScanURLAccount() {
        return WdAccountManager.shownLoginAccountForDirePath(WD_DIRE_ROOT_SCAN_URL);
    }

    ///**
     //* 耗材应用 账号
     // */
    public static WdAccount getWdConsumableAccount() {
        return WdAccountManager.shownLoginAccountForDirePath(WD_DIRE_ROOT_CONSUMABLE);
    }

    /**
     * No check is made: a null or empty path is stored as given and later passed to
     * WdAccountManager.
     */
    public static void setDefaultOfflineAccountDirePath(String accountDirePath) {
        defaultOfflineAccountDirePath = accountDirePath;
    }

    public static void setDefaultOnlineAccountDirePath(String accountDirePath) {
        defaultOnlineAccountDirePath = accountDirePath;
    }
}
