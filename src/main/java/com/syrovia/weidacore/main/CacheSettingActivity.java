/*
 * Shows how much disk space the app's folders use and clears cached files. onPostCreate sets the
 * title and calls initData, which shows a loading indicator and sums eight folder sizes on a
 * worker thread. The worker then sends WhatInitEnd to mHandler, and handling that message hides
 * the indicator and rebuilds the list from the size fields. Confirming the clear item runs
 * clearCache on another worker thread, which sends WhatDeleteEnd; that calls initData again, so
 * the sizes are measured anew and the list is redrawn. Only the worker in initData writes the size
 * fields, and refreshList reads them after the message arrives.
 */
package com.syrovia.weidacore.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzDirectory;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.LoadingHelper;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.view.ItemCacheView;
import com.syrovia.weidabase.view.ItemTextView;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

import java.io.File;
import java.util.List;

public class CacheSettingActivity extends MyListViewClient {

    /**
     * These are the message codes for mHandler: WhatInitEnd follows the size measurement, and
     * WhatDeleteEnd follows the deletions in clearCache.
     */
    private final int WhatInitEnd = 0;
    private final int WhatDeleteEnd = 1;

    /**
     * Byte counts, one per folder measured in initData, which refreshList turns into display text.
     */
    private long totalCacheSize;
    private long localCacheSize;
    private long industryCacheSize;
    private long cloudCacheSize;
    private long fontCacheSize;
    private long logoCacheSize;
    private long dataCacheSize;
    private long historyCacheSize;

    public static void show(Context context, DzActivity.ActivityCallback listener) {
        MyListViewActivity.show(context, new CacheSettingActivity(listener));
    }

    private CacheSettingActivity(DzActivity.ActivityCallback listener) {
        super(listener);
    }

    @Override
    public void onPostCreate(final DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        if (mActivity == null) {
            return;
        }
        refreshView();
    }

    private void initData() {
        // The indicator stays up until WhatInitEnd is handled. Because WhatDeleteEnd calls
        // initData again, it also reappears after each clear.
        LoadingHelper.getInstance().show(mActivity);
        // Walking the folder trees runs off the main thread. The eight sizes are measured one
        // after another, and the message is sent only after all of them are set.
        new Thread(()->{
            totalCacheSize = getFolderSize(new File(FilePathManager.sBasePath));
            localCacheSize = getFolderSize(new File(FilePathManager.sLocalPath));
            industryCacheSize = getFolderSize(new File(FilePathManager.sOnlinePath));
            cloudCacheSize = getFolderSize(new File(FilePathManager.sRemotePath));
            fontCacheSize = getFolderSize(new File(FilePathManager.sFontPath));
            logoCacheSize = getFolderSize(new File(FilePathManager.sLogoPath));
            dataCacheSize = getFolderSize(new File(FilePathManager.sDataPath));
            historyCacheSize = getFolderSize(new File(FilePathManager.sHistoryPath));
            mHandler.sendEmptyMessage(WhatInitEnd);
        }).start();
    }

    private void refreshView() {
        // refreshList is not called here. The list appears only once the worker's WhatInitEnd
        // message is handled, so at first the page shows just the title and the loading indicator.
        initData();
        refreshContent();
    }

    private void refreshContent() {
        mActivity.setTitle(R.string.wd_advantced_cache_settings);
        mActivity.setBottomContent(null);
    }

    private void refreshList() {

        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);

        builder.beginNoDividerGroup();
        // Each row pairs a label with the text from getShownSize. The first group holds the total
        // alone; the second holds the seven per-folder sizes.
        builder.addNoDivider(new ItemCacheView(
            null, ResourceUtils.getString(R.string.wd_advantced_cache_use_space), getShownSize(totalCacheSize)
        ));
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        builder.addNoDivider(
            new ItemCacheView(
                null, ResourceUtils.getString(R.string.wd_advantced_cache_local), getShownSize(localCacheSize)
            )
        );
        builder.addNoDivider(
            new ItemCacheView(
                null, ResourceUtils.getString(R.string.wd_advantced_cache_industry), getShownSize(industryCacheSize)
            )
        );
        builder.addNoDivider(
            new ItemCacheView(
                null, ResourceUtils.getString(R.string.wd_advantced_cache_cloud), getShownSize(cloudCacheSize)
            )
        );
        builder.addNoDivider(
            new ItemCacheView(
                null, ResourceUtils.getString(R.string.wd_advantced_cache_font), getShownSize(fontCacheSize)
            )
        );
        builder.addNoDivider(
            new ItemCacheView(
                null, ResourceUtils.getString(R.string.wd_logo_management), getShownSize(logoCacheSize)
            )
        );

        builder.addNoDivider(
            new ItemCacheView(
                null, ResourceUtils.getString(R.string.wd_tip_data_file), getShownSize(dataCacheSize)
            )
        );

        builder.addNoDivider(
            new ItemCacheView(
                null, ResourceUtils.getString(R.string.wd_printing_history), getShownSize(historyCacheSize)
            )
        );
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        builder.addNoDivider(
            new ItemTextView(R.string.wd_advantced_cache_clear, R.color.DZ_GREEN_COLOR) {

                @Override
                public void onClick(View v) {
                    AlertView alertView = new AlertView(ResourceUtils.getString(R.string.wd_advantced_cache_clear),
                            ResourceUtils.getString(R.string.wd_advantced_cache_clear_tip),
                            ResourceUtils.getString(R.string.DzCommon_cancel), new String[]{ResourceUtils.getString(R.string.DzCommon_confirm)}, null, CacheSettingActivity.this.mActivity, AlertView.Style.Alert, (object, position) -> {
                        // The confirm label is the only entry in the extra-button array, and the
                        // callback clears only for position 0. Any other position does nothing.
                        if (position == 0){
                            clearCache();
                        }
                    });
                    alertView.show();
                }
            }
        );
        builder.endNoDividerGroup();

