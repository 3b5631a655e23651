/*
 * Shows the border list in a grid, with the column count derived from the screen width. The static
 * selectMode, set by start just before launch, decides whether tapping a border returns its name
 * to the caller and closes the page. Borders are read from BorderManager when the views are built
 * and again whenever borderHandler gets a border-list message. That handler is registered before
 * the version check in onCreate and is removed in onDestroy.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.border.BorderManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ViewHandlers;
import com.syrovia.weidacore.adapter.BorderListAdapter;
import com.syrovia.weidacore.base.MyActivity;

import java.util.List;

import app.resources2.DimensionResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

/**
 * 边框列表页面
 */
public class BorderListActivity extends MyActivity {

    private RecyclerView borderList;
    private TextView titleView;
    private BorderListAdapter borderAdapter;
    private int columnCount;
    /**
     * Static so start can set it before the activity exists; initViews reads it, and it keeps the
     * last value passed to start.
     */
    private static boolean selectMode;

    private void initViews() {
        View backTxt = findViewById(ViewIds.title_backicon_only);
        backTxt.setVisibility(View.VISIBLE);
        backTxt.setOnClickListener(v -> onBackPressed());
        titleView = findViewById(ViewIds.title_mainname);

        borderList = findViewById(ViewIds.lv_border_list);

        BorderListAdapter.OnBorderClickListener borderClickListener = null;
        // Outside select mode the adapter gets a null listener.
        if (selectMode) {
            borderClickListener = borderName -> {
                confirm(borderName);
                finish();
            };
        }
        borderAdapter = new BorderListAdapter(this, borderClickListener);
        borderList.setAdapter(borderAdapter);
        // A cache of 30 item views.
        borderList.setItemViewCacheSize(30);

        loadBorders();
    }

    /**
     * Adds columns while the test for the current count passes. The count starts from the field's
     * value, which is 0 on first use. With a width of 1080 and padding of 16, the checks are 16,
     * 328, 640 and 952, all of which pass, and then 1264, which fails, so the count ends at 4.
     */
    private void updateColumnCount() {
        int screenWidth = ScreenUtils.getScreenWidth(this);

        float padding = ResourceUtils.getDimension(DimensionResources.sw_dp_16);
        float itemWidth = 296;

        while (screenWidth >= ((columnCount + 1) * padding + columnCount * itemWidth)) {
            columnCount++;
        }
    }

    /**
     * Runs on first load and on each border-list message. Each run installs a new grid manager
     * with the current column count. When BorderManager returns null, the adapter keeps whatever
     * it already shows.
     */
    private void loadBorders() {
        // 设置布局管理器
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        borderList.setLayoutManager(layoutManager);

        // 加载数据
        ApiResult.VersionItems borders = BorderManager.getBorderInfos();
        if (borders != null) {
            List bordersList = borders.items;
            borderAdapter.setBorders(bordersList, columnCount);
        }
    }

    private void initTitle() {
        titleView.setText(StringIds.wd_border_management);
    }

    /**
     * Sets the static flag and then launches; the callback is what receives the border name passed
     * to confirm in select mode.
     */
    public static void start(Context context, boolean selectMode, DzActivity.ActivityCallback callback) {
        BorderListActivity.selectMode = selectMode;
        DzActivity.launchActivity(BorderListActivity.class, context, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置要显示的内容界面
        setContentView(LayoutRes.activity_borderlist);

        // 计算列数
        updateColumnCount();
        // 初始化视图
        initViews();
        // 初始化标题
        initTitle();

        borderHandler = ViewHandlers.createHandler(msg -> {
            // Only a border list triggers a reload. Returning false leaves the message unconsumed.
            if (msg.what == BorderManager.WhatBorderList) {
                loadBorders();
            }
            return false;
        });
        // Registered before the version check so a change it reports reaches borderHandler. The
        // registration is undone in onDestroy.
        BorderManager.piBorderChanged.addHandler(borderHandler);
        BorderManager.checkBorderVersion();
    }

    protected Handler borderHandler;
    @Override
    protected void onDestroy() {
        super.onDestroy();
        BorderManager.piBorderChanged.removeHandler(borderHandler);
    }
}
