/*
 * Shows the account screen after a cloud login, with rows that depend on the login type
 * LoginManager reports. loadLoginTitle maps that type to a title and a permission key. onCreate
 * snapshots the login status and starts another login with the stored password, then builds the
 * title and list. Each add method checks permissionKey and adds its group only for matching types,
 * in the order buildItems calls them. The activity acts as the AccountRows.LoginHost: it gives
 * rows the stored password, opens the new-user and user-detail screens, and rebuilds everything in
 * onTreated. The title option logs out and closes the screen.
 */
package com.syrovia.weida.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.Login;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.user.User.UserInfo;
import com.syrovia.cloud.user.UserManager;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.weida.view.TextValueItem;

import java.util.ArrayList;
import java.util.List;

import com.syrovia.weida.main.AccountRows.*;

public class LoginInfoActivity extends DzActivity implements AccountRows.LoginHost {

	/**
	 * A snapshot taken in onCreate; loginPassword hands its input password to the rows.
	 */
	Login.LoginStatus loginStatus;
	protected Handler handler;
	private DzListView listView;
	private TextView titleView;

	private Dialog progressDialog;
	private String permissionKey;
	private String titleText;
	/**
	 * In this class these four keys are only compared with permissionKey to choose which row
	 * groups to show.
	 */
	private final String factoryPasswordKey = "WD_IS_LOGIN_CLOUD_BY_FACTORY_PSW";
	private final String managerPasswordKey = "WD_IS_LOGIN_CLOUD_USER_BY_MANAGER_PSW";
	private final String normalPasswordKey = "WD_IS_LOGIN_CLOUD_USER_BY_NORMAL_PSW";
	private final String openWithUsersKey = "WD_IS_LOGIN_CLOUD_OPEN_WITH_USERS";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the version's own layout: the main program's activity_login_info holds another list
		setContentView(R.layout.version_activity_login_info);
		this.loginStatus = LoginManager.getLoginStatus();

