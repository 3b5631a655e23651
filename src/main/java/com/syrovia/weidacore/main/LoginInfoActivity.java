/*
 * Shows the signed-in cloud account as a grouped list and lets the user change the avatar,
 * passwords, nickname, phone, email and public access, switch into other accounts, cancel a
 * registration or log out. onCreate calls reloadContent, which runs three steps in order:
 * updateEditionTitle sets editionTitle and accountMode from the login type, setupToolbar shows the
 * edition, and rebuildList calls every add method. Each add method checks accountMode and returns
 * early unless that mode owns its section. All account data is read fresh from
 * WdAccountConfiguration on each call rather than cached. Remote results come back through
 * callbacks, and login-change messages arrive on LoginMessageHandler; these either rebuild the
 * list or finish the screen.
 */
package com.syrovia.weidacore.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.ActFactoryFlag;
import com.syrovia.cloud.account.ActLoginType;
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.cloud.avatar.AvatarInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzActivity.ActivityCallback;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weidabase.main.RegisterResetEmailActivity;
import com.syrovia.weidabase.main.RegisterResetPhoneNumberActivity;
import com.syrovia.weidacore.base.MyActivity;

import java.util.ArrayList;
import java.util.List;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;
import app.ui.item.AvatarItem;

/**
 * 说明：用户登陆信息界面，工厂密码信息修改，用户信息修改等
 */
public class LoginInfoActivity extends MyActivity {

    /**
     * These five strings are the only non-empty values accountMode takes. They are compared with
     * each other only inside this class, so the add methods depend on each string being distinct,
     * not on its exact text.
     */
    private static final String WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW                = "WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW";               // 是否用工厂密码登陆
    private static final String WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW           = "WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW";          // 是否用管理员密码登陆
    private static final String WD_IS_LOGIN_CLOUD_USER_BY_REGISTER              = "WD_IS_LOGIN_CLOUD_USER_BY_REGISTER";         // 是否用注册的账号登陆
    private static final String WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW            = "WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW";           // 是否用普通用户账号登陆
    private static final String WD_IS_LOGIN_CLOUD_OPEN_WITH_USERS               = "WD_IS_LOGIN_CLOUD_OPEN_WITH_USERS";              // 是否用公共用户账号开放访问的方式登陆

    /**
     * Bound in findViews; rebuildList gives it a new adapter on every refresh.
     */
    private DzListView listView;

    /**
     * 用来显示区分版本的标题栏提示
     */
    private String editionTitle;

    /**
     * 用来记录账号当前的方式
     */
    private String accountMode;

    /**
     * 用来在模板界面启动模板，区分标识
     */
    private static boolean templateMode = false;

    /**
     * 接收消息
     */
    private Handler loginHandler;

    /**
     * Must run after setContentView and before the first reloadContent, because rebuildList calls
     * setAdapter on listView.
     */
    private void findViews() {
        listView = findViewById(ViewIds.lv_listview);
    }

    /**
     * 更新版本
     */
    private void updateEditionTitle() {
        // With no account info this returns before assigning anything, so editionTitle and
        // accountMode keep their earlier values (null on the first call). Every accountMode-gated
        // section then skips.
        WdAccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null) {
            return;
        }

        // Example: WdLoginTypeUserByManagerPSW on a self-registered account gives the
        // personal-edition title and REGISTER mode; the same login type on any other account gives
        // the team title and MANAGER mode.
        int loginType = accountInfo.loginType;
        // 登陆类型分为，工厂登陆类型/用户登陆类型/体验账号登陆类型
        // 先判断工厂登陆类型
        if (loginType == ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue() || loginType == ActLoginType.WdLoginTypeUserByFactoryPSW.getValue()) {
            editionTitle = ResourceUtils.getString(StringIds.wd_login_team_edition);
            accountMode = WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW;
        }

        // 再判断用户登陆类型
        else if (loginType == ActLoginType.WdLoginTypeUserByManagerPSW.getValue()) {
            // 区分团队版还是个人版，登陆类型是用户用管理员密码登陆，但是如果该账号不是用户注册类型，那么为团队版，如果是用户注册类型，那么为个人版
            if (accountInfo.isSelfRegisterUser()) {
                editionTitle = ResourceUtils.getString(StringIds.wd_login_personal_edition);
                accountMode = WD_IS_LOGIN_CLOUD_USER_BY_REGISTER;
            } else {
                editionTitle = ResourceUtils.getString(StringIds.wd_login_team_edition);
                accountMode = WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW;
            }
        } else if (loginType == ActLoginType.WdLoginTypeUserByNormalPSW.getValue()) {
            editionTitle = ResourceUtils.getString(StringIds.wd_login_team_edition);
            accountMode = WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW;
        }

