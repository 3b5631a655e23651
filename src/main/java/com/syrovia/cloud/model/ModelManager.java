/*
 * Holds, in one shared instance, the model list for the current account's factory. When the login
 * changes, that factory's cached list file is loaded from GlobalManager.sPrivatePath. Saves are
 * coalesced through a delayed main-thread runnable, and fini runs a pending save immediately.
 * updateModelInfos fetches the list from the server and replaces the current one only if it
 * differs. getPrinterFactoryID scans every cached list file to find which factory owns a printer
 * model name.
 */
package com.syrovia.cloud.model;

import android.content.Context;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.GlobalManager;
import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.yanzhenjie.nohttp.RequestMethod;
import com.syrovia.view.ViewHandlers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 机型管理单例。
 */
public class ModelManager {
    /**
     * 机型列表保存的文件名。
     * <p>注意：需在前面添加当前厂家ID。</p>
     */
    public static final String fnModels = "_Models.bin";

    /**
     * The single instance that the static init and fini methods act on.
     */
    public static final ModelManager sModelManager = new ModelManager();

    /**
     * Starts empty and is replaced when the factory changes or a different server list arrives.
     */
    protected Model.ModelInfos mModelInfos = new Model.ModelInfos();
    protected Runnable mAutoSaveRunnable = null;

    public static void init(Context context) {
        sModelManager.onLoginChanged(WdAccountConfiguration.getWdRemoteAccount().accountInfo);
    }

    /**
     * Writes a pending save synchronously under the lock, which the runnable re-enters, so the
     * last change reaches disk.
     */
    public static void fini() {
        synchronized (DzApplication.lock) {
            if (sModelManager.mAutoSaveRunnable != null) {
                sModelManager.mAutoSaveRunnable.run();
                sModelManager.mAutoSaveRunnable = null;
            }
        }
    }

    /**
     * 获取机型组列表。
     *
     * @return 返回机型组列表对象。
     */
    public Model.ModelInfos getModelInfos() {
        synchronized (DzApplication.lock) {
            return mModelInfos;
        }
    }

    /**
     * 当使用另外的账号登录时调用，用于更新机型列表。
     *
     * @param accountInfo 当前登录账号的信息。
     * @return 总是返回false。
     */
    public boolean onLoginChanged(WdAccountInfo accountInfo) {
        // A null account or the WD_LOGIN_TYPE login type leaves the current list untouched.
        if (accountInfo == null || accountInfo.loginType == ActLoginType.WD_LOGIN_TYPE.getValue()) {
            return false;
        }

        final String factoryID = accountInfo.factoryID;
        // Without a factory ID there is no file to load, so the current list stays.
        if (TextUtils.isEmpty(factoryID)) {
            return false;
        }

        boolean hasChanged = false;
        synchronized (DzApplication.lock) {
            // The list is reloaded only when the factory ID differs (loose comparison) from the
            // one the current list belongs to.
            if (!StringUtils.equalsLoose(factoryID, this.mModelInfos.factoryID)) {
                this.mModelInfos = loadModelInfos(factoryID);
                // A missing or unparsable file yields null, which is replaced by an empty list
                // marked for saving.
                if (this.mModelInfos == null) {
                    this.mModelInfos = new Model.ModelInfos();
                    hasChanged = true;
                }
                // After this, items is never null, so readers can iterate without checks.
                if (this.mModelInfos.items == null) {
                    this.mModelInfos.items = new ArrayList<Model.ModelInfo>();
                    hasChanged = true;
                }

                // A stored list without a factory ID takes the account's, so the save below writes
                // to the right file name.
                if (TextUtils.isEmpty(this.mModelInfos.factoryID)) {
                    this.mModelInfos.factoryID = accountInfo.factoryID;
                    hasChanged = true;
                }
            }
        }

        // A file loaded intact is not rewritten; only a repaired or new list is saved.
        if (hasChanged) {
            saveModelInfos();
        }
        return false;
    }

    /**
     * 加载机型组列表
     *
     * @param factoryID 厂家ID。
     * @return 机型组列表对象。
     */
    public static Model.ModelInfos loadModelInfos(String factoryID) {
        // An empty ID returns null, which onLoginChanged turns into an empty list.
        if (TextUtils.isEmpty(factoryID)) {
            return null;
        }

        // The file is sPrivatePath + factoryID + fnModels; factoryID "F1" gives "F1_Models.bin".
        String jsonModels = FileUtils.readFileText(GlobalManager.sPrivatePath + factoryID + fnModels);
        return Base.parse(jsonModels, Model.ModelInfos.class);
    }