		UserInfo tInfo = LoginManager.getLoginResult();
		// With no user name in the last result, the login is repeated with no factory and the
		// factory name in the user name slot; otherwise both the factory and the user name are
		// passed.
		if (StringUtils.isEmpty(tInfo.username)) {
			LoginManager.login(null, LoginManager.getLoginResult().factoryName, loginStatus.inputPassword, true);
		} else {
			LoginManager.login(loginStatus.loginResult.factoryName, tInfo.username, loginStatus.inputPassword, true);
		}
		// Views are bound before initData, which writes into titleView and listView.
		findViews();
		initData();
		// Kept in a field so onDestroy removes the same instance.
		LoginManager.piLoginChanged.addHandler((handler = new LoginInfoHandler(this)));
	}

	protected void onDestroy() {
		super.onDestroy();
		LoginManager.piLoginChanged.removeHandler(handler);
	}

	/**
	 * Order matters: loadLoginTitle sets titleText and permissionKey, which updateTitle and every
	 * add method read.
	 */
	protected void initData() {
		loadLoginTitle();
		updateTitle();
		buildItems();
	}

	public final void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public final void showProgress() {
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = DialogHelper.createLoadingDialog(this, "");
			}
			progressDialog.show();
		}
	}

	private void findViews() {
		titleView = (TextView) findViewById(R.id.title_mainname);
		listView = (DzListView) findViewById(R.id.user_info_listview);
	}

	private void updateTitle() {
		titleView.setText(titleText);
		// The title option becomes the logout button, handled by onTitleOptionClick.
		super.setTitleOption(R.string.str_logout);
	}

	private void loadLoginTitle() {
		// Types 1 and 2 get the factory view, 3 the manager view, 4 the normal user view, and 5
		// and 6 public access. Any other value leaves the title and key empty, so no group is
		// added. For example, type 3 gives the manager title and managerPasswordKey, so only the
		// user info and change-user-password groups appear.
		int loginType = LoginManager.getLoginType();
		String bname = DzConfig.getString(R.string.str_anthority) + "(";
		switch (loginType) {
		case 1:
		case 2:
			titleText = bname + DzConfig.getString(R.string.str_factory) + ")";
			permissionKey = factoryPasswordKey;
			break;
		case 3:
			titleText = bname + DzConfig.getString(R.string.str_manager) + ")";
			permissionKey = managerPasswordKey;
			break;
		case 4:
			titleText = bname + DzConfig.getString(R.string.str_normal_user) + ")";
			permissionKey = normalPasswordKey;
			break;
		case 5:
		case 6:
			titleText = bname + DzConfig.getString(R.string.str_public_access) + ")";
			permissionKey = openWithUsersKey;
			break;
		default:
			titleText = "";
			permissionKey = "";
			break;
		}
	}

	/**
	 * For the factory key the groups come in this order: template tip, factory info, public
	 * access, change factory password, new user with search, then the user list. Normal users get
	 * only user info, and public access gets only the public user list.
	 */
	final void buildItems() {
		ItemsBuilder tBuilder = new ItemsBuilder();

		addFactoryTemplateItem(tBuilder);
		addFactoryInfoItems(tBuilder);
		addPublicAccessItems(tBuilder);
		addChangeFactoryPasswordItem(tBuilder);
		addUserInfoItems(tBuilder);
		addChangeUserPasswordItem(tBuilder);
		addNewUserItems(tBuilder);
		addUserItems(tBuilder);
		addPublicUserItems(tBuilder);

		listView.setAdapter(tBuilder.createAdapter());
	}

	private void addChangeFactoryPasswordItem(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, factoryPasswordKey)) {
			return;
		}
		tBuilder.beginGroup();
		tBuilder.addItem(new ChangeFactoryPasswordItem(this, null, DzConfig.getString(R.string.linfo_change_factory_password), null, true, true));
		tBuilder.endGroup();
	}

	private void addFactoryInfoItems(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, factoryPasswordKey)) {
			return;
		}
		tBuilder.beginGroup();
		tBuilder.addItem(new TextValueItem(null, R.string.str_name_of_factory, LoginManager.getLoginResult().factoryName, false, true));
		tBuilder.addItem(new DividerItem());
		tBuilder.addItem(new TextValueItem(null, R.string.str_phone_of_factory, LoginManager.getLoginResult().factoryPhone, false, true));
		tBuilder.endGroup();
	}

	private void addFactoryTemplateItem(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, factoryPasswordKey)) {
			return;
		}
		tBuilder.beginGroup();
		tBuilder.add(new FactoryTemplateTipItem(this, R.string.tip_factory_all_template, R.color.iOS_darkGary_color, false));
		tBuilder.endGroup();
	}

	private void addChangeUserPasswordItem(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, managerPasswordKey)) {
			return;
		}
		tBuilder.beginGroup();
		tBuilder.addItem(new ChangeUserPasswordItem(this, null, DzConfig.getString(R.string.linfo_change_user_password), null, true, true));
		tBuilder.endGroup();
	}

	private void addUserInfoItems(ItemsBuilder tBuilder) {
		// Shown for both normal users and managers.
		if (!StringUtils.equalsNullable(permissionKey, normalPasswordKey) && !StringUtils.equalsNullable(permissionKey, managerPasswordKey)) {
			return;
		}
		tBuilder.beginGroup();
		tBuilder.addItem(new TextValueItem(null, DzConfig.getString(R.string.linfo_user_name), LoginManager.getLoginResult().username, false, true));
		tBuilder.addItem(new DividerItem());
		tBuilder.addItem(new TextValueItem(null, DzConfig.getString(R.string.linfo_user_phone), LoginManager.getLoginResult().userPhone, false, true));
		tBuilder.endGroup();
	}

	private void addNewUserItems(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, factoryPasswordKey)) {
			return;
		}
		tBuilder.beginGroup();
		tBuilder.addItem(new NewUserItem(this, null, DzConfig.getString(R.string.linfo_new_user), null, true, true));
		tBuilder.addItem(new DividerItem());
		// The search row shows the user count as text, or 0 when the manager has no list.
		List<UserInfo> users = UserManager.sUserManager.getUserInfos().items;
		tBuilder.addItem(new SearchUserItem(this, null, DzConfig.getString(R.string.str_search_user), "" + (users == null ? 0 : users.size()), true, true));
		tBuilder.endGroup();
	}

	private void addUserItems(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, factoryPasswordKey)) {
			return;
		}

		// An empty or missing list adds no group at all, not even an empty one.
		List<UserInfo> items = UserManager.sUserManager.getUserInfos().items;
		if (items == null || items.isEmpty()) {
			return;
		}

		tBuilder.beginGroup();
		for (int i = 0; i < items.size(); i++) {
			UserInfo tUser = items.get(i);
			if (tUser == null)
				return;
			String message = "";
			// The public-access note shows only when the factory itself allows public visits and
			// this user does too.
			if (LoginManager.getLoginResult().hasPublicVisit() && tUser.hasPublicVisit()) {
				message = DzConfig.getString(R.string.str_allow_public_access);
			}
			tBuilder.addItem(new UserListItem(this, null, tUser.username, message, true, true));
			// Dividers go only between rows, so three users give three rows and two dividers.
			if (i < items.size() - 1) {
				tBuilder.addItem(new DividerItem());
			}
		}
		tBuilder.endGroup();
	}

	private void addPublicAccessItems(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, factoryPasswordKey)) {
			return;
		}
		tBuilder.beginGroup();
		tBuilder.addItem(new PublicAccessItem(this, null, R.string.str_allow_public_access, LoginManager.getLoginResult().hasPublicVisit(), true, true));
		// The default access user row appears only while public access is on.
		if (LoginManager.getLoginResult().hasPublicVisit()) {
			tBuilder.addItem(new DividerItem());
			// The not-specified text stays unless the default user's ID is found in the list and
			// that user allows public visits.
			String userName = DzConfig.getString(R.string.tip_not_specified);
			if (!StringUtils.isEmpty(LoginManager.getLoginResult().defaultUser)) {
				UserInfo user = findUserById(LoginManager.getLoginResult().defaultUser);
				if (user != null && user.hasPublicVisit()) {
					userName = user.username;
				}
			}
			tBuilder.addItem(new DefaultAccessUserItem(this, null, DzConfig.getString(R.string.str_default_access_user), userName, true, true));
		}
		// Unlike the other groups, this one closes with a footer tip.
		tBuilder.endGroupWithFooter(R.string.tip_login_tip_how_to_get_share_service_two);
	}

	private void addPublicUserItems(ItemsBuilder tBuilder) {
		if (!StringUtils.equalsNullable(permissionKey, openWithUsersKey)) {
			return;
		}

		List<UserInfo> items = UserManager.sUserManager.getUserInfos().items;
		if (items == null || items.isEmpty()) {
			return;
		}
		// Only non-null users with public visit are kept, so the dividers below fall only between
		// rows that are shown.
		List<UserInfo> tUserInfos = new ArrayList<>();
		for (UserInfo tUser : items) {
			if (tUser != null && tUser.hasPublicVisit()) {
				tUserInfos.add(tUser);
			}
		}
		tBuilder.beginGroup();
		for (int i = 0; i < tUserInfos.size(); i++) {
			UserInfo user = tUserInfos.get(i);
			tBuilder.addItem(new PublicUserItem(this, user));
			if (i < tUserInfos.size() - 1) {
				tBuilder.addItem(new DividerItem());
			}
		}
		tBuilder.endGroup();
	}

	/**
	 * A linear search by userID that returns null for an empty ID, a missing list or no match; if
	 * IDs repeat, the first match wins.
	 */
	private UserInfo findUserById(String userId) {
		if (StringUtils.isEmpty(userId)) {
			return null;
		}
		List<UserInfo> items = UserManager.sUserManager.getUserInfos().items;
		if (items != null && items.size() > 0) {
			for (UserInfo user : items) {
				if (user != null && StringUtils.equalsNullable(user.userID, userId)) {
					return user;
				}
			}
		}
		return null;
	}

	@Override
	public void onTitleOptionClick(View view) {
		super.onTitleOptionClick(view);
		// Logout runs before finish, so a LogoutListener that checks isLoginCloud when the screen
		// closes sees the logged-out state.
		LoginManager.logout();
		finish();
	}

	/**
	 * Told when the user logs out on this screen (the screen then closes).
	 */
	public static class LogoutListener extends DzActivity.ResultCallback {
		/**
		 * Empty here; a subclass overrides it to react to the logout.
		 */
		public void onLoggedOut() {
		}

		@Override
		public void onCancel(android.app.Activity activity) {
			if (!LoginManager.isLoginCloud()) {
				onLoggedOut();
			}
		}
	}

	public static void start(Context context, DzActivity.ActivityCallback callback) {
		DzActivity.launch(LoginInfoActivity.class, context, callback);
	}

	@Override
	public String loginPassword() {
		// Null when no status snapshot exists.
		return loginStatus == null ? null : loginStatus.inputPassword;
	}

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
		// Rebuilds the title, permission key and rows together, since the login type or user list
		// may have changed.
		initData();
	}
}
