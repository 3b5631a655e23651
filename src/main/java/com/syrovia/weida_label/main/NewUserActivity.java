/*
 * A form screen for creating a user. onCreate builds grouped rows for name and password, phone,
 * manager password and, when the login allows public visit, public access. The row objects write
 * their values back through the NewUserHost setters and flag accessors. The Save title option
 * checks the values in turn and then calls createNewUser. Its NewUserCreateCallback drives
 * showProgress, dismissProgress and onTreated on this activity.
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
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.DividerItem;

import java.util.List;

import com.syrovia.weida.main.AccountRows;
import com.syrovia.weida.main.AccountRows.*;

public class NewUserActivity extends DzActivity implements AccountRows.NewUserHost {
	private TextView titleView;
	private DzListView listView;
	private String userExtra;
	String userName;
	String userPhone;
	String userPassword;
	String managerPassword;

	// 如果能使用公共标签，则默认为公共访问
	int permissionType;
	/**
	 * Created on the first showProgressDialog call and then reused for later shows.
	 */
	private Dialog progressDialog;

	final void dismissDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	private void initViews() {
		titleView = findViewById(R.id.title_mainname);
		listView = findViewById(R.id.new_user_listview);
	}

	/**
	 * 判断用户名和手机号是否都未被使用
	 */
	private boolean isUserUnique() {
		boolean ret = true;
		// A null list means there is nothing to clash with, so the new user counts as unique.
		List<User.UserInfo> users = UserManager.sUserManager.getUserInfos().items;
		if (users == null)
			return ret;

		for (User.UserInfo user : users) {
			// The loop does not stop at a match; any clash on name or phone leaves ret false.
			if (StringUtils.equalsNullable(userName, user.username))
				ret = false;
			// A phone clash counts only when at least one side is non-empty. An empty phone and a
			// null stored phone are skipped, so two users without phones never clash.
			if (!(StringUtils.isEmpty(userPhone) && StringUtils.isEmpty(user.userPhone))
					&& StringUtils.equalsNullable(userPhone, user.userPhone)) ret = false;
		}

		return ret;
	}

	private void initTitle(){
		titleView.setText(DzConfig.getString(R.string.linfo_new_user));
		setTitleOption(R.string.str_save);
	}

	private void initDefaults(){
		// The password row is built from this value, so the form opens with a default that the
		// user can overwrite through setPassword.
		userPassword = "123456";
		// 如果能使用公共标签，则默认为公共访问
		if (LoginManager.getLoginResult().hasPublicVisit())
			permissionType = 0;
			// 否则，为私有访问
		else
			permissionType = 1;
	}

	/**
	 * Rows are created with the field values current at this moment, and they appear in the order
	 * of these calls.
	 */
	private void setupList(){
		ItemsBuilder itemsBuilder = new ItemsBuilder();

		addUserNameItems(itemsBuilder);
		addPhoneItem(itemsBuilder);
		addManagerPasswordItem(itemsBuilder);
		addPublicAccessItem(itemsBuilder);

		listView.setAdapter(itemsBuilder.build());
	}

	/**
	 * initDefaults must come first, because setupList builds the password and public-access rows
	 * from userPassword and permissionType.
	 */
	private void initPage() {
		initDefaults();
		initTitle();
		setupList();
	}

	final void showProgressDialog() {
		// Nothing is shown once the activity is finishing. The dialog is created once, with an
		// empty message.
		if (!isFinishing()) {
			if (progressDialog == null)
				progressDialog = DialogHelper.createLoadingDialog(this, "");

			progressDialog.show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_new_user);

		initViews();
		initPage();
	}

	@Override
	public void onTitleOptionClick(View v) {
		// An empty name is ignored without a toast.
		if (StringUtils.isEmpty(userName)) return;
		//判断用户名，手机号不重复
		if (!isUserUnique())
			ToastUtils.show(DzConfig.getString(R.string.tip_duplicate_username_phone));
		else if (StringUtils.isEmpty(userPassword.trim()))
			ToastUtils.show(DzConfig.getString(R.string.tip_password_can_not_empty));
		else {
			// The new user is created under the current login's ID. Both passwords pass through
			// StringUtils.appendAt before they are sent.
			UserManager.sUserManager.createNewUser(LoginManager.getLoginResult().loginID, userName, userPhone, userExtra,
					StringUtils.appendAt(userPassword), StringUtils.appendAt(managerPassword), permissionType, new NewUserCreateCallback(this));
		}
	}

	public static void launch(Context activity, ResultCallback callback) {
		launchActivity(NewUserActivity.class, activity, callback);
	}

	/**
	 * 添加是否是公共访问权限
	 */
	private void addPublicAccessItem(ItemsBuilder itemsBuilder) {
		if(LoginManager.getLoginResult().hasPublicVisit()) {
			itemsBuilder.beginGroup();
			// The box is checked when bit 0 of permissionType is clear, so the default 0 (public
			// visit allowed) shows checked.
			itemsBuilder.add(new NewUserPublicAccessItem(this, null, R.string.str_allow_public_access,
					(permissionType & 1) == 0, true, true));
			itemsBuilder.endGroupWithHint(DzConfig.getString(R.string.hint_allow_public_visit_1));
		}
	}

	/**
	 * 添加用户手机号
	 */
	private void addPhoneItem(ItemsBuilder itemsBuilder) {
		itemsBuilder.beginGroup();
		itemsBuilder.add(new NewUserPhoneItem(this, null, DzConfig.getString(R.string.linfo_user_phone), userPhone, true, true));
		itemsBuilder.endGroupWithHint(DzConfig.getString(R.string.tip_phone_of_login));
	}

	/**
	 * 添加用户名和密码
	 */
	private void addUserNameItems(ItemsBuilder itemsBuilder) {
		itemsBuilder.beginGroup();
		itemsBuilder.add(new NewUserNameItem(this, null, DzConfig.getString(R.string.linfo_user_name), userName, true, true));
		itemsBuilder.add(new DividerItem());
		itemsBuilder.add(new NewUserPasswordItem(this, null, DzConfig.getString(R.string.linfo_user_password), userPassword, true, true));
		itemsBuilder.endGroup();
	}

	/**
	 * 添加管理员密码
	 */
	private void addManagerPasswordItem(ItemsBuilder itemsBuilder) {
		itemsBuilder.beginGroup();
		itemsBuilder.add(new NewUserManagerPasswordItem(this, null, DzConfig.getString(R.string.linfo_manager_password), managerPassword, true, true));
		itemsBuilder.endGroupWithHint(DzConfig.getString(R.string.tip_as_manager));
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
	 * Lets the rows read and replace permissionType, the value sent as the permission argument of
	 * createNewUser.
	 */
	@Override
	public int newFlags() {
		return permissionType;
	}

	@Override
	public void setNewFlags(int flags) {
		permissionType = flags;
	}

	@Override
	public void showProgress() {
		showProgressDialog();
	}

	@Override
	public void dismissProgress() {
		dismissDialog();
	}

	/**
	 * Called through the host interface when creation is handled; it reports back with confirm and
	 * no result object.
	 */
	@Override
	public void onTreated() {
		confirm(null);
	}
}
