/*
 * Gates app startup by comparing a signature built from several string resources with a stored
 * key; on a mismatch onCreate finishes at once. Otherwise it registers a main-looper startup
 * handler and lets the base splash class handle permissions. Whether permissions are granted or
 * denied, runStartupChecks opens the main screen. It then asks the operational service to check
 * the versions of the default online labels, fonts and logos, each through its own callback that
 * holds this activity.
 */
package com.syrovia.weida_label.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import app.storage.AppPaths;


import androidx.annotation.RequiresApi;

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
		super(new String[] {}, new String[] { "android.permission.INTERNET", "android.permission.WAKE_LOCK", });
	}

	@Override
	protected void onPermissionsGranted(int aRequestCode) {
		runStartupChecks();
	}

	@Override
	protected void onPermissionsDenied(int aRequestCode) {
		runStartupChecks();
	}

	@Override
	@RequiresApi(api = 16)
	protected void onCreate(Bundle savedInstanceState) {
		// The check runs before the handler is registered and before super.onCreate, so a failing
		// check finishes without either step.
		if (!verifyGenuine()) {
			finish();
			return;
		}

		DzApplication.activityNotifier.addHandler(new StartupHandler(this, Looper.getMainLooper()));
		super.onCreate(savedInstanceState);
	}

	/**
	 * 检查在线标签库版本
	 */
	public void checkDefaultOnlineLabels() {
		// 取系统默认标签列表
		OperationalControl.sOpControl.checkVersion("createDefaultOnlineLabels", 3, new OnlineLabelsVersionCallback(this));
	}

	/**
	 * 检查系统字体版本
	 */
	public void checkDefaultFonts() {
		// 取系统默认字体列表
		OperationalControl.sOpControl.checkVersion("createDefalutFonts", 2, new FontsVersionCallback(this));
	}
	
	/**
	 * 检查系统logo列表版本
	 */
	public void checkDefaultLogos() {
		// 检查logo
		// 取系统默认logo列表
		OperationalControl.sOpControl.checkVersion("createDefaultLogos", 2, new LogosVersionCallback(this));
	}

	/**
	 * 判断是否需要 进入 主页面
	 */
	public void startMainIfValid() {
		// 当前时间的第7位为0时才再次校验
		boolean bCheckError = (System.currentTimeMillis() & 0x40) != 0;
		// The signature is checked again only when bit 0x40 of the clock is clear. A failed
		// recheck returns without starting MainActivity and without finishing, so the splash stays
		// open.
		if (!bCheckError) {
			if (!verifyGenuine())
				return;
		}

		// 切换到主界面
		startActivity(new Intent(this, MainActivity.class));
		// Finishing removes the splash from the back stack, so Back from the main screen does not
		// return here.
		finish();
	}

	private boolean verifyGenuine() {
		// 校验应用名称等资源拼接后的签名
		String fileName = DzConfig.getString(R.string.app_name);
		fileName += "#" + DzConfig.getString(com.syrovia.android.weida.R.string.app_name_upload);
		fileName += "#" + DzConfig.getString(com.syrovia.android.weida.R.string.factory_name);
		fileName += "#" + DzConfig.getString(com.syrovia.android.weida.R.string.dzview_update_apk_name);
		// The four resource strings are joined with "#" separators, as in "A#B#C#D", and the
		// joined text goes through StringUtils.appendAt. The result must equal the genuine_key
		// resource.
		String sign = StringUtils.appendAt(fileName);
		return StringUtils.equalsNullable(sign, DzConfig.getString(com.syrovia.android.weida.R.string.genuine_key));
	}

	public void runStartupChecks() {
		// The main screen is started first. The three version checks are still issued afterwards,
		// even though this activity may already be finishing.
		startMainIfValid();
		checkDefaultOnlineLabels(); // 在线标签库
		checkDefaultFonts(); // 系统字体库更新
		checkDefaultLogos(); // 系统logo库更新
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only request code 1 re-runs the permission check when the launched activity returns;
			// other codes are ignored.
			case 1:
				checkPermissions();
				break;
		}
	}
}
