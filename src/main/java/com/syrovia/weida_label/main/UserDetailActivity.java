package com.syrovia.weida_label.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.DividerItem;

import java.util.List;

/**
 * Edits one sub-user, chosen by name through the static userName that start() sets before it
 * launches this screen.
 */
public class UserDetailActivity extends DzActivity {

    private TextView titleView;
    private DzListView listView;
    private Dialog progressDialog;

    String loginID;
    String userID;
    User.UserInfo userInfo;
    String userPhone;
    int userFlag;
    int publicVisitFlag;

    /**
     * Static so that start() can pass the name without an Intent extra. Only the most recent call
     * to start() is kept.
     */
    static String userName;
    private void bindViews() {
        this.titleView = (TextView) findViewById(R.id.title_mainname);
        this.listView = (DzListView) findViewById(R.id.user_detail_listview);
    }

    private void setupTitle() {
        this.titleView.setText(DzConfig.getString(R.string.tip_user_detail));
        setTitleOption(Integer.valueOf(R.string.str_save));
    }
    /**
     * Finds the first user whose username equals userName. If none matches, userInfo stays null
     * and the phone and flags keep their defaults.
     */
    private void loadUserInfo() {
        List<User.UserInfo> users = UserManager.sUserManager.getUserInfos().items;
        if (users != null) {
            for (User.UserInfo user : users) {
                if (user != null && StringUtils.equalsNullable(user.username, userName)) {
                    userInfo = user;
                    break;
                }
            }
        }

        if (userInfo != null) {
            this.userPhone = userInfo.userPhone;
            this.userFlag = userInfo.userFlag;

            // 切换公开访问标志位
            if (userInfo.hasPublicVisit()) {
                // publicVisitFlag is userFlag with bit 0 toggled, which makes it the value to send
                // when public access is switched. For example, with userFlag 3 and public access
                // on, it is 2.
                this.publicVisitFlag = this.userFlag & ~1;
            } else {
                this.publicVisitFlag = this.userFlag | 1;
            }
        }
    }

    /**
     * The group order here sets the on-screen order. The password and public-access items read
     * userInfo directly, so they need a non-null user.
     */
    private void buildItems() {
        ItemsBuilder builder = new ItemsBuilder();

        addTemplateItem(builder);
        addUserInfoItems(builder);
        addPublicVisitItem(builder);

        addChangePasswordItem(builder);
        addPasswordItem(builder);
        addDeleteItem(builder);


        this.listView.setAdapter(builder.createAdapter());
    }


    private void initData() {
        this.loadUserInfo();
        this.setupTitle();
        this.buildItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        this.bindViews();
        this.initData();
    }

    @Override
    public void onTitleOptionClick(View view) {

        // An empty name is rejected. A missing user is ignored without any message.
        if (StringUtils.isEmpty(userName)) {
            ToastUtils.show(DzConfig.getString(R.string.tip_user_can_not_empty));
        } else if (userInfo == null) {
            return;
        } else {
            String loginID = LoginManager.getLoginResult().loginID;
            String userID = userInfo.userID;
            String userName = UserDetailActivity.userName;
            // An empty or null phone number is sent as "", never as null.
            if (StringUtils.isEmpty(this.userPhone)) {
                this.userPhone = "";
            }
            String userPhone = this.userPhone;
            // The password is sent as an empty string, so this request changes only the name and
            // phone.
            String userPassword = "";
            UserManager.sUserManager.reviseUserName(loginID, userID, userName, userPhone, null, userPassword, new ReviseUserNameCallback(this, loginID, userID));
        }
    }

    /**
     * Does nothing while the activity is finishing, so the dialog is never shown on a closing
     * window. A single dialog is reused for every call.
     */
    final void showProgress() {
        if (!this.isFinishing()) {
            if (this.progressDialog == null) {
                this.progressDialog = DialogHelper.createLoadingDialog(this, "");
            }

            this.progressDialog.show();
        }
    }

