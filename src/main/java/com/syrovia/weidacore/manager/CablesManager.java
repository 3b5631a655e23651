/*
 * Keeps the label template list for the cable user and syncs it with the cloud. loadLabelInfos
 * reads a saved index (Labels.bin) from the user's directory on a worker thread, checks it against
 * the files there, and publishes it under DzApplication.lock. For sCableLabels it then posts
 * refreshCableLabelsList, which requests the server's template list (onNewCloudList) and starts
 * downloads through CloudTemplateRequests, at most three at a time, each ending in onNewCloudLabel
 * and onFinished. mInitStage, mBasePath, mLabelInfos, mMapLabels and the static request and user
 * fields are read and written under DzApplication.lock. Changes go out on piLabelChanged as What*
 * codes, and index writes are merged into one delayed save.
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

/**
 * Has one shared instance, sCableLabels; the static init and fini start and stop it, and the
 * instance methods do the work.
 */
public class CablesManager implements IDzManager {
    // 标签信息当前文件保存版本号
    public static final String FileVersion = "1.3";

    // 标签信息保存的文件名
    public static final String fnLabels = "Labels.bin";

    // 标签扩展信息资源消息
    public static final int WhatLabelList = 1;                            // 标签列表已经加载完毕
    public static final int WhatLabelAdded = 2;                           // 成功添加了一个新的标签
    public static final int WhatLabelUpdated = 3;                         // 标签信息发生了更改
    public static final int WhatLabelDeleted = 4;                         // 标签已经删除
    public static final int WhatLabelsFinished = 10;                      // 标签同步结束（包括扫描和广播，未必需要更新消息）
    // 该管理类的实例变量
    public static final CablesManager sCableLabels = new CablesManager();

    /**
     * Set to a new empty list each time refreshCloudLabelsContent runs.
     */
    protected static List<String> mWaitDownloadFontList;

    /**
     * 申请标签模板列表的Request对象
     */
    protected static Request<String> sCurrListRequest;

    /**
     * 当前连接线绑定用户的ID
     */
    protected static String sCableUserID = null;
    //标签模板列表的管理对象
    protected CloudTemplateRequests sTemplateRequests;

    // 标签排序比较函数
    public static final Comparator<LabelInfo> LabelInfoComparator = (o1, o2) -> {
        // Labels sort by ascending userTemplateFlag first, so a flag of 0 comes before 1, and then
        // by name ignoring case.
        if (o1.userTemplateFlag != o2.userTemplateFlag) {
            return o1.userTemplateFlag - o2.userTemplateFlag;
        }
        return DzString.compareToIgnoreCase(o1.labelName, o2.labelName);
    };
    /**
     * Listeners get WhatLabelList after a load, a close or a list merge, and WhatLabelAdded or
     * WhatLabelUpdated with the LabelInfo when one label changes. They get WhatLabelsFinished when
     * a sync ends or the list request fails.
     */
    public final ProcessIntent piLabelChanged = new ProcessIntent();
    /**
     * Non-null while a delayed index save is queued, so saveLabelInfos queues no second one. The
     * runnable clears the field itself under the lock when it runs, and closeLabelInfos takes it
     * to run at once.
     */
    protected Runnable mAutoSaveRunnable;
    // 加载状态：0 未加载，1 加载中，2 已加载
    protected volatile int mInitStage = 0;
    /**
     * 标签文件所在目录
     */
    protected String mBasePath = "";
    //当前的标签列表
    protected LabelInfos mLabelInfos = new LabelInfos();
    /**
     * 当前的标签列表映射
     */
    protected Map<String, LabelInfo> mMapLabels = new HashMap<>();

    //初始化
    public static void init() {
        // Loading is only the first step; for the cable instance, the end of the load posts the
        // cloud refresh.
        updateCableTemplateList();
    }

    // 关闭
    public static void fini() {
        // Closing runs any queued save first, so the index is written to the old directory before
        // the state is cleared.
        sCableLabels.closeLabelInfos();

        // With the user cleared, later list replies no longer match sCableUserID, so
        // onNewCloudList merges nothing and refreshCloudLabelsContent returns -1.
        sCableUserID = null;
    }

    // 加载连接线用户的标签列表
    public static void updateCableTemplateList() {
        loadCableLabelInfos(cableUserId);
    }

    public static void loadCableLabelInfos(String userId) {
        // Set under the lock because onNewCloudList and refreshCloudLabelsContent read it inside
        // the same lock.
        synchronized (DzApplication.lock) {
            sCableUserID = userId;
        }

        // An empty user closes the current list instead of loading. Otherwise the user's directory
        // is the template root joined to the ID.
        if (TextUtils.isEmpty(userId)) {
            sCableLabels.loadLabelInfos(null);
        } else {
            sCableLabels.loadLabelInfos(FilePathManager.sTemplatePath + userId);
        }
    }

    // 以下是实例的相关函数和变量

