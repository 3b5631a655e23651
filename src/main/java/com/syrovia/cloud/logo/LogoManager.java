/*
 * Keeps one process-wide logo list in static fields guarded by DzApplication.lock. init loads that
 * list from a per-language file on a worker thread, then asks the server for the list version and
 * fetches the full list only when the version differs. setLogoInfo is where every new list
 * arrives: it deletes cached images whose version changed, rebuilds the URL index, notifies
 * piLogoChanged and schedules a save. Saves are coalesced through a delayed main-thread runnable,
 * and fini runs a pending save at once. Logo images are downloaded on demand through the NoHttp
 * download queue, and each result is reported through OnLogoDownloadCallback.
 */
package com.syrovia.cloud.logo;

import android.text.TextUtils;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.DzApplication;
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
import com.syrovia.view.ResourceUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.storage.AppPaths;

/**
 * Logo管理。
 */
public class LogoManager {
    /**
     * The saved list file name is this prefix, the language code and fnLogos_endExt; for language
     * "en" that gives "Logos.en.bin" under DATA_DIR.
     */
    public static final String fnLogos_startName = "Logos.";
    public static final String fnLogos_endExt = ".bin";

    /**
     * Resource string, with an upperKey("Label") default, that is sent as the loginID parameter in
     * both the version request and the list request.
     */
    public static final String sWebAPI = StringUtils.upperKey(ResourceUtils.getString(StringIds.webapi_logo_type, StringUtils.upperKey("Label")));
    /**
     * Logo列表改变通知。{@link Logo.LogoInfos}
     */
    public static final HandlerRegistry piLogoChanged = new HandlerRegistry();

    /**
     * 数据结构版本号。
     * <p>当数据结构发生改变时，请更新版本号。</p>
     */
    public static final String FileVersion = "1.3";

    // Logo列表改变的消息号
    public static final int WhatLogoList = 1;

    /**
     * The current list; it starts empty and is replaced, never edited in place, by setLogoInfo.
     */
    protected static Logo.LogoInfos sLogoInfos = new Logo.LogoInfos();
    /**
     * Index of the current list's entries keyed by upperKey(downloadURL); it is used to find the
     * previous entry for a URL when a new list arrives.
     */
    protected static Map<String, Logo.LogoInfo> sInfoMap = new HashMap<String, Logo.LogoInfo>();
    /**
     * Non-null only while a save is pending; this lets repeated changes share one file write.
     */
    protected static Runnable sAutoSaveRunnable = null;

    /**
     * 初始化。
     */
    public static void init() {
        // Reading the file and parsing the JSON happen off the calling thread.
        new WorkThread() {
            @Override
            public void loop() {
                Logo.LogoInfos logoInfos = null;
                // 读取上次保存的Logo列表
                String language = DzApplication.getLanguage().code;
                // The file is chosen by the app's current language, so each language keeps its own
                // cached list.
                String fnLogos = fnLogos_startName + language + fnLogos_endExt;
                String jsonLogos = FileUtils.readFileText(AppPaths.DATA_DIR + fnLogos);
                if (!TextUtils.isEmpty(jsonLogos)) {
                    // 解析json字符串
                    logoInfos = Base.parse(jsonLogos, Logo.LogoInfos.class);

                    // 如果是老版本格式，丢弃已经读取的Logo列表
                    if (logoInfos != null && StringUtils.compareNullableIgnoreCase(logoInfos.fileVersion, LogoManager.FileVersion) < 0) {
                        // A stored fileVersion that compares lower than FileVersion
                        // (case-insensitive) means an older layout, so the cached list is dropped.
                        logoInfos = null;
                    }
                }
                // An empty, unparsable or outdated file leaves an empty list, which is then
                // installed before the server is asked for a newer version.
                if (logoInfos == null) {
                    logoInfos = new Logo.LogoInfos();
                }

                // 设置本地保存的Logo列表
                setLogoInfo(logoInfos);

                // 检查服务端的Logo列表是否更新
                checkLogoVersion(true);
            }
        }.start(4);
    }

