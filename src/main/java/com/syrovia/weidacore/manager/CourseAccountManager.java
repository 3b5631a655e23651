/*
 * Keeps a local index of course-account label templates in step with a cloud template service. A
 * worker thread loads the index file Labels.bin from the template folder, checks it against the
 * .wdfx files on disk, and publishes it as a sorted list (mLabelInfos) plus a map keyed by file
 * name (mMapLabels); mInitStage tracks whether that load is still running. When the shared
 * instance finishes loading, it asks the server for the template version list, merges that list
 * into the index, and deletes local files the server no longer lists. It then queues downloads of
 * missing or outdated templates in a CloudTemplateRequests group that keeps at most three requests
 * in flight. Each downloaded template is written, parsed, saved and folded back into the index;
 * piLabelChanged broadcasts every change, a debounced save rewrites the index, and
 * DzApplication.lock guards all shared state.
 */
package com.syrovia.weidacore.manager;

import com.syrovia.editor.label.manager.LabelViewSettings;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.font.FontManager;
import com.syrovia.cloud.label.Template;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzCollectionsUtils;
import com.syrovia.common.DzDirectory;
import com.syrovia.common.DzFile;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ProcessIntent;
import com.syrovia.common.WorkThread;
import com.syrovia.editor.label.control.ContainerControl;
import com.syrovia.editor.label.control.FontControl;
import com.syrovia.editor.label.control.LabelControl;
import com.syrovia.editor.label.control.TableControl;
import com.syrovia.editor.label.manager.EnvironmentManager;
import com.syrovia.editor.label.manager.FilePathManager;
import com.syrovia.manager.IDzManager;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.wdcloud.R;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseAccountManager implements IDzManager {

    /**
     * Shared instance. LabelInfo.isCourseAccount, isValid, onNewCloudList and
     * refreshCloudLabelsContent all compare a manager against it by identity, and the server-list
     * and download paths only act for it.
     */
    public static final CourseAccountManager sCourseAccountLabels = new CourseAccountManager();

    protected static List<String> mWaitDownloadFontList;

    public static class LabelInfo extends Base.CBase {
        @JSONField
        public String template;

        @JSONField
        public String fileName;

        @JSONField
        public String labelName;

        @JSONField
        public String internationalName;

        @JSONField
        public int labelFlag;

        @JSONField
        public int labelState;

        /**
         * Server version of the template, copied from the version list; it is compared with
         * labelVersionL to decide whether the local file must be downloaded again.
         */
        @JSONField
        public String labelVersion;

        /**
         * Version of the template file now on disk. A download sets it equal to labelVersion, and
         * the loader clears it when the file has gone missing.
         */
        @JSONField
        public String labelVersionL;

        @JSONField
        public float labelWidth;

        @JSONField
        public float labelHeight;

        @JSONField
        public LabelControl.GapType gapType;

        @JSONField
        public DzBitmap.Direction orientation;

        @JSONField
        public int printDarkness;

        @JSONField
        public String dataFile;

        @JSONField
        public int userTemplateFlag;

        @JSONField
        public LabelControl.LabelType labelType;

        /**
         * Modification time and size recorded at the last parse; the loader re-parses the file
         * when either no longer matches the disk. A fileSize of 0 marks a template that has never
         * been downloaded.
         */
        @JSONField
        public long lastModified;

        @JSONField
        public long fileSize;

        /**
         * Not serialized, so entries read from Labels.bin have no manager until the loader assigns
         * it; until then getFileName returns null and isCourseAccount returns false.
         */
        @JSONField(serialize = false)
        protected CourseAccountManager manager;

        public LabelInfo() {
        }

        /**
         * Used for entries created in memory (new cloud entries, newly found files and new
         * labels), which get their manager at once.
         */
        public LabelInfo(CourseAccountManager manager) {
            this.manager = manager;
        }

        /**
         * 获取所属的模板管理对象。
         *
         * @return 所属的模板管理对象。
         */
        @JSONField(serialize = false)
        public CourseAccountManager getManager() {
            return manager;
        }

        /**
         * 获取该模板文件的完整路径名。
         *
         * @return 该模板文件的路径名。
         */
        @JSONField(serialize = false)
        public String getFileName() {
            // Delegates to the manager so that the result follows the manager's current base path,
            // e.g. base path "/t/ID/" and fileName "X.wdfx" give "/t/ID/X.wdfx".
            return manager == null ? null : manager.getFileName(this);
        }

        /**
         * 指示该模板是否为熟模板。
         *
         * @return true: 熟模板；false: 生模板。
         */
        @JSONField(serialize = false)
        public boolean isCourseAccount() {
            // Identity check against the shared instance, so an entry parsed from JSON but not yet
            // given a manager reports false.
            return manager == CourseAccountManager.sCourseAccountLabels;
        }

        /**
         * 比较两个模板信息是否相等。
         *
         * @param object      需要比较的对象。
         * @return 本模板信息对象相对于指定对象的比较结果。
         */
        @Override
        public Base.CResult compareTo(Base.CBase object) {
            // Against another LabelInfo, the content part compares the full serialized text and
            // the version part compares labelVersion; union merges both parts into one CResult.
            if (object instanceof LabelInfo) {
                LabelInfo l = (LabelInfo) object;
                return union(TextUtils.equals(toString(false), l.toString(false)) ? Base.CResult.Equal : Base.CResult.ContentChanged,
                        TextUtils.equals(labelVersion, l.labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged);
            } else if (object instanceof Template.TemplateInfo) {
                // Against a server TemplateInfo, only flag, state, name, international name and
                // template ID count as content, and templateVersion is compared with labelVersion.
                Template.TemplateInfo l = (Template.TemplateInfo) object;
                return union(
                        (labelFlag == l.templateFlag
                                && labelState == l.templateState
                                && TextUtils.equals(labelName, l.templateName)
                                && TextUtils.equals(internationalName, l.internationalName)
                                && TextUtils.equals(template, l.templateID)
                        ) ? Base.CResult.Equal : Base.CResult.ContentChanged,
                        TextUtils.equals(labelVersion, l.templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged
                );
            } else {
                // Any other type counts as both content and version changed.
                return Base.CResult.BothChanged;
            }
        }

        /**
         * 获取当前系统语言下显示的标签名。
         *
         * @return 显示的标签名。
         */
        @JSONField
        public String getShownLabelName() {
            // internationalName holds segments separated by "|=|". The first segment that contains
            // the current language code is split on "=", and its second piece is the shown name.
            if (!DzString.isEmpty(internationalName)) {
                String lang = DzApplication.getActualLanguage().code;
                for (String v : internationalName.split("[|]=[|]")) {
                    if (DzString.contains(v, lang)) {
                        String[] a = DzString.split(v, "=");
                        // A matching segment without a second piece falls back to labelName rather
                        // than returning null; the method also returns labelName when no segment
                        // matches.
                        return a == null || a.length < 2 ? labelName : a[1];
                    }
                }
            }

            return labelName;
        }
    }

    /**
     * Root object of Labels.bin. fileVersion is compared with FileVersion to force every entry to
     * be re-parsed after a format change.
     */
    public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
        @JSONField
        public String fileVersion;
    }

    /**
     * One sync run for the shared account: it counts the templates to fetch, holds the IDs waiting
     * to be requested and the requests in flight, and records which error codes it has already
     * shown. A run is current only while sTemplateRequests refers to it, and each callback checks
     * that before it touches state.
     */
    protected class CloudTemplateRequests {
        /**
         * 当前的用户
         */
        String loginID;

        final String loginUserID;
        CourseAccountManager sManager;
        /**
         * New counters cover templates with no local file (fileSize <= 0) and update counters
         * cover stale ones; each refreshed counter is raised by onNewCloudLabel after a successful
         * save.
         */
        int newTemplateCount = 0;
        int newRefreshedCount = 0;
        int updateTemplateCount = 0;
        int updateRefreshedCount = 0;

        /**
         * Keyed by DzString.toKey of the template ID, with the raw ID as value; triggerRequests
         * sends the key form.
         */
        final Map<String, String> waitingTemplates = new HashMap<>(); // 针对云模板的等待请求表。

        /**
         * Requests in flight, keyed the same way. A response counts only while its Request object
         * is still the one stored here.
         */
        final Map<String, Request<String>> mapRequests = new HashMap<>();
        /**
         * Used as a set of status codes already shown in this run; the values are always null.
         */
        final Map<String, Object> mapShownErrors = new HashMap<>();

        CloudTemplateRequests(CourseAccountManager sManager, String loginUserID) {
            this.loginUserID = loginUserID;
            this.sManager = sManager;
        }

        int getTemplateCount() {
            return newTemplateCount + updateTemplateCount;
        }

        int getRefreshedCount() {
            return newRefreshedCount + updateRefreshedCount;
        }

        void triggerRequests() {
            // Caps concurrency at three. For example, with 7 IDs waiting, the first call starts 3
            // requests, and each onFinished call starts the next one until the queue is empty.
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                final String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
                // The ID is removed before the request is built, so a failed ApiResult.request
                // (null) drops that ID from the run without retrying it.
                waitingTemplates.remove(templateID);

                Map<String, String> params = new HashMap<>();
                params.put("templateID", templateID);

                // 异步地发起标签模板获取请求。
                Request<String> request = ApiResult.request(LoginManager.sCloudURL + "/api/template", params, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
                    /**
                     * 请求无错误应答时的处理。可以在这里根据获取到的数据对目标对象进行更新，但应注意更新操作应在 UI 线程中进行。
                     *
                     * @param templateResult  已获取到的数据。
                     */
                    @Override
                    public void onSucceed(Template.TemplateResult templateResult) {
                        // A response for a different template ID ends this ID as a failure, which
                        // frees its slot and lets the next waiting template start.
                        if (!DzString.equalsIgnoreCase(templateID, templateResult.templateID)) {
                            CloudTemplateRequests.this.onFinished(templateID, false);
                            return;
                        } else if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                            // A stale response from a replaced run, or from a replaced request for
                            // this ID, is ignored and does not touch the counters.
                            return;
                        } else {
                            super.onSucceed(templateResult);

                            // 新线程保存到本地
                            new WorkThread() {
                                @Override
                                public void loop() {
                                    // Writing and parsing the template runs off the callback
                                    // thread; onFinished runs only after the save attempt, so the
                                    // progress counts already include this template.
                                    boolean succeeded = onNewCloudLabel(sManager, mRequest, templateResult);
                                    CloudTemplateRequests.this.onFinished(templateID, succeeded);
                                }
                            }.start(4);
                        }
                    }

                    /**
                     * 请求有错误应答时的处理。可以在这里进行错误处理，但应注意错误处理应在 UI 线程中进行。
                     *
                     * @param result 错误结果。
                     */
                    @Override
                    public void onFailed(ApiResult result) {
                        // The whole failure path holds DzApplication.lock, so the validity check,
                        // onFinished and the error dedup map change together.
                        synchronized (DzApplication.lock) {
                            // A failure from a stale request is dropped silently; otherwise
                            // onFinished frees the slot before the error is shown.
                            if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                                return;
                            } else {
                                CloudTemplateRequests.this.onFinished(templateID, false);
                            }

                            // 状态码不小于 90 的错误，在同一组请求中只显示一次。
                            if (result == null || result.statusCode < 90) {
                                super.onFailed(result);
                            } else {
                                String statusCode = Integer.toString(result.statusCode);
                                // Codes of 90 or more are shown once per run. For example, two
                                // failures with code 120 produce one message, and a failure with
                                // code 130 still shows its own.
                                if (sTemplateRequests == CloudTemplateRequests.this && !mapShownErrors.containsKey(statusCode)) {
                                    mapShownErrors.put(statusCode, null);
                                    super.onFailed(result);
                                }
                            }
                        }
                    }
                });

                if (request != null) {
                    putRequest(templateID, request);
                }
            }
        }

        void putRequest(String templateID, Request<String> request) {
            // An ID whose key is empty is never stored, so a response to it cannot pass isValid.
            String key = DzString.toKey(templateID);
            if (!TextUtils.isEmpty(key)) {
                synchronized (DzApplication.lock) {
                    mapRequests.put(key, request);
                }
            }
        }

        Request<String> getRequest(String templateID) {
            synchronized (DzApplication.lock) {
                return mapRequests.get(DzString.toKey(templateID));
            }
        }

        boolean contains(String templateID) {
            String key = DzString.toKey(templateID);
            synchronized (DzApplication.lock) {
                // Queued and in-flight IDs both count, which stops refreshCloudLabelsContent from
                // queueing a template twice.
                return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
            }
        }

        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                // Valid only when this is still the current run, it belongs to courseAccountUserId
                // (only for the shared instance; any other manager is compared with ""), and the
                // stored request for the ID is this exact object.
                return sTemplateRequests != this ? false : DzString.equalsIgnoreCase(loginUserID,
                        sManager == sCourseAccountLabels ? courseAccountUserId : "") && getRequest(templateID) == request;
            }
        }

        /**
         * 标签模板已获取到及异步处理完毕后的处理。
         *
         * @param templateID 目标模板 ID。
         * @param succeeded    标签模板是否获取成功。
         *
         * @return 模板请求列表是否结束。
         */
        boolean onFinished(String templateID, boolean succeeded) {
            synchronized (DzApplication.lock) {
                // No current run means nothing is waiting, so the run has not ended; a different
                // current run means this one was replaced and counts as ended.
                if (sTemplateRequests == null) {
                    return false;
                } else if (sTemplateRequests != this) {
                    return true;
                }

                String key = DzString.toKey(templateID);
                // Guards against finishing the same ID twice; only the first call removes the ID
                // and moves the queue on.
                if (!mapRequests.containsKey(key)) {
                    return false;
                }

                mapRequests.remove(key);

                // The next waiting template starts before the totals are read, so the queue keeps
                // up to three requests in flight.
                triggerRequests();

                int nRefreshedCount = getRefreshedCount();
                int nTemplateCount = getTemplateCount();
                // Final summary. For example, with 8 templates and 6 refreshed, the second message
                // reports 6 done and 2 not done; the run is then cleared and WhatLabelsFinished is
                // broadcast.
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    if (nRefreshedCount >= nTemplateCount) {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_label_sync_end, nRefreshedCount));
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_end2, nRefreshedCount, nTemplateCount - nRefreshedCount));
                    }

                    sTemplateRequests = null;
                    piLabelChanged.sendBroadcast(WhatLabelsFinished);
                    return true;
                } else {
                    // A progress message appears after every fifth success, at refreshed counts 5,
                    // 10, 15 and so on.
                    if (succeeded && (getRefreshedCount() % 5) == 0) {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_msg_label_sync_ongoing, nRefreshedCount, nTemplateCount - nRefreshedCount));
                    }
                    return false;
                }
            }
        }
    }

    /**
     * Broadcast channel for the What* codes below. Added and Updated broadcasts also carry the
     * LabelInfo involved.
     */
    public final ProcessIntent piLabelChanged = new ProcessIntent();

    /**
     * WhatLabelList means the whole list was replaced or reordered; WhatLabelsFinished means a
     * sync run or a list request has ended.
     */
    public static final int WhatLabelList = 1;
    public static final int WhatLabelAdded = 2;
    public static final int WhatLabelUpdated = 3;
    public static final int WhatLabelDeleted = 4;
    public static final int WhatLabelsFinished = 10;

    /**
     * Index file name, stored directly inside the manager's base path.
     */
    public static final String fnLabels = "Labels.bin";

    /**
     * Format version of the index. When a stored file orders before it, every entry with a file on
     * disk is re-parsed on load.
     */
    public static final String FileVersion = "1.3";

    public static final String courseAccountUserId = "A6AF594E-57EB-4C22-B496-C8BDFC14D541";

    /**
     * Latest server list request. Listeners compare their own request with it, so cancelling or
     * replacing it makes older responses stale.
     */
    protected static Request<String> sCurrListRequest = null;


    /**
     * Current sync run, or null when none is active; a download callback belongs to the run only
     * while this still points to it.
     */
    protected CloudTemplateRequests sTemplateRequests;


    protected String mBasePath;
    /**
     * Volatile because waitReady polls it from other threads while the loader thread writes it.
     */
    protected volatile int mInitStage = 0; // 共三个阶段， 0 - 未初始化，1 - 初始化标签信息表，2 - 已完成初始化。
    /**
     * Account whose index is loaded. onNewCloudList and refreshCloudLabelsContent act only while
     * it equals courseAccountUserId; fini clears it.
     */
    protected static String sCourseAccountUserID = null;
    /**
     * Sorted list of entries, and the same entries keyed by DzString.toKey of the file name; loads
     * replace both together under the lock.
     */
    protected LabelInfos mLabelInfos;
    protected Map<String, LabelInfo> mMapLabels;
    /**
     * Pending debounced save, or null; while it is set, further saveLabelInfos calls add no second
     * save.
     */
    protected Runnable mAutoSaveRunnable;

    /**
     * 构造。
     */
    public CourseAccountManager() {
        mBasePath = "";
        mLabelInfos = new LabelInfos();
        mMapLabels = new HashMap<String, LabelInfo>();
    }

    /**
     * Loads the shared account's index, which then starts the server refresh once the load ends.
     */
    public static void init() {
        updateCourseAccountTemplateList();
    }

    /**
     * Runs any pending save before the state is reset, then forgets the loaded account.
     */
    public static void fini() {
        sCourseAccountLabels.closeLabelInfos();
        sCourseAccountUserID = null;
    }


    public static void updateCourseAccountTemplateList() {
        loadCourseAccountLabelInfos(courseAccountUserId);
    }

    /**
     * The account ID is recorded before the load starts, so the server refresh that follows the
     * load sees it. An empty ID unloads the index instead.
     */
    public static void loadCourseAccountLabelInfos(String emailAccount) {
        synchronized (DzApplication.lock) {
            sCourseAccountUserID = emailAccount;
        }
        if (TextUtils.isEmpty(emailAccount)) {
            sCourseAccountLabels.loadLabelInfos(null);
        } else {
            sCourseAccountLabels.loadLabelInfos(FilePathManager.sTemplatePath + emailAccount);
        }
    }

    public void loadLabelInfos(String basePath) {
        // With no path and nothing loaded this does nothing and broadcasts nothing.
        if (TextUtils.isEmpty(basePath)) {
            synchronized (DzApplication.lock) {
                if (TextUtils.isEmpty(mBasePath)) {
                    return;
                }
            }
            closeLabelInfos();
            piLabelChanged.sendBroadcast(WhatLabelList);
        } else {
            // The path is normalized before it is used, because the loader appends file names to
            // it directly.
            basePath = DzFile.getSafePath(basePath);
            DzFile.ensureDirExist(basePath);

            // Stage 1 makes isReady false, so readers block in waitReady until the worker
            // publishes stage 2.
            mInitStage = 1;
            final CourseAccountManager va = this;
            final String vBasePath = basePath;
            new WorkThread() {
                @Override
                public void loop() {
                    boolean resaved = false;
                    boolean reloaded = false;

                    // 从文件中加载内容。
                    LabelInfos labelInfos = LabelInfos.parse(DzFile.loadString(vBasePath + fnLabels), LabelInfos.class);
                    // A missing or unparsable index starts from an empty list, so the folder is
                    // rebuilt from what is on disk.
                    if (labelInfos == null) {
                        labelInfos = new LabelInfos();
                    }
                    if (labelInfos.items == null) {
                        labelInfos.items = new DzArrayList<LabelInfo>();
                    }

                    // 版本不对的，重新读取标签的版本内容
                    reloaded = DzString.compareTo(labelInfos.fileVersion, FileVersion) < 0;

                    // 遍历标签信息表，检查文件是否存在，如果不存在或读取不了其模板 ID，则删除。
                    Map<String, LabelInfo> labels = new HashMap<String, LabelInfo>();
                    // Walks backwards so that removing index i does not shift entries not yet
                    // visited.
                    for (int i = labelInfos.items.size() - 1; i >= 0; i--) {
                        LabelInfo info = labelInfos.items.get(i);
                        File f;
                        // Entries with no file name, and later duplicates of a file name already
                        // seen (compared by DzString.toKey), are dropped.
                        if (info == null
                                || TextUtils.isEmpty(info.fileName)
                                || labels.containsKey(DzString.toKey(info.fileName))) {
                            labelInfos.items.remove(i);
                            resaved = true;
                        } else if (!(f = new File(vBasePath + info.fileName)).exists()) {
                            // 对于生成未激活的模板，不校验模板ID问题。
                            if (TextUtils.isEmpty(info.labelVersion)) {
                                // A missing file with no server version cannot be downloaded
                                // again, so its entry is dropped.
                                labelInfos.items.remove(i);
                                resaved = true;
                            } else if (!TextUtils.isEmpty(info.labelVersionL)) {
                                // A missing file with a server version keeps its entry, but
                                // labelVersionL is cleared. The entry stays in the list but is
                                // left out of the map, and refreshCloudLabelsContent treats it as
                                // out of date.
                                info.labelVersionL = null;
                                resaved = true;
                            }
                        } else {
                            // Re-parses when the format version changed or the file's time or size
                            // differs from the recorded ones; a file that no longer parses loses
                            // its entry.
                            if (reloaded || info.lastModified != f.lastModified() || info.fileSize != f.length()) {
                                if (!loadLabelInfo(info, f)) {
                                    labelInfos.items.remove(i);
                                    resaved = true;
                                    continue;
                                } else {
                                    resaved = true;
                                }
                            }
                            // Fills defaults for fields an older index may lack; darkness 100 *
                            // 255 / 100 works out to 255.
                            if (info.orientation == null) {
                                info.orientation = DzBitmap.Direction.Normal;
                                resaved = true;
                            }
                            if (info.gapType == null) {
                                info.gapType = LabelControl.GapType.Gap;
                                resaved = true;
                            }
                            if (info.printDarkness == 0) {
                                info.printDarkness = 100 * 255 / 100;
                                resaved = true;
                            }
                            // Only entries whose file exists get the manager and a map slot.
                            info.manager = va;
                            labels.put(DzString.toKey(info.fileName), info);
                        }
                    }

                    // 当目标为有效的生熟模板时，遍历本地指定目录的所有 wdfx 标签文件
                    if (va != sCourseAccountLabels) {
                        // Only managers other than the shared instance adopt .wdfx files that are
                        // not yet in the index.
                        List<String> files = DzFile.listFilesWithPattern(vBasePath, "*.wdfx");
                        if (files != null) {
                            for (String fn : files) {
                                if (!labels.containsKey(DzString.toKey(fn))) {
                                    File f = new File(vBasePath + fn);
                                    LabelInfo info = new LabelInfo(CourseAccountManager.this);
                                    if (loadLabelInfo(info, f)) {
                                        labelInfos.items.add(info);
                                        labels.put(DzString.toKey(info.fileName), info);
                                        resaved = true;
                                    }
                                }
                            }
                        }
                    }

                    // Sorts a copy and swaps it in, ordered by LabelInfoComparator.
                    DzArrayList<LabelInfo> resortedItems = new DzArrayList<LabelInfo>();
                    resortedItems.addAll(labelInfos.items);
                    resortedItems.sort(LabelInfoComparator);
                    labelInfos.items = resortedItems;

                    // Stamps the current format so the next load skips the full re-parse.
                    if (!DzString.equals(labelInfos.fileVersion, FileVersion)) {
                        labelInfos.fileVersion = FileVersion;
                        resaved = true;
                    }

                    // For managers other than the shared instance, entries with a blank template
                    // ID read the ID from their file.
                    if (va != sCourseAccountLabels && !DzCollectionsUtils.isEmpty(labelInfos.items)) {
                        for (LabelInfo info : labelInfos.items) {
                            if (info != null && DzString.isTrimEmpty(info.template)) {
                                loadLabelTemplateId(info, vBasePath + info.fileName);
                            }
                        }
                    }

                    // 更新成员变量。
                    synchronized (DzApplication.lock) {
                        // Publishes path, list and map in one locked step, then marks the load
                        // done.
                        mBasePath = vBasePath;
                        mLabelInfos = labelInfos;
                        mMapLabels = labels;
                        mInitStage = 2;
                    }

                    // 重新生成完毕后，广播标签列表已更新。
                    piLabelChanged.sendBroadcast(WhatLabelList);

                    // 如果有需要重置重新保存，则保存信息表。
                    if (resaved) {
                        // Writes the index only if the walk changed anything.
                        saveLabelInfos();
                    }
                    // 如果是熟模板，再刷新远程模板列表
                    if (va == sCourseAccountLabels) {
                        // The server refresh is posted to the main handler without toasts and only
                        // for the shared instance; it waits for this load through waitReady.
                        ViewHandlers.getMainHandler().post(() -> refreshCourseAccountLabelsList(false));
                    }
                }
            }.start(4);
        }
    }

    public void closeLabelInfos() {
        // The pending save runs here synchronously under the lock; because the lock is held, its
        // waitReady returns at once, and it writes to the old base path before that path is
        // cleared.
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable != null) {
                mAutoSaveRunnable.run();
                mAutoSaveRunnable = null;
            }
            // Stage 0 counts as ready, so readers get the empty list instead of waiting.
            mInitStage = 0;
            mBasePath = "";
            mLabelInfos = new LabelInfos();
            mMapLabels.clear();
        }
    }

    public boolean isReady() {
        // Only stage 1 (loading) counts as not ready; 0 (closed) and 2 (loaded) both return true.
        return mInitStage != 1;
    }

    public void waitReady() {
        // A caller holding the lock never sees the load end, since the loader publishes it under
        // that lock, so it goes on at once.
        if (Thread.holdsLock(DzApplication.lock)) {
            return;
        }
        // 每 50 毫秒检查一次。
        while (!isReady()) {
            try {
                // Polls every 50 ms; an interrupt ends the wait early and the caller goes on.
                Thread.sleep(50);
            } catch (Throwable t) {
                break;
            }
        }
    }

    /**
     * 获取当前的市面有效标签列表。
     *
     * @return 已更新到最新状态的标签信息列表。
     */
    public List<LabelInfo> getLabels() {
        waitReady();

        synchronized (DzApplication.lock) {
            // Returns the live list object, which later loads or server merges may replace.
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    public String getFileName(LabelInfo desc) {
        String ret = null;
        if (desc != null && desc.fileName != null) {
            waitReady();

            synchronized (DzApplication.lock) {
                // Returns null for a null entry or file name; while closed the base path is empty,
                // so only the bare file name comes back.
                ret = mBasePath + desc.fileName;
            }
        }
        return ret;
    }

    public void refreshCourseAccountLabelsList(boolean needToast) {
        // Points the manager at the shared account's folder before waiting, so the request and any
        // save use that folder.
        String vBasePath = DzFile.getSafePath(FilePathManager.sTemplatePath + courseAccountUserId);
        mBasePath = vBasePath;
        sCourseAccountUserID = courseAccountUserId;
        waitReady();

        synchronized (DzApplication.lock) {
            saveLabelInfos();

            // Cancelling and clearing the old request under the lock makes its late response fail
            // the sCurrListRequest check in both listeners.
            if (sCurrListRequest != null) {
                sCurrListRequest.cancel();
                sCurrListRequest = null;
            }
            // The shared account ID is used both as the loginID parameter and as the expected
            // user.
            requestTemplateVersion(this, courseAccountUserId, courseAccountUserId, needToast);
        }
    }

    public void requestTemplateVersion(CourseAccountManager sManager, String loginID, String loginUserID, boolean needToast) {
        // 获取云模板列表。
        Map<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);
        // The listener is built before the request is stored here, so both callbacks compare
        // mRequest with sCurrListRequest to tell their own response from a superseded one.
        sCurrListRequest = ApiResult.request(LoginManager.sCloudURL + "/api/version/template", params, RequestMethod.GET, Template.TemplateInfos.class, new ApiResult.Listener<Template.TemplateInfos>() {
            /**
             * 请求无错误应答时的处理。可以在这里根据获取到的数据对目标对象进行更新，但应注意更新操作应在 UI 线程中进行。
             *
             * @param templateInfos   已获取到的数据。
             */
            @Override
            public void onSucceed(Template.TemplateInfos templateInfos) {
                // Clearing the field first means only one response per request is handled.
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;
                // Only responses for the same ID as courseAccountUserId are processed; any other
                // ID is dropped after the request is cleared.
                if (!DzString.equalsIgnoreCase(loginUserID, "A6AF594E-57EB-4C22-B496-C8BDFC14D541")) {
                    return;
                } else {
                    super.onSucceed(templateInfos);
                }

                // A result of 0 means nothing needs downloading; -1 (refused) and positive counts
                // show no message here.
                if (onNewCloudList(sManager, loginUserID, templateInfos) == 0 && needToast) {
                    ToastUtils.show(R.string.msg_label_refresh_none);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;
                if (!DzString.equalsIgnoreCase(loginUserID, "A6AF594E-57EB-4C22-B496-C8BDFC14D541")) {
                    return;
                }
                // Listeners receive WhatLabelsFinished even though no sync run started.
                piLabelChanged.sendBroadcast(WhatLabelsFinished);
                super.onFailed(result);
            }
        });

        if (sCurrListRequest != null && needToast) {
            ToastUtils.show(R.string.msg_label_refresh_now);
        }
    }

    /**
     * 新的 AS 服务器标签版本列表已返回。
     *
     * @param loginUserID      发起该请求的用户的登录ID。
     * @param templateInfos    服务器标签版本列表。
     *
     * @return >0 - 需要更新的模板数量；0 - 不需要更新；-1 - 数据异常。
     */
    protected int onNewCloudList(CourseAccountManager sManager, String loginUserID, Template.TemplateInfos templateInfos) {
        // 检查数据是否需要更新。
        if (sManager == null) {
            // -1 for a null manager or an empty user ID.
            return -1;
        }

        if (TextUtils.isEmpty(loginUserID)) {
            return -1;
        }

        String currUserID = "";
        String currUserEmail = "";
        boolean bStructChanged = false;

        // 先使用服务器版本信息覆盖本地版本信息。
        if (sManager == sCourseAccountLabels) {
            // Only the shared instance fills these values; for any other manager currUserID stays
            // "", so the check below returns -1.
            currUserID = loginUserID;
            currUserEmail = sCourseAccountUserID;
        }

        synchronized (DzApplication.lock) {
            if(!DzString.equalsIgnoreCase(loginUserID, currUserID)) {
                return -1;
            }

            // The merge runs only when the loaded account is the one the list was fetched for;
            // otherwise the method goes straight to refreshCloudLabelsContent.
            if(DzString.equalsIgnoreCase(currUserEmail, loginUserID))
            {
                // 版本记录。
                if (!DzString.equalsIgnoreCase(templateInfos.version, sManager.mLabelInfos.version)) {
                    // A new list version alone counts as a structure change, so the index is
                    // broadcast and saved.
                    sManager.mLabelInfos.version = templateInfos.version;
                    bStructChanged = true;
                }

                // 删除本地多余的模板配置文件
                deleteRedundantLocalTemplates(sManager, loginUserID, templateInfos);

                // 用服务器信息更新模板列表。
                Map<String, LabelInfo> newItems = new HashMap<String, LabelInfo>();
                if (templateInfos.items != null) {
                    List<LabelInfo> newLabels = new ArrayList<LabelInfo>();
                    String key;
                    for (Template.TemplateInfo newInfo : templateInfos.items) {
                        // Index keys are derived from the server ID, e.g. ID "T1" maps to file key
                        // toKey("T1.wdfx"), the same key the loader builds from file names.
                        key = DzString.toKey(newInfo.templateID + ".wdfx");
                        newItems.put(key, null);
                        LabelInfo labelInfo;
                        if (sManager.mMapLabels.containsKey(key)) {
                            labelInfo = sManager.mMapLabels.get(key);
                            // 所有版本信息赋值给本地模板信息。
                            if (labelInfo != null && labelInfo.compareTo(newInfo) != Base.CResult.Equal) {
                                // Only identity, flag, state and version fields are copied from
                                // the server; name and size stay as the local file recorded them.
                                labelInfo.template = newInfo.templateID;
                                labelInfo.labelFlag = newInfo.templateFlag;
                                labelInfo.labelState = newInfo.templateState;
                                labelInfo.labelVersion = newInfo.templateVersion;
                                labelInfo.userTemplateFlag = newInfo.userTemplateFlag;
                                bStructChanged = true;
                            }
                        } else {
                            // 所有版本信息及默认的本地版本信息赋值给本地模板信息，便于后期更新模板内容。
                            labelInfo = new LabelInfo(sManager);
                            // A new entry has fileSize 0 and no labelVersionL, so
                            // refreshCloudLabelsContent queues it as a new template.
                            labelInfo.template = newInfo.templateID;
                            labelInfo.fileName = newInfo.templateID + ".wdfx";
                            labelInfo.labelName = DzString.isEmpty(newInfo.templateNameF) ? newInfo.templateName : newInfo.templateNameF;
                            labelInfo.labelFlag = newInfo.templateFlag;
                            labelInfo.labelState = newInfo.templateState;
                            labelInfo.labelVersion = newInfo.templateVersion;
                            labelInfo.userTemplateFlag = newInfo.userTemplateFlag;
                            sManager.mMapLabels.put(key, labelInfo);
                            bStructChanged = true;
                        }
                        newLabels.add(labelInfo);
                    }
                    // The list becomes exactly the server order, including entries the map had
                    // already; the removal pass below walks the map to find the dropped ones.
                    sManager.mLabelInfos.items = newLabels;
                }

                // 找到服务器标签列表中已被删除的本地标签，并从本地删除。
                Map<String, LabelInfo> oldItems = new HashMap<String, LabelInfo>();
                // Map entries whose key the server list did not include are collected first and
                // removed afterwards, so the map is not changed while it is iterated. If the
                // server list has no items, every mapped entry is removed this way.
                for (LabelInfo labelInfo : sManager.mMapLabels.values()) {
                    String key = DzString.toKey(labelInfo.fileName);
                    if (!newItems.containsKey(key)) {
                        oldItems.put(key, labelInfo);
                    }
                }
                for (LabelInfo labelInfo : oldItems.values()) {
                    sManager.mLabelInfos.items.remove(labelInfo);
                    sManager.mMapLabels.remove(DzString.toKey(labelInfo.fileName));
                    // Deletes every file in the base path matching the entry's name stem followed
                    // by "*.*", e.g. "T1*.*" for "T1.wdfx".
                    DzFile.deleteFiles(sManager.mBasePath, DzFile.fileNameWithoutExt(labelInfo.fileName) + "*.*");
                    bStructChanged = true;
                }

                if (bStructChanged) {
                    // Re-sorts only when something changed, replacing the server order with
                    // LabelInfoComparator order.
                    DzArrayList<LabelInfo> resortedItems = new DzArrayList<LabelInfo>();
                    resortedItems.addAll(sManager.mLabelInfos.items);
                    resortedItems.sort(LabelInfoComparator);
                    sManager.mLabelInfos.items = resortedItems;
                }
            }
        }

        if (bStructChanged) {
            // Broadcast and save happen after the lock is released.
            sManager.piLabelChanged.sendBroadcast(WhatLabelList);
            saveLabelInfos();
        }

        // 刷新标签内容。
        return refreshCloudLabelsContent();
    }

    /**
     * 删除 AS 生熟模板文件夹中多余的无效的生熟模板配置文件
     *
     * @param sManager  生熟模板管理者对象。
     * @param loginUserID  用户的登录ID。
     * @param templateInfos 服务器模板列表。
     */
    private void deleteRedundantLocalTemplates(CourseAccountManager sManager, String loginUserID, Template.TemplateInfos templateInfos) {
        if (sManager == null || sManager.mLabelInfos == null || sManager.mLabelInfos.items == null ||
                templateInfos == null || templateInfos.items == null) {
            return;
        }
        // Lists the manager's folder; an empty folder leaves nothing to delete.
        List<String> localTemplates = DzFile.getDirFileNames(mBasePath);
        if (localTemplates == null || localTemplates.size() == 0) {
            return;
        }

        List<String> redundantLocalTemplates = new ArrayList<>();
        List<String> cloudTemplates = new ArrayList<>();
        // Collects the server IDs, then the local entries whose template ID is absent from them.
        for (Template.TemplateInfo cloudTemplate : templateInfos.items) {
            cloudTemplates.add(cloudTemplate.templateID);
        }
        for (LabelInfo localTemplate : sManager.mLabelInfos.items) {
            if (!cloudTemplates.contains(localTemplate.template)) {
                redundantLocalTemplates.add(localTemplate.template);
            }
        }

        for (String localTemplate : localTemplates) {
            // A file is deleted when its name without extension equals such an ID, e.g. ID "X"
            // removes "X.wdfx".
            if (redundantLocalTemplates.contains(DzFile.fileNameWithoutExt(localTemplate))) {
                DzFile.delete(mBasePath + localTemplate);
            }
        }
    }

    /**
     * 刷新熟模板列表对应的 AS 云模板具体信息。
     *
     * @return >0 - 发起的请求数；0 - 所有模板内容均已最新；-1 - 不能处理。
     */
    public int refreshCloudLabelsContent() {
        // The queue is built from the loaded list, so the method first waits for any running load.
        waitReady();
        String loginUserID = "";
        String loginUserEmail = "";

        // This static list is replaced with an empty one on every call.
        mWaitDownloadFontList = new ArrayList<String>();
        if (this == sCourseAccountLabels) {
            loginUserID = courseAccountUserId;
            loginUserEmail = sCourseAccountUserID;
        }

        // Only the shared instance gets a user ID; for any other manager the method returns -1.
        if (TextUtils.isEmpty(loginUserID)) {
            return -1;
        }

        synchronized (DzApplication.lock) {
            if (!DzString.equalsIgnoreCase(loginUserEmail, loginUserID)) {
                return -1;
            } else if (sTemplateRequests != null && !DzString.equalsIgnoreCase(loginUserEmail, sTemplateRequests.loginUserID)) {
                // 清除旧的请求对象。
                for (Request r : sTemplateRequests.mapRequests.values()) {
                    // A run bound to a different account has its in-flight requests cancelled and
                    // is replaced, which makes all of their callbacks stale.
                    r.cancel();
                }
                sTemplateRequests = null;
            }

            // An existing run for the same account is reused, so its counters keep growing across
            // calls.
            if (sTemplateRequests == null) {
                // 创建新的配置模板及其列表的请求组对象，并与登录用户的登录ID绑定。
                sTemplateRequests = new CloudTemplateRequests(this, loginUserEmail);
            }

            String templateID;
            for (LabelInfo info : mLabelInfos.items) {
                // The template ID is the file name stem. Already queued or in-flight IDs are
                // skipped; fileSize <= 0 counts as new, a labelVersion equal to labelVersionL is
                // up to date, and any other entry counts as an update.
                templateID = DzFile.fileNameWithoutExt(info.fileName);
                if (sTemplateRequests.contains(templateID)) {
                    continue;
                } else if (info.fileSize <= 0) {
                    // 本地无该标签文件，需要更新。
                    ++sTemplateRequests.newTemplateCount;
                } else if (TextUtils.equals(info.labelVersion, info.labelVersionL)) {
                    // 本地标签版本信息与服务器标签版本信息一致，跳过。
                    continue;
                } else {
                    // 本地标签版本信息与服务器标签版本信息不一致或本地标签版本信息为空，需要更新。
                    ++sTemplateRequests.updateTemplateCount;
                }

                // Queued under its key; triggerRequests starts the request later.
                sTemplateRequests.waitingTemplates.put(DzString.toKey(templateID), templateID);
            }

            // With nothing new to queue but requests still in flight, the run stays open and the
            // in-flight count is returned.
            if (sTemplateRequests.waitingTemplates.isEmpty()) {
                if (!sTemplateRequests.mapRequests.isEmpty()) {
                    return sTemplateRequests.mapRequests.size();
                }
                sTemplateRequests = null;
                piLabelChanged.sendBroadcast(WhatLabelsFinished);
                return 0;
            } else {
                // 显示本次同步开始的消息。
                ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_begin, sTemplateRequests.waitingTemplates.size()));

                // Clears the list-level local version when it matched, so the list reads as not
                // fully synced until onNewCloudLabel sees every template current again.
                if (DzString.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                    mLabelInfos.versionL = "";
                    saveLabelInfos();
                }

                // 发起模板的请求。
                sTemplateRequests.triggerRequests();

                // Counts every pending template, e.g. 7 queued gives 3 in flight plus 4 waiting,
                // so 7.
                return sTemplateRequests.mapRequests.size() + sTemplateRequests.waitingTemplates.size();
            }
        }
    }

    /**
     * 已获得来自服务器的模板，根据应答结果更新本地模板。
     *
     * @param request        请求对象。
     * @param templateResult 服务器返回的模板。
     *
     * @return true - 更新成功； false - 更新失败。
     */
    protected boolean onNewCloudLabel(CourseAccountManager sManager, Request<String> request, Template.TemplateResult templateResult) {
        String filePath;
        // Checks under the lock that the run and request are still current and fixes the target
        // path; the file work then runs without the lock.
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            } else if (!sTemplateRequests.isValid(templateResult.templateID, request)) {
                return false;
            } else {
                filePath = sManager.mBasePath + templateResult.templateID + ".wdfx";
            }
        }

        // The raw content is written first because LabelControl.loadLabel reads from the path.
        DzFile.saveString(filePath, templateResult.templateContent);
        LabelControl label = LabelControl.loadLabel(filePath, new LabelViewSettings(false));
        checkFontsFromLabelControl(label);
        // Fonts are requested before the save, and a save happens only for a label that parsed; a
        // failed parse or save deletes the written file.
        if (label != null && label.save()) {
            synchronized (DzApplication.lock) {
                // The run may have been replaced during the file work, so validity is checked
                // again before any state changes.
                if (sTemplateRequests == null) {
                    return false;
                } else if (!sTemplateRequests.isValid(templateResult.templateID, request)) {
                    return false;
                }

                String key = DzString.toKey(DzFile.getFileName(filePath));
                LabelInfo info;
                if (sManager.mMapLabels.containsKey(key)) {
                    info = sManager.mMapLabels.get(key);
                    // Both versions become the downloaded one, which marks the entry as up to
                    // date.
                    info.labelVersion = templateResult.templateVersion;
                    info.labelVersionL = templateResult.templateVersion;
                    // fileSize is read before onLabelChanged re-reads it from disk, so a first
                    // download still counts as new.
                    if (info.fileSize <= 0) {
                        ++sTemplateRequests.newRefreshedCount;
                    } else {
                        ++sTemplateRequests.updateRefreshedCount;
                    }

                    // Re-parses the saved label into the index entry; waitReady returns at once
                    // because the lock is held.
                    sManager.onLabelChanged(label);

                    // When the run's count is reached, any entry still lacking a file or a
                    // matching version leaves versionL unchanged; otherwise versionL is set to
                    // version.
                    if (sTemplateRequests.getRefreshedCount() >= sTemplateRequests.getTemplateCount()) {
                        // 已更新完了所有的模板文件。
                        for (LabelInfo x : sManager.mLabelInfos.items) {
                            if (x.fileSize <= 0 || !TextUtils.equals(x.labelVersion, x.labelVersionL)) {
                                saveLabelInfos();
                                return true;
                            }
                        }
                        sManager.mLabelInfos.versionL = sManager.mLabelInfos.version;
                    }
                    saveLabelInfos();
                    return true;
                }
            }
        } else {
            // A template whose key is absent from the map is saved but left out of the index and
            // returns false.
            DzFile.delete(filePath);
        }
        return false;
    }

    /**
     * Requests each font used by top-level font controls and by font controls directly inside
     * tables; other containers are not searched.
     */
    public static void checkFontsFromLabelControl(LabelControl labelControl) {
        if (labelControl == null) {
            return;
        }
        for (Object child : labelControl.getChildren2().getItems()) {
            if (child instanceof FontControl) {
                FontControl fontControl = (FontControl) child;
                FontManager.downloadFont(fontControl.getFontName());
            } else if (child instanceof TableControl) {
                TableControl tableControl = (TableControl) child;
                // Only the table's direct children are examined.
                ContainerControl.ChildList tableChild = tableControl.getChildren2();
                if (tableChild != null) {
                    for (Object tableChildChild : tableChild.getItems()) {
                        if (tableChildChild instanceof FontControl) {
                            FontControl fontControl = (FontControl) tableChildChild;
                            FontManager.downloadFont(fontControl.getFontName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when the control's file name yields an empty key, otherwise the created or
     * updated entry.
     */
    public LabelInfo onLabelChanged(LabelControl labelControl) {
        String key = DzString.toKey(DzFile.getFileName(labelControl.getFileName()));
        if (TextUtils.isEmpty(key)) {
            return null;
        } else {
            waitReady();
        }

        synchronized (DzApplication.lock) {
            LabelInfo labelInfo;
            // An existing entry is refreshed in place; its old name is kept so onLabelChanged can
            // tell whether the list needs re-sorting.
            if (mMapLabels.containsKey(key)) {
                labelInfo = mMapLabels.get(key);
                String oldLabelName = labelInfo.labelName;
                if (!loadLabelInfo(labelInfo, labelControl)) {
                    return null;
                }
                onLabelChanged(oldLabelName, labelInfo, labelControl);
            } else {
                // An unknown file name becomes a new entry owned by this manager.
                labelInfo = new LabelInfo(this);
                if (!loadLabelInfo(labelInfo, labelControl)) {
                    return null;
                }
                onLabelAdded(labelInfo);
            }
            return labelInfo;
        }
    }

    /**
     * Adds to the list, re-sorts, records the map key, then broadcasts WhatLabelAdded and
     * schedules a save.
     */
    protected void onLabelAdded(LabelInfo labelInfo) {
        synchronized (DzApplication.lock) {
            String key = DzString.toKey(labelInfo.fileName);
            mLabelInfos.items.add(labelInfo);
            mLabelInfos.items.sort(LabelInfoComparator);
            mMapLabels.put(key, labelInfo);

            piLabelChanged.sendBroadcast(WhatLabelAdded, labelInfo);
            saveLabelInfos();
        }
    }

    /**
     * Re-sorts only when the name changed, ignoring case; e.g. a change from "box" to "Box" keeps
     * the position.
     */
    protected void onLabelChanged(String oldLabelName, LabelInfo labelInfo, LabelControl labelControl) {
        if (!DzString.equalsIgnoreCase(oldLabelName, labelInfo.labelName)) {
            // 标签名发生了变化，重新排序。
            List<LabelInfo> labelInfoList = mLabelInfos.items;
            // Removes and re-adds the entry, then sorts the list.
            labelInfoList.remove(labelInfo);
            labelInfoList.add(labelInfo);
            labelInfoList.sort(LabelInfoComparator);
        }

        piLabelChanged.sendBroadcast(WhatLabelUpdated, labelInfo);
        saveLabelInfos();
    }

    /**
     * A missing file leaves the entry's template ID unchanged.
     */
    protected static void loadLabelTemplateId(LabelInfo labelInfo, String docName) {
        File f = new File(docName);
        if (!f.exists()) {
            return;
        } else {
            loadLabelTemplateId(labelInfo, f);
        }
    }

    /**
     * Fills an entry from the page header parsed out of the file; returns false for a null entry
     * or an unparsable file and then leaves the entry unchanged.
     */
    public static boolean loadLabelInfo(LabelInfo labelInfo, File f) {
        if (labelInfo == null) {
            return false;
        }

        LabelControl.PageInfo vSimpleInfo = LabelControl.parsePageInfo(f.getPath());
        if (vSimpleInfo == null) {
            return false;
        }

        labelInfo.template = vSimpleInfo.templateID;
        // Only the bare file name is stored, since paths are built from the manager's base path.
        labelInfo.fileName = DzFile.getFileName(vSimpleInfo.fileName);
        labelInfo.labelName = vSimpleInfo.labelName;
        labelInfo.internationalName = vSimpleInfo.internationalName;
        labelInfo.labelWidth = vSimpleInfo.width;
        labelInfo.labelHeight = vSimpleInfo.height;
        labelInfo.orientation = vSimpleInfo.orientation;
        labelInfo.gapType = vSimpleInfo.gapType;
        labelInfo.printDarkness = vSimpleInfo.printDarkness;
        labelInfo.dataFile = vSimpleInfo.dataFile;
        labelInfo.labelType = vSimpleInfo.labelType;
        // These are the values the loader later compares to detect external edits.
        labelInfo.lastModified = f.lastModified();
        labelInfo.fileSize = f.length();
        return true;
    }

    /**
     * Reads only the template ID; a null result returns false and keeps the old ID.
     */
    public static boolean loadLabelTemplateId(LabelInfo labelInfo, File f) {
        if (labelInfo == null) {
            return false;
        }

        String templateID = LabelControl.extractTemplateId(f.getPath());
        if (templateID == null) {
            return false;
        }

        labelInfo.template = templateID;
        return true;
    }

    /**
     * Fills from an in-memory label, while time and size come from the file on disk, so the label
     * should already be saved.
     */
    protected static boolean loadLabelInfo(LabelInfo labelInfo, LabelControl labelControl) {
        LabelControl.PageInfo vSimpleInfo = new LabelControl.PageInfo(labelControl);
        labelInfo.template = vSimpleInfo.templateID;
        labelInfo.fileName = DzFile.getFileName(vSimpleInfo.fileName);
        labelInfo.labelName = vSimpleInfo.labelName;
        labelInfo.internationalName = vSimpleInfo.internationalName;
        labelInfo.labelWidth = vSimpleInfo.width;
        labelInfo.labelHeight = vSimpleInfo.height;
        labelInfo.orientation = vSimpleInfo.orientation;
        labelInfo.gapType = vSimpleInfo.gapType;
        labelInfo.printDarkness = vSimpleInfo.printDarkness;
        labelInfo.dataFile = vSimpleInfo.dataFile;
        labelInfo.labelType = vSimpleInfo.labelType;
        // Without these values the next load would see a mismatch and re-parse the file.
        File f = new File(labelControl.getFileName());
        labelInfo.lastModified = f.lastModified();
        labelInfo.fileSize = f.length();
        return true;
    }

    /**
     * Debounced write of the index: calls made while a save is pending add nothing, e.g. five
     * changes within 100 ms produce one write.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            // A save is already pending and will snapshot the latest state when it runs.
            if (mAutoSaveRunnable != null) {
                return;
            } else {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        waitReady();
                        String basePath;
                        String content;
                        synchronized (DzApplication.lock) {
                            basePath = mBasePath;
                            content = mLabelInfos.toString();
                            // The snapshot is taken and the pending marker cleared together, so a
                            // change after this point schedules a new save.
                            mAutoSaveRunnable = null;
                        }

                        // Skips the write when no base path is loaded or the folder is gone.
                        if (!TextUtils.isEmpty(basePath) && DzDirectory.exists(DzFile.getFilePath(basePath))) {
                            DzFile.saveString(basePath + fnLabels, content);
                        }
                    }
                };
                // Runs on the main handler 100 ms later unless closeLabelInfos runs it first.
                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * Orders by userTemplateFlag ascending, then by label name ignoring case.
     */
    public static final Comparator<LabelInfo> LabelInfoComparator = (left, right) -> {
        if (left.userTemplateFlag != right.userTemplateFlag) {
            // Subtraction of the flags gives the sign; e.g. flags 0 and 1 put the 0 entry first.
            return left.userTemplateFlag - right.userTemplateFlag;
        } else {
            return DzString.compareToIgnoreCase(left.labelName, right.labelName);
        }
    };

}