    public void loadLabelInfos(String path) {
        // With no path: if nothing was loaded (mBasePath empty), it returns with no broadcast.
        // Otherwise it closes and broadcasts WhatLabelList, so listeners redraw an empty list.
        if (TextUtils.isEmpty(path)) {

            synchronized (DzApplication.lock) {
                if (TextUtils.isEmpty(mBasePath)) {
                    return;
                }
            }

            closeLabelInfos();

            piLabelChanged.sendBroadcast(WhatLabelList);

        } else {
            final String basePath = DzFile.getSafePath(path);
            DzFile.ensureDirExist(basePath);

            // Set before the thread starts, so isReady turns false at once and waitReady callers
            // block until the worker publishes stage 2. The field is volatile, so this write
            // outside the lock is seen by polling threads.
            mInitStage = 1;
            final CablesManager manager = this;
            new WorkThread() {
                @Override
                public void loop() {
                    LabelInfos labelInfos = null;

                    // 从Labels.bin文件里保存的标签文件列表
                    labelInfos = LabelInfos.parse(DzFile.loadString(basePath + fnLabels), LabelInfos.class);
                    // A missing or unreadable Labels.bin parses to null and starts an empty index;
                    // a null items list is replaced the same way.
                    if (labelInfos == null) {
                        labelInfos = new LabelInfos();
                    }
                    if (labelInfos.items == null) {
                        labelInfos.items = new DzArrayList<>();
                    }

                    boolean changed = false;

                    // 扫描时需要检查文件版本
                    boolean forceScan = DzString.compareTo(labelInfos.fileVersion, FileVersion) < 0;

                    Map<String, LabelInfo> labels = new HashMap<>();
                    // Walks backward so remove(i) never shifts entries not yet visited. Because of
                    // this, when two entries share a file key, the later one in the file is kept
                    // and the earlier ones are dropped.
                    for (int i = labelInfos.items.size() - 1; i >= 0; --i) {
                        LabelInfo info = labelInfos.items.get(i);
                        if (info == null || TextUtils.isEmpty(info.fileName) || labels.containsKey(DzString.toKey(info.fileName))) {
                            labelInfos.items.remove(i);
                            changed = true;
                            continue;
                        }

                        File file = new File(basePath + info.fileName);
                        // The file is gone. An entry never given a server version is dropped. One
                        // with a server version stays, with labelVersionL cleared so the next sync
                        // downloads it again.
                        if (!file.exists()) {
                            // 文件已经被删除了
                            if (TextUtils.isEmpty(info.labelVersion)) {
                                // 从未申请过该模板，直接移除
                                labelInfos.items.remove(i);
                                changed = true;
                            } else if (TextUtils.isEmpty(info.labelVersionL)) {
                                // 本地版本已经为空，不需要修改
                            } else {
                                // 申请过该模板，但文件已经不存在了，清除本地版本以便重新同步
                                info.labelVersionL = null;
                                changed = true;
                            }
                            continue;
                        }

                        // The file is re-parsed when the version is forced or its size or modified
                        // time differ from the cached values. A file that fails to parse is
                        // removed from the index.
                        if (forceScan || info.lastModified != file.lastModified() || info.fileSize != file.length()) {
                            // 需要重新扫描该文件
                            if (loadLabelInfo(info, file)) {
                                changed = true;
                            } else {
                                labelInfos.items.remove(i);
                                changed = true;
                                continue;
                            }
                        }
                        // Fields that the parser or an older index left empty get defaults. A
                        // printDarkness of 0 counts as missing and becomes 255.
                        if (info.orientation == null) {
                            // 方向信息丢失
                            info.orientation = DzBitmap.Direction.Normal;
                            changed = true;
                        }
                        if (info.gapType == null) {
                            // 定位信息丢失
                            info.gapType = LabelControl.GapType.Gap;
                            changed = true;
                        }
                        if (info.printDarkness == 0) {
                            // 浓度信息丢失
                            info.printDarkness = 255;
                            changed = true;
                        }

                        // The back-reference is not serialized, so every entry that is kept gets
                        // it again here.
                        info.manager = manager;
                        labels.put(DzString.toKey(info.fileName), info);
                    }

                    // Only a manager other than sCableLabels adds unlisted *.wdfx files in the
                    // directory. The cable instance takes its entries only from the saved index
                    // and the server list.
                    if (manager != sCableLabels) {
                        //步骤1、获取标签文件夹内所有标签
                        List<String> fileNames = DzFile.listFilesWithPattern(basePath, "*.wdfx");
                        if (fileNames != null) {
                            for (String fileName : fileNames) {
                                if (labels.containsKey(DzString.toKey(fileName))) {
                                    // 已经处理过了
                                    continue;
                                }

                                File file = new File(basePath + fileName);
                                LabelInfo info = new LabelInfo(CablesManager.this);
                                if (loadLabelInfo(info, file)) {
                                    labelInfos.items.add(info);
                                    labels.put(DzString.toKey(info.fileName), info);
                                    changed = true;
                                }
                            }
                        }
                    }

                    DzArrayList<LabelInfo> items = new DzArrayList<>();
                    items.addAll(labelInfos.items);
                    // Sorted into a new list before it is published, so readers only see sorted
                    // order.
                    items.sort(LabelInfoComparator);
                    labelInfos.items = items;
                    // Stamps the current format version; changed forces the index to be rewritten
                    // in the new form.
                    if (!DzString.equals(labelInfos.fileVersion, FileVersion)) {
                        labelInfos.fileVersion = FileVersion;
                        changed = true;
                    }

                    // 步骤2、提取标签中使用的模板
                    if (manager != sCableLabels) {
                        if (!DzCollectionsUtils.isEmpty(labelInfos.items)) {
                            for (LabelInfo info : labelInfos.items) {
                                if (info == null) {
                                    continue;
                                }

                                // Entries whose template ID is blank get it read from the label
                                // file, which is skipped when that file is missing.
                                if (DzString.isTrimEmpty(info.template)) {
                                    loadLabelTemplateId(info, basePath + info.fileName);
                                }
                            }
                        }
                    }

                    // All four fields change together under the lock, so a caller that gets past
                    // waitReady and takes the lock sees a whole, matching path, list and map.
                    synchronized (DzApplication.lock) {
                        mBasePath = basePath;
                        mLabelInfos = labelInfos;
                        mMapLabels = labels;
                        mInitStage = 2;
                    }

                    // Broadcast after publishing, so listeners that call getLabels get the new
                    // list.
                    piLabelChanged.sendBroadcast(WhatLabelList);

                    if (changed) {
                        // This only queues a save; the write happens about 100 ms later on the
                        // main handler.
                        saveLabelInfos();
                    }
                    if (manager == sCableLabels) {
                        // The cloud refresh is posted to the main thread, after the list has been
                        // published.
                        ViewHandlers.getMainHandler().post(() -> {
                            refreshCableLabelsList(false);
                        });
                    }
                }
            }.start(4);
        }
    }

    public void closeLabelInfos() {
        Runnable pendingSave;
        synchronized (DzApplication.lock) {
            pendingSave = mAutoSaveRunnable;
            mAutoSaveRunnable = null;
        }
        // A pending save runs now, outside the lock, while mBasePath still holds the old
        // directory, and it is cleared before the state is reset.
        if (pendingSave != null) {
            pendingSave.run();
        }

        // Stage 0 counts as ready, so waitReady does not block after a close, and callers see an
        // empty list and an empty base path.
        synchronized (DzApplication.lock) {
            mInitStage = 0;
            mBasePath = "";
            mLabelInfos = new LabelInfos();
            mMapLabels.clear();
        }
    }

