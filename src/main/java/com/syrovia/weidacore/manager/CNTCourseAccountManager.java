/*
 * Keeps an index of label template files for one fixed account folder, both in memory and as a
 * saved file, and keeps it in step with a cloud template list. Loading reads the saved index on a
 * worker thread and checks each entry against its file on disk. It then sorts the list and
 * publishes it under DzApplication.lock, and for the shared instance it asks the cloud for the
 * template version list. The cloud list adds, updates and drops entries. Entries with no file, or
 * with an out-of-date file, are then downloaded at most three at a time, saved through
 * LabelControl and fed back into the index. Shared state is guarded by DzApplication.lock, changes
 * are broadcast through piLabelChanged, and the index is written back by a save that is delayed
 * 100 ms on the main handler.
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

/** CNT标签管理器
 */
public class CNTCourseAccountManager implements IDzManager {
    /**
     * Shared instance. Several paths compare a manager against it: only this instance fetches
     * cloud lists and downloads templates, and only other instances scan the folder for unindexed
     * files.
     */
    public static final CNTCourseAccountManager sCNTCourseAccountLabels = new CNTCourseAccountManager();
    /**
     * ID of the account whose folder is loaded. Cloud callbacks in onNewCloudList and
     * refreshCloudLabelsContent compare against it, so clearing it in fini makes late replies
     * return -1.
     */
    protected static String scntCourseAccountUserID = null;
    /**
     * Fixed account ID. It is used as the folder name under FilePathManager.sTemplatePath and as
     * the loginID sent to the cloud.
     */
    public static final String cntCourseAccountUserId ="84F12966-8F37-4F57-91E9-41B0DCBCE90B";
    /**
     * Only starts the asynchronous load; the list arrives later through a WhatLabelList broadcast.
     */
    public static void init() {
        updatecntCourseAccountTemplateList();
    }

