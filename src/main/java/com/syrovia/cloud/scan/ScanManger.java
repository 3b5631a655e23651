/*
 * Turns a scanned QR string into an action: connecting a printer, confirming a scan login, or
 * downloading a set of cloud label templates into a scan folder so the user can copy chosen ones
 * into the local labels. onScanOK decodes the string and keeps it in scanURL, which onScanLoginURL
 * later reads. Template scans pass through onScanTemplateURL and refreshCloudLabels into a
 * CloudTemplateRequests batch that fetches templates at most three at a time. Batch state, the
 * label index and the pending save are guarded by DzApplication.lock, and replacing or clearing
 * the batch makes late responses from the old one be ignored. When a batch drains, the scan folder
 * is indexed on a worker thread by loadLabelInfos and a chooser is shown on the main handler,
 * while callers follow progress through ScanTreatedResultCallback codes.
 */
package com.syrovia.cloud.scan;

import com.syrovia.editor.label.manager.LabelViewSettings;
import android.Manifest;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.label.LabelsManager;
import com.syrovia.cloud.label.LabelsManager.LabelInfo;
import com.syrovia.cloud.label.LabelsManager.LabelInfos;
import com.syrovia.cloud.label.OpenedLabels;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzCollectionsUtils;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzPermission;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.LabelControl.GapType;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.IDzManager;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.scanurl.PrinterURL;
import com.syrovia.scanurl.RibbonURL;
import com.syrovia.scanurl.ScanLoginURL;
import com.syrovia.scanurl.ScanURL;
import com.syrovia.scanurl.TemplateURL;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzContext;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanManger implements IDzManager {

    /**
     * Shared instance; scanURL, the active download batch and the label index are per-instance
     * state, so callers that use this instance see one another's scans.
     */
    public static final ScanManger sScanManger = new ScanManger();

    private static Context mContext;

    /**
     * Stores the context for later use; a null argument falls back to the application context from
     * DzApplication.
     */
    public static void init(Context context) {
        mContext = context;
        if (context == null) {
            mContext = DzApplication.getContext();
        }
    }

    public static void fini() {

    }

    /**
     * Result codes passed to ScanTreatedResultCallback. A template scan normally reports
     * OPE_TREATED, then OPE_SUCCESS once the template list arrives, then OPE_COMPLETED after the
     * chooser closes, or OPE_FAILED if the list request fails.
     */
    public static final int OPE_NOTTREATED = 0;
    public static final int OPE_TREATED = 1;
    public static final int OPE_SUCCESS = 3;
    public static final int OPE_FAILED = 4;
    public static final int OPE_COMPLETED = 5;
    public static final int OPE_TREATED_FOR_SCAN_LOGIN = 10; // 已经受理，扫描登录
    public static final int OPE_TREATED_NOT_SUOOPROT_TEMPLATE = 12; // 已经受理，不支持的模板

    /**
     * Last decoded scan, overwritten by every onScanOK call and read by onScanLoginURL, so a login
     * must be confirmed before another scan replaces it.
     */
    private ScanURL scanURL;

    /**
     * 扫描二维码处理
     *
     * @param context  需要处理Context
     * @param scanData 扫描二维码字符串
     */
    public void onScanOK(CmActivity context, String scanData, ScanTreatedResultCallback callback) {
        onScanOK(context, scanData, true, callback);
    }

    /**
     * 扫描二维码处理
     *
     * @param context          需要处理Context
     * @param scanData         扫描二维码字符串
     * @param acceptOtherApps  是否接受其他APP的模板
     */
    public void onScanOK(CmActivity context, String scanData, boolean acceptOtherApps, ScanTreatedResultCallback callback) {
        // Held in a one-element array so the anonymous permission listener can write it; only the
        // printer branch changes it, so an unrecognised scan reports OPE_NOTTREATED (0).
        final int[] result = new int[]{OPE_NOTTREATED};
        // 扫描二维码处理
        scanURL = ScanURL.decode(scanData);
        if (scanURL instanceof PrinterURL) {
            // Location permissions are requested first; if any is refused, the callback gets
            // OPE_FAILED and no connection is tried.
            DzPermission.checkPermissions(context, new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION
                    },
                    new DzPermission.CheckPermissionListener() {

                        @Override
                        public void onSuccess(String[] sResultPermissions) {
                            // The raw scanned string, not the decoded URL, is passed to the
                            // printer connect call.
                            boolean success = DzPrinter.getInstance().connect(scanData, new IDzPrinter.ProgressListener() {

                                @Override
                                public void onProgress(IDzPrinter.GeneralProgress progress, Object data) {
                                    // Only Start, Cancelled and Timeout produce a toast; every
                                    // other progress value is ignored here.
                                    switch (progress) {
                                        case Start: {
                                            ToastUtils.show(R.string.dzp_printer_state_connecting);
                                            break;
                                        }
                                        case Cancelled:
                                        case Timeout: {
                                            ToastUtils.show(R.string.dzp_message_printer_connect_failed);
                                            break;
                                        }
                                    }
                                }
                            });
                            // A false return from connect shows the same failure toast as a
                            // cancelled or timed-out connection and is reported as OPE_FAILED.
                            if (!success) {
                                ToastUtils.show(R.string.dzp_message_printer_connect_failed);
                            }
                            result[0] = success ? OPE_TREATED : OPE_FAILED;
                            if (callback != null) {
                                callback.onTreatedResult(result[0]);
                            }
                        }

                        @Override
                        public void onFailed(String[] sFailedPermissions, int failNum) {
                            if (callback != null) {
                                callback.onTreatedResult(OPE_FAILED);
                            }
                        }
                    });
        } else if (scanURL instanceof ScanLoginURL) {
            // A scan login is only acknowledged here; the caller is expected to call
            // onScanLoginURL to complete it using the stored scanURL.
            if (callback != null) {
                callback.onTreatedResult(OPE_TREATED_FOR_SCAN_LOGIN);
            }
        } else if (scanURL instanceof RibbonURL) {


        } else if (scanURL instanceof TemplateURL) {
            // When acceptOtherApps is false, a template whose mAPP differs from this app's app_no
            // string is rejected. For example, with acceptOtherApps false, app_no equal to A and
            // mAPP equal to B, notSupported is true and OPE_TREATED_NOT_SUOOPROT_TEMPLATE is
            // reported.
            String appNo = ResourceUtils.getString(com.syrovia.wdcloud.R.string.app_no);
            boolean notSupported = !acceptOtherApps && !DzString.equals(appNo, scanURL.mAPP);
            if (!notSupported) {
                // OPE_TREATED is sent before the download starts, so the same callback later
                // receives further codes from onScanTemplateURL.
                if (callback != null) {
                    callback.onTreatedResult(OPE_TREATED);
                }
                onScanTemplateURL(context, scanURL.mGlobalID, callback);
            } else {
                if (callback != null) {
                    callback.onTreatedResult(OPE_TREATED_NOT_SUOOPROT_TEMPLATE);
                }
            }

        } else {
            if (callback != null) {
                callback.onTreatedResult(result[0]);
            }
        }
    }

    /**
     * 二维码扫描登录回调接口
     */
    public interface onScanLoginCallback {

        /**
         * 扫描登录成功
         */
        void onSuccess();

        /**
         * 扫描登录失败
         *
         * @param result 扫描登录接口返回结果
         */
        void onFailed(ApiResult result);
    }

    /**
     * 二维码扫描登录
     *
     * @param callback 二维码扫描登录回调接口
     */
    public void onScanLoginURL(final onScanLoginCallback callback) {
        // With no prior scan this returns silently, and neither callback method is called.
        if (null == scanURL) {
            return;
        }
        // The request carries the scanned app and global ID together with the current login ID,
        // posted to the cloud /api/sl/ endpoint.
        Scan.ScanLoginInfo loginInfo = new Scan.ScanLoginInfo();
        loginInfo.app = scanURL.mAPP;
        loginInfo.slID = scanURL.mGlobalID;
        loginInfo.loginID = LoginManager.getLoginID();
        ApiResult.request(LoginManager.sCloudURL + "/api/sl/", loginInfo, RequestMethod.POST, Scan.ScanLoginInfo.class, new ApiResult.Listener<Scan.ScanLoginInfo>() {

            @Override
            public void onSucceed(Scan.ScanLoginInfo result) {
                // The base listener's success handling runs before the caller's callback.
                super.onSucceed(result);
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                // The base listener's failure handling runs first; the caller then receives the
                // same ApiResult.
                super.onFailed(result);
                if (callback != null) {
                    callback.onFailed(result);
                }
            }
        });
    }

    /**
     * 扫描处理接口
     */
    public interface ScanTreatedResultCallback {
        /**
         * Receives one of the OPE_ codes; for a template scan it can be called several times with
         * successive codes.
         */
        void onTreatedResult(int result);
    }

    /**
     * Fetches the template list for a scanned global ID and hands it to refreshCloudLabels. An
     * empty globalID returns before the loading indicator is shown and sends no callback.
     */
    public void onScanTemplateURL(final Context context, String globalID, final ScanTreatedResultCallback callback) {
        if (DzString.isEmpty(globalID)) {
            return;
        }

        // The loading indicator stays up across the list request and the per-template downloads;
        // each exit path below dismisses it.
        LoadingHelper.getInstance().show(context);

        Map<String, String> params = new HashMap<>();
        params.put("globalID", globalID);

        ApiResult.request(LoginManager.sCloudURL + "/api/template", params, RequestMethod.GET, Scan.TemplateResult.class, new ApiResult.Listener<Scan.TemplateResult>() {

            @Override
            public void onSucceed(Scan.TemplateResult result) {
                super.onSucceed(result);
                // OPE_SUCCESS only means the list request succeeded; a null result or empty infos
                // still dismisses the loading indicator without any further callback.
                if (callback != null) {
                    callback.onTreatedResult(OPE_SUCCESS);
                }
                if (result != null) {
                    if (!DzString.isEmpty(result.infos)) {

                        // infos arrives as a JSON array string and is parsed into one entry per
                        // template ID.
                        List<Scan.TemplateResultInfo> infos = JSON.parseArray(result.infos, Scan.TemplateResultInfo.class);

                        // Each global ID gets its own subfolder under the scan path; a global ID
                        // that resolves outside that path is refused with the error toast and no
                        // further callback.
                        String filePath = DzFile.getSafePath(FilePathManager.sScanPath + globalID);
                        if (!isInsideFolder(FilePathManager.sScanPath, filePath)) {
                            LoadingHelper.getInstance().dismiss();
                            ToastUtils.show(com.syrovia.wdcloud.R.string.DzDataController_msg_error_scan_template);
                            return;
                        }
                        DzFile.ensureDirExist(filePath);

                        // The per-template downloads and the final chooser continue from here, and
                        // OPE_COMPLETED is reported at the end.
                        refreshCloudLabels(context, filePath, infos, callback);
                    } else {
                        LoadingHelper.getInstance().dismiss();
                    }
                } else {
                    LoadingHelper.getInstance().dismiss();
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                LoadingHelper.getInstance().dismiss();
                ToastUtils.show(com.syrovia.wdcloud.R.string.DzDataController_msg_error_scan_template);
                if (callback != null) {
                    callback.onTreatedResult(OPE_FAILED);
                }
            }
        });
    }

    /**
     * Active download batch, or null when none is running. Listeners compare against it to decide
     * whether their response still belongs to the current batch.
     */
    private CloudTemplateRequests sTemplateRequests;

    /**
     * One batch of template downloads into a single scan folder. waitingTemplates maps the key
     * form of each ID to the original ID, mapRequests holds the requests in flight by key, and
     * mapShownErrors records which status codes have already been shown for this batch.
     */
    protected class CloudTemplateRequests {

        final Map<String, String> waitingTemplates = new HashMap<String, String>();
        final Map<String, Request<String>> mapRequests = new HashMap<String, Request<String>>();
        final Map<String, Object> mapShownErrors = new HashMap<String, Object>();
        String filePath;
        ScanTreatedResultCallback callback;
        Context context;

        CloudTemplateRequests(Context context, String filePath, ScanTreatedResultCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
            this.context = context;
        }

        /**
         * Starts queued downloads until three are in flight or the queue is empty. For example,
         * five waiting IDs start three requests; each onFinished removes one and calls back here,
         * starting the fourth and then the fifth.
         */
        void triggerRequests() {
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                final String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);
                Map<String, String> params = new HashMap<>();
                params.put("templateID", templateID);
                Request<String> request = ApiResult.request(LoginManager.sCloudURL + "/api/template", params, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {

                    @Override
                    public void onSucceed(final Template.TemplateResult result) {
                        // A response whose templateID does not match the requested one, ignoring
                        // case, is counted as a failed download.
                        if (!DzString.equalsIgnoreCase(templateID, result.templateID)) {
                            onFinished(templateID, false);
                            return;
                        }
                        // mRequest from the listener must still be the request stored for this ID
                        // in the current batch; otherwise the response is dropped without
                        // finishing anything.
                        if (!isValid(templateID, mRequest)) {
                            return;
                        }
                        super.onSucceed(result);
                        // Saving and parsing the label file runs on a worker thread, and
                        // onFinished is called with its outcome.
                        new WorkThread() {

                            @Override
                            public void loop() {
                                boolean success = onNewCloudLabel(filePath, mRequest, result);
                                onFinished(templateID, success);
                            }
                        }.start(4);
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        synchronized (DzApplication.lock) {
                            if (!isValid(templateID, mRequest)) {
                                // A stale failure only dismisses the loading indicator when
                                // nothing is queued, and touches no batch state.
                                if (waitingTemplates.isEmpty()) {
                                    LoadingHelper.getInstance().dismiss();
                                }
                                return;
                            }
                            onFinished(templateID, false);
                            // Status codes of 90 and above are reported at most once per code and
                            // only while this batch is current, so many templates failing for the
                            // same reason show a single error. Lower codes are always passed to
                            // the base failure handling.
                            if (result.statusCode >= 90) {
                                // 同一错误码只提示一次
                                String key = Integer.toString(result.statusCode);
                                if (sTemplateRequests == CloudTemplateRequests.this
                                        && !mapShownErrors.containsKey(key)) {
                                    mapShownErrors.put(key, null);
                                    super.onFailed(result);
                                }
                            } else {
                                super.onFailed(result);
                            }
                        }
                    }
                });
                // If no request object comes back, the ID is already out of waitingTemplates and
                // is finished at once as a failed download.
                putRequest(templateID, request);
                if (request == null) {
                    onFinished(templateID, false);
                }
            }
        }

        /**
         * Requests are stored under the DzString.toKey form of the ID; an ID with an empty key is
         * not stored at all.
         */
        void putRequest(String templateID, Request<String> request) {
            final String templateKey = DzString.toKey(templateID);
            if (!TextUtils.isEmpty(templateKey)) {
                synchronized (DzApplication.lock) {
                    mapRequests.put(templateKey, request);
                }
            }
        }

        Request<String> getRequest(String templateID) {
            synchronized (DzApplication.lock) {
                return mapRequests.get(DzString.toKey(templateID));
            }
        }

        /**
         * True when the ID is already running or queued in this batch, so a repeated ID in a later
         * list is not fetched twice.
         */
        boolean contains(String templateID) {
            final String templateKey = DzString.toKey(templateID);
            synchronized (DzApplication.lock) {
                return mapRequests.containsKey(templateKey)
                        || waitingTemplates.containsKey(templateKey);
            }
        }

        /**
         * A response is valid only while this object is still the active batch and the stored
         * request for the ID is the same object that produced it.
         */
        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests != this) return false;
                return (getRequest(templateID) == request);
            }
        }

        /**
         * Returns false when there is no active batch or the ID is not in flight, and true when
         * this is a stale batch or when this call drained the batch. Finishing an ID frees a slot,
         * so the next queued ID is started before the emptiness check.
         */
        boolean onFinished(String templateID, boolean success) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests == null) return false;
                if (sTemplateRequests != this) return true;
                String templateKey = DzString.toKey(templateID);
                if (!mapRequests.containsKey(templateKey)) return false;
                mapRequests.remove(templateKey);
                triggerRequests();
                // The chooser appears once nothing is running and nothing is waiting, whether the
                // last download to finish succeeded or failed.
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    // The batch is cleared before indexing, so later responses from it fail
                    // isValid and a new scan starts a fresh batch.
                    sTemplateRequests = null;

                    // Indexes the scan folder into this manager's own label list on a worker
                    // thread; this sets the loading stage, so getLabels below waits for that
                    // index.
                    loadLabelInfos(filePath);
                    LoadingHelper.getInstance().dismiss();

                    // The chooser is built later on the main handler, outside this synchronized
                    // block, so the wait inside getLabels does not run while the lock is held.
                    ViewHandlers.getMainHandler().post(new Runnable() {

                        @Override
                        public void run() {
                            // The chooser lists templates, so each scanned label is handed over as one.
                            List<com.syrovia.cloud.template.WdLabelTemplate> templates = new java.util.ArrayList<>();
                            // A null label list is treated as empty, which shows the chooser with
                            // no templates.
                            for (LabelInfo label : DzCollectionsUtils.ensureInstance(getLabels())) {
                                com.syrovia.cloud.template.WdLabelTemplate template = new com.syrovia.cloud.template.WdLabelTemplate();
                                // The template ID is the label file name without its extension,
                                // which for downloaded labels is the cloud template ID used in
                                // onNewCloudLabel.
                                template.templateID = DzFile.fileNameWithoutExt(label.fileName);
                                template.templateName = label.labelName;
                                template.internationalName = label.internationalName;
                                template.templateWidth = label.labelWidth;
                                template.templateHeight = label.labelHeight;
                                template.direPath = filePath;
                                templates.add(template);
                            }
                            new DzChooseTemplateUtil(DzContext.getActivity(context), templates, filePath, new DzChooseTemplateUtil.OnClickListener() {

                                @Override
                                public void onDownload(List<com.syrovia.cloud.template.WdLabelTemplate> selectedLabelInfos) {
                                    // An empty selection closes with no copy and no callback.
                                    if (!DzArrays.isEmptyCollection(selectedLabelInfos)) {
                                        List<String> fileList = DzFile.listFilesWithPattern(filePath, "");
                                        for (com.syrovia.cloud.template.WdLabelTemplate info : selectedLabelInfos) {
                                            String title = info.templateID;
                                            for (String file : fileList) {
                                                // Every file in the scan folder whose name starts
                                                // with the selected template ID is copied into the
                                                // local label path; copies ending in .wdfx are also
                                                // recorded as opened labels.
                                                if (DzString.startsWith(file, title)) {
                                                    String fromFile = filePath + file;
                                                    String toFile = FilePathManager.sLocalPath + file;
                                                    DzFile.copy(fromFile, toFile);
                                                    if (DzString.endsWith(file, ".wdfx")) {
                                                        OpenedLabels.onLabelOpened(toFile);
                                                    }
                                                }
                                            }
                                        }

                                        // The local label index is reloaded after all copies
                                        // finish so it picks up the new files.
                                        LabelsManager.sLocalLabels.loadLabelInfos(FilePathManager.sLocalPath);
                                        ToastUtils.show(com.syrovia.wdcloud.R.string.msg_download_ok_scan_template);
                                        if (callback != null) {
                                            callback.onTreatedResult(OPE_COMPLETED);
                                        }
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    // Cancelling also reports OPE_COMPLETED, so the caller cannot
                                    // tell it apart from a finished download by the code alone.
                                    if (callback != null) {
                                        callback.onTreatedResult(OPE_COMPLETED);
                                    }
                                }
                            }).show();
                        }
                    });
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Queues the listed template IDs and starts downloading. If a batch is already running, the
     * new IDs join it and the running batch keeps its own context, folder and callback.
     */
    private void refreshCloudLabels(final Context context, final String filePath, final List<Scan.TemplateResultInfo> templates, final ScanTreatedResultCallback callback) {
        synchronized (DzApplication.lock) {
            // Holding the lock across creation, queueing and triggering keeps listeners from
            // seeing a half-filled batch.
            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(context, filePath, callback);
            }
            if (!DzArrays.isEmptyCollection(templates)) {
                for (Scan.TemplateResultInfo ti : templates) {
                    if (!sTemplateRequests.contains(ti.templateID)) {
                        sTemplateRequests.waitingTemplates.put(DzString.toKey(ti.templateID), ti.templateID);
                    }
                }
            }
            // An empty batch, with nothing waiting and nothing running, means the scan gave nothing
            // to fetch. It is reported as an error but still completes the callback.
            if (sTemplateRequests.waitingTemplates.isEmpty() && sTemplateRequests.mapRequests.isEmpty()) {
                sTemplateRequests = null;
                LoadingHelper.getInstance().dismiss();
                ToastUtils.show(com.syrovia.wdcloud.R.string.DzDataController_msg_error_scan_template);
                if (callback != null) {
                    callback.onTreatedResult(OPE_COMPLETED);
                }
                return;
            }
            // Called while the lock is still held, so the first three requests are registered
            // before any response can check isValid.
            sTemplateRequests.triggerRequests();
        }
    }

    /**
     * Writes one downloaded template into the scan folder as a .wdfx file and checks that it loads
     * and saves as a label. Returns false when the batch is gone or replaced, the path is outside
     * the folder, or loading or saving fails.
     */
    private boolean onNewCloudLabel(String filePath, Request<String> request, Template.TemplateResult info) {
        String fileName = null;
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) return false;
            if (!sTemplateRequests.isValid(info.templateID, request)) return false;
            // The file name is built only while the request is confirmed as current; the template
            // ID comes from the response.
            fileName = filePath + info.templateID + ".wdfx";
        }
        // A template ID that would resolve outside filePath, such as one containing .. segments,
        // is refused before anything is written.
        if (!isInsideFolder(filePath, fileName)) {
            return false;
        }
        DzFile.saveString(fileName, info.templateContent);
        LabelViewSettings envManager = new LabelViewSettings(false);
        LabelControl scan = LabelControl.loadLabel(fileName, envManager);
        LabelsManager.checkFontsFromLabelControl(scan);
        // A file that does not load as a label or fails to save is deleted so the scan folder
        // indexes only usable labels.
        if (scan == null || !scan.save()) {
            DzFile.delete(fileName);
            return false;
        }
        // Validity is checked again because the batch may have been replaced while the file was
        // being written and parsed.
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) return false;
            return sTemplateRequests.isValid(info.templateID, request);
        }
    }


    /**
     * Compares canonical paths and requires the target to lie strictly below the base. For
     * example, base /data/scan and target /data/scan/abc give prefix /data/scan/ and return true,
     * while /data/scanx/abc or /data/scan itself return false. Any IOException counts as outside.
     */
    private static boolean isInsideFolder(String basePath, String path) {
        try {
            String base = new File(basePath == null ? "" : basePath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix) && target.length() > prefix.length();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only STAGE_LOADING blocks readers; a never-loaded manager counts as ready and returns its
     * empty list.
     */
    private static final int STAGE_INIT = 0; // 初始化，还没有加载工作空间里面的设计列表
    private static final int STAGE_LOADING = 1; // 正在加载工作空间里面的设计列表
    private static final int STAGE_READY = 2; // 已经加载工作空间里面的设计列表，可以获取设计列表

    protected volatile int mInitStage = STAGE_INIT;

    public boolean isReady() { return mInitStage != STAGE_LOADING; }

    /**
     * Polls every 50 ms while a load runs; an interrupt or any other throwable ends the wait
     * early, so callers can then read the previous index.
     */
    public void waitReady() {
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    /**
     * Current index state, replaced together under the lock when a load finishes. mMapLabels is
     * keyed by the DzString.toKey form of each file name.
     */
    protected String mBasePath = "";
    protected LabelInfos mLabelInfos = new LabelInfos();
    protected Map<String, LabelInfo> mMapLabels = new HashMap<String, LabelInfo>();

    /**
     * 获取标签信息列表
     */
    public List<LabelInfo> getLabels() {
        // Blocks until any load in progress has published, then returns the list object held by
        // the current index.
        waitReady();
        synchronized (DzApplication.lock) {
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    /**
     * 获取标签基本信息列表
     */
    public LabelInfos getLabelInfos() {
        waitReady();
        synchronized (DzApplication.lock) {
            return mLabelInfos;
        }
    }

    /**
     * 加载标签信息列表
     */
    public boolean loadLabelInfos(String basePath) {
        // An empty basePath starts nothing and leaves the stage unchanged; true is returned in
        // every case.
        if (!TextUtils.isEmpty(basePath)) {
            final String basePath_ = DzFile.getSafePath(basePath);
            DzFile.ensureDirExist(basePath_);
            // The stage is set before the worker starts, so a getLabels call right after this one
            // waits for the new index rather than reading the old one.
            mInitStage = STAGE_LOADING;
            new WorkThread() {

                @Override
                public void loop() {
                    // Reads the saved Labels.bin index; a missing or unreadable index becomes an
                    // empty one and every label file is then found by the directory scan below.
                    LabelInfos labelInfos = LabelInfos.parse(
                            DzFile.loadString(basePath_ + "Labels.bin"), LabelInfos.class);
                    if (labelInfos == null) {
                        labelInfos = new LabelInfos();
                    }
                    if (labelInfos.items == null) {
                        labelInfos.items = new DzArrayList<LabelInfo>();
                    }
                    boolean needSave = false;
                    // Indexes with a fileVersion below 1.3 have every entry reloaded from its
                    // file.
                    boolean checkFileTime = DzString.compareTo(labelInfos.fileVersion,
                            "1.3") < 0;
                    Map<String, LabelInfo> mapLabels = new HashMap<String, LabelInfo>();
                    // Walks backwards so removing by index does not skip entries; a duplicate file
                    // name keeps the entry nearest the end of the list and drops the earlier ones.
                    for (int i = labelInfos.items.size() - 1; i >= 0; i--) {
                        LabelInfo labelInfo = labelInfos.items.get(i);
                        if (labelInfo == null || TextUtils.isEmpty(labelInfo.fileName)
                                || mapLabels.containsKey(DzString.toKey(labelInfo.fileName))) {
                            labelInfos.items.remove(i);
                            needSave = true;
                            continue;
                        }
                        File labelFile = new File(basePath_ + labelInfo.fileName);
                        if (!labelFile.exists()) {
                            // An entry whose file is missing is dropped when it has no
                            // labelVersion; otherwise it stays listed with labelVersionL cleared,
                            // and it is left out of the file-name map.
                            if (TextUtils.isEmpty(labelInfo.labelVersion)) {
                                labelInfos.items.remove(i);
                                needSave = true;
                            } else if (!TextUtils.isEmpty(labelInfo.labelVersionL)) {
                                labelInfo.labelVersionL = null;
                                needSave = true;
                            }
                            continue;
                        }
                        // An entry is reloaded from its file when the modified time or size
                        // differs from the index; if that reload fails, the entry is dropped.
                        if (checkFileTime || labelInfo.lastModified != labelFile.lastModified()
                                || labelInfo.fileSize != labelFile.length()) {
                            if (!LabelsManager.loadLabelInfo(labelInfo, labelFile)) {
                                labelInfos.items.remove(i);
                                needSave = true;
                                continue;
                            }
                            needSave = true;
                        }
                        // Older entries may lack these fields, so defaults are filled in: Normal
                        // orientation, Gap gap type, and a printDarkness of 0 becomes 255.
                        if (labelInfo.orientation == null) {
                            labelInfo.orientation = DzBitmap.Direction.Normal;
                            needSave = true;
                        }
                        if (labelInfo.gapType == null) {
                            labelInfo.gapType = GapType.Gap;
                            needSave = true;
                        }

                        if (labelInfo.printDarkness == 0) {
                            labelInfo.printDarkness = 255;
                            needSave = true;
                        }
                        mapLabels.put(DzString.toKey(labelInfo.fileName), labelInfo);
                    }
                    // Any .wdfx file on disk without an index entry is read and appended, so files
                    // added outside the index still appear.
                    List<String> files = DzFile.listFilesWithPattern(basePath_,
                            "*.wdfx");
                    if (files != null) {
                        for (String file : files) {
                            LabelInfo labelInfo = mapLabels.get(DzString.toKey(file));
                            if (labelInfo != null) {
                                continue;
                            }
                            File labelFile = new File(basePath_ + file);
                            labelInfo = new LabelInfo(null);
                            if (!LabelsManager.loadLabelInfo(labelInfo, labelFile)) {
                                continue;
                            }
                            labelInfos.items.add(labelInfo);
                            mapLabels.put(DzString.toKey(labelInfo.fileName), labelInfo);
                            needSave = true;
                        }
                    }
                    // The sorted list is a new DzArrayList, so the published list is a different
                    // object from the one read from disk.
                    DzArrayList<LabelInfo> items = new DzArrayList<LabelInfo>();
                    items.addAll(labelInfos.items);
                    items.sort(LabelsManager.LabelInfoComparator);
                    labelInfos.items = items;
                    if (!DzString.equals(labelInfos.fileVersion, "1.3")) {
                        labelInfos.fileVersion = "1.3";
                        needSave = true;
                    }
                    // Entries with a blank template field get their template ID read from the
                    // label file when the file exists.
                    if (!DzCollectionsUtils.isEmpty(labelInfos.items)) {
                        for (LabelInfo labelInfo : labelInfos.items) {
                            if (labelInfo != null && DzString.isTrimEmpty(labelInfo.template)) {
                                File labelFile = new File(basePath_ + labelInfo.fileName);
                                if (DzFile.exists(labelFile)) {
                                    LabelsManager.loadLabelTemplateId(labelInfo, labelFile);
                                }
                            }
                        }
                    }
                    // All three fields and the stage are published in one locked step, so readers
                    // never see a new list with an old map or path.
                    synchronized (DzApplication.lock) {
                        mBasePath = basePath_;
                        mLabelInfos = labelInfos;
                        mMapLabels = mapLabels;
                        mInitStage = STAGE_READY;
                    }
                    // The index is written back only when a change was made during this load.
                    if (needSave) {
                        saveLabelInfos();
                    }
                }
            }.start(4);
        }

        return true;
    }

    /**
     * Coalesces saves: while a save is pending, further calls do nothing, and the single write
     * runs on the main handler 100 ms later with the state current at that moment.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {

                    @Override
                    public void run() {
                        waitReady();
                        String basePath = null;
                        String data = null;
                        synchronized (DzApplication.lock) {
                            // The pending marker is cleared under the lock before the path and
                            // data are read, so a call during the write schedules another save.
                            mAutoSaveRunnable = null;
                            basePath = mBasePath;
                            data = mLabelInfos.toString();
                        }
                        if (!TextUtils.isEmpty(basePath)) {
                            // Writes the string form of mLabelInfos to Labels.bin in the current
                            // base path; an empty base path skips the write.
                            DzFile.saveString(basePath + "Labels.bin", data);
                        }
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    protected Runnable mAutoSaveRunnable;



}