    public boolean isReady() {
        // Only stage 1 (loading) counts as not ready; never loaded and closed both return true.
        return mInitStage != 1;
    }

    public void waitReady() {
        // A caller holding the lock never sees the load end, since the loader publishes it under
        // that lock, so it goes on at once.
        if (Thread.holdsLock(DzApplication.lock)) {
            return;
        }
        // Polls every 50 ms. If the sleep throws, for example when the thread is interrupted, the
        // wait ends even if loading is still going on.
        while (!isReady()) {
            try {
                Thread.sleep(50);
            } catch (Throwable e) {
                break;
            }
        }
    }

    public List<LabelInfo> getLabels() {
        waitReady();

        synchronized (DzApplication.lock) {
            // Returns the list object held by mLabelInfos itself, so callers see later additions
            // and in-place sorts made by onLabelAdded and onLabelChanged.
            return mLabelInfos == null ? null : mLabelInfos.items;
        }
    }

    public String getFileName(LabelInfo info) {
        if (info == null || info.fileName == null) {
            return null;
        }
        waitReady();

        synchronized (DzApplication.lock) {
            // Joins the current directory and the stored relative name; after a close the base is
            // "", so only the bare file name comes back.
            return mBasePath + info.fileName;
        }
    }

    public void refreshCableLabelsList(boolean showMsg) {
        // Points the instance at the cable user's directory and records that user before waiting.
        // onNewCloudList later compares the reply's user with sCableUserID.
        mBasePath = DzFile.getSafePath(FilePathManager.sTemplatePath + cableUserId);
        sCableUserID = cableUserId;

        waitReady();

        synchronized (DzApplication.lock) {
            // Queues an index save, then replaces any list request still in flight.
            saveLabelInfos();

            if (sCurrListRequest != null) {
                // Once sCurrListRequest no longer points at the cancelled request, any callback it
                // still delivers fails the sCurrListRequest != mRequest check and is ignored.
                sCurrListRequest.cancel();
                sCurrListRequest = null;
            }
            requestTemplateVersion(this, cableUserId, cableUserId, showMsg);
        }
    }

    // 请求新的模板列表
    public void requestTemplateVersion(CablesManager manager, String userID, final String loginUserID, boolean showMsg) {
        final CablesManager sManager = manager;

        Map<String, String> params = new HashMap<>();
        // The server is asked for the list of userID, while loginUserID is the user the reply is
        // checked against.
        params.put("loginID", userID);

        sCurrListRequest = ApiResult.request(LoginManager.sCloudURL + "/api/version/template", params, RequestMethod.GET, Template.TemplateInfos.class, new ApiResult.Listener<Template.TemplateInfos>() {
            @Override
            public void onSucceed(Template.TemplateInfos result) {
                // Only the reply to the newest request counts; an older or cancelled request is
                // ignored. Clearing the field marks that no list request is in flight.
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;

                // A reply for a user other than the current cable user is dropped before the base
                // listener handles it.
                if (!DzString.equalsIgnoreCase(loginUserID, cableUserId)) {
                    return;
                }
                super.onSucceed(result);

                // 0 means every template is already current; -1 (not merged) shows no message.
                if (onNewCloudList(sManager, loginUserID, result) == 0) {
                    if (showMsg) {
                        ToastUtils.show(R.string.msg_label_refresh_none);
                    }
                }
            }

            @Override
            public void onFailed(ApiResult result) {
                if (sCurrListRequest != mRequest) {
                    return;
                }
                sCurrListRequest = null;

                if (!DzString.equalsIgnoreCase(loginUserID, cableUserId)) {
                    return;
                }

                // A failed list request still ends the sync for listeners, which get
                // WhatLabelsFinished.
                piLabelChanged.sendBroadcast(WhatLabelsFinished);

                super.onFailed(result);
            }
        });

        // The "refreshing" message appears only when a request was actually created.
        if (sCurrListRequest != null) {
            if (showMsg) {
                ToastUtils.show(R.string.msg_label_refresh_now);
            }
        }
    }

    // 收到了新的服务端模板列表，如果发生改变，就启动同步

