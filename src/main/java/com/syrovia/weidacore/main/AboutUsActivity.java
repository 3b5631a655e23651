/*
 * About screen that shows an app header, the agreement links and the contact rows in a list, plus
 * a version footer. onCreate sets the layout, then binds the views, sets the title and footer, and
 * builds the list, in that order because each later step uses views found by initViews. The
 * protected getters at the end choose the icon, the name, the list style, colours, typeface,
 * website and which contact rows appear, and a subclass can override them. Any dialog opened by
 * the phone row is kept in alertView so that onDestroy can close it.
 */
package com.syrovia.weidacore.main;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.resources2.StringIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.ExternalAppLauncher;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ColorResources;
import com.syrovia.view.DrawableIds;
import com.syrovia.view.DzListView;
import com.syrovia.view.DzWebViewActivity;
import app.resources2.LayoutRes;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.StringResources;
import com.syrovia.view.ViewIds;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ItemBase;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.weidacore.base.MyActivity;

import com.syrovia.view.aboutUs.ItemAppInfoValue;

public class AboutUsActivity extends MyActivity {

    private DzListView listView;
    private TextView appVersionView;

    /**
     * With the default getListStyle() of 8, every item goes through addWithMode using
     * getItemMode(); any other style uses plain add.
     */
    private void addItem(ItemsBuilder builder, ItemBase item) {
        if(getListStyle() == 8) {
            builder.addWithMode(item, getItemMode());
        } else {
            builder.add(item);
        }
    }

    private void appendLine(StringBuilder sb, String text) {
        appendIfNotEmpty(sb, text, null);
    }

    /**
     * The prefix is written only when text is non-empty and sb already holds something, so the
     * first piece never starts with a separator. appendLine passes a null prefix and so never adds
     * one. For example, if the app name is empty, the version string becomes the first piece and
     * gets no leading space.
     */
    private void appendIfNotEmpty(StringBuilder sb, String text, String prefix) {
        if (!StringUtils.isEmpty(text)) {
            if (sb.length() > 0 && prefix != null) {
                sb.append(prefix);
            }

            sb.append(text);
        }
    }

    private void initViews() {
        listView = (DzListView) findViewById(ViewIds.list_about_us);
        appVersionView = (TextView) findViewById(ViewIds.app_version);
        ((FrameLayout)findViewById(ViewIds.fl_layout)).setBackgroundColor(getListBackgroundColor());

    }

    private void buildItems() {
        ItemsBuilder builder = new ItemsBuilder(getItemMode());
        builder.beginSection();
        addItem(builder, new ItemAppInfoValue(getAppIconRes(), getAppName()));
        builder.endSection();

        builder.beginSection();
        addItem(builder, new NameValueItem(null, StringResources.dzview_agreement_user, null) {
            @Override
            public void onClick(View v) {
                String url = StringUtils.agreementUrl;
                // The agreement URL is used only when StringUtils reports it as an http URL, and
                // it then opens outside the app; otherwise the built-in user agreement page is
                // shown.
                if (StringUtils.isHttpUrl(url)) {
                    ExternalAppLauncher.openUrl(AboutUsActivity.this, url);
                } else {
                    DzWebViewActivity.startUserAgreement(AboutUsActivity.this, null);
                }
            }
        });
        addItem(builder, new NameValueItem(null, StringResources.DzCommon_privacy_policy, null) {
            @Override
            public void onClick(View v) {
                String url = StringUtils.agreementPrivacyUrl;
                // Same rule as the agreement row, using the privacy URL and the built-in privacy
                // page.
                if (StringUtils.isHttpUrl(url)) {
                    ExternalAppLauncher.openUrl(AboutUsActivity.this, url);
                } else {
                    DzWebViewActivity.startPrivacyPolicy(AboutUsActivity.this, null);
                }
            }
        });

        if (getWebsiteVisibility() == View.VISIBLE) {
            // The website URL is also shown as the row's value, and a tap opens that same URL
            // after the base click handling.
            addItem(builder, new NameValueItem(null, StringResources.DzCommon_offical_website, getWebsiteUrl()) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    ExternalAppLauncher.openUrl(AboutUsActivity.this, getWebsiteUrl());
                }
            });
        }

        if (getEmailVisibility() == View.VISIBLE) {
            // A tap composes a mail to the same address string that the row shows as its value.
            addItem(builder, new NameValueItem(null, StringResources.DzCommon_email, StringResources.dzview_about_us_email) {
                @Override
                public void onClick(View v) {
                    super.onClick(v);
                    ExternalAppLauncher.composeMail(AboutUsActivity.this, ResourceUtils.getString(StringResources.dzview_about_us_email));
                }
            });
        }

        if (getPhoneVisibility() == View.VISIBLE) {
            // The phone row's click logic lives in PhoneCallItem, which needs this activity to
            // host its dialogs.
            addItem(builder, new PhoneCallItem(this, null, StringResources.DzCommon_phone, StringResources.dzview_about_us_phone));
        }
        builder.endSection();

        listView.setAdapter(builder.buildAdapter());
    }

    private void showVersionInfo() {
        String appVersion = DzApplication.getVersionName(false);
        StringBuilder sb = new StringBuilder();

        appendLine(sb, ResourceUtils.getString(StringResources.app_name));
        appendIfNotEmpty(sb, ResourceUtils.getFormatString(StringResources.dzview_about_us_version, appVersion), " ");
        appendIfNotEmpty(sb, ResourceUtils.getString(StringResources.dzview_beian), "\n");
        appendIfNotEmpty(sb, ResourceUtils.getFormatString(StringResources.dzview_about_us_copyright, DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Year)), "\n");
        appVersionView.setText(sb.toString());
    }

    private void setupUi() {
        setTitle(ResourceUtils.getString(StringResources.DzCommon_about_us));
        setTitleTypeface(getTypeface());
        showVersionInfo();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutRes.activity_about_us);

        initViews();
        setupUi();
        buildItems();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still showing before the activity is destroyed; alertView stays
        // null until the phone row is first tapped.
        if(alertView !=null&&alertView.isShowing()){
            alertView.dismiss();
        }
        super.onDestroy();
    }
    /**
     * Package-visible so that PhoneCallItem can store the dialog it is currently showing.
     */
    AlertView alertView;
    protected int getAppIconRes() {
        return DrawableIds.app_icon;
    }

    protected String getAppName() {
        return ResourceUtils.getString(StringResources.app_name);
    }

    protected int getEmailVisibility() {
        return View.VISIBLE;
    }

    /**
     * A return value of 8 selects the addWithMode path in addItem.
     */
    protected int getListStyle(){
        return 8;
    }

    protected ItemMode getItemMode(){
        return ItemMode.RoundedRectangle;
    }

    protected int getListBackgroundColor(){
        return ResourceUtils.getColor(ColorResources.iOS_list_back);
    }

    protected int getPhoneVisibility() {
        return View.VISIBLE;
    }

    protected int getWebsiteVisibility() {
        return View.VISIBLE;
    }

    protected Typeface getTypeface() {
        return Typeface.DEFAULT;
    }

    protected String getWebsiteUrl() {
        return ResourceUtils.getString(StringIds.dzview_about_us_site);
    }
}
