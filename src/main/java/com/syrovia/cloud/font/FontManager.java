/*
 * Keeps the app's font catalog, a per-font status map and a small Typeface cache, all as static
 * state guarded by DzApplication.lock. init loads the saved catalog on a worker thread, marks font
 * files already on disk as downloaded, then asks the server for the catalog version. A different
 * version leads to refreshFontInfos, which merges the server list with local font files through
 * setFontInfos, rebuilds the status map, saves the catalog and re-downloads outdated fonts.
 * downloadFont fetches a zip, unpacks it on a worker thread and moves the matching font file into
 * the font directory. Changes are announced through piFontChanged, and most readers call waitReady
 * first, so they block while init is still loading.
 */
package com.syrovia.cloud.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.font.Font.FontInfo;
import com.syrovia.cloud.font.Font.FontInfos;
import com.syrovia.common.DzApplication;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.DzLogger;
import com.syrovia.common.WorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.PathUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.syrovia.net.RequestUtil;
import com.syrovia.view.DzContext;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.syrovia.net.DzNetUtil;
import app.storage.AppPaths;

/**
 * Every member, nested classes included, is static, so the class is used only through its static
 * methods and is never instantiated.
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public abstract class FontManager
{
    public static final DzLogger Log = DzLogger.getLogger("FontManager");

    // Sent as the loginID parameter of both the version request and the catalog request; it is
    // built once, at class load, from a formatted resource string passed through
    // StringUtils.decodeAlphabet.
    public static final String sWebAPI        = StringUtils.decodeAlphabet(ResourceUtils.formatString(StringIds.webapi_font_type, StringUtils.decodeAlphabet("Label")));
    public static final String otherFontGroupName = "Other";

    // Together with fnFonts_startName this names the saved catalog file Fonts.<language code>.bin
    // in the font directory; init reads it and saveFontInfos writes it.
    public static final String fnFonts_endExt = ".bin";
    public static final String fnFonts_startName = "Fonts.";

    // onSuccess receives the result of setFontInfos: a positive count of started downloads, 0 when
    // the catalog changed but no download started, or -1 when nothing changed; onFailed runs when
    // the catalog request fails.
    public interface OnRefreshFontCallback { void onSuccess(int downloadCount); void onFailed(); }

    /// 这个是全局的字体信息变化通知。
    public static final HandlerRegistry piFontChanged = new HandlerRegistry();
    // setFontInfos sends this with the newly installed FontInfos, while deleteFont sends it with
    // no object.
    public static final int WhatFontList   = 1; // Object = FontInfos
    // downloadFont sends a DownloadingInfo at queueing, start, progress and finish, and a plain
    // FontStatusInfo once a download succeeds.
    public static final int WhatFontStatus = 2; // Object = FontStatusInfo or DownloadingInfo

    // Volatile so that the polling loop in waitReady sees the value written by the init worker
    // thread without taking a lock.
    static protected volatile int sInitStage = 0; // 字体初始化的状态，0：未初始化，1：正在初始化，当前未使用缓存设置，2：已初始化，可以正常使用

    // Replaced as a whole by setFontInfos under the lock, so readers holding an older reference
    // keep a consistent but stale catalog.
    static protected FontInfos sFontInfos = new FontInfos();
    public static enum FontStatus
    {
        NotAvailable, // 字体不可用
        IsAvailable, // 字体可用
        IsDownloading, // 字体正在下载
    }

    // A name sits in the first map from the moment downloadFont starts until the download ends,
    // and in the second once a download succeeded or init found its file on disk; both map the
    // name to itself and are created lazily.
    static protected Map<String, String> willAutoDownloadFontNameDict;
    static protected Map<String, String>  didAutoDownloadedFontNameDict;

    public static void addFontToWillAutoDownloadFontNameDict(String fontName) {
        if(willAutoDownloadFontNameDict == null)
            willAutoDownloadFontNameDict = new HashMap<>();
        willAutoDownloadFontNameDict.put(fontName,fontName);
    }

    // Only called from a download's finish handler, after needDownload in downloadFont has already
    // created the map.
    public static void removeFontToWillAutoDownloadFontNameDict(String fontName) {
        willAutoDownloadFontNameDict.remove(fontName);
    }

    public static void addFontToDidAutoDownloadedFontNameDict(String fontName) {
        if(didAutoDownloadedFontNameDict == null)
            didAutoDownloadedFontNameDict = new HashMap<>();
        didAutoDownloadedFontNameDict.put(fontName,fontName);
    }

    public static void removeFontToDidAutoDownloadedFontNameDict(String fontName) {
        didAutoDownloadedFontNameDict.remove(fontName);
    }


    // Null-checked removal from both maps; deleteFont calls it so a deleted font can be downloaded
    // again.
    public static void removeFontFromDowmloadDict(String fontName) {
        if(willAutoDownloadFontNameDict != null)
            willAutoDownloadFontNameDict.remove(fontName);
        if(didAutoDownloadedFontNameDict != null)
            didAutoDownloadedFontNameDict.remove(fontName);
    }

    // A font can be downloaded only if it is in neither dictionary, which means one download per
    // name until removeFontFromDowmloadDict clears it (deleteFont does this). A failed download
    // removes the name from the "will" dictionary, so it can be requested again.
    protected static boolean needDownload(String fontName) {
        // Both maps are created here so the lookups below never meet null.
        if(willAutoDownloadFontNameDict == null)
            willAutoDownloadFontNameDict = new HashMap<>();
        if(didAutoDownloadedFontNameDict == null)
            didAutoDownloadedFontNameDict = new HashMap<>();
        if(willAutoDownloadFontNameDict.containsKey(fontName))
            return false;
        if(didAutoDownloadedFontNameDict.containsKey(fontName))
            return false;
        return true;
    }

    // Pairs a catalog entry with its state; setFontInfos reassigns fontInfo when a new catalog
    // arrives, so existing status objects point at the new entry.
    public static class FontStatusInfo
    {
        public FontInfo fontInfo;
        public FontStatus fontStatus;

        public FontStatusInfo(FontInfo fontInfo, FontStatus fontStatus) {
            this.fontInfo = fontInfo;
            this.fontStatus = fontStatus;
        }
    }

    // Stored in sFontStatus while a download runs; the listener in downloadFont updates its size
    // and percent fields and posts it, and setFontInfos reads request and tmpFile to cancel and
    // clean up a download whose font left the catalog.
    public static class DownloadingInfo extends FontStatusInfo
    {
        public long totalSize;
        public long downloaded;
        public int percent; // 一个0到100的整数

        public DownloadingInfo(FontInfo fontInfo) {
            super(fontInfo, FontStatus.IsDownloading);
        }

        protected DownloadRequest request;
        protected String tmpFile;
    }

    // Keyed by StringUtils.upperKey of the font name, so every lookup must pass the name through
    // the same function; setFontInfos replaces the whole map and downloadFont updates single
    // entries.
    static protected Map<String, FontStatusInfo> sFontStatus = new HashMap<>();

    // Keyed by the FontInfo object itself; setFontInfos clears it whenever it installs a catalog,
    // since the new catalog brings new FontInfo objects.
    static protected final Map<FontInfo, FontCache> sFontCaches = new HashMap<>();

    // isUsed records whether the typeface was requested since the last sweep was scheduled; it
    // starts true so a just-loaded typeface survives the sweep already pending.
    static protected class FontCache
    {
        boolean isUsed = true;
        final FontInfo fontInfo;
        final Typeface fontTypeface;

        FontCache(FontInfo fontInfo, Typeface fontTypeface) {
            this.fontInfo = fontInfo;
            this.fontTypeface = fontTypeface;
        }
    }

    // Each field is non-null only while its runnable is posted and is reset to null by that
    // runnable, so at most one cache sweep and one catalog save are pending at a time.
    static protected Runnable sAutoFreeFontCaches = null;
    static protected Runnable sAutoSaveRunnable = null;
    /**
     * 获取支持的字体列表。
     */
    public static FontInfos getFontInfos() {
        // Returns the live catalog object, not a copy, so callers see later in-place changes such
        // as fontVersionL updates made after downloads.
        waitReady();
        synchronized (DzApplication.lock) {
            return sFontInfos;
        }
    }

    // Maps each exact fontName to its entry, a later duplicate name replacing an earlier one; null
    // input or an empty list yields a new empty map.
    public static Map<String, Font.FontInfo> getFontNamesFromFontInfos(Font.FontInfos fontInfos){
        if(fontInfos == null){
            return new HashMap<>();
        }else{
            List<Font.FontInfo> items = fontInfos.items;
            if(items != null && items.size() > 0){
                Map<String, Font.FontInfo> mapNames = new HashMap<>();
                for(Font.FontInfo info : items){
                    mapNames.put(info.fontName, info);
                }
                return mapNames;
            }
            return new HashMap<>();
        }
    }

    static private Map<String, String> fontNameMap = new HashMap<>();
    // Returns the live map, or null rather than an empty map when no names are known yet.
    public static Map<String, String> getFontNameMap(){
        if(fontNameMap != null && fontNameMap.size() > 0){
            return fontNameMap;
        }else{
            return null;
        }
    }


    // Builds a fresh map of fontName to fontNameL, skipping null entries and empty names, then
    // swaps the reference so readers never see a half-filled map.
    private static void refreshFontMap(){
        List<Font.FontInfo> fontInfoList = sFontInfos.items;
        Map<String, String> mapName = new HashMap<>();
        if (fontInfoList != null && fontInfoList.size() > 0) {
            for (Font.FontInfo info : fontInfoList) {
                if (info != null && !TextUtils.isEmpty(info.fontName)) {
                    String lang = info.fontNameL;
                    mapName.put(info.fontName, lang);
                }
            }
        }
        fontNameMap = mapName;
    }

    // Compares canonical paths, which resolve ".." and symbolic links, and appends a separator to
    // the base so that a sibling such as /data/fontsX does not pass for /data/fonts; for example
    // /data/fonts/../x.ttf resolves to /data/x.ttf and is rejected, and any IOException also
    // yields false.
    private static boolean isInsideDir(String baseDir, String path) {
        try {
            String base = new File(baseDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // Copies the catalog's default font name into the label editor settings; init and refreshCache
    // call it after the catalog changes.
    private static void changeDefaultFont() {
        LabelViewSettings.emptyText = sFontInfos.defaultFontName;
        FontControl.defaultFontName = sFontInfos.defaultFontName;
    }


    /**
     * 初始化字体管理器。
     *
     * @param context 上下文信息。
     */
    public static void init(final Context context) {
        // Set before the thread starts, so calls from other threads wait in waitReady until the
        // saved catalog has been loaded.
        sInitStage = 1;
        new WorkThread() {
            @Override
            public void loop() {
                String language_C = DzApplication.getLanguage().code;
                String filePath = AppPaths.FONT_DIR + fnFonts_startName + language_C + fnFonts_endExt;
                if (FileUtils.isExistingFile(filePath)) {
                    String fontInfosJson = FileUtils.readFileText(filePath);
                    // With the stage still 1, setFontInfos installs this catalog without
                    // comparing, saving or starting downloads, as those steps need stage 2.
                    setFontInfos(fontInfosJson);
                }
                // Stage 2 is set whether or not a saved file existed, which releases every thread
                // waiting in waitReady.
                sInitStage = 2;
                if (sFontInfos != null) {
                    changeDefaultFont();
                }
                refreshFontMap();
                String folderPath = AppPaths.FONT_DIR;
                // Font files already present count as downloaded, so needDownload will not fetch
                // them again; this has to follow the catalog load.
                ArrayList<String> names = FileUtils.listFilesWithSuffixes(folderPath, ".ttf", ".ttc", ".otf");
                if(names != null){
                    for (String name : names) {
                        String fontName = FileUtils.getBaseName(name);
                        addFontToDidAutoDownloadedFontNameDict(fontName);
                    }
                }
                // Runs on the init thread after stage 2 is set, so its waitReady returns at once;
                // silent mode hides request failures.
                checkFontVersion(true);
            }
        }.start(4);
    }

    /**
     * 反初始化字体管理器。
     */
    public static void fini() {
        // Runs a pending save right away on the calling thread, so a catalog change posted less
        // than 100 ms ago is still written; the runnable takes the same lock again, which Java
        // monitors allow because they are reentrant.
        synchronized (DzApplication.lock) {
            if(sAutoSaveRunnable != null) {
                sAutoSaveRunnable.run();
                sAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 检查字体版本信息。
     */
    public static void checkFontVersion() {
        checkFontVersion(false);
    }

    /**
     * 检查字体版本信息。
     *
     * @param silent = true，是静默的自动检查； = false，是手动检查。
     */
    public static void checkFontVersion(final boolean silent) {
        // Compares the server's catalog version with the loaded one: a different version refetches
        // the whole catalog, an equal one only retries outdated fonts, with downloadFonts forced
        // past its network check when the check is manual.
        waitReady();
        Map<String, String> params = new HashMap<>();
        params.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) {
            params.put("language", DzApplication.getLanguage().code);
        }
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/version/font", params, RequestMethod.GET, ApiResult.Version.class, new ApiResult.Listener<ApiResult.Version>() {
            @Override
            public void onFailed(ApiResult result) {
                if(!silent) {
                    super.onFailed(result);
                }
            }

            @Override
            public void onSucceed(ApiResult.Version result) {
                super.onSucceed(result);
                boolean isOld = false;
                synchronized (DzApplication.lock) {
                    // Read under the lock because setFontInfos may swap sFontInfos on another
                    // thread.
                    isOld = !TextUtils.equals(sFontInfos.version, result.version);
                }
                if (isOld) {
                    FontManager.refreshFontInfos(new OnRefreshFontCallback() {
                        @Override
                        public void onSuccess(int downloadCount) {
                            // A count above zero and a count of zero each show a toast; -1,
                            // meaning the catalog turned out unchanged, shows nothing.
                            if(downloadCount > 0) {
                                ToastUtils.show(ResourceUtils.formatString(StringIds.font_refresh_count, downloadCount));
                            } else if(downloadCount == 0) {
                                ToastUtils.show(ResourceUtils.getString(StringIds.font_refresh_over));
                            }
                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                } else {
                    downloadFonts(!silent);
                }
            }
        });
    }

    /**
     * 更新字体列表信息。
     *
     */
    public static void refreshFontInfos(final OnRefreshFontCallback callback) {
        // Sends the same parameters as the version check; on success the catalog is installed
        // first and refreshCache then checks the default font and rebuilds the name map.
        waitReady();
        Map<String, String> params = new HashMap<>();
        params.put("loginID", sWebAPI);
        if (GlobalManager.sWebApiLanguage) {
            params.put("language", DzApplication.getLanguage().code);
        }
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/font", params, RequestMethod.GET, FontInfos.class, new ApiResult.Listener<FontInfos>() {
            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                if(callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onSucceed(FontInfos result) {
                super.onSucceed(result);
                int downloadCount = setFontInfos(result);
                refreshCache();
                if(callback != null) {
                    callback.onSuccess(downloadCount);
                }
            }
        });
    }

    // Empty or unparsable JSON returns -1, the same value the overload returns when nothing
    // changed.
    public static int setFontInfos(String json) {
        if (TextUtils.isEmpty(json))
            return -1;

        FontInfos fontInfos = Base.parse(json, FontInfos.class);
        if (fontInfos == null)
            return -1;

        return setFontInfos(fontInfos);
    }

    // Polls every 50 ms while init is in stage 1; if sleep throws, for example on interrupt, the
    // wait ends early and the caller continues with the state as it is.
    static protected void waitReady() {
        // 跟刚启动时的这个方面前，始终没有初始化字体。所以这里需要进行一个等待的处理。
        while(sInitStage == 1) {
            try {
                Thread.sleep(50);
            } catch (Throwable t) {
                break;
            }
        }
    }

    // Picks the first file in the font directory whose base name matches the font name under
    // equalsLoose, whatever its extension, so either Foo.ttf or Foo.otf matches Foo; an empty
    // result is what every caller reads as not available.
    static protected String getFontFile(final FontInfo fontInfo) {
        if (fontInfo == null)
            return "";

        String path = AppPaths.FONT_DIR;
        List<String> ff = FileUtils.listFilesFiltered(path, new StringUtils.StringFilter() {
            @Override
            public boolean isNeeded(String value) {
                return StringUtils.equalsLoose(FileUtils.getBaseName(value), fontInfo.fontName);
            }
        });
        if (ff != null && ff.size() > 0)
            return path + ff.get(0);

        return "";
    }

    static protected int setFontInfos(FontInfos fontInfos) {
        if (fontInfos == null || fontInfos.items == null)
            return -1;

        // Font files on disk that the new catalog does not list are appended to its item list as
        // extra entries, so they keep a status and stay usable.
        List<FontInfo> otherFontInfos = getOtherFontInfos(fontInfos);
        for (FontInfo info : otherFontInfos) {
            fontInfos.items.add(info);
        }

        // Starts true so that during init the catalog is installed without comparing it to the
        // empty initial one.
        boolean updated = true;
        synchronized (DzApplication.lock) {
            if (sInitStage >= 2) {
                // When the catalog differs, the local markers are carried over: the catalog's
                // versionL and each font's installed fontVersionL from its existing status, while
                // fonts new to the list get null, which downloadFonts treats as not installed and
                // never schedules.
                updated = (fontInfos.compareTo(sFontInfos) != Base.CResult.Equal);
                if (updated) {
                    fontInfos.versionL = sFontInfos.versionL;
                    for (FontInfo info : fontInfos.items) {
                        String key = StringUtils.upperKey(info.fontName);
                        if (sFontStatus.containsKey(key)) {
                            info.fontVersionL = sFontStatus.get(key).fontInfo.fontVersionL;
                        } else {
                            info.fontVersionL = null;
                        }
                    }
                }
            }
        }
        if (updated) {
            // Every key of the new catalog is seeded with null; the loop below reuses existing
            // status objects and the loop after fills the remaining nulls.
            Map<String, FontInfo> fontDict = new HashMap<>();
            Map<String, FontStatusInfo> statusDict = new HashMap<>();
            for (FontInfo info : fontInfos.items) {
                fontDict.put(StringUtils.upperKey(info.fontName), info);
                statusDict.put(StringUtils.upperKey(info.fontName), null);
            }
            synchronized (DzApplication.lock) {
                sFontInfos = fontInfos;
                // Status objects for fonts still listed are kept and re-pointed, so a running
                // download keeps its DownloadingInfo; fonts no longer listed have their download
                // cancelled and their font file deleted.
                for (String key : sFontStatus.keySet()) {
                    FontStatusInfo statusInfo = sFontStatus.get(key);
                    if(statusDict.containsKey(key)) {
                        statusInfo.fontInfo = fontDict.get(key);
                        statusDict.put(key, statusInfo);
                    } else {
                        if (statusInfo.fontStatus == FontStatus.IsDownloading) {
                            if(((DownloadingInfo) statusInfo).request != null) {
                                ((DownloadingInfo) statusInfo).request.cancel();
                            }
                            if(!TextUtils.isEmpty(((DownloadingInfo) statusInfo).tmpFile)) {
                                final String tmpFile = ((DownloadingInfo) statusInfo).tmpFile;
                                // The temporary zip is deleted 200 ms later on the main handler
                                // rather than at once.
                                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        FileUtils.deleteFile(tmpFile);
                                    }
                                }, 200);
                            }
                        }
                        FileUtils.deleteFile(getFontFile(statusInfo.fontInfo));
                    }
                }
                // Fonts without an earlier status are judged by whether a matching file exists in
                // the font directory.
                for (String key : statusDict.keySet()) {
                    FontStatusInfo statusInfo = statusDict.get(key);
                    if(statusInfo == null) {
                        String name = getFontFile(fontDict.get(key));
                        FontStatus status = TextUtils.isEmpty(name) ? FontStatus.NotAvailable : FontStatus.IsAvailable;
                        statusDict.put(key, new FontStatusInfo(fontDict.get(key), status));
                    }
                }
                // The cache is cleared because its entries are keyed by the FontInfo objects of
                // the replaced catalog.
                sFontStatus = statusDict;
                sFontCaches.clear();
            }

            // Posted after the lock is released.
            piFontChanged.sendCodeWithObject(WhatFontList, fontInfos);
        }
        // During init nothing is saved or downloaded; later, a changed catalog is saved and
        // outdated fonts are fetched. For example: changed with 3 downloads started returns 3,
        // changed with none returns 0, unchanged with 2 started returns 2, and unchanged with none
        // returns -1.
        if (sInitStage >= 2) {
            if (updated) {
                saveFontInfos();
            }
            int downloadCount = downloadFonts(true);
            if (downloadCount > 0)
                return downloadCount;
        }
        return updated ? 0 : -1;
    }

    static protected void saveFontInfos() {
        synchronized (DzApplication.lock) {
            // Batches saves: the first call posts a write 100 ms later, and further calls before
            // it runs find the field set and add nothing, so several changes cost one write.
            if(sAutoSaveRunnable == null) {
                sAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        String json = null;
                        // The JSON is taken and the field cleared under the lock, so a change
                        // after this point schedules a fresh save instead of being lost.
                        synchronized (DzApplication.lock) {
                            json = sFontInfos.toString();
                            sAutoSaveRunnable = null;
                        }

                        // The file name comes from the catalog's own language field, so the path
                        // is checked to stay inside the font directory before writing.
                        String language_C = sFontInfos.language;
                        String fileName = AppPaths.FONT_DIR + fnFonts_startName + language_C + fnFonts_endExt;
                        if (isInsideDir(AppPaths.FONT_DIR, fileName)) {
                            FileUtils.saveFileText(fileName, json);
                        }
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(sAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * 获取支持字体状态。
     */
    public static FontStatusInfo getFontStatus(String name) {
        // Returns the shared status object, so callers see later changes to it; empty or unknown
        // names give null.
        if (TextUtils.isEmpty(name))
            return null;

        waitReady();

        String key = StringUtils.upperKey(name);
        synchronized (DzApplication.lock) {
            if (sFontStatus.containsKey(key))
                return sFontStatus.get(key);
        }

        return null;
    }

    // Decides by file extension alone; getOtherFontInfos uses it to pick font files, and an empty
    // name gives false.
    public static boolean isSupportedFont(String fileFullName){
        if(StringUtils.isEmpty(fileFullName)){
            return false;
        }
        String extName = FileUtils.getExtension(fileFullName);
        if(StringUtils.equalsLoose(extName,".ttf") || StringUtils.equalsLoose(extName,".otf") || StringUtils.equalsLoose(extName, ".ttc")){
            return true;
        }else{
            return false;
        }
    }

    // Matches three fixed base names, whatever the extension; an empty name gives false.
    public static boolean notSupportedFont(String fileFullName){
        if(StringUtils.isEmpty(fileFullName)){
            return false;
        }
        String baseName = FileUtils.getBaseName(fileFullName);
        if(StringUtils.equalsLoose(baseName,"黑体") || StringUtils.equalsLoose(baseName,"新宋体") || StringUtils.equalsLoose(baseName,"Arial")){
            return true;
        }else{
            return false;
        }
    }

    // Builds entries for supported font files in the font directory whose base names are missing
    // from the new catalog; the check is an exact string match on fontName, unlike the upperKey
    // keys used elsewhere.
    public static List<FontInfo> getOtherFontInfos(FontInfos fontInfosNew){
        String otherGroupName = ResourceUtils.getString(StringIds.str_user_other_font);
        List<FontInfo> fontInfoss = new ArrayList<>();
        List<FontInfo> fontInfos = fontInfosNew.items;
        Map<String, FontInfo> nameMap = new HashMap<>();
        for(FontInfo info : fontInfos){
            String name = info.fontName;
            nameMap.put(name,info);
        }
        List<String> otherFontNames = new ArrayList<>();
        File[] files = PathUtils.listDirFiles(AppPaths.FONT_DIR);
        if(files.length > 0){
            for(File file : files){
                String fileName = file.getName();
                if(isSupportedFont(fileName)){
                    String baseName = FileUtils.getBaseName(fileName);
                    otherFontNames.add(baseName);
                }
            }
        }
        for(String name : otherFontNames){
            if(!nameMap.containsKey(name)){
                // All name fields are set to the file's base name and both versions to null, so
                // downloadFonts never schedules these entries.
                FontInfo info = new FontInfo();
                info.fontName = name;
                info.fontNameL = name;
                info.fontNameF = name;
                info.fontVersion = null;
                info.fontVersionL = null;
                info.groupName = otherGroupName;
                fontInfoss.add(info);
            }
        }
        return fontInfoss;
    }

    /**
     * 获取支持字体状态。
     */
    public static FontStatusInfo getFontStatus(FontInfo fontInfo) {
        if (fontInfo == null)
            return null;

        return getFontStatus(fontInfo.fontName);
    }

    /**
     * 从缓存中获取字体的Typeface。
     */
    public static Typeface getFontTypeface(String name) {
        // Only fonts with status IsAvailable resolve, so a font that is downloading or missing
        // returns null here.
        String key = StringUtils.upperKey(name);
        if (TextUtils.isEmpty(key))
            return null;

        waitReady();

        FontInfo info;
        synchronized (DzApplication.lock) {
            if (!sFontStatus.containsKey(key))
                return null;

            FontStatusInfo statusInfo = sFontStatus.get(key);
            if (statusInfo == null || statusInfo.fontStatus != FontStatus.IsAvailable)
                return null;

            info = statusInfo.fontInfo;
        }

        return getFontTypeface(info);
    }

    /**
     * 从缓存中获取字体的Typeface。
     */
    public static Typeface getFontTypeface(FontInfo fontInfo) {
        if (fontInfo == null)
            return null;

        waitReady();

        synchronized (DzApplication.lock) {
            // The first call after a sweep clears every isUsed flag and posts a sweep 1 s later;
            // fonts requested in that second are marked used again and kept.
            if (sAutoFreeFontCaches == null) {
                // 先把全部字体状态设为未使用
                for (FontCache fontCache : sFontCaches.values()) {
                    fontCache.isUsed = false;
                }
                sAutoFreeFontCaches = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (DzApplication.lock) {
                            sAutoFreeFontCaches = null;
                            // The sweep runs only above 2 cached fonts and removes unused ones
                            // until 2 remain; for example 5 cached with 1 used leaves 2, and which
                            // unused ones go depends on HashMap iteration order.
                            if (sFontCaches.size() > 2) {
                                // 大于2个字体的时候，清理一些不用的字体缓存
                                List<FontCache> caches = new ArrayList<>(sFontCaches.values());
                                for (FontCache fontCache : caches) {
                                    if (!fontCache.isUsed) {
                                        sFontCaches.remove(fontCache.fontInfo);
                                        if (sFontCaches.size() <= 2) {
                                            // 最多只要剩下2个字体了
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                };
                // 延迟1秒执行清理动作
                ViewHandlers.getMainHandler().postDelayed(sAutoFreeFontCaches, 1000);
            }

            FontCache fontCache = sFontCaches.get(fontInfo);
            if (fontCache != null) {
                fontCache.isUsed = true;
                return fontCache.fontTypeface;
            }
        }

        // The file is loaded outside the lock so disk access does not hold it; two threads may
        // load the same font, and the later put replaces the earlier one.
        Typeface typeface = null;

        String file = getFontFile(fontInfo);
        if (!TextUtils.isEmpty(file)) {
            try {
                // An unreadable file throws here; the error is printed, nothing is cached and the
                // next call tries again.
                typeface = Typeface.createFromFile(file);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        if (typeface == null) {
            return null;
        }

        synchronized (DzApplication.lock) {
            sFontCaches.put(fontInfo, new FontCache(fontInfo, typeface));
        }
        return typeface;
    }

    /**
     * 对字体列表中的所有字体信息进行自动下载。
     */
    protected static int downloadFonts(boolean force) {
        // force skips the network check; only fonts marked installed, with a non-null fontVersionL
        // that differs from the catalog version, are fetched, and the count covers the downloads
        // downloadFont actually returned.
        int downloadCount = 0;
        if (force || DzNetUtil.isNetworkAvailable(DzContext.getApplicationContext())) {
            synchronized (DzApplication.lock) {
                for (FontInfo fontInfo : sFontInfos.items) {
                    if (fontInfo.fontVersionL != null && !TextUtils.equals(fontInfo.fontVersionL, fontInfo.fontVersion)) {
                        // An outdated installed font must be fetched again, so its "did" mark is cleared.
                        if (didAutoDownloadedFontNameDict != null)
                            didAutoDownloadedFontNameDict.remove(fontInfo.fontName);
                        // downloadFont takes DzApplication.lock again through getFontStatus, which
                        // works because the monitor is reentrant.
                        DownloadingInfo downloadingInfo = downloadFont(fontInfo);
                        if(downloadingInfo != null) {
                            downloadCount++;
                        }
                    }
                }
            }
        }
        return downloadCount;
    }

    /**
     * 对指定的字体信息进行下载。
     */
    public static DownloadingInfo downloadFont(FontInfo fontInfo) {
        if (fontInfo == null)
            return null;

        return downloadFont(fontInfo.fontName);
    }

    // needDownload gates the request and the name is marked as in progress right away; the font
    // must have a status entry, and one that is already downloading returns its existing
    // DownloadingInfo.
    public static DownloadingInfo downloadFont(String fontName) {
        if (TextUtils.isEmpty(fontName))
            return null;

        if(!needDownload(fontName)) {
            return null;
        }
        addFontToWillAutoDownloadFontNameDict(fontName);

        FontStatusInfo statusInfo = getFontStatus(fontName);
        if (statusInfo == null)
            return null;

        if (statusInfo.fontStatus == FontStatus.IsDownloading) {
            return (DownloadingInfo)statusInfo;
        }

        final DownloadingInfo downloadingInfo = new DownloadingInfo(statusInfo.fontInfo);

        String url = downloadingInfo.fontInfo.downloadURL;
        // The catalog's downloadURL is used when it has a host; otherwise the URL is built as the
        // cloud URL plus /font/<encoded font name>.zip.
        if(!StringUtils.hasUriHost(url)) {
            url = WdAccountRequest.sCloudURL + "/font/" + StringUtils.urlEncode(statusInfo.fontInfo.fontName) + ".zip";
        }

        final String cacheDir = AppPaths.CACHE_DIR;
        // The zip is downloaded to a new temporary name in the cache directory.
        final String tmpFile = DzApplication.createTempFileName(cacheDir, ".zip");
        final DownloadRequest request = NoHttp.createDownloadRequest(url, cacheDir, tmpFile, false, false);
        RequestUtil.unifyRequestParams(request, 120000, true);

        Log.info("FontManager.downloadFont(" + statusInfo.fontInfo.fontName + ") start ...");
        // All callbacks update the same DownloadingInfo that is stored in sFontStatus and posted
        // to listeners.
        NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {

            @Override
            public void onStart(int what, boolean isResume, long beforeLength, Headers headers, long allCount) {
                // allCount is the total reported by the server and becomes totalSize, which
                // onFinish uses to show the download as complete.
                downloadingInfo.totalSize = allCount;
                downloadingInfo.downloaded = 0;
                downloadingInfo.percent = 0;
                piFontChanged.sendCodeWithObject(WhatFontStatus, downloadingInfo);
            }

            @Override
            public void onProgress(int what, int percent, long byteCount, long speed) {
                downloadingInfo.downloaded = byteCount;
                downloadingInfo.percent = percent;
                piFontChanged.sendCodeWithObject(WhatFontStatus, downloadingInfo);
            }

            @Override
            public void onFinish(int what, String filePath) {
                // downloaded is set to the full size only when a size was known; percent is set to
                // 100 either way.
                if (downloadingInfo.totalSize > 0)
                    downloadingInfo.downloaded = downloadingInfo.totalSize;
                downloadingInfo.percent = 100;
                downloadingInfo.tmpFile = filePath;

                FontInfo fontInfo = downloadingInfo.fontInfo;
                // A newly downloaded font is added to the name map if it is not there yet, so
                // getFontNameMap knows it before the next rebuild.
                if (fontInfo != null && !fontNameMap.containsKey(fontInfo.fontName)) {
                    fontNameMap.put(fontInfo.fontName, fontInfo.fontNameL);
                }

                piFontChanged.sendCodeWithObject(WhatFontStatus, downloadingInfo);

                new WorkThread() {
                    @Override
                    public void loop() {
                        // The extraction folder is named after the font; a name that resolves
                        // outside the cache directory, such as one containing "..", stops here
                        // with the zip deleted and a failure reported.
                        final String tmpPath = cacheDir + downloadingInfo.fontInfo.fontName;
                        if (!isInsideDir(cacheDir, tmpPath)) {
                            FileUtils.deleteFile(downloadingInfo.tmpFile);
                            onFinish(false);
                            return;
                        }
                        boolean success = FileUtils.unzipWithCharset(downloadingInfo.tmpFile, tmpPath, "GBK");
                        if (success) {
                            // The first file named fontName.* in the extraction folder is taken,
                            // so its extension from the zip decides the final file; any old file
                            // with that name is deleted first so the move can replace it.
                            String found = FileUtils.findFirstMatch(tmpPath, downloadingInfo.fontInfo.fontName + ".*");
                            if (!TextUtils.isEmpty(found)) {
                                String realFile = AppPaths.FONT_DIR + FileUtils.getFileName(found);
                                FileUtils.deleteFile(realFile);
                                success = FileUtils.moveFile(found, realFile);
                                if (success) {
                                    // The installed version is set to the catalog version; if no
                                    // font is left outdated, the catalog's versionL catches up to
                                    // version too, and a save is scheduled.
                                    synchronized (DzApplication.lock) {
                                        downloadingInfo.fontInfo.fontVersionL = downloadingInfo.fontInfo.fontVersion;
                                        boolean allDown = true;
                                        for (FontInfo info : sFontInfos.items) {
                                            if (info.fontVersionL != null && !TextUtils.equals(info.fontVersionL, info.fontVersion)) {
                                                allDown = false;
                                                break;
                                            }
                                        }
                                        if (allDown) {
                                            sFontInfos.versionL = sFontInfos.version;
                                        }
                                        saveFontInfos();
                                    }
                                }
                            } else {
                                // A zip without a matching font file counts as a failed download.
                                success = false;
                            }
                        }
                        // The extraction folder and the zip are deleted whether the install
                        // succeeded or not.
                        FileUtils.deleteFile(tmpPath);
                        FileUtils.deleteFile(downloadingInfo.tmpFile);
                        onFinish(success);
                    }
                }.start(4);
            }

            @Override
            public void onDownloadError(int what, Exception e) {
                // A network error takes the same failure path; cancellation does nothing here.
                onFinish(false);
            }

            @Override
            public void onCancel(int what) {
            }

            // The new status comes from the disk, not from success, so a failed update that leaves
            // an old file in place still reports IsAvailable; it replaces the DownloadingInfo in
            // sFontStatus.
            private void onFinish(boolean success) {
                FontStatus fontStatus = TextUtils.isEmpty(getFontFile(downloadingInfo.fontInfo)) ? FontStatus.NotAvailable : FontStatus.IsAvailable;
                final FontStatusInfo newStatusInfo = new FontStatusInfo(downloadingInfo.fontInfo, fontStatus);
                synchronized (DzApplication.lock) {
                    sFontStatus.put(StringUtils.upperKey(downloadingInfo.fontInfo.fontName), newStatusInfo);
                }
                // Success moves the name from the in-progress map to the downloaded map and posts
                // the new status; failure only drops the in-progress mark, so needDownload permits
                // a retry, and shows a network error toast.
                if(success) {
                    removeFontToWillAutoDownloadFontNameDict(fontName);
                    addFontToDidAutoDownloadedFontNameDict(fontName);
                    piFontChanged.sendCodeWithObject(WhatFontStatus, newStatusInfo);
                } else {
                    removeFontToWillAutoDownloadFontNameDict(fontName);
                    ToastUtils.show(DzContext.getActiveContext(), StringIds.file_download_net_error);
                }
                Log.info("FontManager.downloadFont(" + downloadingInfo.fontInfo.fontName + ") " + (success ? "success." : "failed!"));
            }
        });

        // Stored under the same upperKey used by getFontStatus, so later lookups and setFontInfos
        // find the running download.
        synchronized (DzApplication.lock) {
            sFontStatus.put(StringUtils.upperKey(fontName), downloadingInfo);
        }
        piFontChanged.sendCodeWithObject(WhatFontStatus, downloadingInfo);
        return downloadingInfo;
    }

    // Requests the default font when its .ttf file is missing, gated by needDownload like any
    // download, then updates the editor default and rebuilds the name map.
    private static void refreshCache(){
        final String defaultFontName = sFontInfos.defaultFontName;
        String filePath = AppPaths.FONT_DIR + defaultFontName + ".ttf";
        if (!FileUtils.isExistingFile(filePath)) {
            FontStatusInfo statusInfo = getFontStatus(defaultFontName);
            if (statusInfo != null) {
                downloadFont(statusInfo.fontInfo);
            }
        }
        changeDefaultFont();
        refreshFontMap();
    }

    // The three possible files are deleted only when every path resolves inside the font
    // directory; the status entry stays but is set to NotAvailable, both download marks are
    // cleared, and WhatFontList is posted with no object.
    public static void deleteFont(FontInfo fontInfo) {
        if (fontInfo == null)
            return;

        String name = fontInfo.fontName;
        String ttfPath = AppPaths.FONT_DIR + name + ".ttf";
        String otfPath = AppPaths.FONT_DIR + name + ".otf";
        String ttcPath = AppPaths.FONT_DIR + name + ".ttc";
        if (isInsideDir(AppPaths.FONT_DIR, ttfPath)
                && isInsideDir(AppPaths.FONT_DIR, otfPath)
                && isInsideDir(AppPaths.FONT_DIR, ttcPath)) {
            FileUtils.deleteFile(ttfPath);
            FileUtils.deleteFile(otfPath);
            FileUtils.deleteFile(ttcPath);
        }
        String key = StringUtils.upperKey(name);
        synchronized (DzApplication.lock) {
            if (sFontStatus.containsKey(key))
                sFontStatus.get(key).fontStatus = FontStatus.NotAvailable;
        }
        removeFontFromDowmloadDict(name);
        piFontChanged.sendCode(WhatFontList);
    }
}