    /**
     * 加载新的标签列表
     *
     * @param loginUserID 标签编辑器登录用户的识别号
     * @param result      标签对应模板信息（包含当前功能操作的标签对应模板）
     * @return 等待处理的模板数，失败时为-1
     */
    protected int onNewCloudList(CablesManager manager, String loginUserID, Template.TemplateInfos result) {
        if (manager == null) {
            return -1;
        }

        if (TextUtils.isEmpty(loginUserID)) {
            return -1;
        }

        boolean changed = false;
        String userID = "";
        String currentUserID = "";
        // Only the cable instance sets the user IDs. For any other manager userID stays "", so the
        // check below returns -1 for every non-empty loginUserID.
        if (manager == sCableLabels) {
            userID = loginUserID;
            currentUserID = sCableUserID;
        }

        synchronized (DzApplication.lock) {
            if (!DzString.equalsIgnoreCase(loginUserID, userID)) {
                // 已经不是当前登录用户的模板列表了
                return -1;
            }

            // The merge runs only when the reply's user is the one last recorded in sCableUserID.
            // Otherwise changed stays false and the method goes on to refreshCloudLabelsContent,
            // which then returns -1.
            if (DzString.equalsIgnoreCase(currentUserID, loginUserID)) {
                // 已经获取到了最新的模板列表
                if (!DzString.equalsIgnoreCase(result.version, manager.mLabelInfos.version)) {
                    manager.mLabelInfos.version = result.version;
                    changed = true;
                }
                // 步骤1、删除本地冗余的标签文件
                deleteRedundantLocalTemplates(manager, loginUserID, result);

                // 步骤2、比较结果中的模板列表和当前的是否一致
                Map<String, Object> templateIDs = new HashMap<>();
                if (result.items != null) {
                    // 需要更新模板版本，这里直接添加新的，删除旧的
                    List<LabelInfo> items = new ArrayList<>();

                    // 构造新的标签列表信息，并更新新版本模板对应的标签
                    for (Template.TemplateInfo templateInfo : result.items) {
                        // Keys go through DzString.toKey, as the loader's keys do, so a server ID
                        // matches the map entry read from disk.
                        String fileName = DzString.toKey(templateInfo.templateID + ".wdfx");
                        templateIDs.put(fileName, null);

                        LabelInfo labelInfo = null;
                        if (manager.mMapLabels.containsKey(fileName)) {
                            labelInfo = manager.mMapLabels.get(fileName);
                            // An existing entry is updated only when compareTo finds a difference.
                            // labelName and internationalName keep their stored values on this
                            // path.
                            if (labelInfo != null && labelInfo.compareTo(templateInfo) != Base.CResult.Equal) {
                                labelInfo.template = templateInfo.templateID;
                                labelInfo.labelFlag = templateInfo.templateFlag;
                                labelInfo.labelState = templateInfo.templateState;
                                labelInfo.labelVersion = templateInfo.templateVersion;
                                labelInfo.userTemplateFlag = templateInfo.userTemplateFlag;
                                changed = true;
                            }
                        } else {
                            // A new entry has fileSize 0, so refreshCloudLabelsContent counts it
                            // as a new template to download.
                            labelInfo = new LabelInfo(manager);
                            labelInfo.template = templateInfo.templateID;
                            labelInfo.fileName = templateInfo.templateID + ".wdfx";
                            // Uses templateNameF when it is non-empty, else templateName.
                            labelInfo.labelName = DzString.isEmpty(templateInfo.templateNameF) ? templateInfo.templateName : templateInfo.templateNameF;
                            labelInfo.labelFlag = templateInfo.templateFlag;
                            labelInfo.labelState = templateInfo.templateState;
                            labelInfo.labelVersion = templateInfo.templateVersion;
                            labelInfo.userTemplateFlag = templateInfo.userTemplateFlag;

                            manager.mMapLabels.put(fileName, labelInfo);
                            changed = true;
                        }
                        items.add(labelInfo);
                    }

                    // The list now follows the server's order and membership. retainAll drops map
                    // keys the server no longer lists and returns true when it removed any.
                    manager.mLabelInfos.items = items;
                    if (manager.mMapLabels.keySet().retainAll(templateIDs.keySet())) {
                        changed = true;
                    }
                }

                // With a server list, every item is now in templateIDs and nothing is removed
                // here. If result.items is null, templateIDs stays empty, so every local entry is
                // removed and its files deleted.
                Map<String, LabelInfo> itemsToRemove = new HashMap<>();
                for (LabelInfo info : manager.mLabelInfos.items) {
                    String fileName = DzString.toKey(info.fileName);
                    if (!templateIDs.containsKey(fileName)) {
                        itemsToRemove.put(fileName, info);
                    }
                }
                for (LabelInfo info : itemsToRemove.values()) {
                    manager.mLabelInfos.items.remove(info);
                    manager.mMapLabels.remove(DzString.toKey(info.fileName));

                    // Deletes every file named after the template with any extension, for example
                    // ID.wdfx along with other ID.* files.
                    DzFile.deleteFiles(manager.mBasePath, DzFile.fileNameWithoutExt(info.fileName) + "*.*");
                    changed = true;
                }
                if (changed) {
                    // The server order is replaced by the usual sort, in a new list.
                    DzArrayList<LabelInfo> items = new DzArrayList<>();
                    items.addAll(manager.mLabelInfos.items);
                    items.sort(LabelInfoComparator);
                    manager.mLabelInfos.items = items;
                }
            }
        }

        // Broadcast and save happen after the lock is released; saveLabelInfos takes the lock
        // itself.
        if (changed) {
            manager.piLabelChanged.sendBroadcast(WhatLabelList);

            saveLabelInfos();
        }

        // Any merge that gets past the early returns goes straight on to queue downloads.
        return refreshCloudLabelsContent();
    }

    /**
     * 本地标签文件夹内，删除模板列表中不含有的文件（仅LabelInfo中记录）
     */
    private void deleteRedundantLocalTemplates(CablesManager manager, String loginUserID, Template.TemplateInfos result) {
        if (manager == null || manager.mLabelInfos == null || manager.mLabelInfos.items == null || result == null || result.items == null) {
            return;
        }

        // Reads this instance's mBasePath; the directory is listed from disk, not taken from the
        // index.
        String basePath = mBasePath;
        // 目录内没有文件时不做处理
        List<String> fileNames = DzFile.getDirFileNames(basePath);
        if (fileNames == null || fileNames.size() == 0) {
            return;
        }

        List<String> templateIDsToRemove = new ArrayList<>();
        List<String> totalTemplateID = new ArrayList<>();

        // 通过异步请求的结果取模板ID
        for (Template.TemplateInfo info : result.items) {
            totalTemplateID.add(info.templateID);
        }

        // 标签json文件夹内的模板ID 不在异步请求新模板列表的ID集合 获取需删除的标签模板ID
        for (LabelInfo labelInfo : manager.mLabelInfos.items) {
            // Collects the template IDs of local entries that are missing from the server reply.
            if (!totalTemplateID.contains(labelInfo.template)) {
                templateIDsToRemove.add(labelInfo.template);
            }
        }

        // 删除需要删除的本地标签文件
        for (String fileName : fileNames) {
            // Matches on the name without its extension, so for ID "A" both A.wdfx and other A.*
            // files are deleted.
            if (templateIDsToRemove.contains(DzFile.fileNameWithoutExt(fileName))) {
                DzFile.delete(basePath + fileName);
            }
        }
    }

