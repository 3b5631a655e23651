/*
 * Starts other apps from an Activity, each in a new task. openUrl, dialPhone and composeMail build
 * implicit VIEW, DIAL and SENDTO intents and share one guard chosen by SDK level. openQq and
 * openWeChat launch a fixed installed package and show a toast when it is absent or the launch
 * throws.
 */
package com.syrovia.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

public abstract class ExternalAppLauncher {
    /**
     * Failure is never reported to the caller, and activity must be non-null here because only
     * openQq and openWeChat check it.
     */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From R onward, package visibility can make resolveActivity return null even when a
        // handler exists, so this branch just tries and swallows any exception, while older
        // versions check first and do nothing without a handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {}
        }
        else if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void dialPhone(Activity activity, String phoneNumber) {
        Intent intent = new Intent("android.intent.action.DIAL");
        // String concatenation turns a null number into tel:null rather than failing, and the
        // number is not encoded.
        intent.setData(Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {}
        }
        else if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void composeMail(Activity activity, String address) {
        Intent intent = new Intent("android.intent.action.SENDTO");
        // The address goes into the mailto URI unencoded, so characters such as ? or & in it are
        // parsed as URI syntax.
        intent.setData(Uri.parse("mailto:" + address));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                activity.startActivity(intent);
            } catch (Exception ignored) {}
        }
        else if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    public static void openQq(Activity activity) {
        if (activity == null) {
            ToastUtils.show(R.string.open_qq_failed);
            return;
        }

        try {
            Intent intent = null;
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                // getLaunchIntentForPackage returns null when the package is absent or has no
                // launcher entry, which leads to the no_qq_app toast.
                intent = pm.getLaunchIntentForPackage("com.tencent.mobileqq");
            }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
            else {
                ToastUtils.show(R.string.no_qq_app);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.show(R.string.no_qq_app);
        }
    }

    public static void openWeChat(Activity activity) {
        if (activity == null) {
            ToastUtils.show(R.string.open_wechat_failed);
            return;
        }

        try {
            Intent intent = null;
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                intent = pm.getLaunchIntentForPackage("com.tencent.mm");
            }
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
            }
            else {
                ToastUtils.show(R.string.no_wechat_app);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.show(R.string.no_wechat_app);
        }
    }
}
