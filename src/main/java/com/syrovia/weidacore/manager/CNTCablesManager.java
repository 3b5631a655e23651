/*
 * Keeps an index of label template files for one directory, stored there as Labels.bin, and keeps
 * it in step with both the files on disk and a cloud template list. loadLabelInfos sets mInitStage
 * to 1, rebuilds the index on a worker thread and publishes the result under DzApplication.lock.
 * Readers call waitReady first, so they see either no index or a complete one. For the shared
 * instance, loading is followed by a list request (refreshCNTCableLabelsList, then onNewCloudList,
 * then refreshCloudLabelsContent), and CloudTemplateRequests then downloads changed templates, at
 * most three at a time, through onNewCloudLabel. Each change is broadcast on piLabelChanged, and
 * saveLabelInfos merges quick successive saves into one delayed write.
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

/*
 * CNT专用功能
 */
public class CNTCablesManager implements IDzManager {

    /**
     * The single shared instance. isCNTCable, the cloud sync paths and the directory scan all
     * compare against it, and only it is matched to the fixed user id.
     */
    public final static CNTCablesManager sCNTCableLabels = new CNTCablesManager();
    // 所有模板记录改变时的广播
    public final ProcessIntent piLabelChanged = new ProcessIntent();
    // 模板记录发生变化指令
    public static final int WhatLabelList = 1; // 全部更新完成
    public static final int WhatLabelAdded = 2; // 添加了记录
    public static final int WhatLabelUpdated = 3; // 记录内容更新
    public static final int WhatLabelDeleted = 4; // 删除记录
    /**
     * Sent when a cloud sync ends: the list request failed, there was nothing to download, or the
     * last download finished.
     */
    public static final int WhatLabelsFinished = 10; // 在线同步结束
    /**
     * A stored fileVersion that DzString.compareTo ranks below this one makes loadLabelInfos
     * re-read every entry from its file. Any stored value that differs is then overwritten with
     * this one.
     */
    public static final String FileVersion = "1.3";

    // 用户模板
    public static final String CNTCableUserId = "00000000-0000-0000-0000-000000000000";
    /**
     * Written by loadCNTCableLabelInfos and refreshCNTCableLabelsList, and cleared by fini.
     * onNewCloudList and refreshCloudLabelsContent compare it with the fixed id to decide whether
     * the work still belongs to the current user.
     */
    protected static String sCNTCableUserID = null;//缓存当前选中的用户

    /**
     * The persisted form of Labels.bin. It inherits items, version and versionL, which the code
     * uses as the entry list, the server list version, and the list version last fully downloaded.
     */
    public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {

        // 模板列表文件格式版本号
        @JSONField
        public String fileVersion;

    }

    /**
     * One index entry per template file. mMapLabels keys each entry by DzString.toKey(fileName).
     */
    public static class LabelInfo extends Base.CBase {
        /**
         * Builds the result from two separate checks, one on content and one on version, joined
         * with CBase.union. onNewCloudList rewrites the server-side fields whenever the result is
         * anything other than Equal.
         */
        @Override
        public Base.CResult compareTo(Base.CBase rhs) {
            if (rhs instanceof LabelInfo) {
                Base.CResult ResultCompareTo;
                // The serialized forms are compared as text, so any serialized field that differs
                // counts as a content change.
                if (TextUtils.equals(this.toString(false), rhs.toString(false))) {
                    ResultCompareTo = Base.CResult.Equal;
                } else {
                    ResultCompareTo = Base.CResult.ContentChanged;
                }

                Base.CResult VersionResult;
                // The version is checked on its own so the union can report a version change, a
                // content change, or both.
                if (TextUtils.equals(this.labelVersion, ((LabelInfo) rhs).labelVersion)) {
                    VersionResult = Base.CResult.Equal;
                } else {
                    VersionResult = Base.CResult.VersionChanged;
                }
                return Base.CBase.union(ResultCompareTo, VersionResult);
            } else if (rhs instanceof Template.TemplateInfo) {
                Base.CResult ResultCompareTo;
                // Only flag, state, name, international name and id are compared with a server
                // record. Size, orientation and the other file-derived fields play no part.
                if ((this.labelFlag == ((Template.TemplateInfo) rhs).templateFlag) && (this.labelState == ((Template.TemplateInfo) rhs).templateState)
                        && TextUtils.equals(this.labelName, ((Template.TemplateInfo) rhs).templateName)
                        && TextUtils.equals(this.internationalName, ((Template.TemplateInfo) rhs).internationalName)
                        && TextUtils.equals(this.template, ((Template.TemplateInfo) rhs).templateID)) {
                    ResultCompareTo = Base.CResult.Equal;
                } else {
                    ResultCompareTo = Base.CResult.ContentChanged;
                }
                Base.CResult VersionResult;
                if (TextUtils.equals(this.labelVersion, ((Template.TemplateInfo) rhs).templateVersion)) {
                    VersionResult = Base.CResult.Equal;
                } else {
                    VersionResult = Base.CResult.VersionChanged;
                }
                return Base.CBase.union(ResultCompareTo, VersionResult);
            } else {
                // A record of any other type is reported as changed in both content and version.
                return Base.CResult.BothChanged;
            }
        }

        /**
         * 所属管理器
         */
        @JSONField(serialize = false)
        public CNTCablesManager getManager() {
            // Null for entries made by the no-argument constructor until loadLabelInfos assigns
            // them a manager.
            return manager;
        }

        // 模板对应的文件全路径名，由 getFileName 产生
        @JSONField(serialize = false)
        public String getFileName() {
            // Returns null until an owning manager is set.
            if (manager == null) {
                return null;
            }
            // The manager prefixes its base path, waiting for a running load to finish first.
            return manager.getFileName(this);
        }

        /**
         * 类对应的模板是否为当前类
         */
        @JSONField(serialize = false)
        public boolean isCNTCable() {
            // True only for entries owned by the shared instance.
            return manager == sCNTCableLabels;
        }

        // 所属管理器
        @JSONField(serialize = false)
        protected CNTCablesManager manager;

        // 模板ID
        @JSONField
        public String template;

        // 是否为用户模板
        @JSONField
        public int userTemplateFlag;

        /**
         * A name relative to the manager's directory, such as "<templateID>.wdfx". Its
         * DzString.toKey form is the map key.
         */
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

