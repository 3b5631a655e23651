/*
 * Checks a remote version file for the app and offers to download and open the new APK when the
 * remote versionCode is higher. The check overloads supply the application context and an app
 * name, taken from a resource or the package name, and stop when there is no network. They then
 * fetch URL_HEAD + appName + "_V.html" and parse the JSON body into VersionInfo. One updateDialog
 * field is reused across the checking, result and progress stages. The remoteRequest field marks
 * the single live request: cancel buttons set it to null, and every callback returns early when it
 * is null, so late events after a cancel are ignored. Manual checks report progress and outcome,
 * while automatic ones stay silent unless an update is found.
 */
package com.syrovia.cloud.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.syrovia.common.ClassHelper;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLogger;
import com.syrovia.common.FileUtils;
import com.syrovia.common.ToastUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.IBasicRequest;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.syrovia.net.RequestUtil;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.StringResources;
import com.syrovia.view.ResourceUtils;

import com.syrovia.net.DzNetUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

/**
 * 检查软件版本更新对象<br>
 */
public class DzCheckUpdate {

    public static final DzLogger Log = DzLogger.getLogger("DzCheckUpdate");

    /**
     * URL_TAIL is appended to URL_HEAD + appName to form the version-file URL. APK_EXT forms the
     * APK URL and is also the temp file suffix.
     */
    private static final String URL_TAIL = "_V.html";
    private static final String APK_EXT = ".apk";
    /**
     * Read from a resource when the class loads. Because it is public and non-final, assigning it
     * changes both the version URL and the APK URL for later checks.
     */
    public static String URL_HEAD = ResourceUtils.getString(StringResources.dzview_check_update_url);

    private String appName;
    /**
     * Set by each check call and read later by checkUpdate to decide whether to show dialogs.
     */
    private boolean isManual;
    /**
     * The last parsed remote version. The download prompt and the progress dialog read versionName
     * from it.
     */
    private VersionInfo newVersion;

    /**
     * The pending version request or APK download. Null means nothing is pending or it was
     * cancelled.
     */
    private IBasicRequest remoteRequest;

    /**
     * Holds whichever dialog is current: checking, result or download progress. An automatic check
     * sets it to null until an update prompt is shown.
     */
    private AlertDialog updateDialog;
    private DialogHelper.ProgressHolder progressInfo;

    /**
     * 检查软件更新。<br>
     */
    public void check() {
        // An automatic check: no toast when there is no network, and no dialog for "no update" or
        // for errors.
        check(null, false);
    }

    /**
     * 手动检查软件更新。<br>
     *
     * @param context 检查软件更新流程所需要的上下文对象。
     */
    public void check(Context context) {
        check(context, true);
    }

    /**
     * 可选择的自动或者手动检查软件更新。<br>
     *
     * @param context  检查软件更新流程所需要的上下文对象。
     * @param isManual true，用户手动检查软件更新；false，程序自动检查软件更新。
     */
    public void check(Context context, boolean isManual) {
        // Falls back to the application context. If none exists, the check is skipped.
        if (context == null) context = DzApplication.getContext();
        if (context == null) return;

        String appName = ResourceUtils.getString(StringResources.dzview_update_apk_name);
        // An empty resource name falls back to the package name's last segment, as returned by
        // ClassHelper.lastSegment.
        if (TextUtils.isEmpty(appName)) appName = ClassHelper.lastSegment(context.getPackageName());
        check(context, appName, isManual);
    }

    /**
     * 默认认手动检查指定应用的软件更新。<br>
     *
     * @param context 检查软件更新流程所需要的上下文对象。
     * @param appName 要检查的应用的名称，必须与网络服务器上保存的相应应用名称一致。
     */
    public void check(Context context, String appName) {
        // Defaults to a manual check, unlike the no-argument check().
        check(context, appName, true);
    }

