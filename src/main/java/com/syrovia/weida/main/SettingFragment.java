package com.syrovia.weida.main;

import android.os.Bundle;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzTime;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.ValueItem;

import app.storage.AppPaths;
import com.syrovia.weida.base.BaseFragment;
// The print history is the main program's screen.
import com.syrovia.weidacore.main.PrintHistoryActivity;
import com.syrovia.view.menu.DividerItem;

/**
 * 代表一个设置界面。
 */
public class SettingFragment extends BaseFragment {
    /**
     * Hidden with INVISIBLE rather than GONE in initViews, so it keeps its layout space and the
     * title does not shift.
     */
    private LinearLayout titleLeftView;             // 左边的返回按钮

    private TextView titleOptionView;               // 右上角的选项
    private TextView versionView;
    private DzListView settingListView;
    private TextView titleNameView;

    /**
     * Set in onCreateView from getActivity(); DataFileItem passes this field, rather than the
     * clicked host, to DataListActivity.
     */
    DzActivity activity;


    /**
     * Only defers to the base class; the views are built in onCreateView, not here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout is not attached to container here; the fragment host adds the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_layout_setting, container, false);

        // The host is version A's or version B's MainActivity; another host makes this cast throw.
        activity = (DzActivity) getActivity();

        // initViews has to run first, because updateHeader and buildSettingItems write to the
        // views it looks up.
        initViews(v);

        updateHeader();

        buildSettingItems();

        return v;
    }
    /**
     * Keeps references to the header and list views, which refresh and showPrinterName reuse after
     * onCreateView has returned.
     */
    private void initViews(View view) {

        titleLeftView = (LinearLayout) view.findViewById(R.id.title_main_left);
        titleLeftView.setVisibility(View.INVISIBLE);

        settingListView = (DzListView) view.findViewById(R.id.setting_list_view);
        titleNameView = (TextView) view.findViewById(R.id.title_mainname);

        titleOptionView = (TextView) view.findViewById(R.id.title_opttext);
        titleOptionView.setVisibility(View.VISIBLE);
        // The listener holds this fragment, not the activity, and reads getActivity() again on
        // each click.
        titleOptionView.setOnClickListener(new TitleOptionClickListener(this));

        versionView = (TextView) view.findViewById(R.id.app_version);

    }


    /**
     * Clears the title, shows the current printer's name in the title option and rebuilds the
     * version text.
     */
    private void updateHeader() {
        titleNameView.setText("");

        final DzPrinterInfo pi = DzPrinterManager.getCurrPrinter();
        // A missing printer and a printer with an empty name both fall back to the generic printer
        // label.
        if (pi == null || StringUtils.isEmpty(pi.mDeviceName)) {
            titleOptionView.setText(ResourceUtils.getString(R.string.printer_printer));
        } else {
            titleOptionView.setText(pi.mDeviceName);
        }

        String version = ResourceUtils.getString(R.string.app_name_upload) + " " +
                ResourceUtils.formatString(R.string.dzview_about_us_version, new Object[]{DzApplication.getVersionName(false)}) + "\n\n" +
                ResourceUtils.formatString(R.string.dzview_about_us_copyright, new Object[]{DzTime.getCurrentTimeFormatted(DzTime.TimeFormat.Year)});
        versionView.setText(version);
    }

    /**
     * Before onCreateView has run, titleOptionView is null and the call does nothing. A null
     * printer or an empty name shows the dzp_str_printer label, which is a different string
     * resource from the one updateHeader falls back to.
     */
    public void showPrinterName(final DzPrinterInfo pi) {
        if (titleOptionView == null)
            return;

        if(pi == null){
            titleOptionView.setText(ResourceUtils.getString(R.string.dzp_str_printer));
        }else {
            String deviceName = pi.mDeviceName;
            if (!StringUtils.isEmpty(deviceName)) {
                titleOptionView.setText(deviceName);
            } else {
                titleOptionView.setText(ResourceUtils.getString(R.string.dzp_str_printer));
            }
        }
    }

    /**
     * Reads the current printer again and replaces the whole list; it needs the views set up by
     * onCreateView.
     */
    public void refresh() {
        updateHeader();
        buildSettingItems();
    }


