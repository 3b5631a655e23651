/*
 * Shows the signed-in account's permission as the screen title and fills one list with the row
 * groups that permission allows, with a logout action in the title bar. onCreate signs in again
 * with the stored password, binds the views and calls initContent, which turns LoginManager's
 * login type into a permission key (loginKind), writes the title and rebuilds every row group
 * through ItemsBuilder. Each add*Items method returns early unless loginKind matches its key, so
 * the key alone decides which groups appear. Rows from AccountRows call back through the LoginHost
 * methods, and onTreated repeats initContent after a change.
 */
package com.syrovia.weida_label.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.weida_label.view.MenuTextItem;

import java.util.ArrayList;
import java.util.List;

import com.syrovia.weida.main.AccountRows;
import com.syrovia.weida.main.AccountRows.*;

/**
 * 功能介绍：登录信息页面
 */
public class LoginInfoActivity extends DzActivity implements AccountRows.LoginHost {

    private TextView titleView;//主标题
    private DzListView listView;//列表

    // 代表登录后，所有权限的key： 代表所有工厂权限
    private final String factoryPswKey = "WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW";
    // 代表登录后，权限 ：管理员账号
    private final String managerPswKey = "WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW";
    // 代表登录后，权限 ：普通账号
    private final String normalPswKey = "WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW";
    // 代表登录后，权限 ：开放共享
    private final String openWithUsersKey = "WD_IS_LOGIN_CLOUD_OPEN_WITH_USERS";

    /**
     * Built by resolveLoginKind as the authority text with the permission name in parentheses;
     * empty for an unrecognised login type.
     */
    private String title;//标题
    /**
     * Holds one of the four key constants, or "" for an unrecognised login type; the add*Items
     * methods compare it with equalsNullable, and "" matches none of them, so the list is then
     * empty.
     */
    private String loginKind;//登录权限

    protected Handler handler;
    private Dialog progressDialog;//加载
    /**
     * Taken once in onCreate; its inputPassword is reused to sign in again and is handed to rows
     * through loginPassword.
     */
    Login.LoginStatus loginStatus; //登录状态

    /**
     * 加载弹窗
     */
    public final void showProgress() {
        // A dialog shown on a finishing activity has no usable window, so the call is skipped
        // then.
        if (!isFinishing()) {
            // Created on the first call and reused on later ones.
            if (progressDialog == null) {
                progressDialog = DialogHelper.createLoadingDialog(this, "");
            }
            progressDialog.show();
        }
    }