    public static void fini() {
        // Any pending delayed save runs before the state is reset, so the last changes reach the
        // old folder.
        sCNTCourseAccountLabels.closeLabelInfos();
        scntCourseAccountUserID = null;
    }
    /**更新快速模板维护列表*/
    public static void updatecntCourseAccountTemplateList() {
        loadcntCourseAccountLabelInfos(cntCourseAccountUserId);
    }
    /**加载我的快速模板列表信息*/
    public static void loadcntCourseAccountLabelInfos(String fUserId) {
        synchronized (DzApplication.lock) {
            // Written under the lock because cloud callbacks on other threads read it.
            scntCourseAccountUserID = fUserId;
        }
        // An empty ID unloads the current list through the null-path branch of loadLabelInfos
        // instead of loading a folder.
        if (TextUtils.isEmpty(fUserId))
            sCNTCourseAccountLabels.loadLabelInfos(null);
        else
            sCNTCourseAccountLabels.loadLabelInfos(FilePathManager.sTemplatePath + fUserId);
    }
    /**
     * Saved index written as Labels.bin. Its list version fields, version and versionL, come from
     * ApiResult.VersionItems and are set from the cloud list and after a full sync.
     */
    public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
        @JSONField
        public String fileVersion; // 加载后的数据来自此版本
    }

    /**
     * One index entry per label file. The manager and the map look it up by DzString.toKey of
     * fileName.
     */
    public static class LabelInfo extends Base.CBase {
        @JSONField
        public String template;          // 模板ID
        @JSONField
        public String fileName;          // 标签文件名
        @JSONField
        public String labelName;         // 标签名称
        @JSONField
        public String internationalName; // 国际化标签名称
        @JSONField
        public float labelWidth;         // 标签宽度
        @JSONField
        public float labelHeight;        // 标签高度
        @JSONField
        public DzBitmap.Direction orientation;        // 打印方向
        @JSONField
        public LabelControl.GapType gapType;          // 间隙类型
        @JSONField
        public int printDarkness;        // 打印浓度
        @JSONField
        public String dataFile;          // 有数据来源的模板，关联的数据文件
        @JSONField
        public LabelControl.LabelType labelType;      // 标签类型
        @JSONField
        public long lastModified;        // 文件最后修改时间
        @JSONField
        public long fileSize;            // 文件大小
        @JSONField
        public String labelVersion;      // 标签版本
        @JSONField
        public String labelVersionL;     // 最后本地存储的在线标签版本
        @JSONField
        public int labelFlag;            // 模板标识，用来区分不同的模板种类
        @JSONField
        public int labelState;           // 更新状态，用来区分是否可以继续更新
        @JSONField
        public int userTemplateFlag;
        /**
         * Left out of the saved text, so entries parsed from Labels.bin have no manager until the
         * load loop assigns it.
         */
        @JSONField(serialize = false)
        protected CNTCourseAccountManager manager;

        public LabelInfo() {
        }

        public LabelInfo(CNTCourseAccountManager labels) {
            manager = labels;
        }

        @JSONField(serialize = false)
        public CNTCourseAccountManager getManager() {
            return manager;
        }

        @JSONField(serialize = false)
        public String getFileName() {
            // Builds the full path from the owning manager's base path; an entry with no manager
            // yields null.
            return manager == null ? null : manager.getFileName(this);
        }

        @JSONField(serialize = false)
        public boolean iscntCourseAccount() {
            return manager == CNTCourseAccountManager.sCNTCourseAccountLabels;
        }

        @Override
        public Base.CResult compareTo(Base.CBase other) {
            // Against another LabelInfo, content equality comes from comparing toString(false)
            // texts and version equality from labelVersion, and the two results are combined with
            // union. Against a cloud TemplateInfo, content means flag, state, name, international
            // name and ID, and version means templateVersion. Any other type gives BothChanged.
            // onNewCloudList rewrites an entry whenever the result is not Equal.
            return other instanceof LabelInfo
                    ? Base.CBase.union(TextUtils.equals(toString(false), other.toString(false)) ? Base.CResult.Equal : Base.CResult.ContentChanged,
                    TextUtils.equals(labelVersion, ((LabelInfo) other).labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged)
                    : other instanceof Template.TemplateInfo
                    ? Base.CBase.union(labelFlag == ((Template.TemplateInfo) other).templateFlag
                            && labelState == ((Template.TemplateInfo) other).templateState
                            && TextUtils.equals(labelName, ((Template.TemplateInfo) other).templateName)
                            && TextUtils.equals(internationalName, ((Template.TemplateInfo) other).internationalName)
                            && TextUtils.equals(template, ((Template.TemplateInfo) other).templateID)
                            ? Base.CResult.Equal : Base.CResult.ContentChanged,
                    TextUtils.equals(labelVersion, ((Template.TemplateInfo) other).templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged)
                    : Base.CResult.BothChanged;
        }

        @JSONField
        public String getShownLabelName() {
            // internationalName holds entries separated by the literal text "|=|". The first entry
            // containing the language code (a substring match) is split on "=" and its second part
            // is returned. For example, "en=Box|=|fr=Boîte" with code "fr" yields "Boîte".
            if (!DzString.isEmpty(internationalName)) {
                String languageID = DzApplication.getActualLanguage().code;
                String[] strs = internationalName.split("[|]=[|]");
                for (String entry : strs) {
                    if (DzString.contains(entry, languageID)) {
                        strs = DzString.split(entry, "=");
                        // An entry without an "=" part falls back to the plain label name.
                        return strs == null || strs.length < 2 ? labelName : strs[1];
                    }
                }
            }
            return labelName;
        }
    }
    // **********************************************************************************************
    // 标签信息列表操作
    // **********************************************************************************************
    public static final String fnLabels = "Labels.bin";
    /**
     * A saved index whose fileVersion compares lower than this forces every entry to be re-read
     * from its file at load.
     */
    public static final String FileVersion = "1.3";
    /**
     * Message codes sent through piLabelChanged; add, update and delete broadcasts carry the
     * affected entry.
     */
    public static final int WhatLabelList = 1;    // 有标签列表的通知消息
    public static final int WhatLabelAdded = 2;   // 有标签添加的通知消息
    public static final int WhatLabelUpdated = 3; // 有标签更新的通知消息
    public static final int WhatLabelDeleted = 4; // 有标签删除的通知消息
    public static final int WhatLabelsFinished = 10; // 有标签同步结束的通知消息
    public final ProcessIntent piLabelChanged = new ProcessIntent();
    /**
     * 0 means nothing is loaded, 1 a load is running and 2 a load has been published. Only 1
     * blocks waitReady. The field is volatile because waitReady polls it without the lock.
     */
    protected volatile int mInitStage = 0;
    /**
     * Folder of the loaded list. File paths are built by appending file names directly to it, and
     * an empty value means no list is loaded.
     */
    protected String mBasePath = "";
    protected LabelInfos mLabelInfos = new LabelInfos();
    /**
     * Index by DzString.toKey(fileName) into the same objects held in mLabelInfos.items; the code
     * keeps the two in step under the lock.
     */
    protected Map<String, LabelInfo> mMapLabels = new HashMap<String, LabelInfo>();
    /**
     * A null or empty path unloads the list. Otherwise the folder's index is rebuilt on a worker
     * thread, and nothing is published until the whole rebuild is done.
     */
    public void loadLabelInfos(final String path) {
        if (TextUtils.isEmpty(path)) {
            synchronized (DzApplication.lock) {
                // With nothing loaded there is nothing to unload, so no broadcast is sent.
                if (TextUtils.isEmpty(mBasePath)) {
                    return;
                }
            }
            closeLabelInfos();
            piLabelChanged.sendBroadcast(WhatLabelList);
        } else {
            final String basePath = DzFile.getSafePath(path);
            DzFile.ensureDirExist(basePath);

            // Set before the thread starts, so callers of waitReady block from this point until
            // the result is published.
            mInitStage = 1;
            final CNTCourseAccountManager manager = this;
            new WorkThread() {
                @Override
                public void loop() {
                    // A missing or unparsable index file gives an empty index, so the load still
                    // completes.
                    LabelInfos infos = LabelInfos.parse(DzFile.loadString(basePath + fnLabels), LabelInfos.class);
                    if (infos == null) {
                        infos = new LabelInfos();
                    }
                    if (infos.items == null) {
                        infos.items = new DzArrayList<>();
                    }

                    boolean wholeRefresh = DzString.compareTo(infos.fileVersion, FileVersion) < 0;
                    boolean changed = false;
                    Map<String, LabelInfo> labels = new HashMap<String, LabelInfo>();

                    // Walks backwards so that remove(i) does not shift entries that have not been
                    // visited yet.
                    for (int i = infos.items.size() - 1; i >= 0; i--) {
                        LabelInfo item = infos.items.get(i);

                        boolean toRemove = true;
                        if (item != null && !TextUtils.isEmpty(item.fileName)) {
                            // When a file name repeats, the entry nearest the end of the list is
                            // visited first and kept. Earlier duplicates keep toRemove true and
                            // are dropped.
                            if (!labels.containsKey(DzString.toKey(item.fileName))) {
                                File file = new File(basePath + item.fileName);
                                if (file.exists()) {
                                    // The file is re-read when the saved format is older or its
                                    // time or size differ from the record. A file that cannot be
                                    // parsed drops the entry.
                                    if (wholeRefresh || item.lastModified != file.lastModified() || item.fileSize != file.length()) {
                                        if (!loadLabelInfo(item, file)) {
                                            infos.items.remove(i);
                                            changed = true;
                                            continue;
                                        }
                                        changed = true;
                                    }
                                    // Fills fields that older saved indexes lack with defaults and
                                    // marks the index for saving.
                                    if (item.orientation == null) {
                                        item.orientation = DzBitmap.Direction.Normal;
                                        changed = true;
                                    }
                                    if (item.gapType == null) {
                                        item.gapType = LabelControl.GapType.Gap;
                                        changed = true;
                                    }
                                    // A darkness of 0 is taken as unset and becomes 255.
                                    if (item.printDarkness == 0) {
                                        item.printDarkness = 255;
                                        changed = true;
                                    }
                                    item.manager = manager;
                                    labels.put(DzString.toKey(item.fileName), item);
                                    toRemove = false;
                                } else if (!TextUtils.isEmpty(item.labelVersion)) {
                                    toRemove = false;
                                    if (!TextUtils.isEmpty(item.labelVersionL)) {
                                        item.labelVersionL = null;
                                        changed = true;
                                    } else {
                                        // Already marked as lost: kept with no change.
                                        continue;
                                    }
                                }
                            }
                        }
                        if (toRemove) {
                            infos.items.remove(i);
                            changed = true;
                        }
                    }

                    // Only instances other than the shared one add unindexed .wdfx files from the
                    // folder; the shared instance takes its entries from the cloud list.
                    if (manager != sCNTCourseAccountLabels) {
                        List<String> files = DzFile.listFilesWithPattern(basePath, "*.wdfx");
                        if (files != null) {
                            for (String fileName : files) {
                                if (!labels.containsKey(DzString.toKey(fileName))) {
                                    File file = new File(basePath + fileName);
                                    LabelInfo item = new LabelInfo(CNTCourseAccountManager.this);
                                    if (loadLabelInfo(item, file)) {
                                        infos.items.add(item);
                                        labels.put(DzString.toKey(item.fileName), item);
                                        changed = true;
                                    }
                                }
                            }
                        }
                    }

                    // The sorted result goes into a new list, so the published list is never one
                    // the loop was editing.
                    DzArrayList<LabelInfo> items = new DzArrayList<>();
                    items.addAll(infos.items);
                    items.sort(LabelInfoComparator);
                    infos.items = items;

                    if (!DzString.equals(infos.fileVersion, FileVersion)) {
                        infos.fileVersion = FileVersion;
                        changed = true;
                    }

                    // Entries without a template ID get it from their file's contents; this
                    // applies only to instances other than the shared one.
                    if (manager != sCNTCourseAccountLabels && !DzCollectionsUtils.isEmpty(infos.items)) {
                        for (LabelInfo item : infos.items) {
                            if (item != null && DzString.isTrimEmpty(item.template)) {
                                loadLabelTemplateId(item, basePath + item.fileName);
                            }
                        }
                    }

                    // All four fields change together under the lock, so readers never see a path
                    // from one load with a list from another. Setting stage 2 releases waitReady.
                    synchronized (DzApplication.lock) {
                        mBasePath = basePath;
                        mLabelInfos = infos;
                        mMapLabels = labels;
                        mInitStage = 2;
                    }
                    piLabelChanged.sendBroadcast(WhatLabelList);
                    if (changed) {
                        // Only schedules a delayed write, so it runs after the broadcast and only
                        // when something differed from the file.
                        saveLabelInfos();
                    }
                    if (manager == sCNTCourseAccountLabels) {
                        // The cloud refresh is posted to the main handler instead of running on
                        // this worker thread.
                        ViewHandlers.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {

                                // 启动从云端获取列表
                                refreshcntCourseAccountLabelsList(false);
                            }
                        });
                    }
                }
            }.start(4);
        }
    }

    /**
     * Pending delayed save. A non-null value means one is already scheduled, so further requests
     * coalesce into it.
     */
    protected Runnable mAutoSaveRunnable;

    /**
     * Sorts by userTemplateFlag ascending, then by name ignoring case. For example, flags 0, 1, 0
     * with names "b", "a", "a" order as (0,"a"), (0,"b"), (1,"a").
     */
    public static final Comparator<LabelInfo> LabelInfoComparator = (a, b) -> {
        if (a.userTemplateFlag != b.userTemplateFlag) {
            return a.userTemplateFlag - b.userTemplateFlag;
        }
        return DzString.compareToIgnoreCase(a.labelName, b.labelName);
    };

    public void closeLabelInfos() {
        Runnable pendingSave;
        synchronized (DzApplication.lock) {
            pendingSave = mAutoSaveRunnable;
        }
        if (pendingSave != null) {
            // Running it clears mAutoSaveRunnable. The copy still posted on the main handler later
            // finds mBasePath empty and writes nothing.
            pendingSave.run();
        }
        synchronized (DzApplication.lock) {
            mAutoSaveRunnable = null;
            mInitStage = 0;
            mBasePath = "";
            mLabelInfos = new LabelInfos();
            // The map is cleared in place, whereas the index object is replaced.
            mMapLabels.clear();
        }
    }

    public boolean isReady() {
        return mInitStage != 1;
    }

    /**
     * Blocks the calling thread while a load is in progress, polling every 50 ms. An interrupt or
     * other throwable ends the wait early.
     */
    public void waitReady() {
        // A caller holding the lock never sees the load end, since the loader publishes it under
        // that lock, so it goes on at once.
        if (Thread.holdsLock(DzApplication.lock)) {
            return;
        }
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    /**
     * Returns the manager's own list rather than a copy, so later adds and re-sorts act on the
     * same object.
     */
    public List<LabelInfo> getLabels() {
        waitReady();
        synchronized (DzApplication.lock) {
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    public String getFileName(LabelInfo entry) {
        if (entry == null || entry.fileName == null) {
            return null;
        } else {
            waitReady();
            synchronized (DzApplication.lock) {
                return mBasePath + entry.fileName;
            }
        }
    }
    /**开始从云端获取列表*/
    public void refreshcntCourseAccountLabelsList(boolean showMessage) {
        mBasePath = FilePathManager.sTemplatePath + cntCourseAccountUserId;
        mBasePath = DzFile.getSafePath(mBasePath);
        scntCourseAccountUserID = cntCourseAccountUserId;
        waitReady();

        synchronized (DzApplication.lock) {

            saveLabelInfos();

            // Cancelling the earlier request and nulling the field makes any late reply fail the
            // sCurrListRequest check in the callbacks.
            if (sCurrListRequest != null) {
                sCurrListRequest.cancel();
                sCurrListRequest = null;
            }
            requestTemplateVersion(this, cntCourseAccountUserId, CNTCourseAccountManager.cntCourseAccountUserId, showMessage);
        }
    }
    /**获取模板版本*/
    public void requestTemplateVersion(final CNTCourseAccountManager manager, final  String loginId, final String loginUserID, final boolean showMessage) {
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginId);
        final Request<String> request = ApiResult.request(LoginManager.sCloudURL + "/api/version/template", params, RequestMethod.GET, Template.TemplateInfos.class, new ApiResult.Listener<Template.TemplateInfos>() {
            @Override
            public void onSucceed(Template.TemplateInfos jsonResult) {
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;
                if (!DzString.equalsIgnoreCase(loginUserID, cntCourseAccountUserId)) {
                    return;
                }

                super.onSucceed(jsonResult);
                // onNewCloudList returns the number of downloads outstanding, 0 when there are
                // none, or -1 when it gave up. Only 0 shows the "nothing to refresh" message.
                if (CNTCourseAccountManager.this.onNewCloudList(manager, loginUserID, jsonResult) == 0 && showMessage) {
                    ToastUtils.show(R.string.msg_label_refresh_none);
                }
            }

            @Override
            public void onFailed(ApiResult jsonResult) {
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;
                if (!DzString.equalsIgnoreCase(loginUserID, cntCourseAccountUserId)) {
                    return;
                }
                // Listeners waiting on the sync get the finished message even though the list
                // request failed.
                piLabelChanged.sendBroadcast(WhatLabelsFinished);
                super.onFailed(jsonResult);
            }
        });
        // Stored after creation so the callbacks can tell this request from later ones.
        sCurrListRequest = request;
        if (request != null && showMessage) {
            ToastUtils.show(R.string.msg_label_refresh_now);
        }
    }

    /**
     * Static, so it is shared by every instance.
     */
    protected static Request<String> sCurrListRequest;

    /**
     * Merges the cloud template list into the index under the lock, then starts content downloads.
     * It returns -1 for a missing manager or ID, or an account mismatch.
     */
    protected int onNewCloudList(CNTCourseAccountManager manager, String loginUserID, Template.TemplateInfos cloudLabels) {
        if (manager == null) {
            return -1;
        }
        boolean changed = false;
        if (TextUtils.isEmpty(loginUserID)) {
            return -1;
        }

        String loginID = "";
        String currID = "";

        // Only the shared instance gets non-empty IDs. For any other instance loginID stays empty
        // and the check below returns -1.
        if (manager == sCNTCourseAccountLabels) {
            loginID = loginUserID;
            currID = scntCourseAccountUserID;
        }

        synchronized (DzApplication.lock) {
            if (!DzString.equalsIgnoreCase(loginUserID, loginID)) {
                return -1;
            }

            // The merge is skipped when the loaded folder belongs to another account, but content
            // refresh is still attempted at the end.
            if (DzString.equalsIgnoreCase(currID, loginUserID)) {
                if(!DzString.equalsIgnoreCase(cloudLabels.version,manager.mLabelInfos.version))
                {
                    manager.mLabelInfos.version = cloudLabels.version;
                    changed = true;
                }
                // 删除warehouse/template下多余的模板文件
                deleteRedundantLocalTemplates(manager,loginUserID, cloudLabels);

                // Set of cloud keys; the values are unused.
                Map<String, Object> itemKeys = new HashMap<String, Object>();
                if (cloudLabels.items != null) {
                    List<LabelInfo> items = new ArrayList<LabelInfo>();
                    for (Template.TemplateInfo cloudItem : cloudLabels.items) {
                        // Keys use the template ID plus ".wdfx". For example, ID "T7" gives the
                        // key of "T7.wdfx", the same key the map uses.
                        String fileName = DzString.toKey(cloudItem.templateID + ".wdfx");
                        itemKeys.put(fileName, null);
                        LabelInfo item;
                        if (manager.mMapLabels.containsKey(fileName)) {
                            item = manager.mMapLabels.get(fileName);
                            // Existing entries take the cloud ID, flag, state, version and user
                            // flag only when compareTo reports a difference; their name is not
                            // overwritten.
                            if (item != null && item.compareTo(cloudItem) != Base.CResult.Equal) {
                                item.template = cloudItem.templateID;
                                item.labelFlag = cloudItem.templateFlag;
                                item.labelState = cloudItem.templateState;
                                item.labelVersion = cloudItem.templateVersion;
                                item.userTemplateFlag = cloudItem.userTemplateFlag;
                                changed = true;
                            }
                        } else {
                            // A new entry has no file yet, so its fileSize is 0 and
                            // refreshCloudLabelsContent counts it as a new download.
                            item = new LabelInfo(manager);
                            item.template = cloudItem.templateID;
                            item.fileName = cloudItem.templateID + ".wdfx";
                            item.labelName = DzString.isEmpty(cloudItem.templateNameF) ? cloudItem.templateName : cloudItem.templateNameF;
                            item.labelFlag = cloudItem.templateFlag;
                            item.labelState = cloudItem.templateState;
                            item.labelVersion = cloudItem.templateVersion;
                            item.userTemplateFlag = cloudItem.userTemplateFlag;
                            manager.mMapLabels.put(fileName, item);
                            changed = true;
                        }
                        items.add(item);
                    }
                    // The list is rebuilt in cloud order. Entries the cloud no longer lists leave
                    // the list here and leave the map below.
                    manager.mLabelInfos.items = items;
                }

                // Matches are collected first and removed afterwards, so the map is not changed
                // while its values are iterated.
                Map<String, LabelInfo> toRemove = new HashMap<String, LabelInfo>();
                for (LabelInfo item : manager.mMapLabels.values()) {
                    String fileName = DzString.toKey(item.fileName);
                    if (!itemKeys.containsKey(fileName)) {
                        toRemove.put(fileName, item);
                    }
                }

                for (LabelInfo item : toRemove.values()) {
                    manager.mLabelInfos.items.remove(item);
                    manager.mMapLabels.remove(DzString.toKey(item.fileName));
                    // Deletes every file whose name is the template's base name, whatever its
                    // extension.
                    DzFile.deleteFiles(manager.mBasePath, DzFile.fileNameWithoutExt(item.fileName) + "*.*");
                    changed = true;
                }
                if (changed) {
                    DzArrayList<LabelInfo> items = new DzArrayList<LabelInfo>();
                    items.addAll(manager.mLabelInfos.items);
                    items.sort(LabelInfoComparator);
                    manager.mLabelInfos.items = items;
                }
            }
        }
        // Broadcast and save happen outside the lock.
        if (changed) {
            manager.piLabelChanged.sendBroadcast(WhatLabelList);
            saveLabelInfos();
        }
        // Downloads are checked even when the list itself did not change.
        return refreshCloudLabelsContent();
    }

    /**
     * 当从服务器获取到数据后，与本地文件进行对比，删除多余的模板文件
     * @param manager           当前操作的 manager
     * @param loginUserID       账号标识
     * @param labelInfos  从服务器获取到的数据
     */
    private void deleteRedundantLocalTemplates(CNTCourseAccountManager manager, String loginUserID, Template.TemplateInfos labelInfos) {
        // Template IDs in the current list but absent from the cloud list count as dropped, and
        // folder files whose base name equals a dropped ID are deleted. For example, local A and B
        // against cloud B and C delete A.wdfx.
        if (manager == null
                || manager.mLabelInfos == null
                || manager.mLabelInfos.items == null)
            return;

        if (labelInfos == null || labelInfos.items == null)
            return;

        List<String> files = DzFile.getDirFileNames(mBasePath);
        if (files == null || files.size() == 0)
            return;

        List<String> oldTemplateIds = new ArrayList<>();
        List<String> newTemplateIds = new ArrayList<>();

        for (Template.TemplateInfo templateInfo : labelInfos.items) {
            newTemplateIds.add(templateInfo.templateID);
        }

        for (LabelInfo labelInfo : manager.mLabelInfos.items) {
            if (!newTemplateIds.contains(labelInfo.template)) {
                oldTemplateIds.add(labelInfo.template);
            }
        }

        for (String fileName : files) {
            if (oldTemplateIds.contains(DzFile.fileNameWithoutExt(fileName))) {
                DzFile.delete(mBasePath + fileName);
            }
        }
    }

    /**
     * Queues downloads for entries whose file is absent or out of date and starts them. It returns
     * the number of queued and running downloads, 0 when none, or -1 when the instance or account
     * does not match.
     */
    public int refreshCloudLabelsContent() {
        waitReady();

        String loginUserID = "";
        String currID = "";

        mWaitDownloadFontList = new ArrayList<String>();

        if (this == sCNTCourseAccountLabels) {
            loginUserID = cntCourseAccountUserId;
            currID = scntCourseAccountUserID;
        }
        if (TextUtils.isEmpty(loginUserID)) return -1;
        synchronized (DzApplication.lock) {
            if (!DzString.equalsIgnoreCase(currID, loginUserID)) {
                return -1;
            }
            // A batch started for another account is cancelled and discarded before a new batch is
            // made.
            if (sTemplateRequests != null && !DzString.equalsIgnoreCase(currID, sTemplateRequests.loginUserID)) {
                for (Request<String> request : sTemplateRequests.mapRequests.values()) {
                    request.cancel();
                }
                sTemplateRequests = null;
            }
            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(this, currID);
            }

            for (LabelInfo labelInfo : mLabelInfos.items) {
                String templateId = DzFile.fileNameWithoutExt(labelInfo.fileName);
                // Templates already queued or running are skipped, so repeated calls do not count
                // them twice.
                if (!sTemplateRequests.contains(templateId)) {
                    // fileSize of 0 or less means no local file, so the entry is new. Otherwise it
                    // needs an update when its cloud version differs from the stored one. Anything
                    // else is current.
                    if (labelInfo.fileSize <= 0) {
                        sTemplateRequests.newTemplateCount++;
                    } else if (!TextUtils.equals(labelInfo.labelVersion, labelInfo.labelVersionL)) {
                        sTemplateRequests.updateTemplateCount++;
                    } else {
                        continue;
                    }

                    // Keyed by DzString.toKey; triggerRequests sends the key itself as the
                    // template ID.
                    sTemplateRequests.waitingTemplates.put(DzString.toKey(templateId), templateId);
                }
            }
            if (sTemplateRequests.waitingTemplates.isEmpty()) {
                // Nothing new to queue: a batch still running reports its count; an idle one ends
                // and broadcasts finished.
                if (!sTemplateRequests.mapRequests.isEmpty()) {
                    return sTemplateRequests.mapRequests.size();
                }
                sTemplateRequests = null;
                piLabelChanged.sendBroadcast(WhatLabelsFinished);
                return 0;
            }
            ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_begin, sTemplateRequests.waitingTemplates.size()));

            // When the list was marked fully synced, the mark is cleared until onNewCloudLabel
            // finds every entry current again.
            if (DzString.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                mLabelInfos.versionL = "";
                saveLabelInfos();
            }
            sTemplateRequests.triggerRequests();
            return sTemplateRequests.mapRequests.size() + sTemplateRequests.waitingTemplates.size();
        }
    }

    /**
     * Current download batch, or null when none. Replacing or nulling it makes callbacks of the
     * old batch no-ops through isValid.
     */
    protected CloudTemplateRequests sTemplateRequests;

    /**
     * One download batch. It counts new and updated templates planned and completed for the
     * progress and end messages.
     */
    protected class CloudTemplateRequests {
        int newTemplateCount = 0;
        int newRefreshedCount = 0;
        int updateTemplateCount = 0;
        int updateRefreshedCount = 0;
        /**
         * Queued IDs wait here and move to mapRequests while in flight; both are keyed by
         * DzString.toKey.
         */
        final Map<String, String> waitingTemplates = new HashMap<>();
        final Map<String, Request<String>> mapRequests = new HashMap<>();
        /**
         * Status codes already shown in this batch.
         */
        final Map<String, Object> mapShownErrors = new HashMap<>();
        final String loginUserID;
        String loginID;
        CNTCourseAccountManager sManager;
        CloudTemplateRequests(CNTCourseAccountManager manager, String fUserID) {
            loginUserID = fUserID;
            sManager = manager;
        }

        int getTemplateCount() {
            return newTemplateCount + updateTemplateCount;
        }

        int getRefreshedCount() {
            return newRefreshedCount + updateRefreshedCount;
        }

        /**
         * Moves IDs from the queue into flight until three are running or the queue is empty.
         * onFinished calls it again as each slot frees.
         */
        void triggerRequests() {
            // 同时最多进行 3 个模板下载请求
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                // The next ID comes from a hash key set, so download order is not defined.
                String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);
                Map<String, String> params = new HashMap<String, String>();
                params.put("templateID", templateID);
                Request<String> request = ApiResult.request(LoginManager.sCloudURL + "/api/template", params, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
                    @Override
                    public void onSucceed(Template.TemplateResult jsonResult) {
                        // A reply carrying a different template ID ends this slot as a failure.
                        if (!DzString.equalsIgnoreCase(templateID, jsonResult.templateID)) {
                            CloudTemplateRequests.this.onFinished(templateID, false);
                            return;
                        }

                        // The reply is ignored if its batch was replaced or the request for this
                        // ID is no longer this one.
                        if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                            return;
                        }

                        super.onSucceed(jsonResult);
                        // File writing and label parsing run on a worker thread, and the slot is
                        // released only after they finish.
                        new WorkThread() {
                            @Override
                            public void loop() {
                                boolean ret = onNewCloudLabel(sManager, mRequest, jsonResult);
                                CloudTemplateRequests.this.onFinished(templateID, ret);
                            }
                        }.start(4);
                    }

                    @Override
                    public void onFailed(ApiResult jsonResult) {
                        synchronized (DzApplication.lock) {
                            if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                                return;
                            }

                            CloudTemplateRequests.this.onFinished(templateID, false);
                            // Codes of 90 and above are reported once per code per batch. For
                            // example, ten downloads failing with code 95 show one message. Lower
                            // codes are shown every time.
                            if (jsonResult != null && jsonResult.statusCode >= 90) {
                                String statusText = Integer.toString(jsonResult.statusCode);
                                if (sTemplateRequests == CloudTemplateRequests.this && !mapShownErrors.containsKey(statusText)) {
                                    mapShownErrors.put(statusText, null);
                                    super.onFailed(jsonResult);
                                }
                            } else {
                                super.onFailed(jsonResult);
                            }
                        }
                    }
                });
                // A null request leaves the ID in neither map, and the loop moves on to the next
                // one.
                if (request != null) {
                    putRequest(templateID, request);
                }
            }
        }

        void putRequest(String templateID, Request<String> request) {
            String key = DzString.toKey(templateID);
            // A blank key is not tracked.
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
                return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
            }
        }

        /**
         * True only while this is the current batch, its account is the fixed one (any instance
         * other than the shared one gets an empty ID), and the in-flight request for the ID is the
         * given one.
         */
        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests != this) {
                    return false;
                }
                String loginID = "";
                if (sManager == sCNTCourseAccountLabels)
                    loginID = cntCourseAccountUserId;
                if (!DzString.equalsIgnoreCase(loginUserID, loginID)) {
                    return false;
                }
                return getRequest(templateID) == request;
            }
        }

        /**
         * Releases a finished slot and starts the next download. When nothing is queued or running
         * it shows the end message, clears the batch and broadcasts finished. It returns true when
         * the batch has ended or was replaced.
         */
        boolean onFinished(String templateID, boolean saveOK) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests == null) {
                    return false;
                }

                // A replaced batch returns without touching the current one.
                if (sTemplateRequests != this) {
                    return true;
                }

                String key = DzString.toKey(templateID);
                if (!mapRequests.containsKey(key)) {
                    return false;
                }

                mapRequests.remove(key);

                triggerRequests();

                int refreshedCount = getRefreshedCount();
                int totalCount = getTemplateCount();

                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    // With 8 planned and 6 refreshed, the second message reports 6 done and 2
                    // failed.
                    if (refreshedCount >= totalCount) {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_label_sync_end, refreshedCount));
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_end2, refreshedCount, totalCount - refreshedCount));
                    }
                    sTemplateRequests = null;
                    piLabelChanged.sendBroadcast(WhatLabelsFinished);
                    return true;
                }

                // Counts rise only in onNewCloudLabel, so progress shows after each fifth saved
                // template, such as 5 or 10. A failed download never triggers it.
                if (saveOK && getRefreshedCount() % 5 == 0) {
                    ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_msg_label_sync_ongoing, refreshedCount, totalCount - refreshedCount));
                }
                return false;
            }
        }
    }

    /**
     * Writes the downloaded content as the template file, parses and re-saves it through
     * LabelControl, and updates the entry's versions and the batch counters. Validity is checked
     * before and after the file work because the batch can change meanwhile.
     */
    protected boolean onNewCloudLabel(CNTCourseAccountManager manager, Request<String> request, Template.TemplateResult item) {
        String fileName;
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            }

            if (!sTemplateRequests.isValid(item.templateID, request)) {
                return false;
            }

            // The path is built under the lock; the file writing below runs outside it.
            fileName = manager.mBasePath + item.templateID + ".wdfx";
        }

        DzFile.saveString(fileName, item.templateContent);
        LabelViewSettings environmentManager = new LabelViewSettings(false);
        LabelControl label = LabelControl.loadLabel(fileName,environmentManager);

        // Fonts the label uses are requested before it is saved.
        checkFontsFromLabelControl(label);

        if (label != null && label.save()) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests == null) {
                    return false;
                }

                if (!sTemplateRequests.isValid(item.templateID, request)) {
                    return false;
                }

                String key = DzString.toKey(DzFile.getFileName(fileName));
                if (manager.mMapLabels.containsKey(key)) {
                    LabelInfo labelInfo = manager.mMapLabels.get(key);
                    labelInfo.labelVersion = item.templateVersion;
                    labelInfo.labelVersionL = item.templateVersion;
                    // A fileSize still at 0 means the entry was created from the cloud list. It is
                    // read before onLabelChanged refreshes the size from the saved file.
                    if (labelInfo.fileSize <= 0) {
                        sTemplateRequests.newRefreshedCount++;
                    } else {
                        sTemplateRequests.updateRefreshedCount++;
                    }
                    // Re-reads the entry's metadata from the saved label and broadcasts the
                    // update.
                    manager.onLabelChanged(label);

                    // 本地已保存数据结束后，如果本人名下的所有标签都已同步
                    // 同步本地的 labelVersionL
                    if (sTemplateRequests.getRefreshedCount() >= sTemplateRequests.getTemplateCount()) {
                        boolean listFinished = true;
                        for (LabelInfo labelInfoTemp : manager.mLabelInfos.items) {
                            // Any entry without a file or with a stored version unlike its cloud
                            // version leaves versionL unchanged.
                            if (labelInfoTemp.fileSize <= 0 || !TextUtils.equals(labelInfoTemp.labelVersion, labelInfoTemp.labelVersionL)) {
                                listFinished = false;
                                break;
                            }
                        }

                        if (listFinished) {
                            manager.mLabelInfos.versionL = manager.mLabelInfos.version;
                        }
                    }
                    saveLabelInfos();
                    return true;
                }
            }
        } else {
            // A label that failed to parse or save has its written file removed.
            DzFile.delete(fileName);
        }
        return false;
    }

    protected static List<String> mWaitDownloadFontList;
    // 校验下载字库
    public static void checkFontsFromLabelControl(LabelControl label) {
        if (label == null) return;
        for (Object item : label.getChildren2().getItems()) {
            if (item instanceof FontControl) {
                FontManager.downloadFont(((FontControl) item).getFontName());
            } else if (item instanceof TableControl) {
                ContainerControl.ChildList tableChildren = ((TableControl) item).getChildren2();
                if (tableChildren != null) {
                    for (Object tableChild : tableChildren.getItems()) {
                        if (tableChild instanceof FontControl) {
                            FontManager.downloadFont(((FontControl) tableChild).getFontName());
                        }
                    }
                }
            }
        }
    }

    /**
     * Refreshes an entry from an edited or saved label, or adds a new entry when its file name is
     * not indexed. waitReady runs before the lock so a load can still publish.
     */
    public LabelInfo onLabelChanged(LabelControl label) {
        LabelInfo item;
        String fileName = DzString.toKey(DzFile.getFileName(label.getFileName()));
        if (TextUtils.isEmpty(fileName)) return null;

        waitReady();

        synchronized (DzApplication.lock) {
            // The old name is captured so the list can be re-sorted when the name changes.
            if (mMapLabels.containsKey(fileName)) {
                item = mMapLabels.get(fileName);
                String oldName = item.labelName;
                if (!loadLabelInfo(item, label)) return null;

                onLabelChanged(oldName, item, label);
            } else {
                item = new LabelInfo(this);
                if (!loadLabelInfo(item, label)) return null;

                onLabelAdded(item);
            }
            return item;
        }
    }

    /**
     * Appends, re-sorts, indexes, broadcasts the added entry and schedules a save, all under the
     * lock.
     */
    protected void onLabelAdded(LabelInfo item) {
        synchronized (DzApplication.lock) {
            String fileName = DzString.toKey(item.fileName);
            mLabelInfos.items.add(item);
            mLabelInfos.items.sort(LabelInfoComparator);
            mMapLabels.put(fileName, item);

            piLabelChanged.sendBroadcast(WhatLabelAdded, item);

            saveLabelInfos();
        }
    }

    /**
     * Only a name change ignoring case re-sorts the list, because the name is the only sort field
     * this refresh changes. Callers hold the lock.
     */
    protected void onLabelChanged(String oldName, LabelInfo item, LabelControl label) {
        List<LabelInfo> items = mLabelInfos.items;
        if (!DzString.equalsIgnoreCase(oldName, item.labelName)) {
            items.remove(item);
            items.add(item);
            items.sort(LabelInfoComparator);
        }

        piLabelChanged.sendBroadcast(WhatLabelUpdated, item);

        saveLabelInfos();
    }

    /**
     * A missing file leaves the entry's template ID unchanged.
     */
    protected static void loadLabelTemplateId(LabelInfo item, String fn) {
        File file = new File(fn);
        if (!file.exists()) return;
        loadLabelTemplateId(item, file);
    }

    /**
     * Fills the entry from the file's page header. It returns false when the header cannot be
     * parsed, and the load loop then drops the entry.
     */
    public static boolean loadLabelInfo(LabelInfo item, File file) {
        if (item == null) return false;

        LabelControl.PageInfo simpleInfo = LabelControl.parsePageInfo(file.getPath());
        if (simpleInfo == null) return false;

        item.template = simpleInfo.templateID;
        // Only the base file name is stored; paths come from the manager's base path.
        item.fileName = DzFile.getFileName(simpleInfo.fileName);
        item.labelName = simpleInfo.labelName;
        item.internationalName = simpleInfo.internationalName;
        item.labelWidth = simpleInfo.width;
        item.labelHeight = simpleInfo.height;
        item.orientation = simpleInfo.orientation;
        item.gapType = simpleInfo.gapType;
        item.printDarkness = simpleInfo.printDarkness;
        item.dataFile = simpleInfo.dataFile;
        item.labelType = simpleInfo.labelType;

        // Recorded so the next load can tell whether the file changed since it was indexed.
        item.lastModified = file.lastModified();
        item.fileSize = file.length();

        return true;
    }

    /**
     * Reads only the template ID from the file; false when none is found.
     */
    public static boolean loadLabelTemplateId(LabelInfo item, File file) {
        if (item == null) return false;

        String templateId = LabelControl.extractTemplateId(file.getPath());
        if (templateId == null) return false;

        item.template = templateId;
        return true;
    }

    /**
     * Fills the entry from an in-memory label. The time and size come from the file on disk, so
     * they reflect the label only after it has been saved.
     */
    protected static boolean loadLabelInfo(LabelInfo item, LabelControl label) {
        LabelControl.PageInfo simpleInfo = new LabelControl.PageInfo(label);
        item.template = simpleInfo.templateID;
        item.fileName = DzFile.getFileName(simpleInfo.fileName);
        item.labelName = simpleInfo.labelName;
        item.internationalName = simpleInfo.internationalName;
        item.labelWidth = simpleInfo.width;
        item.labelHeight = simpleInfo.height;
        item.orientation = simpleInfo.orientation;
        item.gapType = simpleInfo.gapType;
        item.printDarkness = simpleInfo.printDarkness;
        item.dataFile = simpleInfo.dataFile;
        item.labelType = simpleInfo.labelType;

        File file = new File(label.getFileName());
        item.lastModified = file.lastModified();
        item.fileSize = file.length();
        return true;
    }

    /**
     * Schedules one write of the index 100 ms later on the main handler; calls made while a write
     * is pending add nothing.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = () -> {
                    // Waits for any load in progress so a half-built state is not written.
                    waitReady();
                    String fileName;
                    String fileText;
                    synchronized (DzApplication.lock) {
                        // Cleared before the snapshot, so a save requested while this one writes
                        // schedules another.
                        mAutoSaveRunnable = null;
                        fileName = mBasePath;
                        fileText = mLabelInfos.toString();
                    }
                    // Skips the write when no folder is loaded or the folder no longer exists.
                    if (!TextUtils.isEmpty(fileName) && DzDirectory.exists(DzFile.getFilePath(fileName))) {
                        DzFile.saveString(fileName + fnLabels, fileText);
                    }
                };

                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }
}
