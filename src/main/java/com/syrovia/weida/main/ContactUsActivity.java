/*
 * Shows the contact page: an address row, then a second group with phone and email rows whose taps
 * dial the number or open a mail app through ExternalAppLauncher. It extends DzActivity directly,
 * so it is not part of BaseActivity's registry refresh. Its own icon-only back button closes it
 * with finish.
 */
package com.syrovia.weida.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.DividerItem;
import com.syrovia.common.ExternalAppLauncher;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weida.view.TextValueItem;

//工作内容：联系我们界面
public class ContactUsActivity extends DzActivity {
    private TextView mTitleView; //展示标题的textview
    private IOSImageView mBackIcon; //展示title左边的返回按钮
    private DzListView mListView; //展示条目的listview
    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.title_mainname);
        mBackIcon = (IOSImageView) findViewById(R.id.title_backicon_only);
        mBackIcon.setVisibility(View.VISIBLE);
        mBackIcon.setOnClickListener(new ContactBackClickListener(this));
        mListView = (DzListView) findViewById(R.id.contact_list);
    }

    private void bindTitle() {
        mTitleView.setText(R.string.str_contact_us);
    }

    private void buildContactItems() {
        ItemsBuilder itemsBuilder = new ItemsBuilder();
        itemsBuilder.beginGroup();
        // Built with its clickable flag false, unlike the phone and email rows below, which
        // override onClick.
        itemsBuilder.addItem(new TextValueItem(null, R.string.str_address, R.string.str_address_by_us, false));
        itemsBuilder.endGroup();

        itemsBuilder.beginGroup();
        // Names and values are passed as string resource ids, and the row handlers later resolve
        // them with ResourceUtils.getString.
        itemsBuilder.addItem(new PhoneItem(this, null, R.string.str_phone, R.string.str_phone_num, true));
        itemsBuilder.addItem(new DividerItem());
        itemsBuilder.addItem(new EmailItem(this, null, R.string.str_email, R.string.str_email_num, true));
        itemsBuilder.endGroup();

        mListView.setAdapter(itemsBuilder.createAdapter());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);

        // Must run first: bindTitle and buildContactItems both use the views it looks up.
        initViews();

        bindTitle();
        buildContactItems();
    }

    /** Closes the page from the title's back icon. */
    static class ContactBackClickListener implements View.OnClickListener {
        private final ContactUsActivity activity;

        ContactBackClickListener(ContactUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Phone row: a tap dials the shown number. */
    static class PhoneItem extends TextValueItem {
        private final ContactUsActivity activity;

        PhoneItem(ContactUsActivity activity, Object icon, Object name, Object value, boolean clickable) {
            super(icon, name, value, clickable);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // The text handed to the dialer is itemValue resolved through ResourceUtils.getString,
            // after the base row handling has run.
            ExternalAppLauncher.dialPhone(activity, ResourceUtils.getString(itemValue));
        }
    }

    /** Email row: a tap opens a mail app with the shown address. */
    static class EmailItem extends TextValueItem {
        private final ContactUsActivity activity;

        EmailItem(ContactUsActivity activity, Object icon, Object name, Object value, boolean clickable) {
            super(icon, name, value, clickable);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            super.onClick(v);
            // Resolved the same way as the phone row, then handed to the mail composer.
            ExternalAppLauncher.composeMail(activity, ResourceUtils.getString(itemValue));
        }
    }
}
