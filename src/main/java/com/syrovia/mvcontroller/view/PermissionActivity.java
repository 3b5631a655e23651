/*
 * A list-screen controller that shows one row per app permission, each with an enabled or
 * not-enabled value in green or red. The permission names come from a delimited resource string
 * and are filtered by SDK level. Tapping a row opens the system settings, and when that returns
 * the whole list is rebuilt so the status is current. start opens the screen with a new controller
 * and records the item style in a static field; if the activity is recreated from saved state,
 * onCreate restarts the app instead of building the list.
 */
package com.syrovia.mvcontroller.view;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzArrays;
import com.syrovia.common.StringUtils;
import com.syrovia.view.CmActivity;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListViewActivity;
import com.syrovia.view.ListViewCallback;
import com.syrovia.view.menu.ItemMode;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.view.menu.NameValueItem;
import com.syrovia.view.ResourceUtils;

import java.util.List;

import app.permission.PermissionHelper;
import res.Colors;
import app.res5.StringResources;

public class PermissionActivity extends ListViewCallback {
    /**
     * Static, so the last mode passed to start is kept across screens; start assigns it after
     * DzListViewActivity.show.
     */
    private static ItemMode itemMode = ItemMode.Rectangle;
    private final String readStoragePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
    private final String writeStoragePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    // since Build.VERSION_CODES.S
    private final String bluetoothScanPermission = "android.permission.BLUETOOTH_SCAN";
    private final String bluetoothConnectPermission = "android.permission.BLUETOOTH_CONNECT";

    /**
     * Raw list of permission name strings, filled by loadPermissions.
     */
    private List permissions;

    private PermissionActivity(DzActivity.ActivityCallback callback) {
        super(callback);
    }

    /**
     * Below Android 12 (S) it removes the two Bluetooth permissions that only exist from S onward;
     * on S and above it removes every entry listed in the separate unsupported resource instead.
     */
    private void loadPermissions() {
        permissions = DzArrayList.toList(StringUtils.splitByDelimiters(ResourceUtils.getString(StringResources.setting_supported_permissions)));

        List unsupported = DzArrayList.toList(StringUtils.splitByDelimiters(ResourceUtils.getString(StringResources.setting_android_12_unsupported_permissions)));
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt < Build.VERSION_CODES.S) {
            if (!DzArrays.isEmptyCollection(permissions)) {
                permissions.remove(bluetoothScanPermission);
                permissions.remove(bluetoothConnectPermission);
            }
        } else {
            if (!DzArrays.isEmptyCollection(unsupported) && !DzArrays.isEmptyCollection(permissions)) {
                permissions.removeAll(unsupported);
            }
        }
    }

    /**
     * The controller can only be built here, through the private constructor.
     */
    public static void start(Context context, ItemMode mode, DzActivity.ActivityCallback callback) {
        DzListViewActivity.show(context, new PermissionActivity(callback));
        itemMode = mode;
    }

    /**
     * Rebuilds every row from scratch and replaces the list with setItems; it is called from
     * onCreate and again after each return from settings.
     */
    private void refreshItems() {
        activity.setTitle(StringResources.DzCommon_privacy_app_permission);
        ItemsBuilder builder = new ItemsBuilder(itemMode);
        if (!DzArrays.isEmptyCollection(permissions)) {
            for (Object object : permissions) {
                String permission = (String) object;
                // Each permission gets its own section, so every row is grouped on its own.
                builder.beginSection();

                // Checks one permission at a time, so each row reflects only its own grant.
                boolean granted = PermissionHelper.isGranted(activity, new String[]{permission});
                builder.add(new NameValueItem(PermissionHelper.getPermissionName(permission),
                        ResourceUtils.getString(granted ? StringResources.DzCommon_enable : StringResources.DzCommon_not_enabled)
                ) {
                    @Override
                    public void onClick(View v) {
                        PermissionHelper.openSettings(PermissionActivity.this.activity, new CmActivity.OnActivityResultListener() {
                            @Override
                            public void onResult(int requestCode, int resultCode, Intent data) {
                                // Rebuilding on any result covers a permission granted or revoked
                                // in settings.
                                PermissionActivity.this.refreshItems();
                            }
                        });
                    }
                }.setValueColor(ResourceUtils.getColor(granted ? Colors.DZ_GREEN_COLOR : Colors.iOS_image_red)));

                builder.endSection();
            }
        }
        setItems(builder);
    }

    @Override
    public void onCreate(DzActivity activity, Bundle savedInstanceState) {
        super.onCreate(activity, savedInstanceState);
        // A non-null saved state means the activity was recreated; the app is restarted rather
        // than showing the list.
        if (savedInstanceState != null) {
            DzApplication.restartApp();
        } else {
            // loadPermissions must run first, because refreshItems iterates over the list it
            // fills.
            loadPermissions();
            refreshItems();
        }
    }
}
