/*
 * Handles scanned text by decoding it with ScanURL.decode, then either sending it to a Bluetooth
 * printer, reporting a scan-login, or downloading a cloud template list and showing a picker. It
 * also keeps an on-disk index of label templates (Labels.bin plus the *.wdfx files in one
 * directory), rebuilt on a worker thread and published under DzApplication.lock. The
 * CloudTemplateRequests batch downloads templates by ID, with at most three in flight, then
 * reloads the index and shows ScanTemplateView. Results reach callers as OPE_* codes through
 * ScanTreatedResultCallback, and onScanOK must run first because it stores the decoded URL and
 * activity that later calls read.
 */
package com.syrovia.cloud.scan;

import android.content.Context;
import android.text.TextUtils;

import app.ids.StringIds;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.cloud.template.WdLabelTemplates;
import com.syrovia.cloud.view.ScanTemplateView;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.WorkThread;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.FileUtils;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import com.syrovia.scanurl.ScanLoginURL;
import com.syrovia.scanurl.PrinterURL;
import com.syrovia.scanurl.ScanURL;
import com.syrovia.scanurl.TemplateURL;
import com.syrovia.scanurl.RibbonURL;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.observe.ItemCollection;

import app.storage.AppPaths;

import permission.PermissionRequest;

import bluetooth.BluetoothPermissions;

/**
 * 扫描管理类。
 */
public class ScanManager {

    /**
     * Compared with the fileVersion stored in Labels.bin; an older or different value makes the
     * loader rewrite the index with this version.
     */
    public static final String FileVersion = "1.3";
    /**
     * Name of the index file, resolved against the label directory held in mBasePath.
     */
    public static final String fnLabels = "Labels.bin";
    /**
     * Result codes passed to ScanTreatedResultCallback.onTreatedResult; one scan can report
     * several of them in sequence.
     */
    public static final int OPE_TREATED_NOT_SUOOPROT_TEMPLATE = 12;
    public static final int OPE_TREATED_FOR_SCAN_LOGIN = 10;
    public static final int OPE_COMPLETED = 5;
    public static final int OPE_FAILED = 4;
    public static final int OPE_SUCCESS = 3;
    public static final int OPE_TREATED = 1;
    public static final int OPE_NOTTREATED = 0;

    /**
     * Shared instance; the static mActivity and the static batch state mean callers are expected
     * to go through this one object.
     */
    public static final ScanManager sScanManger = new ScanManager();
    private CloudTemplateRequests sTemplateRequests;

    public static void init(Context context) {
    }

    public static void fini() {
    }

    private final Comparator<WdLabelTemplate> LabelInfoComparator = new Comparator<WdLabelTemplate>() {
        @Override
        public int compare(WdLabelTemplate lhs, WdLabelTemplate rhs) {
            // Lower userTemplateFlag sorts first, e.g. 0 before 1; equal flags fall back to the
            // template name ignoring case, with null names handled by compareNullableIgnoreCase.
            if (lhs.userTemplateFlag != rhs.userTemplateFlag)
                return lhs.userTemplateFlag - rhs.userTemplateFlag;

            return StringUtils.compareNullableIgnoreCase(lhs.templateName, rhs.templateName);
        }
    };

    /**
     * 0 before any load, 1 while loadLabelInfos' worker runs, 2 once its results are published;
     * only 1 counts as not ready.
     */
    protected volatile int mInitStage = 0;

    protected String mBasePath = "";
    protected WdLabelTemplates mLabelInfos = new WdLabelTemplates();
    /**
     * Keys are upper-cased file names, so lookups ignore case; it holds only templates whose file
     * exists on disk.
     */
    protected Map<String, WdLabelTemplate> mMapLabels = new HashMap<String, WdLabelTemplate>();

    private ScanURL scanURL;
    /**
     * Static, so the picker shown after a download uses whichever activity the latest onScanOK
     * call passed in.
     */
    private static CmActivity mActivity;

