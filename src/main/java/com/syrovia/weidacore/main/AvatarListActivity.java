/*
 * Shows a grid of avatars for a target id and returns the chosen avatar id as the activity result.
 * launch puts the account and target ids in static fields. onCreate computes the column count from
 * the screen width and builds the list with whatever avatar info AvatarManager already has. It
 * then shows a loading dialog while AvatarManager refreshes, and redraws the grid when the refresh
 * calls back.
 */
package com.syrovia.weidacore.main;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syrovia.cloud.avatar.AvatarInfo;
import com.syrovia.cloud.avatar.AvatarManager;
import com.syrovia.common.ScreenUtils;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.DzActivity;
import com.syrovia.view.ios.IOSImageView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.adapter.AvatarListAdapter;
import com.syrovia.weidacore.base.MyActivity;

import java.util.Arrays;
import java.util.List;

import app.resources2.DimensionResources;
import app.resources2.LayoutRes;
import app.resources2.StringIds;
import app.resources2.ViewIds;

public class AvatarListActivity extends MyActivity {

    private RecyclerView avatarList;
    private AvatarListAdapter adapter;

    /**
     * Set by launch and passed to the adapter and to AvatarManager. Because it is static, it keeps
     * the value from the most recent launch.
     */
    private static String accountId;

    private static String targetId;

    private TextView titleText;

    private Dialog loadingDialog;
    /**
     * Set by computeColumnCount before initViews, which needs it for the grid layout manager and
     * the adapter.
     */
    private int columnCount;

    private void dismissLoading() {
        if (loadingDialog == null) return;
        loadingDialog.dismiss();
    }

    private void initViews() {
        View iconView = (IOSImageView) findViewById(ViewIds.title_backicon_only);
        iconView.setVisibility(View.VISIBLE);
        iconView.setOnClickListener(v -> {
            onBackPressed();
        });

        titleText = (TextView) findViewById(ViewIds.title_mainname);


        avatarList = (RecyclerView) findViewById(ViewIds.lv_avatar_list);
        // The adapter's callback returns the tapped avatar id and closes the activity.
        adapter = new AvatarListAdapter(this, accountId, targetId, (avatarId) -> {
            setResultData(avatarId);
            finish();
        });
        avatarList.setAdapter(adapter);
        avatarList.setItemViewCacheSize(30);
        showAvatars();
    }

    /**
     * Starts at one column and increments columnCount while the screen width still fits
     * columnCount + 1 cells of 296 px plus gaps. The result is the number that fits, at least 1.
     * Example: width 1080 with gap 48 fits three cells (3*296+4*48=1080), so columnCount ends at 3.
     */
    private void computeColumnCount() {
        // 屏幕宽度
        int screenWidth = ScreenUtils.getScreenWidth(this);
        // 左右间隔大小
        float gap = ResourceUtils.getDimension(DimensionResources.sw_dp_16);

        // 列数计算
        columnCount = 1;
        while (screenWidth >= (columnCount + 1) * 296 + (columnCount + 2) * gap) {
            ++columnCount;
        }
    }

    /**
     * Builds a new grid manager on every call, so it runs both at start and after the refresh.
     * When AvatarManager has no info for the target, no list is passed to the adapter.
     */
    private void showAvatars() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, columnCount, GridLayoutManager.VERTICAL, false);
        avatarList.setLayoutManager(layoutManager);

        AvatarInfo avatarInfo = AvatarManager.getAvatarInfoWithTargetID(targetId);
        if (avatarInfo == null) return;

        List avatars = Arrays.asList(avatarInfo.avatars);
        adapter.setAvatarList(avatars, columnCount);
    }

    private void initTitle() {
        titleText.setText(StringIds.wd_available_avatars);
    }

    public static void launch(Context context, String a, String t, DzActivity.ActivityCallback callback) {
        accountId = a;
        targetId = t;
        DzActivity.launchActivity(AvatarListActivity.class, context, callback);
    }

    private void showLoading() {
        if (isFinishing()) return;

        // Created once and reused; later calls only show it again.
        if (loadingDialog == null) {
            loadingDialog = DialogHelper.createLoadingDialog(this, "");
        }

        if (loadingDialog != null) {
            loadingDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_avatarlist);

        computeColumnCount();

        initViews();
        initTitle();

        showLoading();

        // Called when refreshing ends; the callback's argument is not used.
        AvatarManager.refreshAvatars(accountId, targetId, (object) -> {
            dismissLoading();
            showAvatars();
        });
    }
}