    /**
     * Builds four sections: language; fonts, logos, data files and print history; advanced
     * settings; agreements, permissions and about. A DividerItem goes between rows of a section
     * but never after its last row. Every row gets this fragment, a null key and value, a string
     * resource as its name and true for the end icon.
     */
    private void buildSettingItems() {
        final ItemsBuilder ib = new ItemsBuilder();

        ib.beginSection();
        ib.add(new LanguageSwitchItem(this, null, R.string.str_language_switch, null, true));
        ib.endSection();
        ib.beginSection();
        ib.add(new FontManagementItem(this, null, R.string.str_font_management, null, true));
        ib.add(new DividerItem());

        ib.add(new LogoManagementItem(this, null, R.string.str_logo_management, null, true));
        ib.add(new DividerItem());

        ib.add(new DataFileItem(this, null, R.string.tip_data_file, null, true));
        ib.add(new DividerItem());

        ib.add(new PrintingHistoryItem(this,null,R.string.tip_printing_history,null, true));
        ib.endSection();
        ib.beginSection();
        ib.add(new AdvancedSettingsItem(this, null, R.string.tip_advanced_settings, null, true));
        ib.endSection();
        ib.beginSection();

        ib.add(new UserAgreementItem(this, null, R.string.dzview_agreement_user, null, true));
        ib.add(new DividerItem());

        ib.add(new PrivacyAgreementItem(this, null, R.string.dzview_agreement_privacy, null, true));
        ib.add(new DividerItem());

        ib.add(new PermissionSettingItem(this, null, R.string.dzview_permission_setting, null, true));
        ib.add(new DividerItem());

        ib.add(new AboutUsItem(this, null, R.string.dzview_about_us_title, null, true));

        ib.endSection();

        // Each call sets a new adapter, so repeated refresh calls replace the rows instead of
        // adding to them.
        settingListView.setAdapter(ib.build());
    }

    /**
     * A row of the setting list; a click opens the row's screen from the hosting activity.
     */
    abstract static class SettingRow extends ValueItem {
        /**
         * The fragment is kept rather than its activity, so the host is looked up fresh when the
         * row is clicked.
         */
        protected final SettingFragment fragment;

        SettingRow(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(key, name, value, showEndIcon);
            this.fragment = fragment;
        }

        /**
         * getActivity() is null once the fragment is detached; the click is then ignored instead
         * of opening a screen with no host.
         */
        @Override
        public void onClick(View v) {
            Activity host = fragment.getActivity();
            if (host != null) {
                open(host);
            }
        }

        /**
         * Each subclass starts its own screen from the given host, which onClick never passes as
         * null.
         */
        abstract void open(Activity host);
    }

    static class LanguageSwitchItem extends SettingRow {
        LanguageSwitchItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            LanguageListActivity.start(host, null);
        }
    }

    static class FontManagementItem extends SettingRow {
        FontManagementItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            FontListActivity.start(host, null);
        }
    }

    static class LogoManagementItem extends SettingRow {
        LogoManagementItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            LogoListActivity.start(host, false, null);
        }
    }

    static class DataFileItem extends SettingRow {
        DataFileItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            // Opens the data list rooted at AppPaths.DATA_DIR.
            DataListActivity.start(fragment.activity, AppPaths.DATA_DIR, false, null);
        }
    }

    static class PrintingHistoryItem extends SettingRow {
        PrintingHistoryItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            // No printer name: the history of every printer is listed.
            PrintHistoryActivity.launch(host, null, null);
        }
    }

    static class AdvancedSettingsItem extends SettingRow {
        AdvancedSettingsItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            AdvancedSettingActivity.start(host, null);
        }
    }

    static class UserAgreementItem extends SettingRow {
        UserAgreementItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            // Agreement type 1: user agreement.
            MyWebViewActivity.start(host, false, 1, null);
        }
    }

    static class PrivacyAgreementItem extends SettingRow {
        PrivacyAgreementItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            // Agreement type 2: privacy policy.
            MyWebViewActivity.start(host, false, 2, null);
        }
    }

    static class PermissionSettingItem extends SettingRow {
        PermissionSettingItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            MyPermissionActivity.start(host, null);
        }
    }

    static class AboutUsItem extends SettingRow {
        AboutUsItem(SettingFragment fragment, Object key, Object name, Object value, boolean showEndIcon) {
            super(fragment, key, name, value, showEndIcon);
        }

        @Override
        void open(Activity host) {
            AboutUsActivity.start(host, null);
        }
    }

    /**
     * The title option shows the current printer; a click opens the host's printer list.
     */
    static class TitleOptionClickListener implements View.OnClickListener {
        private final SettingFragment fragment;

        TitleOptionClickListener(SettingFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // A detached fragment, where getActivity() is null, and a host that does not implement
            // PrinterListHost both make the click do nothing.
            Activity host = fragment.getActivity();
            if (host instanceof PrinterListHost) {
                ((PrinterListHost) host).openPrinterList();
            }
        }
    }

    /** The main screen of version A or B, which hosts this tab and opens its printer list. */
    public interface PrinterListHost {
        /**
         * Called on the host from the title option's click; how the list is shown is up to the
         * host.
         */
        void openPrinterList();
    }
}
