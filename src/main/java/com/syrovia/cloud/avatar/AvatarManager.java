/*
 * Coordinates avatar work on top of AvatarRequest. It fetches a target's avatar list and caches it
 * as text in mBasePath/<targetID>/Cache.bin. It downloads images into that same directory, named
 * by their xmversion, and it uploads, selects or deletes avatars. Network results arrive through
 * listeners. Delete and upload-and-use first run refreshAvatars and answer the caller only after
 * it replies. Path lookups read the cache file and the disk only. For factory login types, or user
 * avatar ids of 9 or below, the image is looked for under factoryID using the child account's ex
 * info.
 */
package com.syrovia.cloud.avatar;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountCache;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.storage.AppPaths;

/**
 * 头像管理
 */
public class AvatarManager {

    /**
     * 强制刷新头像
     */
    public static final int WhatAvatarChanged = 1;

    /**
     * Shared registry that receives WhatAvatarChanged in these cases: after a download that
     * produced a file, after a delete the server confirmed, and after every use or upload-and-use
     * call, whether or not it succeeded.
     */
    public static final HandlerRegistry piAvatarChanged = new HandlerRegistry();

    public interface OnUseAvatarListener {
        void onResult(AvatarInfo.UseAvatarResult result);
    }

    public interface OnDownloadAvatarListener {
        void onResult(String filePath);
    }

    public interface OnRefreshAvatarsListener {
        void onResult(AvatarInfo result);
    }

    public interface OnAvatarDeletedListener {
        void onResult(boolean succeeded);
    }

    /**
     * Name of the per-target cache file; saveCacheFile writes it and cacheAvatarInfoWithUserID
     * reads it.
     */
    private static final String mCacheFileName = "Cache.bin";

    /**
     * Root of all avatar storage. Each target gets its own subdirectory holding the cache file and
     * the image files named by xmversion.
     */
    public final static String mBasePath = AppPaths.DATA_DIR + "Avatar/";

    /**
     * 根据loginID、avatarID、targetID下载头像
     *
     * @param loginID
     * @param targetID
     * @param avatarID
     * @param xmversion
     * @param listener
     */
    public static void checkDownloadAvatar(String loginID, String targetID, String avatarID, String xmversion, OnDownloadAvatarListener listener) {

        // The local path is mBasePath/<targetID>/<xmversion>. An existing file is handed back at
        // once with no request, so only a new xmversion causes a fresh download.
        String userDir = mBasePath + targetID;
        userDir = FileUtils.appendSeparator(userDir);
        String path = userDir + xmversion;
        if (FileUtils.isExistingFile(path)) {
            if (listener != null) {
                listener.onResult(path);
            }
            return;
        }
        // When the file is missing, downloadAvatar asks for the same directory and file name.
        downloadAvatar(loginID, targetID, avatarID, xmversion, listener);
    }

    /**
     * 根据头像id删除自定义头像
     *
     * @param loginID
     * @param targetID
     * @param aid
     * @param listener
     */
    public static void deleteAvatarWithAvatarID(String loginID, String targetID, String aid, OnAvatarDeletedListener listener) {
        // An empty loginID or aid returns without calling the listener, so callers get no answer
        // in that case.
        if (StringUtils.isEmpty(loginID) || StringUtils.isEmpty(aid)) {
            return;
        }
        AvatarRequest.deleteAvatar(loginID, targetID, aid, new AvatarRequest.OnDeleteAvatarListener() {
            @Override
            public void onResult(AvatarInfo.DeleteAvatarResult info) {
                // A null result (the request failed) and an empty deleted-id list are both
                // reported as failure.
                if (info == null || info.avatars == null || info.avatars.length == 0) {
                    if (listener != null) {
                        listener.onResult(false);
                    }
                    return;
                }
                // The list is refreshed so the cache drops the deleted avatar before success is
                // reported. The success callback and the change notice fire even if the refresh
                // returns null.
                refreshAvatars(loginID, targetID, new OnRefreshAvatarsListener() {
                    @Override
                    public void onResult(AvatarInfo info) {
                        if (listener != null) {
                            listener.onResult(true);
                        }
                        piAvatarChanged.sendCode(WhatAvatarChanged);
                    }
                });
            }
        });
    }

