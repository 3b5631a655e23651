/*
 * Shows the app's permission status as a list, with one group per permission and a value reading
 * enabled or not enabled, colored green or red. onPostCreate calls initData to build
 * permissionList from a string resource and prune it by OS level, then updateView turns that list
 * into items. Tapping any row opens the app's system detail settings, and the returned result runs
 * updateView again so every status is re-checked. The item style lives in a static field, so all
 * instances share it and the most recent show call decides it.
 */
package com.syrovia.view;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzPermission;
import com.syrovia.common.DzString;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.view.menu.ItemsBuilder;

import java.util.List;

public class PermissionActivity extends DzListViewClient
{
    private static ItemMode itemMode = ItemMode.Rectangle;
    public static void show(Context context, DzActivity.ActivityCallback l) {
        show(context, ItemMode.Rectangle, l);
    }

    public static void show(Context context, ItemMode itemMode, DzActivity.ActivityCallback l)
    {
        DzListViewActivity.show(context, new PermissionActivity(l));
        PermissionActivity.itemMode = itemMode;
    }

    private PermissionActivity(DzActivity.ActivityCallback l) {
        super(l);
    }

    @Override
    public void onPostCreate(DzActivity mActivity, Bundle savedInstanceState)
    {
        super.onPostCreate(mActivity, savedInstanceState);
        // A non-null bundle means the screen is being recreated from saved state; the app is
        // restarted instead, and the return skips building the list.
        if (null != savedInstanceState)
        {
            DzApplication.restartApp();
            return;
        }
        initData();
        updateView();
    }

    private void updateView()
    {
        mActivity.setTitle(R.string.DzCommon_privacy_app_permission);

        ItemsBuilder builder = new ItemsBuilder(itemMode);
        if (!DzArrays.isEmptyCollection(permissionList)) {
            for (String permissionItem : permissionList) {
                builder.beginGroup();
                // Each permission is checked on its own, so one denied entry does not change the
                // status text or color of the others.
                boolean hasPermission = DzPermission.hasPermissions(mActivity, new String[]{permissionItem});
                builder.add(
                        new ItemNameValue(DzPermission.getPermissionName(permissionItem)
                                , ResourceUtils.getString(hasPermission ? R.string.DzCommon_enable : R.string.DzCommon_not_enabled))
                        {
                            @Override
                            public void onClick(View v) {
                                DzPermission.showApplicationDetailSettings(mActivity, new CmActivity.OnActivityResultListener() {
                                    @Override
                                    public void onResult(int requestCode, int resultCode, Intent data) {
                                        // Rebuilding the whole list after returning from settings
                                        // picks up any grant or revoke made there.
                                        updateView();
                                    }
                                });
                            }
                        }.setValueTextColor(ResourceUtils.getColor(hasPermission ? R.color.DZ_GREEN_COLOR : R.color.iOS_image_red))
                );
                builder.endGroup();
            }
        }
        // When permissionList is null or empty, the adapter still receives a builder, just one
        // with no groups.
        setAdapter(builder);
    }

    //权限
    private List<String> permissionList;
    private void initData()
    {
        permissionList = DzArrayList.toList(DzString.split(ResourceUtils.getString(R.string.setting_supported_permissions)));
        List<String> unSupportList = DzArrayList.toList(DzString.split(ResourceUtils.getString(R.string.setting_android_12_unsupported_permissions)));
        //如果系统版本不在支持范围，就remove这个权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
        {//<13
            // remove(Object) drops only the first match, so a permission listed twice in the
            // resource would still appear once. Example: below API 33, a list of READ_MEDIA_IMAGES
            // and READ_EXTERNAL_STORAGE keeps only READ_EXTERNAL_STORAGE.
            if (!DzArrays.isEmptyCollection(permissionList))
                 permissionList.remove(Permission_Read_Media_Images);    //读照片权限13+才支持
        }
        else
        {//>=13
            // From API 33 on, the two legacy storage permissions are dropped and the list keeps
            // READ_MEDIA_IMAGES instead.
            if (!DzArrays.isEmptyCollection(permissionList))
            {
                permissionList.remove(Permission_Read_External_Storage);
                permissionList.remove(Permission_Write_External_Storage);
            }
        }
        // This check runs independently of the storage one, so both prunings apply; on API 30, for
        // example, the media-image permission and both Bluetooth permissions are removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)
        {//<12
            if (!DzArrays.isEmptyCollection(permissionList)) {
                permissionList.remove(Permission_Bluetooth_Scan);
                permissionList.remove(Permission_Bluetooth_Connect);
            }
        }
        else
        {
            // On API 31 and above, the second resource's exclusion list applies; removeAll drops
            // every occurrence, unlike the single remove calls above.
            if (!DzArrays.isEmptyCollection(unSupportList) && !DzArrays.isEmptyCollection(permissionList))
            {
                permissionList.removeAll(unSupportList);
            }
        }
    }

    /**
     * These are full manifest permission strings, matched by equals against the entries split from
     * the resource.
     */
    private final String Permission_Read_Media_Images = "android.permission.READ_MEDIA_IMAGES";
    private final String Permission_Bluetooth_Scan = "android.permission.BLUETOOTH_SCAN";
    private final String Permission_Bluetooth_Connect = "android.permission.BLUETOOTH_CONNECT";
    private final String Permission_Read_External_Storage = "android.permission.READ_EXTERNAL_STORAGE";
    private final String Permission_Write_External_Storage = "android.permission.WRITE_EXTERNAL_STORAGE";
}