        @JSONField
        public float labelWidth;

        @JSONField
        public float labelHeight;

        @JSONField
        public DzBitmap.Direction orientation;

        @JSONField
        public LabelControl.GapType gapType;

        /**
         * Zero is treated as unset: loadLabelInfos replaces it with 255 and saves.
         */
        @JSONField
        public int printDarkness;

        @JSONField
        public String dataFile;

        @JSONField
        public LabelControl.LabelType labelType;

        // 模板内容版本号
        @JSONField
        public String labelVersion;

        // 上一次更新时缓存的模板内容版本号
        @JSONField
        public String labelVersionL;

        // 模板文件更新时间
        @JSONField
        public long lastModified;

        // 模板文件大小，==0表示未下载
        @JSONField
        public long fileSize;

        /**
         * Splits internationalName on the literal separator "|=|" and returns the value after "="
         * in the first piece in which DzString.contains finds the current language code. For
         * example, "en=Cable|=|de=Kabel" with code "de" gives "Kabel". With no match it falls back
         * to labelName.
         */
        @JSONField
        public String getShownLabelName() {
            if (!DzString.isEmpty(internationalName)) {
                String langID = DzApplication.getActualLanguage().code;
                // The character class [|] matches a literal pipe, so the regex is the
                // three-character separator "|=|".
                for (String langItem : internationalName.split("[|]=[|]")) {
                    if (DzString.contains(langItem, langID)) {
                        String[] langInfo = DzString.split(langItem, "=");
                        // A matching piece with no value after "=" returns labelName at once
                        // instead of looking at later pieces.
                        if (langInfo != null && langInfo.length >= 2) {
                            return langInfo[1];
                        }

                        return labelName;
                    }
                }
            }

            return labelName;
        }

        /**
         * Used when parsing entries from Labels.bin; manager stays null until a load assigns it.
         */
        public LabelInfo() {
        }

        public LabelInfo(CNTCablesManager manager) {
            this.manager = manager;
        }
    }

    /**
     * Loads the directory of the fixed user id; for the shared instance, the worker then starts
     * the cloud refresh.
     */
    public static void init() {
        updateCNTCableTemplateList();
    }

    /**
     * closeLabelInfos first writes any pending save, then the cached user is cleared.
     */
    public static void fini() {
        sCNTCableLabels.closeLabelInfos();
        sCNTCableUserID = null;
    }

    public static void updateCNTCableTemplateList() {
        loadCNTCableLabelInfos(CNTCablesManager.CNTCableUserId);
    }

    /**
     * The argument is a directory id under sTemplatePath. An empty id unloads the shared instance
     * instead of loading.
     */
    public static void loadCNTCableLabelInfos(String template) {
        synchronized (DzApplication.lock) {
            sCNTCableUserID = template;
        }
        if (TextUtils.isEmpty(template)) {
            sCNTCableLabels.loadLabelInfos(null);
        } else {
            // Each id has its own directory, sTemplatePath followed by the id.
            sCNTCableLabels.loadLabelInfos(FilePathManager.sTemplatePath + template);
        }
    }

