/*
 * Keeps the process-wide border list in static state guarded by DzApplication.lock, loads it from
 * a per-language cache file, refreshes it from the cloud and downloads border images. init reads
 * the cache on a worker thread, passes it through setBorderInfo, then asks the server for its
 * version; checkBorderVersion fetches the full list through refreshBorderInfo only when the
 * versions differ. setBorderInfo merges local download state into incoming data, deletes files of
 * borders that vanished, swaps the shared collection and map, notifies piBorderChanged and
 * schedules a delayed save that fini flushes.
 */
package com.syrovia.cloud.border;

import android.text.TextUtils;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.WorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.syrovia.net.RequestUtil;
import com.syrovia.view.ViewHandlers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.storage.AppPaths;

/**
 * 边框管理模块
 */
public class BorderManager {
    /**
     * Sent as the loginID parameter of both the version request and the list request.
     */
    public static final String sWebAPI = "Border,svg";            //网络接口

    /**
     * Base for image download URLs; the API requests use WdAccountRequest.sCloudURL instead.
     */
    public static final String sCloudURL =
            StringUtils.decodeAlphabet(
                    DzConfig.getStringOr(StringIds.cloud_url, StringUtils.decodeAlphabet("https://cloud.example:3643")));

    /** 边框信息改变消息接口 */
    public static final HandlerRegistry piBorderChanged = new HandlerRegistry();
    /**
     * Cache files whose fileVersion compares lower than this are discarded on load, and
     * setBorderInfo stamps this value on every accepted collection.
     */
    public static final String FileVersion = "1.3"; //边框数据保存的格式版本信息

        /** 最后一次从网络读取时的边框信息集合 */
    protected static Border.BorderInfos sBorderInfos = new Border.BorderInfos();
    /** 关键字对应的边框信息 */
    protected static Map<String, Border.BorderInfo> sInfoMap = new HashMap<>();

    //===========================================================================================

    public static final int WhatBorderList = 1;

    /**
     * Non-null while a save is scheduled, so repeated changes within the delay share one write;
     * read and written under DzApplication.lock.
     */
    protected static Runnable sAutoSaveRunnable = null;

    /** 初始化，读取本地缓存的边框数据，并尝试刷新网络 */
    public static void init() {
        new WorkThread() {
            @Override
            public void loop() {
                // 首先读取之前存储的边框数据
                String lang = DzApplication.getLanguage().code;
                // The cache file name carries the current language code, so each language keeps
                // its own list.
                String text = FileUtils.readFileText(AppPaths.BORDER_DIR + fnBorders_startName + lang + fnBorders_endExt);
                Border.BorderInfos pldt = TextUtils.isEmpty(text) ? null : Base.parse(text, Border.BorderInfos.class);
                // An unreadable, missing or older-format cache is replaced by an empty collection
                // so the network refresh rebuilds everything.
                if (pldt == null || StringUtils.compareNullableIgnoreCase(pldt.fileVersion, FileVersion) < 0) {
                    pldt = new Border.BorderInfos();
                } else {
                    // 检查边框文件是否存在
                    for (Border.BorderInfo borderInfo : pldt.items) {
                        // A border marked as downloaded whose file is gone loses its server
                        // version, and the collection loses versionL, so the data no longer looks
                        // current.
                        if (!TextUtils.isEmpty(borderInfo.borderVersionL) && !FileUtils.isExistingFile(BorderManager.getBorderFile(borderInfo))) {
                            borderInfo.borderVersion = null;
                            pldt.versionL = null;
                        }
                    }
                }
                // Publishing the cached list first lets listeners show borders before the network
                // answers.
                BorderManager.setBorderInfo(pldt);

                // 接着尝试刷新边框数据
                BorderManager.checkBorderVersion(true);
            }
        }.start(4);
    }

