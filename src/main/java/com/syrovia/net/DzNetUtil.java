/*
 * Static helpers that answer network questions on Android: whether the active network is up,
 * whether it runs over Wi-Fi or cellular, which IPv4 address, netmask, broadcast address and MAC
 * address the device has, and what state the Wi-Fi hotspot is in. Most entry points accept a null
 * Context and fall back to DzContext.getApplicationContext(). Many also catch every Throwable and
 * return false, null or a disabled state instead of throwing. Hotspot state and configuration are
 * read reflectively from WifiManager, and getWifiApInfo bundles the state, configuration and
 * hotspot interface into an immutable WifiApInfo. IP ints are big-endian in intToIp, ipToInt and
 * getUDPBroadcastAddress, while WifiInfo ints are read low byte first.
 */
package com.syrovia.net;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.syrovia.common.DzClass;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;
import com.syrovia.view.DzContext;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class DzNetUtil {
    public static final DzLogger Log = DzLogger.getLogger("DzNetUtil");

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            // getActiveNetworkInfo can return null when nothing is connected, which gives false.
            // Only the CONNECTED state counts, so a network that is still connecting also gives
            // false.
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            if (info != null) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    // 网络可用
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        // 网络不可用
        return false;
    }

    /**
     * 判断活动网络是否是WIFI
     */
    public static boolean isActiveWifi(Context context) {
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null active network means there is no default network and is reported as false. If
            // getNetworkCapabilities returns null, the exception is caught below and false is
            // returned too.
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        // 网络不可用
        return false;
    }

    /**
     * 判断活动网络是否是移动数据
     */
    public static boolean isActiveMobile(Context context) {
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm.getActiveNetwork();
            if (network == null) {
                return false;
            }
            // Same flow as isActiveWifi, but it tests the cellular transport. A network carrying
            // both transports would report true in both methods.
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        // 网络不可用
        return false;
    }

    /**
     * 获取当前WIFI网络IP地址
     */
    public static String getActiveWifiIpAddress(Context context) {
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            // While the hotspot is on, the address comes from the interface found by
            // getWifiApInterface rather than from WifiManager. The first IPv4 address that is not
            // loopback, link-local or wildcard is returned, or null if there is none.
            if (DzNetUtil.isWifiApEnabled(context)) {
                NetworkInterface i = getWifiApInterface(context);
                if (i == null) {
                    return null;
                }
                for (InetAddress inetAddress : Collections.list(i.getInetAddresses())) {
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && !inetAddress.isAnyLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }

                return null;
            }

            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                // WiFi adapter is OFF
                return null;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return null;
            }
            // WifiInfo packs the address low byte first, so the first octet comes from the lowest
            // byte: 0x0101A8C0 gives 192, 168, 1, 1. Zero means no address is assigned, and -1 is
            // also treated as none.
            int ipAddress = wifiInfo.getIpAddress();
            if (ipAddress == 0 || ipAddress == -1) {
                return null;
            }
            // The >>> shifts and the & 0xff mask keep each part in 0..255, even when the top byte
            // makes the int negative.
            return DzString.toIpAddress(ipAddress & 0xff, ipAddress >>> 8 & 0xff, ipAddress >>> 16 & 0xff, ipAddress >>> 24 & 0xff);
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前移动数据网络IP地址
     */
    public static String getActiveMobileIpAddress(Context context) {
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            // Scans every interface in enumeration order and returns the first IPv4 address that
            // is not loopback, link-local or wildcard. The interface's transport is not checked,
            // so a Wi-Fi or Ethernet address is returned if it comes first.
            for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(intf.getInetAddresses())) {
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress() && !inetAddress.isAnyLocalAddress()) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取当前活动网络IP地址
     */
    public static String getActiveIpAddress(Context context) {
        if (context == null) {
            context = DzContext.getApplicationContext();
        }
        // Wi-Fi or hotspot is tried first, and the interface scan runs only when that yields null.
        String ipAddress = getActiveWifiIpAddress(context);
        if (ipAddress != null) {
            return ipAddress;
        }
        return getActiveMobileIpAddress(context);
    }

    /**
     * Requires a non-null context. Returns true only when the active network is connected Wi-Fi
     * and its IPv4 address falls in a range accepted by isPrivateIPAddress.
     */
    public static boolean isConnectedToLAN(Context context) {
        // 获取ConnectivityManager实例
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        // 检查网络连接状态
        if (activeNetwork != null && activeNetwork.isConnected() && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            // 获取本机IP地址
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            int ipAddress = connectionInfo.getIpAddress();

            String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

            // 判断IP地址是否是局域网地址
            return isPrivateIPAddress(ip);
        }

        return false;
    }

    public static boolean isPrivateIPAddress(String ipAddress) {
        String[] octets = ipAddress.split("\\.");
        if (octets.length != 4) {
            return false;
        }
        try {
            int octet1 = Integer.parseInt(octets[0]);
            int octet2 = Integer.parseInt(octets[1]);

            if (octet1 == 10) {
                return true;
            } else if (octet1 == 172) {
                return (octet2 >= 16 && octet2 <= 31);
            } else {
                return (octet1 == 192) && (octet2 == 168);
            }
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Requires a non-null context. The connection frequency in MHz is classified by getWifiBand.
     */
    public static float getWiFiBand(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int frequency = wifiManager.getConnectionInfo().getFrequency();
        return getWifiBand(frequency);
    }

    /**
     * Takes the first IPv4 address on the first interface that is up and not loopback, and turns
     * its prefix length into a mask with the network bits set from the top: prefix 24 gives -1 <<
     * 8, i.e. 0xFFFFFF00. Returns 0 when no such address exists or the lookup throws.
     */
    public static int getSubnetMaskFromNetworkInterface() {
        try {
            // 获取所有网络接口
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface networkInterface : Collections.list(networkInterfaces)) {
                // 排除环回接口
                if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                    // 获取接口的所有IP地址
                    for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                        // 判断是否为IPv4地址
                        if (interfaceAddress.getAddress() instanceof Inet4Address) {
                            // 由网络掩码前缀长度转换为掩码
                            return -1 << (32 - interfaceAddress.getNetworkPrefixLength());
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0; // 如果无法获取，返回0
    }

    public static String getUDPBroadcastAddress(int ip, int netmask) {
        int broadcast = ip & netmask | ~netmask;

        return ((broadcast >> 24) & 0xFF) + "." +
                ((broadcast >> 16) & 0xFF) + "." +
                ((broadcast >> 8) & 0xFF) + "." + (broadcast & 0xFF);
    }

    public static String getNetworkMacAddress() {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName("eth1");
            if (networkInterface == null) {
                // 其次wifi的mac地址
                networkInterface = NetworkInterface.getByName("wlan0");
                if (networkInterface == null) {
                    networkInterface = NetworkInterface.getByName("eth0");
                    if (networkInterface == null) {
                        networkInterface = NetworkInterface.getByName("wlan1");
                        if (networkInterface == null) {
                            // 最后尝试WiFi热点模式地址
                            networkInterface = NetworkInterface.getByName("ap0");
                            if (networkInterface == null) {
                                // InetAddress.getByName parses a numeric literal directly, without
                                // a DNS lookup.
                                InetAddress ap = InetAddress.getByName("192.168.43.1");
                                if (ap != null) {
                                    networkInterface = NetworkInterface.getByInetAddress(ap);
                                }

                                if (networkInterface == null) {
                                    return null;
                                }
                            }
                        }
                    }
                }
            }

            String macAddress = DzString.toMacAddress(networkInterface.getHardwareAddress());

            if (TextUtils.isEmpty(macAddress)) {
                return null;
            }

            // 过滤系统返回的虚拟mac地址
            if (macAddress.startsWith(sDummyMacAddressPrefix)) {
                return null;
            }

            return macAddress;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Both MAC getters return null for any address starting with this prefix.
     */
    public static final String sDummyMacAddressPrefix = "02:00:00:00";

    /**
     * Reads the adapter's private mService field by reflection and calls its getAddress method.
     * Returns null when there is no adapter, the service is null, the result is not a String, or
     * it starts with sDummyMacAddressPrefix. Any reflection failure is caught and also yields
     * null.
     */
    public static String getBluetoothMacAddress() {
        try {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return null;
            }
            Field mServiceField = bluetoothAdapter.getClass().getDeclaredField("mService");
            mServiceField.setAccessible(true);

            Object btManagerService = mServiceField.get(bluetoothAdapter);

            if (btManagerService == null) {
                return null;
            }

            Method addressMethod = btManagerService.getClass().getMethod("getAddress");
            Object address = addressMethod.invoke(btManagerService);
            if (!(address instanceof String)) {
                return null;
            }

            String macAddress = (String) address;

            // 过滤系统返回的虚拟mac地址
            if (macAddress.startsWith(sDummyMacAddressPrefix)) {
                return null;
            }

            return macAddress;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static int getWifiApState(Context context) {
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // getWifiApState is looked up and invoked reflectively through DzClass, and the Object
            // result is unboxed to int. Any failure, including a null result, falls through to
            // WIFI_AP_STATE_DISABLED.
            Method method = DzClass.getMethod(WifiManager.class, "getWifiApState");
            return (int) DzClass.invokeMethod(method, wifiManager);
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        return WIFI_AP_STATE_DISABLED;
    }

    /**
     * Gets whether Wi-Fi AP is enabled or disabled.
     *
     * @return {@code true}：已经打开， {@code false}：已经关闭
     */
    public static boolean isWifiApEnabled(Context context) {
        getWifiApState(context);
        // Compares with WIFI_AP_STATE_ENABLED, so the enabling, disabling and failed states all
        // read as false.
        return getWifiApState(context) == WIFI_AP_STATE_ENABLED;
    }

    /**
     * Requires a non-null context.
     */
    public static boolean isWiFiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static String getWiFiSSID(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo != null) {
            String ssid = wifiInfo.getSSID();
            // Requires a non-null context. A quoted SSID such as "\"Home\"" loses its surrounding
            // quotes and becomes Home. Values without quotes at both ends are returned unchanged.
            if (DzString.startsWith(ssid, "\"") && DzString.endsWith(ssid, "\"")) {
                return DzString.substring(ssid, 1, ssid.length() - 1);
            }
            return wifiInfo.getSSID();
        }
        return null;
    }

    public static WifiConfiguration getWifiApConfiguration(Context context) {
        try {
            if (context == null) {
                context = DzContext.getApplicationContext();
            }
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            // Uses the same reflective pattern as getWifiApState. Any failure during lookup,
            // invocation or cast returns null.
            Method method = DzClass.getMethod(WifiManager.class, "getWifiApConfiguration");
            return (WifiConfiguration) DzClass.invokeMethod(method, wifiManager);
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null when the hotspot configuration cannot be read.
     */
    public static String getWifiApSSID(Context context) {
        WifiConfiguration configuration = getWifiApConfiguration(context);
        return configuration == null ? null : configuration.SSID;
    }

    public static NetworkInterface getWifiApInterface(Context context) {
        try {
            // 尝试WiFi热点模式地址
            NetworkInterface networkInterface = NetworkInterface.getByName("ap0");
            if (networkInterface == null) {
                InetAddress ap = InetAddress.getByName("192.168.43.1");
                if (ap != null) {
                    networkInterface = NetworkInterface.getByInetAddress(ap);
                }
            }

            return networkInterface;
        } catch (Throwable e) {
            Log.error(e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    public static String intToIp(int i) {
        return String.format("%d.%d.%d.%d", i >>> 24 & 0xff, i >>> 16 & 0xff, i >>> 8 & 0xff, i & 0xff);
    }

    public static int ipToInt(String ipAddress) {
        try {
            byte[] bytes = InetAddress.getByName(ipAddress).getAddress();
            return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Each hotspot state code is looked up by name on WifiManager through DzClass.getFieldInt,
     * with the literal as the last argument. getWifiApState falls back to WIFI_AP_STATE_DISABLED,
     * and isWifiApEnabled and WifiApInfo.isEnabled compare against WIFI_AP_STATE_ENABLED.
     */
    public static final int WIFI_AP_STATE_DISABLING = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_DISABLING", 10); // WifiManager.WIFI_AP_STATE_DISABLING
    public static final int WIFI_AP_STATE_DISABLED = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_DISABLED", 11); // WifiManager.WIFI_AP_STATE_DISABLED
    public static final int WIFI_AP_STATE_ENABLING = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_ENABLING", 12); // WifiManager.WIFI_AP_STATE_ENABLING
    public static final int WIFI_AP_STATE_ENABLED = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_ENABLED", 13); // WifiManager.WIFI_AP_STATE_ENABLED
    public static final int WIFI_AP_STATE_FAILED = DzClass.getFieldInt(WifiManager.class, null, "WIFI_AP_STATE_FAILED", 14); // WifiManager.WIFI_AP_STATE_FAILED

    /**
     * Immutable snapshot of the hotspot, built by getWifiApInfo. Every derived field is computed
     * once in the constructor from the three inputs, and any reference field may be null when its
     * source is missing.
     */
    public static class WifiApInfo {
        WifiApInfo(int apState, WifiConfiguration apConfiguration, NetworkInterface apInterface) {
            this.apState = apState;
            this.apConfiguration = apConfiguration;
            this.apInterface = apInterface;
            this.apSSID = apConfiguration == null ? null : apConfiguration.SSID;
            byte[] bBSSID = null;
            try {
                // If reading the hardware address fails, the error is logged and apBSSID stays
                // null.
                bBSSID = this.apInterface == null ? null : this.apInterface.getHardwareAddress();
            } catch (Throwable e) {
                Log.error(e.getMessage());
                e.printStackTrace();
            }
            this.apBSSID = bBSSID;

            InetAddress address = null;
            // Takes the first IPv4 address that is not the wildcard. Unlike
            // getActiveWifiIpAddress, loopback and link-local addresses are not excluded here.
            Enumeration<InetAddress> enumeration = apInterface == null ? null : apInterface.getInetAddresses();
            while (enumeration != null && enumeration.hasMoreElements()) {
                InetAddress addr = enumeration.nextElement();
                if (addr instanceof Inet4Address && !addr.isAnyLocalAddress()) {
                    address = addr;
                    break;
                }
            }

            this.apAddress = address;
            // Only a six-byte hardware address is formatted, as six colon-separated parts from
            // DzInteger.toHexString, and then upper-cased. Otherwise null is passed to
            // DzString.toUpperCase.
            this.apMacAddress = DzString.toUpperCase(
                    (this.apBSSID == null || this.apBSSID.length != 6) ? null :
                            String.format("%s:%s:%s:%s:%s:%s",
                                    DzInteger.toHexString(this.apBSSID[0]),
                                    DzInteger.toHexString(this.apBSSID[1]),
                                    DzInteger.toHexString(this.apBSSID[2]),
                                    DzInteger.toHexString(this.apBSSID[3]),
                                    DzInteger.toHexString(this.apBSSID[4]),
                                    DzInteger.toHexString(this.apBSSID[5])
                            ));
            this.apIpAddress = this.apAddress == null ? null : this.apAddress.getHostAddress();
        }

        public final int apState;
        public final WifiConfiguration apConfiguration;
        public final NetworkInterface apInterface;
        public final String apSSID;
        public final byte[] apBSSID;
        public final InetAddress apAddress;
        public final String apMacAddress;
        public final String apIpAddress;

        public boolean isEnabled() {
            return apState == WIFI_AP_STATE_ENABLED;
        }
    }


    /**
     * The three lookups are independent, so a failure in one still leaves the other results in the
     * snapshot.
     */
    public static WifiApInfo getWifiApInfo(Context context) {
        int apState = getWifiApState(context);
        WifiConfiguration wifiApConfiguration = getWifiApConfiguration(context);
        NetworkInterface wifiApInterface = getWifiApInterface(context);
        return new WifiApInfo(apState, wifiApConfiguration, wifiApInterface);
    }

    /**
     * Frequency is in MHz: 2412 to 2484 covers the 2.4 GHz channels and 5170 to 5825 the 5 GHz
     * channels. For example, 5180 gives 5.0f. Anything outside both ranges, such as 0, gives 0.0f.
     */
    public static float getWifiBand(int frequency) {
        if (frequency >= 2412 && frequency <= 2484) {
            return 2.4f;
        } else if (frequency >= 5170 && frequency <= 5825) {
            return 5.0f;
        } else {
            return 0.0f;
        }
    }
}
