/*
 * Measures how much disk space the app's cache directories take and lets the user clear part of
 * it. On activity creation, loadCacheSizes shows a loading indicator and walks eight directory
 * trees on a background thread, storing byte counts in fields. It then messages a main-looper
 * Handler, which dismisses the indicator and rebuilds the list from those fields. Clearing runs on
 * another thread after a confirm dialog and ends by messaging the same handler, which starts a
 * fresh measurement, so the list refreshes after each clear. In this file, buildItems is called
 * only from that handler, after a scan has stored its results.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.common.PathUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidacore.base.ListViewDelegate;
import com.syrovia.weidacore.base.MyListViewActivity;

import app.resources2.ColorResources;
import app.resources2.StringIds;
import app.ui.item.CacheItem;
import app.ui.item.TextButtonItem;

import app.storage.AppPaths;

import java.io.File;
import java.util.List;

public class CacheSettingsPage extends ListViewDelegate {
    /**
     * Byte totals written by loadCacheSizes' worker thread; all are 0 until the first scan
     * finishes. totalCacheSize is measured from ROOT_DIR on its own rather than summed from the
     * other fields.
     */
    private long totalCacheSize;
    private long localCacheSize;
    private long industryCacheSize;
    private long cloudCacheSize;
    private long fontCacheSize;
    // 标签logo缓存
    private long logoCacheSize;
    // 数据文件缓存
    private long dataFileCacheSize;
    // 打印历史缓存
    private long printingHistorySize;

    /**
     * Values for the Message.what field: MSG_SIZES_READY after a scan, MSG_CACHE_CLEARED after
     * deletions.
     */
    private final int MSG_SIZES_READY = 0;
    private final int MSG_CACHE_CLEARED = 1;

    /**
     * Bound to the main looper, so messages sent from the worker threads are handled on the UI
     * thread.
     */
    private final Handler messageHandler;

    private CacheSettingsPage(DzActivity.ActivityCallback callback) {
        super(callback);
        // 后台线程的结果在主线程处理
        messageHandler = new MessageHandler(this, Looper.getMainLooper());
    }

    private void initTitle() {
        listActivity.setTitle(StringIds.wd_advantced_cache_settings);
        listActivity.showSearchText(null);
    }

    /**
     * Reads the size fields as they stand and turns each into display text via formatSize; the
     * last group holds the clear button.
     */
    final void buildItems() {
        ItemsBuilder ib = new ItemsBuilder(ItemMode.RoundedRectangle);
        ib.beginGroup();
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_advantced_cache_use_space), formatSize(totalCacheSize)));
        ib.endGroup();
        ib.beginGroup();
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_advantced_cache_local), formatSize(localCacheSize)));
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_advantced_cache_industry), formatSize(industryCacheSize)));
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_advantced_cache_cloud), formatSize(cloudCacheSize)));
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_advantced_cache_font), formatSize(fontCacheSize)));
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_logo_management), formatSize(logoCacheSize)));
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_tip_data_file), formatSize(dataFileCacheSize)));
        ib.addItem(new CacheItem(null, ResourceUtils.getString(StringIds.wd_printing_history), formatSize(printingHistorySize)));
        ib.endGroup();
        ib.beginGroup();
        ib.addItem(new ClearClickListener(this, StringIds.wd_advantced_cache_clear, ColorResources.DZ_GREEN_COLOR));
        ib.endGroup();
        listView.setAdapter(ib.build());
    }

    private void setup() {
        loadCacheSizes();
        initTitle();
    }

    public static void open(Context context, DzActivity.ActivityCallback callback) {
        MyListViewActivity.start(context, new CacheSettingsPage(callback));
    }

    /**
     * List row whose tap asks for confirmation before clearing; it keeps its own page reference to
     * reach clearCache and the host activity.
     */
    class ClearClickListener extends TextButtonItem {
        final CacheSettingsPage page;

        ClearClickListener(CacheSettingsPage page, int textId, int textColor) {
            super(textId, textColor);
            this.page = page;
        }

        @Override
        public void onClick(View v) {
            new AlertView(
                    ResourceUtils.getString(StringIds.wd_advantced_cache_clear),
                    ResourceUtils.getString(StringIds.wd_advantced_cache_clear_tip),
                    ResourceUtils.getString(StringIds.DzCommon_cancel),
                    new String[]{ResourceUtils.getString(StringIds.DzCommon_confirm)},
                    null,
                    page.listActivity,
                    AlertView.Style.Alert,
                    (o, which) -> {
                        // Index 0 is the first and only entry of the button array passed above,
                        // the confirm label, so clearing starts only from that button.
                        if (which == 0) {
                            page.clearCache();
                        }
                    }).show();
        }
    }

    /**
     * Deletes, on a new thread: temporary logo PNG files, industry and remote subdirectories not
     * named after the current online or remote account's userID, and, in debuggable builds,
     * ROOT_DIR's Photo directory. It then sends MSG_CACHE_CLEARED so sizes are measured again.
     */
    final void clearCache() {
        new Thread(() -> {
            // 删除所有标签Logo的临时文件
            FileUtils.deleteMatching(AppPaths.LOGO_DIR, "*.png_dtmp");

            // 清除非当前在线账号的行业缓存
            String userId = WdAccountConfiguration.getWdOnlineAccount().accountInfo.userID;
            // Entries are names relative to INDUSTRY_DIR, so INDUSTRY_DIR is expected to end with a
            // separator for the concatenation to form a valid path.
            List<String> filePaths = FileUtils.listFileNames(AppPaths.INDUSTRY_DIR);
            // A null or empty listing skips the loop. Only directories are removed, and the one
            // named exactly userID is kept; plain files at this level stay. Example: with userID
            // "42" and entries "42" and "7", only "7/" is deleted.
            if (filePaths != null && !filePaths.isEmpty()) {
                for (String filePath : filePaths) {
                    String dirPath = AppPaths.INDUSTRY_DIR + filePath;
                    File file = new File(dirPath);
                    if (file.isDirectory() && !StringUtils.equalsNullable(userId, filePath)) {
                        PathUtils.deleteFiles(FileUtils.appendSeparator(AppPaths.INDUSTRY_DIR + filePath), true);
                    }
                }
            }

            // 清除非当前远程账号的云端缓存
            String remoteUserId = WdAccountConfiguration.getWdRemoteAccount().accountInfo.userID;
            // Same rule for the cloud cache, keyed on the remote account's userID instead of the
            // online one.
            List<String> remoteFilePaths = FileUtils.listFileNames(AppPaths.REMOTE_DIR);
            if (remoteFilePaths != null && !remoteFilePaths.isEmpty()) {
                for (String filePath : remoteFilePaths) {
                    String dirPath = AppPaths.REMOTE_DIR + filePath;
                    File file = new File(dirPath);
                    if (file.isDirectory() && !StringUtils.equalsNullable(remoteUserId, filePath)) {
                        PathUtils.deleteFiles(FileUtils.appendSeparator(AppPaths.REMOTE_DIR + filePath), true);
                    }
                }
            }

            if (DzApplication.isDebuggable()) {
                // 清除相册图片
                PathUtils.deleteDirectory(AppPaths.ROOT_DIR + "Photo/");
            }

            // Sent only after every deletion above has returned, so the following scan measures
            // the cleared state.
            messageHandler.sendEmptyMessage(MSG_CACHE_CLEARED);
        }).start();
    }

    /**
     * Recursive byte count: files add their length, and every other entry is recursed into. A
     * null, absent, unlistable or empty directory gives 0.
     */
    private long getDirectorySize(File dir) {
        long size = 0;
        if (dir == null || !dir.exists()) return size;
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return size;
        for (File file : files) {
            if (file.isFile()) {
                size = size + file.length();
            } else {
                size = size + getDirectorySize(file);
            }
        }
        return size;
    }

    /**
     * Binary units: 1 KB is 1,024 bytes and 1 MB is 1,048,576 bytes.
     */
    private static final long MB = 1024 * 1024;
    private static final long KB = 1024;

    /**
     * Thresholds are strict, so exactly 1,024 bytes shows as "1024B" and exactly 1 MB as "1024KB".
     * Above 1 MB two decimals are kept, so 3,145,728 bytes gives "3.00MB". The KB branch
     * truncates, so 1,536 bytes gives "1KB". String.format here uses the default locale for the
     * decimal mark.
     */
    private String formatSize(long size) {
        if (size > MB) {
            float mb = size / (float) KB / (float) KB;
            return String.format("%.2f%s", mb, "MB");
        }
        if (size > KB) {
            float kb = size / (float) KB;
            return String.format("%s%s", (int) kb, "KB");
        }
        return String.format("%s%s", size, "B");
    }

    /**
     * Runs from setup and again after each clear; every call shows the loading indicator, which
     * the MSG_SIZES_READY handling dismisses.
     */
    final void loadCacheSizes() {
        LoadingHelper.getInstance().show(listActivity);
        new Thread(() -> {
            // The fields are assigned one by one on this worker thread; the list only reads them
            // once the message below has been handled.
            totalCacheSize = getDirectorySize(new File(AppPaths.ROOT_DIR));
            localCacheSize = getDirectorySize(new File(AppPaths.LOCAL_DIR));
            industryCacheSize = getDirectorySize(new File(AppPaths.INDUSTRY_DIR));
            cloudCacheSize = getDirectorySize(new File(AppPaths.REMOTE_DIR));
            fontCacheSize = getDirectorySize(new File(AppPaths.FONT_DIR));
            logoCacheSize = getDirectorySize(new File(AppPaths.LOGO_DIR));
            dataFileCacheSize = getDirectorySize(new File(AppPaths.DATA_DIR));
            printingHistorySize = getDirectorySize(new File(AppPaths.HISTORY_DIR));
            messageHandler.sendEmptyMessage(MSG_SIZES_READY);
        }).start();
    }

    @Override
    public void onActivityCreated(DzActivity activity, Bundle savedInstanceState) {
        super.onActivityCreated(activity, savedInstanceState);
        if (listActivity == null) {
            return;
        }
        setup();
    }

    class MessageHandler extends Handler {
        final CacheSettingsPage page;

        MessageHandler(CacheSettingsPage page, Looper looper) {
            super(looper);
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both branches post again to ViewHandlers.mainHandler instead of acting directly,
            // even though this handler already runs on the main looper.
            switch (msg.what) {
                case MSG_SIZES_READY:
                    ViewHandlers.mainHandler().post(() -> {
                        LoadingHelper.getInstance().dismiss();
                        page.buildItems();
                    });
                    break;
                case MSG_CACHE_CLEARED:
                    // Re-measuring after a clear ends in MSG_SIZES_READY, which rebuilds every row
                    // with the new sizes.
                    ViewHandlers.mainHandler().post(page::loadCacheSizes);
                    break;
            }
        }
    }
}
