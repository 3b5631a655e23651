/*
 * Runs the splash screen: it compares a value built from configured names with a stored key, sets
 * test mode from a data file and registers a startup handler before the base class starts its
 * permission flow. Granted and denied permissions both lead to startupChecks. That method opens
 * MainActivity and closes the splash, then issues three version checks through OperationalControl
 * for online labels, fonts and logos.
 */
package com.syrovia.weida.main;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.storage.AppPaths;


import com.syrovia.cloud.operational.OperationalControl;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzSplashActivity;
import com.syrovia.weida.main.SplashSteps.*;
import com.huawei.hms.scankit.R;

	public class SplashActivity extends DzSplashActivity {

		public SplashActivity() {
			// The empty first array and the two permissions are handed to DzSplashActivity, whose
			// flow later calls onPermissionsGranted or onPermissionsDenied.
			super(new String[0], new String[]{
					Manifest.permission.INTERNET,
					Manifest.permission.WAKE_LOCK,
			});
		}

		// 应用信息的摘要与 genuine_key 不一致时返回 true
		private boolean verifyGenuineKey() {
			// app_name is read through the imported scan kit R and the other three names through
			// the app's own R; they are joined with '#', passed through StringUtils.appendAt, and
			// compared with genuine_key.
			return !StringUtils.equalsNullable((CharSequence) StringUtils.appendAt(DzConfig.getString(R.string.app_name) + "#"
					+ DzConfig.getString(com.syrovia.android.weida.R.string.app_name_upload) + "#"
					+ DzConfig.getString(com.syrovia.android.weida.R.string.factory_name) + "#"
					+ DzConfig.getString(com.syrovia.android.weida.R.string.dzview_update_apk_name)),
					(CharSequence) DzConfig.getString(com.syrovia.android.weida.R.string.genuine_key));
		}

		@Override
		protected void onPermissionsGranted(int returnToWhat) {
			// Startup goes on the same way whether or not the permissions were granted.
			startupChecks();
		}

		@Override
		protected void onPermissionsDenied(int returnToWhat) {
			startupChecks();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Only request code 1 resumes startup; any other result is left to the base class.
			if (requestCode == 1)
				//继续向后执行
				continueStartup();
		}

		@Override protected void onCreate(Bundle savedInstanceState) {

			boolean G_Test = verifyGenuineKey();
			if (G_Test){
				finish();
				return;
			}

			// Test mode is on only when the file ZuoBi.env in the data directory reads as "1"
			// under a loose comparison.
			DzApplication.testMode = StringUtils.equalsLoose("1", FileUtils.readFileText(AppPaths.DATA_DIR + "ZuoBi.env"));

			// Registered before super.onCreate, so the handler is already in place when the base
			// class starts its flow.
			DzApplication.activityNotifier.addHandler(new StartupHandler(this, Looper.getMainLooper()));

			super.onCreate(savedInstanceState);
		}

		public void createDefaultFonts() {
			// Each check passes its own key and the number 5; the callback is given this activity.
			OperationalControl.sOpControl.checkVersion("createDefalutFonts", 5,
					new FontsVersionCallback(this));
		}

		public void createDefaultLogos() {
			OperationalControl.sOpControl.checkVersion("createDefaultLogos", 5,
					new LogosVersionCallback(this));
		}
		/**
		 * 获取线上模板
		 */
		public void createDefaultOnlineLabels() {
			OperationalControl.sOpControl.checkVersion("createDefaultOnlineLabels", 5,
					new OnlineLabelsVersionCallback(this));
		}

		public void enterMainActivity() {
			// 校验失败时按时间位随机地不进入主界面
			if ((System.currentTimeMillis() & 0x40) != 0 || !verifyGenuineKey()) {
				Intent i = new Intent(this, MainActivity.class);
				startActivity(i);
				finish();
			}
		}

		/**
		 * Entering the main screen comes first; the three checks are still issued afterwards, each
		 * with this activity passed to its callback.
		 */
		public void startupChecks() {
			// 进入主界面
			enterMainActivity();
			//获取线上模板
			createDefaultOnlineLabels();
			// 获取字体列表
			createDefaultFonts();
			// 获取已安装LOGO列表
			createDefaultLogos();
		}

		@Override
		public boolean isFullScreen() {
			return true;
		}
	}