    /**
     * 下载头像
     *
     * @param loginID
     * @param targetID
     * @param avatarID
     * @param xmversion
     * @param listener
     */
    public static void downloadAvatar(String loginID, String targetID, String avatarID, String xmversion, OnDownloadAvatarListener listener) {
        String dir = mBasePath + targetID;
        dir = FileUtils.appendSeparator(dir);
        // The directory is created first because the download writes straight into it.
        FileUtils.ensureDirExists(dir);
        // The query ends with an empty xmversion value. The version reaches the download only as
        // the local file name.
        String url = WdAccountCache.sCloudURL + "/api/avatar?loginID=" + loginID + "&targetID=" + targetID + "&avatarID=" + avatarID + "&xmversion=";

        AvatarRequest.downloadAvatar(url, dir, xmversion, new AvatarRequest.OnDownloadAvatarListener() {
            @Override
            public void onResult(String filePath) {
                if (listener != null) {
                    listener.onResult(filePath);
                }
                // Only a downloaded picture changes the avatar (the listener gets null on error
                // or cancel); a failure notice would start the next download at once.
                if (filePath != null) piAvatarChanged.sendCode(WhatAvatarChanged);
            }
        });
    }

    /**
     * 根据账号数据下载头像
     *
     * @param ai
     * @param listener
     */
    public static void downloadAvatarWithAccountInfo(WdAccountInfo ai, OnDownloadAvatarListener listener) {
        // A null account still answers the listener, with null.
        if (ai == null) {
            if (listener != null) {
                listener.onResult(null);
            }
            return;
        }
        // A missing loginID becomes an empty string rather than null.
        String loginID = StringUtils.isEmpty(ai.loginID) ? "" : ai.loginID;
        String targetID = "";
        String avatarID = "";
        String avatarVersion = "";
        // Factory logins, or user avatar ids of 9 or below, set targetID to factoryID and take the
        // id and version from the child account's ex info.
        if (ai.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() ||
                ai.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue() || ai.userAvatarID <= 9) {
            //厂家账号头像
            targetID = ai.factoryID;
            WdAccountInfo ex = getExInfo();
            // Without ex info, it falls back to the user's own target, id and version, exactly as
            // the else branch does.
            if (ex == null) {
                targetID = ai.userID;
                avatarID = ai.userAvatarID + "";
                avatarVersion = ai.avatarVersion;
            } else {
                avatarID = ex.userAvatarID + "";
                avatarVersion = ex.avatarVersion;
            }
        } else {
            targetID = ai.userID;
            avatarID = ai.userAvatarID + "";
            avatarVersion = ai.avatarVersion;
        }
        // Goes through checkDownloadAvatar so that an already cached file skips the request.
        checkDownloadAvatar(loginID, targetID, avatarID, avatarVersion, listener);
    }

    /**
     * 根据头像id列表加载头像
     *
     * @param targetID
     * @param loginID
     * @param version
     * @param avatarIds
     */
    public static void downloadAvatarWithAvatarID(String targetID, String loginID, String version, List<Integer> avatarIds) {
        if (avatarIds == null || avatarIds.isEmpty()) {
            return;
        }
        // Ids of 9 or below are skipped, and each other id starts its own download with the shared
        // version and no listener. For example, [3, 12, 15] starts two downloads, for 12 and 15.
        for (int i = 0; i < avatarIds.size(); i++) {
            int aid = avatarIds.get(i);
            if (aid <= 9) {
                continue;
            }
            downloadAvatar(loginID, targetID, "" + aid, version, null);
        }
    }

    /**
     * 返回对应文件在根据targetID建立的目录下的头像缓存路径
     *
     * @param targetID
     * @param avatarID
     * @return
     */
    public static String getAvatarFilePath(String targetID, String avatarID) {
        // An empty id returns null before the disk is touched.
        if (StringUtils.isEmpty(avatarID)) {
            return null;
        }
        // Only the cached list is consulted, so this returns null until refreshAvatars has saved a
        // cache for the target.
        AvatarInfo info = cacheAvatarInfoWithUserID(targetID);
        if (info == null || info.avatars == null) {
            return null;
        }
        Map<String, String> params = getAvatarParamsMapWithAvatarInfo(info);
        if (params == null) {
            return null;
        }
        // The id is looked up as its decimal string, such as "12", to find the xmversion that
        // names the file.
        String fileName = params.get(avatarID);
        String path = mBasePath + targetID;
        path = FileUtils.appendSeparator(path);
        path = path + fileName;
        // A path is returned only if that file exists on disk.
        if (!FileUtils.isExistingFile(path)) {
            return null;
        }
        return path;
    }

