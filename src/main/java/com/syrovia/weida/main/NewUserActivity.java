/*
 * Form for creating a new user account, shown as a grouped list of name, password, phone and
 * manager-password items, plus a public-access item when the login allows it. The items write
 * their edits back through the AccountRows.NewUserHost setters into this activity's fields, so
 * those fields hold the form state. Saving checks the name, its uniqueness against UserManager's
 * known users and the password, then calls createNewUser with NewUserCreateCallback. NewUserHost
 * also exposes showProgress, dismissProgress and onTreated, which map onto the loading dialog and
 * confirm.
 */
package com.syrovia.weida.main;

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
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.DividerItem;

import java.util.List;

import com.syrovia.weida.main.AccountRows.*;

public class NewUserActivity extends DzActivity implements AccountRows.NewUserHost {
    private Dialog loadingDialog;
    private TextView titleText;
    private DzListView userListView;
    /**
     * Bit 1 is clear when the public-access item shows as allowed.
     */
    int publicAccessFlags = 0;
    String userName;
    String userPassword;
    String userPhone;
    String managerPassword;
    private String userNote;

    final void dismissLoading() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }
    }

    private void initViews() {
        this.titleText = (TextView) findViewById(R.id.title_mainname);
        this.userListView = (DzListView) findViewById(R.id.new_user_listview);
    }

    /**
     * Returns false if any known user has the same name, or the same phone when at least one of
     * the two phones is non-empty, so two users without phones never clash. With no user list at
     * all, the name counts as free. The loop does not stop early, but the result is the same.
     */
    private boolean isNameAvailable() {
        List<User.UserInfo> userInfos = UserManager.sUserManager.getUserInfos().items;
        if (userInfos == null) {
            return true;
        }
        boolean available = true;
        for (User.UserInfo userInfo : userInfos) {
            if (StringUtils.equalsNullable(this.userName, userInfo.username)) {
                available = false;
            }
            if (!StringUtils.isEmpty(this.userPhone) || !StringUtils.isEmpty(userInfo.userPhone)) {
                if (StringUtils.equalsNullable(this.userPhone, userInfo.userPhone)) {
                    available = false;
                }
            }
        }
        return available;
    }

    private void initTitle() {
        this.titleText.setText(DzConfig.getString(R.string.linfo_new_user));
        setTitleOption(R.string.str_save);
    }

    /**
     * Seeds a default password into the form. It sets bit 1 of the flags only when the login lacks
     * public visit, so the public-access item, which appears only with public visit, starts
     * checked.
     */
    private void initLoginState() {
        this.userPassword = "123456";
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            this.publicAccessFlags = 0;
        } else {
            this.publicAccessFlags = 1;
        }
    }

    /**
     * The group order here is the on-screen order. Each item takes the field values at build time,
     * so initLoginState must run first.
     */
    private void buildItems() {
        ItemsBuilder builder = new ItemsBuilder();
        addAccountItems(builder);
        addPhoneItem(builder);
        addManagerItem(builder);
        addPublicVisitItem(builder);
        this.userListView.setAdapter(builder.build());
    }

    /**
     * initViews must run before this, because initTitle and buildItems use titleText and
     * userListView.
     */
    private void initData() {
        initLoginState();
        initTitle();
        buildItems();
    }

    /**
     * The dialog is created once and then reused; nothing is shown once the activity is finishing.
     */
    final void showLoading() {
        if (!isFinishing()) {
            if (this.loadingDialog == null) {
                this.loadingDialog = DialogHelper.createLoadingDialog(this, "");
            }
            this.loadingDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        initViews();
        initData();
    }

    /**
     * The checks run in order and stop at the first failure: empty name, name or phone already
     * taken, then a password that is blank after trimming.
     */
    @Override
    public void onTitleOptionClick(View view) {
        if (StringUtils.isEmpty(this.userName)) {
            ToastUtils.show(ResourceUtils.getString(R.string.tip_user_can_not_empty));
        } else if (!isNameAvailable()) {
            ToastUtils.show(DzConfig.getString(R.string.api_error_duplicate_name));
        } else if (StringUtils.isEmpty(this.userPassword.trim())) {
            ToastUtils.show(DzConfig.getString(R.string.tip_password_can_not_empty));
        } else {
            // Both passwords pass through StringUtils.appendAt before sending; managerPassword is
            // still null if the manager item never called setManagerPassword.
            UserManager.sUserManager.createNewUser(LoginManager.getLoginResult().loginID, this.userName, this.userPhone, this.userNote, StringUtils.appendAt(this.userPassword), StringUtils.appendAt(this.managerPassword), this.publicAccessFlags, new NewUserCreateCallback(this));
        }
    }

    /**
     * Shown only when the login has public visit; the item is checked when bit 1 of
     * publicAccessFlags is clear.
     */
    private void addPublicVisitItem(ItemsBuilder builder) {
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            builder.beginGroup();
            NewUserPublicAccessItem viewVisitItem = new NewUserPublicAccessItem(this, null, R.string.str_allow_public_access, (this.publicAccessFlags & 1) == 0, true, true);
            builder.addItem(viewVisitItem);
            builder.endGroupWithHint(DzConfig.getString(R.string.hint_allow_public_visit_1));
        }
    }

    private void addPhoneItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new NewUserPhoneItem(this, null, DzConfig.getString(R.string.linfo_user_phone), this.userPhone, true, true));
        builder.endGroupWithHint(DzConfig.getString(R.string.tip_phone_of_login));
    }

    private void addAccountItems(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new NewUserNameItem(this, null, DzConfig.getString(R.string.linfo_user_name), this.userName, true, true));
        builder.addItem(new DividerItem());
        builder.addItem(new NewUserPasswordItem(this, null, DzConfig.getString(R.string.linfo_user_password), this.userPassword, true, true));
        builder.endGroup();
    }

    public static void launch(Context context, DzActivity.ResultCallback onResult) {
        DzActivity.launchActivity(NewUserActivity.class, context, onResult);
    }

    private void addManagerItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new NewUserManagerPasswordItem(this, null, DzConfig.getString(R.string.linfo_manager_password), this.managerPassword, true, true));
        builder.endGroupWithHint(DzConfig.getString(R.string.tip_as_manager));
    }

    @Override
    public void setUserName(String name) {
        userName = name;
    }

    @Override
    public void setPhone(String phone) {
        userPhone = phone;
    }

    @Override
    public void setPassword(String password) {
        userPassword = password;
    }

    @Override
    public void setManagerPassword(String password) {
        managerPassword = password;
    }

    /**
     * newFlags and setNewFlags let the public-access item read and write publicAccessFlags
     * directly.
     */
    @Override
    public int newFlags() {
        return publicAccessFlags;
    }

    @Override
    public void setNewFlags(int flags) {
        publicAccessFlags = flags;
    }

    @Override
    public void showProgress() {
        showLoading();
    }

    @Override
    public void dismissProgress() {
        dismissLoading();
    }

    @Override
    public void onTreated() {
        confirm(null);
    }
}
