/*
 * Shows the advanced settings as grouped rows: a promo-code entry, links to the editor settings
 * and to the default label parameters, and three print switches whose starting states are read
 * from LabelViewSettings.defaultInstance. Each switch writes its new value into those settings and
 * then saves the print parameters through applyDefaultSettings, so a change is stored as soon as
 * it is toggled. refresh rebuilds the title and every row from the current settings.
 */
package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.settings.EditorSettingsActivity;
import app.settings.LabelParamListPage;
import app.storage.AppPaths;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzApplication;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.editor.label.manager.LabelViewSettings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.dialog.InputDialog;
import com.syrovia.view.ios.IOSStyleView.OnChangeType;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.SwitchItem;
import com.syrovia.view.menu.ValueItem;
import com.syrovia.weida.base.BaseActivity;
import com.syrovia.view.menu.DividerItem;

//工作内容：高级设置界面
public class AdvancedSettingActivity extends BaseActivity {
    private TextView mTitleView; //显示title的text
    private DzListView mListView; //展示条目的listview
    private void initViews() {
        mTitleView = (TextView) findViewById(R.id.title_mainname);
        mListView = (DzListView) findViewById(R.id.advanced_setting_listview);
    }

    private void bindTitle() {
        mTitleView.setText(DzConfig.getString(R.string.tip_advanced_settings));
    }

    /**
     * A new adapter is built on every call, so rows are never updated in place. There are three
     * groups, the last two titled, and DividerItems separate the rows inside a group.
     */
    private void buildItems() {
        ItemsBuilder itemsBuilder = new ItemsBuilder();
        itemsBuilder.beginGroup();
        itemsBuilder.addItem(new PromoCodeItem(this, null, ResourceUtils.getString(R.string.advantced_promo_code), null, true));
        itemsBuilder.endGroup();

        itemsBuilder.beginTitledGroup(ResourceUtils.getString(R.string.dzview_str_edit));
        itemsBuilder.addItem(new EditorSettingsItem(this, null, ResourceUtils.getString(R.string.editor_settings), null, true));
        itemsBuilder.addItem(new DividerItem());
        itemsBuilder.addItem(new DefaultParamItem(this, null, ResourceUtils.getString(R.string.advantced_label_default_param_setting), null, true));
        itemsBuilder.endGroup();

        itemsBuilder.beginTitledGroup(ResourceUtils.getString(R.string.dzp_str_print));
        // These values are read when the rows are built, so a switch shows the stored state as of
        // the last buildItems call.
        boolean isRecording = LabelViewSettings.defaultInstance.isRecordPrintHistory();//获取是否记录打印历史记录
        itemsBuilder.addItem(new RecordHistoryItem(this, null, ResourceUtils.getString(R.string.advantced_recording_printing_histories), isRecording, true, true));//记录打印历史记录
        itemsBuilder.addItem(new DividerItem());
        boolean isAutomatically = LabelViewSettings.defaultInstance.isAutomaticPrintPage();//获取是否自动分页
        itemsBuilder.addItem(new AutoPagesItem(this, null, ResourceUtils.getString(R.string.advantced_automatically_calculates_pages), isAutomatically, true, true));//自动分页
        itemsBuilder.addItem(new DividerItem());
        boolean isReturn = LabelViewSettings.defaultInstance.isReturnPreviousPrinted();//获取是否打印后自动返回编辑界面
        itemsBuilder.addItem(new ReturnAfterPrintItem(this, null, ResourceUtils.getString(R.string.advantced_return_to_the_previous_interface), isReturn, true, true));//打印后自动返回编辑界面
        itemsBuilder.endGroup();

        mListView.setAdapter(itemsBuilder.createAdapter());
    }

    private void refreshItems() {
        bindTitle();
        buildItems();
    }

    /**
     * Saves the print settings of the shared LabelViewSettings instance; every switch change ends
     * here.
     */
    final void applyDefaultSettings() {
        LabelViewSettings.defaultInstance.savePrintSettingParams();
    }

    @Override
    public void refresh() {
        // Unlike the other screens this does not call super.refresh, which is empty in
        // BaseActivity.
        refreshItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_setting);

