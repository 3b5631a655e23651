/*
 * Keeps a catalogue of the label files in one folder, saved as a JSON index in that folder, and
 * for the shared photo instance brings it in line with a cloud template list. loadLabelInfos reads
 * and repairs the index on a worker thread, then publishes the base path, the list and the key map
 * together under DzApplication.lock; readers call waitReady before using them. For the photo
 * instance the load then posts refreshPhotoLabelsList. That call fetches the cloud list,
 * onNewCloudList merges it, and refreshCloudLabelsContent queues template downloads in a
 * CloudTemplateRequests batch of up to three at once, each written to disk by onNewCloudLabel.
 * Changes are broadcast through piLabelChanged, and the index is written by a delayed save that
 * merges calls made within 100 ms.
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
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every read and write of the catalogue state and of the static request fields goes through the
 * single DzApplication.lock, which is why nested calls such as saveLabelInfos from inside a locked
 * block work.
 */
public class PhotosManager implements IDzManager {
    /**
     * Shared instance used for the photo catalogue; many paths compare the manager against it.
     * Only this instance takes part in cloud syncing, while any other instance instead picks up
     * stray .wdfx files from its folder during a load.
     */
    public static final PhotosManager sPhotoLabels = new PhotosManager();

    // 照片模板的UserID
    public static final String photoUserId = "E19D1EF7-111A-4E29-8DC2-9EDC1D3BE5E2";

    /**
     * Set by loadPhotoLabelInfos and refreshPhotoLabelsList and cleared by fini; onNewCloudList
     * and refreshCloudLabelsContent go on only while it matches the expected user ID, ignoring
     * case.
     */
    protected static String sPhotoUserID = null;

    /**
     * The download batch now running, or null when none is; callbacks compare against it so
     * results from a replaced or ended batch are dropped.
     */
    protected CloudTemplateRequests sTemplateRequests;
    protected static List<String> mWaitDownloadFontList;

    /**
     * Written into the index; an index whose fileVersion compares lower than this makes the next
     * load re-parse every label file before stamping this value.
     */
    public static final String FileVersion = "1.3";
    /**
     * Name of the JSON index file, stored directly under the base path.
     */
    public static final String fnLabels = "Labels.bin";

    /**
     * Starts an asynchronous load of the photo catalogue; the call returns before the index has
     * been read.
     */
    public static void init() {
        updatePhotoTemplateList();
    }

    /**
     * Runs any pending save before clearing state, so changes made just before shutdown are still
     * written.
     */
    public static void fini() {
        sPhotoLabels.closeLabelInfos();
        sPhotoUserID = null;
    }

    public static void updatePhotoTemplateList() {
        loadPhotoLabelInfos(photoUserId);
    }

    /**
     * Receives the What codes below; WhatLabelAdded and WhatLabelUpdated carry the affected
     * LabelInfo, WhatLabelList follows a reload or reorder of the whole list, and
     * WhatLabelsFinished ends a cloud sync whether it succeeded or failed.
     */
    public final ProcessIntent piLabelChanged = new ProcessIntent();

    public final static int WhatLabelList = 1;
    public final static int WhatLabelAdded = 2;
    public final static int WhatLabelUpdated = 3;
    public final static int WhatLabelDeleted = 4;

    public final static int WhatLabelsFinished = 10;

