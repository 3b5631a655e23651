/*
 * Watches USB attach and detach broadcasts, recognises supported devices by vendor ID, product ID
 * and manufacturer name, and takes them through the Android permission flow before handing them to
 * subclasses. The constructor registers one receiver for attach and detach and one for the private
 * permission action. An attached supported device goes to connectDevice, which either calls
 * onPermissionGranted at once or asks the system for permission. The system's answer returns
 * through permissionReceiver, which rechecks the device before calling onPermissionGranted, while
 * a detach calls onDeviceDetached directly. The static helpers and finders log any Throwable and
 * return null instead of throwing.
 */
package com.syrovia.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;

import app.resources.StringResourceIds;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;

import java.util.HashMap;

/**
 * USB设备管理基类，监听 USB 设备热插拔，处理 USB 设备授权，打开指定 USB 设备获取连接
 */
public abstract class UsbDeviceManager {

    /**
     * Read from configuration once per instance, defaulting to true; while it is true,
     * connectDevice ignores devices whenever the app is not visible.
     */
    public boolean triggerOnlyWhenVisible = DzConfig.getBooleanOr(StringResourceIds.DzPrinter_trigger_usb_only_visible, true);

    public final Context context;
    public final UsbManager usbManager;
    /**
     * Shared by the permission PendingIntent in connectDevice and the filter of
     * permissionReceiver; both must use the same string, or permission results are never received.
     */
    final String permissionAction = "com.syrovia.usb.action";

    /**
     * 关闭 USB 连接：{@link UsbDeviceConnection#close()}
     *
     * @param connection USB 设备连接：{@link UsbDeviceConnection}
     */
    public static void closeConnection(UsbDeviceConnection connection) {
        // A null connection is a no-op, and a failure in close is logged rather than thrown, so
        // teardown code can call this without checking state.
        if (connection != null) {
            try {
                connection.close();
            } catch (Throwable e) {
                UsbLogger.log.error(e.getMessage());
            }
        }
    }

    /**
     * 获取 USB 设备名称：{@link UsbDevice#getDeviceName()}
     *
     * @param device USB 设备：{@link UsbDevice}
     * @return USB 设备名称
     */
    public static String getDeviceName(UsbDevice device) {
        // Null for a null device or when reading the name throws; findDeviceByName compares this
        // result with the requested name.
        String deviceName = null;
        if (device != null) {
            try {
                deviceName = device.getDeviceName();
            } catch (Throwable e) {
                UsbLogger.log.error(e.getMessage());
            }
        }
        return deviceName;
    }

    /**
     * 打开 USB 设备：{@link UsbManager#openDevice(UsbDevice)}
     *
     * @param usbManager USB 管理器：{@link UsbManager}
     * @param device     USB 设备：{@link UsbDevice}
     * @return USB 连接：{@link UsbDeviceConnection}
     */
    public static UsbDeviceConnection openConnection(UsbManager usbManager, UsbDevice device) {
        // Null for a missing manager or device, or when openDevice throws, so callers must check
        // the result.
        UsbDeviceConnection connection = null;
        if (usbManager != null && device != null) {
            try {
                connection = usbManager.openDevice(device);
            } catch (Throwable e) {
                UsbLogger.log.error(e.getMessage());
            }
        }
        return connection;
    }

    /**
     * 将同系列型号的前缀统一为基础型号
     */
    static String normalizeModel(String model) {
        // Null or empty input comes back unchanged. Each short series prefix is five characters
        // including its trailing space, and each PLUS prefix is nine, so substring(5) or
        // substring(9) keeps the rest of the name behind the base series code. The shorter checks
        // cannot catch a PLUS name, because they need a space where the PLUS forms have a letter.
        if (!TextUtils.isEmpty(model)) {
            if (StringUtils.startsWithIgnoreCase(model, "DP23 ")
                    || StringUtils.startsWithIgnoreCase(model, "DP26 ")
                    || StringUtils.startsWithIgnoreCase(model, "DP27 ")
                    || StringUtils.startsWithIgnoreCase(model, "DP28 ")) {
                return "DP20 " + model.substring(5);
            }
            if (StringUtils.startsWithIgnoreCase(model, "DT60 ")
                    || StringUtils.startsWithIgnoreCase(model, "DT63 ")
                    || StringUtils.startsWithIgnoreCase(model, "DT66 ")) {
                return "DT20 " + model.substring(5);
            }
            if (StringUtils.startsWithIgnoreCase(model, "DT60PLUS ")
                    || StringUtils.startsWithIgnoreCase(model, "DT63PLUS ")
                    || StringUtils.startsWithIgnoreCase(model, "DT66PLUS ")) {
                return "DT20PLUS " + model.substring(9);
            }
        }
        return model;
    }

