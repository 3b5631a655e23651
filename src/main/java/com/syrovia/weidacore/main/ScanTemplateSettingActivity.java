/*
 * Shows a settings list where the user picks which target app a scan-to-template QR code is made
 * for, then requests that code and opens the scan screen. show stores the file path, template id
 * and type in static fields before the screen is created, so every instance shares them and the
 * latest call wins. onPostCreate loads the saved picker index and then builds the list. The picker
 * saves each new choice, and the button turns the current choice into an app key that is sent with
 * the code request.
 */
package com.syrovia.weidacore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.syrovia.cloud.login.LoginManager;
import com.syrovia.cloud.share.Share;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzString;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.ios.IOSStyleView;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemSeparateSValue;
import com.syrovia.view.menu.ItemTextButton;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weidacore.R;
import com.syrovia.weidacore.base.MyListViewActivity;
import com.syrovia.weidacore.base.MyListViewClient;

import java.util.ArrayList;
import java.util.List;

public class ScanTemplateSettingActivity extends MyListViewClient {
    /**
     * Index into both parallel lists, saved under "ScanTemplateApp" and defaulting to 0 when
     * nothing is stored.
     */
    private int mScanTemplateApp;
    private static String mFilePath;
    private static String mTemplateId;
    private static String mType;
    private List<String> mAppList;
    private List<String> mAppKeyList;

    public static void show(Context context, String filePath, String templateId, String type,DzActivity.ActivityCallback progressListener) {
        mFilePath = filePath;
        mTemplateId = templateId;
        mType = type;
        MyListViewActivity.show(context, new ScanTemplateSettingActivity(progressListener));
    }

    private ScanTemplateSettingActivity(DzActivity.ActivityCallback progressListener) {
        super(progressListener);
    }

    @Override
    public void onPostCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onPostCreate(activity, savedInstanceState);
        // Without a host activity nothing is loaded or drawn.
        if (mActivity == null) return;
        // initData must run first, because refreshList reads the saved index and the label list.
        initData();
        refreshView();
    }

    private void initData() {
        mScanTemplateApp = (int) DzApplication.sharedPreferencesUtil.getData("ScanTemplateApp",0);
        // Keys and labels are parallel: picker index i sends the key at index i, so both lists
        // must keep the same length and order.
        mAppKeyList = new ArrayList<>();
        mAppKeyList.add("9");
        mAppKeyList.add("Y");
        mAppKeyList.add("5");
        mAppKeyList.add("3");
        mAppList = new ArrayList<>();
        mAppList.add("微打");
        mAppList.add("烟草价签管理");
        mAppList.add("玛雅小铺");
        mAppList.add("印立方");

    }

    private void refreshView() {
        refreshContent();
        refreshList();
    }

    private void refreshContent() {
        mActivity.setTitle("扫码取模设置");
        mActivity.setBottomContent(null);
    }

    private void refreshList() {
        ItemsBuilder itemsBuilder = new ItemsBuilder(ItemMode.RoundedRectangle);
        itemsBuilder.beginNoDividerGroup();
        itemsBuilder.addNoDivider(new ItemSeparateSValue("适配App", mScanTemplateApp,mAppList) {
            @Override
            protected void onChanged(View itemView, int position, int index, IOSStyleView.OnChangeType type) {
                // Reselecting the current entry does nothing; otherwise the new index is saved
                // before the field and the picker selection follow it.
                if (index == mScanTemplateApp) return;
                DzApplication.sharedPreferencesUtil.saveData("ScanTemplateApp",index);
                mScanTemplateApp = index;
                setSelectedIndex(mScanTemplateApp);
            }
        });
        itemsBuilder.endNoDividerGroup();
        itemsBuilder.beginNoDividerGroup();
        itemsBuilder.addNoDivider(new ItemTextButton("生成二维码",ResourceUtils.getColor(R.color.DZ_WHITE_COLOR),ResourceUtils.getColor(R.color.DZ_BASE_COLOR)) {
            @Override
            public void onClick(View view) {
                requestQrcode();
            }
        });
        itemsBuilder.endNoDividerGroup();
        mListView.setAdapter(itemsBuilder.getAdapter());
    }

    private void requestQrcode(){
        String loginID = LoginManager.getLoginID();
        // Without a login ID the request is skipped and no screen opens.
        if(DzString.isEmpty(loginID)) return;
        Share.ShareRequest shareRequest = new Share.ShareRequest();
        // The app key is read at click time, so it reflects the latest picker choice; the response
        // is not passed on, and only its being non-null lets the scan screen open.
        shareRequest.requestCode(loginID, mTemplateId, getAppKey(), mType, data -> {
            if(data != null){
                ScanToTemplateActivity.start(mActivity, mScanTemplateApp,mFilePath, mTemplateId, mType, null);
            }
        });
    }

    private String getAppKey(){
        // An index outside the key list, such as 7 with four keys, falls back to the first key.
        if(mAppKeyList != null && mScanTemplateApp < mAppKeyList.size()){
            return mAppKeyList.get(mScanTemplateApp);
        }
        return "9";
    }
}
