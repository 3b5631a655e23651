package com.syrovia.weida.main;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzConfig;
import com.syrovia.editor.label.manager.LabelSettings;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemsBuilder;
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
        // bindTitle depends on initViews having run, because mTitleView must be set.
        mTitleView.setText(DzConfig.getString(R.string.tip_advanced_settings));
    }

    private void buildItems() {
        ItemsBuilder itemsBuilder = new ItemsBuilder();
        itemsBuilder.beginGroup();
        // The promo code item gets a group of its own with no title, placed above the titled
        // groups.
        itemsBuilder.addItem(new PromoCodeItem(this, null, ResourceUtils.getString(R.string.advantced_promo_code), null, true));
        itemsBuilder.endGroup();

        itemsBuilder.beginTitledGroup(ResourceUtils.getString(R.string.dzview_str_edit));
        itemsBuilder.addItem(new EditorSettingsItem(this, null, ResourceUtils.getString(R.string.editor_settings), null, true));
        itemsBuilder.addItem(new DividerItem());
        itemsBuilder.addItem(new DefaultParamItem(this, null, ResourceUtils.getString(R.string.advantced_label_default_param_setting), null, true));
        itemsBuilder.endGroup();

        itemsBuilder.beginTitledGroup(ResourceUtils.getString(R.string.dzp_str_print));
        // Each switch reads its initial state from LabelSettings.sInstance at build time, so a
        // rebuild shows the current saved values.
        boolean isRecording = LabelSettings.sInstance.isRecordPrintHistory();//获取是否记录打印历史记录
        itemsBuilder.addItem(new RecordHistoryItem(this, null, ResourceUtils.getString(R.string.advantced_recording_printing_histories), isRecording, true, true));//记录打印历史记录
        itemsBuilder.addItem(new DividerItem());
        boolean isAutomatically = LabelSettings.sInstance.isAutoCalculatePages();//获取是否自动分页
        itemsBuilder.addItem(new AutoPagesItem(this, null, ResourceUtils.getString(R.string.advantced_automatically_calculates_pages), isAutomatically, true, true));//自动分页
        itemsBuilder.addItem(new DividerItem());
        boolean isReturn = LabelSettings.sInstance.isReturnAfterPrint();//获取是否打印后自动返回编辑界面
        itemsBuilder.addItem(new ReturnAfterPrintItem(this, null, ResourceUtils.getString(R.string.advantced_return_to_the_previous_interface), isReturn, true, true));//打印后自动返回编辑界面
        itemsBuilder.endGroup();

        // Each call builds a new adapter, so refresh replaces every item instead of updating the
        // existing ones.
        mListView.setAdapter(itemsBuilder.createAdapter());
    }

    private void refreshItems() {
        bindTitle();
        buildItems();
    }

    final void applyDefaultSettings() {
        // This persists the current state of LabelSettings.sInstance and does not reset any
        // values.
        LabelSettings.sInstance.save();
    }

    @Override
    public void refresh() {
        // The super.refresh() call is left out here, and its base version is empty.
        refreshItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_advanced_setting);

        initViews();
        // refreshItems must run after initViews, because it uses mTitleView and mListView.
        refreshItems();
    }

    public static void start(Context context, DzActivity.ResultCallback parent) {
        DzActivity.launch(AdvancedSettingActivity.class, context, parent);
    }
}