    /**
     * USB 系统广播处理回调
     */
    protected final BroadcastReceiver attachReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Attach goes through connectDevice, so the visibility gate and the permission request
            // both apply.
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                // USB 已插入
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isSupportedDevice(device)) {
                    connectDevice(device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // USB 已拔出
                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                // Detach skips connectDevice and its visibility gate, so subclasses are told of a
                // removal even while the app is not visible.
                if (isSupportedDevice(device)) {
                    onDeviceDetached(usbManager, device);
                }
            }
        }
    };

    /**
     * USB 权限广播处理回调
     */
    protected final BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // All three checks must pass: the granted extra defaults to false when it is absent,
            // hasPermission confirms with the system, and the supported check filters the device.
            // A denied request produces no callback.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false) && usbManager.hasPermission(device) && isSupportedDevice(device)) {
                // 权限正常
                onPermissionGranted(usbManager, device);
            }
        }
    };

    /**
     * USB 设备管理，监听 USB 设备热插拔，处理 USB 设备授权
     *
     * @param context 应用环境变量：{@link Context}
     */
    public UsbDeviceManager(Context context) {
        this.context = context;
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // Without a USB service, no receiver is registered and usbManager stays null; the finders
        // and connectDevice check for this.
        if (usbManager == null) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From API 34, a receiver registered on a context must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED keeps other apps from sending to it, while system USB broadcasts
        // still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14 (API level 34)
            context.registerReceiver(attachReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(attachReceiver, filter);
        }

        filter = new IntentFilter(permissionAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14 (API level 34)
            context.registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(permissionReceiver, filter);
        }
    }

    /**
     * 在指定设备名称的 USB 设备列表中中查找 USB 设备
     *
     * @param deviceName 设备名称：{@link UsbDevice#getDeviceName()}
     * @return USB 设备：{@link UsbDevice}
     */
    public UsbDevice findDevice(String deviceName) {
        return findDeviceByName(deviceName, true);
    }

    /**
     * 在指定设备名称的 USB 设备列表中中查找 USB 设备
     *
     * @param deviceName 设备名称：{@link UsbDevice#getDeviceName()}
     * @param checkSupported 是否校验支持的设备：{@link #isSupportedDevice(UsbDevice)}
     * @return USB 设备：{@link UsbDevice}
     */
    public UsbDevice findDeviceByName(String deviceName, boolean checkSupported) {
        UsbDevice device = null;
        // An empty name returns null without reading the list. The result is the first device
        // whose name matches exactly and, when checkSupported is true, that also passes
        // isSupportedDevice.
        if (usbManager != null && !TextUtils.isEmpty(deviceName)) {
            try {
                HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
                if (devices == null) {
                    return null;
                }
                for (UsbDevice d : devices.values()) {
                    if (StringUtils.equalsNullable(deviceName, getDeviceName(d)) && (!checkSupported || isSupportedDevice(d))) {
                        device = d;
                        break;
                    }
                }
            } catch (Throwable e) {
                UsbLogger.log.error(e.getMessage());
            }
        }
        return device;
    }

    /**
     * 在USB设备列表中按产品名称查找USB设备，产品名称为空时返回第一个设备
     *
     * @param productName 产品名称：{@link UsbDevice#getProductName()}
     * @param checkSupported 是否校验支持的设备：{@link #isSupportedDevice(UsbDevice)}
     * @return USB 设备：{@link UsbDevice}
     */
    public UsbDevice findDeviceByProduct(String productName, boolean checkSupported) {
        UsbDevice result = null;
        if (usbManager != null) {
            try {
                // Normalising lets a request for a series variant match devices that report the
                // base series name. When the normalised model is empty, the loop returns whatever
                // device the HashMap yields first and skips the supported check, so the choice
                // among several devices is not defined.
                String model = normalizeModel(productName);
                HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
                if (devices == null) {
                    return null;
                }
                for (UsbDevice device : devices.values()) {
                    if (TextUtils.isEmpty(model)) {
                        result = device;
                        break;
                    }
                    if (StringUtils.startsWithIgnoreCase(device.getProductName(), model)) {
                        if (!checkSupported || isSupportedDevice(device)) {
                            result = device;
                            break;
                        }
                    }
                }
            } catch (Throwable e) {
                UsbLogger.log.error(e.getMessage());
            }
        }
        return result;
    }

    /**
     * 在USB设备列表中查找用于打印的支持USB设备
     *
     * @return USB 设备：{@link UsbDevice}
     */
    public UsbDevice findSupportedDevice() {
        if (usbManager == null) {
            return null;
        }

        try {
            HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
            if (devices == null) {
                return null;
            }
            // The first supported device in the map's iteration order is returned; with several
            // supported devices attached, which one is picked is not defined.
            for (UsbDevice device : devices.values()) {
                if (isSupportedDevice(device)) {
                    return device;
                }
            }
        } catch (Throwable e) {
            UsbLogger.log.error(e.getMessage());
        }
        return null;
    }

    /**
     * 检查 USB 设备是否被支持，按厂商 ID、产品 ID 及厂商名称识别
     *
     * @param device USB 设备：{@link UsbDevice}
     * @return 真，支持打印；假，不支持打印
     */
    public boolean isSupportedDevice(UsbDevice device) {
        if (null == device) {
            return false;
        }

        int vendorId = device.getVendorId();
        int productId = device.getProductId();
        // Because && binds tighter than ||, vendor 13619 passes with any product ID, while vendor
        // 1155 must fall in one of the two ranges, which hold 32 and 64 IDs. For example, vendor
        // 1155 with product 23100 fails here and never reaches the manufacturer check.
        if (vendorId == 1155 && (productId >= 23056 && productId <= 23087 || productId >= 23568 && productId <= 23631) || vendorId == 13619) {
            // 厂商 ID 1155：0x0483
            // 产品 ID 23056~23087, 23568~23631：0x5A10~0x5A2F, 0x5C10~0x5C4F
            // 厂商 ID 13619：0x3533
            String manufacturerName = StringUtils.nullToEmpty(StringUtils.toUpperCase(device.getManufacturerName()));
            // The manufacturer name is upper-cased and null is turned into empty first, so the
            // check is a case-insensitive substring test, and a device that reports no
            // manufacturer name is rejected.
            return manufacturerName.contains("DETONG") || manufacturerName.contains("THANMORE")
                    || manufacturerName.contains("SYROVIA")
                    || manufacturerName.contains("YINLIFUN") || manufacturerName.contains("INNIFUN")  || manufacturerName.contains("INMIFUN")
                    || manufacturerName.contains("PINGJIANG")  || manufacturerName.contains("PINGDONG");
        }

        return false;
    }

    /**
     * 取消 USB 系统广播处理回调
     */
    public void unregisterReceivers() {
        // Android throws IllegalArgumentException for a receiver that is not registered, which is
        // the case after a second call or when the constructor returned early.
        context.unregisterReceiver(attachReceiver);
        context.unregisterReceiver(permissionReceiver);
    }

    /**
     * 打开 USB 设备连接
     *
     * @param device USB 设备：{@link UsbDevice}
     * @return USB 连接：{@link UsbDeviceConnection}
     */
    public UsbDeviceConnection openDeviceConnection(UsbDevice device) {
        return openConnection(usbManager, device);
    }

    /**
     * 授权 USB 设备 {@link #onPermissionGranted(UsbManager, UsbDevice)}
     *
     * @param device USB 设备：{@link UsbDevice}
     * @return 真，已处理授权；假，未请求授权
     */
    public boolean connectDevice(UsbDevice device) {
        if (null != device && null != usbManager) {
            // When the app is not visible and triggerOnlyWhenVisible is set, this returns false
            // without requesting anything.
            if (DzApplication.getVisibility() != DzApplication.Visibility.Visible && triggerOnlyWhenVisible) {
                // 应用程序处于后台时，不触发 USB 事件。
                return false;
            }
            try {
                // With permission already held, the subclass callback runs synchronously on this
                // thread. Otherwise the result arrives later through permissionReceiver, and true
                // only means that the request was made.
                if (usbManager.hasPermission(device)) {
                    onPermissionGranted(usbManager, device);
                } else {
                    // setPackage makes the broadcast explicit to this app, so the not-exported
                    // receiver gets it, and FLAG_MUTABLE lets the system add the device and
                    // granted extras that permissionReceiver reads. With request code 0, repeated
                    // calls reuse one PendingIntent.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0,
                            new Intent(permissionAction).setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
                    usbManager.requestPermission(device, pendingIntent);
                }
                return true;
            } catch (Throwable e) {
                UsbLogger.log.error(e.getMessage());
                return false;
            }
        }
        return false;
    }

    /**
     * 连接设备
     *
     * @return 真，已处理授权；假，未请求授权
     */
    public boolean connectSupportedDevice() {
        // Returns false when no supported device is attached; otherwise the result of
        // connectDevice is returned.
        UsbDevice device = findSupportedDevice();
        if (null == device) {
            return false;
        }
        return connectDevice(device);
    }

    /**
     * USB设备已被用户授权
     *
     * @param usbManager 系统USB管理器：{@link UsbManager}
     * @param usbDevice  授权的USB设备信息：{@link UsbDevice}
     */
    protected abstract void onPermissionGranted(UsbManager usbManager, UsbDevice usbDevice);

    /**
     * USB设备已被拔出
     *
     * @param usbManager 系统USB管理器：{@link UsbManager}
     * @param usbDevice  拔出的USB设备信息：{@link UsbDevice}
     */
    protected abstract void onDeviceDetached(UsbManager usbManager, UsbDevice usbDevice);

}
