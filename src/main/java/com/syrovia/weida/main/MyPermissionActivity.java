/*
 * Shows one row per app permission with its granted or not-granted state; tapping a row opens the
 * app's system settings, and the list is rebuilt on return. loadPermissions chooses four
 * permissions by SDK level and maps each to the group of manifest permissions whose state the row
 * shows; showPermissionList checks each group with DzPermission.hasPermissions. If the activity is
 * recreated from saved state, it restarts the app instead of rebuilding.
 */
package com.syrovia.weida.main;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syrovia.android.weida.R;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrayList;
import com.syrovia.common.DzPermission;
import com.syrovia.common.StringUtils;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DzListView;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.menu.ItemNameValue;
import com.syrovia.view.menu.ItemsBuilder;
import com.syrovia.weida.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPermissionActivity extends BaseActivity {

    private DzListView permissionList;
    private List<String> permissions;
    /**
     * Key is the permission shown as a row; value is the set of manifest permissions checked to
     * colour that row.
     */
    private Map<String, String[]> permissionGroups;

    /**
     * Returns false here, so initTitleBar sets no back icon unless a subclass overrides this.
     */
    public boolean showBackButton() {
        return false;
    }

    /**
     * findViewById only works after setContentView, and permissionList must be found here before
     * showPermissionList uses it.
     */
    private void initTitleBar() {

        if (showBackButton())
            setBackIcon(R.drawable.icon_title_back);
        ((TextView) findViewById(R.id.title_mainname)).setText(R.string.dzview_permission_setting);
        permissionList = (DzListView) findViewById(R.id.permission_list);
    }

    private void loadPermissions() {
        // 加载需要的权限
        String permissionString = ResourceUtils.getString(R.string.setting_supported_permissions);
        permissions = DzArrayList.toList(StringUtils.splitByDelimiters(permissionString));
        // The list used from here on depends only on the SDK level: below Android 12 (S) it
        // includes fine location, and from S on Bluetooth scan takes its place.
        permissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            permissions.add("android.permission.BLUETOOTH_ADMIN");
            permissions.add("android.permission.ACCESS_FINE_LOCATION");
            permissions.add("android.permission.CAMERA");
        } else {
            permissions.add("android.permission.READ_EXTERNAL_STORAGE");
            permissions.add("android.permission.BLUETOOTH_ADMIN");
            permissions.add("android.permission.BLUETOOTH_SCAN");
            permissions.add("android.permission.CAMERA");
        }

        // 获取权限组
        permissionGroups = new HashMap<>();
        // Only permissions that match a case get an entry; for example BLUETOOTH_SCAN maps to
        // {BLUETOOTH_SCAN, BLUETOOTH_CONNECT}, and its row's state is computed over both.
        for (String permission : permissions) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    permissionGroups.put(permission, new String[]{Manifest.permission.CAMERA});
                    break;
                case Manifest.permission.BLUETOOTH_ADMIN:
                    permissionGroups.put(permission, new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN});
                    break;
                case Manifest.permission.READ_EXTERNAL_STORAGE:
                    permissionGroups.put(permission, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE});
                    break;
                case Manifest.permission.RECORD_AUDIO:
                    permissionGroups.put(permission, new String[]{Manifest.permission.RECORD_AUDIO});
                    break;
                case Manifest.permission.ACCESS_FINE_LOCATION:
                    permissionGroups.put(permission, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION});
                    break;
                case Manifest.permission.BLUETOOTH_SCAN:
                    permissionGroups.put(permission, new String[]{Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT});
                    break;
            }
        }
    }

    /**
     * Returns early on a null or empty list. Each permission gets its own group, and the adapter
     * is replaced entirely, so calling this again refreshes every row's state. It is
     * package-private so PermissionItem can call it.
     */
    final void showPermissionList() {
        if (permissions == null || permissions.size() <= 0)
            return;

        ItemsBuilder items = new ItemsBuilder();

        for (int i = 0; i < permissions.size(); i++) {
            items.beginGroup();
            String name = permissions.get(i);
            String title = DzPermission.getPermissionName(name);
            boolean value = DzPermission.hasPermissions(this, permissionGroups.get(name));
            items.addItem(new PermissionItem( this, null, title, value,true, true));
            items.endGroup();
        }

        permissionList.setAdapter( items.build() );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restarts the whole app and returns before any layout is set.
            DzApplication.restartApp();
            return;
        }

        setContentView(R.layout.activity_permission);

        // The permissions must be loaded before showPermissionList reads them; initTitleBar must
        // find permissionList before it is filled.
        loadPermissions();

        initTitleBar();

        showPermissionList();
    }

    public static void start(Context context, DzActivity.ResultCallback callback) {
        DzActivity.launch( MyPermissionActivity.class, context, callback );
    }

    /**
     * One permission group: shows whether it is granted; a click opens the app's system settings
     * and the list is rebuilt on return.
     */
    static class PermissionItem extends ItemNameValue {
        private final MyPermissionActivity activity;

        PermissionItem(MyPermissionActivity activity, Object key, String title, boolean granted, boolean enabled, boolean showEndIcon) {
            // granted picks both the value text (enabled or not enabled) and, below, its colour
            // (green or red).
            super(key, title, ResourceUtils.getString(granted ? R.string.DzCommon_enable : R.string.DzCommon_not_enabled));
            this.activity = activity;
            setValueTextColor(ResourceUtils.getColor(granted ? R.color.DZ_GREEN_COLOR : R.color.iOS_image_red));
        }

        @Override
        public void onClick(View v) {
            // The result codes are ignored; on return the list is simply rebuilt so it shows any
            // change made in system settings.
            DzPermission.showApplicationDetailSettings(activity, (requestCode, resultCode, data) -> activity.showPermissionList());
        }
    }
}
