/*
 * Shows a login button and, on its click, hands the login to ScanManger, closing the screen once
 * the login reports success.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.android.weida.R;
import com.syrovia.cloud.scan.ScanManger;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ios.IOSTextView;

public class ScanLoginActivity extends DzActivity {
	/**
	 * Opens this screen through DzActivity.start with the caller's result callback.
	 */
	public static void start(Context activity, DzActivity.ResultCallback activityParam) {
		DzActivity.start(ScanLoginActivity.class, activity, activityParam);
	}

	private IOSTextView loginTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scanlogin);

		loginTextView = (IOSTextView) findViewById(R.id.login_login);
		updateLoginText();
	}

	private void updateLoginText() {
		loginTextView.setText(R.string.str_login);
	}

	public void onLoginClick(View view) {
		ScanManger.sScanManger.onScanLoginURL(new ScanManger.onScanLoginCallback() {
			@Override
			public void onSuccess() {
				finish();
			}

			// A failed login leaves the screen open and shows no message.
			@Override
			public void onFailed(com.syrovia.cloud.ApiResult result) {
			}
		});
	}
}
