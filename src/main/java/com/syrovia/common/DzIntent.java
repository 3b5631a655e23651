/*
 * Static helpers that start other apps from an Activity: a browser, the dialer, a mail app, a
 * video player, map navigation, and two chat apps found by package name. It also checks whether an
 * action is supported and whether a service is running. Most launchers follow one pattern: on
 * Android 11 and later they start the activity and swallow any exception, while older versions
 * start it only when resolveActivity finds a handler. Map navigation uses isInstall to pick the
 * first installed app from four fixed packages, and shows a toast when none is installed.
 */
package com.syrovia.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.webkit.MimeTypeMap;

import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class DzIntent {

    /**
     * 判断系统中是否有响应指定action的Activity存在
     *
     * @param context 调用该方法的组件
     * @param intent  指定的action字符串
     * @return true表示有响应指定intent的Activity存在
     */
    public static boolean isActionSupport(Context context, String intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT, which are the
        // ones an implicit startActivity can reach; the argument is an action string, not an
        // Intent.
        return context.getPackageManager().queryIntentActivities(new Intent(intent),
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * 判断一个服务是否运行
     */
    public static boolean isServiceAlive(Context context, final String className) {
        // Scans at most 100 running services and matches only on the component's class name, so a
        // listed service of that class name in any package counts; the loop keeps going after a
        // match.
        boolean isServiceAlive = false;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(100);
        for (ActivityManager.RunningServiceInfo serviceInfo : runningServiceInfos) {
            if (serviceInfo.service.getClassName().equals(className)) {
                isServiceAlive = true;
            }
        }
        return isServiceAlive;
    }

    /**
     * 跳转浏览器
     */
    public static void jumpBrowserWithUrl(Activity context, String url) {
        Intent viewAdvertIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the handler be launched into its own task.
        viewAdvertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From Android 11, package visibility can make resolveActivity return null even though a
        // handler exists, so the intent is started directly and any failure, such as
        // ActivityNotFoundException, is ignored; older versions check resolution first and do
        // nothing when no handler is found.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                context.startActivity(viewAdvertIntent);
            } catch (Exception e) {
            }
        } else if (viewAdvertIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(viewAdvertIntent);
        }
    }

    /**
     * 跳转拨号
     *
     * @param phoneNumber phone number
     */
    public static void jumpDialingWithPhoneNumber(Activity context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL with a tel: URI only opens the dialer with the number filled in and places
        // no call, e.g. "123" becomes tel:123.
        Uri data = Uri.parse("tel:" + phoneNumber);
        intent.setData(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转邮箱
     *
     * @param email 目的地邮箱地址
     */
    public static void jumpMailboxWithEmail(Activity context, String email) {
        // ACTION_SENDTO with a mailto: URI limits handlers to apps registered for that scheme.
        String uriString = "mailto:" + email;
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        Uri data = Uri.parse(uriString);
        intent.setData(data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * 跳转播放器
     */
    public static void jumpPlayVideoWithUrl(Activity context, String videoUrl) {
        // The MIME type comes from the URL's file extension; for an extension the map does not
        // know, it is null and the intent carries the URI without a type.
        String extension = MimeTypeMap.getFileExtensionFromUrl(videoUrl);
        String mType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(videoUrl), mType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                context.startActivity(intent);
            } catch (Exception e) {
            }
        } else if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }


    /**
     * 跳转地图，依次选择百度地图、高德地图、腾讯地图或谷歌地图
     */
    public static void jumpMapWithAddress(Activity context, String address) {
        Intent intent = null;
        try {
            // Any exception from looking up the address or converting its coordinates, including a
            // null location, is caught below and shown as the no-map toast.
            Location location = DzLocation.getLocation(context, address);
            double[] latlngs = CoordinateConversion.wgs_gcj_encrypts(location.getLatitude(), location.getLongitude());

            // Apps are tried in a fixed order and only the first installed one is used; the first
            // two get only the address text, the third gets both the address and the converted
            // coordinates, and the fourth gets only the coordinates and is pinned to its package
            // with setPackage.
            if (isInstall(context, BAIDUMAP_PACKAGENAME)) {
                intent = new Intent();
                intent.setData(Uri.parse("baidumap://map/direction?destination=" + address
                        + "&coord_type=bd09ll&mode=driving"));
            } else if (isInstall(context, AUTONAVI_PACKAGENAME)) {
                intent = new Intent();
                intent.setData(Uri.parse("amapuri://route/plan?dname=" + address + "&dev=0&t=0"));
            } else if (isInstall(context, QQMAP_PACKAGENAME)) {
                intent = new Intent();
                intent.setData(Uri.parse("qqmap://map/routeplan?type=drive&fromcoord=CurrentLocation"
                        + "&to=" + address + "&tocoord=" + latlngs[0] + "," + latlngs[1]
                        + "&referer=syrovia"));
            } else if (isInstall(context, GOOGLEMAP_PACKAGENAME)) {
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + latlngs[0] + "," + latlngs[1]));
                intent.setPackage(GOOGLEMAP_PACKAGENAME);
            } else {
                ToastUtils.show(R.string.noMapApplication);
            }
            // Null only when none of the four apps is installed, in which case the toast has
            // already been shown.
            if (intent == null) return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                }
            } else if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }

        } catch (Exception e) {
            ToastUtils.show(R.string.noMapApplication);
        }
    }
    /**
     * Package names that isInstall checks to pick a navigation app.
     */
    private static final String GOOGLEMAP_PACKAGENAME = "com.google.android.apps.maps";
    private static final String AUTONAVI_PACKAGENAME = "com.autonavi.minimap";
    private static final String BAIDUMAP_PACKAGENAME = "com.baidu.BaiduMap";
    private static final String QQMAP_PACKAGENAME = "com.tencent.map";

    /**
     * 跳转高德地图
     *
     * @param lon 目的地经度
     * @param lat 目的地纬度
     */
    public static void jumpMiniMap(Activity context, String name, String lon, String lat) {
        try {
            Intent intent;
            // Only one app is tried, and the destination coordinates are passed as given with no
            // conversion; the app name resource is sent as sourceApplication.
            if (isInstall(context, AUTONAVI_PACKAGENAME)) {
                intent = new Intent();
                intent.setData(Uri.parse("amapuri://route/plan?sourceApplication="
                        + ResourceUtils.getString(R.string.app_name)
                        + "&dlat=" + lat + "&dlon=" + lon + "&dname=" + name
                        + "&dev=0&t=0"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    try {
                        context.startActivity(intent);
                    } catch (Exception e) {
                    }
                } else if (intent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(intent);
                }
            } else {
                ToastUtils.show("没有安装高德地图客户端，请先下载该地图应用");
            }
        } catch (Exception e) {
            // Errors here are only logged; no toast is shown.
            e.printStackTrace();
        }
    }


    /**
     * 跳转微信app
     */
    public static void jumpWeChatApp(Activity context) {
        // A null Activity gets the open-failed toast instead of the no-app toast.
        if (context == null) {
            ToastUtils.show(R.string.open_wechat_failed);
            return;
        }
        try {
            Intent intent;
            PackageManager packageManager = context.getPackageManager();
            // getLaunchIntentForPackage yields null when the package is absent or has no launcher
            // entry, and that is reported as the app being missing.
            intent = packageManager != null ? packageManager.getLaunchIntentForPackage("com.tencent.mm") : null;
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ToastUtils.show(R.string.no_wechat_app);
            }

        } catch (Throwable e) {
            // Catching Throwable makes any launch failure end in the same no-app toast.
            e.printStackTrace();
            ToastUtils.show(R.string.no_wechat_app);
        }
    }


    /**
     * 跳转QQ
     */
    public static void jumpQQApp(Activity context) {
        if (context == null) {
            ToastUtils.show(R.string.open_qq_failed);
            return;
        }
        try {
            Intent intent;
            PackageManager packageManager = context.getPackageManager();
            // Same launch-intent lookup as jumpWeChatApp, with its own toast strings.
            intent = packageManager != null ? packageManager.getLaunchIntentForPackage("com.tencent.mobileqq") : null;
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                ToastUtils.show(R.string.no_qq_app);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.show(R.string.no_qq_app);
        }
    }

    /**
     * 检测是否安装软件
     *
     * @param packageName 软件包名，Manifest中的package
     * @return true表示已安装
     */
    private static boolean isInstall(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // Each call fetches the full installed-package list and searches the names linearly;
        // jumpMapWithAddress may call it up to four times.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        List<String> pName = new ArrayList<>();
        for (int i = 0; i < pinfo.size(); i++) {
            String packageNName = pinfo.get(i).packageName;
            pName.add(packageNName);
        }
        return pName.contains(packageName);
    }


}