    /**
     * The persisted index; besides items, the code uses version for the last cloud list version
     * and versionL, which is set equal to version only once every listed template has been
     * downloaded at that version.
     */
    public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
        @JSONField
        public String fileVersion; // 当前文件版本，用于文件格式的变更
    }

    /**
     * One entry per label file, keyed in mMapLabels by DzString.toKey(fileName); fields come
     * either from the file header through loadLabelInfo or from a cloud TemplateInfo.
     */
    public static class LabelInfo extends Base.CBase {
        @JSONField
        public String template; // 标签使用的模板ID

        @JSONField
        public String fileName; // 标签的文件名，不带路径部分

        @JSONField
        public String labelName; // 标签的显示名称

        @JSONField
        public String internationalName; //多语言标签名称

        @JSONField
        public float labelWidth; // 标签的宽度

        @JSONField
        public float labelHeight; // 标签的高度

        @JSONField
        public DzBitmap.Direction orientation; // 标签的文字方向

        @JSONField
        public LabelControl.GapType gapType; // 标签纸张类型

        @JSONField
        public int printDarkness; // 标签打印浓度

        @JSONField
        public String dataFile; // 标签表格打印使用的数据文件

        @JSONField
        public LabelControl.LabelType labelType; // 标签使用的模板类型

        @JSONField
        public int labelFlag;

        @JSONField
        public int labelState;

        /**
         * Compared with labelVersionL: an entry whose two versions differ is queued again for
         * download by refreshCloudLabelsContent.
         */
        @JSONField
        public String labelVersion; // 新的模板版本

        @JSONField
        public String labelVersionL; // 本地已加载的模板版本

        @JSONField
        public int userTemplateFlag; // 用户类型模板标记

        /**
         * Together with fileSize, lets a load skip re-parsing a file whose timestamp and length
         * are unchanged.
         */
        @JSONField
        public long lastModified;

        /**
         * Zero or less marks an entry created from the cloud list whose file was never downloaded;
         * such entries are counted as new templates rather than updates.
         */
        @JSONField
        public long fileSize;

        /**
         * Not serialized, so a load has to set it again on each entry; getFileName returns null
         * while it is missing.
         */
        @JSONField(serialize = false)
        protected PhotosManager manager;

        public LabelInfo() {
        }

        public LabelInfo(PhotosManager manager) {
            this.manager = manager;
        }

        @JSONField(serialize = false)
        public PhotosManager getManager() {
            return manager;
        }

        @JSONField(serialize = false)
        public String getFileName() {
            if (manager == null)
                return null;
            return manager.getFileName(this);
        }

        @JSONField(serialize = false)
        public boolean isPhoto() {
            // True only for entries owned by the shared photo instance.
            return manager == sPhotoLabels;
        }

        /**
         * Combines a content result and a version result with union. Against another LabelInfo the
         * content part compares serialized forms; against a cloud TemplateInfo it compares flag,
         * state, names and template ID. In onNewCloudList any result other than Equal makes the
         * cloud fields be copied into the entry.
         */
        @Override
        public Base.CResult compareTo(Base.CBase item) {
            Base.CResult result;
            if (item instanceof LabelInfo) {
                result = TextUtils.equals(toString(false), item.toString(false)) ? Base.CResult.Equal : Base.CResult.ContentChanged;
                result = union(result, TextUtils.equals(this.labelVersion, ((LabelInfo) item).labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged);
            } else if (item instanceof Template.TemplateInfo) {
                Template.TemplateInfo t = (Template.TemplateInfo) item;
                result = labelFlag == t.templateFlag
                        && labelState == t.templateState
                        && TextUtils.equals(labelName, t.templateName)
                        && TextUtils.equals(internationalName, t.internationalName)
                        && TextUtils.equals(template, t.templateID)
                        ? Base.CResult.Equal : Base.CResult.ContentChanged;
                result = union(result, TextUtils.equals(this.labelVersion, t.templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged);
            } else {
                // Any other item type counts as changed in both respects.
                result = Base.CResult.BothChanged;
            }
            return result;
        }

        /**
         * Picks the name for the current language from internationalName, split on the literal
         * separator "|=|"; the first item containing the language code wins and the text after "="
         * is returned. Example: "en=Box|=|fr=Boite" with code "fr" gives "Boite". The plain
         * labelName is used when nothing matches or the matching item has no "=" part.
         */
        @JSONField
        public String getShownLabelName() {
            if (!DzString.isEmpty(internationalName)) {
                String langID = DzApplication.getActualLanguage().code;
                String[] langItems = internationalName.split("[|]=[|]");
                for (String langItem : langItems) {
                    if (DzString.contains(langItem, langID)) {
                        String[] value = DzString.split(langItem, "=");
                        if (value == null || value.length < 2)
                            return labelName;
                        return value[1];
                    }
                }
            }
            return labelName;
        }
    }

    /**
     * Orders by userTemplateFlag ascending, then by labelName ignoring case; for example flag 0
     * sorts before flag 1 whatever the names are.
     */
    public static final Comparator<LabelInfo> LabelInfoComparator = (a, b) -> {
        if (a.userTemplateFlag != b.userTemplateFlag) return a.userTemplateFlag - b.userTemplateFlag;
        return DzString.compareToIgnoreCase(a.labelName, b.labelName);
    };

    /**
     * Volatile because waitReady polls it from other threads without taking the lock.
     */
    protected volatile int mInitStage;
    /**
     * Prefix joined directly to file names; empty while the catalogue is closed.
     */
    protected String mBasePath;
    protected LabelInfos mLabelInfos;
    /**
     * Keyed by DzString.toKey of the file name; it holds the same LabelInfo objects as
     * mLabelInfos.items.
     */
    protected Map<String, LabelInfo> mMapLabels;

    public PhotosManager() {
        this.mInitStage = 0; // 0：未初始化，1：初始化中，2：初始化完成
        this.mBasePath = "";
        this.mLabelInfos = new LabelInfos();
        this.mMapLabels = new HashMap<>();
    }

    /**
     * An empty user ID closes the catalogue instead of loading; otherwise the folder is the
     * template path plus the user ID.
     */
    public static void loadPhotoLabelInfos(String userid) {
        synchronized (DzApplication.lock) {
            sPhotoUserID = userid;
        }
        if (TextUtils.isEmpty(userid)) {
            sPhotoLabels.loadLabelInfos(null);
        } else {
            sPhotoLabels.loadLabelInfos(FilePathManager.sTemplatePath + userid);
        }
    }

    /**
     * With an empty path, an already closed catalogue is left alone and sends no broadcast.
     * Otherwise the stage is set to loading before the worker starts, so waitReady callers block
     * until the worker publishes its result.
     */
    public void loadLabelInfos(String path) {
        if (TextUtils.isEmpty(path)) {
            synchronized (DzApplication.lock) {
                if (TextUtils.isEmpty(this.mBasePath))
                    return;
            }
            closeLabelInfos();
            piLabelChanged.sendBroadcast(WhatLabelList);
        } else {
            String basePath = DzFile.getSafePath(path);
            DzFile.ensureDirExist(basePath);
            mInitStage = 1;
            PhotosManager manager = this;
            new WorkThread() {
                @Override
                public void loop() {
                    // A missing or unreadable index gives an empty one, so the repair below always
                    // has a list to work on.
                    LabelInfos labelInfos = LabelInfos.parse(DzFile.loadString(basePath + fnLabels), LabelInfos.class);
                    if (labelInfos == null) labelInfos = new LabelInfos();
                    if (labelInfos.items == null) labelInfos.items = new DzArrayList<>();

                    boolean changed = false;
                    boolean versioned = DzString.compareTo(labelInfos.fileVersion, FileVersion) >= 0;
                    Map<String, LabelInfo> mapLabels = new HashMap<>();
                    File f;

                    // 根据当前的标签SDK版本，调整标签数据
                    for (int i = labelInfos.items.size() - 1; i >= 0; --i) {
                        LabelInfo labelInfo = labelInfos.items.get(i);
                        if (labelInfo == null
                                || TextUtils.isEmpty(labelInfo.fileName)
                                || mapLabels.containsKey(DzString.toKey(labelInfo.fileName))
                        ) {
                            labelInfos.items.remove(i);
                            changed = true;
                            continue;
                        }

                        f = new File(basePath + labelInfo.fileName);
                        if (!f.exists()) {
                            // 文件不存在：没有云端版本的记录直接移除，否则清除本地已加载版本
                            if (TextUtils.isEmpty(labelInfo.labelVersion)) {
                                labelInfos.items.remove(i);
                            } else {
                                if (TextUtils.isEmpty(labelInfo.labelVersionL))
                                    continue;
                                labelInfo.labelVersionL = null;
                            }
                            changed = true;
                            continue;
                        }

                        // Re-parses the file when the index predates FileVersion or the file's
                        // time or size differ from the cached values; a file that cannot be parsed
                        // loses its entry.
                        if (!versioned || labelInfo.lastModified != f.lastModified() || labelInfo.fileSize != f.length()) {
                            if (loadLabelInfo(labelInfo, f)) {
                                changed = true;
                            } else {
                                labelInfos.items.remove(i);
                                changed = true;
                                continue;
                            }
                        }

                        // Missing orientation, gap type and a darkness of 0 are filled with
                        // defaults, and each fill marks the index for saving.
                        if (labelInfo.orientation == null) {
                            labelInfo.orientation = DzBitmap.Direction.Normal;
                            changed = true;
                        }

                        if (labelInfo.gapType == null) {
                            labelInfo.gapType = LabelControl.GapType.Gap;
                            changed = true;
                        }

                        if (labelInfo.printDarkness == 0) {
                            labelInfo.printDarkness = 255;
                            changed = true;
                        }

                        // Restores the owner, which is not serialized, before the entry is indexed
                        // by key.
                        labelInfo.manager = manager;
                        mapLabels.put(DzString.toKey(labelInfo.fileName), labelInfo);
                    }

                    // Only instances other than the photo catalogue add .wdfx files that exist in
                    // the folder but are not in the index.
                    if (manager != sPhotoLabels) {
                        Collection<String> filenames = DzFile.listFilesWithPattern(basePath, "*.wdfx");
                        if (filenames != null) {
                            for (String filename : filenames) {
                                if (mapLabels.containsKey(DzString.toKey(filename)))
                                    continue;

                                f = new File(basePath + filename);
                                LabelInfo label = new LabelInfo(PhotosManager.this);
                                if (!loadLabelInfo(label, f))
                                    continue;

                                labelInfos.items.add(label);
                                mapLabels.put(DzString.toKey(label.fileName), label);
                                changed = true;
                            }
                        }
                    }

                    // 按标签名称排序
                    DzArrayList<LabelInfo> items = new DzArrayList<>();
                    // Sorts a new list built from the entries, then stores it in the index.
                    items.addAll(labelInfos.items);
                    items.sort(LabelInfoComparator);
                    labelInfos.items = items;

                    if (!DzString.equals(labelInfos.fileVersion, FileVersion)) {
                        labelInfos.fileVersion = FileVersion;
                        changed = true;
                    }

                    // Entries that still have a blank template ID get it read from their file, for
                    // non-photo instances only.
                    if ((manager != sPhotoLabels) && !DzCollectionsUtils.isEmpty(labelInfos.items)) {
                        for (LabelInfo labelInfo : labelInfos.items) {
                            if (labelInfo != null && DzString.isTrimEmpty(labelInfo.template)) {
                                loadLabelTemplateId(labelInfo, basePath + labelInfo.fileName);
                            }
                        }
                    }

                    // Path, list, map and stage are published in one locked block so readers never
                    // see a mix of old and new state.
                    synchronized (DzApplication.lock) {
                        mBasePath = basePath;
                        mLabelInfos = labelInfos;
                        mMapLabels = mapLabels;
                        mInitStage = 2;
                    }
                    // The list broadcast comes first, the save only when something was repaired,
                    // and the photo instance then starts a cloud refresh on the main thread.
                    piLabelChanged.sendBroadcast(WhatLabelList);
                    if (changed)
                        saveLabelInfos();
                    if (manager == sPhotoLabels) {
                        ViewHandlers.getMainHandler().post(() -> refreshPhotoLabelsList(false));
                    }
                }
            }.start(4);
        }
    }

    /**
     * Runs the pending save while still holding the lock, so it writes against the old base path
     * before that path is cleared.
     */
    public void closeLabelInfos() {
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable != null) {
                mAutoSaveRunnable.run();
                mAutoSaveRunnable = null;
            }

            mInitStage = 0;
            mBasePath = "";
            mLabelInfos = new LabelInfos();
            mMapLabels.clear();
        }
    }

    /**
     * Stage 0 also counts as ready, so calls on a closed catalogue do not block.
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
        // Polls every 50 ms; an interrupt or any other throwable ends the wait early.
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    /**
     * Returns the index's own list rather than a copy, so callers see later in-place sorts and
     * removals; a cloud merge may replace it with a new list.
     */
    public List<LabelInfo> getLabels() {
        waitReady();
        synchronized (DzApplication.lock) {
            LabelInfos items = mLabelInfos;
            return items == null ? null : items.items;
        }
    }

    /**
     * Joins the current base path and the entry's file name; null when the entry or its name is
     * missing.
     */
    public String getFileName(LabelInfo labelInfo) {
        if (labelInfo == null || labelInfo.fileName == null)
            return null;

        waitReady();
        synchronized (DzApplication.lock) {
            return mBasePath + labelInfo.fileName;
        }
    }

    /**
     * Points the instance at the photo folder and user, flushes pending index changes, and cancels
     * any list request still running, so only the newest response is applied.
     */
    public void refreshPhotoLabelsList(boolean showResult) {
        mBasePath = DzFile.getSafePath(FilePathManager.sTemplatePath + photoUserId);
        sPhotoUserID = photoUserId;
        waitReady();
        synchronized (DzApplication.lock) {
            saveLabelInfos();

            if (sCurrListRequest != null) {
                sCurrListRequest.cancel();
                sCurrListRequest = null;
            }

            requestTemplateVersion(this, photoUserId, photoUserId, showResult);
        }
    }

    /**
     * Asks the cloud for the template list with a GET request. A callback does nothing unless its
     * request is still the current one and the user is still the photo user. On success the toast
     * for "nothing to refresh" appears only when the merge reports 0 pending downloads; on failure
     * WhatLabelsFinished is broadcast.
     */
    public void requestTemplateVersion(PhotosManager manager, String loginID, String userid, boolean showResult) {
        String method = LoginManager.sCloudURL + "/api/version/template";
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginID);

        sCurrListRequest = ApiResult.request(method, params, RequestMethod.GET, Template.TemplateInfos.class, new ApiResult.Listener<Template.TemplateInfos>() {
            @Override
            public void onSucceed(Template.TemplateInfos value) {
                if (sCurrListRequest != mRequest)
                    return;
                sCurrListRequest = null;
                if (!DzString.equalsIgnoreCase(userid, photoUserId)) return;

                super.onSucceed(value);
                if (onNewCloudList(manager, userid, value) == 0) {
                    if (showResult)
                        ToastUtils.show(R.string.msg_label_refresh_none);
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                if (sCurrListRequest != mRequest)
                    return;
                sCurrListRequest = null;
                if (!DzString.equalsIgnoreCase(userid, photoUserId)) return;
                piLabelChanged.sendBroadcast(WhatLabelsFinished);

                super.onFailed(result);
            }
        });

        // The "refreshing" toast appears only when the request was actually created.
        if (sCurrListRequest != null && showResult) {
            ToastUtils.show(R.string.msg_label_refresh_now);
        }
    }

    /**
     * Static, so every instance shares one outstanding list request.
     */
    protected static Request<String> sCurrListRequest;

    // 判断是否有新的标签模板数据，并触发新标签内容获取请求的处理
    protected int onNewCloudList(PhotosManager manager, String userid, Template.TemplateInfos infos) {
        if (manager == null)
            return -1;
        if (TextUtils.isEmpty(userid))
            return -1;

        boolean changed = false;
        String loginID, loginUserID = "";
        if (manager == sPhotoLabels) {
            loginID = userid;
            loginUserID = sPhotoUserID;
        } else {
            return -1;
        }

        synchronized (DzApplication.lock) {
            if (!DzString.equalsIgnoreCase(userid, loginID))
                return -1;

            if (DzString.equalsIgnoreCase(loginUserID, userid)) {
                if (!DzString.equalsIgnoreCase(infos.version, manager.mLabelInfos.version)) {
                    manager.mLabelInfos.version = infos.version;
                    changed = true;
                }

                // Runs before the item list is replaced below, so it still sees the template IDs
                // of the old entries.
                this.deleteRedundantLocalTemplates(manager, userid, infos);

                // Used only as a set of the keys named in the cloud list; its values stay null.
                Map<String, LabelInfo> mapLabels = new HashMap<>();
                if (infos.items != null) {
                    List<LabelInfo> items = new ArrayList<>();
                    for (Template.TemplateInfo templateInfo : infos.items) {
                        String key = DzString.toKey(templateInfo.templateID + ".wdfx");
                        mapLabels.put(key, null);
                        LabelInfo labelInfo;
                        if (manager.mMapLabels.containsKey(key)) {
                            labelInfo = manager.mMapLabels.get(key);
                            if (labelInfo != null && labelInfo.compareTo(templateInfo) != Base.CResult.Equal) {
                                labelInfo.template = templateInfo.templateID;
                                labelInfo.labelFlag = templateInfo.templateFlag;
                                labelInfo.labelState = templateInfo.templateState;
                                labelInfo.labelVersion = templateInfo.templateVersion;
                                labelInfo.userTemplateFlag = templateInfo.userTemplateFlag;
                                changed = true;
                            }
                        } else {
                            labelInfo = new LabelInfo(manager);
                            labelInfo.template = templateInfo.templateID;
                            labelInfo.fileName = templateInfo.templateID + ".wdfx";
                            labelInfo.labelName = DzString.isEmpty(templateInfo.templateNameF) ? templateInfo.templateName : templateInfo.templateNameF;
                            labelInfo.labelFlag = templateInfo.templateFlag;
                            labelInfo.labelState = templateInfo.templateState;
                            labelInfo.labelVersion = templateInfo.templateVersion;
                            labelInfo.userTemplateFlag = templateInfo.userTemplateFlag;
                            manager.mMapLabels.put(key, labelInfo);
                            changed = true;
                        }

                        items.add(labelInfo);
                    }

                    // The list now follows the cloud order, so entries missing from the cloud drop
                    // out here; the loop below removes them from the map and from disk.
                    manager.mLabelInfos.items = items;
                }
                // Collected first and removed afterwards, so mMapLabels is not changed while its
                // values are being iterated.
                Map<String, LabelInfo> deletedLabels = new HashMap<>();
                for (LabelInfo labelInfo : manager.mMapLabels.values()) {
                    String key = DzString.toKey(labelInfo.fileName);
                    if (mapLabels.containsKey(key))
                        continue;

                    deletedLabels.put(key, labelInfo);
                }
                for (LabelInfo labelInfo : deletedLabels.values()) {
                    manager.mLabelInfos.items.remove(labelInfo);
                    manager.mMapLabels.remove(DzString.toKey(labelInfo.fileName));
                    // Removes every file in the folder whose name starts with the label's base
                    // name; for "abc.wdfx" the pattern is "abc*.*".
                    DzFile.deleteFiles(manager.mBasePath, DzFile.fileNameWithoutExt(labelInfo.fileName) + "*.*");
                    changed = true;
                }

                if (changed) {
                    DzArrayList<LabelInfo> items = new DzArrayList<>();
                    items.addAll(manager.mLabelInfos.items);
                    items.sort(LabelInfoComparator);
                    manager.mLabelInfos.items = items;
                }
            }
        }

        // Broadcasts and schedules the save after leaving the locked block.
        if (changed) {
            manager.piLabelChanged.sendBroadcast(WhatLabelList);
            saveLabelInfos();
        }

        return refreshCloudLabelsContent();
    }

    /**
     * Deletes local files whose name, without the extension, equals the template ID of a current
     * entry that the cloud list no longer holds. Example: entries for A and B with a cloud list of
     * only A delete "B.wdfx". It looks in this instance's base path, not the manager's.
     */
    private void deleteRedundantLocalTemplates(PhotosManager manager, String userid, Template.TemplateInfos infos) {
        if (manager == null ||
                manager.mLabelInfos == null ||
                manager.mLabelInfos.items == null ||
                infos == null ||
                infos.items == null)
            return;

        // 删除本地的其他未使用的个人专属模板文件
        List<String> localFileList = DzFile.getDirFileNames(mBasePath);
        if (localFileList == null || localFileList.size() == 0)
            return;
        // 获取云端的所有模板ID
        List<String> newTemplates = new ArrayList<>();
        List<String> needToDelete = new ArrayList<>();
        for (Template.TemplateInfo templateInfo : infos.items) {
            newTemplates.add(templateInfo.templateID);
        }
        // 获取本地的模板ID中不包含在云端的数据，说明模板删除
        for (LabelInfo labelInfo : manager.mLabelInfos.items) {
            if (!newTemplates.contains(labelInfo.template)) {
                needToDelete.add(labelInfo.template);
            }
        }
        // 删除需要移除模板
        for (String file : localFileList) {
            if (needToDelete.contains(DzFile.fileNameWithoutExt(file))) {
                DzFile.delete(mBasePath + file);
            }
        }
    }

    /**
     * Queues downloads for the photo catalogue and returns how many are queued or running, 0 when
     * nothing is needed, or -1 when this is not the photo instance or the user does not match. A
     * batch for another user is cancelled first. An entry with no file counts as new; one with a
     * file is queued only when its two versions differ.
     */
    public int refreshCloudLabelsContent() {
        waitReady();
        boolean changed = false;
        String loginID, loginUserID = "";
        mWaitDownloadFontList = new ArrayList<>();
        if (this == sPhotoLabels) {
            loginID = photoUserId;
            loginUserID = sPhotoUserID;
        } else {
            return -1;
        }

        if (TextUtils.isEmpty(loginID))
            return -1;

        synchronized (DzApplication.lock) {
            if (!DzString.equalsIgnoreCase(loginUserID, loginID))
                return -1;

            if (sTemplateRequests != null &&
                    !DzString.equalsIgnoreCase(loginUserID, sTemplateRequests.loginUserID)) {
                for (Request<String> request : sTemplateRequests.mapRequests.values()) {
                    request.cancel();
                }
                sTemplateRequests = null;
            }

            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(this, loginUserID);
            }

            for (LabelInfo labelInfo : mLabelInfos.items) {
                String templateID = DzFile.fileNameWithoutExt(labelInfo.fileName);
                // Templates already waiting or in flight are not queued twice, so a repeated
                // refresh only adds new work.
                if (!sTemplateRequests.contains(templateID)) {
                    String key = DzString.toKey(templateID);
                    if (labelInfo.fileSize <= 0) {
                        ++sTemplateRequests.newTemplateCount;
                    } else {
                        if (TextUtils.equals(labelInfo.labelVersion, labelInfo.labelVersionL))
                            continue;

                        ++sTemplateRequests.updateTemplateCount;
                    }
                    sTemplateRequests.waitingTemplates.put(key, templateID);
                }
            }

            // With nothing new to queue, a batch still running keeps going and its size is
            // returned; otherwise the sync ends right away with the finished broadcast.
            if (sTemplateRequests.waitingTemplates.isEmpty()) {
                if (!sTemplateRequests.mapRequests.isEmpty()) {
                    return sTemplateRequests.mapRequests.size();
                }
                sTemplateRequests = null;
                piLabelChanged.sendBroadcast(WhatLabelsFinished);
                return 0;
            }

            ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_begin, sTemplateRequests.waitingTemplates.size()));
            // Clears the local list version so the index records that the list is not fully
            // downloaded; onNewCloudLabel sets it back once every entry is current.
            if (DzString.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                mLabelInfos.versionL = "";
                changed = true;
            }

            if (changed)
                saveLabelInfos();

            sTemplateRequests.triggerRequests();
            return sTemplateRequests.mapRequests.size()
                    + sTemplateRequests.waitingTemplates.size();
        }
    }

    /**
     * One download batch: waitingTemplates holds queued IDs keyed by DzString.toKey, mapRequests
     * holds the running requests under the same keys, and the counters hold planned and completed
     * new and updated templates for the progress toasts.
     */
    protected class CloudTemplateRequests {
        String loginID;
        int newTemplateCount;
        int newRefreshedCount;
        int updateTemplateCount;
        int updateRefreshedCount;
        PhotosManager sManager;
        final String loginUserID;
        /**
         * Status codes of 90 and above already shown during this batch, so each such code is
         * reported only once.
         */
        final Map<String, Object> mapShownErrors;
        final Map<String, String> waitingTemplates;
        final Map<String, Request<String>> mapRequests;

        CloudTemplateRequests(PhotosManager manager, String userid) {
            this.newTemplateCount = 0;
            this.newRefreshedCount = 0;
            this.updateTemplateCount = 0;
            this.updateRefreshedCount = 0;
            this.waitingTemplates = new HashMap<>();
            this.mapRequests = new HashMap<>();
            this.mapShownErrors = new HashMap<>();
            this.loginUserID = userid;
            this.sManager = manager;
        }

        int getTemplateCount() {
            return newTemplateCount + updateTemplateCount;
        }

        int getRefreshedCount() {
            return newRefreshedCount + updateRefreshedCount;
        }

        /**
         * Starts queued downloads until three are running or the queue is empty; onFinished calls
         * it again, so the queue drains three at a time. The queue key is what is sent as
         * templateID.
         */
        void triggerRequests() {
            while (!waitingTemplates.isEmpty() && mapRequests.size() < 3) {
                String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);

                String url = LoginManager.sCloudURL + "/api/template";
                Map<String, String> params = new HashMap<>();
                params.put("templateID", templateID);

                Request<String> request = ApiResult.request(url, params, RequestMethod.GET, Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
                    @Override
                    public void onSucceed(Template.TemplateResult value) {
                        // A response for a different template still counts as a failed finish, so
                        // its slot is freed.
                        if (!DzString.equalsIgnoreCase(templateID, value.templateID)) {
                            CloudTemplateRequests.this.onFinished(templateID, false);
                            return;
                        }

                        if (!CloudTemplateRequests.this.isValid(templateID, mRequest))
                            return;

                        super.onSucceed(value);
                        // Writing and parsing the file happens on a worker thread, and the finish
                        // is recorded only after that work is done.
                        new WorkThread() {
                            @Override
                            public void loop() {
                                boolean succeed = PhotosManager.this.onNewCloudLabel(sManager, mRequest, value);
                                CloudTemplateRequests.this.onFinished(templateID, succeed);
                            }
                        }.start(4);
                    }

                    @Override
                    public void onFailed(ApiResult result) {
                        synchronized (DzApplication.lock) {
                            if (!CloudTemplateRequests.this.isValid(templateID, mRequest))
                                return;

                            CloudTemplateRequests.this.onFinished(templateID, false);

                            // Codes of 90 and above are shown once per code, and only while this
                            // batch is still current; lower codes and a null result are always
                            // reported.
                            if (result != null && result.statusCode >= 90) {
                                String key = Integer.toString(result.statusCode);
                                if (sTemplateRequests == CloudTemplateRequests.this && !mapShownErrors.containsKey(key)) {
                                    mapShownErrors.put(key, null);
                                    super.onFailed(result);
                                }
                            } else {
                                super.onFailed(result);
                            }
                        }
                    }
                });

                // Only a request that was actually created is tracked; one that could not be
                // created is dropped from the queue without a finish.
                if (request != null) {
                    putRequest(templateID, request);
                }
            }
        }

        void putRequest(String templateID, Request<String> request) {
            String key = DzString.toKey(templateID);
            // Requests whose key is empty are not tracked.
            if (TextUtils.isEmpty(key))
                return;

            synchronized (DzApplication.lock) {
                mapRequests.put(key, request);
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
         * True only while this batch is current, belongs to the photo user, and the given request
         * is the one registered for the template. A late response from a cancelled or replaced
         * request therefore fails here; a non-photo manager gives an empty login ID and always
         * fails.
         */
        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests != this)
                    return false;

                String loginID;
                if (sManager == sPhotoLabels) {
                    loginID = photoUserId;
                } else {
                    loginID = "";
                }

                if (!DzString.equalsIgnoreCase(loginUserID, loginID))
                    return false;

                return getRequest(templateID) == request;
            }
        }

        /**
         * Returns true when the batch has ended or was already replaced, false while it continues
         * or when the template was not in flight. Removing the request and calling triggerRequests
         * keeps three slots busy. When both maps are empty, a summary toast is shown and the batch
         * is cleared.
         */
        boolean onFinished(String templateID, boolean succeed) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests == null)
                    return false;

                if (sTemplateRequests != this)
                    return true;

                String key = DzString.toKey(templateID);
                if (!mapRequests.containsKey(key))
                    return false;

                mapRequests.remove(key);
                triggerRequests();

                int refreshedCount = getRefreshedCount();
                int templateCount = getTemplateCount();
                if (mapRequests.isEmpty() && waitingTemplates.isEmpty()) {
                    // Example: 4 templates planned with 3 refreshed shows the second message with
                    // 3 done and 1 failed.
                    if (refreshedCount >= templateCount) {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_label_sync_end, refreshedCount));
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_end2, refreshedCount, (templateCount - refreshedCount)));
                    }

                    sTemplateRequests = null;
                    piLabelChanged.sendBroadcast(WhatLabelsFinished);
                    return true;
                }

                // Progress toast on every fifth success; with 12 planned and 5 refreshed it
                // reports 5 and 7.
                if (succeed && (getRefreshedCount() % 5) == 0) {
                    ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_msg_label_sync_ongoing, refreshedCount, (templateCount - refreshedCount)));
                }

                return false;
            }
        }
    }

    /**
     * Saves a downloaded template and updates its entry; false means the batch changed or the file
     * could not be loaded. Validity is checked before the write and again after it, because the
     * batch may be replaced during the file work, which runs without the lock.
     */
    protected boolean onNewCloudLabel(PhotosManager manager, Request<String> request, Template.TemplateResult item) {
        String filename;
        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null)
                return false;

            if (!sTemplateRequests.isValid(item.templateID, request))
                return false;

            filename = manager.mBasePath + item.templateID + ".wdfx";
        }
        DzFile.saveString(filename, item.templateContent);

        // The file is parsed and saved again through LabelControl; if either step fails, the
        // written file is deleted so no broken template stays on disk.
        LabelControl labelCtrl = LabelControl.loadLabel(filename, new LabelViewSettings(false));
        // 下载标签中用到的字体
        checkFontsFromLabelControl(labelCtrl);
        if (labelCtrl == null || !labelCtrl.save()) {
            DzFile.delete(filename);
            return false;
        }

        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null)
                return false;

            if (!sTemplateRequests.isValid(item.templateID, request))
                return false;

            // Only entries already listed by the cloud merge are updated; an unknown file name
            // returns false and the file stays written.
            String key = DzString.toKey(DzFile.getFileName(filename));
            if (!manager.mMapLabels.containsKey(key))
                return false;

            LabelInfo labelInfo = manager.mMapLabels.get(key);
            labelInfo.labelVersion = item.templateVersion;
            labelInfo.labelVersionL = item.templateVersion;

            // Counted before onLabelChanged below, which reloads fileSize from the new file and
            // would make every template look like an update.
            if (labelInfo.fileSize <= 0) {
                ++sTemplateRequests.newRefreshedCount;
            } else {
                ++sTemplateRequests.updateRefreshedCount;
            }

            manager.onLabelChanged(labelCtrl);
            // Once the batch reaches its planned count, the list version is marked as loaded only
            // if every entry has a file and a current version; otherwise the early return leaves
            // it unset.
            if (sTemplateRequests.getRefreshedCount() >= sTemplateRequests.getTemplateCount()) {
                for (LabelInfo label : manager.mLabelInfos.items) {
                    if (label.fileSize <= 0 ||
                            !TextUtils.equals(label.labelVersion, label.labelVersionL)) {
                        saveLabelInfos();
                        return true;
                    }
                }

                manager.mLabelInfos.versionL = manager.mLabelInfos.version;
            }

            saveLabelInfos();
            return true;
        }
    }

    /**
     * Requests each font used by text controls at the top level of the label and inside table
     * controls one level down; deeper nesting is not searched.
     */
    public static void checkFontsFromLabelControl(LabelControl labelCtrl) {
        if (labelCtrl == null)
            return;

        for (Object child : labelCtrl.getChildren2().getItems()) {
            if (child instanceof FontControl) {
                FontManager.downloadFont(((FontControl) child).getFontName());
                continue;
            }

            if (child instanceof TableControl) {
                ContainerControl.ChildList childChildren = ((TableControl) child).getChildren2();
                if (childChildren == null)
                    continue;

                for (Object grandChild : childChildren.getItems()) {
                    if (grandChild instanceof FontControl) {
                        FontManager.downloadFont(((FontControl) grandChild).getFontName());
                    }
                }
            }
        }
    }

    /**
     * Adds or refreshes the entry for a saved label, matched by the key of its file name, and
     * returns it, or null when the name is empty.
     */
    public LabelInfo onLabelChanged(LabelControl labelCtrl) {
        String key = DzString.toKey(DzFile.getFileName(labelCtrl.getFileName()));
        if (TextUtils.isEmpty(key))
            return null;

        waitReady();
        synchronized (DzApplication.lock) {
            LabelInfo labelInfo;
            if (mMapLabels.containsKey(key)) {
                labelInfo = mMapLabels.get(key);
                String labelName = labelInfo.labelName;
                if (!loadLabelInfo(labelInfo, labelCtrl))
                    return null;

                onLabelChanged(labelName, labelInfo, labelCtrl);
            } else {
                labelInfo = new LabelInfo(this);
                if (!loadLabelInfo(labelInfo, labelCtrl))
                    return null;

                onLabelAdded(labelInfo);
            }
            return labelInfo;
        }
    }

    /**
     * Appends, re-sorts in place, indexes and broadcasts the new entry, then schedules a save.
     */
    protected void onLabelAdded(LabelInfo gdLabelInfo) {
        synchronized (DzApplication.lock) {
            String key = DzString.toKey(gdLabelInfo.fileName);
            mLabelInfos.items.add(gdLabelInfo);
            mLabelInfos.items.sort(LabelInfoComparator);

            mMapLabels.put(key, gdLabelInfo);
            piLabelChanged.sendBroadcast(WhatLabelAdded, gdLabelInfo);
            saveLabelInfos();
        }
    }

    /**
     * Re-sorts only when the name changed ignoring case, since the name is the sort key after the
     * template flag; the caller already holds the lock.
     */
    protected void onLabelChanged(String labelName, LabelInfo gdLabelInfo, LabelControl labelCtrl) {
        if (!DzString.equalsIgnoreCase(labelName, gdLabelInfo.labelName)) {
            List<LabelInfo> items = mLabelInfos.items;
            items.remove(gdLabelInfo);
            items.add(gdLabelInfo);
            items.sort(LabelInfoComparator);
        }
        piLabelChanged.sendBroadcast(WhatLabelUpdated, gdLabelInfo);
        saveLabelInfos();
    }

    /**
     * A missing file leaves the template ID unchanged.
     */
    protected static void loadLabelTemplateId(LabelInfo labelInfo, String filename) {
        File f = new File(filename);
        if (!f.exists())
            return;

        loadLabelTemplateId(labelInfo, f);
    }

    /**
     * Fills the entry from the file's parsed header, taking the file name from the parsed info
     * rather than from the path given; false when the entry is null or the header cannot be
     * parsed. Time and size are cached for the change check during a load.
     */
    public static boolean loadLabelInfo(LabelInfo labelInfo, File f) {
        if (labelInfo == null)
            return false;

        LabelControl.PageInfo simpleInfo = LabelControl.parsePageInfo(f.getPath());
        if (simpleInfo == null)
            return false;

        labelInfo.template = simpleInfo.templateID;
        labelInfo.fileName = DzFile.getFileName(simpleInfo.fileName);
        labelInfo.labelName = simpleInfo.labelName;
        labelInfo.internationalName = simpleInfo.internationalName;
        labelInfo.labelWidth = simpleInfo.width;
        labelInfo.labelHeight = simpleInfo.height;
        labelInfo.orientation = simpleInfo.orientation;
        labelInfo.gapType = simpleInfo.gapType;
        labelInfo.printDarkness = simpleInfo.printDarkness;
        labelInfo.dataFile = simpleInfo.dataFile;
        labelInfo.labelType = simpleInfo.labelType;
        labelInfo.lastModified = f.lastModified();
        labelInfo.fileSize = f.length();
        return true;
    }

    /**
     * Reads only the template ID from the file; false when the entry is null or no ID can be
     * found, and the entry is then left as it was.
     */
    public static boolean loadLabelTemplateId(LabelInfo labelInfo, File f) {
        if (labelInfo == null)
            return false;

        String templateID = LabelControl.extractTemplateId(f.getPath());
        if (templateID == null)
            return false;

        labelInfo.template = templateID;
        return true;
    }

    /**
     * Same fields as the file version, but taken from a label already in memory; time and size
     * come from the file at the control's path, and it always returns true.
     */
    protected static boolean loadLabelInfo(LabelInfo labelInfo, LabelControl labelCtrl) {
        LabelControl.PageInfo simpleInfo = new LabelControl.PageInfo(labelCtrl);

        labelInfo.template = simpleInfo.templateID;
        labelInfo.fileName = DzFile.getFileName(simpleInfo.fileName);
        labelInfo.labelName = simpleInfo.labelName;
        labelInfo.internationalName = simpleInfo.internationalName;
        labelInfo.labelWidth = simpleInfo.width;
        labelInfo.labelHeight = simpleInfo.height;
        labelInfo.orientation = simpleInfo.orientation;
        labelInfo.gapType = simpleInfo.gapType;
        labelInfo.printDarkness = simpleInfo.printDarkness;
        labelInfo.dataFile = simpleInfo.dataFile;
        labelInfo.labelType = simpleInfo.labelType;

        File f = new File(labelCtrl.getFileName());
        labelInfo.lastModified = f.lastModified();
        labelInfo.fileSize = f.length();
        return true;
    }

    /**
     * Non-null while a save is scheduled; further calls in that window are merged into it.
     */
    protected Runnable mAutoSaveRunnable;

    /**
     * Schedules one index write on the main thread 100 ms later; three changes within that time
     * give a single write. The runnable clears the field and takes a snapshot of path and JSON
     * under the lock, then writes outside it, and skips the write when the base path is empty or
     * its directory does not exist.
     */
    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = () -> {
                    waitReady();
                    String basePath;
                    String content;
                    synchronized (DzApplication.lock) {
                        mAutoSaveRunnable = null;
                        basePath = mBasePath;
                        content = mLabelInfos.toString();
                    }

                    if (TextUtils.isEmpty(basePath) || !DzDirectory.exists(DzFile.getFilePath(basePath)))
                        return;
                    DzFile.saveString(basePath + fnLabels, content);
                };
                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }
}
