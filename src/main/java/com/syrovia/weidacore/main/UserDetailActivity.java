/*
 * Shows and edits one child account chosen elsewhere: start stores the account in a static field,
 * which the separate row and callback classes also read, and then launches the screen. refreshUi
 * copies the account into editable fields, sets the title and rebuilds the list. Name, phone,
 * email and the open-access flag stay local until the title save option calls saveAccount, while
 * password, avatar, login-as and delete actions go to the server at once. Avatar changes end in
 * reloadAccounts, which fetches the list again, swaps in the fresh copy of this account and
 * rebuilds the list. Login-state messages rebuild or close the screen.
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
import com.syrovia.cloud.account.WdAccount;
import com.syrovia.cloud.account.WdAccountConfiguration;
import com.syrovia.cloud.account.WdAccountInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.AlertListDialog;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.dialog.MessageDialog;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.ValueItem;

import java.util.ArrayList;
import java.util.List;

import app.ui.item.AvatarItem;

import app.resources2.ColorResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class UserDetailActivity extends DzActivity {

    /**
     * The account being shown. It is static so that start can set it before the activity exists
     * and the helper classes can read it; reloadAccounts replaces it with the freshly downloaded
     * copy.
     */
    static WdAccountInfo account;
    /**
     * Whether the login-as-user button is added; set by start.
     */
    private static boolean showViewTemplate;

    /**
     * Edited user name. LoginToUserItem logs in with this current, possibly unsaved, value.
     */
    static String userName;
    /**
     * Unsaved phone and email edits, written by PhoneItem and EmailItem and sent only by
     * saveAccount.
     */
    String userPhone, userEmail;
    /**
     * userFlag is the account's flag as loaded; pendingFlag is the value saveAccount will write,
     * with bit 0 set when public access is off and cleared when it is on.
     */
    private int userFlag, pendingFlag;

    /**
     * Registered in onCreate; it starts the system image picker, whose result goes to
     * onAvatarPicked.
     */
    private ActivityResultLauncher<Intent> pickImageLauncher;

    private DzListView listView;
    /**
     * Created lazily once and reused for every server call started from this screen.
     */
    private Dialog loadingDialog;
    /**
     * Kept so that onDestroy can remove the same handler that onCreate registered.
     */
    private Handler loginHandler;
    /**
     * The last values typed into the password dialogs; the item classes send them straight away.
     */
    String newPassword, newManagerPassword;


    /*** 初始化界面资源 ***/
    private void findViews() {
        listView = findViewById(ViewIds.lv_listview);
    }

    /*** 添加查看该用户模板项 ***/
    private void addViewTemplateItem(ItemsBuilder b) {
        b.beginSection();
        b.add(new LoginToUserItem(this, StringIds.wd_view_the_user_template, ColorResources.iOS_darkGary_color));
        b.endSection();
    }

    /*** 添加删除该用户项 ***/
    private void addDeleteItem(ItemsBuilder b) {
        b.beginSection();
        b.add(new DeleteUserItem(this, StringIds.wd_delete_user, ColorResources.DZ_RED_COLOR));
        b.endSection();
    }

    /**
     * Downloads the account list, finds this account by loosely matching user ID and replaces the
     * static account with that entry. It then downloads that account's avatar, and only after that
     * hides the loading dialog and rebuilds the list. If the remote account, its child list or the
     * items are missing or empty, it returns early and the old account is kept.
     */
    final void reloadAccounts() {
        WdAccountConfiguration.getWdRemoteAccount().downloadAccountList(b -> {
            WdAccount account = WdAccountConfiguration.getWdRemoteAccount();
            if (account == null) return;
            ApiResult.VersionItems versions = account.getChildWdAccountInfos();
            if (versions == null) return;
            List<WdAccountInfo> accountInfos = versions.items;
            if (accountInfos == null || accountInfos.isEmpty()) return;
            String id = UserDetailActivity.account.userID;
            // The first match wins; if none matches, the previous account object stays and its
            // avatar is still downloaded.
            for (WdAccountInfo accountInfo : accountInfos) {
                if (StringUtils.equalsLoose(id, accountInfo.userID)) {
                    UserDetailActivity.account = accountInfo;
                    break;
                }
            }

            AvatarManager.downloadAvatarWithAccountInfo(UserDetailActivity.account, v -> {
                dismissLoadingDialog();
                refreshUi();
            });
        });
    }

    /**
     * Skipped once the activity is finishing, so that no dialog is shown on a closing window.
     */
    final void showLoadingDialog() {
        if (!isFinishing()) {
            if (loadingDialog == null) loadingDialog = DialogHelper.createLoadingDialog(this, "");
            if (loadingDialog != null) loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog == null) return;

        loadingDialog.dismiss();
    }

    /**
     * Login ID of the logged-in account, passed as the first argument to every avatar call; it is
     * an empty string when no account info is loaded.
     */
    static String getLoginId() {
        WdAccountInfo account = WdAccountConfiguration.getWdRemoteAccount().accountInfo;
        return account == null ? "" : account.loginID;
    }

    /*** 重置标题和Option ***/
    private void setupTitle() {
        // The title option serves as the save button; onTitleOptionClick routes it to saveAccount.
        setTitle(StringIds.wd_user_detail);
        // 设置Option
        setOption(StringIds.DzCommon_save);
        setOptionTextColor(ResourceUtils.getColor(ColorResources.DZ_DARK_GRAY_COLOR));
    }
    /*** 添加修改头像项 ***/

    private void addAvatarItem(ItemsBuilder b) {
        b.beginSection();
        b.add(new AvatarItem(null, null, ResourceUtils.getString(StringIds.wd_linfo_change_avatar), account, true) {
            @Override
            public void onClick(View view) {
                showChangeAvatarDialog();
            }
        });
        b.endSection();
    }

    private void showChangeAvatarDialog() {
        List<String> items = new ArrayList<>();
        items.add(ResourceUtils.getString(StringIds.DzCommon_album));
        items.add(ResourceUtils.getString(StringIds.wd_available_avatars));
        items.add(ResourceUtils.getString(StringIds.wd_delete_avatars));
        UserDetailActivity context = this;
        // Index 0 picks from the album, 1 refreshes the avatar list and opens AvatarListActivity
        // with the result, and 2 asks before deleting; the indexes follow the order in which the
        // items were added above.
        new AlertListDialog(null, items, ResourceUtils.getColor(ColorResources.DZ_SYSTEM_ACTION_COLOR), i -> {
            if (i == 0) pickImage();
            else if (i == 1)
                AvatarManager.refreshAvatars(getLoginId(), account.userID, v -> {
                    // v carries the target ID and is kept in AvatarUseCallback, so the chosen
                    // avatar is applied to that target.
                    AvatarListActivity.launch(context, account.userID, v.targetID, new AvatarUseCallback(context, v));
                });
            else if (i == 2) confirmDeleteAvatar();
        }).show(getSupportFragmentManager(), "ChangeAvatarDialog");
    }

    private void pickImage() {
        final Intent intent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to images in shared external storage; the result returns through
        // pickImageLauncher to onAvatarPicked.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        pickImageLauncher.launch(intent);
    }

    private void confirmDeleteAvatar() {
        new MessageDialog(ResourceUtils.getString(StringIds.str_enquirement), ResourceUtils.getString(StringIds.wd_tip_delete_avatar), ResourceUtils.getString(StringIds.DzCommon_cancel)
                , ResourceUtils.getString(StringIds.DzCommon_confirm), new AvatarDeleteConfirmCallback(this)).show(getSupportFragmentManager(), "deleteAvatarDialog");
    }

    /*** 添加用户名、用户密码项 ***/
    private void addUserNameItems(ItemsBuilder b) {
        b.beginSection();
        // Inline row for the user name: the dialog is prefilled with the current name, and the new
        // value is kept in userName until save.
        b.add(new ValueItem(null, DzConfig.getString(StringIds.wd_linfo_user_name), userName, true) {
            @Override
            public void onClick(View view) {
                ValueItem item = this;
                new InputDialog(ResourceUtils.getString(StringIds.wd_linfo_user_name), null, userName, false,
                        (value, secondaryValue) -> {
                            userName = value;
                            item.setValue(userName);
                        }).show(getSupportFragmentManager(), "userNameDialog");
            }
        });
        b.add(new ModifyPasswordItem(this, null, DzConfig.getString(StringIds.wd_linfo_user_password), null, true));
        b.endSection();
    }

    /*** 添加开放访问项 ***/
    private void addOpenAccessItem(ItemsBuilder b) {
        // The switch appears only when the logged-in account's factory allows open access;
        // otherwise pendingFlag keeps the value set in loadFromAccount.
        if (!WdAccountConfiguration.getWdRemoteAccount().accountInfo.isOpenAccessFactory()) return;
        b.beginSection();
        boolean openAccess = account.isOpenAccessUser();
        b.add(new SwitchItem(null, StringIds.wd_str_allow_public_access, openAccess) {
            @Override
            protected void onCheckedChanged(View v, boolean cur, IOSStyleView.OnChangeType type) {
                // Bits other than bit 0 are kept from the loaded userFlag. For example, userFlag 5
                // gives pendingFlag 4 when switched on and 5 when switched off, and userFlag 4
                // gives 5 when switched off.
                super.onCheckedChanged(v, cur, type);
                // 开放访问时清除标志位0，否则置位
                if (cur) pendingFlag = userFlag & ~1;
                else pendingFlag = userFlag | 1;
            }
        });
        b.endSectionWithFooter(DzConfig.getString(StringIds.wd_hint_allow_public_visit_1) + "\n" + DzConfig.getString(StringIds.wd_hint_allow_public_visit_2));
    }

    /*** 添加用户手机、邮箱项 ***/
    private void addPhoneEmailItems(ItemsBuilder b) {
        b.beginSection();
        b.add(new PhoneItem(this, null, DzConfig.getString(StringIds.wd_linfo_user_phone), userPhone, true));
        b.add(new EmailItem(this, null, DzConfig.getString(StringIds.wd_register_email_address), userEmail, true));
        b.endSectionWithFooter(ResourceUtils.getString(StringIds.wd_phone_email_of_login));
    }

    /*** 添加管理密码项 ***/
    private void addManagerPasswordItem(ItemsBuilder b) {
        b.beginSection();
        // Only whether a manager password exists is shown, never its value.
        final String passwordValue = account.hasManagePassword ? DzConfig.getString(StringIds.wd_tip_has_been_set) : DzConfig.getString(StringIds.wd_tip_not_set);
        b.add(new ManagerPasswordItem(this, null, DzConfig.getString(StringIds.wd_linfo_manager_password), passwordValue, true));
        b.endSectionWithFooter(ResourceUtils.getString(StringIds.wd_as_manager));
    }

    /*** 重新读取账号信息 ***/
    private void loadFromAccount() {
        // Each refresh with an account overwrites unsaved edits with the account's values, so an
        // account-list or login message discards pending name, phone, email and switch changes.
        if (account == null) return;
        userName = account.username;
        userPhone = account.userPhone;
        userEmail = account.userEmail;
        userFlag = account.userFlag;
        // pendingFlag starts in line with the account's current open-access state, so saving
        // without touching the switch writes the same state back.
        if (account.isOpenAccessUser()) {
            pendingFlag = userFlag & ~1;
        } else {
            pendingFlag = userFlag | 1;
        }

    }

    /*** 创建列表 ***/
    private void buildItems() {
        // Sections are added in display order; the open-access and login-as sections may be
        // absent, and the delete button always ends the list.
        ItemsBuilder b = new ItemsBuilder(ItemMode.RoundedRectangle);

        addAvatarItem(b);
        addUserNameItems(b);
        addPhoneEmailItems(b);
        addManagerPasswordItem(b);
        addOpenAccessItem(b);
        if (showViewTemplate) addViewTemplateItem(b);
        addDeleteItem(b);

        // A new adapter replaces the old one, so each refresh rebuilds every row from the current
        // fields.
        listView.setAdapter(b.build());
    }

    private void refreshUi() {
        // Fields must be loaded before the rows are built, because the row constructors read them.
        loadFromAccount();
        setupTitle();
        buildItems();
    }

    private void saveAccount() {
        // An empty user name blocks the save with a toast, and nothing is changed.
        if (StringUtils.isEmpty(userName)) {
            ToastUtils.show(DzConfig.getString(StringIds.DzDataController_enter_user_name));
            return;
        }
        if (account == null) return;
        // Null or empty phone and email values become empty strings before sending.
        if (StringUtils.isEmpty(userPhone)) userPhone = "";
        if (StringUtils.isEmpty(userEmail)) userEmail = "";
        // The edits are written into the shared static account object itself before the request is
        // made.
        account.username = userName;
        account.userPhone = userPhone;
        account.userEmail = userEmail;
        account.userFlag = pendingFlag;

        // The screen closes when the modify call completes.
        WdAccountConfiguration.getWdRemoteAccount().modifyAccountInfo(account, this::finish);
    }

    /*** 头跳转 ***/
    public static void start(Context context, WdAccountInfo account, boolean viewTemplate, DzActivity.ActivityCallback callback) {
        // Must run before launchActivity, because onCreate reads these static fields.
        UserDetailActivity.account = account;
        showViewTemplate = viewTemplate;
        launchActivity(UserDetailActivity.class, context, callback);
    }

    /*** 文件选择器回调 ***/
    private void onAvatarPicked(ActivityResult result) {
        if (result == null) return;
        int resultCode = result.getResultCode();
        if (resultCode != Activity.RESULT_OK) return;
        final Intent data = result.getData();
        if (data == null) return;
        final Uri uri = data.getData();
        // Resolves the content URI to a file path; a path that is not an existing file ends the
        // flow without any message.
        String filePath = FileUtils.resolveUriPath(UserDetailActivity.this, uri, true);
        // 处理本地选择的文件
        if (!FileUtils.isExistingFile(filePath)) return;
        // Crops to a 1:1 square; AvatarUploadCallback then uploads the cropped file.
        DzImageCropActivity.startWithSize(this, filePath, 1, 1, new AvatarUploadCallback(this));

    }

    @Override
    public void onBackPressed() {
        // After the default back handling, the current account, including any reloaded copy, is
        // handed to confirm.
        super.onBackPressed();
        confirm(UserDetailActivity.account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be found before refreshUi, because buildItems sets the adapter on listView.
        setContentView(LayoutRes.activity_account_detail_info);
        findViews();
        refreshUi();
        // 监听登录状态发生变化
        WdAccount.piLoginChanged.addHandler(loginHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // An updated account list or a login rebuilds the screen from the account; a
                // logout closes it.
                switch (msg.what) {
                    case WdAccount.WhatUpdatedAccountList:
                    case WdAccount.WhatLoggedInAccount:
                        refreshUi();
                        break;
                    case WdAccount.WhatLoggedOutAccount:
                        finish();
                        break;
                }
            }
        });

        // Registering in onCreate meets the AndroidX rule that result launchers are registered
        // before the activity is started; pickImage uses the launcher later.
        pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onAvatarPicked);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the handler so that login messages stop reaching this destroyed screen.
        WdAccount.piLoginChanged.removeHandler(loginHandler);
    }

    // 标题代码
    @Override
    public void onTitleOptionClick(View v) {
        saveAccount();
    }

}
