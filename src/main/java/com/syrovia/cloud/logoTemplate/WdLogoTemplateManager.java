/*
 * Keeps the app's logo list in memory, loads it from a per-language cache file, refreshes it from
 * the cloud and downloads individual logo files. init reads the cached list on a LoopTask and then
 * calls downloadLogoList, which fetches a new list only when the server's version differs from the
 * held one. Every accepted list goes through setLogoInfos: it swaps sLogoInfos and sMapInfos under
 * DzApplication.lock, deletes the previous logos' local files, schedules a delayed save and fires
 * piLogoChanged. The group queries rebuild a two-level tree from each entry's "Main/Sub" groupName
 * on every call.
 */
package com.syrovia.cloud.logoTemplate;

import com.syrovia.net.RequestUtil;
import app.common.res.R;

import android.text.TextUtils;
import android.util.Log;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.common.ChangeSignal;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.LoopTask;
import com.syrovia.common.StringUtils;
import app.storage.AppPaths;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * LOGO模板管理类
 * 功能：模板下载，模板加载
 *
 */
public class WdLogoTemplateManager {
    /**
     * Stamped onto every accepted list; init discards cached files whose fileVersion compares
     * lower than this.
     */
    public static final String FileVersion = "1.3"; //标签模板Logo列表文件保存的文件版本号

    /**
     * Also passed as the what code of every logo file download request.
     */
    public static final int WhatLogoList = 1; // LOGO的变动通知类型

    /**
     * Fired with WhatLogoList and the new list after each accepted replacement in setLogoInfos.
     */
    public static final ChangeSignal piLogoChanged = new ChangeSignal();

    public static final String sWebAPI = StringUtils.decodeAlphabet(
            ResourceUtils.getString(R.string.webapi_logo_type, new Object[]{StringUtils.decodeAlphabet("Label")}));

    /**
     * A cache file is named startName + language code + endExt, for example "Logos.en.bin".
     */
    public static final String fnLogos_startName = "Logos."; // logo模板文件的文件名开始或结束验证字符
    public static final String fnLogos_endExt = ".bin"; // logo模板文件扩展名

    public static interface OnLogoDownloadCallback {
        void completion(boolean result, String filePath);
    }

    public static interface OnLogoVerChangedCallback {
        void completion(boolean result);
    }

    /**
     * Holds the pending delayed save. It is non-null only between saveLogoInfos scheduling it and
     * the run clearing it, which lets repeated saves coalesce into one.
     */
    protected static Runnable sAutoSaveRunnable = null;
    protected static WdLogoTemplate.LogoInfos sLogoInfos = new WdLogoTemplate.LogoInfos();
    /**
     * Entries of sLogoInfos keyed by upper-cased downloadURL; it is replaced together with
     * sLogoInfos under DzApplication.lock.
     */
    protected static Map<String, WdLogoTemplate.LogoInfo> sMapInfos = new HashMap<>();

