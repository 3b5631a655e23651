/*
 * Abstract splash screen that asks for required and extra permissions together and then moves on
 * once. permissionState records the outcome: 0 for no answer yet, 1 for all granted, 2 when a
 * required permission was denied, 3 when only extra ones were, and -1 once it has been handled or
 * cancelled. The permission callbacks post proceed after a delay, and a tap on the splash posts it
 * after 10 ms; because proceed sets the state to -1, only the first of these acts. States 1 and 3
 * go to the subclass's enterMainScreen, and state 2 shows a dialog that finishes the activity.
 */
package com.syrovia.mvcontroller.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.syrovia.common.DzArrays;
import com.syrovia.view.DzActivity;
import com.syrovia.view.DialogHelper;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import app.permission.PermissionHelper;
import res.Layouts;
import app.res5.StringResources;

public abstract class DzSplashActivity extends DzActivity {
    /**
     * Set in a field initializer, so an override of getPermissionDelay or getDefaultDelay runs
     * before the subclass constructor and cannot use the subclass's own fields.
     */
    protected final int permissionDelay = getPermissionDelay();
    protected final int defaultDelay = getDefaultDelay();
    /**
     * May be null; requestPermissions2 counts a null array as length 0.
     */
    protected final String[] requiredPermissions;
    protected final String[] extraPermissions;
    /**
     * Written only on the main thread, by the callbacks, proceed and onBackPressed.
     */
    protected int permissionState = 0;

    public DzSplashActivity(String[] requiredPermissions, String[] extraPermissions) {
        this.requiredPermissions = requiredPermissions;
        this.extraPermissions = extraPermissions;
    }

    protected void requestPermissions2() {
        int requiredLength = requiredPermissions == null ? 0 : requiredPermissions.length;
        int extraLength = extraPermissions == null ? 0 : extraPermissions.length;
        // Required permissions come first, so positions below requiredLength are the required
        // ones; the onDenied check relies on this order.
        String[] allPermissions = new String[requiredLength + extraLength];
        DzArrays.copyObjects(allPermissions, 0, requiredPermissions);
        DzArrays.copyObjects(allPermissions, requiredLength, extraPermissions);

        // An effectively final copy, so the anonymous callback can capture it.
        int finalRequiredLength = requiredLength;
        PermissionHelper.requestPermissions(this, allPermissions, new PermissionHelper.PermissionCallback() {
            @Override
            public void onDenied(String[] permissions, int checkResult) {
                // With 2 required and 1 extra, a checkResult of 0 or 1 gives state 2, and a
                // checkResult of 2 gives state 3.
                permissionState = checkResult < finalRequiredLength ? 2 : 3;

                // A denial waits defaultDelay (800 ms by default) and a grant waits
                // permissionDelay (1500 ms); both are 0 when isDelayEnabled returns false.
                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceed();
                    }
                }, isDelayEnabled() ? defaultDelay : 0);
            }

            @Override
            public void onGranted(String[] permissions) {
                permissionState = 1;

                ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        proceed();
                    }
                }, isDelayEnabled() ? permissionDelay : 0);
            }
        });
    }

    /**
     * Override to return false to skip the splash delay.
     */
    protected boolean isDelayEnabled() {
        return true;
    }

    /**
     * Override to return false so that a relaunch which only brings the task to the front still
     * shows the splash.
     */
    protected boolean isRestartCheckEnabled() {
        return true;
    }

    protected int getPermissionDelay() {
        return 1500;
    }

    protected int getDefaultDelay() {
        return 800;
    }

    /**
     * Called with permissionState, which is 1 for all granted or 3 for only extra permissions
     * denied.
     */
    protected abstract void enterMainScreen(int checkResult);

    /**
     * The message always names read/write external storage; pressing OK finishes the activity.
     */
    protected void showPermissionDenied(int permissionState) {
        String message = ResourceUtils.formatString(StringResources.DzCommon_shouldShowRequestPermissionRationale,
                ResourceUtils.getString(StringResources.DzCommon_readWriteExternalStorage));
        DialogInterface.OnClickListener onOkClick = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        };
        DialogHelper.showSimpleCloseDialog(this, StringResources.app_name, message, onOkClick);
    }

    /**
     * Runs at most once: a second call, from a later post or a tap, sees -1 and returns.
     */
    protected void proceed() {
        if (permissionState == -1) {
            return;
        }

        switch (permissionState) {
            case 1:
                enterMainScreen(permissionState);
                break;

            case 2:
                showPermissionDenied(permissionState);
                break;

            case 3:
                enterMainScreen(permissionState);
                break;
        }
        // Any other value, including 0, does nothing but still ends at -1.
        permissionState = -1;
    }

    /**
     * Setting -1 cancels any pending proceed before finish runs 10 ms later.
     */
    @Override
    public void onBackPressed() {
        permissionState = -1;
        ViewHandlers.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handlers = new Handler[]{};
        // Without this check, a relaunch from the launcher would show the splash over the running
        // task.
        if (isRestartCheckEnabled()) {
            // An existing task was only brought to the front, so the splash is not shown again
            if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish();
                return;
            }
        }
        setContentView(Layouts.activity_splash);
        // Bound here, not in the layout, which the versions A and B splash shares without this method
        getActRootView().setOnClickListener(this::onSplashClick);
    }

    /**
     * Ignored until a permission answer has arrived; after that a tap skips the rest of the delay.
     */
    public void onSplashClick(View v) {
        if (permissionState != 0) {
            ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceed();
                }
            }, 10);
        }
    }
}
