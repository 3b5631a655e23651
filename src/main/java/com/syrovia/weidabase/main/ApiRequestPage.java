/*
 * Shows a one-row list screen for editing the host of a network data config, then hands the edited
 * config back through the callback. start keeps the config in a static field before showing the
 * activity, because the page reads it only later, in onCreate. A second start before that point
 * would replace it. Confirming writes the typed text into that same config object, reports it with
 * onOk and closes the screen.
 */
package com.syrovia.weidabase.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import app.res.StringResources;

import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.ListViewCallback;
import com.syrovia.view.ResourceUtils;

import app.ui.item.TextInputItem;

/**
 * 设置Api请求配置
 */
public class ApiRequestPage extends ListViewCallback {
    /**
     * Written by start and read by onCreate and the confirm handler; this one object is changed in
     * place and passed to onOk.
     */
    private static NetDataEditor.NetDataConfig request;
    private TextInputItem requestItem;
    private ApiRequestPage(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    private void buildList() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginSection();
        builder.addItem(requestItem);
        builder.endSection();
        listView.setAdapter(builder.build());
    }

    private void initView() {
        this.activity.setTitle(ResourceUtils.getString(StringResources.wb_net_data_request_api));
        this.activity.setOption(ResourceUtils.getString(StringResources.DzCommon_confirm));
    }

    /**
     * 启动Api请求设置界面
     */
    public static void start(Context context, NetDataEditor.NetDataConfig config, DzActivity.ActivityCallback callback) {
        request = config;
        DzListViewActivity.show(context, new ApiRequestPage(callback));
    }

    @Override
    public void onCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        if (this.activity == null) {
            return;
        }

        if (request != null) {
            this.requestItem = new TextInputItem(request.host);
        }

        initView();
        buildList();
    }

    @Override
    protected void onTitleOptionClick(View view) {
        // The host is changed on the caller's own config object, so any holder of that reference
        // sees the new value as well as the onOk receiver.
        request.host = requestItem.getText();
        onOk(activity, request);
        activity.finish();
    }
}
