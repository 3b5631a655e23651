/*
 * Reports whether either the GPS or the network location provider is enabled, giving false for a
 * null context, an absent LocationManager or any thrown error.
 */
package com.syrovia.common;

import android.content.Context;
import android.location.LocationManager;

public abstract class LocationUtils {
    /**
     * 检查系统定位服务是否开启（是否允许提供位置服务）
     * @param context 上下文
     * @return 允许提供位置服务返回true，否则返回false
     */
    public static boolean isLocationEnabled(Context context) {
        if (context == null)
            return false;

        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                boolean network = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                // One enabled provider is enough, so GPS off with network on still yields true.
                return gps || network;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }
}