    /**
     * 是否初始化OK。
     *
     * @return boolean 返回 true 表示初始化OK
     */
    public boolean isReady() {
        // A manager that was never loaded (stage 0) counts as ready, so waitReady returns at once
        // rather than blocking forever.
        return mInitStage != 1;
    }

    /**
     * 加载标签信息。
     *
     * @param labelPath String 标签保存路径
     * @return boolean 总是返回 true
     */
    public boolean loadLabelInfos(String labelPath) {
        // An empty path skips loading entirely and leaves the stage unchanged.
        if (!TextUtils.isEmpty(labelPath)) {
            String basePath = FileUtils.appendSeparator(labelPath);
            FileUtils.ensureDirExists(basePath);

            // Set before the thread starts so any getLabels call made right after this returns
            // waits for the new index instead of reading the old one.
            mInitStage = 1;

            new WorkThread() {
                @Override
                public void loop() {
                    // 开始装载。

                    WdLabelTemplates labelInfos = Base.parse(FileUtils.readFileText(basePath + fnLabels), WdLabelTemplates.class);
                    if (labelInfos == null) {
                        labelInfos = new WdLabelTemplates();
                    }
                    if (labelInfos.items == null) {
                        labelInfos.items = new DzArrayList<WdLabelTemplate>();
                    }

                    // A stored version below 1.3, or none at all if compareNullable orders null
                    // first, forces a rewrite even when no entry changes.
                    boolean needSave = StringUtils.compareNullable(labelInfos.fileVersion, FileVersion) < 0;
                    Map<String, WdLabelTemplate> mapLabels = new HashMap<String, WdLabelTemplate>();

                    // Walks backwards so removing index i does not shift entries not yet visited.
                    for (int i = labelInfos.items.size() - 1; i >= 0; --i) {
                        WdLabelTemplate template = labelInfos.items.get(i);
                        // Null entries, entries without a file name and later duplicates of an
                        // upper-cased file name are dropped, and the index is marked for saving.
                        if (template == null || TextUtils.isEmpty(template.fileName()) || mapLabels.containsKey(StringUtils.upperKey(template.fileName()))) {
                            needSave = true;
                            labelInfos.items.remove(i);
                            continue;
                        }

                        // An entry whose file is missing is kept only when it has a
                        // templateVersion; it stays in items but is not put into the map.
                        if (new File(basePath + template.fileName()).exists()) {
                            mapLabels.put(StringUtils.upperKey(template.fileName()), template);
                        } else if (TextUtils.isEmpty(template.templateVersion)) {
                            needSave = true;
                            labelInfos.items.remove(i);
                        }
                    }

                    // Adds every .wdfx file in the directory that the index did not list, loading
                    // its metadata from the file itself.
                    ArrayList<String> fileList = FileUtils.listFilesMatching(basePath, "*.wdfx");
                    if (fileList != null) {
                        for (String fp : fileList) {
                            if (mapLabels.containsKey(StringUtils.upperKey(fp))) continue;

                            WdLabelTemplate template = WdLabelTemplateCache.loadWdLabelTemplateByFilePath(basePath + fp);
                            if (template == null) continue;

                            needSave = true;
                            labelInfos.items.add(template);

                            mapLabels.put(StringUtils.upperKey(template.fileName()), template);
                        }
                    }

                    // Sorting into a fresh list leaves the list being built out of the published
                    // index until the swap below.
                    DzArrayList<WdLabelTemplate> labels = new DzArrayList<WdLabelTemplate>();

                    labels.addAll(labelInfos.items);
                    labels.sort(LabelInfoComparator);
                    labelInfos.items = labels;

                    if (!StringUtils.equalsNullable(labelInfos.fileVersion, FileVersion)) {
                        needSave = true;
                        labelInfos.fileVersion = FileVersion;
                    }

                    // Path, index and map are swapped together under the shared lock, and the
                    // stage moves to 2 only once all three are set.
                    synchronized (DzApplication.lock) {
                        mBasePath = basePath;
                        mLabelInfos = labelInfos;
                        mMapLabels = mapLabels;

                        mInitStage = 2;
                    }

                    // Saving after publishing matters because the save runnable waits for
                    // readiness and serialises mLabelInfos.
                    if (needSave) {
                        saveLabelInfos();
                    }
                }
            }.start(4);
        }

        return true;
    }