    /** Releases the manager: a save still pending is written at once. */
    public static void fini() {
        // Runs a pending save synchronously on the calling thread so the last changes reach the
        // file.
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /** 检查边框数据版本，如果版本不一致，自动从网络读取最新数据 */
    public static void checkBorderVersion() {
        checkBorderVersion(false);
    }

    /** 检查边框数据版本，如果版本不一致，自动从网络读取最新数据 */
    public static void checkBorderVersion(final boolean shownToast) {
        Map<String, String> param = new HashMap<>();
        param.put("loginID", sWebAPI);
        // The language parameter is added only when GlobalManager.sWebApiLanguage is set.
        if (GlobalManager.sWebApiLanguage) param.put("language", DzApplication.getLanguage().code);
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/version/logo", param, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
            @Override
            public void onFailed(ApiResult result) {
                // Failures reach the default listener handling only when shownToast is set.
                if (shownToast) super.onFailed(result);
            }

            @Override
            public void onSucceed(ApiResult.Version data) {
                super.onSucceed(data);
                boolean bUpToDate = true;
                synchronized (DzApplication.lock) {
                    // Only the version string is compared; the full list is fetched just when it
                    // differs from the one held, and an equal version skips the list request.
                    bUpToDate = TextUtils.equals(sBorderInfos.version, data.version);
                }
                if (!bUpToDate) {
                    refreshBorderInfo(shownToast);
                }
            }
        });
    }

    /** 从网络更新边框数据 */
    public static void refreshBorderInfo(final boolean shownToast){
        Map<String, String> param = new HashMap<>();
        param.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) param.put("language", DzApplication.getLanguage().code);
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/logo", param, RequestMethod.GET, Border.BorderInfos.class, new ApiResult.Listener<Border.BorderInfos>() {
            @Override
            public void onFailed(ApiResult result) {
                if (shownToast) super.onFailed(result);
            }

            @Override
            public void onSucceed(Border.BorderInfos data) {
                super.onSucceed(data);
                // The received list goes through the same merge path as the cached one.
                setBorderInfo(data);
            }
        });
    }

    //===========================================================================================

    /** 延迟执行数据保存，避免连续的数据修改时，过多本地文件写入 */
    protected static void saveBorderInfo(){
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable == null) {
                // The runnable serialises the collection and clears the pending marker under the
                // lock, then writes the file outside it so the lock is not held during file I/O.
                sAutoSaveRunnable = () -> {
                    String text;
                    synchronized (DzApplication.lock) {
                        text = sBorderInfos.toString();
                        sAutoSaveRunnable = null;
                    }
                    // The file name uses the collection's own language field, not the current
                    // application language.
                    String lang = sBorderInfos.language;
                    FileUtils.saveFileText(AppPaths.BORDER_DIR + fnBorders_startName + lang + fnBorders_endExt, text);
                };
                // 0.1秒后执行保存操作
                ViewHandlers.getHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }


    /** 更新边框信息 */
    protected static void setBorderInfo(Border.BorderInfos data) {
        // Null data or a null item list is ignored entirely, without notification or save.
        if (data == null || data.items == null) return;

        boolean bChanged = false;
        synchronized (DzApplication.lock) {
            // 比较边框信息是否已发生变化
            bChanged = (data.compareTo(sBorderInfos) != Base.CResult.Equal);

            // 合并边框本地版本信息
            if (bChanged) {
                // Local version state carries over only for borders whose upper-cased download URL
                // was already known; new ones get a null borderVersion.
                data.versionL = sBorderInfos.versionL;
                for (Border.BorderInfo info : data.items) {
                    String key = StringUtils.upperKey(info.downloadURL);
                    if (null == sInfoMap || !sInfoMap.containsKey(key)) {
                        info.borderVersion = null;
                    } else {
                        Border.BorderInfo oldInfo = sInfoMap.get(key);
                        if (oldInfo == null) continue;

                        // 沿用之前的本地版本信息
                        info.borderVersionL = oldInfo.borderVersionL;
                        // A known border that claims a local version but has no file loses both
                        // versions, marking it for download again.
                        if (isBorderReady(info) && !FileUtils.isExistingFile(getBorderFile(info))) {
                            // 边框文件不存在
                            info.borderVersion = null;
                            info.borderVersionL = null;
                        }
                    }
                }
            }
        }

        // 只有内容发生变化时才继续处理
        if (bChanged) {
            // Builds the new lookup map; when two items share a download URL, the later one wins.
            Map<String, Border.BorderInfo> to = new HashMap<>();
            for (Border.BorderInfo info : data.items) {
                to.put(StringUtils.upperKey(info.downloadURL), info);
            }

            synchronized (DzApplication.lock) {
                // 删除已过期的边框文件
                for (String key : sInfoMap.keySet()) {
                    // Files of borders absent from the new list are deleted before the map is
                    // replaced.
                    if (!to.containsKey(key)) {
                        FileUtils.deleteFile(getBorderFile(sInfoMap.get(key)));
                    }
                }

                // The shared collection and map are replaced, not mutated, so a reference obtained
                // earlier keeps the old data.
                sBorderInfos = data;
                sInfoMap = to;
                sBorderInfos.fileVersion = FileVersion;
            }
        }

        // Listeners are notified and a save is scheduled even when nothing changed.
        piBorderChanged.sendCodeWithObject(WhatBorderList, sBorderInfos);
        saveBorderInfo();
    }


    //=============================================================================================

    public static Border.BorderInfos getBorderInfos() {
        // Returns the shared collection object itself, as held at the time of the call.
        synchronized (DzApplication.lock) {
            return sBorderInfos;
        }
    }

    /**
     * Ready means a local version is recorded; the file itself is not checked here.
     */
    public static boolean isBorderReady(Border.BorderInfo info) {
        return null != info && !TextUtils.isEmpty(info.borderVersionL);
    }

    /**
     * Maps the whole download URL to one flat file name under BORDER_DIR, or null when there is no
     * URL.
     */
    public static String getBorderFile(Border.BorderInfo info) {
        return info != null && !TextUtils.isEmpty(info.downloadURL) ? AppPaths.BORDER_DIR + info.downloadURL.replace('/', '_') + "_dtmp" : null;
    }

    public interface OnBorderDownloadCallback {

        /**
         * filePath is the saved file on success and null on failure.
         */
        void completion(boolean isSuccess, String filePath);
    }

    //刷新/下载本地边框
    public static void refreshBorderDownloadState(Border.BorderInfo info, OnBorderDownloadCallback callback) {

        // A null record or one without a download URL fails at once through the callback.
        if (info == null) {
            if (callback != null) {
                callback.completion(false, null);
            }
            return;
        }

        List<String> borderNames = info.getBorderFullName();
        if (borderNames == null) {
            if (callback != null) {
                callback.completion(false, null);
            }
            return;
        }
        //边框三张图
        String simple = FileUtils.getParentPath(info.downloadURL) + FileUtils.getBaseName(info.downloadURL) + "#1" + FileUtils.getExtension(info.downloadURL);
        String current = FileUtils.getParentPath(info.downloadURL) + FileUtils.getBaseName(info.downloadURL) + "#2" + FileUtils.getExtension(info.downloadURL);
        String large = FileUtils.getParentPath(info.downloadURL) + FileUtils.getBaseName(info.downloadURL) + "#3" + FileUtils.getExtension(info.downloadURL);

        // Four URLs are tried in order: the plain download URL, then the #3, #2 and #1 variants.
        List<String> borderLists = new ArrayList<>();

        borderLists.add(sCloudURL + File.separator + StringUtils.urlEncode(info.downloadURL));
        borderLists.add(sCloudURL + File.separator + StringUtils.urlEncode(large));
        borderLists.add(sCloudURL + File.separator + StringUtils.urlEncode(current));
        borderLists.add(sCloudURL + File.separator + StringUtils.urlEncode(simple));

        // Attempts start at index 0 and advance one step per failure or cancel.
        downloadBorder(0, borderLists, borderNames, callback);
    }

    /**
     * Recursive through the listener: each failure or cancel queues the next URL, and index 3, the
     * last of the four URLs, ends in failure.
     */
    private static void downloadBorder(int currIndex, List<String> fileNames, List<String> borderFileNames, OnBorderDownloadCallback callback) {
        // 下载地址比文件名多，超出时沿用最后一个文件名
        String borderName = borderFileNames.get(Math.min(currIndex, borderFileNames.size() - 1));

        // Removing the index marker makes all attempts target one save name; "x#2.png" becomes
        // "x.png".
        borderName = getSaveFileName(borderName);

        String fileName = fileNames.get(currIndex);

        // With a callback present, an existing file is reported as success and no download is
        // queued.
        if (FileUtils.isExistingFile(borderName)) {
            if (callback != null) {
                callback.completion(true, borderName);
                return;
            }
        }
        // 下载文件
        DownloadRequest request = NoHttp.createDownloadRequest(fileName, AppPaths.BORDER_DIR, FileUtils.getFileName(borderName), false, false);
        RequestUtil.unifyRequestParams(request);
        int what = 0x0001;
        NoHttp.getDownloadQueueInstance().add(what, request, new DownloadListener() {
            @Override
            public void onDownloadError(int what, Exception e) {
                synchronized (DzApplication.lock) {
                    if (currIndex == 3) {
                        if (callback != null) {
                            callback.completion(false, null);
                        }
                    } else {
                        downloadBorder(currIndex + 1, fileNames, borderFileNames, callback);
                    }
                }
            }

            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onFinish(int what, String fileName) {
                // Reports the path given by the download queue, not the computed name.
                if (callback != null) {
                    callback.completion(true, fileName);
                }
            }

            @Override
            public void onCancel(int what) {
                // A cancel is handled like an error: the next URL is tried, and after index 3
                // failure is reported.
                if (currIndex == 3) {
                    if (callback != null) {
                        callback.completion(false, null);
                    }
                } else {
                    downloadBorder(currIndex + 1, fileNames, borderFileNames, callback);
                }
            }
        });
    }

    /**
     * 返回去掉图片序号后的保存文件名。
     */
    protected static String getSaveFileName(String fileName) {
        // Null or empty names come back unchanged.
        if (StringUtils.isEmpty(fileName)) {
            return fileName;
        }
        return fileName.replace("#1", "").replace("#2", "").replace("#3", "");
    }

    /**
     * Cache file names are built as start name + language code + extension, for example "Borders."
     * + "en" + ".bin".
     */
    public static final String fnBorders_startName = "Borders.", fnBorders_endExt = ".bin";

}
