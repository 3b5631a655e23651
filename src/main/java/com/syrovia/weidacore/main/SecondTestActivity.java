/*
 * Builds a test-settings list with a region picker, a read-only row showing the printer's
 * allowed-pattern value, and a link to the QR watermark check screen. The chosen region is stored
 * in shared preferences under "area", and saving it shows an alert whose confirm button restarts
 * the app. onPostCreate sets the title, then initData prepares the region list and the preferences
 * helper, and only after that does updateView build the rows that use them.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzSharedPreferences;
import com.syrovia.common.DzString;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.view.R;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzView;
import com.syrovia.view.alertView.listener.OnItemClickListener;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.menu.ItemCommonView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.pickerView.builder.OptionsPickerBuilder;
import com.syrovia.view.pickerView.listener.OnOptionsSelectListener;
import com.syrovia.view.pickerView.view.OptionsPickerView;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试
 */
public class SecondTestActivity extends MyListViewClient {

    private SecondTestActivity(DzActivity.ActivityCallback progressListener) {
        super(progressListener);
    }

    public static void show(Context context, DzActivity.ActivityCallback progressListener) {
        MyListViewActivity.show(context, new SecondTestActivity(progressListener));
    }

    //<!--------------------------------------地区选择器--------begin--------------------------------->
    private String AreaKey = "area";
    private DzSharedPreferences.SharedPreferencesUtil spfu;
    private List<String> areaList;

    private void initData() {
        // The list is filled only once per instance, so repeated initData calls add no duplicates.
        if (areaList == null) {
            areaList = new ArrayList<>();
            // Index 0 is the default entry; picking it stores an empty string rather than this
            // label.
            areaList.add("默认");
            areaList.add("中国");
            areaList.add("中国台湾");
            areaList.add("中国香港");
            areaList.add("日本");
            areaList.add("韩国");
            areaList.add("美国");
        }
        spfu = DzSharedPreferences.SharedPreferencesUtil.getInstance(mActivity);
    }

    private void updateView() {
        ItemsBuilder builder = new ItemsBuilder(ItemMode.RoundedRectangle);
        builder.beginNoDividerGroup();
        // Read once while the rows are built; the click handler below uses this captured value,
        // not a fresh read.
        String area = (String) spfu.getData(AreaKey, "");
        builder.add(new ItemCommonView(null, "地区切换", area, true) {
            @Override
            public void onClick(View view) {
                //地区切换
                int selectedPosition = 0;
                // With nothing stored the picker starts on the default entry; otherwise it starts
                // at the stored name's position in areaList.
                if (!DzString.isEmpty(area)) {
                    selectedPosition = areaList.indexOf(area);
                }

                OptionsPickerView pvNoLinkOptions = new OptionsPickerBuilder(mActivity, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        // Choice 0 maps to "", so picking the default clears any saved region
                        // name, while picking index 4 stores that entry's text.
                        String val = "";
                        if (options1 != 0)
                            val = areaList.get(options1);
                        // The list is not rebuilt after saving; the alert asks for a restart, and
                        // its confirm button calls DzApplication.restartApp.
                        spfu.saveData(AreaKey, val);
                        String str = "所在地区改变，请重新启动App。";
                        new AlertView(null, str, ResourceUtils.getString(R.string.DzCommon_confirm), null,
                                null, mActivity, AlertView.Style.Alert, new OnItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                DzApplication.restartApp();
                            }
                        }).show();
                    }
                }).setSubmitColor(Color.RED).setSelectOptions(selectedPosition).setDecorView((ViewGroup) DzView.getContentView(mActivity)).build();

                // A single-column picker: the second and third columns get null.
                pvNoLinkOptions.setNPicker(areaList, null, null);
                pvNoLinkOptions.show();
            }
        });
        // Display only, with no click handler; it shows DzPrinter.SupportLaAllowPattern as read
        // when the rows are built.
        builder.add(new ItemCommonView(null, "本地区的打印机限制", DzPrinter.SupportLaAllowPattern, false));
        builder.endNoDividerGroup();

        builder.beginNoDividerGroup();
        builder.add(new ItemCommonView(null, "二维码水印校验", null, true) {
            @Override
            public void onClick(View view) {
                WaterMarkTestActivity.show(mActivity, null);
            }
        });
        builder.endNoDividerGroup();

        setAdapter(builder);
    }
    //<!--------------------------------------地区选择器--------end--------------------------------->

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // Title first, then data, then rows: updateView dereferences spfu and areaList, so
        // initData has to run before it.
        refreshContent();
        initData();
        updateView();
    }

    private void refreshContent() {
        mActivity.setTitle("测试（2级作弊）");
        mActivity.setBottomContent(null);
    }

}
