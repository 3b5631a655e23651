/*
 * Base of splash activities. The constructor stores the required and optional permission lists,
 * and onCreate shows the splash layout. checkPermissions requests both lists in one request.
 * onPermissionsGranted runs only when every requested permission is granted, so a refused optional
 * permission also leads to onPermissionsDenied. With both lists empty, onPermissionsGranted(0) is
 * called at once without any request.
 */
package com.syrovia.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;

import res.Layouts;

/**
 * 启动界面基类（版本A/B）：checkPermissions申请必需与可选权限，全部获准时调用onPermissionsGranted，
 * 否则调用onPermissionsDenied，参数为权限申请的请求码。
 */
public abstract class DzSplashActivity extends DzActivity {
    protected final String[] requiredPermissions;
    protected final String[] extraPermissions;

    public DzSplashActivity(String[] requiredPermissions, String[] extraPermissions) {
        // A null list becomes an empty array, so the lengths and arraycopy calls in
        // checkPermissions never see null.
        this.requiredPermissions = requiredPermissions == null ? new String[0] : requiredPermissions;
        this.extraPermissions = extraPermissions == null ? new String[0] : extraPermissions;
    }

    protected abstract void onPermissionsGranted(int requestCode);

    protected abstract void onPermissionsDenied(int requestCode);

    /**
     * 启动界面是否全屏显示。
     */
    public boolean isFullScreen() {
        return false;
    }

    /**
     * 申请必需与可选权限，结果通过onPermissionsGranted/onPermissionsDenied通知。
     */
    public void checkPermissions() {
        // Required permissions come first and optional ones follow, all in one array.
        String[] permissions = new String[requiredPermissions.length + extraPermissions.length];
        System.arraycopy(requiredPermissions, 0, permissions, 0, requiredPermissions.length);
        System.arraycopy(extraPermissions, 0, permissions, requiredPermissions.length, extraPermissions.length);
        if (permissions.length == 0) {
            onPermissionsGranted(0);
            return;
        }
        requestPermissionsWithCallback(permissions, (requestCode, perms, grantResults) -> {
            // A null result array or one of the wrong length counts as denied. For example, the
            // system returns empty arrays when the request is interrupted.
            boolean granted = grantResults != null && grantResults.length == perms.length;
            if (granted) {
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }
            if (granted) {
                onPermissionsGranted(requestCode);
            } else {
                onPermissionsDenied(requestCode);
            }
        });
    }

    /**
     * 从设置等界面返回后继续启动：重新检查权限。
     */
    public void continueStartup() {
        checkPermissions();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flag is added before super.onCreate, so the window is full screen before any content
        // is set.
        if (isFullScreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        // 任务已在运行时只是被带到前台，不再显示启动界面。
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        setContentView(Layouts.activity_splash);
    }

    @Override
    public void navigateBack() {
        finish();
    }
}
