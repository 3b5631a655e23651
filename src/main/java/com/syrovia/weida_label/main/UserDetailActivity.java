/*
 * Shows and edits one account. start passes the account name through the static userName, and
 * loadUserInfo finds the matching entry in UserManager's user list. buildItems fills the list view
 * with grouped rows from AccountRows. Those rows reach back through the UserHost methods to read
 * the shown user and its flags and to write the pending name, phone and flags. The title option
 * saves the name and phone through UserManager.reviseUserName with a ReviseUserCallback, and
 * onTreated closes the screen.
 */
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

import com.syrovia.weida.main.AccountRows;
import com.syrovia.weida.main.AccountRows.*;

public class UserDetailActivity extends DzActivity implements AccountRows.UserHost {

    private TextView titleView;
    private DzListView listView;
    private Dialog progressDialog;

    String loginID;
    String userID;
    /**
     * Null when no entry matches userName. Saving then does nothing, and the rows fall back to
     * their not-set or unchecked values.
     */
    User.UserInfo userInfo;
    String userPhone;
    int userFlag;
    /**
     * Starts as userFlag with bit 0 inverted, and newFlags reports it to the rows; setNewFlags
     * overwrites it.
     */
    int publicVisitFlag;

    /**
     * Static so start can set it before the activity exists. It is shared by all instances and
     * overwritten by each start call and by setUserName.
     */
    static String userName;
    private void bindViews() {
        this.titleView = (TextView) findViewById(R.id.title_mainname);
        this.listView = (DzListView) findViewById(R.id.user_detail_listview);
    }

    private void setupTitle() {
        this.titleView.setText(DzConfig.getString(R.string.tip_user_detail));
        setTitleOption(R.string.str_save);
    }
    private void loadUserInfo() {
        List<User.UserInfo> users = UserManager.sUserManager.getUserInfos().items;
        if (users != null) {
            for (User.UserInfo user : users) {
                // The first entry whose username matches wins; null entries are skipped.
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
                // Whichever branch runs, bit 0 of userFlag is inverted: 5 becomes 4 in this
                // branch, and 4 becomes 5 in the else branch.
                this.publicVisitFlag = this.userFlag & ~1;
            } else {
                this.publicVisitFlag = this.userFlag | 1;
            }
        }
    }

    /**
     * The group order here sets the on-screen order.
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
        // loadUserInfo must run first, because the title and every row builder read userInfo,
        // userPhone and the flags it sets.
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

        // An empty name only shows a toast; nothing is sent.
        if (StringUtils.isEmpty(userName)) {
            ToastUtils.show(DzConfig.getString(R.string.tip_user_can_not_empty));
        } else if (userInfo == null) {
            return;
        } else {
            String loginID = LoginManager.getLoginResult().loginID;
            String userID = userInfo.userID;
            String userName = UserDetailActivity.userName;
            if (StringUtils.isEmpty(this.userPhone)) {
                // A null or empty phone is sent as an empty string.
                this.userPhone = "";
            }
            String userPhone = this.userPhone;
            // This save always sends an empty password. The callback gets loginID and userID to
            // act on the result.
            String userPassword = "";
            UserManager.sUserManager.reviseUserName(loginID, userID, userName, userPhone, null, userPassword, new ReviseUserCallback(this, loginID, userID));
        }
    }

    public final void showProgress() {
        // No dialog is shown once the activity is finishing.
        if (!this.isFinishing()) {
            // The loading dialog is created once and reused by later calls.
            if (this.progressDialog == null) {
                this.progressDialog = DialogHelper.createLoadingDialog(this, "");
            }

            this.progressDialog.show();
        }
    }

    public final void dismissProgress() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
        }
    }

    private void addPasswordItem(ItemsBuilder builder) {
        builder.beginGroup();
        String value;
        if (userInfo != null && userInfo.hasManagePassword)
            value = DzConfig.getString(R.string.tip_has_been_set);
        else
            value = DzConfig.getString(R.string.tip_not_set);
        builder.addItem(new ManagePasswordItem(this, null, DzConfig.getString(R.string.tip_modify_password_manager), value, true, true));
        builder.endGroup();
    }
    private void addPublicVisitItem(ItemsBuilder builder) {
        // This group is added only when the login result reports public visit; otherwise the list
        // has no such row.
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            builder.beginGroup();
            // The checkbox reflects the user's current public-visit state and is unchecked when no
            // user was found.
            boolean check = userInfo != null && userInfo.hasPublicVisit();
            builder.addItem(new PublicVisitItem(this, null, R.string.str_allow_public_access, check, true, true));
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
        builder.addItem(new ChangePasswordItem(this, null, DzConfig.getString(R.string.tip_modify_password_user), null, true, true));
        builder.endGroup();
    }

    private void addDeleteItem(ItemsBuilder builder) {
        builder.beginGroup();
        builder.addItem(new DeleteUserItem(this, R.string.main_func_delete, R.color.MY_RED_COLOR, false));
        builder.endGroup();
    }

    public static void start(Context callingContext, String name,
                             ResultCallback result) {
        // Set before launch so the new instance's onCreate can read it.
        userName = name;
        launch(UserDetailActivity.class, callingContext, result);
    }

    @Override
    public User.UserInfo shownUser() {
        return userInfo;
    }

    @Override
    public int flags() {
        return userFlag;
    }

    @Override
    public int newFlags() {
        // Reports the pending flag word, which differs from flags() in bit 0 until a row calls
        // setNewFlags.
        return publicVisitFlag;
    }

    @Override
    public void setNewFlags(int flags) {
        publicVisitFlag = flags;
    }

    @Override
    public void setUserName(String name) {
        userName = name;
    }

    @Override
    public void setPhone(String phone) {
        userPhone = phone;
    }

    /** A finished change closes the screen. */
    @Override
    public void onTreated() {
        // Hands confirm a null result.
        confirm(null);
    }
}
