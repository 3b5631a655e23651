/*
 * A menu value item that, when tapped, posts an InputDialogTask to the main handler. It keeps the
 * speed-test activity so that the task can change its loop count and refresh it.
 */
package com.syrovia.weidacore.main;

import android.view.View;

import com.syrovia.view.ViewHandlers;
import com.syrovia.view.menu.ValueItem;

class EditableMenuItem extends ValueItem {
	final BLESpeedTestSendDataActivity activity;

	EditableMenuItem(BLESpeedTestSendDataActivity activity, Object name, Object value, boolean isEnd) {
		super(name, value, isEnd);
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		ViewHandlers.getMainHandler().post(new InputDialogTask(this));
	}
}
