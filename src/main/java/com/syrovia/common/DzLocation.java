/*
 * Reports whether location is enabled and geocodes an address to its first match.
 */
package com.syrovia.common;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.util.List;

/**
 * Location helpers: whether the location service is on, and the position of an address.
 */
public class DzLocation {

    public static boolean isOpen(Context context) {
        return LocationUtils.isLocationEnabled(context);
    }

    // 地址的经纬度，查不到时返回 null
    public static Location getLocation(Context context, String address) {
        try {
            // Asks the Geocoder for at most one match; the call blocks during the lookup, and any
            // lookup error is caught below and gives null.
            List<Address> list = new Geocoder(context).getFromLocationName(address, 1);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // The provider name only marks where the location came from.
            Location location = new Location("geocoder");
            location.setLatitude(list.get(0).getLatitude());
            location.setLongitude(list.get(0).getLongitude());
            return location;
        } catch (Exception e) {
            return null;
        }
    }
}