    /**
     * 可选择的自动或者手动检查指定应用的软件更新。<br>
     *
     * @param context  检查软件更新流程所需要的上下文对象。
     * @param appName  要检查的应用的名称，必须与网络服务器上保存的相应应用名称一致。
     * @param isManual true，用户手动检查软件更新；false，程序自动检查软件更新。
     */
    public void check(Context context, String appName, boolean isManual) {
        if (context == null) context = DzApplication.getContext();
        // An empty appName aborts silently, so no URL is built with nothing between the head and
        // the tail.
        if (context == null || TextUtils.isEmpty(appName)) return;

        // Only a manual check tells the user that the network is off.
        if (!DzNetUtil.isNetworkAvailable(context)) {
            if (isManual) ToastUtils.show(context, StringResources.dzview_msg_not_open_network);
            return;
        }

        this.appName = appName;
        this.isManual = isManual;
        // For example, appName "label" gives the URL URL_HEAD + "label_V.html".
        checkUpdate(URL_HEAD + appName + URL_TAIL, context);
    }

    private void checkUpdate(String url, final Context context) {
        // A manual check opens the checking dialog first. An automatic check sets updateDialog to
        // null, so the "no update" and error branches below show nothing.
        if (isManual) {
            showCheckUpdateDialog(context);
        } else {
            updateDialog = null;
        }

        try {
            // Network-only cache mode makes each check fetch the version file again.
            Request<String> remoteRequest = NoHttp.createStringRequest(url);
            remoteRequest.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            RequestUtil.unifyRequestParams(remoteRequest, false);

            // Each check creates its own queue with one thread.
            RequestQueue requestQueue = NoHttp.newRequestQueue(1);

            // Stored before enqueueing, so the handlers see it as non-null unless the cancel
            // button has cleared it.
            this.remoteRequest = remoteRequest;
            requestQueue.add(1, remoteRequest, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    // Null here means the checking dialog's cancel ran, so the response is
                    // dropped.
                    if (DzCheckUpdate.this.remoteRequest == null) {
                        /* 不需要处理 被取消了 */
                    } else {
                        // Cleared first, so a later click on the dialog's close button finds no
                        // request to cancel.
                        DzCheckUpdate.this.remoteRequest = null;
                        if (response.responseCode() == HttpURLConnection.HTTP_OK) {
                            // parseVersion returns null for bad JSON, a zero versionCode or an
                            // empty versionName, so all three land in the invalid branch below.
                            newVersion = VersionInfo.parseVersion(response.get());
                            // Worked example: installed code 12 with remote code 13 leads to the
                            // download prompt. With 12 against 12, a manual check shows "no
                            // update" and an automatic one shows nothing. A null PackageInfo or
                            // invalid data just closes any checking dialog, with no toast.
                            PackageInfo info = DzApplication.getPackageInfoOf(context);
                            if (info == null || newVersion == null || newVersion.isEmpty()) {
                                Log.debug("Failed to check update for invalid version info!");
                                if (updateDialog != null) {
                                    updateDialog.dismiss();
                                }
                            } else if (info.versionCode < newVersion.versionCode) {
                                //有新版本 下载新版本
                                showCheckDownloadDialog(context, newVersion);
                            } else if (updateDialog != null) {
                                // 无更新
                                setNoUpdateStage(context);
                            }
                        } else if (updateDialog != null) {
                            // A non-200 response closes the dialog and shows a toast only when a
                            // dialog is present, which is the manual case.
                            updateDialog.dismiss();
                            ToastUtils.show(context, StringResources.dzview_msg_error_requesthttp);
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    // Failures are also ignored after a cancel. Otherwise the dialog is closed
                    // first, and remoteRequest is cleared last.
                    if (DzCheckUpdate.this.remoteRequest == null) {
                        /* 不需要处理 被取消了 */
                    } else {
                        if (updateDialog != null) {
                            // 关闭Dialog
                            updateDialog.dismiss();
                            ToastUtils.show(context, StringResources.dzview_msg_error_requesthttp);
                        }
                        DzCheckUpdate.this.remoteRequest = null;
                    }
                }

                @Override
                public void onFinish(int what) {
                }
            });
        } catch (Exception e) {
            // An exception while building or enqueueing the request is only logged.
            Log.debug("DzCheckUpdate.checkUpdate() failed for " + e.getMessage());
            e.printStackTrace();
        }
    }

