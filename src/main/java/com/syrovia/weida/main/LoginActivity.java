/*
 * Shows a cloud login form whose user name field is prefilled from a text file under
 * AppPaths.DATA_DIR, and sends the entered factory, user name and password to LoginManager.
 * onCreate binds the views, fills the texts and registers a handler on LoginManager.piLoginChanged
 * that runs on the main looper; onDestroy removes that same handler. A login click checks the
 * input, shows a loading dialog and starts the login. When the handler gets the login-state
 * message it closes the dialog. If LoginManager then reports a cloud login, it also saves the user
 * name stored at click time and confirms the activity.
 */
package com.syrovia.weida.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.login.LoginManager;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import app.storage.AppPaths;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzSoftInput;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ios.IOSTextView;

public class LoginActivity extends DzActivity {
	/**
	 * Set on each login click and read later by saveLastUserName, so the saved name is the trimmed
	 * one from the last click.
	 */
	private String userName;
	private String lastUserNameFileName = "LastInputUserName.bin";
	EditText factoryInput;
	private EditText userNameInput;
	private EditText passwordInput;
	private IOSTextView loginButton;
	private TextView tipText;
	private Dialog progressDialog;
	private Handler handler;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// the version's own layout: the main program's activity_login holds other field types
		setContentView(R.layout.version_activity_login);
		findViews();
		updateTexts();
		// The handler is kept in a field so onDestroy removes the same instance; it is built on
		// the main looper so its callbacks can touch views.
		LoginManager.piLoginChanged.addHandler((handler = new LoginActivityHandler(this, Looper.getMainLooper())));
	}

	protected void onDestroy() {
		super.onDestroy();
		LoginManager.piLoginChanged.removeHandler(handler);
	}

	private void findViews() {
		factoryInput = (EditText) findViewById(R.id.login_factory);
		userNameInput = (EditText) findViewById(R.id.login_name);
		passwordInput = (EditText) findViewById(R.id.login_password);
		loginButton = (IOSTextView) findViewById(R.id.login_login);
		tipText = (TextView) findViewById(R.id.tip_text);
	}

	/**
	 * Returns the file text when the file exists and an empty string otherwise, so on first use
	 * the user name field starts empty.
	 */
	private String readLastUserName() {
		String tFileName = AppPaths.DATA_DIR + lastUserNameFileName;
		if (FileUtils.isExistingFile(tFileName))
			return FileUtils.readFileText(tFileName);
		else
			return "";
	}

	private void updateTexts() {
		loginButton.setText(R.string.str_login);
		setTitleText(ResourceUtils.getString(R.string.title_login_cloud));
		tipText.setText(ResourceUtils.getString(R.string.tip_how_to_get_password));
		factoryInput.setHint(ResourceUtils.getString(R.string.login_factory_name) + " / " + ResourceUtils.getString(R.string.login_factory_phone));
		userNameInput.setHint(ResourceUtils.getString(R.string.login_user_name) + " / " + ResourceUtils.getString(R.string.login_user_phone));
		// updateTexts also runs on every language change, so this resets the field to the saved
		// name then as well, replacing anything typed.
		userNameInput.setText(readLastUserName());
		passwordInput.setHint(ResourceUtils.getString(R.string.login_password));
	}

	/**
	 * Called from the handler after a cloud login; it writes whatever userName the last click
	 * stored.
	 */
	final void saveLastUserName() {
		FileUtils.saveFileText(AppPaths.DATA_DIR + lastUserNameFileName, userName);
	}

	final void dismissProgress() {
		// The dialog is created lazily in showProgress, so it is null until a login has been
		// started.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	private void showProgress() {
		// No dialog is created or shown once the activity is finishing.
		if (!isFinishing()) {
			if (progressDialog == null) {
				progressDialog = DialogHelper.createLoadingDialog(this, "");
			}
			progressDialog.show();
		}
	}

	public void onLoginClick(View view) {
		String factoryName = null;
		// When the factory field is hidden the factory name stays null, so the login receives null
		// rather than an empty string.
		if (factoryInput.getVisibility() == View.VISIBLE) {
			factoryName = factoryInput.getText().toString().trim();
		}
		userName = userNameInput.getText().toString().trim();
		// Unlike the names, the password is not trimmed, so leading and trailing spaces are kept
		// before it goes through StringUtils.appendAt.
		String password = passwordInput.getText().toString();

		// Only an empty user name is rejected; an empty password still starts a login.
		if (TextUtils.isEmpty(userName)) {
			ToastUtils.show(ResourceUtils.getString(R.string.tip_user_can_not_empty));
			DzSoftInput.showKeyboard(userNameInput);
			return;
		}

		DzSoftInput.hideKeyboard(this);
		showProgress();
		// The result arrives later through piLoginChanged, where LoginActivityHandler closes the
		// progress dialog.
		LoginManager.login(factoryName, userName, StringUtils.appendAt(password));
	}

	public void onTipViewClick(View view) {
		AlertView alertView = new AlertView(null, ResourceUtils.getString(R.string.tip_login_tip_how_to_get_share_service), ResourceUtils.getString(R.string.str_close), null, null, this, AlertView.Style.Alert, null);
		alertView.show();
	}

	public static void start(Context context, DzActivity.ActivityCallback callback) {
		DzActivity.launch(LoginActivity.class, context, callback);
	}

	@Override
	public void onLanguageChanged() {
		super.onLanguageChanged();
		updateTexts();
	}

	/**
	 * On a login state change the progress closes; a successful cloud login saves the user name
	 * and closes the screen.
	 */
	static class LoginActivityHandler extends Handler {
		private final LoginActivity activity;

		LoginActivityHandler(LoginActivity activity, Looper looper) {
			super(looper);
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Other message kinds on the same channel are ignored, and the dialog stays open.
			if (msg.what != LoginManager.WhatLoginState) {
				return;
			}
			activity.dismissProgress();
			// When no cloud login results, the dialog is only closed and the form stays for
			// another try.
			if (LoginManager.isLoginCloud()) {
				activity.saveLastUserName();
				activity.confirm(null);
			}
		}
	}
}