        mListView.setAdapter(builder.getAdapter());
    }

    /**
     * 获取某个文件夹的大小
     */
    private long getFolderSize(File file) {
        // Sums file lengths recursively: each file adds its length, and any other entry is
        // descended into. A null or missing path, a plain file (listFiles gives null) or an empty
        // folder all yield 0. Example: a folder with a 300-byte file and a subfolder holding a
        // 700-byte file gives 300 + 700 = 1000.
        long size = 0;

        if (file == null || !file.exists())
            return 0;

        File fileList[] = file.listFiles();
        if (fileList == null || fileList.length == 0){
            return 0;
        }
        for (File f : fileList) {
            if (f.isFile()) {
                size = size + f.length();
            } else {
                size = size + getFolderSize(f);
            }
        }
        return size;
    }

    /**
     * 获取Kb、Mb
     */
    private String getShownSize(long size) {
        // Sizes strictly above 1,048,576 bytes show in MB with two decimals, sizes above 1024
        // bytes show in whole KB rounded down, and anything else shows in bytes. Examples: 1536
        // gives 1KB; 1048576 gives 1024KB because the MB test is strict; 5242880 gives 5.00MB.
        // String.format uses the default locale, so the decimal separator follows it.
        float K = 1024f;
        float M = K * K;
        String Unit_M = "MB";
        String Unit_K = "KB";
        String Unit_B = "B";
        if (size > M) {
            return String.format("%.2f%s", size / K / K, Unit_M);
        } else if (size > K) {
            return String.format("%s%s", (int) (size / K), Unit_K);
        } else {
            return String.format("%s%s", size, Unit_B);
        }
    }

    /**
     * This handler is bound to the main looper, so handleMessage runs on the UI thread even though
     * both workers send from background threads. Each case then posts its work to the shared main
     * handler from ViewHandlers.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case WhatInitEnd:
                // The loading indicator is dismissed right before the list is rebuilt from the
                // newly measured sizes.
                ViewHandlers.getMainHandler().post(()->{
                    LoadingHelper.getInstance().dismiss();
                    refreshList();
                });
            break;
            case WhatDeleteEnd:
                ViewHandlers.getMainHandler().post(()->{
                    // Measuring again after deletion brings back the loading indicator and ends in
                    // another WhatInitEnd, so the list reflects what remains on disk.
                    initData();
                });
            break;

            }

        }
    };

    /**
     * 清除缓存
     */
    private void clearCache() {

        // Deletion runs on a worker thread, and the page is not refreshed until WhatDeleteEnd is
        // handled.
        new Thread(()->{
            // Logo管理的缓存
            DzFile.deleteFiles(FilePathManager.sLogoPath, "*.png_dtmp");
            // 本地规则：无论当前是什么情况，最终只能保留当前账号的缓存，其他的都要清除
            String userID = UserManager.getLastUserID();

            // In the online folder, each directory is deleted recursively unless its name equals
            // the last user ID; plain files there are kept. Example: with user ID 42 and
            // subfolders 42 and 17, only 17 is removed.
            List<String> names = DzFile.getDirFileNames(FilePathManager.sOnlinePath);
            String tempPath = "";
            if (names != null && !names.isEmpty()) {
                for (String onlineFileName : names) {
                    tempPath = FilePathManager.sOnlinePath + onlineFileName;
                    File file = new File(tempPath);
                    if (file.isDirectory()) {
                        if (!DzString.equals(userID, onlineFileName)) {
                            tempPath = FilePathManager.sOnlinePath + onlineFileName;
                            tempPath = DzFile.getSafePath(tempPath);
                            DzDirectory.delete(tempPath, true);
                        }

                    }
                }
            }

            // 云端保存的缓存，和上面一致
            userID = LoginManager.getLoginResult().userID;

            // The remote folder follows the same rule, but it compares against the logged-in
            // user's ID from LoginManager rather than the last user ID used above.
            names = DzFile.getDirFileNames(FilePathManager.sRemotePath);
            if (names != null && !names.isEmpty()) {
                for (String remoteFileName : names) {

                    tempPath = FilePathManager.sRemotePath + remoteFileName;
                    File file = new File(tempPath);
                    if (file.isDirectory()) {
                        if (!DzString.equals(userID, remoteFileName)) {
                            tempPath = FilePathManager.sRemotePath + remoteFileName;
                            tempPath = DzFile.getSafePath(tempPath);
                            DzDirectory.delete(tempPath, true);
                        }

                    }
                }
            }
            // 作币版本删除Photo目录
            if (DzApplication.isDebuggable()) {
                // The Photo folder under the base path is removed as well, in debuggable builds
                // only.
                DzDirectory.delete(FilePathManager.sBasePath + "Photo/");
            }
            // Sent once all deletion steps finish, whether or not anything was removed.
            mHandler.sendEmptyMessage(WhatDeleteEnd);
        }).start();
    }

}
