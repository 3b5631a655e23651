/*
 * The main screen. It always requires login and hides the title bar's back icon. Leaving it takes
 * two back presses within two seconds: the first press sets exitPending and shows a toast, and a
 * delayed task clears the flag and cancels that toast. On destroy it cancels toasts and notifies
 * the logger handlers.
 */
package com.syrovia.view;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLogger;
import com.syrovia.common.ToastUtils;

public class DzMainActivity extends DzActivity {

	/**
	 * Read from config when the class loads; setupTitleBar overwrites it with isIosStyle() each
	 * time it runs.
	 */
	protected static boolean preferIosStyle = DzConfig.getBoolean(StringResources.dzview_prefer_iosstyle);

	/**
	 * 配置主界面是否需要验证身份。
	 */
	@Override
	public boolean isLoginRequired() {
		// The super result is ignored, so every subclass requires login unless it overrides this
		// again.
		super.isLoginRequired();
		
		return true;
	}
	
	/**
	 * 用于控制连续按两次返回键退出界面的状态量。
	 */
	protected boolean exitPending = false;

	@Override
	protected void setupTitleBar(Bundle savedInstanceState) {
		super.setupTitleBar(savedInstanceState);

		// 在主界面上，不要显示返回键按钮。
		View backIcon = ViewUtils.findActivityViewById(this, ViewIds.title_backicon);
		if (backIcon != null) {
			backIcon.setVisibility(View.GONE);
		}

		View backText = ViewUtils.findActivityViewById(this, ViewIds.title_backtext);
		if (backText != null) {
			// Subclasses override showBackText to keep the back text; by default it is hidden.
			if (!showBackText()) {
				backText.setVisibility(View.GONE);
			} else {
				backText.setVisibility(View.VISIBLE);
			}
		}

		// iOS风格时，不显示Logo图标。
		if (!(preferIosStyle = isIosStyle())) {
			setLeftButton(DrawableIds.app_icon);
		}
	}

	public boolean showBackText() {
		return false;
	}

	@Override
	public void navigateBack() {
		if (exitPending) {
			// 退出前，取消未关闭的Toast。
			ToastUtils.cancel();

			super.navigateBack();
			return;
		}

		// A second press before the delayed task runs takes the exit branch above.
		exitPending = true;

		Toast pendingToast = ToastUtils.makeToast(this,
				ResourceUtils.formatString(StringResources.dzview_back_quit_toast, ResourceUtils.getString(StringResources.app_name)),
				Toast.LENGTH_LONG);
		ToastUtils.show(pendingToast, this);
		// After 2000 ms without a second press, the flag is cleared and the first toast is
		// cancelled.
		ViewHandlers.getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				exitPending = false;

				// 在满足退出条件前，将未关闭的Toast关闭，不退出程序；如果退出了程序，则此处不再执行。
				if (pendingToast != null) {
					pendingToast.cancel();
				}
			}

		}, 2000);
	}

	@Override
	protected void onDestroy() { // 注意不调用super.finish()。
		// 退出前，取消未关闭的Toast。
		ToastUtils.cancel();
		// Tells the logger handlers (code 2) that the main screen is destroyed.
		DzLogger.handlers.sendCode(2);

		super.onDestroy();
	}

}