        // 最后判断体验账号登陆类型
        else if (loginType == ActLoginType.WdLoginTypeOpenAccessWithoutUsers.getValue() || loginType == ActLoginType.WdLoginTypeOpenAccessWithUsers.getValue()) {
            editionTitle = ResourceUtils.getString(StringIds.wd_login_guest);
            accountMode = WD_IS_LOGIN_CLOUD_OPEN_WITH_USERS;
        } else {
            // An unknown login type matches none of the constants. The list then holds only the
            // avatar row, which cannot be changed, and the logout button.
            editionTitle = "";
            accountMode = "";
        }


    }

    /**
     * 设置titleBar
     */
    private void setupToolbar() {
        // The title text stays empty and the edition label is shown in the option slot instead, in
        // dark gray.
        setTitle("");
        setOption(editionTitle);
        setOptionTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
    }

    /**
     * 刷新界面
     */
    final void rebuildList() {
        // The order of the add calls fixes the order of the sections. For a given mode most calls
        // add nothing; factory mode, for example, gets avatar, factory password, team members,
        // public access, the template entry when templateMode is set, and logout.
        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);

        addAvatarItem(itemsBuilder);
        addFactoryPasswordItem(itemsBuilder);
        addTeamMemberItem(itemsBuilder);
        addOpenAccessItem(itemsBuilder);
        addUserAccountItems(itemsBuilder);
        addContactItems(itemsBuilder);
        addOpenAccessUsers(itemsBuilder);
        addRegisterAccountItems(itemsBuilder);
        addTemplateItem(itemsBuilder);
        addLogoutItem(itemsBuilder);

        // A new adapter is built from scratch each time, so rows from the previous mode disappear
        // completely.
        listView.setAdapter(itemsBuilder.build());
    }

    /**
     * The title must be recomputed first, because both the toolbar and the list read editionTitle
     * and accountMode.
     */
    protected void reloadContent() {
        updateEditionTitle();
        setupToolbar();
        rebuildList();
    }

    /**
     * templateMode is static, so the flag from the latest start call applies to every instance
     * until start is called again. addTemplateItem reads it, and it is passed on to
     * SearchUserActivity.
     */
    public static void start(Context context, boolean isTemplate, ActivityCallback activityCallback) {
        templateMode = isTemplate;
        DzActivity.launchActivity(LoginInfoActivity.class, context, activityCallback);
    }

    @Override
    public void navigateBack() {
        // Makes the same confirm(null) call that the team-member callback makes before finishing,
        // then runs the base back handling.
        confirm(null);
        super.navigateBack();
    }

    /**
     * 加载对话框
     */
    private Dialog loadingDialog;

    /**
     * The dialog is created once and reused. Nothing is shown while the activity is finishing. The
     * second null check covers createLoadingDialog returning null.
     */
    final void showLoading() {
        if (!isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = DialogHelper.createLoadingDialog(this, "");
            }
            if (loadingDialog != null) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Does nothing when showLoading never created the dialog.
     */
    final void dismissLoading() {
        if (loadingDialog == null) {
            return;
        }
        loadingDialog.dismiss();
    }

    /**
     * 选择头像结果回调类
     */
    private static class AvatarSelectCallback extends ActivityCallback {
        /**
         * A static nested class holds its activity through this field instead of an implicit outer
         * reference.
         */
        final LoginInfoActivity owner;

        AvatarSelectCallback(LoginInfoActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onOk(Activity activity, Object result) {
            // Any result that is not an Avatar, for example when the list screen closes without a
            // choice, leaves the screen unchanged with no loading dialog shown.
            if (!(result instanceof AvatarInfo.Avatar)) {
                return;
            }

            owner.showLoading();

            // The avatar id is turned into its string form by concatenation before the request.
            final String avatarID = "" + ((AvatarInfo.Avatar) result).id;

            // The loading dialog stays up until reloadAccounts finishes its downloads and
            // dismisses it.
            AvatarManager.useAvatarWithAvatarID(owner.getLoginId(), owner.getAccountId(), avatarID, u -> owner.reloadAccounts());
        }
    }

    /**
     * 选择头像
     */
    private void showAvatarChooser() {
        // The order of the entries matters: index 0 (album) and index 1 (built-in avatars) must
        // match the which checks below.
        final List<String> items = new ArrayList<>();
        items.add(ResourceUtils.getString(StringIds.DzCommon_album));
        items.add(ResourceUtils.getString(StringIds.wd_available_avatars));

        // Album opens the system image picker, whose result goes through onImagePicked, then
        // cropping, then AvatarUploadCallback. The other entry opens the avatar list with
        // AvatarSelectCallback.
        new AlertListDialog(null, items, ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), which -> {

            if (which == 0) {
                pickImage();
            } else if (which == 1) {
                AvatarListActivity.launch(this, getLoginId(), getAccountId(), new AvatarSelectCallback(this));
            }

        }).show(getSupportFragmentManager(), "ChangeAvatarDialog");
    }

    /**
     * ActivityResultLauncher<Object>
     * 注册新的结果回调接口
     */
    private ActivityResultLauncher imagePickerLauncher;

    /**
     * 上传头像结果回调类
     */
    private static class AvatarUploadCallback extends ActivityCallback {

        /**
         * A static nested class holds its activity explicitly, like AvatarSelectCallback.
         */
        final LoginInfoActivity owner;

        AvatarUploadCallback(LoginInfoActivity owner) {
            this.owner = owner;
        }

        @Override
        public void onOk(Activity activity, Object result) {
            // 选择头像的路径
            if (!(result instanceof String)) {
                // Only a String result is used; it is taken as the local image path to upload.
                return;
            }
            owner.showLoading();

            final String path = (String) result;
            // As in AvatarSelectCallback, the screen refreshes through reloadAccounts once the
            // upload callback fires.
            AvatarManager.uploadAndUseAvatarWithAvatarID(owner.getLoginId(), owner.getAccountId(), "0", path, u -> owner.reloadAccounts());
        }

    }

    /**
     * 重新下载账号列表和头像后刷新界面
     */
    final void reloadAccounts() {

        // Chains two downloads: the account list first, then the avatar, then the loading dialog
        // is dismissed and the list rebuilt. getAccountInfo is called inside the first callback,
        // so the avatar request uses the account info as it stands after the list download.
        WdAccount remoteAccount = getRemoteAccount();

        remoteAccount.downloadAccountList(code -> AvatarManager.downloadAvatarWithAccountInfo(getAccountInfo(), u -> {

            dismissLoading();
            rebuildList();
        }));
    }

    /**
     * 上传头像
     *
     * @param result activity回来的数据
     **/
    private void onImagePicked(ActivityResult result) {
        // A cancelled picker, a result with no intent, or a Uri that does not resolve to an
        // existing file all end here silently. No loading dialog has been shown yet at this point.
        if (result == null || result.getResultCode() != Activity.RESULT_OK) {
            return;
        }
        Intent data = result.getData();
        if (data == null) {
            return;
        }

        Uri imageUri = data.getData();
        String imagePath = FileUtils.resolveUriPath(this, imageUri, true);
        if (!FileUtils.isExistingFile(imagePath)) {
            return;
        }
        // The picked image goes through the crop screen before any upload; AvatarUploadCallback
        // receives what the crop screen returns.
        DzImageCropActivity.startWithSize(this, imagePath, 1, 1, new AvatarUploadCallback(this));
    }

    /**
     * 添加头像item
     */
    private void addAvatarItem(final ItemsBuilder itemsBuilder) {
        itemsBuilder.beginGroup();
        // Only factory, manager and registered-user modes may change the avatar. In normal-user
        // and guest modes the hint text is null and clicks are ignored.
        final boolean canChangeAvatar = StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW)
                || StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW)
                || StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_REGISTER);
        final String changeAvatar = canChangeAvatar ? ResourceUtils.getString(StringIds.wd_linfo_change_avatar) : null;

        itemsBuilder.addItem(new AvatarItem(null, null, changeAvatar, getAccountInfo(), canChangeAvatar) {
            @Override
            public void onClick(View v) {
                // The click is checked again here even though canChangeAvatar was also passed to
                // the item's constructor.
                if (!canChangeAvatar) {
                    return;
                }
                showAvatarChooser();
            }
        });
        itemsBuilder.endGroup();
    }

    /**
     * 添加工厂密码item
     */
    private void addFactoryPasswordItem(final ItemsBuilder itemsBuilder) {
        // Appears only for a factory-password login; the group holds the factory name and a row
        // that opens a two-field password dialog.
        final WdAccountInfo wdAccountInfo = getAccountInfo();
        if (wdAccountInfo == null || !StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW)) {
            return;
        }
        itemsBuilder.beginGroup();

        addFactoryNameItem(itemsBuilder, wdAccountInfo.factoryName);

        itemsBuilder.addItem(new ValueItem(null, DzConfig.getString(StringIds.wd_linfo_factory_password), null, true) {
            @Override
            public void onClick(View v) {
                final InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.wd_linfo_change_factory_password), null,
                        DzConfig.getString(StringIds.wd_enter_old_password_factory), null, false, true, DzConfig.getString(StringIds.wd_enter_new_password_factory),
                        null, false,
                        (editText1Value, editText2Value) -> {
                            // Only the new password is required here; the old one may be empty.
                            // Both values are passed through StringUtils.appendAt before the
                            // request, which passes null as its callback.
                            if (StringUtils.isEmpty(editText2Value)) {
                                ToastUtils.show(DzConfig.getString(StringIds.wd_enter_new_password));
                                return;
                            }
                            WdAccountRequest.modifyAccountWithLoginId(wdAccountInfo.loginID, wdAccountInfo.userID, ActLoginType.WdLoginTypeFactoryByFactoryPSW.getValue(),
                                    StringUtils.appendAt(editText1Value), StringUtils.appendAt(editText2Value), null);
                        }
                );
                inputDialog.show(getSupportFragmentManager(), "inputDialog");
            }
        });
        itemsBuilder.endGroup();
    }

    /**
     * 添加团队成员items
     */
    private void addTeamMemberItem(final ItemsBuilder itemsBuilder) {
        // Appears only in factory mode, and only when the child account list is non-empty. The
        // row's value is the count, e.g. three child accounts show "3".
        if (!StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW)) {
            // 是否是用工厂密码登陆账号
            return;
        }
        WdAccount remoteAccount = getRemoteAccount();
        if (getAccountInfo() == null || remoteAccount == null) {
            return;
        }
        ApiResult.VersionItems versionItems = remoteAccount.getChildWdAccountInfos();
        if (versionItems == null || versionItems.items == null || versionItems.items.isEmpty()) {
            return;
        }
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new ValueItem(Integer.valueOf(StringIds.wd_enter_team_member), "" + versionItems.items.size(), true) {
            @Override
            public void onClick(View v) {
                SearchUserActivity.start(LoginInfoActivity.this, false, templateMode, new ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object result) {
                        // A null result from the search screen makes this screen confirm with null
                        // and close too; any non-null result leaves it open.
                        if (result == null) {
                            confirm(null);
                            finish();
                        }
                    }
                });
            }
        });
        itemsBuilder.endGroup();
    }

    /**
     * 添加开放权限item
     */
    private void addOpenAccessItem(final ItemsBuilder itemsBuilder) {
        // The switch starts on when the OpenAccess bit is set in factoryFlag. For example, a flag
        // with only that bit set gives a non-zero AND and the switch shows on.
        WdAccount remoteAccount = getRemoteAccount();
        WdAccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null || remoteAccount == null || !StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW)) {
            // 是否是用工厂密码登陆账号
            return;
        }
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new OpenAccessSwitchItem(LoginInfoActivity.this, null, StringIds.wd_str_allow_public_access,
                (accountInfo.factoryFlag & ActFactoryFlag.WdAccountFactoryFlagOpenAccess.getValue()) != 0,
                remoteAccount
        ));
        itemsBuilder.endGroupWithTip(StringIds.wd_tip_login_tip_how_to_get_share_service_two);
    }

    /**
     * 添加打印模板入口
     */
    private void addTemplateItem(final ItemsBuilder itemsBuilder) {
        // Shown only when the screen was started with isTemplate true and the account is in
        // factory mode.
        if (!templateMode || !StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW)) {
            // 是否是用工厂密码登陆账号
            return;
        }
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new FactoryLoginItem(LoginInfoActivity.this, ResourceUtils.getString(StringIds.wd_tip_factory_all_template),
                ResourceUtils.getColor(ColorResources.iOS_darkGary_color)));
        itemsBuilder.endGroup();
    }

    /**
     * 添加用户账号信息items
     */
    private void addUserAccountItems(final ItemsBuilder itemsBuilder) {
        // Normal-user and manager modes share the factory-name and username rows. Only manager
        // mode adds the password row.
        if (StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW) || StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW)) {
            WdAccount remoteAccount = getRemoteAccount();
            WdAccountInfo accountInfo = getAccountInfo();
            if (accountInfo == null || remoteAccount == null) {
                return;
            }
            itemsBuilder.beginGroup();

            addFactoryNameItem(itemsBuilder, accountInfo.factoryName);

            itemsBuilder.addItem(new ValueItem(null, DzConfig.getString(StringIds.wd_linfo_user_name), accountInfo.username, false));

            // 用户密码登陆需要用的item
            if (StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW)) {
                itemsBuilder.addItem(new ValueItem(null, DzConfig.getString(StringIds.wd_linfo_user_password), null, true) {
                    @Override
                    public void onClick(View v) {
                        InputDialog changeUserPasswordDialog = new InputDialog(ResourceUtils.getString(StringIds.wd_modify_password_user),
                                null, ResourceUtils.getString(StringIds.wd_enter_new_password_user),
                                null, false,
                                (editText1Value, editText2Value) -> {
                                    // Unlike the other dialogs, this uses isBlank, so a
                                    // whitespace-only password is also rejected. It is a
                                    // single-field dialog, and the old password is sent as an
                                    // empty string.
                                    if (StringUtils.isBlank(editText1Value)) {
                                        ToastUtils.show(DzConfig.getString(StringIds.wd_enter_new_password));
                                        return;
                                    }
                                    WdAccountRequest.modifyAccountWithLoginId(accountInfo.loginID, accountInfo.userID, ActLoginType.WdLoginTypeUserByManagerPSW.getValue(),
                                            "", StringUtils.appendAt(editText1Value), (result, data) -> {
                                                // Success is shown only when data is non-null;
                                                // otherwise nothing is shown.
                                                if (data != null) {
                                                    ToastUtils.show(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
                                                }
                                            });
                                });
                        changeUserPasswordDialog.show(getSupportFragmentManager(), "InputDialog");
                    }
                });
            }
            itemsBuilder.endGroup();
        }
    }

    /**
     * 加载订阅的账号信息
     */
    private void addOpenAccessUsers(final ItemsBuilder itemsBuilder) {
        // Guest mode only. The child accounts are filtered to those that report isOpenAccessUser,
        // and each match becomes a row; tapping a row logs into that user.
        WdAccount remoteAccount = getRemoteAccount();
        if (getAccountInfo() == null || remoteAccount == null || !StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_OPEN_WITH_USERS)) {
            return;
        }
        ApiResult.VersionItems versionItems = remoteAccount.getChildWdAccountInfos();
        if (versionItems == null || versionItems.items == null || versionItems.items.isEmpty()) {
            return;
        }
        final List<WdAccountInfo> items = versionItems.items;
        int itemsSize = items.size();
        final List<WdAccountInfo> openAccessItems = new ArrayList<>();
        for (int i = 0; i < itemsSize; i++) {
            WdAccountInfo item = items.get(i);
            if (item.isOpenAccessUser()) {
                // 找出开放访问的用户列表
                openAccessItems.add(item);
            }
        }
        // 加入描述
        itemsBuilder.addHeader(ResourceUtils.getString(StringIds.wd_login_accounts_can_be_accessed));

        for (int i = 0; i < openAccessItems.size(); i++) {
            // 遍历这些订阅用户
            WdAccountInfo accountInfo = openAccessItems.get(i);
            itemsBuilder.addItem(new UserLoginItem(LoginInfoActivity.this, accountInfo.username, null, remoteAccount, accountInfo));
        }
        itemsBuilder.endGroup();
    }

    /**
     * 添加联系方式items
     */
    private void addContactItems(final ItemsBuilder itemsBuilder) {
        // Normal-user and manager modes only; phone and email are shown read-only, with no
        // selector.
        WdAccount remoteAccount = getRemoteAccount();
        WdAccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null || remoteAccount == null || !(StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW) || StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW))) {
            return;
        }

        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new ValueItem(null, DzConfig.getString(StringIds.wd_linfo_user_phone), accountInfo.userPhone, false));
        itemsBuilder.addItem(new ValueItem(null, DzConfig.getString(StringIds.wd_register_email_address), accountInfo.userEmail, false));
        itemsBuilder.endGroup();
    }

    /**
     * 添加注册账号的items
     */
    private void addRegisterAccountItems(final ItemsBuilder itemsBuilder) {
        // Registered-user mode only. It builds three groups: nickname and password; phone and
        // email, each opening its reset screen; and cancel registration.
        WdAccount remoteAccount = getRemoteAccount();
        WdAccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null || remoteAccount == null || !StringUtils.equalsNullable(accountMode, WD_IS_LOGIN_CLOUD_USER_BY_REGISTER)) {
            return;
        }
        itemsBuilder.beginGroup();

        String templateUserName = accountInfo.username;
        itemsBuilder.addItem(new NicknameItem(LoginInfoActivity.this, ResourceUtils.getString(StringIds.DzCommon_nick_name), templateUserName, templateUserName));

        // 设置密码
        itemsBuilder.addItem(new PasswordItem(LoginInfoActivity.this, null, ResourceUtils.getString(StringIds.wd_password), null, true, accountInfo));
        itemsBuilder.endGroup();

        itemsBuilder.beginGroup();
        // 手机号
        if (DzApplication.isSimplifiedChineseLocale() || !StringUtils.isEmpty(accountInfo.userPhone)) {
            itemsBuilder.addItem(new ValueItem(null, ResourceUtils.getString(StringIds.wd_register_mobile_number), accountInfo.userPhone, true) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    RegisterResetPhoneNumberActivity.start(LoginInfoActivity.this, new ActivityCallback() {
                        @Override
                        public void onOk(Activity activity, Object result) {
                            super.onOk(activity, result);
                            if (!(result instanceof String)) {
                                return;
                            }
                            String userName = (String) result;
                            // The reset screen returns a String, which is used as the username to
                            // log into again; a result of any other type is ignored.
                            remoteAccount.loginToUserWithUsername(userName, null);
                        }
                    });
                }
            });
        }

        // 邮箱地址
        itemsBuilder.addItem(new ValueItem(null, ResourceUtils.getString(StringIds.wd_register_email_address), accountInfo.userEmail, true) {
            @Override
            public void onClick(View v) {
                super.onClick(v);
                RegisterResetEmailActivity.start(LoginInfoActivity.this, new ActivityCallback() {
                    @Override
                    public void onOk(Activity activity, Object result) {
                        super.onOk(activity, result);

                        if (!(result instanceof String)) {
                            return;
                        }
                        String userName = (String) result;
                        // Same flow as the phone row: the username returned by the email reset
                        // screen is used to log in again.
                        remoteAccount.loginToUserWithUsername(userName, null);

                    }
                });
            }
        });
        itemsBuilder.endGroup();

        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new CancelRegisterItem(LoginInfoActivity.this, null, ResourceUtils.getString(StringIds.wd_register_cancel), null, true));
        itemsBuilder.endGroup();
    }

    /**
     * 添加登出items
     */
    private void addLogoutItem(final ItemsBuilder itemsBuilder) {
        // Added in every mode, so even an unknown login type can still log out.
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new ItemTextButton(ResourceUtils.getString(StringIds.wd_str_logout), ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2)) {
            @Override
            public void onClick(View v) {
                //给出一个警告dialog框
                showLogoutDialog();
            }
        });
        itemsBuilder.endGroup();
    }

    /**
     * A read-only row, shared by the factory group and the user-account group.
     */
    private void addFactoryNameItem(ItemsBuilder itemsBuilder, String factoryName) {
        itemsBuilder.addItem(new ValueItem(null, StringIds.wd_name_of_factory, factoryName, false));
    }

    /**
     * 登陆到工厂账号
     */
    private static class FactoryLoginItem extends ItemTextButton {
        /**
         * Template-mode entry that switches from the current login into the factory account.
         */
        final LoginInfoActivity owner;

        private FactoryLoginItem(LoginInfoActivity owner, Object title, int titleColor) {
            super(title, titleColor);
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            // Holds the shared application lock while the factory login is started; the screen
            // closes whenever the login callback fires, whatever loginType it reports.
            synchronized (DzApplication.lock) {
                WdAccount remoteAccount = owner.getRemoteAccount();
                if (remoteAccount == null) {
                    return;
                }
                remoteAccount.loginToFactory(loginType -> owner.finish());
            }
        }
    }

    /**
     * Sends each toggle to the server immediately. When the request completes the list is rebuilt,
     * and the switch state is read again from factoryFlag.
     */
    private static class OpenAccessSwitchItem extends SwitchItem {
        final LoginInfoActivity owner;
        final WdAccount remoteAccount;

        private OpenAccessSwitchItem(LoginInfoActivity owner, Object key, Object title, boolean on, WdAccount remoteAccount) {
            super(key, title, on);
            this.owner = owner;
            this.remoteAccount = remoteAccount;
        }

        @Override
        protected void onCheckedChanged(View v, boolean isChecked, IOSStyleView.OnChangeType type) {
            super.onCheckedChanged(v, isChecked, type);
            // 修改工厂开始访问的标志
            remoteAccount.modifyOpenFactoryAccess(isChecked, () -> owner.rebuildList());
        }
    }

    /**
     * One row per open-access user; the row's key is that user's name.
     */
    private static class UserLoginItem extends ValueItem {
        final LoginInfoActivity owner;
        final WdAccount remoteAccount;
        final WdAccountInfo accountInfo;

        private UserLoginItem(LoginInfoActivity owner, Object key, Object value, WdAccount remoteAccount, WdAccountInfo accountInfo) {
            super(key, value);
            this.owner = owner;
            this.remoteAccount = remoteAccount;
            this.accountInfo = accountInfo;
        }

        @Override
        public void onClick(View v) {
            synchronized (DzApplication.lock) {
                // 显式登陆到用户
                remoteAccount.loginToUserWithUsername(accountInfo.username, isOK -> {
                    // The screen closes only when the login succeeds; on failure it stays open.
                    if (isOK) {
                        owner.finish();
                    }
                });
            }
        }
    }

    /**
     * The current username pre-fills the dialog; an empty entry shows a toast and sends nothing.
     */
    private static class NicknameItem extends ValueItem {
        final LoginInfoActivity owner;
        final String templateUserName;

        private NicknameItem(LoginInfoActivity owner, Object key, Object value, String templateUserName) {
            super(key, value);
            this.owner = owner;
            this.templateUserName = templateUserName;
        }

        @Override
        public void onClick(View v) {
            final NicknameItem thisItem = this;
            // 改名字
            InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.DzCommon_nick_name), null, null,
                    templateUserName, false, (editText1Value, editText2Value) -> {
                if (StringUtils.isEmpty(editText1Value)) {
                    ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_user_name));
                    return;
                }
                owner.showLoading();
                final WdAccountInfo wdAccountInfo = owner.getAccountInfo();
                // The new name is written into the same account info object the remote account
                // holds before the request goes out, so other readers see it even before the
                // server answers.
                wdAccountInfo.username = editText1Value;
                WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();
                remoteAccount.modifyAccountInfo(wdAccountInfo, () -> {
                    owner.dismissLoading();
                    // Only this row is refreshed when the request completes; the rest of the list
                    // is not rebuilt.
                    thisItem.refreshView();
                });
            });
            inputDialog.show(owner.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Registered-user password change; both old and new passwords must be non-empty before the
     * request is sent.
     */
    private static class PasswordItem extends ValueItem {
        final LoginInfoActivity owner;
        final WdAccountInfo accountInfo;

        private PasswordItem(LoginInfoActivity owner, Object key, Object title, Object value, boolean showSelector, WdAccountInfo accountInfo) {
            super(key, title, value, showSelector);
            this.owner = owner;
            this.accountInfo = accountInfo;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // 修改密码对话框
            InputDialog inputDialog = new InputDialog(ResourceUtils.getString(StringIds.wd_register_change_password), null,
                    ResourceUtils.getString(StringIds.DzDataController_enter_old_password), null, false, true,
                    ResourceUtils.getString(StringIds.wd_enter_new_password), null, false,
                    (editText1Value, editText2Value) -> {
                        if (StringUtils.isEmpty(editText1Value)) {
                            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_enter_old_password));

                            return;
                        }
                        if (StringUtils.isEmpty(editText2Value)) {
                            ToastUtils.show(ResourceUtils.getString(StringIds.wd_enter_new_password));

                            return;
                        }
                        owner.showLoading();
                        // The request uses WdLoginTypeUserByFactoryPSW as its type, and both
                        // values pass through StringUtils.appendAt. On success the screen closes;
                        // otherwise only the loading dialog is dismissed.
                        WdAccountRequest.modifyAccountWithLoginId(accountInfo.loginID, accountInfo.userID, ActLoginType.WdLoginTypeUserByFactoryPSW.getValue(),
                                StringUtils.appendAt(editText1Value), StringUtils.appendAt(editText2Value), (result, data) -> {
                                    owner.dismissLoading();
                                    if (data != null) {
                                        ToastUtils.show(DzConfig.getString(StringIds.DzDataController_modify_password_successful));
                                        owner.finish();
                                    }
                                });
                    });
            inputDialog.show(owner.getSupportFragmentManager(), "InputDialog");
        }
    }

    /**
     * Asks for confirmation before cancelling the registration.
     */
    private static class CancelRegisterItem extends ValueItem {
        final LoginInfoActivity owner;

        private CancelRegisterItem(LoginInfoActivity owner, Object key, Object value, Object title, boolean showSelector) {
            super(key, value, title, showSelector);
            this.owner = owner;
        }

        @Override
        public void onClick(View v) {
            final AlertView alertView = new AlertView(null, ResourceUtils.getString(StringIds.wd_register_rigster_warning_tip),
                    ResourceUtils.getString(StringIds.DzCommon_cancel), new String[]{ResourceUtils.getString(StringIds.DzCommon_confirm)}, null,
                    owner, AlertView.Style.Alert, (o, position) -> {
                // Position 0 is the only entry in the other-buttons array, the confirm text, so
                // only that choice calls cancelAccount.
                if (position == 0) {
                    owner.cancelAccount();
                }
            });

            alertView.show();
        }
    }

    /**
     * A one-entry action list; index 0 is that logout entry.
     */
    private void showLogoutDialog() {
        List<String> items = new ArrayList<>();
        items.add(ResourceUtils.getString(StringIds.wd_str_logout));

        new AlertListDialog(null, items, ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR2), index -> {
            if (index == 0)//确定
            {
                //主动注销
                WdAccount remoteAccount = WdAccountConfiguration.getWdRemoteAccount();
                // Logout gets no callback, and the screen finishes right away without waiting for
                // it.
                remoteAccount.logout(null);
                finish();
            }
        }).show(getSupportFragmentManager(), "LogoutTipDialog");
    }

    /**
     * imagePickerLauncher is registered in onCreate, so this only works after onCreate has run; it
     * is reached from the avatar dialog.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        imagePickerLauncher.launch(intent);
    }

    /**
     * Returns without doing anything when no account is loaded; otherwise the screen closes once
     * the remote cancel completes.
     */
    final void cancelAccount() {
        WdAccount remoteAccount = getRemoteAccount();
        if (getAccountInfo() == null || remoteAccount == null) {
            return;
        }
        remoteAccount.cancel(this::finish);
    }

    /**
     * Reads the global remote account on every call instead of caching it, so a replaced account
     * is picked up by the next call.
     */
    final WdAccount getRemoteAccount() {
        return WdAccountConfiguration.getWdRemoteAccount();
    }

    /**
     * Returns null when there is no remote account; every caller in this class checks the result
     * or a derived empty value.
     */
    final WdAccountInfo getAccountInfo() {
        WdAccount remoteAccount = getRemoteAccount();
        if (remoteAccount == null) {
            return null;
        }
        return remoteAccount.accountInfo;
    }

    /**
     * Returns an empty string when no account is loaded, so the avatar requests always get a
     * non-null login id.
     */
    final String getLoginId() {
        WdAccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null) {
            return "";
        }
        return accountInfo.loginID;
    }

    /**
     * Returns factoryID in factory mode and userID in every other mode; e.g. manager mode returns
     * userID. The avatar calls use it as the account id.
     */
    final String getAccountId() {
        WdAccountInfo accountInfo = getAccountInfo();
        if (accountInfo == null) {
            return "";
        }
        if (StringUtils.equalsLoose(accountMode, WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW)) {
            // 返回工厂ID
            return accountInfo.factoryID;
        }
        return accountInfo.userID;
    }

    /**
     * 检测账号是否登陆
     */
    private void checkLogin() {
        // When reLogin reports that the account status has changed, the user is told to log in
        // again and the remote account is logged out.
        WdAccount remoteAccount = getRemoteAccount();
        if (remoteAccount == null) {
            return;
        }
        remoteAccount.reLogin(() -> {
            ToastUtils.show(ResourceUtils.getString(StringIds.DzDataController_api_error_user_status_changed_need_relogin));
            WdAccountConfiguration.getWdRemoteAccount().logout(null);
        }, null);
    }

    /**
     * 接收消息
     */
    private static class LoginMessageHandler extends Handler {
        /**
         * Runs on the main looper, so reloadContent and finish run on the UI thread.
         */
        final LoginInfoActivity owner;

        LoginMessageHandler(LoginInfoActivity owner, Looper looper) {
            super(looper);
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Message codes from the login-change notifier: an updated account list rebuilds the
            // screen, a login downloads the avatar first and then rebuilds, and a logout closes the
            // screen. Any other code is ignored.
            switch (msg.what) {
                case WdAccount.WhatUpdatedAccountList:
                    owner.reloadContent();
                    break;
                case WdAccount.WhatLoggedInAccount:
                    // 下载头像，然后更新
                    AvatarManager.downloadAvatarWithAccountInfo(owner.getAccountInfo(), u -> owner.reloadContent());
                    break;
                case WdAccount.WhatLoggedOutAccount:
                    owner.finish();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: the layout must exist before findViews, and listView must be bound
        // before reloadContent. checkLogin runs after the first render.
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_login_info);

        findViews();
        reloadContent();
        checkLogin();
        //监听远程账号登录变化消息
        WdAccount.piLoginChanged.addHandler(loginHandler = new LoginMessageHandler(this, Looper.getMainLooper()));

        // AndroidX requires registerForActivityResult to be called before the activity is started;
        // onCreate meets that, and pickImage relies on this field being set.
        imagePickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onImagePicked(result)
        );

    }

    //释放消息接收器
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the same handler instance that onCreate registered, so the static notifier stops
        // delivering messages to this destroyed activity.
        WdAccount.piLoginChanged.removeHandler(loginHandler);
    }

}