    /**
     * With an empty path this unloads: it does nothing when no directory is loaded, and otherwise
     * clears the index and broadcasts WhatLabelList so listeners show an empty list. A non-empty
     * path starts the asynchronous rebuild.
     */
    public void loadLabelInfos(final String basePath) {
        if (TextUtils.isEmpty(basePath)) {
            synchronized (DzApplication.lock) {
                // Read under the lock because the worker thread publishes mBasePath under it.
                if (TextUtils.isEmpty(mBasePath)) {
                    return;
                }
            }
            closeLabelInfos();

            piLabelChanged.sendBroadcast(WhatLabelList);
            return;
        }
        // 模板保存路径
        final String safeBasePath = DzFile.getSafePath(basePath);

        // The directory must exist before the worker reads Labels.bin or the next save writes into
        // it.
        DzFile.ensureDirExist(safeBasePath);

        // Set before the thread starts, so any waitReady call from here on blocks until the worker
        // sets 2. The field is volatile, so pollers see the change without the lock.
        mInitStage = 1; // 正在初始化

        new WorkThread() {
            @Override
            public void loop() {
                // A missing or unparsable Labels.bin gives an empty index rather than failing.
                LabelInfos items = LabelInfos.parse(DzFile.loadString(safeBasePath + fnLabels), LabelInfos.class);
                if (items == null) {
                    items = new LabelInfos();
                }

                if (items.items == null) {
                    items.items = new DzArrayList<LabelInfo>();
                }

                // True when the stored format is older, which forces a re-read of every entry
                // below.
                boolean bVersionUpdated = (DzString.compareTo(items.fileVersion, FileVersion) < 0);
                // 加载数据
                boolean bModified = false;
                Map<String, LabelInfo> mapLabels = new HashMap<String, LabelInfo>();
                // Runs from the end so removing by index does not skip entries. When two entries
                // share a key, the one nearer the end is seen first and kept, and the earlier one
                // is removed.
                for (int i = items.items.size() - 1; i >= 0; --i) {
                    LabelInfo labelInfo = items.items.get(i);
                    if (labelInfo == null || TextUtils.isEmpty(labelInfo.fileName)
                            || mapLabels.containsKey(DzString.toKey(labelInfo.fileName))) {
                        // 无文件名或者文件名相同，剔除此模板记录
                        items.items.remove(i);
                        bModified = true;
                        continue;
                    }

                    // Paths are the safe base path plus the relative file name.
                    File file = new File(safeBasePath + labelInfo.fileName);
                    if (!file.exists()) {
                        // The file is missing and the entry has no server version, so nothing
                        // could restore it and it is dropped.
                        if (TextUtils.isEmpty(labelInfo.labelVersion)) {
                            // 未下载 && 已删除
                            // 剔除此模板记录
                            items.items.remove(i);
                            bModified = true;
                            continue;
                        }

                        // The file is missing but the server version is known. Clearing
                        // labelVersionL makes the versions differ, so refreshCloudLabelsContent
                        // queues it for download again.
                        if (!TextUtils.isEmpty(labelInfo.labelVersionL)) {
                            // 已删除模板，触发重新下载
                            labelInfo.labelVersionL = null;
                            bModified = true;
                        }

                        // This continue also skips the manager assignment and map insert below for
                        // such entries.
                        continue;
                    }

                    // Parsing a template is costly, so an entry is re-read only after a format
                    // upgrade or when the file's timestamp or size differs from the recorded
                    // values.
                    if (bVersionUpdated || labelInfo.lastModified != file.lastModified() || labelInfo.fileSize != file.length()) {
                        // 属性文件更新时间或文件大小不相同时，重新加载模板信息
                        if (!loadLabelInfo(labelInfo, file)) {
                            // 加载信息失败
                            items.items.remove(i);
                            bModified = true;
                            continue;
                        }

                        // Fresh timestamps and sizes must be written back, or the next load would
                        // re-read the file again.
                        bModified = true;
                    }

                    // 兼容老版本模板文件，部分值为空
                    if (labelInfo.orientation == null) {
                        // Older template files leave this empty; filled with the default
                        // direction.
                        labelInfo.orientation = DzBitmap.Direction.Normal;
                        bModified = true;
                    }

                    // 兼容老版本模板文件，部分值为空
                    if (labelInfo.gapType == null) {
                        // Older template files leave this empty; filled with the default gap type.
                        labelInfo.gapType = LabelControl.GapType.Gap;
                        bModified = true;
                    }

                    // 兼容老版本模板文件，部分值为空
                    if (labelInfo.printDarkness == 0) {
                        // Older template files leave this as 0; 255 is the stored default.
                        labelInfo.printDarkness = 255;
                        bModified = true;
                    }

                    // Entries parsed from JSON have no manager, so ownership is set here.
                    labelInfo.manager = CNTCablesManager.this;
                    // Only entries whose file exists reach the map.
                    mapLabels.put(DzString.toKey(labelInfo.fileName), labelInfo);
                }

                // Only non-shared instances adopt .wdfx files not yet in the index. The shared
                // instance takes its list from the server instead.
                if (CNTCablesManager.this != sCNTCableLabels) { // 普通模板

                    // 判断是否存在其他模板文件
                    List<String> fileList = DzFile.listFilesWithPattern(safeBasePath, "*.wdfx");
                    // A null listing means there is nothing to adopt.
                    if (fileList != null) {
                        for (String labelFile : fileList) {
                            if (mapLabels.containsKey(DzString.toKey(labelFile))) {
                                continue;
                            }

                            // 发现新的模板文件
                            File file = new File(safeBasePath + labelFile);
                            // A file whose page info cannot be parsed is not added.
                            LabelInfo labelInfo = new LabelInfo(CNTCablesManager.this);
                            if (loadLabelInfo(labelInfo, file)) {
                                // 加载模板信息
                                items.items.add(labelInfo);
                                mapLabels.put(DzString.toKey(labelInfo.fileName), labelInfo);
                                bModified = true;
                            }
                        }
                    }

                }

                // Copies into a DzArrayList and sorts it with LabelInfoComparator before
                // publishing.
                DzArrayList<LabelInfo> labelInfos = new DzArrayList<LabelInfo>();
                labelInfos.addAll(items.items);
                labelInfos.sort(LabelInfoComparator);// 对模板进行排序
                items.items = labelInfos;

                // Stamps the current format so the next load does not force a full re-read again.
                if (!DzString.equals(items.fileVersion, FileVersion)) {
                    items.fileVersion = FileVersion;
                    bModified = true;
                }
                // For non-shared instances, empty template ids are filled from the file. This step
                // alone does not mark the index for saving.
                if(CNTCablesManager.this != sCNTCableLabels){ // 普通模板

                    if (!DzCollectionsUtils.isEmpty(items.items)) {
                        for (LabelInfo item : items.items) {
                            // Only entries whose id is empty or only whitespace are read.
                            if (item != null && DzString.isTrimEmpty(item.template)) {
                                loadLabelTemplateId(item,safeBasePath + item.fileName);
                            }
                        }
                    }
                }
                // All four fields are published in one locked block so readers never see a mix of
                // the old and new index. Setting stage 2 releases the waitReady loops.
                synchronized (DzApplication.lock) {
                    mBasePath = safeBasePath;
                    mLabelInfos = items;
                    mMapLabels = mapLabels;
                    mInitStage = 2; // 初始化完成
                }

                // Listeners get the complete list before the save is queued.
                piLabelChanged.sendBroadcast(WhatLabelList);

                // Saves only if a record was dropped, refreshed, defaulted, adopted or re-stamped.
                if (bModified) {
                    saveLabelInfos();
                }
                // Posted to the main handler so the cloud refresh starts from there, after the
                // index is published.
                if (CNTCablesManager.this == sCNTCableLabels) {
                    ViewHandlers.getMainHandler().post(() -> refreshCNTCableLabelsList(false));
                }
            }
        }.start(4);
    }

    /**
     * Waits for a running load, then runs any pending save at once. Because mBasePath is still
     * set, that writes the current index to the old directory before the fields are reset. A copy
     * of that save already posted finds an empty path when it runs and writes nothing.
     */
    public void closeLabelInfos() {
        waitReady();
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable != null) {
                mAutoSaveRunnable.run();
                mAutoSaveRunnable = null;
            }

