/*
 * Builds an about screen with a title, a version block and a sectioned list of items, plus hooks
 * that subclasses override for the icon, name, site, list style and which contact rows to show.
 * onCreate must set the layout before initViews looks up views, and only then fills in the text
 * and builds the list. The agreement and privacy rows open an http URL in an external app or fall
 * back to an in-app web page. The phone row's dialogs are kept in alertView so that onDestroy can
 * dismiss them.
 */
package com.syrovia.view;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syrovia.view.aboutUs.ItemAppInfoValue;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.ExternalAppLauncher;
import com.syrovia.common.StringUtils;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.NameValueItem;
import app.resources2.LayoutRes;

/**
 * 关于界面的基类
 * <p>
 * 关于界面通用设计
 * <p>
 * 衍生类只需要重载“getAppIconRes”、“getAppName”用于获取界面显示的APP图标及APP名称
 * <p>
 * 衍生类如果有需要可以重载“getPhoneHidden()”、“getEmailHidden()”、“getWebsiteHidden()””用于隐藏相关信息
 */
public class DzAboutUsActivity extends DzActivity {
	private DzListView list;
	private TextView versionText;
	/**
	 * PhoneCallItem sets this to whichever dialog it last showed, which is why the field is
	 * package-visible.
	 */
	AlertView alertView;

	private void initViews() {
		list = (DzListView) findViewById(ViewIds.list_about_us);
		versionText = (TextView) findViewById(ViewIds.app_version);
		((FrameLayout) findViewById(ViewIds.fl_layout)).setBackgroundColor(getListBackgroundColor());
	}

	/**
	 * The first section holds the app icon and name. The second holds the links, where website,
	 * email and phone are added only while their hidden flags return 0.
	 */
	private void buildMenu() {
		ItemsBuilder builder = new ItemsBuilder(getItemMode());
		// AppInfo
		builder.beginSection();
		addItem(builder, new ItemAppInfoValue(getAppIconRes(), getAppName()));
		builder.endSection();
		// Links
		builder.beginSection();
		addItem(builder, new NameValueItem(null, StringResources.dzview_agreement_user, null) {
			@Override
			public void onClick(View v) {
				// Values that are not http URLs open the built-in agreement page instead.
				String agreementUrl = StringUtils.agreementUrl;
				// 如果为网址，则直接打开链接
				if (StringUtils.isHttpUrl(agreementUrl)) {
					ExternalAppLauncher.openUrl(DzAboutUsActivity.this, agreementUrl);
				} else {
					DzWebViewActivity.startUserAgreement(DzAboutUsActivity.this, null);
				}
			}
		});
		addItem(builder, new NameValueItem(null, StringResources.DzCommon_privacy_policy, null) {
			@Override
			public void onClick(View v) {
				String agreementUrl = StringUtils.agreementPrivacyUrl;
				// 如果为网址，则直接打开链接
				if (StringUtils.isHttpUrl(agreementUrl)) {
					ExternalAppLauncher.openUrl(DzAboutUsActivity.this, agreementUrl);
				} else {
					DzWebViewActivity.startPrivacyPolicy(DzAboutUsActivity.this, null);
				}
			}
		});
		if (getWebsiteHidden() == 0) {
			addItem(builder, new NameValueItem(null, StringResources.DzCommon_offical_website, getSiteUrl()) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					ExternalAppLauncher.openUrl(DzAboutUsActivity.this, getSiteUrl());
				}
			});
		}
		if (getEmailHidden() == 0) {
			addItem(builder, new NameValueItem(null, StringResources.DzCommon_email, StringResources.dzview_about_us_email) {
				@Override
				public void onClick(View v) {
					super.onClick(v);
					ExternalAppLauncher.composeMail(DzAboutUsActivity.this, ResourceUtils.getString(StringResources.dzview_about_us_email));
				}
			});
		}
		if (getPhoneHidden() == 0) {
			addItem(builder, new PhoneCallItem(this, null, StringResources.DzCommon_phone, StringResources.dzview_about_us_phone));
		}
		builder.endSection();
		list.setAdapter(builder.createAdapter());
	}

	private void fillVersionText() {
		StringBuilder versionMessage = new StringBuilder();
		// APP Name
		appendText(versionMessage, ResourceUtils.getString(StringResources.app_name));
		// APP Version
		final String version = ResourceUtils.formatString(StringResources.dzview_about_us_version,
				DzApplication.getVersionName(false));
		appendPart(versionMessage, version, " ");
		// 备案字段
		appendPart(versionMessage, ResourceUtils.getString(StringResources.dzview_beian), "\n");
		// 版权字段
		appendPart(versionMessage, ResourceUtils.formatString(StringResources.dzview_about_us_copyright,
				DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Year)), "\n");
		versionText.setText(versionMessage.toString());
	}

	private void setupContent() {
		setTitle(ResourceUtils.getString(StringResources.DzCommon_about_us));
		setTitleTypeface(getTitleTypeface());
		fillVersionText();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activity_about_us);

		initViews();
		setupContent();
		buildMenu();
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps a phone dialog from outliving the activity.
		if (alertView != null && alertView.isShowing()) {
			alertView.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * 获取APP图标。默认图标：drawable.app_icon
	 *
	 * @return 图标Id号
	 */
	protected int getAppIconRes() {
		return DrawableIds.app_icon;
	}

	/**
	 * 获取APP名称。默认名称：strings.app_name
	 *
	 * @return APP名称
	 */
	protected String getAppName() {
		return ResourceUtils.getString(StringResources.app_name);
	}

	/**
	 * 获取带有超链接的“邮件”是否需要隐藏。默认为显示
	 *
	 * @return 为0时关于界面显示；反之，不显示
	 */
	protected int getEmailHidden() {
		return 0;
	}

	// 为8时条目按getItemMode()的样式添加
	protected int getItemLayoutMode() {
		return 8;
	}

	protected ItemMode getItemMode() {
		return ItemMode.RoundedRectangle;
	}

	protected int getListBackgroundColor() {
		return ResourceUtils.getColor(ColorResources.iOS_list_back);
	}

	/**
	 * 获取带有超链接的“电话”是否需要隐藏。默认为显示
	 *
	 * @return 为0时关于界面显示；反之，不显示
	 */
	protected int getPhoneHidden() {
		return 0;
	}

	/**
	 * 获取带有超链接的“官网网址”是否需要隐藏。默认为显示
	 *
	 * @return 为0时关于界面显示；反之，不显示
	 */
	protected int getWebsiteHidden() {
		return 0;
	}

	protected String getSiteUrl() {
		return String.format("https://%s", ResourceUtils.getString(StringResources.dzview_about_us_site));
	}

	/**
	 * 获取标题栏字体。默认为系统字体
	 *
	 * @return 字体
	 */
	protected Typeface getTitleTypeface() {
		return Typeface.DEFAULT;
	}

	private void addItem(ItemsBuilder builder, ItemBase item) {
		// Mode 8 adds each item with getItemMode()'s style, and any other value uses the builder's
		// plain add.
		if (getItemLayoutMode() == 8) {
			builder.addWithMode(item, getItemMode());
		} else {
			builder.add(item);
		}
	}

	private void appendText(StringBuilder builder, String text) {
		appendPart(builder, text, null);
	}

	/**
	 * part is written before text only when the builder already has content and part is non-null,
	 * so the first piece never starts with a separator.
	 */
	private void appendPart(StringBuilder builder, String text, String part) {
		if (!StringUtils.isEmpty(text)) {
			if (builder.length() > 0 && part != null) {
				builder.append(part);
			}
			builder.append(text);
		}
	}
}
