/*
 * Builds the form for adding a sub-account under the remote account from WdAccountConfiguration
 * and submits it. The row classes in this package write their dialog results straight into this
 * page's package-private fields, and the save option reads those fields. onCreate sets the
 * defaults before building the list, so the rows and the public-access switch start from them.
 * Saving checks the name, its uniqueness, the password and the email in that order, and stops with
 * a toast at the first failure. On success it reports the new username to the callback and closes.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.res.StringResources;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.ActUserFlag;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.ListViewCallback;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitchItem;

import java.util.List;

/**
 * 添加子账号的操作界面
 */
public class CreateAccountPage extends ListViewCallback {
    /**
     * These fields are package-private so that the row items can set them; they stay null until
     * entered, except userPassword, which initDefaults fills.
     */
    String userName;
    String userPhone;
    String userEmail;
    String userPassword;
    String managerPassword;
    /**
     * Flags sent with the create request; the switch treats bit 0 as "public access not allowed".
     */
    private int accountFlag;
    private CreateAccountPage(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    /**
     * 管理员密码
     */
    private void addManagerPasswordItem(ItemsBuilder builder) {
        builder.beginSection();
        builder.addItem(new CreateAccountManagerPswItem(this, null, DzConfig.getString(StringResources.wd_linfo_manager_password), managerPassword, true));
        builder.addSectionFooter(DzConfig.getString(StringResources.wd_as_manager));
    }

    /**
     * 允许公共访问
     */
    private void addPublicAccessItem(ItemsBuilder builder) {
        // The switch is added only when a remote account with account info exists and that account
        // allows public access; otherwise no section is added.
        WdAccount wdAccount = WdAccountConfiguration.getWdRemoteAccount();
        if (wdAccount == null) {
            return;
        }
        WdAccountInfo wdAccountInfo = wdAccount.accountInfo;
        if (wdAccountInfo == null) {
            return;
        }
        if (wdAccountInfo.isOpenAccessFactory()) {
            builder.beginSection();
            // The switch starts checked when the not-open-access bit is clear in accountFlag.
            builder.addItem(new SwitchItem(null, StringResources.wd_str_allow_public_access, ((accountFlag & ActUserFlag.WdAccountUserFlagNotOpenAccess.getValue())) == 0) {
                @Override
                protected void onCheckedChanged(View buttonView, boolean isCheck, OnChangeType changeType) {
                    super.onCheckedChanged(buttonView, isCheck, changeType);
                    // 最低位为不允许公共访问标志
                    if (isCheck) {
                        // -2 has every bit set except bit 0, so this clears bit 0 alone; for
                        // example 3 becomes 2, and the | 1 below turns 2 back into 3.
                        accountFlag = accountFlag & -2;
                    } else {
                        accountFlag = accountFlag | 1;
                    }
                }
            });
            builder.addSectionFooter(DzConfig.getString(StringResources.wd_hint_allow_public_visit_1) + "\n" + DzConfig.getString(StringResources.wd_hint_allow_public_visit_2));
        }
    }

    /**
     * 联系信息，电话和邮箱
     */
    private void addContactItems(ItemsBuilder builder) {
        builder.beginSection();
        builder.addItem(new CreateAccountPhoneItem(this, null, DzConfig.getString(StringResources.wd_linfo_user_phone), userPhone, true));
        builder.addItem(new CreateAccountEmailItem(this, null, DzConfig.getString(StringResources.wd_register_email_address), userEmail, true));
        builder.addSectionFooter(DzConfig.getString(StringResources.wd_phone_email_of_login));
    }

    /**
     * 用户名和密码
     */
    private void addAccountItems(ItemsBuilder builder) {
        builder.beginSection();
        builder.addItem(new CreateAccountNameItem(this, null, DzConfig.getString(StringResources.wd_linfo_user_name), userName, true));
        builder.addItem(new CreateAccountPasswordItem(this, null, DzConfig.getString(StringResources.wd_linfo_user_password), userPassword, true));
        builder.endSection();
    }

    /**
     * 判断用户名和电话是否可用
     */
    private boolean isUsernameAvailable() {
        // With no remote account, account info, child list or items to compare against, the name
        // counts as available.
        WdAccount wdAccount = WdAccountConfiguration.getWdRemoteAccount();
        if (wdAccount == null) {
            return true;
        }
        if (wdAccount.accountInfo == null) {
            return true;
        }
        ApiResult.VersionItems versionItems = WdAccountConfiguration.getWdRemoteAccount().getChildWdAccountInfos();
        if (versionItems == null) {
            return true;
        }
        if (versionItems.items == null) {
            return true;
        }
        // Each child account is checked on both name and phone, and a match on either one marks
        // the entry as taken.
        boolean usernameExists = false;
        for (WdAccountInfo account : (List<WdAccountInfo>) versionItems.items) {
            if (StringUtils.equalsNullable(userName, account.username)) {
                usernameExists = true;
            }
            // Phones are compared only when at least one side is non-empty, so two accounts
            // without phones do not clash; "5550" against "5550" does.
            if (!(StringUtils.isEmpty(userPhone) && StringUtils.isEmpty(account.userPhone)) && StringUtils.equalsNullable(userPhone, account.userPhone)) {
                usernameExists = true;
            }
        }
        return !usernameExists;
    }

    /**
     * 通过回调传递新创建的用户名
     */
    private void finishWithResult(String username) {
        // The callback may be null; the activity closes either way.
        if (callback != null) {
            callback.onOk(activity, username);
        }
        activity.finish();
    }

    /**
     * 设置页面标题
     */
    private void setupTitle() {
        activity.setTitle(StringResources.wd_linfo_new_user);
        activity.setOption3(StringResources.DzCommon_save);
    }

    /**
     * 初始化默认值
     */
    private void initDefaults() {
        // Every new sub-account starts with this password; the password row shows it and lets the
        // user change it.
        userPassword = "123456";
        WdAccount remote = WdAccountConfiguration.getWdRemoteAccount();
        // Without a remote account or its info, accountFlag keeps its initial 0.
        if (remote == null || remote.accountInfo == null) {
            return;
        }
        // Public access starts allowed (0) when the parent account permits it; otherwise bit 0 is
        // set (1).
        if (remote.accountInfo.isOpenAccessFactory()) {
            accountFlag = 0;
        } else {
            accountFlag = 1;
        }
    }

    /**
     * 构建列表项
     */
    private void buildList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        // 添加账户项
        addAccountItems(builder);
        // 添加联系信息项
        addContactItems(builder);
        // 添加管理员密码项
        addManagerPasswordItem(builder);
        // 添加公共访问项
        addPublicAccessItem(builder);
        listView.setAdapter(builder.build());
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // 初始化默认值
        initDefaults();
        // 设置标题
        setupTitle();
        // 构建列表项
        buildList();
    }

