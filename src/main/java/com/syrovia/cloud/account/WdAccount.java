/*
 * Represents one account, found by its directory path, and routes its account, user-list,
 * label-template, avatar and message work to static request, cache and manager helpers. Most
 * remote operations show the shared loading dialog and call a WdAccountRequest method with a
 * callback. On failure they call logout, which stops template downloads, removes the account from
 * the login caches, clears its template cache and broadcasts WhatLoggedOutAccount. On success the
 * server's account info is merged through checkLoginInfoWithAccount, which saves it under
 * direPath, and the child account list is often downloaded again before the dialog closes. State
 * shared by all instances sits in maps keyed by direPath and guarded by locking WdAccount.class,
 * and changes are broadcast through piLoginChanged using the What codes.
 */
package com.syrovia.cloud.account;

import android.text.TextUtils;

import app.ids.ColorResources;
import app.ids.StringIds;

import com.alibaba.fastjson.JSON;
import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.Base;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.cloud.msg.WdMessage;
import com.syrovia.cloud.msg.WdMessageInfo;
import com.syrovia.cloud.msg.WdMessageManager;
import com.syrovia.cloud.msg.WdMessageRequest;
import com.syrovia.cloud.productInfo.ProductInfoManager;
import com.syrovia.cloud.scan.Scan;
import com.syrovia.cloud.template.WdLabelTemplate;
import com.syrovia.cloud.template.WdLabelTemplateBatchRequest;
import com.syrovia.cloud.template.WdLabelTemplateCache;
import com.syrovia.cloud.template.WdLabelTemplateDownloader;
import com.syrovia.cloud.template.WdLabelTemplateManager;
import com.syrovia.cloud.template.WdLabelTemplateRequest;
import com.syrovia.common.DzApplication;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.IdGenerator;
import com.syrovia.common.IntValue;
import com.syrovia.common.ConfigStore;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.LoadingHelper;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.storage.AppPaths;

public class WdAccount {
    /**
     * Broadcast channel for account changes. WhatRefreshHelloInfo is sent with no object. Every
     * other What code below is sent with the affected account's direPath as its object, so
     * listeners can tell which account changed.
     */
    public static final HandlerRegistry piLoginChanged = new HandlerRegistry();
    public static final int WhatRefreshHelloInfo = 0;
    public static final int WhatLoginAccount = 1;
    public static final int WhatUpdatedAccountList = 2;
    public static final int WhatLoggedInAccount = 3;
    public static final int WhatLoggedOutAccount = 4;
    /**
     * Index from direPath to the most recently built WdAccount for that path. Each constructor
     * call adds itself here, so a later instance with the same direPath replaces an earlier one.
     * The map is created lazily by getWdAccountMap.
     */
    public static Map<String, WdAccount> wdAccountMap = null; // 账号路径索引表
    // 默认排序比较方法
    private final Comparator<WdAccountInfo> sUserComparator = (a, b) -> StringUtils.compareNullable(a.displayGroupIndex(), b.displayGroupIndex());
    /**
     * Current account record. checkLoginInfoWithAccount replaces the whole object, so code that
     * keeps a reference across an asynchronous call may end up holding the older record.
     */
    public WdAccountInfo accountInfo;


    /**
     * Registers the new instance under info.direPath straight away. A null info fails here, and a
     * null direPath becomes a HashMap null key.
     */
    public WdAccount(WdAccountInfo info) {
        this.accountInfo = info;
        getWdAccountMap().put(info.direPath, this);
    }

    /**
     * Double-checked creation under the class lock, so that concurrent first calls agree on a
     * single HashMap. Later reads and writes to the map are not synchronized here.
     */
    public static Map<String, WdAccount> getWdAccountMap() {
        if (wdAccountMap == null) {
            synchronized (WdAccount.class) {
                if (wdAccountMap == null) {
                    wdAccountMap = new HashMap<String, WdAccount>();
                }
            }
        }
        return wdAccountMap;
    }



    public void refreshLabelTemplateList() {
        // Rebuilds the template list for this account's directory from what is already cached. No
        // download is started.
        WdLabelTemplateManager.refreshLabelTemplateListForDirePath(accountInfo.direPath);
    }

    /**
     * Builds ROOT_DIR plus direPath and, when shownAccountId is non-empty, adds a separator, the
     * id and a trailing separator. For example, direPath "d" with id "42" gives ROOT_DIR + "d" +
     * sep + "42" + sep. The directory is created on every call, so even read-only callers such as
     * shownLabelTemplateList create it.
     */
    public String labelTemplateDirePath() {
        String templatePath = AppPaths.ROOT_DIR + accountInfo.direPath;

        if (!StringUtils.isEmpty(accountInfo.shownAccountId()))
            templatePath = FileUtils.appendSeparator(FileUtils.appendSeparator(templatePath) + accountInfo.shownAccountId());

        FileUtils.ensureDirExists(templatePath);

        return templatePath;
    }

    public void refreshMessageList() {
        // The manager call takes no account argument, so it refreshes the manager's current
        // account list whichever instance calls it.
        WdMessageManager.refreshMessageListForAccount();
    }

    /**
     * Appends an increasing counter until isLabelNameUsed rejects nothing. For example, strName
     * "Label_" and nNext 3 try "Label_3", then "Label_4" and so on. The loop ends only when a free
     * name is found, so with a finite template list it always returns.
     */
    protected String getNextUnusedName(String strName, int nNext) {
        while (true) {
            String nname = strName + nNext;
            if (!isLabelNameUsed(nname))
                return nname;
            nNext++;
        }
    }