    final void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    private void addPasswordItem(ItemsBuilder builder) {
        builder.beginGroup();
        String value;
        if (userInfo.hasManagePassword)
            value = DzConfig.getString(R.string.tip_has_been_set);
        else
            value = DzConfig.getString(R.string.tip_not_set);
        builder.addItem(new ManagerPasswordItem(this, null, DzConfig.getString(R.string.tip_modify_password_manager), value, true, true));
        builder.endGroup();
    }
    private void addPublicVisitItem(ItemsBuilder builder) {
        // This group is added only when the logged-in account itself has public visit enabled.
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            builder.beginGroup();
            boolean check = userInfo.hasPublicVisit();
            builder.addItem(new PublicAccessItem(this, null, Integer.valueOf(R.string.str_allow_public_access), check, true, true));
            builder.endGroupWithHint(DzConfig.getString(R.string.hint_allow_public_visit_1));
        }
    }
    private void addUserInfoItems(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new UserNameItem(this, null, DzConfig.getString(R.string.linfo_user_name), userName, true, true));
        builder.addItem(new DividerItem());
        builder.addItem(new UserPhoneItem(this, null, DzConfig.getString(R.string.linfo_user_phone), userPhone, true, true));
        builder.endGroup();
    }

    private void addTemplateItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new ViewTemplateItem(this, R.string.tip_view_the_user_template, R.color.iOS_darkGary_color, false));
        builder.endGroup();
    }

    private void addChangePasswordItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new UserPasswordItem(this, null, DzConfig.getString(R.string.tip_modify_password_user), null, true, true));
        builder.endGroup();
    }

    private void addDeleteItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new DeleteUserItem(this, R.string.main_func_delete, R.color.MY_RED_COLOR, false));
        builder.endGroup();
    }

    /**
     * Sets the static userName before the launch, so it is already in place when onCreate runs.
     */
    public static void start(Context callingContext, String name,
                             ResultCallback result) {
        userName = name;
        launch(UserDetailActivity.class, callingContext, result);
    }

    /**
     * Progress and result of a change of this user on the cloud; a finished change closes the
     * screen.
     */
    static class TreatedCallback implements UserManager.OnTreatedCallback {
        protected final UserDetailActivity activity;

        TreatedCallback(UserDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            activity.showProgress();
        }

        @Override
        public void onFailed(Object msg) {
            activity.dismissProgress();
            if (msg != null) {
                com.syrovia.common.ToastUtils.show(String.valueOf(msg));
            }
        }

        @Override
        public void onSuccess() {
            activity.dismissProgress();
            activity.confirm(null);
        }
    }

    /**
     * After the name and phone are saved, a changed public-visit flag is saved too.
     */
    static class ReviseUserNameCallback extends TreatedCallback {
        private final String loginID;
        private final String userID;

        ReviseUserNameCallback(UserDetailActivity activity, String loginID, String userID) {
            super(activity);
            this.loginID = loginID;
            this.userID = userID;
        }

        @Override
        public void onSuccess() {
            if (activity.publicVisitFlag != activity.userFlag) {
                activity.dismissProgress();
                UserManager.sUserManager.reviseUserFlag(loginID, userID,
                        String.valueOf(activity.publicVisitFlag & ~activity.userFlag),
                        String.valueOf(activity.userFlag & ~activity.publicVisitFlag), new TreatedCallback(activity));
            } else {
                super.onSuccess();
            }
        }
    }

    abstract static class InputItem extends com.syrovia.view.menu.ValueItem {
        protected final UserDetailActivity activity;

        InputItem(UserDetailActivity activity, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(key, name, value, showEndIcon);
            this.activity = activity;
        }

        abstract void store(String value);

        @Override
        public void onClick(View v) {
            new com.syrovia.view.dialog.InputDialog(String.valueOf(itemName), null, value == null ? null : String.valueOf(value), false, (text, type) -> {
                String input = text == null ? "" : text.trim();
                store(input);
                setValue(input);
            }).show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }

    static class UserNameItem extends InputItem {
        UserNameItem(UserDetailActivity activity, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(activity, key, name, value, showEndIcon, enabled);
        }

        @Override
        void store(String value) {
            UserDetailActivity.userName = value;
        }
    }

    static class UserPhoneItem extends InputItem {
        UserPhoneItem(UserDetailActivity activity, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(activity, key, name, value, showEndIcon, enabled);
        }

        @Override
        void store(String value) {
            activity.userPhone = value;
        }
    }

    /**
     * Sets a new password of the user (passwordType 1: manager password, 0: user password).
     */
    static class PasswordInputItem extends InputItem {
        private final int manageFlag;

        PasswordInputItem(UserDetailActivity activity, Object key, Object name, Object value, int manageFlag) {
            super(activity, key, name, value, true, true);
            this.manageFlag = manageFlag;
        }

        @Override
        void store(String value) {
            if (activity.userInfo != null && !StringUtils.isEmpty(value)) {
                UserManager.sUserManager.revisePassword(LoginManager.getLoginResult().loginID, activity.userInfo.userID,
                        manageFlag, null, StringUtils.appendAt(value), new TreatedCallback(activity));
            }
        }
    }

    static class ManagerPasswordItem extends PasswordInputItem {
        ManagerPasswordItem(UserDetailActivity activity, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(activity, key, name, value, 1);
        }
    }

    static class UserPasswordItem extends PasswordInputItem {
        UserPasswordItem(UserDetailActivity activity, Object key, Object name, Object value, boolean showEndIcon, boolean enabled) {
            super(activity, key, name, value, 0);
        }
    }

    static class PublicAccessItem extends com.syrovia.view.menu.SwitchItem {
        private final UserDetailActivity activity;

        PublicAccessItem(UserDetailActivity activity, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(key, name, checked);
            this.activity = activity;
        }

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, com.syrovia.view.ios.IOSStyleView.OnChangeType type) {
            activity.publicVisitFlag = isChecked ? (activity.publicVisitFlag & ~1) : (activity.publicVisitFlag | 1);
        }
    }

    /**
     * Shows the templates of this user: the user becomes the current one of the cloud templates.
     */
    static class ViewTemplateItem extends com.syrovia.view.menu.ItemTextButton {
        private final UserDetailActivity activity;

        ViewTemplateItem(UserDetailActivity activity, int text, int textColor, boolean enabled) {
            super(text, com.syrovia.view.ResourceUtils.getColor(textColor));
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.userInfo != null) {
                UserManager.saveUserID(activity.userInfo.userID);
                activity.confirm(activity.userInfo);
            }
        }
    }

    static class DeleteUserItem extends com.syrovia.view.menu.ItemTextButton {
        private final UserDetailActivity activity;

        DeleteUserItem(UserDetailActivity activity, int text, int textColor, boolean enabled) {
            super(text, com.syrovia.view.ResourceUtils.getColor(textColor));
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            if (activity.userInfo == null) {
                return;
            }
            new android.app.AlertDialog.Builder(activity)
                    .setMessage(R.string.main_func_delete)
                    .setPositiveButton(R.string.str_ok, (dialog, which) -> UserManager.sUserManager.deleteUser(
                            LoginManager.getLoginResult().loginID, activity.userInfo.userID, new TreatedCallback(activity)))
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }
}