    /**
     * Non-null while a save is pending; guarded by DzApplication.lock.
     */
    protected Runnable mAutoSaveRunnable;

    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            // Debounces saves: calls made while one is pending add nothing, so bursts of changes
            // within 100 ms produce a single write on the main thread.
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = () -> {
                    waitReady();

                    String basePath;
                    String text;

                    synchronized (DzApplication.lock) {
                        // Cleared before taking the snapshot, so a save requested after this point
                        // schedules a new write rather than being lost.
                        mAutoSaveRunnable = null;

                        basePath = mBasePath;
                        text = mLabelInfos.toString();
                    }

                    // Skipped when no directory has been loaded; the file is written outside the
                    // lock.
                    if (!TextUtils.isEmpty(basePath)) {
                        FileUtils.saveFileText(basePath + fnLabels, text);
                    }
                };

                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * 等待初始化OK。
     */
    public void waitReady() {
        // Polls every 50 ms until the loader publishes its results.
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                // An interrupt or any other throwable ends the wait, so the caller continues even
                // if loading has not finished.
                break;
            }
        }
    }

    /**
     * 获取标签列表。
     */
    public List<WdLabelTemplate> getLabels() {
        waitReady();
        synchronized (DzApplication.lock) {
            // Returns the items list held by the published index itself, not a copy; a later
            // reload replaces the index instead of changing this list.
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    public WdLabelTemplates getLabelInfos() {
        waitReady();
        synchronized (DzApplication.lock) {
            return mLabelInfos;
        }
    }

    /**
     * Writes one downloaded template to disk and returns true only if the batch and request are
     * still current both before the write and after the save. For example, basePath "/x/" and
     * templateID "abc" give "/x/abc.wdfx". The file is deleted when it cannot be loaded as a label
     * or saved.
     */
    private boolean onNewCloudLabel(String basePath, Request<String> request, Template.TemplateResult templateInfo) {
        final String tempFilePath;

        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            }

            if (!sTemplateRequests.isValid(templateInfo.templateID, request)) {
                return false;
            }

            tempFilePath = basePath + templateInfo.templateID + ".wdfx";
        }

        // Disk work runs outside the lock so other requests' callbacks are not held up by it.
        FileUtils.saveFileText(tempFilePath, templateInfo.templateContent);

        LabelControl control = LabelControl.loadLabel(tempFilePath, new LabelViewSettings(false));
        // Any fonts used by the label are requested before the label is saved.
        checkFontsFromLabelControl(control);
        if (control == null || !control.save()) {
            FileUtils.deleteFile(tempFilePath);
            return false;
        }


        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            }

            // The batch may have been replaced or finished during the disk work, so validity is
            // checked again.
            return sTemplateRequests.isValid(templateInfo.templateID, request);
        }

    }

    /**
     * Queues template IDs for download into the shared batch, creating it if needed, and starts
     * requests. If nothing is queued or in flight, it reports OPE_COMPLETED straight away after a
     * toast.
     */
    private void refreshCloudLabels(Context context, String filePath, List<Scan.TemplateResultInfo> templates,
            ScanTreatedResultCallback callback) {
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                // An existing batch keeps its original context, filePath and callback; the
                // arguments of later calls are then ignored.
                sTemplateRequests = new CloudTemplateRequests(context, filePath, callback);
            }

            if (!DzArrays.isEmptyCollection(templates)) {
                for (Scan.TemplateResultInfo info : templates) {
                    // IDs already waiting or in flight are skipped, comparing upper-cased keys.
                    if (!sTemplateRequests.contains(info.templateID)) {
                        sTemplateRequests.waitingTemplates.put(StringUtils.upperKey(info.templateID), info.templateID);
                    }
                }
            }

            if (!sTemplateRequests.waitingTemplates.isEmpty() || !sTemplateRequests.mapRequests.isEmpty()) {
                sTemplateRequests.triggerRequests();
                return;
            }

            // 没有需要下载的模板。
            sTemplateRequests = null;
            // No batch remains at this point, so later callbacks from earlier requests fail
            // isValid and are ignored.
            LoadingHelper.getInstance().dismiss();
            ToastUtils.show(StringIds.DzDataController_msg_error_scan_template);
            if (callback != null) {
                callback.onTreatedResult(OPE_COMPLETED);
            }
        }
    }

    /**
     * Requests a font download for each FontControl among the label's top-level children and those
     * directly inside a TableControl; deeper nesting is not visited, and a null control does
     * nothing.
     */
    private void checkFontsFromLabelControl(LabelControl control) {
        if (control != null) {
            ItemCollection children = control.getChildren2();
            for (Object item : children.getItems()) {
                if (item instanceof FontControl) {
                    FontManager.downloadFont(((FontControl) item).getFontName());
                } else if (item instanceof TableControl) {
                    ItemCollection tableChildren = ((TableControl) item).getChildren2();
                    if (tableChildren != null) {
                        for (Object tableItem : tableChildren.getItems()) {
                            if (tableItem instanceof FontControl) {
                                FontManager.downloadFont(((FontControl) tableItem).getFontName());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports the outcome of the POST sent by onScanLoginURL.
     */
    public interface onScanLoginCallback {
        public void onSuccess();

        public void onFailed(ApiResult err);
    }

    /**
     * One download batch. It is current only while sTemplateRequests points to it, and each map is
     * keyed by upper-cased template ID.
     */
    protected class CloudTemplateRequests {
        /**
         * IDs not yet requested; the key is what triggerRequests sends, and the value keeps the
         * original spelling.
         */
        final Map<String, String> waitingTemplates = new HashMap<String, String>();
        /**
         * Requests in flight, at most three; a null value stands for a request that could not be
         * created.
         */
        final Map<String, Request<String>> mapRequests = new HashMap<String, Request<String>>();
        /**
         * Used as a set of status codes already shown for this batch; the values are always null.
         */
        final Map<String, Object> mapShownErrors = new HashMap<String, Object>();
        String filePath;
        ScanTreatedResultCallback callback;
        Context context;

        CloudTemplateRequests(Context context, String filePath, ScanTreatedResultCallback callback) {
            this.filePath = filePath;
            this.callback = callback;
            this.context = context;
        }

        boolean contains(String templateID) {
            templateID = StringUtils.upperKey(templateID);
            synchronized (DzApplication.lock) {
                return mapRequests.containsKey(templateID) || waitingTemplates.containsKey(templateID);
            }
        }

        Request<String> getRequest(String templateID) {
            synchronized (DzApplication.lock) {
                return mapRequests.get(StringUtils.upperKey(templateID));
            }
        }

        /**
         * False once this batch is no longer current, or once the ID's stored request is a
         * different one, so callbacks from stale requests change nothing.
         */
        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                return sTemplateRequests == this && getRequest(templateID) == request;
            }
        }


        final ScanManager getOwnerInstance() {
            return ScanManager.this;
        }

        /**
         * Removes a finished request and starts waiting ones. Once nothing is left, whether the
         * last result succeeded or failed, it reloads the index and shows the picker.
         */
        boolean onFinished(String templateID, boolean done) {
            synchronized (DzApplication.lock) {
                // Returns false when no batch exists, true when a newer batch has replaced this
                // one, and otherwise true only if this call emptied the batch.
                if (sTemplateRequests == null) {
                    return false;
                } else if (sTemplateRequests != this) {
                    return true;
                }

                templateID = StringUtils.upperKey(templateID);
                // A second finish for the same ID is ignored, so a slot is freed only once.
                if (!mapRequests.containsKey(templateID)) return false;

                // Freeing the slot before triggerRequests lets the next waiting ID start at once.
                mapRequests.remove(templateID);
                triggerRequests();

                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    sTemplateRequests = null;

                    // loadLabelInfos sets the stage to 1 before returning, so the getLabels call
                    // in the posted runnable waits for the reloaded index.
                    loadLabelInfos(filePath);
                    LoadingHelper.getInstance().dismiss();
                    ViewHandlers.getMainHandler().post(() -> {
                        List<WdLabelTemplate> templates = getOwnerInstance().getLabels();
                        ScanTemplateView.showScanTemplateView(mActivity, filePath, templates, (label) -> {
                            // OPE_COMPLETED is reported only when the picker returns a non-empty
                            // label; dismissing it without a choice reports nothing.
                            if (label != null && !label.isEmpty()) {
                                if (callback != null) {
                                    callback.onTreatedResult(OPE_COMPLETED);
                                }
                            }

                        });
                    });
                    return true;
                }

                return false;
            }
        }

        /**
         * Empty IDs are not stored; a null request is stored so that onFinished can find and
         * remove it.
         */
        void putRequest(String templateID, Request<String> request) {
            templateID = StringUtils.upperKey(templateID);
            if (!TextUtils.isEmpty(templateID)) {
                synchronized (DzApplication.lock) {
                    mapRequests.put(templateID, request);
                }
            }
        }

        /**
         * Callers hold DzApplication.lock while calling this. Example: 5 waiting and none in
         * flight start 3 requests, and the other 2 start one at a time as onFinished frees slots.
         */
        void triggerRequests() {
            // 同时最多 3 个请求。
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                // The upper-cased key, not the original spelling, is sent as the templateID
                // parameter.
                final String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);

                Map<String, String> params = new HashMap<String, String>();
                params.put("templateID", templateID);

                Request<String> request = ApiResult.request(WdAccountRequest.sCloudURL + "/api/template", params, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
                    @Override
                    public void onFailed(ApiResult err) {
                        synchronized (DzApplication.lock) {
                            // A stale failure is otherwise ignored, but it still clears the
                            // loading indicator when nothing is waiting.
                            if (!isValid(templateID, mRequest)) {
                                if (waitingTemplates.isEmpty()) {
                                    LoadingHelper.getInstance().dismiss();
                                }

                                return;
                            }

                            // The slot is freed before the error is shown; if this emptied the
                            // batch, sTemplateRequests is already null below, so a code of 90 or
                            // more is not shown.
                            onFinished(templateID, false);

                            // Codes of 90 and above are shown at most once per batch per code (two
                            // failures with the same code show one message); lower codes are shown
                            // every time.
                            if (err.statusCode >= 90) {
                                String mapKey = Integer.toString(err.statusCode);

                                if (sTemplateRequests == CloudTemplateRequests.this && !mapShownErrors.containsKey(mapKey)) {
                                    mapShownErrors.put(mapKey, null);
                                    super.onFailed(err);
                                }
                            } else {
                                super.onFailed(err);
                            }
                        }
                    }

                    @Override
                    public void onSucceed(Template.TemplateResult result) {
                        // A reply for a different ID is counted as a failed download for the
                        // requested one.
                        if (!StringUtils.equalsLoose(templateID, result.templateID)) {
                            onFinished(templateID, false);
                            return;
                        }

                        // Stale replies are dropped without freeing a slot, since their batch is
                        // no longer current.
                        if (!isValid(templateID, mRequest)) return;
                        super.onSucceed(result);

                        // Writing and saving the label runs on a worker thread, and onFinished is
                        // called after it whatever the outcome.
                        new WorkThread() {
                            @Override
                            public void loop() {
                                boolean done = getOwnerInstance().onNewCloudLabel(filePath, mRequest, result);
                                onFinished(templateID, done);
                            }
                        }.start(4);
                    }
                });

                // A null request is finished at once as a failed download.
                putRequest(templateID, request);
                if (request == null) {
                    onFinished(templateID, false);
                }
            }
        }
    }

    /**
     * Same as the four-argument form with closeActivity true, which skips the app check for
     * template URLs.
     */
    public void onScanOK(CmActivity activity, String text, ScanTreatedResultCallback callback) {
        onScanOK(activity, text, true, callback);
    }

    public void onScanTemplateURL(String templateUrl, ScanTreatedResultCallback callback) {
        // An empty URL reports OPE_FAILED; a missing scan account further down returns with no
        // callback at all.
        if (StringUtils.isEmpty(templateUrl)) {
            if (callback != null) {
                callback.onTreatedResult(OPE_FAILED);
            }
        } else {
            WdAccount account = WdAccountConfiguration.getWdScanURLAccount();
            if (account == null || account.accountInfo == null) return;

            account.cleanLabelTemplateCache();

            // Every file in the scan account's directory is deleted before the new list is
            // downloaded.
            String path = FileUtils.appendSeparator(
                    AppPaths.ROOT_DIR + account.accountInfo.direPath);
            ArrayList<String> fileList = FileUtils.listFilesMatching(path, "");
            if (fileList != null) {
                for (String fp : fileList) {
                    FileUtils.deleteFile(path + fp);
                }
            }

            // The list is fetched with the global ID of the URL last decoded by onScanOK; from
            // onScanOK this is the same value as templateUrl.
            WdAccountConfiguration.getWdScanURLAccount().downloadScanURLLabelTemplateList(scanURL.mGlobalID, success -> {
                if (!success) {
                    if (callback != null) {
                        callback.onTreatedResult(OPE_FAILED);
                    }
                } else {
                    // OPE_SUCCESS is reported before the picker is shown, and OPE_COMPLETED
                    // follows only if a non-empty label is chosen.
                    List<WdLabelTemplate> templates = WdAccountConfiguration.getWdScanURLAccount().shownLabelTemplateList();
                    if (templates != null) {
                        if (callback != null) {
                            callback.onTreatedResult(OPE_SUCCESS);
                        }

                        // Loading is dismissed and the picker shown on the main thread, using the
                        // activity stored by the latest onScanOK.
                        ViewHandlers.getMainHandler().post(() -> {
                            LoadingHelper.getInstance().dismiss();
                            final String tempPath = FileUtils.appendSeparator(
                                    AppPaths.ROOT_DIR + WdAccountConfiguration.getWdScanURLAccount().accountInfo.direPath);
                            ScanTemplateView.showScanTemplateView(mActivity, tempPath, templates, (label) -> {
                                if (label != null && !label.isEmpty()) {
                                    if (callback != null) {
                                        callback.onTreatedResult(OPE_COMPLETED);
                                    }
                                }
                            });
                        });
                    } else {
                        if (callback != null) {
                            callback.onTreatedResult(OPE_FAILED);
                        }
                    }
                }
            });
        }
    }

    public void onScanLoginURL(onScanLoginCallback callback) {
        // Needs a URL decoded by an earlier onScanOK; otherwise it returns without calling back.
        if (scanURL == null) return;
        Scan.ScanLoginInfo loginInfo = new Scan.ScanLoginInfo();
        loginInfo.app = scanURL.mAPP;
        loginInfo.slID = scanURL.mGlobalID;
        // The login ID comes from the remote account, so that account and its accountInfo must
        // already exist.
        loginInfo.loginID = WdAccountConfiguration.getWdRemoteAccount().accountInfo.shownLoginId();
        ApiResult.request(WdAccountRequest.sCloudURL + "/api/sl/", loginInfo, RequestMethod.POST, Scan.ScanLoginInfo.class, new ApiResult.Listener<Scan.ScanLoginInfo>() {
            @Override
            public void onFailed(ApiResult err) {
                super.onFailed(err);
                if (callback != null) {
                    callback.onFailed(err);
                }
            }

            @Override
            public void onSucceed(Scan.ScanLoginInfo result) {
                super.onSucceed(result);
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public interface ScanTreatedResultCallback {
        public void onTreatedResult(int ope);
    }

    public void onScanOK(CmActivity activity, String text, boolean closeActivity, ScanTreatedResultCallback callback) {
        // An array so the permission lambda can assign to it. A RibbonURL gets no callback, and
        // any other text, including text that decodes to null, reports OPE_NOTTREATED.
        int[] ope = {OPE_NOTTREATED};
        // Both values are kept for later calls: the picker uses mActivity, and onScanTemplateURL
        // and onScanLoginURL read scanURL.
        mActivity = activity;
        scanURL = ScanURL.decode(text);
        if (scanURL instanceof PrinterURL) {


            List<String> perms = new ArrayList<String>();

            perms.add(BluetoothPermissions.connectPermission());
            perms.add(BluetoothPermissions.scanPermission());

            // The callback fires only after the permission result: OPE_FAILED if any permission is
            // denied, otherwise the outcome of sending the scanned text to the printer.
            PermissionRequest.with(activity).permissions(perms).request((granted, denied) -> {
                if (denied.isEmpty()) {
                    boolean success = BluetoothPrinter.getInstance().sendData(
                            text, (state, param) -> {
                                switch (state) {
                                    case Start: {
                                        ToastUtils.show(StringIds.DzDataController_printer_state_connecting);
                                        break;
                                    }

                                    case Cancelled:
                                    case Timeout: {
                                        ToastUtils.show(StringIds.DzDataController_message_printer_connect_failed);
                                        break;
                                    }

                                    default:
                                        break;
                                }
                            });
                    if (!success)
                        ToastUtils.show(StringIds.DzDataController_message_printer_connect_failed);
                    // OPE_TREATED means sendData accepted the text; connection progress shows up
                    // later only as toasts.
                    ope[0] = success ? OPE_TREATED : OPE_FAILED;
                    if (callback != null) {
                        callback.onTreatedResult(ope[0]);
                    }
                } else {
                    if (callback != null) {
                        callback.onTreatedResult(OPE_FAILED);
                    }
                }

            });
        } else if (scanURL instanceof ScanLoginURL) {
            if (callback != null) {
                callback.onTreatedResult(OPE_TREATED_FOR_SCAN_LOGIN);
            }
        } else if (scanURL instanceof RibbonURL) {
            // 此类扫描结果不作处理。

        } else if (scanURL instanceof TemplateURL) {
            //手机扫描模板URL。
            final String curApp = ResourceUtils.getString(StringIds.app_no);
            // The app check runs only when closeActivity is false; a template for another app then
            // reports OPE_TREATED_NOT_SUOOPROT_TEMPLATE.
            if (!closeActivity && !StringUtils.equalsNullable(curApp, scanURL.mAPP)) {
                if (callback != null) {
                    callback.onTreatedResult(OPE_TREATED_NOT_SUOOPROT_TEMPLATE);
                }
            } else {
                // The caller receives OPE_TREATED at once and then the download results from
                // onScanTemplateURL.
                if (callback != null) {
                    callback.onTreatedResult(OPE_TREATED);
                }
                onScanTemplateURL(scanURL.mGlobalID, callback);
            }
        } else {
            if (callback != null) {
                callback.onTreatedResult(ope[0]);
            }
        }
    }
}