    /**
     * Besides reporting the state of the shared batch request, this shows a toast when a download
     * is running. removeLabelTemplateList and uploadLabelTemplateList use it as a guard, so the
     * user sees the toast and the operation returns with no callback.
     */
    public boolean isDownloadingLabelTemplateList() {
        boolean ret = batchRequest().isDownloadingTemplateList();
        if (ret)
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_msg_login_success_sync));
        return ret;
    }

    public boolean isLabelNameUsed(String labelName) {
        // 检测本地标签名称是否已被占用
        WdAccount localWdAccount = WdAccountConfiguration.getWdLocalAccount();
        // Names are always checked against the local account's template cache, whichever account
        // this is. A missing cache or item list counts as no conflict.
        ApiResult.VersionItems<WdLabelTemplate> templateVersionItems = WdLabelTemplateCache.templateListCacheForDirePath(AppPaths.ROOT_DIR + localWdAccount.accountInfo.direPath);
        if (templateVersionItems == null)
            return false;
        if (templateVersionItems.items == null)
            return false;

        for (WdLabelTemplate labelTemplate : templateVersionItems.items) {
            // Matching uses StringUtils.equalsLoose, so two names that are loosely equal count as
            // taken, not only identical ones.
            if (StringUtils.equalsLoose(labelName, labelTemplate.templateName))
                return true;
        }
        return false;
    }

    public List<WdAccountInfo> shownAccountList() {
        // The three factory-side and read-only login types see every child account as stored in
        // the cache.
        if (accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() || accountInfo.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue() || accountInfo.loginType == ActLoginType.WdLoginTypeReadonly.getValue()) {
            return getChildWdAccountInfoList();
        } else if (accountInfo.loginType == ActLoginType.WdLoginTypeOpenAccessWithUsers.getValue()) {
            List<WdAccountInfo> openAccessUserList = new ArrayList<WdAccountInfo>();
            List<WdAccountInfo> userList = getChildWdAccountInfoList();
            if (userList != null && !userList.isEmpty()) {
                for (WdAccountInfo info : userList) {
                    if (info.isOpenAccessUser())
                        openAccessUserList.add(info);
                }
            }
            return openAccessUserList;
        }
        return null;
    }

    public boolean canUpdateLabelTemplate() {
        // Only these three login types may change templates. The check reads loginType only, so it
        // changes as soon as checkLoginInfoWithAccount swaps in a new record.
        return accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                || accountInfo.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()
                || accountInfo.loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue();
    }

    /**
     * Each is...Dire check tests whether direPath starts with the direPath of a fixed configured
     * account. Because it is a prefix match, a child directory below a root also counts. An empty
     * direPath is never in any root.
     */
    public boolean isLocalDire() {
        if (StringUtils.isEmpty(accountInfo.direPath))
            return false;

        WdAccount localAccount = WdAccountConfiguration.getWdLocalAccount();
        return StringUtils.startsWith(accountInfo.direPath, localAccount.accountInfo.direPath);
    }

    public boolean isCloudDire() {
        if (StringUtils.isEmpty(accountInfo.direPath))
            return false;
        WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();
        return StringUtils.startsWith(accountInfo.direPath, remoteAccount.accountInfo.direPath);
    }

    public boolean isOfficialDire() {
        if (StringUtils.isEmpty(accountInfo.direPath))
            return false;
        WdAccount onlineAccount = WdAccountConfiguration.getWdOnlineAccount();
        return StringUtils.startsWith(accountInfo.direPath, onlineAccount.accountInfo.direPath);
    }

    public boolean isScanURLDire() {
        if (StringUtils.isEmpty(accountInfo.direPath))
            return false;
        WdAccount scanURLAccount = WdAccountConfiguration.getWdScanURLAccount();
        return StringUtils.startsWith(accountInfo.direPath, scanURLAccount.accountInfo.direPath);
    }

    /**
     * The checks run in a fixed order and the first match wins. Scan-URL directories get the same
     * label as local ones, and a path matching no root gives an empty string.
     */
    public String direStringValue() {
        if (isLocalDire())
            return ResourceUtils.getString(StringIds.DzDataController_local);
        else if (isScanURLDire())
            return ResourceUtils.getString(StringIds.DzDataController_local);
        else if (isCloudDire())
            return ResourceUtils.getString(StringIds.DzDataController_cloud);
        else if (isOfficialDire())
            return ResourceUtils.getString(StringIds.DzDataController_online);
        return "";
    }

    /**
     * Follows the same order as direStringValue, so each kind of directory gets a matching colour.
     * Paths under no root get the clear colour instead of an error.
     */
    public int direColorValue() {

        if (isLocalDire()) {
            return ResourceUtils.getColor(ColorResources.iOS_image_green);
        } else if (isScanURLDire()) {
            return ResourceUtils.getColor(ColorResources.iOS_image_green);
        } else if (isCloudDire()) {
            return ResourceUtils.getColor(ColorResources.iOS_image_purple);
        } else if (isOfficialDire()) {
            return ResourceUtils.getColor(ColorResources.DZ_LOW_COLOR);
        } else {
            return ResourceUtils.getColor(ColorResources.DZ_CLEAR_COLOR);
        }
    }


    /**
     * Runs only for direPaths flagged in the language dictionary, which enableCheckLanguage does.
     * It may switch the default user to the first grouped child in sorted order.
     */
    public void checkLanguageState() {
        Map<String, String> langDirePathDict = WdAccountManager.checkLanguageDirePathDict();
        if (langDirePathDict == null || langDirePathDict.isEmpty()) {
            return;
        }

        String langString = langDirePathDict.get(accountInfo.direPath);
        if (langString == null)
            return;

        List<WdAccountInfo> wdAccountInfoList = getChildWdAccountInfoList();
        if (wdAccountInfoList == null || wdAccountInfoList.isEmpty())
            return;

        // 当前账号已在分组用户中时不切换
        boolean canSwitchToFirstLang = true;
        List<WdAccountInfo> firstLangUserList = new ArrayList<WdAccountInfo>();
        // Sorts a copy so the cached list keeps its order. The comparison ignores case, unlike
        // sUserComparator.
        List<WdAccountInfo> sortedWdAccountInfoList = new ArrayList<WdAccountInfo>(wdAccountInfoList);
        sortedWdAccountInfoList.sort((a, b) -> StringUtils.compareNullableIgnoreCase(a.displayGroupIndex(), b.displayGroupIndex()));
        for (WdAccountInfo wdAccountInfo : sortedWdAccountInfoList) {
            // Only children with both group names non-blank after trimming are candidates.
            // Children with a missing or blank name are skipped and cannot stop the switch.
            if (wdAccountInfo.displayGroupFirstName == null
                    || wdAccountInfo.displayGroupSecondName == null)
                continue;
            String group1 = wdAccountInfo.displayGroupFirstName.trim();
            String group2 = wdAccountInfo.displayGroupSecondName.trim();
            if (StringUtils.isEmpty(group1) || StringUtils.isEmpty(group2))
                continue;

            firstLangUserList.add(wdAccountInfo);

            // The candidate is added before this check, so when the current user is found the loop
            // stops, and canSwitchToFirstLang makes the method return before any switch.
            if (StringUtils.equalsLoose(wdAccountInfo.userID, accountInfo.shownAccountId())
                    || StringUtils.equalsLoose(wdAccountInfo.loginID, accountInfo.shownAccountId())) {
                canSwitchToFirstLang = false;
                break;
            }
        }

        if (sortedWdAccountInfoList.isEmpty())
            return;
        if (!canSwitchToFirstLang)
            return;
        if (firstLangUserList.isEmpty())
            return;

        // The fallback id is the same sentinel that downloadLabelTemplateList treats as no
        // account. loginToUserWithUserId ignores an id equal to the current userID, so running
        // this twice is harmless.
        WdAccountInfo newWdAccountInfo = firstLangUserList.get(0);
        String userID = newWdAccountInfo != null ? newWdAccountInfo.userID : "WD_UNKNOWN_ACCOUNT_ID";

        loginToUserWithUserId(userID, null);
    }

    /**
     * Only a self-registered user logged in by manager password can cancel. Each early return
     * skips the callback, so the caller gets no signal in those cases.
     */
    public void cancel(OnUserCancelListener callback) {
        String loginID = this.accountInfo.loginID;
        if (StringUtils.isEmpty(loginID))
            return;

        if (this.accountInfo.loginType != ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
            return;
        }
        if (!this.accountInfo.isSelfRegisterUser()) {
            // 只允许注销自行创建的账号
            return;
        }

        showWaitingDialog();

        WdAccountInfo accountUserInfo = this.accountInfo;

        WdAccount account = this;

        // The removal result is ignored. Success or failure, the account logs out, the dialog
        // closes and the callback runs.
        WdAccountRequest.removeAccountWithLoginId(accountUserInfo.loginID, accountUserInfo.userID, (isFailed, accountInfo) -> account.logout(() -> {
            account.dismissWaitingDialog();
            if (callback != null) callback.onResult();
        }));
    }

    /**
     * Sends the current userID as the default user together with the new name, using "" when the
     * name is empty. The early return for a missing login id skips the callback.
     */
    public void modifyDefaultUserId(String defaultUsername, OnModifyDefaultUserIdListener callback) {
        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        showWaitingDialog();

        String defaultUserId = accountInfo.userID;
        if (StringUtils.isEmpty(defaultUsername))
            defaultUsername = "";

        WdAccount account = this;

        WdAccountRequest.modifyAccountWithLoginId(
                this.accountInfo.shownLoginId(),
                defaultUserId,
                defaultUsername,
                (isFailed, accountInfo) -> {
                    // On failure the account logs out before the dialog closes, and the callback
                    // is never called. logout itself does not close the dialog.
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    // The server record carries no directory here, so it is given this account's
                    // direPath first. Otherwise checkLoginInfoWithAccount would save it under an
                    // empty path and skip the save.
                    accountInfo.direPath = account.accountInfo.direPath;
                    account.checkLoginInfoWithAccount(accountInfo);

                    account.dismissWaitingDialog();
                    if (callback != null) callback.onResult();
                }
        );
    }

    public void modifyOpenFactoryAccess(boolean bOpenFactoryAccess, OnModifyOpenFactoryAccessListener callback) {
        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        showWaitingDialog();

        // The old and new values tell the request which flag value to replace with which. One of
        // the two is always 0 and the other is the open-access flag, chosen by bOpenFactoryAccess.
        int oldValue = 0;
        int newValue = 0;
        if (bOpenFactoryAccess)
            oldValue = ActFactoryFlag.WdAccountFactoryFlagOpenAccess.getValue();
        else
            newValue = ActFactoryFlag.WdAccountFactoryFlagOpenAccess.getValue();

        WdAccount account = this;

        WdAccountRequest.modifyAccountWithLoginId(
                this.accountInfo.shownLoginId(),
                accountInfo.userID,
                oldValue,
                newValue,
                (isFailed, accountInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    accountInfo.direPath = account.accountInfo.direPath;
                    account.checkLoginInfoWithAccount(accountInfo);

                    account.dismissWaitingDialog();
                    if (callback != null) callback.onResult();
                }
        );
    }

    /**
     * Checks the login id, then username, then password, toasting for a missing username or
     * password. Empty contact fields become "". Both passwords go through StringUtils.appendAt
     * before they are sent.
     */
    public void createAccountWithUsername(String username, String contact_phoneNum, String contact_email, String password, String password_confirm, long userFlag, OnCreateAccountWithUsernameListener callback) {
        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        if (StringUtils.isEmpty(username)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_user_name));
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_user_password));
            return;
        }

        showWaitingDialog();

        contact_phoneNum = StringUtils.isEmpty(contact_phoneNum) ? "" : contact_phoneNum;
        contact_email = StringUtils.isEmpty(contact_email) ? "" : contact_email;


        WdAccount account = this;

        WdAccountRequest.createAccountWithLoginId(
                this.accountInfo.shownLoginId(),
                username,
                contact_phoneNum,
                contact_email,
                StringUtils.appendAt(password),
                StringUtils.appendAt(password_confirm),
                userFlag,
                (isFailed, accountInfo) -> {
                    // After a successful create, the child list is downloaded again so the new
                    // user appears in the cache before the caller gets the created record. On
                    // failure the callback is skipped.
                    if (!isFailed) {
                        account.downloadAccountList(success -> {
                            account.dismissWaitingDialog();
                            if (callback != null) callback.onResult(accountInfo);
                        });
                    } else {
                        account.logout(null);
                        account.dismissWaitingDialog();
                    }
                }
        );
    }

    /**
     * Merges a server record into this account only when userID or loginID matches loosely. A
     * record for some other user is dropped silently.
     */
    public void checkLoginInfoWithAccount(WdAccountInfo newInfo) {
        if (!StringUtils.equalsLoose(newInfo.userID, accountInfo.userID)
                && !StringUtils.equalsLoose(newInfo.loginID, accountInfo.loginID)) {
            return;
        }

        // The loginID is kept in both directions, so an empty id from the server never wipes the
        // known one.
        if (StringUtils.isEmpty(newInfo.loginID))
            newInfo.loginID = this.accountInfo.loginID;
        else
            this.accountInfo.loginID = newInfo.loginID;

        // A loginType of 0 counts as missing and is copied from the current record, because
        // responses may omit it.
        if (newInfo.loginType == 0) {
            newInfo.loginType = this.accountInfo.loginType;
        }

        this.accountInfo = newInfo;

        // Saves under newInfo.direPath, which is why callers copy the account's direPath into the
        // response first.
        saveToLoginForDirePath(newInfo.direPath);
    }

    /**
     * Empty names start from the default label prefix. For example, "Label_3" continues from 4 and
     * gives "Label_4" if free, "Label_" gives "Label_1", and "Label" or "Label_ab" get "_1"
     * appended.
     */
    public String checkLabelTemplateName(String labelName) {
        if (StringUtils.isEmpty(labelName))
            return getNextUnusedName(ResourceUtils.getString(StringIds.DzLabelEditor_default_label_prefix), 1);

        // 名称以 "_数字" 结尾时，从该数字的下一个开始查找未使用的名称
        int underscoreIndex = labelName.lastIndexOf('_');
        if (underscoreIndex >= 0) {
            int suffixStart = underscoreIndex + 1;
            if (suffixStart >= labelName.length())
                return getNextUnusedName(labelName, 1);

            String suffix = labelName.substring(suffixStart);
            // A digits-only suffix of at most 9 digits is at most 999,999,999, so adding 1 cannot
            // overflow an int. Longer suffixes are treated as text and fall through to appending
            // "_1".
            if (suffix.length() <= 9 && TextUtils.isDigitsOnly(suffix)) {
                try {
                    int nNext = IntValue.parse(suffix).value + 1;
                    return getNextUnusedName(labelName.substring(0, suffixStart), nNext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return getNextUnusedName(labelName + "_", 1);
    }

    /**
     * Returns the cached list object itself, not a copy, so any caller that sorts or edits it
     * changes the cache for everyone. Returns null without a direPath or factoryID.
     */
    public List<WdAccountInfo> getChildWdAccountInfoList() {
        String direPath = accountInfo.direPath;
        if (StringUtils.isEmpty(direPath))
            return null;

        String factoryId = accountInfo.factoryID;
        if (StringUtils.isEmpty(factoryId))
            return null;

        // Java monitors are reentrant, so calling getChildWdAccountInfos while holding the same
        // class lock does not deadlock.
        synchronized (WdAccount.class) {
            Map<String, WdAccountInfo.WdAccountInfos> childrenWdAccountInfosMap = WdAccountCache.getChildrenWdAccountInfosMap();
            WdAccountInfo.WdAccountInfos versionItems = childrenWdAccountInfosMap.get(accountInfo.direPath);
            if (versionItems == null) {
                versionItems = getChildWdAccountInfos();
                if (versionItems == null)
                    return null;

                childrenWdAccountInfosMap.put(accountInfo.direPath, versionItems);
            }
            return versionItems.items;
        }
    }

    /**
     * The cache is keyed by direPath, but the file on disk is keyed by factoryID. Accounts with
     * different directories and the same factory therefore share one file.
     */
    public WdAccountInfo.WdAccountInfos getChildWdAccountInfos() {
        String direPath = accountInfo.direPath;
        if (StringUtils.isEmpty(direPath))
            return null;

        String factoryId = accountInfo.factoryID;
        if (StringUtils.isEmpty(factoryId))
            return null;


        synchronized (WdAccount.class) {
            Map<String, WdAccountInfo.WdAccountInfos> childrenWdAccountInfosMap = WdAccountCache.getChildrenWdAccountInfosMap();
            WdAccountInfo.WdAccountInfos versionItems = childrenWdAccountInfosMap.get(accountInfo.direPath);
            if (versionItems == null) {
                // Loads the list from the config file only on a cache miss, and caches whatever
                // Base.parse returns.
                String filePath = AppPaths.CONFIG_DIR + "account_list_factory_" + accountInfo.factoryID + ".bin";
                String text = FileUtils.readFileText(filePath);
                versionItems = Base.parse(text, WdAccountInfo.WdAccountInfos.class);
                WdAccountCache.getChildrenWdAccountInfosMap().put(accountInfo.direPath, versionItems);

            }
            return versionItems;
        }
    }

    /**
     * Returns null for an empty language code or a missing list. Without filtering, the cached
     * list itself is sorted in place and returned.
     */
    public List<WdAccountInfo> getShownWdAccountInfoList(String langCode, boolean bFilterByLanguage) {
        if (StringUtils.isEmpty(langCode))
            return null;

        List<WdAccountInfo> wdAccountInfoList = getChildWdAccountInfoList();
        if (wdAccountInfoList == null)
            return null;

        List<WdAccountInfo> langUserList = new ArrayList<WdAccountInfo>();
        if (bFilterByLanguage) {
            for (WdAccountInfo info : wdAccountInfoList) {
                if (info == null)
                    continue;

                String groupNameF = info.groupNameF;
                if (StringUtils.isEmpty(groupNameF))
                    continue;

                // Simplified Chinese also accepts groups with no language tag. For a code L,
                // groupNameF "Sales" is kept because it has no "=", while "X=Sales" without "L="
                // is skipped.
                if (StringUtils.equalsLoose(langCode, DzApplication.Language.SIMPLIFIED_CHINESE.code)) {
                    // 简体中文下，未标注语言的分组也显示
                    if (groupNameF.contains("=") && !StringUtils.contains(groupNameF, langCode + "="))
                        continue;
                    langUserList.add(info);
                    continue;
                }

                // Any other language keeps only groups whose groupNameF contains its code followed
                // by "=", so untagged groups are hidden.
                if (StringUtils.contains(groupNameF, langCode + "="))
                    langUserList.add(info);
            }
            wdAccountInfoList = langUserList;
        }

        // The filtered list is new and may be sorted freely, but the unfiltered path sorts the
        // cache.
        wdAccountInfoList.sort(sUserComparator);
        return wdAccountInfoList;
    }

    /**
     * Each child is stamped with this account's direPath before caching, so children share the
     * parent's directory key. traverseLabelTemplateListOnlyCurrentLanguage depends on this.
     */
    public void saveChildAccountInfos(WdAccountInfo.WdAccountInfos versionItems) {
        String direPath = accountInfo.direPath;
        if (StringUtils.isEmpty(direPath))
            return;

        String loginID = accountInfo.factoryID;
        if (StringUtils.isEmpty(loginID))
            return;

        if (versionItems == null)
            return;

        if (versionItems.items != null)
            for (WdAccountInfo wdAccountInfo : versionItems.items) {
                wdAccountInfo.direPath = accountInfo.direPath;
            }

        // The cache update and the file write happen under one lock, so a concurrent
        // getChildWdAccountInfos cannot read a half-saved state through these methods.
        synchronized (WdAccount.class) {
            WdAccountCache.getChildrenWdAccountInfosMap().put(accountInfo.direPath, versionItems);

            String text = versionItems.toString();
            String filePath = AppPaths.CONFIG_DIR + "account_list_factory_" + accountInfo.factoryID + ".bin";
            FileUtils.saveFileText(filePath, text);
        }
    }

    /**
     * Returns "" when nothing is cached or stored. downloadAccountList then sees a mismatch with
     * the server version and downloads the full list.
     */
    public String childWdAccountInfosVersion() {
        synchronized (WdAccount.class) {
            ApiResult.VersionItems<WdAccountInfo> versionItems = getChildWdAccountInfos();
            if (versionItems != null)
                return versionItems.version;
            return "";
        }
    }

    /**
     * Only the factory, open-access and read-only login types have a child list. Other types call
     * back false at once.
     */
    public void downloadAccountList(OnDownloadAccountList callback) {
        if (accountInfo.loginType != ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                && accountInfo.loginType != ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()
                && accountInfo.loginType != ActLoginType.WdLoginTypeOpenAccessWithUsers.getValue()
                && accountInfo.loginType != ActLoginType.WdLoginTypeReadonly.getValue()) {
            if (callback != null) callback.onResult(false);
            return;
        }

        // Falls back to factoryID when there is no shown login id. With neither, the callback gets
        // false and no request is made.
        String loginId = accountInfo.shownLoginId();
        if (StringUtils.isEmpty(loginId))
            loginId = accountInfo.factoryID;

        if (StringUtils.isEmpty(loginId)) {
            if (callback != null) callback.onResult(false);
            return;
        }

        WdAccount account = this;
        String requestLoginId = loginId;

        WdAccountRequest.downloadAccountListVersionWithLoginId(
                loginId,
                (isFailed, version) -> {
                    if (isFailed) {
                        account.logout(null);
                        return;
                    }

                    // When the server version equals the stored one, the full download is skipped
                    // and the callback gets false, meaning nothing new was saved.
                    if (StringUtils.equalsNullable(version.userVersion, account.childWdAccountInfosVersion())) {
                        if (callback != null) callback.onResult(false);
                        return;
                    }

                    WdAccountRequest.downloadAccountListWithLoginId(
                            requestLoginId,
                            DzApplication.Language.SIMPLIFIED_CHINESE.code,
                            (isFailed1, wdAccountInfos) -> {
                                if (isFailed1) {
                                    account.logout(null);
                                    return;
                                }

                                // Saving comes before checkLanguageState because the language
                                // check reads the child list from the cache.
                                account.saveChildAccountInfos(wdAccountInfos);
                                account.checkLanguageState();

                                piLoginChanged.sendCodeWithObject(WhatUpdatedAccountList, account.accountInfo.direPath);

                                // Reports true only when the saved list has items. A failure at
                                // either request logs out and skips the callback.
                                if (callback != null) callback.onResult(wdAccountInfos.items != null);
                            });
                }
        );
    }

    /**
     * Factory-password logins fetch avatars under factoryID for both ids, while other logins use
     * their own userID and loginID.
     */
    public void downloadAvatarList(OnDownloadAvatarListener callback) {
        String avatarUserID;
        String avatarLoginID;

        if (this.accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                || this.accountInfo.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            avatarUserID = accountInfo.factoryID;
            avatarLoginID = accountInfo.factoryID;
        } else {
            avatarUserID = accountInfo.userID;
            avatarLoginID = accountInfo.loginID;
        }

        // Collects the factory avatar when there is a login id, plus one avatar per child with a
        // non-empty userID. When the list is empty the method returns without calling back.
        List<Integer> avatarIDList = new ArrayList<Integer>();
        if (!StringUtils.isEmpty(avatarLoginID)) {
            avatarIDList.add(accountInfo.factoryAvatarID);
        }

        ApiResult.VersionItems<WdAccountInfo> wdAccountInfos = getChildWdAccountInfos();
        if (wdAccountInfos != null && wdAccountInfos.items != null) {
            for (WdAccountInfo user : wdAccountInfos.items) {
                if (user != null && !StringUtils.isEmpty(user.userID)) {
                    avatarIDList.add(user.userAvatarID);
                }
            }
        }

        if (avatarIDList.isEmpty())
            return;

        AvatarManager.refreshAvatars(avatarLoginID, avatarUserID, avatarDict -> {
            // Runs only after the avatar refresh completes. The avatar version and the ids
            // collected above are passed to the download.
            AvatarManager.downloadAvatarWithAvatarID(avatarUserID, avatarLoginID, accountInfo.avatarVersion, avatarIDList);
            if (callback != null) callback.onResult();
        });
    }

    public void stopDownloadLabelTemplateList() {
        // Uses the single batch request for this direPath, so it stops a download started through
        // any WdAccount with the same path.
        WdLabelTemplateBatchRequest labelTemplateBatchRequest = this.batchRequest();
        labelTemplateBatchRequest.stopDownloadTemplateList();
    }

    /**
     * Fails at once when there is no loginID. The manager's completion runnable reports true.
     * Whether the manager ever calls back on its own failure is up to WdAccountManager.
     */
    public void reLogin(WdAccountManager.OnNeedFactoryListener needFactoryCallback, OnLoginResultListener callback) {
        String loginId;

        if (accountInfo == null
                || StringUtils.isEmpty((loginId = accountInfo.loginID))) {
            if (callback != null)
                callback.onResult(false);
            return;
        }

        WdAccountManager.loginWithLoginID(
                loginId,
                accountInfo.direPath,
                needFactoryCallback,
                () -> {
                    if (callback != null) callback.onResult(true);
                }
        );
    }

    public void hello(OnHelloListener callback) {
        // The login id is captured before the request, so the reply is compared with the id that
        // was actually sent, even if accountInfo changes meanwhile.
        final String strLoginId = accountInfo.shownLoginId();
        // The stored "area" setting is sent with the client identifiers. It defaults to "" when
        // unset.
        String area = (String) ConfigStore.getInstance(DzApplication.getContext()).get("area", "");
        WdAccountRequest.helloWithLoginId(strLoginId, "WDBQP", WdAccountUtil.getAppVersion(),
                WdAccountUtil.getClientID(), WdAccountUtil.getClientType(), WdAccountUtil.getClientOS(),
                WdAccountUtil.getUniDevID(), WdAccountUtil.getPrinterSerialNo(), area, new WdAccountRequest.OnHelloWithLoginIDListener() {
                    @Override
                    public void onResult(WdAccountHello.HelloResult helloResult) {
                        // A null result does nothing, and the callback is not called.
                        if (helloResult != null) {

                            ProductInfoManager.checkProductVersion(helloResult.biaoQianCaiZhiLieBiaoVersion);

                            WdAccountHelloCache.saveGrayInfo(helloResult.grayInfo);

                            WdAccountHelloCache.saveLaAllowPattern(helloResult.laAllowPattern);

                            piLoginChanged.sendCode(WhatRefreshHelloInfo);

                            // A server loginID that differs from a non-empty sent id is adopted,
                            // saved and broadcast as a new login. The old template cache is
                            // cleared because it belonged to the previous id.
                            if (!StringUtils.isEmpty(strLoginId)
                                    && !StringUtils.equalsLoose(strLoginId, helloResult.loginID)) {
                                WdAccount.this.accountInfo.loginID = helloResult.loginID;
                                WdAccount.this.saveToLogin();

                                WdAccount.this.cleanLabelTemplateCache();

                                piLoginChanged.sendCodeWithObject(WhatLoginAccount, WdAccount.this.accountInfo.direPath);
                            }
                            if (callback != null) callback.onResult();
                        }
                    }

                    @Override
                    public void onNeedReLogin() {
                        WdAccount.this.logout(null);
                    }
                });
    }

    public void cleanLabelTemplateCache() {
        // Clears the cache at the direPath directory with a trailing separator, the same key
        // updateLabelTemplateList writes to. labelTemplateDirePath goes one level deeper, into the
        // account-id folder.
        WdLabelTemplateCache.cleanCacheForDirePath(FileUtils.appendSeparator(AppPaths.ROOT_DIR + accountInfo.direPath));
    }

    /**
     * Skips the request when the username is already the current one or there is no factory name.
     * Either case reports false.
     */
    public void loginToUserWithUsername(String username, OnLoginResultListener callback) {
        if (StringUtils.equalsNullable(username, accountInfo.username)) {
            if (callback != null) callback.onResult(false);
            return;
        }

        String factoryName = accountInfo.factoryName;
        if (StringUtils.isEmpty(factoryName)) {
            if (callback != null) callback.onResult(false);
            return;
        }

        String userPSW = "";
        // Factory-password logins pass the stored password for this prefs key. Other login types
        // send "".
        if (this.accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                || this.accountInfo.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            userPSW = (String) DzApplication.prefs.get("weida", "");
        }

        WdAccountManager.loginWithUsername(
                username,
                accountInfo.factoryName,
                userPSW,
                accountInfo.direPath,
                null,
                () -> {
                    if (callback != null) callback.onResult(true);
                }
        );
    }

    /**
     * Switches the default user locally, without a server login, and reports true before any
     * download finishes. An empty id or the current id reports false.
     */
    public void loginToUserWithUserId(String newDefaultUserId, OnLoginResultListener callback) {
        if (StringUtils.isEmpty(newDefaultUserId)) {
            if (callback != null) callback.onResult(false);
            return;
        }

        if (StringUtils.equalsNullable(newDefaultUserId, accountInfo.userID)) {
            if (callback != null) callback.onResult(false);
            return;
        }

        // The new userID is saved and the old cache cleared before anything is refreshed, so the
        // list and downloads use the new user's state.
        accountInfo.userID = newDefaultUserId;
        saveToLogin();

        cleanLabelTemplateCache();

        // The template list is refreshed and downloaded twice: once at once, and again only if the
        // child list download actually saved a new version.
        refreshLabelTemplateList();
        downloadLabelTemplateList(false);
        downloadAccountList(success -> {
            if (success) {
                refreshLabelTemplateList();
                downloadLabelTemplateList(false);
            }
        });

        piLoginChanged.sendCodeWithObject(WhatLoggedInAccount, accountInfo.direPath);

        if (callback != null) callback.onResult(true);

    }

    /**
     * Downloads stop first, so that no batch request writes templates after the account leaves the
     * login cache. logout does not close the loading dialog, which is why failing callers close it
     * themselves.
     */
    public void logout(OnLogoutListener callback) {
        stopDownloadLabelTemplateList();

        removeFromLogin();

        cleanLabelTemplateCache();

        refreshLabelTemplateList();

        piLoginChanged.sendCodeWithObject(WhatLoggedOutAccount, WdAccount.this.accountInfo.direPath);

        if (callback != null) callback.onResult();

    }

    /**
     * Returns with no callback for a null info or a missing login id.
     */
    public void modifyAccountInfo(WdAccountInfo info, OnModifyAccountInfoListener callback) {
        if (info == null)
            return;

        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        showWaitingDialog();

        // Sends bit 0 set when info is an open-access user and cleared otherwise. For example,
        // userFlag 6 becomes 7 when open, and 7 becomes 6 when not.
        long oldUserFlag = info.userFlag;
        long newUserFlag;
        if (info.isOpenAccessUser())
            newUserFlag = info.userFlag | 1;
        else
            newUserFlag = info.userFlag & ~1;

        WdAccount account = this;

        WdAccountRequest.modifyAccountWithLoginId(
                this.accountInfo.shownLoginId(),
                info.userID,
                info.username,
                info.userPhone,
                info.userEmail,
                info.groupName,
                oldUserFlag,
                newUserFlag,
                (isFailed, accountInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    // Here the response takes the edited child's direPath, not this account's,
                    // because it replaces a child entry.
                    accountInfo.direPath = info.direPath;

                    // Replaces the child with the same userID in place, keeping list order. A copy
                    // is looped over so that changing items cannot upset the loop index. If no
                    // child matches, the list is saved unchanged.
                    WdAccountInfo.WdAccountInfos wdAccountInfos = account.getChildWdAccountInfos();
                    if (wdAccountInfos != null) {
                        List<WdAccountInfo> items = wdAccountInfos.items;
                        List<WdAccountInfo> itemsCopy = new ArrayList<WdAccountInfo>(items);

                        for (int i = 0; i < itemsCopy.size(); i++) {
                            WdAccountInfo itemInfo = itemsCopy.get(i);
                            if (StringUtils.equalsNullable(itemInfo.userID, accountInfo.userID)) {
                                items.remove(i);
                                items.add(i, accountInfo);
                                break;
                            }
                        }

                        wdAccountInfos.items = items;
                        account.saveChildAccountInfos(wdAccountInfos);
                    }

                    account.dismissWaitingDialog();

                    piLoginChanged.sendCodeWithObject(WhatUpdatedAccountList, account.accountInfo.direPath);

                    if (callback != null) callback.onResult();

                }
        );

    }

    public void modifyAccount(WdAccountInfo info, ActPasswordType passwordType, String originPassword, String newPassword, OnModifyAccountListener callback) {
        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        showWaitingDialog();

        WdAccount account = this;

        // The originPassword argument is not passed. An empty string goes in its place, and the
        // new password goes through StringUtils.appendAt.
        WdAccountRequest.modifyAccountWithLoginId(
                this.accountInfo.shownLoginId(),
                info.userID,
                passwordType.getValue(),
                "",
                StringUtils.appendAt(newPassword),
                (isFailed, accountInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    // Copies the server's hasManagePassword into the caller's info, so the screen
                    // that passed it in sees the change without a reload.
                    info.hasManagePassword = accountInfo.hasManagePassword;
                    accountInfo.direPath = account.accountInfo.direPath;
                    account.checkLoginInfoWithAccount(accountInfo);

                    account.downloadAccountList(success -> {
                        account.dismissWaitingDialog();
                        ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_modify_password_successful));
                        // After the child list is downloaded again, a success toast is shown and
                        // the callback gets null instead of an account record.
                        if (callback != null) callback.onResult(null);
                    });
                }
        );

    }

    public void modifyAccount(WdAccountInfo info, OnModifyAccountListener callback) {
        if (info == null)
            return;

        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        // A missing username toasts and returns with no callback and no dialog.
        if (StringUtils.isEmpty(info.username)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_user_name));
            return;
        }

        showWaitingDialog();

        int oldUserFlag;
        int newUserFlag;
        // An open-access factory sends old 0 and new NotOpenAccess, and otherwise the reverse.
        // Exactly one of the two values is the NotOpenAccess flag.
        if (info.isOpenAccessFactory()) {
            oldUserFlag = 0;
            newUserFlag = ActUserFlag.WdAccountUserFlagNotOpenAccess.getValue();
        } else {
            oldUserFlag = ActUserFlag.WdAccountUserFlagNotOpenAccess.getValue();
            newUserFlag = 0;
        }

        WdAccount account = this;

        WdAccountRequest.modifyAccountWithLoginId(
                this.accountInfo.shownLoginId(),
                info.userID,
                info.username,
                !StringUtils.isEmpty(info.userPhone) ? info.userPhone : "",
                !StringUtils.isEmpty(info.userEmail) ? info.userEmail : "",
                !StringUtils.isEmpty(info.groupName) ? info.groupName : "",
                oldUserFlag,
                newUserFlag,
                (isFailed, accountInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    accountInfo.direPath = account.accountInfo.direPath;
                    account.checkLoginInfoWithAccount(accountInfo);

                    account.downloadAccountList(success -> {
                        account.dismissWaitingDialog();
                        // The callback gets the caller's own info object, not the server's
                        // response.
                        if (callback != null) callback.onResult(info);
                    });
                }
        );

    }

    /**
     * The parameter accountInfo hides the field, so inside this method and its lambda
     * this.accountInfo means the logged-in account.
     */
    public void removeAccount(WdAccountInfo accountInfo, OnRemoveAccountListener callback) {
        if (StringUtils.isEmpty(this.accountInfo.shownLoginId()))
            return;

        showWaitingDialog();

        WdAccount account = this;

        WdAccountRequest.removeAccountWithLoginId(
                this.accountInfo.shownLoginId(),
                accountInfo.userID,
                (isFailed, accountUserInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    // If the removed user is the logged-in one, a factory-password login falls
                    // back to the factory account and any other login logs out. Removing anyone
                    // else just refreshes the list.
                    if (StringUtils.equalsLoose(accountUserInfo.userID, this.accountInfo.userID)) {
                        if (this.accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                                || this.accountInfo.loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
                            account.loginToFactory(success -> {
                                account.dismissWaitingDialog();
                                if (callback != null) callback.onResult();
                            });
                        } else {
                            account.logout(() -> {
                                account.dismissWaitingDialog();
                                if (callback != null) callback.onResult();
                            });
                        }
                    } else {
                        account.downloadAccountList(success -> {
                            account.dismissWaitingDialog();
                            if (callback != null) callback.onResult();
                        });
                    }
                }
        );
    }

    public void loginToFactory(OnLoginResultListener callback) {
        if (accountInfo.loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()) {
            if (callback != null) callback.onResult(false);
            return;
        }

        WdAccountManager.loginWithUsername(
                accountInfo.factoryName,
                null,
                (String) DzApplication.prefs.get("weida", ""),
                accountInfo.direPath,
                null,
                () -> {
                    if (callback != null) callback.onResult(true);
                }
        );
    }

    public void refreshInfo(OnRefreshInfoListener callback) {
        // Only factory-password logins are refreshed from the server. Other types, or a missing
        // login id, call back with null.
        if (accountInfo.loginType != ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue()
                && accountInfo.loginType != ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            if (callback != null) callback.onResult(null);
            return;
        }

        if (StringUtils.isEmpty(accountInfo.shownLoginId())) {
            if (callback != null) callback.onResult(null);
            return;
        }

        WdAccount account = this;
        WdAccountRequest.downloadAccountWithLoginId(
                accountInfo.shownLoginId(),
                accountInfo.userID,
                (isFailed, accountInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        return;
                    }

                    accountInfo.direPath = account.accountInfo.direPath;
                    account.checkLoginInfoWithAccount(accountInfo);

                    // The callback gets the server record, which now is this account's accountInfo
                    // if the ids matched.
                    if (callback != null) callback.onResult(accountInfo);
                }
        );

    }

    /**
     * Uses the raw loginID rather than shownLoginId, unlike the modify methods. The checks toast
     * for a missing email or code. A missing loginID returns silently.
     */
    public void resetUserEmail(String email, String verificationCode, OnResetUserEmailListener callback) {
        String loginID = accountInfo.loginID;
        if (StringUtils.isEmpty(loginID))
            return;

        if (StringUtils.isEmpty(email)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_email_or_phone));
            return;
        }

        if (StringUtils.isEmpty(verificationCode)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }

        showWaitingDialog();

        WdAccountInfo accountUserInfo = this.accountInfo;

        WdAccount account = this;

        WdAccountRequest.resetEmailWithLoginId(
                accountUserInfo.loginID,
                accountUserInfo.userID,
                email, verificationCode,
                ResourceUtils.getString(StringIds.app_name_upload),
                (isFailed, accountInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    accountInfo.direPath = account.accountInfo.direPath;
                    account.checkLoginInfoWithAccount(accountInfo);

                    account.dismissWaitingDialog();
                    // WhatUpdatedAccountList is broadcast so that screens showing the user's
                    // contact data reload it.
                    piLoginChanged.sendCodeWithObject(WhatUpdatedAccountList, account.accountInfo.direPath);
                    if (callback != null) callback.onResult();

                }
        );
    }

    /**
     * Same flow as resetUserEmail, using the phone endpoint, and the empty-phone toast uses the
     * same message.
     */
    public void resetUserPhone(String phone, String verificationCode, OnResetUserPhoneListener callback) {
        String loginID = accountInfo.loginID;
        if (StringUtils.isEmpty(loginID))
            return;

        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_email_or_phone));
            return;
        }

        if (StringUtils.isEmpty(verificationCode)) {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_verification_code));
            return;
        }

        showWaitingDialog();

        WdAccountInfo accountUserInfo = this.accountInfo;

        WdAccount account = this;

        WdAccountRequest.resetPhoneWithLoginId(
                accountUserInfo.loginID,
                accountUserInfo.userID,
                phone, verificationCode,
                ResourceUtils.getString(StringIds.app_name_upload),
                (isFailed, accountInfo) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    accountInfo.direPath = account.accountInfo.direPath;
                    account.checkLoginInfoWithAccount(accountInfo);

                    account.dismissWaitingDialog();
                    piLoginChanged.sendCodeWithObject(WhatUpdatedAccountList, account.accountInfo.direPath);
                    if (callback != null) callback.onResult();

                }
        );
    }

    /**
     * Unlike the modify methods, a failure here logs out only when the status is
     * StatusCode_NeedRelogin. Other failures just close the dialog, without calling back.
     */
    public void reviseFactoryFlag(WdAccountInfo info, OnModifyAccountListener callback) {
        if (info == null)
            return;

        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        showWaitingDialog();

        int oldUserFlag;
        int newUserFlag;
        if (info.isOpenAccessFactory()) {
            oldUserFlag = 0;
            newUserFlag = ActUserFlag.WdAccountUserFlagNotOpenAccess.getValue();
        } else {
            oldUserFlag = ActUserFlag.WdAccountUserFlagNotOpenAccess.getValue();
            newUserFlag = 0;
        }

        WdAccount account = this;

        WdAccountRequest.reviseFactoryFlag(
                this.accountInfo.shownLoginId(),
                info.userID,
                oldUserFlag,
                newUserFlag,
                new WdAccountRequest.OnTreatedCallback() {
                    @Override
                    public void onFailed(ApiResult apiResult) {
                        account.dismissWaitingDialog();
                        if (apiResult != null && apiResult.statusCode == ApiResult.StatusCode_NeedRelogin) {
                            account.logout(null);
                        }
                    }

                    @Override
                    public void onStart() {
                        // The dialog is shown again when the request starts. That is harmless if
                        // it is already showing, because both go through the single LoadingHelper
                        // instance.
                        account.showWaitingDialog();
                    }

                    @Override
                    public void onSuccess(WdAccountInfo newInfo) {
                        // A success with no record closes the dialog and reports null. Nothing is
                        // merged or downloaded.
                        if (newInfo == null) {
                            account.dismissWaitingDialog();
                            if (callback != null) callback.onResult(null);
                            return;
                        }

                        newInfo.direPath = account.accountInfo.direPath;
                        account.checkLoginInfoWithAccount(newInfo);

                        account.downloadAccountList(success -> {
                            account.dismissWaitingDialog();
                            if (callback != null) callback.onResult(newInfo);
                        });
                    }
                }
        );

    }


    /**
     * Returns with no callback for an empty list or while a download is running.
     * labelTemplateDirePath creates the directory and never returns empty, so the empty check is a
     * guard only.
     */
    public void removeLabelTemplateList(List<WdLabelTemplate> labelTemplateList, OnRemoveLabelTemplateListListener callback) {
        if (labelTemplateList == null || labelTemplateList.isEmpty())
            return;

        if (isDownloadingLabelTemplateList())
            return;

        String templateDirePath = labelTemplateDirePath();
        if (StringUtils.isEmpty(templateDirePath))
            return;

        showWaitingDialog();

        WdAccount account = this;

        batchRequest().removeTemplateListWithLoginId(
                accountInfo.shownLoginId(),
                labelTemplateList,
                (isFailed, newVersion) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    // After removal the list is rebuilt from the cache. The server returns a new
                    // version, but it is not stored here.
                    account.refreshLabelTemplateList();

                    account.dismissWaitingDialog();
                    if (callback != null) callback.onResult();
                }
        );
    }

    /**
     * Both short overloads lead to the three-argument form with a null expand callback.
     */
    public void downloadLabelTemplateList(boolean bShowToast) {
        downloadLabelTemplateList(bShowToast, null);
    }

    public void downloadLabelTemplateList(boolean bShowToast, OnDownloadLabelTemplateListListener callback) {
        downloadLabelTemplateList(bShowToast, null, callback);
    }

    public void downloadLabelTemplateList(boolean bShowToast, OnExpandDownloadTemplateListListener expandCallback, OnDownloadLabelTemplateListListener callback) {
        String loginId = accountInfo.shownLoginId();
        if (StringUtils.isEmpty(loginId))
            loginId = accountInfo.shownAccountId();

        // Accounts left with the sentinel id from checkLanguageState skip the download but still
        // call back.
        if (StringUtils.equalsNullable(loginId, "WD_UNKNOWN_ACCOUNT_ID")) {
            if (callback != null) callback.onResult();
            return;
        }

        String templateDirePath = labelTemplateDirePath();
        if (StringUtils.isEmpty(templateDirePath)) {
            if (callback != null) callback.onResult();
            return;
        }

        WdAccount account = this;

        batchRequest().downloadTemplateListWithLoginId(
                loginId,
                templateDirePath,
                (isFailed, remainedCount, totalCount) -> {
                    if (isFailed) {
                        account.logout(null);
                        return;
                    }

                    // When remainedCount is at least totalCount and not negative, the list
                    // refreshes and, if asked, the end toast shows remainedCount. Zero stays
                    // silent, and negative values only reach the callback.
                    if (remainedCount >= totalCount) {
                        if (remainedCount >= 0) {
                            account.refreshLabelTemplateList();

                            if (bShowToast && remainedCount > 0) {
                                ToastUtils.show(StringUtils.formatString(StringIds.DzDataController_label_sync_end, remainedCount));
                            }
                        }
                    } else {
                        account.refreshLabelTemplateList();

                        if (bShowToast) {
                            ToastUtils.show(StringUtils.formatString(StringIds.DzDataController_msg_label_sync_ongoing, remainedCount, totalCount - remainedCount));
                        }
                    }

                    // The callback runs after each progress report except a failure. A failure
                    // logs out and never calls back.
                    if (callback != null) callback.onResult();
                }
        );
    }

    public void uploadLabelTemplateList(List<WdLabelTemplate> uploadList, List<String> labelTemplateFileNames, OnUploadLabelTemplateListListener callback) {

        // The guard runs before the login-id check, so a running download always produces the
        // toast even without a login.
        if (isDownloadingLabelTemplateList())
            return;

        if (StringUtils.isEmpty(accountInfo.shownLoginId()))
            return;

        showWaitingDialog();

        WdAccount account = this;

        batchRequest().uploadTemplateListWithLoginId(
                accountInfo.shownLoginId(),
                uploadList,
                labelTemplateFileNames,
                (isFailed, isUploaded) -> {
                    if (isFailed) {
                        account.logout(null);
                        account.dismissWaitingDialog();
                        return;
                    }

                    // On a failed upload the dialog closes and the callback runs at once. After
                    // a success, the template list is downloaded again before the dialog closes.
                    if (isUploaded) {
                        ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_uploaded_successfully));
                        account.downloadLabelTemplateList(false, () -> {
                            account.dismissWaitingDialog();
                            if (callback != null) callback.onResult();
                        });
                    } else {
                        account.dismissWaitingDialog();
                        if (callback != null) callback.onResult();
                    }

                }
        );
    }

    /**
     * Adds the templates straight to the local cache under the direPath directory, with no network
     * request. The dialog opens and closes within the same call. An empty list still calls back.
     */
    public void updateLabelTemplateList(List<WdLabelTemplate> updateList, OnUpdateLabelTemplateListListener callback) {
        if (updateList == null || updateList.isEmpty()) {
            if (callback != null) callback.onResult();
            return;
        }

        showWaitingDialog();

        WdLabelTemplateCache.addTemplateList(updateList, FileUtils.appendSeparator(AppPaths.ROOT_DIR + accountInfo.direPath));

        refreshLabelTemplateList();

        dismissWaitingDialog();

        if (callback != null) callback.onResult();

    }

    public List<WdLabelTemplate> shownLabelTemplateList() {
        // Reads from the account-id subfolder, which the path lookup also creates if it is
        // missing.
        String templateDirePath = labelTemplateDirePath();
        return WdLabelTemplateCache.templateListForDirePath(templateDirePath);
    }

    /**
     * Gives one batch request per direPath, created lazily under the class lock. Every instance
     * sharing a path then sees the same download state.
     */
    public WdLabelTemplateBatchRequest batchRequest() {
        synchronized (WdAccount.class) {
            WdLabelTemplateBatchRequest batchRequest = null;

            Map<String, WdLabelTemplateBatchRequest> batchDict = WdAccountLabelTemplate.labelTemplateBatchRequestDict();
            if (batchDict.containsKey(accountInfo.direPath)) {
                batchRequest = batchDict.get(accountInfo.direPath);
            } else {
                batchRequest = new WdLabelTemplateBatchRequest();
                batchDict.put(accountInfo.direPath, batchRequest);
            }

            return batchRequest;
        }
    }

    public void enableCheckLanguage() {
        // Any non-null value turns on checkLanguageState for this path. The "1" is only a presence
        // marker.
        WdAccountManager.checkLanguageDirePathDict().put(accountInfo.direPath, "1");
    }

    public List<WdMessage> shownMessageList() {
        ApiResult.VersionItems<WdMessage> messageDict = WdAccountMessage.shownMessageDict(this);
        if (messageDict == null)
            return null;
        return messageDict.items;
    }

    public void readAllUnreadMessageList(OnReadAllUnreadMessageListListener callback) {
        WdAccount account = this;
        // The cached messages are marked read and saved off the calling thread. The refresh and
        // the callback are then posted through the ViewHandlers handler.
        new Thread(() -> {
            WdMessageInfo messageInfo = WdMessageManager.getCacheMessageInfo(account);
            if (messageInfo != null && messageInfo.messages != null && messageInfo.messages.items != null) {
                for (WdMessage wdMessage : messageInfo.messages.items) {
                    if (!wdMessage.isRead()) {
                        wdMessage.setIsRead(1);
                    }
                }
            }

            // The cache file is named from the message list prefix, the shown account id and the
            // suffix. It must match the path WdMessageManager reads, or the read flags are lost.
            String filePath = AppPaths.ROOT_DIR + WdMessageManager.MessageListPrefix + account.accountInfo.shownAccountId() + WdMessageManager.MessageListSuffix;
            WdMessageManager.saveCache(filePath, messageInfo);
            ViewHandlers.getHandler().post(() -> {
                account.refreshMessageList();
                if (callback != null) callback.onResult();
            });
        }
        ).start();
    }

    public void downloadMessageList(OnDownloadMessageListener callback) {
        String appVersion = WdAccountUtil.getAppVersion();
        // Messages use the current UI language, unlike the account list download, which always
        // uses Simplified Chinese.
        String lang = DzApplication.getLanguage().code;
        String deviceType = "WDBQP";

        WdAccount account = this;

        WdMessageRequest.downloadMessageListVersionWithLoginId(
                this.accountInfo.shownLoginId(), deviceType, appVersion, lang,
                (version, newVersion) -> {
                    String nowVersion = WdMessageManager.messageListVersionForAccount(account, newVersion);
                    // When the server's version equals the local one, nothing is downloaded and
                    // the callback gets false. Otherwise messages newer than nowVersion are
                    // fetched, added and reported as true.
                    if (StringUtils.equalsLoose(version, nowVersion)) {
                        if (callback != null) callback.onResult(false);
                        return;
                    }

                    WdMessageRequest.downloadMessageListWithLoginId(account.accountInfo.shownLoginId(), deviceType, appVersion, lang,
                            nowVersion,
                            (messages, newVersion1) -> {
                                WdMessageManager.addMessageList(messages.items, messages.version, account, lang);
                                account.refreshMessageList();

                                if (callback != null) callback.onResult(true);
                            });

                }
        );
    }

    /**
     * Every exit closes the shared loading dialog, but this method never opens it. Null or empty
     * results report false, and a null result also shows an error toast.
     */
    public void downloadScanURLLabelTemplateList(String templateId, OnDownloadScanURLLabelTemplateListListener callback) {
        WdAccount account = this;

        WdLabelTemplateRequest.downloadTemplateListWithGlobalId(
                templateId,
                (isFailed, resultInfo) -> {
                    if (resultInfo == null) {
                        ToastUtils.show(StringIds.DzDataController_msg_error_scan_template);
                        LoadingHelper.getInstance().dismiss();
                        if(callback != null) callback.onResult(false);
                        return;
                    }

                    if (StringUtils.isEmpty(resultInfo.infos)) {
                        LoadingHelper.getInstance().dismiss();
                        if(callback != null) callback.onResult(false ) ;
                        return;
                    }

                    List<Scan.TemplateResultInfo> templateResultInfoList = JSON.parseArray(resultInfo.infos, Scan.TemplateResultInfo.class);
                    if (templateResultInfoList == null) {
                        LoadingHelper.getInstance().dismiss();
                        if(callback != null) callback.onResult(false);
                        return;
                    }

                    String templateDirePath = FileUtils.appendSeparator(AppPaths.ROOT_DIR + account.accountInfo.direPath);
                    FileUtils.ensureDirExists(templateDirePath);

                    List<WdLabelTemplate> labelTemplateList = new ArrayList<WdLabelTemplate>();
                    // Builds bare templates holding only ID, name and version. The downloader
                    // fills in the rest.
                    for (Scan.TemplateResultInfo templateResultInfo : templateResultInfoList) {
                        WdLabelTemplate labelTemplate = new WdLabelTemplate();
                        labelTemplate.templateID = templateResultInfo.templateID;
                        labelTemplate.templateName = templateResultInfo.name;
                        labelTemplate.templateVersion = templateResultInfo.version;

                        labelTemplateList.add(labelTemplate);
                    }

                    // A freshly generated id serves as the list version. It is saved only when the
                    // downloader reports finished, so an unfinished download leaves the old
                    // version in place.
                    String templateListVersion = IdGenerator.newId();
                    WdLabelTemplateDownloader labelTemplateDownloader = new WdLabelTemplateDownloader(templateDirePath, templateListVersion, labelTemplateList, (isFinished, isSave) -> {
                        if (isFinished) {
                            WdLabelTemplateCache.saveTemplateListVersion(templateListVersion, templateDirePath);

                            LoadingHelper.getInstance().dismiss();

                            if(callback != null) callback.onResult(isSave);
                        }
                    });
                    labelTemplateDownloader.startDownloadTemplateList();
                }
        );
    }

    /**
     * Removes the account entry, its cached child list and its login cache record for this
     * direPath together under one lock, so they stay in step.
     */
    public void removeFromLogin() {
        String direPath = accountInfo.direPath;
        if (StringUtils.isEmpty(direPath))
            return;

        synchronized (WdAccount.class) {
            Map<String, WdAccount> wdAccountCache = WdAccountCache.getWdAccountMap();
            wdAccountCache.remove(direPath);

            Map<String, WdAccountInfo.WdAccountInfos> childrenWdAccountInfosMap = WdAccountCache.getChildrenWdAccountInfosMap();
            childrenWdAccountInfosMap.remove(direPath);

            WdAccountCache.removeToLoginCache(direPath);
        }


    }

    /**
     * Registers this instance and saves its info under the given path. The cached child list is
     * dropped so the next read reloads it from the factory file.
     */
    public void saveToLoginForDirePath(String direPath) {
        if (StringUtils.isEmpty(direPath))
            return;

        synchronized (WdAccount.class) {
            Map<String, WdAccount> wdAccountCache = WdAccountCache.getWdAccountMap();
            wdAccountCache.put(direPath, this);

            Map<String, WdAccountInfo.WdAccountInfos> childrenWdAccountInfosMap = WdAccountCache.getChildrenWdAccountInfosMap();
            childrenWdAccountInfosMap.remove(direPath);

            WdAccountCache.saveWdAccountInfoWithDirePath(accountInfo, direPath);
        }

    }

    public void saveToLogin() {
        saveToLoginForDirePath(accountInfo.direPath);
    }

    final void dismissWaitingDialog() {
        LoadingHelper.getInstance().dismiss();
    }

    final void showWaitingDialog() {
        // Shows the dialog over the current top activity.
        LoadingHelper.getInstance().show(DzApplication.getTopActivity(), null, false);
    }

    public void traverseLabelTemplateList(OnTraverseLabelTemplateListListener callback) {
        this.traverseLabelTemplateListOnlyCurrentLanguage(false, callback);
    }

    /**
     * Builds a WdAccount for each shown child, optionally only those tagged with the current
     * language, and hands its template list to the callback. When there is no list, the callback
     * gets this account and null.
     */
    public void traverseLabelTemplateListOnlyCurrentLanguage(boolean bOnlyCurrentLanguage, OnTraverseLabelTemplateListListener callback) {
        DzApplication.Language currLang = DzApplication.getLanguage();
        String langPrefix = currLang.code + "=";

        List<WdAccountInfo> accountList = shownAccountList();
        if (accountList == null) {
            if (callback != null) callback.onResult(this, null);
            return;
        }

        for (WdAccountInfo info : accountList) {
            if (bOnlyCurrentLanguage
                    && !StringUtils.contains(info.groupNameF, langPrefix))
                continue;

            // The constructor and saveToLoginForDirePath both register the child under its
            // direPath. saveChildAccountInfos stamped that path with the parent's, so each child
            // overwrites this account's entries.
            WdAccount _account = new WdAccount(info);
            _account.saveToLoginForDirePath(info.direPath);

            _account.cleanLabelTemplateCache();

            List<WdLabelTemplate> labelTemplateList = _account.shownLabelTemplateList();

            if (callback != null) callback.onResult(_account, labelTemplateList);

        }

        // Puts this account back under its direPath after the children overwrote it, clears the
        // template cache and rebuilds it from this account's folder. The return value is not used.
        saveToLogin();

        cleanLabelTemplateCache();

        shownLabelTemplateList();

    }


    public interface OnModifyAccountInfoListener {
        void onResult();

    }

    public interface OnModifyDefaultUserIdListener {
        void onResult();

    }

    public interface OnModifyOpenFactoryAccessListener {
        void onResult();

    }

    public interface OnCreateAccountWithUsernameListener {
        void onResult(WdAccountInfo accountInfo);

    }

    public interface OnUserCancelListener {
        void onResult();

    }

    public interface OnHelloListener {
        void onResult();

    }

    /**
     * success is false for rejections found before any request, such as an unchanged user or
     * missing ids, and true once a login attempt completes.
     */
    public interface OnLoginResultListener {
        void onResult(boolean success);

    }

    public interface OnUpdateLabelTemplateListListener {
        void onResult();

    }

    public interface OnRemoveLabelTemplateListListener {
        void onResult();

    }

    public interface OnUploadLabelTemplateListListener {
        void onResult();

    }

    /**
     * bSucceed carries the downloader's isSave flag on a finished download, and false on any early
     * failure.
     */
    public interface OnDownloadScanURLLabelTemplateListListener {
        void onResult(boolean bSucceed);

    }

    public interface OnExpandDownloadTemplateListListener {
        void onOnExpandDownloadTemplateList();

    }

    public interface OnDownloadLabelTemplateListListener {
        void onResult();

    }

    /**
     * Called once per traversed child. It is called a single time with this account and null when
     * there is no child list.
     */
    public interface OnTraverseLabelTemplateListListener {
        void onResult(WdAccount account, List<WdLabelTemplate> labelTemplateList);

    }

    public interface OnReadAllUnreadMessageListListener {
        void onResult();

    }

    public interface OnDownloadAvatarListener {
        void onResult();

    }

    /**
     * bNewMessage is true only when the server version differed and a new list was downloaded.
     */
    public interface OnDownloadMessageListener {
        void onResult(boolean bNewMessage);

    }

    public interface OnResetUserPhoneListener {
        void onResult();

    }

    public interface OnResetUserEmailListener {
        void onResult();

    }

    /**
     * newAccountInfo is null when the login type is not a factory-password type or there is no
     * login id.
     */
    public interface OnRefreshInfoListener {
        void onResult(WdAccountInfo newAccountInfo);
    }

    public interface OnLogoutListener {
        void onResult();

    }

    public interface OnRemoveAccountListener {
        void onResult();

    }

    /**
     * The password-change overload passes null, and the info overload passes the caller's own
     * object.
     */
    public interface OnModifyAccountListener {
        void onResult(WdAccountInfo accountInfo);

    }

    /**
     * iSaveSucceed is true only when a newer list was downloaded and had items. It is false when
     * the versions match or the login type has no child list.
     */
    public interface OnDownloadAccountList {
        void onResult(boolean iSaveSucceed);

    }

}
