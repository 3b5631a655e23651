/*
 * A contact row that, when clicked, shows an action sheet offering the phone number, then a call
 * dialog, and dials the number on confirmation. Each dialog is stored in the activity's alertView
 * field so the activity can dismiss the visible one when it is destroyed.
 */
package com.syrovia.view;

import android.view.View;

import com.syrovia.common.ExternalAppLauncher;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.NameValueItem;

class PhoneCallItem extends NameValueItem {

	final DzAboutUsActivity activity;
	PhoneCallItem(DzAboutUsActivity activity, Object name, Object value, Object param) {
		super(name, value, param);
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		activity.alertView = new AlertView(null, null,
				ResourceUtils.getString(StringResources.DzCommon_cancel),
					new String[] {
				ResourceUtils.getString(StringResources.dzview_about_us_phone)},
				null,
				activity, AlertView.Style.ActionSheet, (source, position) -> {
					// -1 表示点击了取消
					if (position != -1) {
						// The sheet is removed at once, before the call dialog replaces it in
						// alertView.
						activity.alertView.dismissImmediately();
						activity.alertView = new AlertView(ResourceUtils.getString(StringResources.dzview_about_us_phone),
							null,
							ResourceUtils.getString(StringResources.DzCommon_cancel),
							ResourceUtils.getStringArray(DialogLayoutIds.dzview_dialog_call),
							null,
							activity, AlertView.Style.Alert, (innerSource, position1) -> {
								// Any option other than cancel (-1) dials the same phone string.
								if (position1 != -1) {
									ExternalAppLauncher.dialPhone(activity,
											ResourceUtils.getString(StringResources.dzview_about_us_phone));
								}
							});
						activity.alertView.show();
					}
				});
		activity.alertView.show();
	}

}