    /**
     * 根据指定的打印机型号，查找对应的厂家ID。
     *
     * @param modelName 打印机型号。
     * @return 返回包含该机型的机型列表的厂家ID，找不到时返回null。
     */
    public static String getPrinterFactoryID(String modelName) {
        // The suffix is stripped before matching; an empty result means no lookup.
        modelName = BluetoothUtils.stripSuffix(modelName);
        if (TextUtils.isEmpty(modelName)) {
            return null;
        }

        // Every cached list file, for any factory, is a candidate.
        DzArrayList<String> fileNames = FileUtils.listFilesMatching(GlobalManager.sPrivatePath, "*" + ModelManager.fnModels);
        if (fileNames == null || fileNames.isEmpty()) {
            return null;
        }

        // The first file in listing order that holds a matching model decides the answer.
        for (String fileName : fileNames) {
            Model.ModelInfos modelInfos = Base.parse(FileUtils.readFileText(GlobalManager.sPrivatePath + fileName), Model.ModelInfos.class);
            // Unreadable files, or files without items, are skipped rather than ending the search.
            if (modelInfos == null) {
                continue;
            }

            if (modelInfos.items == null) {
                continue;
            }
            for (Model.ModelInfo modelInfo : modelInfos.items) {
                if (StringUtils.equalsLoose(modelInfo.modelName, modelName)) {
                    // The factory ID stored inside the file is returned, not the one in its file
                    // name.
                    return modelInfos.factoryID;
                }
            }
        }
        return null;
    }

    /**
     * 机型组列表改变后，保存机型列表到本地文件。
     */
    protected void saveModelInfos() {
        // Same coalescing as the logo list: a single pending runnable, with the JSON built under
        // the lock and the file written outside it.
        synchronized (DzApplication.lock) {
            if (mAutoSaveRunnable == null) {
                mAutoSaveRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // 保存机型列表文件
                        String fn, json;
                        synchronized (DzApplication.lock) {
                            // The file name uses the list's factory ID at write time, so a list
                            // swapped in during the delay is saved under its own name.
                            fn = mModelInfos.factoryID + fnModels;
                            json = mModelInfos.toString(false);
                            mAutoSaveRunnable = null;
                        }
                        FileUtils.saveFileText(GlobalManager.sPrivatePath + fn, json);
                    }
                };
                // 延时100ms后生成json字符串并保存
                ViewHandlers.getMainHandler().postDelayed(mAutoSaveRunnable, 100);
            }
        }
    }

    /**
     * 从网络下载机型组列表。
     */
    protected void updateModelInfos() {
        // Requires a remote account with account info and a non-empty shown login ID; otherwise no
        // request is made.
        final WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
        if (account == null || account.accountInfo == null) {
            return;
        }

        final String loginID = account.accountInfo.shownLoginId();
        if (TextUtils.isEmpty(loginID)) {
            return;
        }
        // Captured before the request so that a reply arriving after an account switch can be
        // recognised and dropped.
        final String factoryID = account.accountInfo.factoryID;

        Map<String, String> params = new HashMap<String, String>();
        params.put("loginID", loginID);

        ApiResult.request(WdAccountRequest.sCloudURL + "/api/factory/model",
                params, //
                RequestMethod.GET,
                Model.ModelInfos.class, //
                new ApiResult.Listener<Model.ModelInfos>() {
                    @Override
                    public void onSucceed(Model.ModelInfos result) {
                        super.onSucceed(result);

                        // If the account's factory changed while the request was in flight, the
                        // result is discarded.
                        synchronized (DzApplication.lock) {
                            // 如果账号的厂家ID已改变，则丢弃
                            if (!StringUtils.equalsLoose(factoryID, account.accountInfo.factoryID)) {
                                return;
                            }
                            // The result is tagged with the captured factory ID, and versionL is
                            // set to the server's version before comparing.
                            result.factoryID = factoryID;
                            result.versionL = result.version;
                            // If the serialised JSON is identical, the result is dropped, with no
                            // replacement and no save.
                            if (StringUtils.equalsNullable(result.toString(), mModelInfos.toString())) {
                                return;
                            }
                            mModelInfos = result;
                        }
                        // Saving is scheduled outside the lock; it takes the lock again when the
                        // runnable runs.
                        saveModelInfos();
                    }
                });
    }
}