    private void setNoUpdateStage(Context context) {
        // Changes only a dialog that is still on screen. If the user has already closed it,
        // nothing happens.
        if (updateDialog != null && updateDialog.isShowing()) {
            // 已是最新版本
            updateDialog.setMessage(context.getString(StringResources.dzview_msg_no_update));
            // 显示“关闭”按钮
            DialogHelper.setButton(updateDialog, DialogInterface.BUTTON_NEGATIVE, StringResources.str_close, DialogHelper.emptyClickListener);
            // The countdown on the Close button is handled by DialogHelper.startCountdown with the
            // value 5.
            DialogHelper.startCountdown(updateDialog, DialogInterface.BUTTON_NEGATIVE, 5);
        }
    }

    private void showCheckDownloadDialog(Context context, VersionInfo info) {
        String message = ResourceUtils.getFormattedString(StringResources.dzview_msg_update_info, newVersion.versionName);
        // The no-Wi-Fi note is appended when DzNetUtil.isActiveWifi reports no active Wi-Fi.
        if (!DzNetUtil.isActiveWifi(context)) message += "\n\n" + ResourceUtils.getString(StringResources.dzview_msg_no_wifi_info);

        // The manual path reuses the open checking dialog, replacing its message and turning its
        // negative button into Cancel.
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setMessage(message);
            DialogHelper.setButton(updateDialog, DialogInterface.BUTTON_NEGATIVE, StringResources.DzCommon_cancel, DialogHelper.emptyClickListener);
        } else {
            // The automatic path, or a checking dialog that was closed, prefers the top activity
            // as context. It creates a confirm dialog only when DzApplication.isActivityInState
            // accepts that activity for states 1 to 12.
            Activity top = DzApplication.getTopActivity();
            if (top != null) context = top;
            if (DzApplication.isActivityInState(top, new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12})) {
                updateDialog = DialogHelper.showSimpleConfirmDialog(context, StringResources.dzview_title_check_update, message, null, null);
                // Starts a countdown of 10 on the new dialog's negative button.
                DialogHelper.startCountdown(updateDialog, DialogInterface.BUTTON_NEGATIVE, 10);
            }
        }

        // 显示“下载”按钮
        final Context fContext = context;
        // fContext captures the context chosen above, which is the top activity when one exists,
        // for the download step.
        DialogHelper.setButton(updateDialog, DialogInterface.BUTTON_POSITIVE, StringResources.dzview_str_download_new, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showDownloadDialog(fContext);
            }
        });
    }

    private void showCheckUpdateDialog(Context context) {
        // The close button cancels and clears the pending version request, so its late callbacks
        // become no-ops.
        updateDialog = DialogHelper.showSimpleCloseDialog(context, StringResources.dzview_title_check_update, context.getString(StringResources.dzview_msg_check_update), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (remoteRequest != null) {
                    remoteRequest.cancel();
                    remoteRequest = null;
                }
            }
        });
        // Renames the negative button to the "cancel check" text.
        DialogHelper.setButtonText(updateDialog, DialogInterface.BUTTON_NEGATIVE, context.getString(StringResources.dzview_str_cancel_check));
    }

    /**
     * Replaces the result dialog with a progress dialog and starts the download. The progress
     * dialog's button cancels the download by clearing remoteRequest.
     */
    private void showDownloadDialog(Context context) {
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.dismiss();
        }
        progressInfo = DialogHelper.showProgressDialog(
                context,
                ResourceUtils.formatString(StringResources.dzview_str_download_new, newVersion.versionName),
                context.getString(StringResources.dzview_msg_downloading),
                context.getString(StringResources.dzview_str_cancel_download),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 取消下载
                        if (remoteRequest != null) {
                            remoteRequest.cancel();
                            remoteRequest = null;
                        }
                    }
                }
        );
        // updateDialog now points at the progress dialog, so the download callbacks dismiss that
        // dialog.
        updateDialog = progressInfo.dialog;
        startDownload(context);
    }

    private void startDownload(final Context context) {
        try {
            String key = ResourceUtils.getString(StringResources.DzCommon_app_path);
            // The target is the external files directory for the app_path key, plus "Download",
            // created if it is missing. getExternalFilesDir can return null, in which case the
            // exception ends in the catch below and is only logged.
            String downloadFilePath = DzApplication.getContext().getExternalFilesDir(key).getAbsolutePath();
            downloadFilePath = FileUtils.appendSeparator(downloadFilePath);
            downloadFilePath += "Download";
            FileUtils.ensureDirExists(downloadFilePath);
            // For example, appName "label" gives URL_HEAD + "label.apk". The file is saved under a
            // temporary name ending in .apk in the download directory.
            final String downLoadUrl = URL_HEAD + appName + APK_EXT;
            DownloadRequest downLoadReq = NoHttp.createDownloadRequest(downLoadUrl, downloadFilePath, DzApplication.createTempFileName(downloadFilePath, APK_EXT), false, false);
            RequestUtil.unifyRequestParams(downLoadReq, false);

            // Set before enqueueing, as in checkUpdate, so a cancel can clear it and each listener
            // method then drops its event.
            remoteRequest = downLoadReq;
            NoHttp.getDownloadQueueInstance().add(1, downLoadReq, new DownloadListener() {
                @Override
                public void onDownloadError(int what, Exception e) {
                    if (remoteRequest == null) {
                        /* 不需要处理 被取消了 */
                    } else {
                        // 下载出错，关闭对话框并提示
                        updateDialog.dismiss();
                        // Clearing remoteRequest after the toast makes any later callbacks no-ops.
                        ToastUtils.show(context, StringResources.dzview_msg_error_requesthttp);
                        remoteRequest = null;
                    }
                }

                @Override
                public void onFinish(int what, String filePath) {
                    if (remoteRequest == null) {
                        /* 不需要处理 被取消了 */
                    } else {
                        // 下载完成，关闭对话框，并启动安装
                        progressInfo.setProgress(100);
                        updateDialog.dismiss();
                        FileUtils.openApkFile(context, filePath);
                        remoteRequest = null;
                    }
                }

                @Override
                public void onProgress(int what, int progress, long fileCount, long speed) {
                    if (remoteRequest == null) {
                        /* 不需要处理 被取消了 */
                    } else {
                        // progress is passed straight to the progress holder.
                        progressInfo.setProgress(progress);
                    }
                }

                @Override
                public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
                    if (remoteRequest == null) {
                        /* 不需要处理 被取消了 */
                    } else {
                        // Resets the bar to 0 when the transfer begins.
                        progressInfo.setProgress(0);
                    }
                }

                // Nothing to do, because the cancel button has already cleared remoteRequest.
                @Override
                public void onCancel(int what) {

                }
            });
        } catch (Exception e) {
            Log.debug("DzCheckUpdate.startDownload() failed for " + e.getMessage());
            e.printStackTrace();
        }
    }

    // 版本信息
    public static class VersionInfo {
        /**
         * JSON keys in the version file. Each one is optional.
         */
        private static final String VERSION_CODE = "versionCode";
        private static final String VERSION_NAME = "versionName";
        private static final String DESCREPTION = "description";

        // 新版本 versionCode
        public int versionCode;
        // 新版本 versionName
        public String versionName;
        // 新版本 描述信息
        public String description;

        /**
         * 解析 服务端 的json返回字符串, 检查软件新版本.
         */
        public static VersionInfo parseVersion(String jsonString) {
            // A missing key leaves its default of 0 or null, and isEmpty then turns the result
            // into null. For example, {"versionCode":5} yields null because versionName is empty.
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                VersionInfo vi = new VersionInfo();
                if (jsonObject.has(VersionInfo.VERSION_CODE)) {
                    vi.versionCode = jsonObject.getInt(VersionInfo.VERSION_CODE);
                }
                if (jsonObject.has(VersionInfo.VERSION_NAME)) {
                    vi.versionName = jsonObject.getString(VersionInfo.VERSION_NAME);
                }
                if (jsonObject.has(VersionInfo.DESCREPTION)) {
                    vi.description = jsonObject.getString(VersionInfo.DESCREPTION);
                }
                return vi.isEmpty() ? null : vi;
            } catch (JSONException e) {
                e.printStackTrace();
                Log.debug("Error to Parse the JsonString : " + jsonString);
            }
            return null;
        }

        /**
         * Valid only when versionCode is nonzero and versionName is non-empty.
         */
        public boolean isEmpty() {
            return versionCode == 0 || TextUtils.isEmpty(versionName);
        }
    }
}
