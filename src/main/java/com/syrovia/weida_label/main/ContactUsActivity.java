/*
 * Shows a contact page. onCreate sets the layout, looks up the title, back icon and list, and then
 * fills the list with an address row and a second group holding phone and email rows. A tap on the
 * phone row hands its number to a dialer, a tap on the email row hands its address to a mail app,
 * and the back icon finishes the page. Callers open it through start, which goes through
 * DzActivity.launch so that the given callback is tied to this page.
 */
package com.syrovia.weida_label.main;

import android.content.Context;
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
import com.syrovia.weida_label.view.MenuTextItem;

public class ContactUsActivity extends DzActivity {

    private TextView titleView;
    private IOSImageView backIcon;
    private DzListView contactList;

    /**
     * Must run after setContentView, since every view is looked up in the layout set there;
     * titleView and contactList are used by the later init steps.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.title_mainname);
        backIcon = (IOSImageView) findViewById(R.id.title_backicon_only);
        backIcon.setVisibility(View.VISIBLE);
        backIcon.setOnClickListener(new ContactUsBackClickListener(this));

        contactList = findViewById(R.id.contact_list);
    }

    private void initTitle() {
        titleView.setText(R.string.str_contact_us);
    }


    /**
     * Each beginGroup/endGroup pair forms one group. The address row passes clickable false, while
     * the phone and email rows pass true, so only those two take taps.
     */
    private void initList() {
        ItemsBuilder ib = new ItemsBuilder();

        ib.beginGroup();
        ib.add(new MenuTextItem(null, R.string.str_address, R.string.str_address_by_us, false));
        ib.endGroup();

        ib.beginGroup();
        ib.add(new ContactPhoneItem(this, null, R.string.str_phone, R.string.str_phone_num, true));
        ib.add(new DividerItem());
        ib.add(new ContactEmailItem(this, null, R.string.str_email, R.string.str_email_num, true));

        ib.endGroup();
        contactList.setAdapter(ib.createAdapter());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        initViews();
        initTitle();
        initList();
    }

    public static void start(Context context, DzActivity.ResultCallback callback) {
        DzActivity.launch(ContactUsActivity.class, context, callback);
    }

    /** Closes the page from the title's back icon. */
    static class ContactUsBackClickListener implements View.OnClickListener {
        private final ContactUsActivity activity;

        ContactUsBackClickListener(ContactUsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Phone row: a tap dials the shown number. */
    static class ContactPhoneItem extends MenuTextItem {
        private final ContactUsActivity activity;

        ContactPhoneItem(ContactUsActivity activity, Object icon, Object name, Object value, boolean clickable) {
            super(icon, name, value, clickable);
            this.activity = activity;
        }

        /**
         * super.onClick runs first, then itemValue is resolved through ResourceUtils.getString, so
         * a resource id such as R.string.str_phone_num becomes its text before dialing.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            ExternalAppLauncher.dialPhone(activity, ResourceUtils.getString(itemValue));
        }
    }

    /** Email row: a tap opens a mail app with the shown address. */
    static class ContactEmailItem extends MenuTextItem {
        private final ContactUsActivity activity;

        ContactEmailItem(ContactUsActivity activity, Object icon, Object name, Object value, boolean clickable) {
            super(icon, name, value, clickable);
            this.activity = activity;
        }

        /**
         * Resolves itemValue the same way as the phone row, here turning R.string.str_email_num
         * into the address handed to the mail app.
         */
        @Override
        public void onClick(View v) {
            super.onClick(v);
            ExternalAppLauncher.composeMail(activity, ResourceUtils.getString(itemValue));
        }
    }
}