    /**
     * 开始等待同步
     *
     * @return 等待处理的模板数
     */
    public int refreshCloudLabelsContent() {
        waitReady();

        String userID = "";
        String currentUserID = "";
        mWaitDownloadFontList = new ArrayList<>();
        // Only the cable instance has a user; any other instance returns -1 here.
        if (this == sCableLabels) {
            userID = cableUserId;
            currentUserID = sCableUserID;
        }

        if (TextUtils.isEmpty(userID)) {
            return -1;
        }

        synchronized (DzApplication.lock) {
            // Until a list reply has been bound to this user through sCableUserID, no download
            // starts.
            if (!DzString.equalsIgnoreCase(currentUserID, userID)) {
                // 没有获取到最新的模板列表，不进行最新标签的同步
                return -1;
            }

            // 用户已经变化，取消之前的请求
            if (sTemplateRequests != null && !DzString.equalsIgnoreCase(currentUserID, sTemplateRequests.loginUserID)) {
                for (Request<String> request : sTemplateRequests.mapRequests.values()) {
                    request.cancel();
                }
                sTemplateRequests = null;
            }
            // A tracker that is already running for the same user is reused and receives only the
            // IDs it does not already hold.
            if (sTemplateRequests == null) {
                sTemplateRequests = new CloudTemplateRequests(this, currentUserID);
            }

            // 搜集需要更新的模板列表
            for (LabelInfo info : mLabelInfos.items) {
                String templateID = DzFile.fileNameWithoutExt(info.fileName);
                if (sTemplateRequests.contains(templateID)) {
                    // 已经列入请求列表了
                    continue;
                }

                if (info.fileSize <= 0) {
                    // 无效的本地组件
                    sTemplateRequests.newTemplateCount += 1;
                } else {
                    if (TextUtils.equals(info.labelVersion, info.labelVersionL)) {
                        // 版本号没有变化
                        continue;
                    }

                    // 版本号不同，则更新
                    sTemplateRequests.updateTemplateCount += 1;
                }

                // Queued under the toKey form of the ID; triggerRequests sends that key form to
                // the server.
                sTemplateRequests.waitingTemplates.put(DzString.toKey(templateID), templateID);
            }

            // Nothing new to queue: if downloads are still running their count is returned.
            // Otherwise the tracker is dropped and WhatLabelsFinished is sent at once.
            if (sTemplateRequests.waitingTemplates.isEmpty()) {
                if (!sTemplateRequests.mapRequests.isEmpty()) {
                    return sTemplateRequests.mapRequests.size();
                }
                sTemplateRequests = null;

                piLabelChanged.sendBroadcast(WhatLabelsFinished);

                return 0;
            }

            ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_begin, sTemplateRequests.waitingTemplates.size()));

            // versionL is cleared once a sync starts, so a sync that stops partway does not leave
            // the list marked as synced. onNewCloudLabel copies version back only when every entry
            // is current.
            if (DzString.equalsIgnoreCase(mLabelInfos.version, mLabelInfos.versionL)) {
                // 开始同步最新的标签了，设置上一个标签列表版本为空，以免影响本次更新
                mLabelInfos.versionL = "";
                saveLabelInfos();
            }

            sTemplateRequests.triggerRequests();