    /**
     * 根据wdaccountInfo获取本地缓存头像时的文件路径
     *
     * @param ai
     * @return
     */
    public static String getAvatarFilePathWithWdAccountInfo(WdAccountInfo ai) {
        // A null account gives an empty string, whereas getAvatarFilePath returns null for its
        // failures.
        if (ai == null) return "";
        String loginID = ai.loginID;
        StringUtils.isEmpty(loginID);
        String targetID = "";
        String avatarID = "";
        String avatarVersion = "";
        boolean useChild = false;
        // Same factory-or-low-id rule as downloadAvatarWithAccountInfo. Here, though, there is no
        // fallback to the user's own target when child info is missing.
        if (ai.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() ||
                ai.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue() || ai.userAvatarID <= 9) {
            //厂家账号头像
            useChild = true;
            targetID = ai.factoryID;
        } else {
            useChild = false;
            targetID = ai.userID;
        }
        if (useChild) {
            // Any throwable while reading the child info, such as from a null account or a null
            // exInfo, yields an empty string.
            try {
                WdAccountInfo. WdAccountInfos infos = WdAccountConfiguration.getWdRemoteAccount().getChildWdAccountInfos();
                avatarID = infos.exInfo.userAvatarID + "";
                avatarVersion = infos.exInfo.avatarVersion;
            } catch (Throwable e) {
                return "";
            }
        } else {
            avatarID = ai.userAvatarID + "";
            avatarVersion = ai.avatarVersion;
        }
        // The path is built without checking that the file exists; callers must check it
        // themselves.
        String userDir = mBasePath + targetID;
        userDir = FileUtils.appendSeparator(userDir);
        return userDir + avatarVersion;
    }

    /**
     * 如果没有本地缓存则会返回一个空
     *
     * @param targetID
     * @return
     */
    public static AvatarInfo getAvatarInfoWithTargetID(String targetID) {
        return cacheAvatarInfoWithUserID(targetID);
    }

    /**
     * 从本地缓存的头像数据获取targetID
     *
     * @param targetID
     * @return
     */
    public static String getTargetIDWithUserID(String targetID) {
        if (StringUtils.isEmpty(targetID)) {
            return null;
        }
        // Returns the targetID field stored in this directory's cached data, or null when no cache
        // is present.
        AvatarInfo info = cacheAvatarInfoWithUserID(targetID);
        if (info == null) {
            return null;
        }
        return info.targetID;
    }

    /**
     * 校验一个头像id是否有效
     * 如果是自定义头像则有效则默认返回指定id，否则返回一个默认的按照角色的厂家头像
     * 如果是自定义图片则返回-1
     * 如果校验失败则返回-1.
     *
     * @param avatarID
     * @return
     */
    public static int getValidAvatarID(int avatarID) {
        if (avatarID == 2) {
            //自定义图片
            return -1;
        } else if (avatarID > 9) {
            //自定义头像
            return avatarID;
        } else {
            // Ids of 9 or below, other than 2, are replaced by the remote account's
            // factoryAvatarID. The result is -1 when no account or account info is loaded. For
            // example, 12 returns 12 and 2 returns -1.
            WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
            if (account == null) return -1;
            WdAccountInfo accountInfo = account.accountInfo;
            if (accountInfo == null) return -1;
            return accountInfo.factoryAvatarID;
        }
    }

