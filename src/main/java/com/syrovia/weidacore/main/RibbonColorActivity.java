/*
 * Lists ribbon colors from RibbonManager as drawn color rows and returns a choice to the caller.
 * initData keeps the first ribbon seen for each color hex code, and refreshList builds one row per
 * kept ribbon. Tapping a row hands that row's color hex strings, joined by commas, to onOk and
 * closes the screen.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.syrovia.cloud.ribbon.Ribbon;
import com.syrovia.cloud.ribbon.RibbonManager;
import com.syrovia.view.DzActivity;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidabase.view.ItemDrawColorView;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示色带颜色列表（按颜色代码去重）。
 */
public class RibbonColorActivity extends MyListViewClient {
    /**
     * 显示界面
     *
     * @param context  一般传入当前Activity
     * @param listener 进度条监听器(DzActivity类的实现接口)
     */
    public static void show(Context context, DzActivity.ActivityCallback listener) {
        RibbonColorActivity client = new RibbonColorActivity(listener);
        MyListViewActivity.show(context, client);
    }

    private List<Ribbon.RibbonColor> mShownRibbonColorList;

    private RibbonColorActivity(DzActivity.ActivityCallback activity) {
        super(activity);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);

        if (mActivity == null) return;
        refreshContent();
        initData();
        refreshList();
    }

    private void refreshContent() {
        mActivity.setBottomContent(null);
    }

    private void initData() {
        List<Ribbon.RibbonColor> ribbonColors = RibbonManager.getRibbonColors();
        // With no ribbon colors the field stays null, and refreshList then sets an adapter with no
        // groups.
        if (ribbonColors == null || ribbonColors.isEmpty()) return;

        mShownRibbonColorList = new ArrayList<>();
        List<String> colorHexList = new ArrayList<>();
        for (Ribbon.RibbonColor ribbonColor : ribbonColors) {
            String colorHex = ribbonColor.getColorHex();
            // Deduplication keeps the first occurrence: for hex codes A, B, A, the first two
            // ribbons are shown and the third is skipped.
            if (colorHexList.contains(colorHex)) continue;

            colorHexList.add(colorHex);
            mShownRibbonColorList.add(ribbonColor);
        }
    }

    private void refreshList() {
        ItemsBuilder items = new ItemsBuilder(ItemMode.RoundedRectangle);

        if (mShownRibbonColorList != null) {
            items.beginNoDividerGroup();
            for (final Ribbon.RibbonColor ribbonColor : mShownRibbonColorList) {
                items.addNoDivider(new ItemDrawColorView(null, null, ribbonColor) {
                    @Override
                    public void onClick(View view) { // 将其全部颜色代码返回
                        // Joins the item's list of color hex strings, so a list of X and Y yields
                        // the result "X,Y".
                        String result = TextUtils.join(",", getColorHexStringList());
                        onOk(mActivity, result);
                        // The screen closes right after the result is delivered.
                        mActivity.finish();
                    }
                }, ItemMode.Customize);
            }
            items.endNoDividerGroup();
        }

        mListView.setAdapter(items.getAdapter());
    }
}