    /**
     * 下载Logo列表信息
     *
     * @param callback 版本变动回调
     */
    public static void downloadLogoList(final OnLogoVerChangedCallback callback) {
        // 访问服务器拿到模板的版本号，如果有变化就下载新Logo列表
        WdLogoTemplateRequest request = new WdLogoTemplateRequest();
        String loginID = sWebAPI;
        String language = DzApplication.getActualLanguage().code;

        request.downloadLogoListVersionWithWebApi(loginID, language,
                new WdLogoTemplateRequest.OnGetLogoVersionCallback() {
                    @Override
                    public void onSuccess(String version) {
                        // When the server reports the same version as the held list, nothing is
                        // fetched and the callback gets false.
                        if (TextUtils.equals(sLogoInfos.version, version)) {
                            if (callback != null) callback.completion(false);
                        } else {
                            request.downloadLogoListWithWebApi(loginID, language, new WdLogoTemplateRequest.OnGetLogoInfosCallback() {
                                @Override
                                public void onSuccess(WdLogoTemplate.LogoInfos logoListInfos) {
                                    // setLogoInfos stamps FileVersion on any list it accepts, so
                                    // an accepted list reports true below. A list it skips reports
                                    // true only if the server sent a fileVersion.
                                    setLogoInfos(logoListInfos);

                                    if (callback != null)
                                        callback.completion((logoListInfos != null) && !StringUtils.isEmpty(logoListInfos.fileVersion));
                                }

                                @Override
                                public void onFailed(ApiResult reason) {
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(ApiResult reason) {
                    }
                });
    }

    /**
     * Runs a pending save at once instead of waiting for the handler delay. The runnable takes the
     * same lock again, which Java allows because the lock is reentrant for this thread.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    public static List<WdLogoTemplate.LogoInfo> getLogoInfoList(String groupName) {
        List<WdLogoTemplate.LogoInfo> ret = new ArrayList<>();

        if (StringUtils.isEmpty(groupName)) {
            return ret;
        }

        // Only a two-part "Main/Sub" name can match; for example, "Food/Fruit" looks up main group
        // Food and subgroup Fruit, and other shapes give an empty list.
        String[] groupLevel = StringUtils.splitByAny(groupName, "/");
        if (groupLevel == null || groupLevel.length != 2) {
            return ret;
        }

        String mainName = groupLevel[0];
        String subName = groupLevel[1];
        // Tree : <MainName, <SubName, List < LogoInfo > >
        LinkedHashMap<String, LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>>> map = getTreeCaches();

        // The returned list comes from a tree built for this call, but its entries are the stored
        // LogoInfo objects.
        if (map != null && map.containsKey(mainName)) {
            LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>> subMap = map.get(mainName);
            if ((subMap != null) && subMap.containsKey(subName)) {
                ret = subMap.get(subName);
            }
        }

        return ret;
    }

    public static WdLogoTemplate.LogoInfos getLogoInfos() {
        return sLogoInfos;
    }

    /**
     * Returns main group names in the order they first appear among the items.
     */
    public static List<String> getLogoPrimaryGroupList() {
        LinkedHashMap<String, LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>>> map = getTreeCaches();
        List<String> groupList = new ArrayList<>();
        if (map != null) {
            for (Map.Entry<String, LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>>> entry : map.entrySet()) {
                groupList.add(entry.getKey());
            }
        }

        return groupList;
    }

    /**
     * Returns subgroup names of one main group, in first-seen order; an empty or unknown name
     * gives an empty list.
     */
    public static List<String> getLogoSecondaryGroupList(String mainType) {
        List<String> groupList = new ArrayList<>();

        if (StringUtils.isEmpty(mainType)) {
            return groupList;
        }

        LinkedHashMap<String, LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>>> map = getTreeCaches();
        if ((map != null) && (map.containsKey(mainType))) {
            LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>> subGroups = map.get(mainType);
            if (subGroups != null) {
                for (Map.Entry<String, List<WdLogoTemplate.LogoInfo>> entry : subGroups.entrySet()) {
                    groupList.add(entry.getKey());
                }
            }
        }

        return groupList;
    }

    /**
     * Rebuilds the tree main group → subgroup → entries from the current items on every call,
     * keeping first-seen order. Entries whose groupName does not split into two parts are left
     * out. For example, items "A/x", "B/y", "A/z" give A{x, z} followed by B{y}.
     */
    private static LinkedHashMap<String, LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>>> getTreeCaches() {
        LinkedHashMap<String, LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>>> map = new LinkedHashMap<>();
        WdLogoTemplate.LogoInfos logoList = getLogoInfos();
        if (logoList == null) return map;

        List<WdLogoTemplate.LogoInfo> items = logoList.items;
        if (items == null) return map;

        for (WdLogoTemplate.LogoInfo item : items) {
            String[] groupLevel = StringUtils.splitByAny(item.groupName, "/");
            if ((groupLevel == null) || (groupLevel.length != 2))
                continue;

            String mainName = groupLevel[0];
            String subName = groupLevel[1];

            if (map.containsKey(mainName)) {
                LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>> subMap = map.get(mainName);
                if (subMap != null) {
                    if (subMap.containsKey(subName)) {
                        List<WdLogoTemplate.LogoInfo> subList = subMap.get(subName);
                        if (subList != null) {
                            subList.add(item);
                        }
                    } else {
                        List<WdLogoTemplate.LogoInfo> subList = new ArrayList<>();
                        subList.add(item);
                        subMap.put(subName, subList);
                    }
                }
            } else {
                LinkedHashMap<String, List<WdLogoTemplate.LogoInfo>> subMap = new LinkedHashMap<>();
                List<WdLogoTemplate.LogoInfo> subList = new ArrayList<>();
                subList.add(item);
                subMap.put(subName, subList);

                map.put(mainName, subMap);
            }
        }

        return map;
    }

    /**
     * Loads the cached list for the current language off the calling thread, then starts a server
     * refresh.
     */
    public static void init() {
        // 初始化本地Logo列表，然后下载最新的Logo列表
        LoopTask initTask = new LoopTask() {
            @Override
            public void loop() {
                String language = DzApplication.getActualLanguage().code;
                String fn = AppPaths.LOGO_DIR + fnLogos_startName + language + fnLogos_endExt;
                String text = FileUtils.readFileText(fn);
                WdLogoTemplate.LogoInfos logoInfos = null;
                if (!TextUtils.isEmpty(text)) {
                    logoInfos = Base.parse(text, WdLogoTemplate.LogoInfos.class);
                    // fileVersion 的值小于 "1.3" 的文件直接作废
                    if (logoInfos != null && StringUtils.compareVersions(logoInfos.fileVersion, FileVersion) < 0) {
                        logoInfos = null;
                    }
                }

                if (logoInfos == null) {
                    // An empty file is parsed again from the same path, while a rejected file is
                    // not. When that does not give a list, an empty list takes its place.
                    // Otherwise the version is stamped as current.
                    logoInfos = TextUtils.isEmpty(text) ? Base.parse(FileUtils.readFileText(fn), WdLogoTemplate.LogoInfos.class) : null;
                    if (logoInfos == null) {
                        logoInfos = new WdLogoTemplate.LogoInfos();
                    } else if (!StringUtils.equalsNullable(logoInfos.fileVersion, FileVersion)) {
                        logoInfos.fileVersion = FileVersion;
                    }
                }

                // Going through setLogoInfos fills sMapInfos and notifies listeners with the
                // cached list before the network refresh, which then compares its version against
                // this list.
                setLogoInfos(logoInfos);
                WdLogoTemplateManager.downloadLogoList(null);
            }
        };
        initTask.start(4);
    }

    /**
     * True for a non-null entry that carries a non-empty logoVersion.
     */
    private static boolean isLogoReady(WdLogoTemplate.LogoInfo logoInfo) {
        return (logoInfo != null) && (!TextUtils.isEmpty(logoInfo.logoVersion));
    }

    /**
     * Reports the local path of a logo and downloads the file first when its cache file is
     * missing. A null entry reports (false, "").
     */
    public static void refreshLogoDownloadState(WdLogoTemplate.LogoInfo logoInfo, final OnLogoDownloadCallback callback) {
        if (logoInfo == null) {
            if (callback != null) callback.completion(false, "");
            return;
        }

        String logoFullName = logoInfo.getLogoFullName();
        // The entry's download URL is URL-encoded and appended to the cloud base after a
        // separator.
        String url = WdLogoTemplateRequest.sCloudURL + File.separator + StringUtils.urlEncode(logoInfo.downloadURL);
        // If the cache file already exists, the callback gets its path at once and no request is
        // made.
        if (FileUtils.isExistingFile(logoFullName) && callback != null) {
            callback.completion(true, logoFullName);
            return;
        }

        // url：下载地址
        // fileFolder：文件目标目录
        // fileName：文件名（可选）
        // isRange：是否支持断点续传
        // isDeleteOld：如果文件已经存在是否删除重新创建
        DownloadRequest downloadRequest = NoHttp.createDownloadRequest(url,
                AppPaths.LOGO_DIR, FileUtils.getFileName(logoFullName), false, false);
        // The file is saved under the same name that getLogoFullName yields, so the next call
        // finds it through the existence check above.
        RequestUtil.unifyRequestParams(downloadRequest);
        Log.i("", "LogoManager.downloadLogo(" + logoInfo.downloadURL + ") start ...");

        NoHttp.getDownloadQueueInstance().add(WhatLogoList, downloadRequest, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long downCount, long allCount) {
            }

            @Override
            public void onFinish(int what, String filePath) {
                // filePath is the path where NoHttp saved the file.
                if (callback != null) callback.completion(true, filePath);
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                synchronized (DzApplication.lock) {
                    if (callback != null) callback.completion(false, "");
                }
            }

            @Override
            public void onCancel(int what) {
                if (callback != null) callback.completion(false, "");
            }
        });
    }

    /**
     * Schedules a single write of the list 100 ms later on the view handler. Calls made while a
     * write is pending add nothing, so a burst of changes becomes one file write.
     */
    protected static void saveLogoInfos() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 把自己的状态保存起来
                        String text = null;
                        synchronized (DzApplication.lock) {
                            // The text is taken and the field cleared under the lock, so a save
                            // requested after this point schedules a new write that includes the
                            // later state.
                            text = sLogoInfos.toString();
                            sAutoSaveRunnable = null;
                        }
                        String language = sLogoInfos.language;
                        // The file name uses the list's own language field.
                        FileUtils.saveFileText(AppPaths.LOGO_DIR + fnLogos_startName + language + fnLogos_endExt, text);
                    }
                };
                ViewHandlers.getHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * Ignores a null list, a list without items, or one that compares Equal to the held list.
     */
    protected static void setLogoInfos(WdLogoTemplate.LogoInfos logoInfos) {
        if ((logoInfos == null) || (logoInfos.items == null) || (logoInfos.compareTo(sLogoInfos) == Base.CResult.Equal)) {
            return;
        }

        // The lookup map is built before taking the lock, keyed by upper-cased downloadURL; when
        // two entries share a URL, the later one wins.
        Map<String, WdLogoTemplate.LogoInfo> mapInfos = new HashMap<>();
        for (WdLogoTemplate.LogoInfo info : logoInfos.items) {
            mapInfos.put(StringUtils.upperKey(info.downloadURL), info);
        }

        synchronized (DzApplication.lock) {
            // 删除所有已存在的Logo文件，以便更新Logo
            for (String id : sMapInfos.keySet()) {
                // Every previous entry's file is removed, whether changed or not, so
                // refreshLogoDownloadState downloads each one again.
                FileUtils.deleteFile(Objects.requireNonNull(sMapInfos.get(id)).getLogoFullName());
                mapInfos.containsKey(id);
            }
            sLogoInfos = logoInfos;
            sMapInfos = mapInfos;
            // Stamping FileVersion lets the saved file pass init's version check.
            sLogoInfos.fileVersion = FileVersion;
        }

        // Saving and notifying happen outside the lock, after the swap is already in place.
        saveLogoInfos();
        piLogoChanged.fire(WhatLogoList, sLogoInfos);
    }
}