    /**
     * 加载弹窗
     */
    public final void dismissProgress() {
        // Does nothing when showProgress has never created the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 初始化控件
     */
    private void findViews() {
        // Must run before initContent, since bindTitle and buildItems write into these views.
        titleView = (TextView) findViewById(R.id.title_mainname);
        listView = (DzListView) findViewById(R.id.user_info_listview);
    }

    /**
     * 绑定标题
     */
    private void bindTitle() {
        titleView.setText(title);
        // The title option is the logout entry handled by onTitleOptionClick.
        setTitleOption(R.string.str_logout);
    }

    /**
     * 获取登录信息，通用登录方式询问
     */
    private void resolveLoginKind() {
        // 解析登录方式：1、2 工厂；3 管理员；4 普通用户；5、6 开放共享
        int logintype = LoginManager.getLoginType();
        // Example: login type 3 gives the authority text, "(", the manager text and ")", with
        // managerPswKey as the kind.
        String loginTitle = DzConfig.getString(R.string.str_anthority) + "(";
        String loginPreKey = "";
        if (logintype == 1
                || logintype == 2) {
            loginTitle += DzConfig.getString(R.string.str_factory);
            loginPreKey = factoryPswKey;
        } else if (logintype == 3) {
            loginTitle += DzConfig.getString(R.string.str_manager);
            loginPreKey = managerPswKey;
        } else if (logintype == 4) {
            loginTitle += DzConfig.getString(R.string.str_normal_user);
            loginPreKey = normalPswKey;
        } else if (logintype == 5
                || logintype == 6) {
            loginTitle += DzConfig.getString(R.string.str_public_access);
            loginPreKey = openWithUsersKey;
        } else {
            // Types outside 1 to 6 leave both fields empty and never add the closing parenthesis.
            title = "";
            loginKind = "";
            return;
        }
        loginTitle += ")";
        title = loginTitle;
        loginKind = loginPreKey;
    }

    /**
     * 构建界面，使用listview
     */
    final void buildItems() {

        // The call order below is the order of groups on screen: the factory kind gets the
        // template tip, factory info, public access, factory password, new user and user list
        // groups; the manager kind gets user info and user password; the normal kind gets user
        // info only; the open kind gets the public users.
        ItemsBuilder mit = new ItemsBuilder();

        // 工厂和管理员
        addFactoryTemplateItem(mit);
        addFactoryInfoItems(mit);
        addPublicAccessItems(mit);
        addChangeFactoryPasswordItem(mit);
        addUserInfoItems(mit);
        addChangeUserPasswordItem(mit);
        addNewUserItems(mit);
        addUserListItems(mit);

        // 开放共享模式
        addPublicUserItems(mit);

        // A fresh builder and a new adapter replace the previous rows, which is what lets
        // onTreated rebuild the list instead of appending to it.
        listView.setAdapter(mit.createAdapter());
    }

    /**
     * 获取登录信息，内容
     */
    protected void initContent() {
        // Order matters: bindTitle and buildItems read the title and loginKind that
        // resolveLoginKind sets.
        resolveLoginKind();
        bindTitle();
        buildItems();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the version's own layout: the main program's activity_login_info holds another list
        setContentView(R.layout.version_activity_login_info);
        loginStatus = LoginManager.getLoginStatus();
        User.UserInfo info = LoginManager.getLoginResult();
        // With an empty user name the first argument is null and the factory name moves to the
        // second place; otherwise the factory name and the user name are passed. Both calls reuse
        // the stored input password and pass true.
        if (StringUtils.isEmpty(info.username)) {
            LoginManager.login(null, LoginManager.getLoginResult().factoryName, loginStatus.inputPassword, true);
        } else {
            LoginManager.login(loginStatus.loginResult.factoryName, info.username, loginStatus.inputPassword, true);
        }
        this.findViews();
        this.initContent();
        // The handler is kept in the field so onDestroy can remove this same instance from
        // piLoginChanged.
        LoginManager.piLoginChanged.addHandler(handler = new LoginInfoHandler(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.piLoginChanged.removeHandler(handler);
    }

    @Override
    public void onTitleOptionClick(View v) {
        super.onTitleOptionClick(v);
        LoginManager.logout();
        finish();
    }

    /**
     * 启动
     *
     * @param context  来源页面
     * @param listener 结果回调
     */
    public static void start(Context context, ResultCallback listener) {
        // Opens through DzActivity.launch so the listener receives this screen's result.
        DzActivity.launch(LoginInfoActivity.class, context, listener);
    }

    /**
     * 新建用户权限
     */
    private void addNewUserItems(ItemsBuilder mit) {
        // 用户权限中不显示
        if (!StringUtils.equalsNullable(loginKind, factoryPswKey)) {
            // Only the factory kind can create or search users.
            return;
        }
        mit.beginGroup();
        // 新建用户
        mit.add(new NewUserItem(this, null, DzConfig.getString(R.string.linfo_new_user), null, true, true));
        mit.add(new DividerItem());
        // 搜索用户
        List<User.UserInfo> users = UserManager.sUserManager.getUserInfos().items;
        // The search row's value is the user count as text, e.g. three users give "3"; a null list
        // gives "0".
        mit.add(new SearchUserItem(this, null, DzConfig.getString(R.string.str_search_user), (users == null ? 0 : users.size()) + "", true, true));
        mit.endGroup();
    }

    /**
     * 用户列表显示
     */
    private void addUserListItems(ItemsBuilder mit) {
        // 代表所有工厂权限的管理员账号当前显示
        if (!StringUtils.equalsNullable(loginKind, factoryPswKey)) {
            return;
        }
        // Names come from UserManager's user list, the same list the search row counts.
        List<User.UserInfo> items = UserManager.sUserManager.getUserInfos().items;
        if (items != null) {
            if (!items.isEmpty()) {
                // 显示用户列表
                mit.beginGroup();
                for (int i = 0; i < items.size(); i++) {
                    User.UserInfo userInfo = items.get(i);
                    if (userInfo == null)
                        return;
                    // 是否显示共享项目
                    String accessNote = "";
                    // The note appears only when both the signed-in account and this user allow
                    // public visits.
                    if (LoginManager.getLoginResult().hasPublicVisit() && userInfo.hasPublicVisit()) {
                        accessNote = DzConfig.getString(R.string.str_allow_public_access);
                    }
                    // 判断是否为用户组，如果是则显示用户组名称，否则显示用户名
                    String groupName = userInfo.groupNameF; // 用户组名
                    // A non-empty group name is shown in place of the user name.
                    String uName = StringUtils.isEmpty(groupName) ? userInfo.username : groupName;
                    mit.add(new UserListItem(this, null, uName, accessNote, true, true));
                    // Dividers go only between rows: n users give n−1 dividers.
                    if (i + 1 < items.size()) {
                        mit.add(new DividerItem());
                    }
                }
                mit.endGroup();
            }
        }
    }

    /**
     * 工厂信息：管理员权限，value分别是公司名字+手机号码
     */
    private void addFactoryInfoItems(ItemsBuilder mit) {
        // 代表所有工厂权限的管理员账号当前显示
        if (!StringUtils.equalsNullable(loginKind, factoryPswKey)) {
            return;
        }
        mit.beginGroup();
        // 工厂名字
        mit.add(new MenuTextItem(null, R.string.str_name_of_factory, LoginManager.getLoginResult().factoryName, false, true));
        mit.add(new DividerItem());
        // 工厂手机号
        mit.add(new MenuTextItem(null, R.string.str_phone_of_factory, LoginManager.getLoginResult().factoryPhone, false, true));
        mit.endGroup();
    }

    /**
     * 工厂模板：代表所有工厂权限的管理员账号当前显示
     */
    private void addFactoryTemplateItem(ItemsBuilder mit) {
        // 代表所有工厂权限的管理员账号当前显示
        if (!StringUtils.equalsNullable(loginKind, factoryPswKey)) {
            return;
        }
        // The tip is added as the header of its own group rather than as a row.
        mit.beginGroup();
        // 管理工厂模板设置
        mit.addHeader(new FactoryTemplateTipItem(this, R.string.tip_factory_all_template, R.color.iOS_darkGary_color, false));
        mit.endGroup();
    }

    /**
     * 修改用户密码：管理员权限
     */
    private void addChangeUserPasswordItem(ItemsBuilder mit) {
        // 管理员权限当前显示
        if (!StringUtils.equalsNullable(loginKind, managerPswKey)) {
            return;
        }
        mit.beginGroup();
        // 修改子用户密码
        mit.add(new ChangeUserPasswordItem(this, null, DzConfig.getString(R.string.linfo_change_user_password), null, true, true));
        mit.endGroup();
    }

    /**
     * 修改工厂登录密码
     */
    private void addChangeFactoryPasswordItem(ItemsBuilder mit) {
        // 工厂权限当前显示
        if (!StringUtils.equalsNullable(loginKind, factoryPswKey)) {
            return;
        }
        mit.beginGroup();
        // 修改工厂密码
        mit.add(new ChangeFactoryPasswordItem(this, null, DzConfig.getString(R.string.linfo_change_factory_password), null, true, true));
        mit.endGroup();
    }


    /**
     * 用户信息：管理员权限和普通权限，value内容分别是用户名和手机号
     */
    private void addUserInfoItems(ItemsBuilder mit) {
        // User info shows for both the manager and the normal kinds; the factory kind has its own
        // factory info group instead.
        if (!(StringUtils.equalsNullable(loginKind, normalPswKey) || StringUtils.equalsNullable(loginKind, managerPswKey))) {
            return;
        }
        mit.beginGroup();
        mit.add(new MenuTextItem(null, DzConfig.getString(R.string.linfo_user_name), LoginManager.getLoginResult().username, false, true));
        mit.add(new DividerItem());
        mit.add(new MenuTextItem(null, DzConfig.getString(R.string.linfo_user_phone), LoginManager.getLoginResult().userPhone, false, true));
        mit.endGroup();
    }

    /**
     * 权限开关：代表所有工厂权限，关闭则底下的默认访问用户项隐藏；
     */
    private void addPublicAccessItems(ItemsBuilder mit) {

        // 代表所有工厂权限的管理员账号当前显示
        if (!StringUtils.equalsNullable(loginKind, factoryPswKey)) {
            return;
        }
        mit.beginGroup();
        // The switch starts from the login result's current public visit flag.
        mit.add(new PublicAccessItem(this, null, R.string.str_allow_public_access, LoginManager.getLoginResult().hasPublicVisit(), true, true));
        // The default user row exists only while public visits are on, so with the switch off it
        // is absent after the list is rebuilt.
        if (LoginManager.getLoginResult().hasPublicVisit()) {
            mit.add(new DividerItem());
            // 默认访问用户
            String defaultUsrName = DzConfig.getString(R.string.tip_not_specified);
            if (!StringUtils.isEmpty(LoginManager.getLoginResult().defaultUser)) {
                // getUserNameById returns null when no user has this id, so the row value is then
                // null rather than the not-specified text.
                defaultUsrName = getUserNameById(LoginManager.getLoginResult().defaultUser);
            }
            mit.add(new DefaultAccessUserItem(this, null, DzConfig.getString(R.string.str_default_access_user), defaultUsrName, true, true));
        }
        // 功能提示
        mit.endGroupWithFooter(R.string.tip_login_tip_how_to_get_share_service_two);
    }


    /**
     * 公开用户的账号分享列表：显示多个用户
     */
    private void addPublicUserItems(ItemsBuilder mit) {
        // 开放共享权限当前显示
        if (!StringUtils.equalsNullable(loginKind, openWithUsersKey)) {
            return;
        }
        List<User.UserInfo> items = UserManager.sUserManager.getUserInfos().items;
        if (items != null) {
            if (!items.isEmpty()) {
                // 过滤出来允许用户共享的数据
                List<User.UserInfo> list = new ArrayList<>();
                // Null entries and users without public visits are left out; a non-empty list with
                // none allowed still produces an empty group.
                for (User.UserInfo i : items) {
                    if (i != null && i.hasPublicVisit()) {
                        list.add(i);
                    }
                }
                mit.beginGroup();
                for (int i = 0; i < list.size(); i++) {
                    // Each row gets the whole user object, unlike the user list, which passes only
                    // a name.
                    PublicUserItem item = new PublicUserItem(this, list.get(i));
                    mit.add(item);
                    if (i + 1 < list.size()) {
                        mit.add(new DividerItem());
                    }
                }
                mit.endGroup();
            }
        }
    }

    /**
     * 根据用户id查询用户名
     */
    private String getUserNameById(String id) {
        // Null or empty ids return null without scanning.
        if (StringUtils.isEmpty(id))
            return null;
        List<User.UserInfo> items = UserManager.sUserManager.getUserInfos().items;
        if (items != null) {
            if (items.size() > 0) {
                // Returns the name of the first user whose userID matches; null entries are
                // skipped.
                for (User.UserInfo i : items) {
                    if (i == null)
                        continue;
                    else if (StringUtils.equalsNullable(i.userID, id)) {
                        return i.username;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String loginPassword() {
        // Null when no login status was stored in onCreate.
        return loginStatus == null ? null : loginStatus.inputPassword;
    }

    /**
     * Called by AccountRows rows through LoginHost; both openers pass no result callback.
     */
    @Override
    public void openNewUser() {
        NewUserActivity.launch(this, null);
    }

    @Override
    public void openUser(String userName) {
        UserDetailActivity.start(this, userName, null);
    }

    /** A change on the cloud reloads the rows. */
    @Override
    public void onTreated() {
        // Re-reads the login type as well, so a permission change also updates the title.
        initContent();
    }
}