    /**
     * 刷新头像信息
     *
     * @param loginID
     * @param targetID
     * @param listener
     */
    public static void refreshAvatars(String loginID, String targetID, OnRefreshAvatarsListener listener) {
        // An empty loginID answers null at once without sending a request.
        if (StringUtils.isEmpty(loginID)) {
            if (listener != null) {
                listener.onResult(null);
            }
            return;
        }
        AvatarRequest.requestAvatarsWithLoginID(loginID, targetID, new AvatarRequest.OnRequestAvatarsListener() {
            @Override
            public void onResult(AvatarInfo result) {
                // The cache is written before the listener runs, so code in the callback sees the
                // new list. On failure the result is null, and saveCacheFile ignores null, so the
                // old cache stays in place.
                saveCacheFile(result, targetID);
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    /**
     * 上传图片并且立刻使用
     *
     * @param loginID
     * @param targetID
     * @param aid
     * @param filePath
     * @param listener
     */
    public static void uploadAndUseAvatarWithAvatarID(String loginID, String targetID, String aid, String filePath, OnUseAvatarListener listener) {
        // The whole file is read into memory and sent as the POST body. useAvatarWithAvatarID
        // sends null here instead.
        byte[] bitmapByte = FileUtils.readFileBytes(filePath);
        AvatarRequest.useAvatar(loginID, targetID, aid, bitmapByte, new AvatarRequest.OnUseAvatarListener() {
            @Override
            public void onResult(AvatarInfo.UseAvatarResult result) {
                // The refresh runs even when the upload failed. The caller then gets that possibly
                // null result, followed by a change notice.
                refreshAvatars(loginID, targetID, new OnRefreshAvatarsListener() {
                    @Override
                    public void onResult(AvatarInfo info) {
                        if (listener != null) {
                            listener.onResult(result);
                        }
                        piAvatarChanged.sendCode(WhatAvatarChanged);
                    }
                });
            }
        });
    }

    /**
     * 使用指定参数的头像
     *
     * @param loginID
     * @param targetID
     * @param aid
     * @param listener
     */
    public static void useAvatarWithAvatarID(String loginID, String targetID, String aid, OnUseAvatarListener listener) {
        AvatarRequest.useAvatar(loginID, targetID, aid, null, new AvatarRequest.OnUseAvatarListener() {
            @Override
            public void onResult(AvatarInfo.UseAvatarResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
                // The change notice fires whether the result is null or not.
                piAvatarChanged.sendCode(WhatAvatarChanged);
            }
        });
    }

    /**
     * Walks from the remote account to its child infos, returning null at the first missing link
     * instead of throwing.
     */
    private static WdAccountInfo getExInfo() {
        WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        if (account == null) return null;
        WdAccountInfo.WdAccountInfos infos = account.getChildWdAccountInfos();
        if (infos == null) return null;
        return infos.exInfo;
    }

    /**
     * 根据userid获取缓存的头像数据
     *
     * @param targetID
     * @return
     */
    private static AvatarInfo cacheAvatarInfoWithUserID(String targetID) {
        if (StringUtils.isEmpty(targetID)) {
            return null;
        }
        String userDir = mBasePath + targetID;
        userDir = FileUtils.appendSeparator(userDir);
        String cachePath = userDir + mCacheFileName;
        // No cache file means null. Otherwise the stored text is parsed into AvatarInfo by
        // Base.parse.
        if (!FileUtils.isExistingFile(cachePath)) {
            return null;
        }
        String content = FileUtils.readFileText(cachePath);
        return Base.parse(content, AvatarInfo.class);
    }

    /**
     * [{aid1, xmversion1}, {aid2, xmversion2}, ...]
     *
     * @param ai
     * @return
     */
    public static Map<String, String> getAvatarParamsMapWithAvatarInfo(AvatarInfo ai) {
        // A null info or list gives null, while an empty list gives an empty map.
        if (ai == null || ai.avatars == null) {
            return null;
        }
        // Keys are ids as strings and values are their xmversion. If an id repeats, the later
        // entry overwrites the earlier one.
        Map<String, String> params = new HashMap<>();
        for (AvatarInfo.Avatar avatar : ai.avatars) {
            int aid = avatar.id;
            String xmversion = avatar.xmversion;
            String key = aid + "";
            if (StringUtils.isEmpty(key)) {
                continue;
            }
            params.put(key, xmversion);
        }
        return params;
    }

    /**
     * 缓存头像版本信息数据
     *
     * @param ai
     * @param targetID
     */
    public static void saveCacheFile(AvatarInfo ai, String targetID) {
        if (StringUtils.isEmpty(targetID) || ai == null) {
            return;
        }
        String userDir = mBasePath + targetID;
        userDir = FileUtils.appendSeparator(userDir);
        String cachePath = userDir + mCacheFileName;
        // The text from ai.toString() is what cacheAvatarInfoWithUserID later parses back with
        // Base.parse.
        String json = ai.toString();
        // The file is written only when ensureDirExists reports true; otherwise the save is
        // dropped without notice.
        if (FileUtils.ensureDirExists(userDir)) {
            FileUtils.saveFileText(cachePath, json);
        }
    }
}