            // Returns the running plus the waiting downloads. With 5 queued, triggerRequests
            // starts 3, so this gives 3 + 2 = 5.
            return sTemplateRequests.mapRequests.size() + sTemplateRequests.waitingTemplates.size();
        }
    }

    /**
     * Runs on a worker thread. The tracker and request are checked both before and after the file
     * work, because the write and parse happen outside the lock and the tracker can be replaced
     * meanwhile.
     */
    protected boolean onNewCloudLabel(CablesManager manager, final Request<String> request, Template.TemplateResult result) {
        final String templatePath;

        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            }

            if (!sTemplateRequests.isValid(result.templateID, request)) {
                return false;
            }

            templatePath = manager.mBasePath + result.templateID + ".wdfx";
        }

        // 保存文件
        DzFile.saveString(templatePath, result.templateContent);

        LabelControl control = LabelControl.loadLabel(templatePath, new LabelViewSettings(false));

        checkFontsFromLabelControl(control);

        if (control == null || !control.save()) {
            DzFile.delete(templatePath);
            return false;
        }

        synchronized (DzApplication.lock) {
            if (sTemplateRequests == null) {
                return false;
            }

            if (!sTemplateRequests.isValid(result.templateID, request)) {
                return false;
            }

            String key = DzString.toKey(DzFile.getFileName(templatePath));
            // A label whose entry left the map during the download, for example after a newer list
            // merge, is not recorded.
            if (!manager.mMapLabels.containsKey(key)) {
                return false;
            }

            LabelInfo info = manager.mMapLabels.get(key);

            // Both versions are set to the download's version, which marks the entry as synced.
            info.labelVersion = result.templateVersion;
            info.labelVersionL = result.templateVersion;
            // fileSize still holds the value from before the download, so 0 means the template was
            // new. This must run before onLabelChanged, which reloads fileSize from the new file.
            if (info.fileSize <= 0) {
                // 增加新的有效模板
                sTemplateRequests.newRefreshedCount += 1;
            } else {
                // 更新已有的模板内容
                sTemplateRequests.updateRefreshedCount += 1;
            }

            manager.onLabelChanged(control);

            // 是否结束所有的同步
            if (sTemplateRequests.getRefreshedCount() >= sTemplateRequests.getTemplateCount()) {
                boolean updated = true;
                for (LabelInfo info1 : manager.mLabelInfos.items) {
                    if (info1.fileSize <= 0 || !TextUtils.equals(info1.labelVersion, info1.labelVersionL)) {
                        updated = false;
                        break;
                    }
                }

                if (updated) {
                    // 所有标签都已同步，记录本地列表版本
                    manager.mLabelInfos.versionL = manager.mLabelInfos.version;
                }
            }

            saveLabelInfos();
        }

        return true;
    }

    /**
     * 下载标签中所有使用的字体
     */
    public static void checkFontsFromLabelControl(LabelControl control) {
        if (control == null) {
            return;
        }

        // Fonts are fetched for text controls at the top level and for text cells one level into
        // tables; other children are not searched. A font used several times is requested each
        // time.
        for (Object obj : control.getChildren2().getItems()) {
            if (obj instanceof FontControl) {
                FontManager.downloadFont(((FontControl) obj).getFontName());
            } else if (obj instanceof TableControl) {
                ContainerControl.ChildList children = ((TableControl) obj).getChildren2();
                if (children != null) {
                    for (Object cell : children.getItems()) {
                        if (cell instanceof FontControl) {
                            FontManager.downloadFont(((FontControl) cell).getFontName());
                        }
                    }
                }
            }
        }
    }

    public LabelInfo onLabelChanged(LabelControl labelControl) {
        // Entries are keyed by the label's file name only, matching the keys built from fileName
        // elsewhere.
        final String labelKey = DzString.toKey(DzFile.getFileName(labelControl.getFileName()));
        if (TextUtils.isEmpty(labelKey)) {
            return null;
        }

        // onNewCloudLabel calls this while holding the lock, so waitReady returns at once and the
        // nested synchronized block re-enters the same lock.
        waitReady();
        synchronized (DzApplication.lock) {
            LabelInfo labelInfo = null;

            if (mMapLabels.containsKey(labelKey)) {
                labelInfo = mMapLabels.get(labelKey);
                String oldName = labelInfo.labelName;
                // Reloading from a control always succeeds in the shown loadLabelInfo(LabelInfo,
                // LabelControl), so the null returns here apply only to that method's result.
                if (!loadLabelInfo(labelInfo, labelControl)) {
                    return null;
                }
                // The old name is passed so the list is re-sorted only when the name changed.
                onLabelChanged(oldName, labelInfo, labelControl);
            } else {
                labelInfo = new LabelInfo(this);
                if (!loadLabelInfo(labelInfo, labelControl)) {
                    return null;
                }

                onLabelAdded(labelInfo);
            }

            return labelInfo;
        }
    }

    protected void onLabelAdded(LabelInfo labelInfo) {
        synchronized (DzApplication.lock) {
            String labelKey = DzString.toKey(labelInfo.fileName);
            mLabelInfos.items.add(labelInfo);
            // Sorted in place after each add, so the list stays in LabelInfoComparator order
            // without being replaced.
            mLabelInfos.items.sort(LabelInfoComparator);
            mMapLabels.put(labelKey, labelInfo);

            piLabelChanged.sendBroadcast(WhatLabelAdded, labelInfo);
            saveLabelInfos();
        }
    }

    protected void onLabelChanged(String oldName, LabelInfo labelInfo, LabelControl labelControl) {
        // userTemplateFlag does not change on reload, so only a name change can alter the sort
        // position.
        if (!DzString.equalsIgnoreCase(oldName, labelInfo.labelName)) {
            List<LabelInfo> items = mLabelInfos.items;
            items.remove(labelInfo);
            items.add(labelInfo);
            items.sort(LabelInfoComparator);
        }

        // Not synchronized on its own; onLabelChanged(LabelControl) calls it inside the lock.
        piLabelChanged.sendBroadcast(WhatLabelUpdated, labelInfo);
        saveLabelInfos();
    }

    /**
     * 获取编辑器模板对应的标签数据
     */
    protected static void loadLabelTemplateId(LabelInfo info, String filePath) {
        File file = new File(filePath);
        // A missing file leaves info unchanged.
        if (!file.exists()) {
            return;
        }

        loadLabelTemplateId(info, file);
    }

    public static boolean loadLabelInfo(LabelInfo info, File file) {
        if (info == null) {
            return false;
        }

        // If the page header cannot be parsed, false is returned, and the loader drops the entry.
        LabelControl.PageInfo simpleInfo = LabelControl.parsePageInfo(file.getPath());
        if (simpleInfo == null) {
            return false;
        }

        info.template = simpleInfo.templateID;
        // The stored name comes from the parsed page info with any directory removed, not from the
        // file argument.
        info.fileName = DzFile.getFileName(simpleInfo.fileName);
        info.labelName = simpleInfo.labelName;
        info.internationalName = simpleInfo.internationalName;
        info.labelWidth = simpleInfo.width;
        info.labelHeight = simpleInfo.height;
        info.orientation = simpleInfo.orientation;
        info.gapType = simpleInfo.gapType;
        info.printDarkness = simpleInfo.printDarkness;
        info.dataFile = simpleInfo.dataFile;
        info.labelType = simpleInfo.labelType;

        // Modified time and size are cached so the next load re-parses the file only when either
        // differs.
        info.lastModified = file.lastModified();
        info.fileSize = file.length();

        return true;
    }

    /**
     * 获取模板对应的标签数据
     */
    public static boolean loadLabelTemplateId(LabelInfo info, File file) {
        if (info == null) {
            return false;
        }

        String id = LabelControl.extractTemplateId(file.getPath());

        // If no ID can be extracted, false is returned and info.template keeps its old value.
        if (id == null) {
            return false;
        }

        info.template = id;
        return true;
    }

    protected static boolean loadLabelInfo(LabelInfo info, LabelControl labelControl) {
        // Builds the page info from the control in memory rather than reading the file.
        LabelControl.PageInfo simpleInfo = new LabelControl.PageInfo(labelControl);

        info.template = simpleInfo.templateID;
        info.fileName = DzFile.getFileName(simpleInfo.fileName);
        info.labelName = simpleInfo.labelName;
        info.internationalName = simpleInfo.internationalName;
        info.labelWidth = simpleInfo.width;
        info.labelHeight = simpleInfo.height;
        info.orientation = simpleInfo.orientation;
        info.gapType = simpleInfo.gapType;
        info.printDarkness = simpleInfo.printDarkness;
        info.dataFile = simpleInfo.dataFile;
        info.labelType = simpleInfo.labelType;

        // Size and time are read from disk at the control's file name, so they reflect the file as
        // last saved.
        File file = new File(labelControl.getFileName());
        info.lastModified = file.lastModified();
        info.fileSize = file.length();

        return true;
    }

    protected void saveLabelInfos() {
        synchronized (DzApplication.lock) {
            // Calls made within the 100 ms window share one queued write.
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = () -> {
                    // The write waits for any load to finish, then copies the path and serialized
                    // index under the lock and writes outside it.
                    waitReady();

                    String basePath;
                    String content;
                    synchronized (DzApplication.lock) {
                        mAutoSaveRunnable = null;

                        basePath = mBasePath;
                        content = mLabelInfos.toString();
                    }

                    // basePath目录可能已经不存在，需要判断目录是否存在
                    if (!TextUtils.isEmpty(basePath) && DzDirectory.exists(DzFile.getFilePath(basePath))) {
                        DzFile.saveString(basePath + fnLabels, content);
                    }
                };

                // The write runs on the main thread about 100 ms after the first request in a
                // batch.
                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    //默认的连接线用户ID
    public static final String cableUserId = "YOUR-CABLE-USER-ID";

    /**
     * 标签信息结构（包含标签列表、标签列表版本号）
     */
    public static class LabelInfos extends ApiResult.VersionItems<LabelInfo> {
        // 保存的文件版本号
        @JSONField
        public String fileVersion;
    }

    /**
     * 标签信息
     * labelVersion：服务端模板的版本
     * labelVersionL：本地已同步的模板版本
     */
    public static class LabelInfo extends Base.CBase {
        /**
         * Server template ID; can be filled by the page parser, by template-ID extraction or by a
         * list merge.
         */
        @JSONField
        public String template;
        /**
         * Relative to the manager's directory; its toKey form is the key in mMapLabels and in the
         * server merge.
         */
        @JSONField
        public String fileName;
        @JSONField
        public String labelName;
        @JSONField
        public String internationalName;
        @JSONField
        public float labelWidth;
        @JSONField
        public float labelHeight;
        @JSONField
        public DzBitmap.Direction orientation;
        @JSONField
        public LabelControl.GapType gapType;
        @JSONField
        public int printDarkness;
        @JSONField
        public String dataFile;
        @JSONField
        public LabelControl.LabelType labelType;

        @JSONField
        public int labelFlag;
        @JSONField
        public int labelState;
        /**
         * labelVersion and labelVersionL are equal once a template is synced. labelVersionL is
         * cleared when the local file disappears, so the template downloads again.
         */
        @JSONField
        public String labelVersion;
        @JSONField
        public String labelVersionL;
        @JSONField
        public int userTemplateFlag;
        /**
         * lastModified and fileSize cache the file's state. A fileSize of 0 or less means no valid
         * local file, and the sync counts the entry as new.
         */
        @JSONField
        public long lastModified;
        @JSONField
        public long fileSize;
        /**
         * Not serialized; the loader sets it again for every entry it keeps.
         */
        @JSONField(serialize = false)
        protected CablesManager manager;

        /**
         * Leaves manager null; getFileName then returns null until a manager is set.
         */
        public LabelInfo() {
        }

        public LabelInfo(CablesManager manager) {
            this.manager = manager;
        }

        @JSONField(serialize = false)
        public CablesManager getManager() {
            return manager;
        }

        @JSONField(serialize = false)
        public String getFileName() {
            if (manager == null) {
                return null;
            }

            return manager.getFileName(this);
        }

        @JSONField(serialize = false)
        public boolean isCable() {
            // True only for entries whose manager is the shared cable instance.
            return manager == sCableLabels;
        }

        // 需要分别对每个重要属性进行对比，属性不相同时，才认为发生了变化
        @Override
        public Base.CResult compareTo(Base.CBase to) {
            // Against another LabelInfo it compares the whole non-serialized text form and the
            // version separately. Against a server TemplateInfo it compares flag, state, name,
            // international name and ID for content, and the version on its own. union combines
            // the two results; any other type gives BothChanged.
            if (to instanceof LabelInfo) {
                return union(
                        TextUtils.equals(toString(false), to.toString(false)) ? Base.CResult.Equal : Base.CResult.ContentChanged
                        , TextUtils.equals(labelVersion, ((LabelInfo) to).labelVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged);
            } else if (to instanceof Template.TemplateInfo) {
                boolean contentChanged = labelFlag != ((Template.TemplateInfo) to).templateFlag || labelState != ((Template.TemplateInfo) to).templateState
                        || !TextUtils.equals(labelName, ((Template.TemplateInfo) to).templateName)
                        || !TextUtils.equals(internationalName, ((Template.TemplateInfo) to).internationalName)
                        || !TextUtils.equals(template, ((Template.TemplateInfo) to).templateID);

                return union(
                        contentChanged ? Base.CResult.ContentChanged : Base.CResult.Equal
                        , TextUtils.equals(labelVersion, ((Template.TemplateInfo) to).templateVersion) ? Base.CResult.Equal : Base.CResult.VersionChanged);
            }

            return Base.CResult.BothChanged;
        }

        @JSONField
        public String getShownLabelName() {
            if (!DzString.isEmpty(internationalName)) {
                String language = DzApplication.getActualLanguage().code;

                // internationalName holds segments split on the literal "|=|". The first segment
                // containing the language code gives the text after its "=". For a segment
                // "fr=Boite" and code "fr" the result is "Boite"; a matching segment with fewer
                // than two parts falls back to labelName.
                for (String m : internationalName.split("[|]=[|]")) {
                    if (DzString.contains(m, language)) {
                        String[] parts = DzString.split(m, "=");
                        if (parts != null && parts.length >= 2) {
                            return parts[1];
                        }

                        return labelName;
                    }
                }
            }

            return labelName;
        }
    }

    /**
     * 控制工具类（包含同步统计、是否展示同步信息、多线程同步网络请求管理）
     */
    protected class CloudTemplateRequests {
        /**
         * 用户信息
         */
        final String loginUserID;
        String loginID;
        /**
         * 待更新标签的ID集合
         */
        final Map<String, String> waitingTemplates = new HashMap<>();
        /**
         * 正在进行的模板请求
         */
        final Map<String, Request<String>> mapRequests = new HashMap<>();
        /**
         * 是否显示对应类型网络错误的标记
         */
        final Map<String, Object> mapShownErrors = new HashMap<>();
        /**
         * The manager the tracker's downloads update, and the one isValid checks the user against.
         */
        CablesManager sManager;
        /**
         * Template counts grow as entries are queued and refreshed counts as onNewCloudLabel
         * succeeds; failed downloads increase neither refreshed count.
         */
        int newTemplateCount = 0;
        int newRefreshedCount = 0;
        int updateTemplateCount = 0;
        int updateRefreshedCount = 0;

        /**
         * 同步统计的初始化
         */
        CloudTemplateRequests(CablesManager sManager, String loginUserID) {
            this.loginUserID = loginUserID;
            this.sManager = sManager;
        }

        int getTemplateCount() {
            return newTemplateCount + updateTemplateCount;
        }

        int getRefreshedCount() {
            return newRefreshedCount + updateRefreshedCount;
        }

        /**
         * 触发待同步标签
         */
        void triggerRequests() {
            // At most three downloads run at once; onFinished calls this again to fill each freed
            // slot.
            int maxRequests = 3;

            while (!waitingTemplates.isEmpty() && mapRequests.size() < maxRequests) {
                // Takes an arbitrary key from the HashMap key set, so download order is not
                // defined. The key is removed before the request is made.
                String templateID = DzArrays.firstOrNull(waitingTemplates.keySet());
                waitingTemplates.remove(templateID);

                Map<String, String> params = new HashMap<>();
                params.put("templateID", templateID);

                Request<String> tmpRequest = ApiResult.request(LoginManager.sCloudURL + "/api/template", params, RequestMethod.GET,
                        Template.TemplateResult.class, new ApiResult.Listener<Template.TemplateResult>() {
                            @Override
                            public void onSucceed(Template.TemplateResult result) {
                                // A reply for a different ID frees the slot as a failure;
                                // onFinished checks the tracker itself.
                                if (!DzString.equalsIgnoreCase(templateID, result.templateID)) {
                                    CloudTemplateRequests.this.onFinished(templateID, false);
                                    return;
                                }

                                // 需要检查返回值的合法性和Request的有效性
                                if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                                    return;
                                }

                                super.onSucceed(result);

                                // The file write and parse run on a worker thread, and the slot is
                                // freed only after they finish.
                                new WorkThread() {
                                    @Override
                                    public void loop() {
                                        boolean succeeded = onNewCloudLabel(sManager, mRequest, result);
                                        CloudTemplateRequests.this.onFinished(templateID, succeeded);
                                    }
                                }.start(4);
                            }

                            @Override
                            public void onFailed(ApiResult result) {
                                synchronized (DzApplication.lock) {
                                    if (!CloudTemplateRequests.this.isValid(templateID, mRequest)) {
                                        return;
                                    }
                                    CloudTemplateRequests.this.onFinished(templateID, false);

                                    // Status codes below 90, or a null result, go to the default
                                    // failure handling. Higher codes are shown once per code for
                                    // each tracker.
                                    if (result == null || result.statusCode < 90) {
                                        // 普通错误直接交给默认处理
                                        super.onFailed(result);
                                        return;
                                    }

                                    // 需要判断对应类型的错误是否已经显示过
                                    String errorType = Integer.toString(result.statusCode);
                                    // Only the current tracker reports errors, and each status
                                    // code only once.
                                    if (sTemplateRequests != CloudTemplateRequests.this || mapShownErrors.containsKey(errorType)) {
                                        return;
                                    }

                                    mapShownErrors.put(errorType, null);
                                    super.onFailed(result);
                                }
                            }
                        });
                // Only a request that was created enters mapRequests; the ID has already left
                // waitingTemplates either way.
                if (tmpRequest != null) {
                    putRequest(templateID, tmpRequest);
                }
            }
        }

        void putRequest(String templateID, Request<String> request) {
            String key = DzString.toKey(templateID);
            // IDs with an empty key are not recorded.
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

        boolean contains(String templateID) {
            String key = DzString.toKey(templateID);
            synchronized (DzApplication.lock) {
                // True when the ID is either running or still waiting; both maps use toKey keys.
                return mapRequests.containsKey(key) || waitingTemplates.containsKey(key);
            }
        }

        boolean isValid(String templateID, Request<String> request) {
            synchronized (DzApplication.lock) {
                // Valid only while this is still the current tracker, its user is still the cable
                // user, and the request is the one recorded for the ID. For a manager other than
                // the cable instance the expected user is "", which fails for any non-empty
                // loginUserID.
                if (sTemplateRequests != this) {
                    return false;
                }

                String userID = sManager == sCableLabels ? cableUserId : "";

                if (!DzString.equalsIgnoreCase(loginUserID, userID)) {
                    return false;
                }
                return getRequest(templateID) == request;
            }
        }

        /**
         * Returns true when the sync ended or a newer tracker replaced this one. It returns false
         * while work remains or when the ID was not running.
         */
        boolean onFinished(String templateID, boolean succeeded) {
            synchronized (DzApplication.lock) {
                if (sTemplateRequests == null) {
                    return false;
                }

                if (sTemplateRequests != this) {
                    // 已经开始新的同步了
                    return true;
                }

                String key = DzString.toKey(templateID);
                if (!mapRequests.containsKey(key)) {
                    return false;
                }
                // The slot is freed and the next waiting download starts before the end check, so
                // the sync ends only when both maps are empty.
                mapRequests.remove(key);

                triggerRequests();

                int refreshed = getRefreshedCount();
                int total = getTemplateCount();
                boolean ended = mapRequests.isEmpty() && waitingTemplates.isEmpty();

                if (ended) {
                    // 全部处理完毕
                    if (refreshed >= total) {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_label_sync_end, refreshed));
                    } else {
                        ToastUtils.show(ResourceUtils.getString(R.string.msg_label_sync_end2, refreshed, total - refreshed));
                    }

                    // Clearing the tracker lets the next refreshCloudLabelsContent start a new one
                    // and makes any late callbacks fail isValid.
                    sTemplateRequests = null;

                    piLabelChanged.sendBroadcast(WhatLabelsFinished);

                    return true;
                } else if (succeeded) {
                    // Progress is shown after a success when the refreshed count is a multiple of
                    // 5, such as 5 or 10.
                    if (getRefreshedCount() % 5 == 0) {
                        ToastUtils.show(ResourceUtils.getString(R.string.DzDataController_msg_label_sync_ongoing, refreshed, total - refreshed));
                    }
                }

                return false;
            }
        }
    }
}
