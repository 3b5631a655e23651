package bluetooth;

import android.Manifest;
import android.os.Build;

/**
 * The runtime permissions Bluetooth needs on this Android version: from Android 12 (API 31) the
 * nearby-device permissions, before it the classic Bluetooth and location permissions.
 */
public class BluetoothPermissions {
    /**
     * VERSION_CODES.S is API 31; callers must request the permission for the running version.
     */
    public static String connectPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.BLUETOOTH;
    }

    /**
     * Before API 31 a Bluetooth scan needs fine location rather than a Bluetooth permission.
     */
    public static String scanPermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;
    }
}
