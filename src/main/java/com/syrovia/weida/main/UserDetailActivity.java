/*
 * Shows and edits one user of the logged-in account, found by the name passed to start(). loadUser
 * looks up that user and takes its phone and flags, and buildItems lays out sections for
 * templates, name and phone, public access, the two passwords and deletion. Rows receive this
 * activity as an AccountRows.UserHost and read or change the edited values through its accessors.
 * The save option sends the name and phone to UserManager. onTreated closes the screen once a
 * change is done.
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
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.DividerItem;

import java.util.List;

import com.syrovia.weida.main.AccountRows.*;

public class UserDetailActivity extends DzActivity implements AccountRows.UserHost {
    private TextView titleView;
    private DzListView listView;
    /**
     * Set by start() before launch and by setUserName; being static, it is shared by every
     * instance and outlives this activity.
     */
    static String userName;
    String userNote;
    String userAlias;
    String phone;
    int flag;
    /**
     * The flag word with the public-visit bit flipped, computed in loadUser and changeable through
     * setNewFlags.
     */
    int newFlag;
    User.UserInfo user;
    private Dialog progressDialog;

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_mainname);
        listView = (DzListView) findViewById(R.id.user_detail_listview);
    }

    private void initTitle() {
        titleView.setText(DzConfig.getString(R.string.tip_user_detail));
        setTitleOption(R.string.str_save);
    }

    /**
     * Takes the first user whose username equals userName; when none matches, user stays null and
     * phone, flag and newFlag keep their defaults.
     */
    private void loadUser() {

        final List<User.UserInfo> users = UserManager.sUserManager.getUserInfos().items;
        if (users != null) {
            PDZ:
            for (final User.UserInfo label : users) {
                if (label != null && StringUtils.equalsNullable(label.username, userName)) {
                    user = label;
                    break PDZ;
                }
            }
        }

        if (user != null) {
            phone = user.userPhone;
            flag = user.userFlag;

            // newFlag 为切换公开访问位之后的标志
            if (!user.hasPublicVisit()) {
                // Example: flag 6 without public visit gives 6 | 1 = 7; flag 7 with public visit
                // gives 7 & ~1 = 6.
                newFlag = flag | 1;
            } else {
                newFlag = flag & ~1;
            }
        }
    }

    /**
     * The public-visit section appears only when the login result allows public visit; every other
     * section always appears in this order.
     */
    private void buildItems() {
        final ItemsBuilder ib = new ItemsBuilder();
        addTemplateItem(ib);
        addUserInfoItems(ib);
        addPublicVisitItem(ib);
        addChangePasswordItem(ib);
        addPasswordItem(ib);
        addDeleteItem(ib);
        listView.setAdapter(ib.build());
    }

    private void initData() {
        loadUser();
        initTitle();
        buildItems();
    }

    /**
     * A single dialog is made on first use and then reused; nothing is shown while the activity is
     * finishing.
     */
    public final void showProgress() {
        if (!isFinishing()) {
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoadingDialog(this, "");
            }
            progressDialog.show();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        initViews();
        initData();
    }

    @Override
    public void onTitleOptionClick(final View v) {
        // An empty name is rejected with a toast before any request; a user that loadUser did not
        // find makes the save do nothing.
        if (StringUtils.isEmpty(userName)) {
            ToastUtils.show(DzConfig.getString(R.string.tip_user_can_not_empty));
            return;
        }

        if (user == null) {
            return;
        }

        final String loginID = LoginManager.getLoginResult().loginID;
        final String userID = user.userID;
        final String userName = UserDetailActivity.userName;
        // An empty phone is sent as an empty string; the note sent is always empty and the
        // argument after phone is null.
        if (StringUtils.isEmpty(phone)) {
            phone = "";
        }
        final String userNote = "";
        // The callback is given this activity and the two IDs used for the request.
        UserManager.sUserManager.reviseUserName(loginID, userID, userName, phone, null, userNote, new ReviseUserCallback(this, loginID, userID));
    }

    private void addPasswordItem(final ItemsBuilder ib) {
        ib.beginSection();
        final String desc = user != null && user.hasManagePassword ?
                DzConfig.getString(R.string.tip_has_been_set) : DzConfig.getString(R.string.tip_not_set);

        ib.add(new ManagePasswordItem(this, null, DzConfig.getString(R.string.tip_modify_password_manager), desc, true, true));
        ib.endSection();
    }

    private void addPublicVisitItem(final ItemsBuilder ib) {
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            ib.beginSection();
            // The switch starts on only for a found user who already has public visit.
            final boolean checked = user != null && user.hasPublicVisit();
            final PublicVisitItem item = new PublicVisitItem(this, null, R.string.str_allow_public_access, checked, true, true);
            ib.add(item);
            ib.endSectionWithHint(DzConfig.getString(R.string.hint_allow_public_visit_1));
        }
    }

    private void addUserInfoItems(final ItemsBuilder ib) {
        ib.beginSection();
        ib.add(new UserNameItem(this, null, DzConfig.getString(R.string.linfo_user_name), userName, true, true));
        ib.add(new DividerItem());
        ib.add(new UserPhoneItem(this, null, DzConfig.getString(R.string.linfo_user_phone), phone, true, true));
        ib.endSection();
    }

    private void addTemplateItem(ItemsBuilder ib) {
        ib.beginSection();
        ib.add(new ViewTemplateItem(this, R.string.tip_view_the_user_template, R.color.iOS_darkGary_color, false));
        ib.endSection();
    }

    public static void start(final Context context, final String userName, final DzActivity.ResultCallback listener) {
        UserDetailActivity.userName = userName;
        DzActivity.launch(UserDetailActivity.class, context, listener);
    }

    private void addChangePasswordItem(ItemsBuilder ib) {
        ib.beginSection();
        ib.add(new ChangePasswordItem(this, null, DzConfig.getString(R.string.tip_modify_password_user), null, true, true));
        ib.endSection();
    }

    private void addDeleteItem(final ItemsBuilder ib) {
        ib.beginSection();
        ib.add(new DeleteUserItem(this, R.string.str_delete, R.color.MY_RED_COLOR, false));
        ib.endSection();
    }

    /**
     * These accessors let the rows built in buildItems, which are given this activity, read and
     * change the values being edited.
     */
    @Override
    public User.UserInfo shownUser() {
        return user;
    }

    @Override
    public int flags() {
        return flag;
    }

    @Override
    public int newFlags() {
        return newFlag;
    }

    @Override
    public void setNewFlags(int flags) {
        newFlag = flags;
    }

    @Override
    public void setUserName(String name) {
        // Writes the static field, so it also changes the name onTitleOptionClick sends and the
        // value start() set.
        userName = name;
    }

    @Override
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /** A finished change closes the screen. */
    @Override
    public void onTreated() {
        confirm(null);
    }
}
