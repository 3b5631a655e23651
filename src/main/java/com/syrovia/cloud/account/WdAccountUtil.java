/*
 * Builds client descriptor strings from the app version, the platform, Android Build values, the
 * display size, the device fingerprint and the last printer. It also converts between a
 * multi-language text string, whose entries are joined by "|=|", and a language-to-text map. The
 * two conversions are each other's rough inverse, and a bare default text comes back under "zh".
 */
package com.syrovia.cloud.account;

import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import app.ids.StringIds;

import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.common.DzApplication;
import com.syrovia.common.PlatformUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.view.ResourceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WdAccountUtil {

    /**
     * The platform checks run in order and the first match wins, giving a prefix of "HOM", "HOO"
     * or "And" joined to the version name with "_".
     */
    public static String getAppVersion() {
        String platformName = "And";
        if (PlatformUtils.isHomPlatform()) {
            platformName = "HOM";
        } else if (PlatformUtils.isHooPlatform()) {
            platformName = "HOO";
        }
        return platformName + "_" + DzApplication.getVersionName(false);
    }

    public static String getClientOS() {
        return Build.VERSION.RELEASE;
    }

    /**
     * For SDK level 30 with release "11", this gives "30@11".
     */
    public static String getClientVersion() {
        return Build.VERSION.SDK_INT + "@" + getClientOS();
    }

    /**
     * Returns null when no printer has been recorded; otherwise it returns that printer's device
     * name.
     */
    public static String getPrinterSerialNo() {
        DzPrinterInfo info = DzPrinterInfo.getLastPrinterInfo();
        if (info == null) {
            return null;
        }
        return info.mDeviceName;
    }

    public static String getClientType() {
        return Build.MODEL;
    }

    /**
     * Joins the device serial, Build.DISPLAY, the device name and the screen size with "@". An
     * empty device name falls back to Build.MODEL, and the size reads like "1080x2340".
     */
    public static String getClientID() {
        String deviceName = PlatformUtils.getDeviceName();
        if (TextUtils.isEmpty(deviceName)) {
            deviceName = Build.MODEL;
        }
        DisplayMetrics outMetrics = DzApplication.getContext().getResources().getDisplayMetrics();
        return DzApplication.getDeviceSerial() + "@" + Build.DISPLAY + "@" + deviceName + "@" + outMetrics.widthPixels + "x" + outMetrics.heightPixels;
    }

    public static String getUniDevID() {
        return DzApplication.getDeviceFingerprint();
    }

    public static String getAppName() {
        return ResourceUtils.getString(StringIds.app_name_upload);
    }

    /**
     * Parses entries separated by "|=|". An entry with no "=" is stored under "zh", and a later
     * one overwrites an earlier one. An entry like "en=a=b" keeps "a=b", because only the first
     * "=" separates key and value. An entry such as "en=" stores an empty value.
     */
    public static Map<String, String> internationalTextDict(String internationalText) {
        Map<String, String> textDict = new HashMap<>();
        if (!StringUtils.isEmpty(internationalText)) {
            // split takes a regular expression, and the brackets make each "|" literal, so the
            // separator is matched exactly.
            for (String text : internationalText.split("[|]=[|]")) {
                if (!StringUtils.contains(text, "=")) {
                    textDict.put("zh", text);
                } else {
                    String[] arr = text.split("=", 2);
                    textDict.put(arr[0].trim(), arr[1]);
                }
            }
        }
        return textDict;
    }

    /**
     * The default text goes first as a bare entry, which parsing reads back under "zh". Each
     * non-empty language and value pair follows as "lang=value" in the map's iteration order. Both
     * inputs empty yields "". For example, "Hi" with {en: "Hello"} gives "Hi|=|en=Hello".
     */
    public static String internationalWithTextDict(Map<String, String> textDict, String defaultText) {
        if (StringUtils.isEmpty(defaultText) && (textDict == null || textDict.isEmpty())) {
            return "";
        }
        List<String> strList = new ArrayList<>();
        if (!StringUtils.isEmpty(defaultText)) {
            strList.add(defaultText);
        }
        if (textDict != null) {
            for (Map.Entry<String, String> entry : textDict.entrySet()) {
                String lang = entry.getKey();
                String value = entry.getValue();
                if (!StringUtils.isEmpty(lang) && !StringUtils.isEmpty(value)) {
                    strList.add(lang + "=" + value);
                }
            }
        }
        return TextUtils.join("|=|", strList);
    }
}