            // Stage 0 counts as ready, so later waitReady calls return at once.
            mInitStage = 0; // 未初始化
            mBasePath = "";
            mLabelInfos = new LabelInfos();
            mMapLabels.clear();
        }
    }

    /**
     * Only stage 1, a load in progress, counts as not ready.
     */
    public boolean isReady() {
        return mInitStage != 1;
    }

    public void waitReady() {
        // A caller holding the lock never sees the load end, since the loader publishes it under
        // that lock, so it goes on at once.
        if (Thread.holdsLock(DzApplication.lock)) {
            return;
        }
        // Polls every 50 ms; an interruption or any other throwable ends the wait early.
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    /**
     * Returns the list object held by the index itself, not a copy.
     */
    public List<LabelInfo> getLabels() {
        waitReady();
        synchronized (DzApplication.lock) {
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    /**
     * A null entry or file name gives null without waiting.
     */
    public String getFileName(LabelInfo labelInfo) {
        if (labelInfo == null || labelInfo.fileName == null) {
            return null;
        }
        waitReady();
        synchronized (DzApplication.lock) {
            return mBasePath + labelInfo.fileName;
        }
    }

    /**
     * Points the shared instance at the fixed user's directory, queues a save, and starts a new
     * list request in place of any earlier one. bDelayTime marks a user-started refresh, which
     * gets toasts.
     */
    public void refreshCNTCableLabelsList(boolean bDelayTime) {
        mBasePath = DzFile.getSafePath(FilePathManager.sTemplatePath + CNTCableUserId);
        sCNTCableUserID = CNTCableUserId;
        waitReady();

        synchronized (DzApplication.lock) {
            saveLabelInfos();

            // Only one list request is kept. Cancelling the old one and replacing the field makes
            // its late responses fail the currency check.
            if (sCurrListRequest != null) {
                sCurrListRequest.cancel();
                sCurrListRequest = null;
            }
            requestTemplateVersion(this, CNTCableUserId, CNTCableUserId, bDelayTime);
        }
    }

    /**
     * Static, so it is shared by every instance. Listeners compare it with their own request to
     * ignore stale responses.
     */
    protected static Request<String> sCurrListRequest = null;

    /**
     * Sends a GET to /api/version/template with loginID. A response is acted on only while its
     * request is still the current one and the captured user id is the fixed id.
     */
    public void requestTemplateVersion(CNTCablesManager template, String loginID, String loginUserID, boolean bDelayTime) {
        final CNTCablesManager manager = template;
        final String loginUserIDCopy = loginUserID;

        Map<String, String> tempMap = new HashMap<>();
        tempMap.put("loginID", loginID);
        sCurrListRequest = ApiResult.request(LoginManager.sCloudURL + "/api/version/template",
                tempMap,
                RequestMethod.GET,
                Template.TemplateInfos.class,
                new ApiResult.Listener<Template.TemplateInfos>() {
                    @Override
                    public void onSucceed(Template.TemplateInfos value) {
                        // A reply from a request that is no longer current is ignored without
                        // clearing the field.
                        if (sCurrListRequest != mRequest) {
                            return;
                        }
                        sCurrListRequest = null;

                        // The user id was captured when the request was built, so a reply meant
                        // for another user is dropped here.
                        if (!DzString.equalsIgnoreCase(loginUserIDCopy, CNTCableUserId)) {
                            return;
                        }

                        super.onSucceed(value);

                        // count comes from refreshCloudLabelsContent: 0 means nothing needed
                        // downloading, and -1 means the data belonged to another user or manager.
                        int count = onNewCloudList(manager, loginUserIDCopy, value);
                        if (count == 0 && bDelayTime) {
                            ToastUtils.show(R.string.msg_label_refresh_none);
                        }

                    }

                    @Override
                    public void onFailed(ApiResult apiResult) {
                        if (sCurrListRequest != mRequest) {
                            return;
                        }
                        sCurrListRequest = null;

                        if (!DzString.equalsIgnoreCase(loginUserIDCopy, CNTCableUserId)) {
                            return;
                        }

                        // A failed list request ends the sync, so listeners stop waiting.
                        piLabelChanged.sendBroadcast(WhatLabelsFinished);
                        super.onFailed(apiResult);
                    }
                });

        // A non-null request means it was created, so a user-started refresh gets a "refreshing"
        // toast.
        if (sCurrListRequest != null) {
            if (bDelayTime) {
                ToastUtils.show(R.string.msg_label_refresh_now);
            }
        }
    }

    /**
     * 更新模板
     */
    protected int onNewCloudList(CNTCablesManager manager, String loginUserID, Template.TemplateInfos items) {
        // Returns -1 for a null manager, an empty user id, or a user mismatch. Otherwise it
        // returns the pending download count from refreshCloudLabelsContent.
        if (manager == null) {
            return -1;
        }

        if (TextUtils.isEmpty(loginUserID)) {
            return -1;
        }

        // 当前登录用户ID
        String loginUserName = "";
        String loginUserID1 = "";

        // Only the shared instance gets these values. Any other manager keeps both empty, so the
        // check below returns -1 for every non-empty id.
        if (manager == sCNTCableLabels) {
            loginUserName = sCNTCableUserID;
            loginUserID1 = loginUserID;
        }

        boolean bModified = false;
        synchronized (DzApplication.lock) {
            // 判断是否登录用户发生变化
            if (!DzString.equalsIgnoreCase(loginUserID, loginUserID1)) {
                return -1;
            }

            // The list is merged only while the cached current user still equals the requested id.
            if (DzString.equalsIgnoreCase(loginUserName, loginUserID)) {
                // 当前登录用户更新列表

                // 更新服务器端列表版本号
                if (!DzString.equalsIgnoreCase(items.version, manager.mLabelInfos.version)) {
                    manager.mLabelInfos.version = items.version;
                    bModified = true;
                }

                // 删除用户不需要使用的模板
                deleteRedundantLocalTemplates(manager, loginUserID, items);

                // 服务器端模板列表
                Map<String, LabelInfo> onlineList = new HashMap<String, LabelInfo>();
                // With no server items the local list is left in place.
                if (items.items != null) {
                    List<LabelInfo> labels = new ArrayList<LabelInfo>();

                    for (Template.TemplateInfo item : items.items) {
                        // Server ids map to file keys by adding ".wdfx", so "abc" matches the
                        // local key of "abc.wdfx". Only the keys of onlineList are used; its
                        // values stay null.
                        String key = DzString.toKey(item.templateID + ".wdfx");
                        onlineList.put(key, null);

                        LabelInfo labelInfo;
                        if (manager.mMapLabels.containsKey(key)) {
                            labelInfo = manager.mMapLabels.get(key);
                            if (labelInfo != null) {
                                // On any difference this copies the id, flag, state, version and
                                // user flag, but not the names. A new labelVersion that differs
                                // from labelVersionL queues the file for download.
                                if (labelInfo.compareTo(item) != Base.CResult.Equal) {
                                    // 模板内容发生变化，更新服务器端版本号
                                    labelInfo.template = item.templateID;
                                    labelInfo.labelFlag = item.templateFlag;
                                    labelInfo.labelState = item.templateState;
                                    labelInfo.labelVersion = item.templateVersion;
                                    labelInfo.userTemplateFlag = item.userTemplateFlag;
                                    bModified = true;
                                }
                            }
                        } else {
                            // 发现新的模板
                            labelInfo = new LabelInfo(manager);
                            // A new entry has fileSize 0, so refreshCloudLabelsContent counts it
                            // as a new download.
                            labelInfo.template = item.templateID;
                            labelInfo.fileName = item.templateID + ".wdfx";
                            // The name prefers templateNameF and falls back to templateName when
                            // that is empty.
                            labelInfo.labelName = DzString.isEmpty(item.templateNameF) ? item.templateName : item.templateNameF;
                            labelInfo.labelFlag = item.templateFlag;
                            labelInfo.labelState = item.templateState;
                            labelInfo.labelVersion = item.templateVersion;
                            labelInfo.userTemplateFlag = item.userTemplateFlag;
                            manager.mMapLabels.put(key, labelInfo);
                            bModified = true;
                        }

                        // The list is rebuilt in server order, so entries the server no longer
                        // sends drop out of it here.
                        labels.add(labelInfo);
                    }

                    // Replaced only when the server sent an item list.
                    manager.mLabelInfos.items = labels;
                }

                // 找出已经在服务器端删除的模板
                Map<String, LabelInfo> labelsToDelete = new HashMap<String, LabelInfo>();
                // Map entries whose key the server did not send are gathered first, because
                // removing them while iterating the map's values would break the iteration.
                for (LabelInfo labelInfo : manager.mMapLabels.values()) {
                    String key = DzString.toKey(labelInfo.fileName);
                    if (!onlineList.containsKey(key)) {
                        // 找到已删除的模板
                        labelsToDelete.put(key, labelInfo);
                    }
                }
                for (LabelInfo labelInfo : labelsToDelete.values()) {
                    // 清理已删除的模板
                    manager.mLabelInfos.items.remove(labelInfo);
                    manager.mMapLabels.remove(DzString.toKey(labelInfo.fileName));

                    // Deletes every file in the directory whose name starts with the template's
                    // base name, for example "abc*.*" for "abc.wdfx".
                    DzFile.deleteFiles(manager.mBasePath, DzFile.fileNameWithoutExt(labelInfo.fileName) + "*.*");
                    bModified = true;
                }

                // Removals and additions leave the order undefined, so the list is sorted again.
                if (bModified) {
                    DzArrayList<LabelInfo> labels = new DzArrayList<LabelInfo>();
                    labels.addAll(manager.mLabelInfos.items);
                    labels.sort(LabelInfoComparator);
                    manager.mLabelInfos.items = labels;
                }
            }

        }

        // Listeners are told only when the list changed.
        if (bModified) {
            manager.piLabelChanged.sendBroadcast(WhatLabelList);

            saveLabelInfos();
        }
        // Runs even when nothing changed, so downloads still pending from before are started.
        return refreshCloudLabelsContent();
    }

    /**
     * 删除用户不需要使用的本地模板
     */
    private void deleteRedundantLocalTemplates(CNTCablesManager manager, String loginUserID, Template.TemplateInfos items) {

        // Nothing to compare when the local index or the server list is missing.
        if (manager == null || manager.mLabelInfos == null || manager.mLabelInfos.items == null) {
            return;
        }
        if (items == null || items.items == null) {
            return;
        }

        // The directory listed is this instance's mBasePath.
        List<String> localFileNames = DzFile.getDirFileNames(mBasePath);
        if (localFileNames == null || localFileNames.size() == 0) {
            return;
        }

        List<String> onlineTemplateIds = new ArrayList<>();
        List<String> redundantIds = new ArrayList<>();
        for (Template.TemplateInfo item : items.items) {
            onlineTemplateIds.add(item.templateID);
        }

        // 筛选出用户不需要使用的模板
        for (LabelInfo labelInfo : manager.mLabelInfos.items) {
            // A local entry whose template id the server did not send is marked redundant.
            if (!onlineTemplateIds.contains(labelInfo.template)) {
                redundantIds.add(labelInfo.template);
            }
        }

        // 删除不需要使用的本地模板
        for (String fileName : localFileNames) {
            // A file is deleted when its name without extension equals a redundant id.
            if (redundantIds.contains(DzFile.fileNameWithoutExt(fileName))) {
                DzFile.delete(mBasePath + fileName);
            }
        }
    }

    // 获取服务器端模板内容
    protected static List<String> mWaitDownloadFontList;
    /**
     * Picks the templates to download and starts the batch. Returns -1 when not the fixed user, 0
     * when nothing is pending (after broadcasting WhatLabelsFinished), and otherwise the number of
     * in-flight plus waiting downloads.
     */
    public int refreshCloudLabelsContent() {
        waitReady();

        String userName = "";
        String userId = "";

        mWaitDownloadFontList = new ArrayList<>();

        // Only the shared instance has a user; for any other manager userName stays empty and the
        // method returns -1.
        if (this == sCNTCableLabels) {
            userName = CNTCableUserId;
            userId = sCNTCableUserID;
        }

        if (TextUtils.isEmpty(userName)) {
            return -1;
        }

        synchronized (DzApplication.lock) {
            // 判断是否登录用户发生变化
            if (!DzString.equalsIgnoreCase(userId, userName)) {
                return -1;
            }

            // 是否可以覆盖之前的请求
            if (sTemplateRequests != null && !DzString.equalsIgnoreCase(userId, sTemplateRequests.loginUserID)) {
                for (Request<String> request : sTemplateRequests.mapRequests.values()) {
                    request.cancel();
                }
                sTemplateRequests = null;
            }

            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(this, userId);
            }

            // 找到需要同步的模板
            for (LabelInfo labelInfo : mLabelInfos.items) {
                String fileName = DzFile.fileNameWithoutExt(labelInfo.fileName);
                if (sTemplateRequests.contains(fileName)) {
                    continue;
                }

                if (labelInfo.fileSize <= 0) {
                    // 找到新增的模板
                    ++sTemplateRequests.newTemplateCount;
                } else if (TextUtils.equals(labelInfo.labelVersion, labelInfo.labelVersionL)) {
                    // 模板内容没有变化
                    continue;
                } else {
                    ++sTemplateRequests.updateTemplateCount;
                }

                // triggerRequests sends the key, not the value, as the template id.
                sTemplateRequests.waitingTemplates.put(DzString.toKey(fileName), fileName);
            }

            // Nothing new to queue but downloads still running: their count is returned and no
            // finish is broadcast yet.
            if (sTemplateRequests.waitingTemplates.isEmpty()) {
                if (!sTemplateRequests.mapRequests.isEmpty()) {
                    return sTemplateRequests.mapRequests.size();
                }
                sTemplateRequests = null;
                piLabelChanged.sendBroadcast(WhatLabelsFinished);
                return 0;
            }

            ToastUtils.show(
                    ResourceUtils.getString(R.string.msg_label_sync_begin, sTemplateRequests.waitingTemplates.size()));

            // The list was marked fully synced, but content is now pending, so the mark is cleared
            // until onNewCloudLabel sets it again.
            if (DzString.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                // 服务器端模板列表更新，但模板内容需要更新
                mLabelInfos.versionL = "";
                saveLabelInfos();
            }

            // Starts up to three requests; each completion starts the next through onFinished.
            sTemplateRequests.triggerRequests();

            return sTemplateRequests.mapRequests.size() + sTemplateRequests.waitingTemplates.size();
        }
    }

    /**
     * 保存服务器端返回的模板内容
     */
    protected boolean onNewCloudLabel(CNTCablesManager manager, Request<String> request, Template.TemplateResult result) {
        String fileName;
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            }

            if (!sTemplateRequests.isValid(result.templateID, request)) {
                return false;
            }

            // The target name is the template id plus ".wdfx" in the manager's directory.
            fileName = manager.mBasePath + result.templateID + ".wdfx";
        }

        DzFile.saveString(fileName, result.templateContent);

        // Loading the saved file checks that the content parses. It also queues downloads for its
        // fonts, and label.save writes it back in the editor's own form. On failure the file is
        // deleted.
        LabelControl label = LabelControl.loadLabel(fileName, new LabelViewSettings(false));
        checkFontsFromLabelControl(label);
        if (label == null || !label.save()) {
            // 模板内容无效，删除文件
            DzFile.delete(fileName);
            return false;
        }

        // Waited for before taking the lock, because waitReady returns at once for a thread that
        // holds it.
        manager.waitReady();
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            }

            if (!sTemplateRequests.isValid(result.templateID, request)) {
                return false;
            }

            String key = DzString.toKey(DzFile.getFileName(fileName));
            // A template no longer in the map is not recorded.
            if (!manager.mMapLabels.containsKey(key)) {
                return false;
            }

            LabelInfo labelInfo = manager.mMapLabels.get(key);
            // Setting both versions to the server version marks the entry as up to date.
            labelInfo.labelVersion = result.templateVersion;
            labelInfo.labelVersionL = result.templateVersion;
            // fileSize is read before onLabelChanged refreshes it from the new file, so it still
            // tells a first download from an update.
            if (labelInfo.fileSize <= 0) {
                ++sTemplateRequests.newRefreshedCount;
            } else {
                ++sTemplateRequests.updateRefreshedCount;
            }

            // Refreshes the entry's fields, size and timestamp from the saved label, and
            // broadcasts the update.
            manager.onLabelChanged(label);

            // Once the counts reach the total, the list version is recorded only if every entry is
            // downloaded and current.
            if (sTemplateRequests.getRefreshedCount() >= sTemplateRequests.getTemplateCount()) {
                // 所有模板均已下载且为最新版本时，记录列表版本号
                boolean bAllRefreshed = true;
                for (LabelInfo item : manager.mLabelInfos.items) {
                    if (item.fileSize <= 0 || !TextUtils.equals(item.labelVersion, item.labelVersionL)) {
                        bAllRefreshed = false;
                        break;
                    }
                }

                if (bAllRefreshed) {
                    manager.mLabelInfos.versionL = manager.mLabelInfos.version;
                }
            }

            // Queues a save so the new versions reach Labels.bin.
            saveLabelInfos();
            return true;
        }
    }

    /**
     * 在线模板同步请求
     */
    protected class CloudTemplateRequests {

        String loginID;
        // 新增在线模板数量
        int newTemplateCount = 0;

        // 新增模板文件下载完成数量
        int newRefreshedCount = 0;

        // 更新在线模板数量
        int updateTemplateCount = 0;

        // 更新模板文件下载完成数量
        int updateRefreshedCount = 0;

        // 请求所属的登录用户ID
        final String loginUserID;
        /**
         * The manager whose directory and map the downloads are written to.
         */
        CNTCablesManager sManager;

        // 等待获取的模板文件列表
        final Map<String, String> waitingTemplates = new HashMap<String, String>();

        // 正在获取的模板文件列表
        final Map<String, Request<String>> mapRequests = new HashMap<String, Request<String>>();

        // 已经显示的错误代码，避免重复出现
        final Map<String, Object> mapShownErrors = new HashMap<String, Object>();

        /**
         * The user id set here is checked against the fixed id by isValid for every response.
         */
        CloudTemplateRequests(CNTCablesManager manager, String loginUserID) {
            this.loginUserID = loginUserID;
            this.sManager = manager;
        }

        /**
         * Total downloads queued into this batch, new plus updated.
         */
        int getTemplateCount() {
            return newTemplateCount + updateTemplateCount;
        }

        /**
         * Completed downloads, counted by onNewCloudLabel.
         */
        int getRefreshedCount() {
            return newRefreshedCount + updateRefreshedCount;
        }

        // 触发最多3个模板文件请求
        void triggerRequests() {
            // Keeps at most three requests in flight. The next id is the first key in the waiting
            // map's set order, and it leaves waiting before its request exists.
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                final String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);

                Map<String, String> tempMap = new HashMap<>();
                tempMap.put("templateID", templateID);
                Request<String> request = ApiResult.request(LoginManager.sCloudURL + "/api/template",
                        tempMap,
                        RequestMethod.GET,
                        Template.TemplateResult.class,
                        new ApiResult.Listener<Template.TemplateResult>() {
                            @Override
                            public void onSucceed(Template.TemplateResult value) {
                                // A reply for a different id ends this request as a failure.
                                if (!DzString.equalsIgnoreCase(templateID, value.templateID)) {
                                    onFinished(templateID, false);
                                    return;
                                }

                                // A reply from a superseded batch or request is ignored.
                                if (!isValid(templateID, mRequest)) {
                                    return;
                                }

                                super.onSucceed(value);

                                // Writing and parsing the file run on a worker thread, since
                                // onNewCloudLabel does file work and may wait for a load.
                                new WorkThread() {
                                    @Override
                                    public void loop() {
                                        boolean result = onNewCloudLabel(sManager, mRequest, value);

                                        // Always called, whether or not the template was stored,
                                        // so the next download can start.
                                        onFinished(templateID, result);
                                    }
                                }.start(4);
                            }

                            @Override
                            public void onFailed(ApiResult apiResult) {
                                // Held across the checks and onFinished so the batch cannot change
                                // between them.
                                synchronized (DzApplication.lock) {
                                    if (!isValid(templateID, mRequest)) {
                                        return;
                                    }

                                    onFinished(templateID, false);

                                    // An error code of 90 or more is passed to super.onFailed at
                                    // most once per batch. Later failures with the same code, or
                                    // from a batch that is no longer current, return before it.
                                    if (apiResult != null && apiResult.statusCode >= 90) {
                                        String err = Integer.toString(apiResult.statusCode);
                                        if (sTemplateRequests != CloudTemplateRequests.this
                                                || mapShownErrors.containsKey(err)) {
                                            return;
                                        }

                                        mapShownErrors.put(err, null);
                                    }

                                    super.onFailed(apiResult);
                                }
                            }

                        });

                // Only a request that was created is tracked, and only tracked ids are finished by
                // onFinished.
                if (request != null) {
                    putRequest(templateID, request);
                }
            }
        }

        /**
         * A template id with an empty key is not tracked.
         */
        void putRequest(String templateID, Request<String> request) {
            String key = DzString.toKey(templateID);
            if (TextUtils.isEmpty(key)) {
                return;
            }

            synchronized (DzApplication.lock) {
                mapRequests.put(key, request);
            }
        }

        Request<String> getRequest(String templateID) {
            synchronized (DzApplication.lock) {
                return mapRequests.get(DzString.toKey(templateID));
            }
        }

        /**
         * True when the id is already waiting or in flight, so refreshCloudLabelsContent does not
         * queue it twice.
         */
        boolean contains(String templateID) {
            String key = DzString.toKey(templateID);
            synchronized (DzApplication.lock) {
                return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
            }
        }

        /**
         * Valid only while this batch is current, its manager is the shared instance with the
         * fixed user id, and the request recorded for the id is exactly the one given.
         */
        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests != this) {
                    return false;
                }

                String userID = "";
                if (sManager == sCNTCableLabels) {
                    userID = CNTCableUserId;
                }

                if (!DzString.equalsIgnoreCase(loginUserID, userID)) {
                    return false;
                }

                return getRequest(templateID) == request;
            }
        }

        /**
         * Removes the finished request, starts more, then either reports the end of the batch or
         * every fifth success. Returns true when the batch just ended or has already been
         * replaced.
         */
        boolean onFinished(String templateID, boolean success) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests == null) {
                    return false;
                }
                if (sTemplateRequests != this) {
                    return true;
                }

                String key = DzString.toKey(templateID);
                // An id that is not in flight was already finished, so the call does nothing.
                if (!mapRequests.containsKey(key)) {
                    return false;
                }

                // 模板同步完成
                mapRequests.remove(key);

                // 触发更多请求
                triggerRequests();

                int refreshedCount = getRefreshedCount();
                int templateCount = getTemplateCount();
                // When all are done, a full count is reported, or else refreshed and failed
                // counts: for example, 7 of 9 reports 7 and 2. The batch is then dropped and
                // listeners are told.
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    // 全部完成
                    if (refreshedCount >= templateCount) {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_label_sync_end, refreshedCount));
                    } else {
                        ToastUtils.show(
                                ResourceUtils.getString(R.string.msg_label_sync_end2, refreshedCount, templateCount - refreshedCount));
                    }
                    sTemplateRequests = null;
                    piLabelChanged.sendBroadcast(WhatLabelsFinished);
                    return true;
                } else if (success && getRefreshedCount() % 5 == 0) {
                    // 每完成5个模板文件，显示一次提示信息
                    ToastUtils.show(
                            ResourceUtils.getString(R.string.DzDataController_msg_label_sync_ongoing, refreshedCount, templateCount - refreshedCount));

                }
            }

            return false;
        }
    }

    /**
     * A pending delayed save. Non-null means one is already posted, so further saves are merged
     * into it.
     */
    protected Runnable mAutoSaveRunnable;

    /**
     * Volatile so waitReady can poll it without holding the lock.
     */
    protected volatile int mInitStage = 0; // 0: 未初始化, 1: 正在初始化, 2: 初始化完成

    // 模板文件存储路径
    protected String mBasePath = "";

    // 模板文件列表
    protected LabelInfos mLabelInfos = new LabelInfos();

    // 模板文件列表映射表
    protected Map<String, LabelInfo> mMapLabels = new HashMap<String, LabelInfo>();

    // 全局属性文件
    public final static String fnLabels = "Labels.bin";

    // 获取远程模板文件列表
    protected CloudTemplateRequests sTemplateRequests;

    /**
     * Records a label that was just saved: the key comes from the label's file name, an existing
     * entry is refreshed, and otherwise a new one is added. Returns null for an empty key.
     */
    public LabelInfo onLabelChanged(LabelControl label) {
        String key = DzString.toKey(DzFile.getFileName(label.getFileName()));
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        waitReady();

        synchronized (DzApplication.lock) {
            LabelInfo labelInfo;
            if (mMapLabels.containsKey(key)) {
                // 已有模板记录
                labelInfo = mMapLabels.get(key);
                String oldLabelName = labelInfo.labelName;
                // Keeps the old name so the entry is re-sorted only when the name changed.
                if (!loadLabelInfo(labelInfo, label)) {
                    return null;
                }

                onLabelChanged(oldLabelName, labelInfo, label);
            } else {
                // 新增模板记录
                labelInfo = new LabelInfo(this);
                // A new entry is created for a file that has none yet.
                if (!loadLabelInfo(labelInfo, label)) {
                    return null;
                }

                onLabelAdded(labelInfo);
            }

            return labelInfo;
        }
    }

    /**
     * Adds the entry, sorts, maps it, broadcasts WhatLabelAdded with it, and queues a save, all
     * under the lock.
     */
    protected void onLabelAdded(LabelInfo labelInfo) {
        synchronized (DzApplication.lock) {
            String key = DzString.toKey(labelInfo.fileName);

            mLabelInfos.items.add(labelInfo);
            // 对模板排序
            mLabelInfos.items.sort(LabelInfoComparator);

            mMapLabels.put(key, labelInfo);

            // 触发记录改变时的广播消息
            piLabelChanged.sendBroadcast(WhatLabelAdded, labelInfo);

            saveLabelInfos();
        }
    }

    /**
     * Re-sorts only when the name changed, ignoring case; the entry is removed and added again
     * before sorting.
     */
    protected void onLabelChanged(String oldLabelName, LabelInfo labelInfo, LabelControl label) {
        if (!DzString.equalsIgnoreCase(oldLabelName, labelInfo.labelName)) {
            // 模板名称改变，对模板排序
            List<LabelInfo> labels = mLabelInfos.items;
            labels.remove(labelInfo);
            labels.add(labelInfo);
            labels.sort(LabelInfoComparator);
        }

        // 触发记录改变时的广播消息
        piLabelChanged.sendBroadcast(WhatLabelUpdated, labelInfo);

        saveLabelInfos();
    }

    /**
     * Fills an entry from a file's page info. Returns false for a null entry or an unparsable
     * file. Timestamp and size come from the file so the next loadLabelInfos check matches it.
     */
    public static boolean loadLabelInfo(LabelInfo labelInfo, File fileName) {
        if (labelInfo == null) {
            return false;
        }

        LabelControl.PageInfo info = LabelControl.parsePageInfo(fileName.getPath());
        if (info == null) {
            return false;
        }

        labelInfo.template = info.templateID;
        // The stored name is the file name taken from the page info, not from the File argument.
        labelInfo.fileName = DzFile.getFileName(info.fileName);
        labelInfo.labelName = info.labelName;
        labelInfo.internationalName = info.internationalName;
        labelInfo.labelWidth = info.width;
        labelInfo.labelHeight = info.height;
        labelInfo.orientation = info.orientation;
        labelInfo.gapType = info.gapType;
        labelInfo.printDarkness = info.printDarkness;
        labelInfo.dataFile = info.dataFile;
        labelInfo.labelType = info.labelType;
        labelInfo.lastModified = fileName.lastModified();
        labelInfo.fileSize = fileName.length();

        return true;
    }

    /**
     * Sets only the template id, taken from the file; returns false when no id can be read.
     */
    public static boolean loadLabelTemplateId(LabelInfo labelInfo, File fileName) {
        if (labelInfo == null) {
            return false;
        }

        String info = LabelControl.extractTemplateId(fileName.getPath());
        if (info == null) {
            return false;
        }

        labelInfo.template = info;
        return true;

    }

    /**
     * A missing file leaves the entry unchanged.
     */
    protected static void loadLabelTemplateId(LabelInfo labelInfo, String fileName) {
        File f = new File(fileName);
        if (!f.exists()) {
            return;
        }

        loadLabelTemplateId(labelInfo,f);

    }

    /**
     * Fills the entry from a label in memory and always returns true. Timestamp and size are read
     * from the label's file as it is now.
     */
    protected static boolean loadLabelInfo(LabelInfo labelInfo, LabelControl label) {
        LabelControl.PageInfo info = new LabelControl.PageInfo(label);
        labelInfo.template = info.templateID;
        labelInfo.fileName = DzFile.getFileName(info.fileName);
        labelInfo.labelName = info.labelName;
        labelInfo.internationalName = info.internationalName;
        labelInfo.labelWidth = info.width;
        labelInfo.labelHeight = info.height;
        labelInfo.orientation = info.orientation;
        labelInfo.gapType = info.gapType;
        labelInfo.printDarkness = info.printDarkness;
        labelInfo.dataFile = info.dataFile;
        labelInfo.labelType = info.labelType;

        File file = new File(label.getFileName());
        labelInfo.lastModified = file.lastModified();
        labelInfo.fileSize = file.length();

        return true;
    }

    /**
     * Queues a font download for each FontControl among the top-level children and among the
     * direct cells of a table. Deeper nesting is not walked.
     */
    public static void checkFontsFromLabelControl(LabelControl label) {
        if (label == null) {
            return;
        }

        for (Object child : label.getChildren2().getItems()) {
            if (child instanceof FontControl) {
                FontManager.downloadFont(((FontControl) child).getFontName());
            } else if (child instanceof TableControl) {
                TableControl table = (TableControl) child;
                ContainerControl.ChildList cells = table.getChildren2();
                if (cells != null) {
                    for (Object cell : cells.getItems()) {
                        if (cell instanceof FontControl) {
                            FontManager.downloadFont(((FontControl) cell).getFontName());
                        }
                    }
                }
            }
        }
    }

    /**
     * The first call posts a save 100 ms later on the main handler, and calls made before it runs
     * add nothing. The save copies the path and the serialized index under the lock and writes
     * outside it. It skips writing when the path is empty or the path's directory does not exist.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable == null) {
                // 延迟自动保存，合并短时间内的多次修改
                mAutoSaveRunnable = () -> {
                    waitReady();

                    final String basePath;
                    final String infos;
                    synchronized (DzApplication.lock) {
                        mAutoSaveRunnable = null;
                        basePath = mBasePath;
                        infos = mLabelInfos.toString();
                    }

                    if (!TextUtils.isEmpty(basePath) && DzDirectory.exists(DzFile.getFilePath(basePath))) {
                        DzFile.saveString(basePath + fnLabels, infos);
                    }
                };
                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }

        }
    }


    /**
     * Orders by userTemplateFlag ascending, so flag 0 comes before flag 1, then by name ignoring
     * case.
     */
    public static final Comparator<LabelInfo> LabelInfoComparator = (lhs, rhs) -> {
        if (lhs.userTemplateFlag != rhs.userTemplateFlag) {
            return lhs.userTemplateFlag - rhs.userTemplateFlag;
        }
        return DzString.compareToIgnoreCase(lhs.labelName, rhs.labelName);
    };
}
