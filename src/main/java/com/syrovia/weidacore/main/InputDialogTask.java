package com.syrovia.weidacore.main;

import com.syrovia.common.IntValue;
import com.syrovia.common.ScreenUtils;
import com.syrovia.view.DzSoftInput;

import app.resources2.StringIds;
import com.syrovia.weidabase.view.InputContentDialog;

/**
 * Shows a numeric-entry dialog that edits the speed-test activity's loopCount and then rebuilds
 * its menu. The keyboard is hidden before the dialog is built. The field is filled with the
 * current count only after the dialog is shown.
 */
class InputDialogTask implements Runnable {
	final EditableMenuItem item;

	InputDialogTask(EditableMenuItem item) {
		this.item = item;
	}

	@Override
	public void run() {
		DzSoftInput.hideKeyboard(item.activity);

		final InputContentDialog.Builder dialog = new InputContentDialog.Builder(item.activity, null);
		// 按钮 0：取消，1：清空，2：确定
		dialog.setOnDialogButtonClickedListener((which, button, content) -> {
			if (which == 0) {
				dialog.dismiss();
			} else if (which == 1) {
				dialog.clearContent();
			} else if (which == 2) {
				// 获取输入的值。
				item.activity.loopCount = IntValue.parseIntOrDefault(content, 10000);

				dialog.dismiss();

				// 刷新界面
				item.activity.refreshMenu();
			}
		});

		dialog.setPositiveButtonContent(StringIds.DzCommon_cancel);
		dialog.setNeutralButtonContent(StringIds.wd_clear);
		dialog.setNegativeButtonContent(StringIds.DzCommon_confirm);
		dialog.setEditAreaMinHeight((int)(ScreenUtils.getDensity(item.activity) * 125));
		dialog.create().show();
		dialog.showSoftInput();

		// 设置初始内容。
		dialog.setContent("" + item.activity.loopCount);
	}
}