        // initViews needs the layout set above, and refreshItems needs the title and list views
        // that initViews finds.
        initViews();
        refreshItems();
    }

    public static void start(Context context, DzActivity.ResultCallback parent) {
        DzActivity.launch(AdvancedSettingActivity.class, context, parent);
    }

    /**
     * Promo code: the decoded input is compared with the two stored codes; a match writes the
     * environment file ZuoBi.env that the splash reads and restarts the app.
     */
    static class PromoCodeItem extends ValueItem {
        private final AdvancedSettingActivity activity;

        PromoCodeItem(AdvancedSettingActivity activity, Object key, Object name, Object value, boolean showEndIcon) {
            super(key, name, value, showEndIcon);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            new InputDialog(ResourceUtils.getString(R.string.advantced_promo_code), null, null, false, (text, type) -> {
                // The input is decoded before the comparison, so the stored codes are matched
                // against the decoded text, not the typed text.
                text = StringUtils.decodeAlphabet(text);
                String envName = null;
                if (StringUtils.equalsNullable(text, ResourceUtils.getString(R.string.zuo_bi_ma_1))) {
                    envName = "1";
                } else if (StringUtils.equalsNullable(text, ResourceUtils.getString(R.string.zuo_bi_ma_2))) {
                    envName = "2";
                }
                // Text that matches neither code leaves envName null, so nothing is written and
                // the app keeps running.
                if (envName == null) {
                    return;
                }
                // The restart happens only when saveFileText reports success; a failed write
                // changes nothing and shows no message.
                if (FileUtils.saveFileText(AppPaths.DATA_DIR + "ZuoBi.env", envName)) {
                    DzApplication.restartApp();
                }
            }).show(activity.getSupportFragmentManager(), "InputDialog");
        }
    }

    static class EditorSettingsItem extends ValueItem {
        private final AdvancedSettingActivity activity;

        EditorSettingsItem(AdvancedSettingActivity activity, Object key, Object name, Object value, boolean showEndIcon) {
            super(key, name, value, showEndIcon);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // No result callback is passed, so this screen does not react when the editor settings
            // page closes.
            EditorSettingsActivity.start(activity, null);
        }
    }

    static class DefaultParamItem extends ValueItem {
        private final AdvancedSettingActivity activity;

        DefaultParamItem(AdvancedSettingActivity activity, Object key, Object name, Object value, boolean showEndIcon) {
            super(key, name, value, showEndIcon);
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            LabelParamListPage.launch(activity, null);
        }
    }

    /**
     * A print setting switch: the new state is stored and the print settings are saved.
     */
    abstract static class PrintSwitchItem extends SwitchItem {
        protected final AdvancedSettingActivity activity;

        PrintSwitchItem(AdvancedSettingActivity activity, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(key, name, checked);
            this.activity = activity;
        }

        /**
         * Writes the new switch state into LabelViewSettings.defaultInstance; each subclass picks
         * which setting.
         */
        abstract void store(boolean isChecked);

        @Override
        protected void onCheckedChanged(View view, boolean isChecked, OnChangeType type) {
            // The value is stored before saving, so applyDefaultSettings persists the new state
            // rather than the old one.
            store(isChecked);
            activity.applyDefaultSettings();
        }
    }

    static class RecordHistoryItem extends PrintSwitchItem {
        RecordHistoryItem(AdvancedSettingActivity activity, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(activity, key, name, checked, enabled, showDivider);
        }

        @Override
        void store(boolean isChecked) {
            LabelViewSettings.defaultInstance.setRecordPrintHistory(isChecked);
        }
    }

    static class AutoPagesItem extends PrintSwitchItem {
        AutoPagesItem(AdvancedSettingActivity activity, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(activity, key, name, checked, enabled, showDivider);
        }

        @Override
        void store(boolean isChecked) {
            LabelViewSettings.defaultInstance.setAutomaticPrintPage(isChecked);
        }
    }

    static class ReturnAfterPrintItem extends PrintSwitchItem {
        ReturnAfterPrintItem(AdvancedSettingActivity activity, Object key, Object name, boolean checked, boolean enabled, boolean showDivider) {
            super(activity, key, name, checked, enabled, showDivider);
        }

        @Override
        void store(boolean isChecked) {
            LabelViewSettings.defaultInstance.setReturnPreviousPrinted(isChecked);
        }
    }
}