    /**
     * 启动创建子账号页面
     */
    public static void start(Context context, DzActivity.ActivityCallback callback) {
        DzListViewActivity.show(context, new CreateAccountPage(callback));
    }

    // Activity创建
    @Override
    public void onCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // If super.onCreate leaves activity null, nothing is built.
        if (this.activity == null) {
            return;
        }
        initView();
    }

    // 标题栏右侧按钮:新建
    @Override
    public void onTitleOption3Click(View view) {
        // The empty-name check runs first, so an empty name never reaches the comparison with
        // child accounts.
        if (StringUtils.isEmpty(userName)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_enter_user_name));
            return;
        }
        if (!isUsernameAvailable()) {
            ToastUtils.show(DzConfig.getString(StringResources.DzDataController_api_error_duplicate_name));
            return;
        }
        // initDefaults sets userPassword, so trim has a value to work on; a password of only
        // spaces, such as "   ", is rejected.
        if (StringUtils.isEmpty(userPassword.trim())) {
            ToastUtils.show(DzConfig.getString(StringResources.DzDataController_enter_user_password));
            return;
        }
        // Email is optional: only a non-empty value is format-checked.
        if (!StringUtils.isEmpty(userEmail) && !StringUtils.isEmail(userEmail)) {
            ToastUtils.show(ResourceUtils.getString(StringResources.DzDataController_api_error_invalid_email_number));
            return;
        }
        // Without a remote account, pressing save does nothing and shows no message.
        WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();
        if (remoteAccount == null) {
            return;
        }
        // The page closes only from this completion callback, which passes the created account's
        // username on to finishWithResult.
        remoteAccount.createAccountWithUsername(userName, userPhone, userEmail, userPassword, managerPassword, accountFlag,
               info -> finishWithResult(info.username));
    }
}