    /**
     * 释放资源。
     */
    public static void fini() {
        // Runs a pending save synchronously, so the latest list is written before shutdown. The
        // runnable takes the same lock again, which is allowed because Java monitors are
        // reentrant.
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 获得Logo组的列表。
     *
     * @return 返回当前所有Logo组的列表。
     */
    public static Logo.LogoInfos getLogoInfos() {
        // Returns the shared instance itself; a later setLogoInfo replaces the reference rather
        // than changing this object.
        synchronized (DzApplication.lock) {
            return sLogoInfos;
        }
    }

    protected static void setLogoInfo(Logo.LogoInfos logoInfos) {
        // A null list, or one with null items, is ignored completely: no replacement, no
        // notification and no save.
        if (logoInfos == null || logoInfos.items == null) {
            return;
        }

        synchronized (DzApplication.lock) {
            // The work below runs only when the new list is not Equal to the current one.
            // Notification and saving happen in both cases.
            if (logoInfos.compareTo(sLogoInfos) != Base.CResult.Equal) {
                for (Logo.LogoInfo logoInfo : logoInfos.items) {
                    // Old and new entries are matched by download URL. Logos that are new in this
                    // list have no old entry and are skipped.
                    String key = StringUtils.upperKey(logoInfo.downloadURL);
                    if (sInfoMap == null || !sInfoMap.containsKey(key)) {
                        continue;
                    }

                    Logo.LogoInfo oldInfo = sInfoMap.get(key);
                    if (oldInfo == null) {
                        continue;
                    }

                    // The same version (loose comparison) keeps the cached image. If the old entry
                    // has version "2" and the new one "3", the file at getLogoFile(old) is deleted
                    // so it will be downloaded again.
                    if (StringUtils.equalsLoose(logoInfo.logoVersion, oldInfo.logoVersion)) {
                        continue;
                    }

                    // 版本已改变，删除旧的Logo文件
                    FileUtils.deleteFile(getLogoFile(oldInfo));
                }
                // The index is rebuilt from scratch; if two entries share a URL, the later one
                // wins.
                Map<String, Logo.LogoInfo> mapInfo = new HashMap<String, Logo.LogoInfo>();
                for (Logo.LogoInfo logoInfo : logoInfos.items) {
                    mapInfo.put(StringUtils.upperKey(logoInfo.downloadURL), logoInfo);
                }

                // 更新列表
                synchronized (DzApplication.lock) {
                    // Stamping the current FileVersion makes the saved file pass the version check
                    // in init on the next start.
                    sLogoInfos = logoInfos;
                    sInfoMap = mapInfo;

                    // 修改文件版本号为当前的版本号
                    logoInfos.fileVersion = FileVersion;
                }
            }
        }

        // Listeners receive whatever list is current, including an unchanged one when the
        // comparison found no difference.
        piLogoChanged.sendCodeWithObject(WhatLogoList, sLogoInfos);

        // 保存Logo列表
        saveLogoInfo();
    }

    /**
     * Only one save runnable is pending at a time, so calls within the 100 ms delay lead to a
     * single write. The JSON is built under the lock, and the file is written outside it.
     */
    protected static void saveLogoInfo() {
        synchronized (DzApplication.lock) {
            if (sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String jsonLabels;
                        synchronized (DzApplication.lock) {
                            // 生成json字符串
                            jsonLabels = sLogoInfos.toString();
                            // Clearing the field inside the lock lets any later change schedule a
                            // fresh save.
                            sAutoSaveRunnable = null;
                        }
                        // 保存Logo列表
                        String language = sLogoInfos.language;
                        String fnLogos = fnLogos_startName + language + fnLogos_endExt;
                        FileUtils.saveFileText(AppPaths.DATA_DIR + fnLogos, jsonLabels);
                    }
                };
                // 延时100ms后生成json字符串并保存
                ViewHandlers.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * Static form of LogoInfo.getLogoFile; setLogoInfo uses it to locate the old image to delete.
     */
    public static String getLogoFile(Logo.LogoInfo logoInfo) {
        if (logoInfo == null || TextUtils.isEmpty(logoInfo.downloadURL)) {
            return null;
        }

        return AppPaths.DATA_DIR + logoInfo.downloadURL.replace('/', '_') + "_dtmp";
    }

    /**
     * 检查Logo组的列表版本，如果有新版本则下载新版本列表。
     */
    public static void checkLogoVersion() {
        // Passing false makes request failures silent.
        checkLogoVersion(false);
    }

    /**
     * 检查Logo组的列表版本，如果有新版本则下载新版本列表。
     *
     * @param shownToast 请求失败时是否执行默认的失败处理。
     */
    public static void checkLogoVersion(final boolean shownToast) {
        Map<String, String> params = new HashMap<String, String>();
        // Both requests use the same parameters, so the version check and the list fetch are
        // scoped alike.
        params.put("loginID", sWebAPI);
        // 指定语言
        if (GlobalManager.sWebApiLanguage) {
            // Language is sent only when GlobalManager.sWebApiLanguage is set; otherwise the
            // server picks the list.
            params.put("language", DzApplication.getLanguage().code);
        }

        ApiResult.request(WdAccountRequest.sCloudURL + "/api/version/logo",
                params, //
                RequestMethod.GET, //
                ApiResult.Version.class, //
                new ApiResult.Listener<ApiResult.Version>() {
                    @Override
                    public void onFailed(ApiResult result) {
                        // With shownToast false, a failure is dropped without running the
                        // listener's default failure handling.
                        if (!shownToast) {
                            return;
                        }
                        super.onFailed(result);
                    }

                    @Override
                    public void onSucceed(ApiResult.Version result) {
                        super.onSucceed(result);

                        // 如果本地的Logo列表版本与服务器Logo列表版本不同，则刷新列表。
                        boolean isSameVersion;
                        synchronized (DzApplication.lock) {
                            // TextUtils.equals treats two nulls as equal, so a null local version
                            // counts as different from any non-null server version.
                            isSameVersion = TextUtils.equals(sLogoInfos.version, result.version);
                        }
                        if (!isSameVersion) {
                            // Only a version mismatch triggers the full list download; the same
                            // shownToast setting is carried through.
                            refreshLogoInfo(shownToast);
                        }
                    }
                });
    }

    /**
     * 刷新Logo组的列表。
     *
     * @param shownToast 请求失败时是否执行默认的失败处理。
     */
    public static void refreshLogoInfo(final boolean shownToast) {
        // Same parameters as checkLogoVersion, but this call fetches the full list.
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) {
            params.put("language", DzApplication.getLanguage().code);
        }

        ApiResult.request(WdAccountRequest.sCloudURL + "/api/logo",
                params,
                RequestMethod.GET,
                Logo.LogoInfos.class,
                new ApiResult.Listener<Logo.LogoInfos>() {
                    @Override
                    public void onFailed(ApiResult result) {
                        if (!shownToast) {
                            return;
                        }
                        super.onFailed(result);
                    }

                    @Override
                    public void onSucceed(Logo.LogoInfos result) {
                        // The result goes through setLogoInfo, which ignores a null list or a list
                        // without items.
                        super.onSucceed(result);

                        // 更新Logo列表
                        setLogoInfo(result);
                    }
                });
    }

    /**
     * 下载回调。
     */
    public interface OnLogoDownloadCallback {
        /**
         * success is true together with the local file path, or false with a null fileName.
         */
        void completion(boolean success, String fileName);
    }

    /**
     * 获取或下载Logo文件。
     *
     * @param url      Logo文件的下载URL。
     * @param fileName Logo文件的本地保存文件名。
     * @param callback 回调函数。
     */
    private static void downloadLogo(String url, final String fileName, final OnLogoDownloadCallback callback) {
        // Logo已下载，直接返回成功
        if (FileUtils.isExistingFile(fileName) && callback != null) {
            // An image that is already cached is reported as success at once, without any network
            // request.
            callback.completion(true, fileName);
            return;
        }

        // 获取缓冲文件的保存路径
        String saveFolder = AppPaths.DATA_DIR; // 存储文件夹
        // Only the last path segment is passed as the file name, and the folder is DATA_DIR, so
        // the download lands at the path that getLogoFile built.
        String saveFileName = FileUtils.getFileName(fileName);

        // 新建下载请求
        DownloadRequest request = NoHttp.createDownloadRequest(url, saveFolder, saveFileName, false, false);
        // 统一请求参数
        RequestUtil.unifyRequestParams(request);
        // 保存Logo文件
        NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {
            // Start and progress events are not reported; the callback receives only the final
            // outcome.
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {
            }

            @Override
            public void onCancel(int what) {
                // A cancelled download is reported as failure with no file.
                if (callback != null) {
                    callback.completion(false, null);
                }
            }

            @Override
            public void onFinish(int what, String filePath) {
                if (callback != null) {
                    // The reported path is the one the download queue supplies for the saved file.
                    callback.completion(true, filePath);
                }
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                // Errors are reported as failure with no file; the callback runs while
                // DzApplication.lock is held.
                synchronized (DzApplication.lock) {
                    if (callback != null) {
                        callback.completion(false, null);
                    }
                }
            }
        });
    }

    /**
     * 获取或下载Logo文件。
     *
     * @param logoInfo Logo文件的信息。
     * @param callback 回调函数。
     */
    public static void refreshLogoDownloadState(Logo.LogoInfo logoInfo, OnLogoDownloadCallback callback) {
        // A null info fails at once, so callers always get exactly one completion call.
        if (logoInfo == null) {
            if (callback != null) {
                callback.completion(false, null);
            }
            return;
        }

        // The local path is empty when the entry has no download URL, and that case is reported as
        // failure.
        String fileName = logoInfo.getLogoFile();
        if (!StringUtils.isEmpty(fileName)) {
            // The remote address is the cloud base URL, a separator, and the URL-encoded
            // downloadURL, while the local name replaces '/' with '_'.
            String url = WdAccountRequest.sCloudURL + File.separator + StringUtils.urlEncode(logoInfo.downloadURL);
            downloadLogo(url, fileName, callback);
        } else if (callback != null) {
            callback.completion(false, null);
        }
    }
}
