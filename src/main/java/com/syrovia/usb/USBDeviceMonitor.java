/*
 * Watches USB attach and detach broadcasts and passes only devices accepted by isDeviceSupported
 * to the subclass through onDeviceAttached and onDeviceDetached. An attached device goes through
 * triggerDeviceAttached, which calls onDeviceAttached at once when permission is already held and
 * otherwise asks the system, whose answer returns through the second receiver. The constructor
 * registers both receivers and onDestroy unregisters them. Static helpers open and close
 * connections and find devices by device name or by a normalized product-name prefix.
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

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzString;
import com.syrovia.printer.R;

import java.util.HashMap;

public abstract class USBDeviceMonitor {

    /**
     * 工具类仅供内部使用
     *
     * @param context 需要使用USB设备监视器服务的Context对象
     */
    public USBDeviceMonitor(Context context) {
        // Without a USB service the constructor stops before registering anything; the instance
        // lookups then return null and triggerDeviceAttached returns false.
        mContext = context;

        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        if (mUsbManager == null) return;

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // From Android 14 (API 34) both receivers are registered as not exported, so only the
        // system and this app can deliver to them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(mDeviceMonitor, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mDeviceMonitor, filter);
        }

        // Receives the permission answer sent through the PendingIntent built in
        // triggerDeviceAttached.
        IntentFilter filter2 = new IntentFilter(USB_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            mContext.registerReceiver(mRequestPermission, filter2, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(mRequestPermission, filter2);
        }
    }

    /**
     * 释放USB设备监听服务
     */
    public void onDestroy() {
        // The registered receivers reference this monitor, so without this call the context keeps
        // it alive.
        mContext.unregisterReceiver(mDeviceMonitor);
        mContext.unregisterReceiver(mRequestPermission);
    }

    /**
     * 打开设备，用于使用USB通道
     *
     * @param usbDevice USB设备
     * @return 返回USB设备连接对象，否则返回空
     */
    public UsbDeviceConnection openDevice(final UsbDevice usbDevice) {
        return openDevice(mUsbManager, usbDevice);
    }

    /**
     * 关闭通过{@link #openDevice(UsbDevice)}打开的USB设备
     *
     * @param usbDeviceConnection USB设备连接对象
     */
    public static void closeDevice(final UsbDeviceConnection usbDeviceConnection) {
        // A null connection is ignored, and errors while closing are logged, not thrown.
        if (usbDeviceConnection == null) return;
        try {
            usbDeviceConnection.close();
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
        }
    }

    /**
     * 获取USB设备的物理地址，这里通过设备名称作为USB设备的物理地址
     *
     * @param usbDevice USB设备
     * @return 获取USB设备的物理地址，可能为空
     */
    public static String getDeviceAddress(final UsbDevice usbDevice) {
        if (usbDevice == null) return null;

        try {
            // The device name serves as the address that getAddress reports and
            // findDeviceByAddress matches on.
            return usbDevice.getDeviceName();
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
        }
        return null;
    }

    /**
     * 查找第一个可用的USB打印设备信息
     *
     * @return 返回USB打印机设备信息
     */
    public UsbDevice findFirstSupported() {
        // "First" follows HashMap iteration order, which is not fixed, so with several supported
        // devices attached the choice is not predictable.
        if (mUsbManager == null) return null;
        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            if (deviceList == null) return null;

            for (UsbDevice usbDevice : deviceList.values()) {
                if (!isDeviceSupported(usbDevice)) continue;
                return usbDevice;
            }
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
        }
        return null;
    }

    /**
     * 根据物理地址查找USB设备信息
     *
     * @param deviceAddress USB设备的物理地址
     * @return 返回USB设备信息
     */
    public static UsbDevice findDeviceByAddress(final UsbManager usbManager, final String deviceAddress) {
        // Exact device-name match with no support filter.
        if (usbManager == null || TextUtils.isEmpty(deviceAddress)) return null;
        try {
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (deviceList == null) return null;

            for (UsbDevice usbDevice : deviceList.values()) {
                if (!DzString.equals(deviceAddress, getDeviceAddress(usbDevice)))
                    continue;
                return usbDevice;
            }
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
        }
        return null;
    }

    /**
     * 根据物理地址查找USB设备信息
     *
     * @param deviceAddress USB设备的物理地址
     * @return 返回USB设备信息
     */
    public UsbDevice findDeviceByAddress(final String deviceAddress) {
        return findDeviceByAddress(deviceAddress, true);
    }

    /**
     * 根据物理地址查找USB设备信息
     *
     * @param deviceAddress USB设备的物理地址
     * @param supportedOnly 是否只查找可用的USB设备
     * @return 返回USB设备信息
     */
    public UsbDevice findDeviceByAddress(final String deviceAddress, final boolean supportedOnly) {
        // With supportedOnly false, a device failing isDeviceSupported can also be returned.
        if (mUsbManager == null || TextUtils.isEmpty(deviceAddress)) return null;
        try {
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            if (deviceList == null) return null;

            for (UsbDevice usbDevice : deviceList.values()) {
                if (!DzString.equals(deviceAddress, getDeviceAddress(usbDevice)))
                    continue;
                if (supportedOnly && !isDeviceSupported(usbDevice)) continue;
                return usbDevice;
            }
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
        }
        return null;
    }

    /**
     * 根据产品名称查找USB设备信息
     * <br/>设备有些可能没有产品名称，这里限定产品名称查找必须是名称是当前名称开头的
     *
     * @param productName USB设备的产品名称
     * @return 返回USB设备信息
     */
    public static UsbDevice findDeviceByProduct(final UsbManager usbManager, final String productName) {
        // Both names go through unifyProductName and are compared case-insensitively by prefix, so
        // the stored name only needs to be the start of the device's product name; no support
        // filter is applied.
        if (usbManager == null) return null;
        try {
            String productName2 = unifyProductName(productName);
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            if (deviceList == null) return null;

            for (UsbDevice usbDevice : deviceList.values()) {
                if (!DzString.startsWithIgnoreCase(usbDevice.getProductName(), productName2)) continue;
                return usbDevice;
            }
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
        }
        return null;
    }

    /**
     * 根据产品名称查找USB设备信息
     * <br/>设备有些可能没有产品名称，这里限定产品名称查找必须是名称是当前名称开头的
     *
     * @param productName USB设备的产品名称
     * @return 返回USB设备信息
     */
    public UsbDevice findDeviceByProduct(final String productName) {
        return findDeviceByProduct(productName, true);
    }

    /**
     * 根据产品名称查找USB设备信息
     * <br/>设备有些可能没有产品名称，这里限定产品名称查找必须是名称是当前名称开头的
     *
     * @param productName USB设备的产品名称
     * @param supportedOnly 是否只查找可用的USB设备
     * @return 返回USB设备信息
     */
    public UsbDevice findDeviceByProduct(final String productName, final boolean supportedOnly) {
        if (mUsbManager == null) return null;
        try {
            String productName2 = unifyProductName(productName);
            HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
            if (deviceList == null) return null;

            for (UsbDevice usbDevice : deviceList.values()) {
                // An empty or null name returns the first listed device, before and regardless of
                // the support filter.
                if (TextUtils.isEmpty(productName2)) return usbDevice;
                if (!DzString.startsWithIgnoreCase(usbDevice.getProductName(), productName2)) continue;
                if (supportedOnly && !isDeviceSupported(usbDevice)) continue;
                return usbDevice;
            }
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
        }
        return null;
    }

    /**
     * 触发第一个可用的USB设备连接申请
     * {@link #triggerDeviceAttached(UsbDevice)}
     *
     * @return 返回触发是否成功。如果能获取到USB打印机设备返回true，即使可能由于动态授权最终连接设备失败
     */
    public boolean triggerFirstSupported() {
        final UsbDevice usbDevice = findFirstSupported();
        if (usbDevice == null) return false;
        return triggerDeviceAttached(usbDevice);
    }

    /**
     * 触发USB设备连接申请
     * {@link #onDeviceAttached(UsbManager, UsbDevice)}
     *
     * @param usbDevice USB设备
     * @return 返回触发是否成功。如果能获取到USB打印机设备返回true，即使可能由于动态授权最终连接设备失败
     */
    public boolean triggerDeviceAttached(final UsbDevice usbDevice) {
        if (usbDevice != null && mUsbManager != null) {
            // When the flag is set and the app is not visible, nothing is started and false is
            // returned; this covers hot-plugged devices too, since the attach receiver comes
            // through here.
            if (DzApplication.getVisibility() != DzApplication.Visibility.Visible && mTriggerAttachedOnlyVisible)
                return false;
            try {
                // With permission already held the subclass is told at once; otherwise the system
                // asks the user and the answer arrives at mRequestPermission.
                if (mUsbManager.hasPermission(usbDevice)) {
                    onDeviceAttached(mUsbManager, usbDevice);
                } else {
                    // The intent is limited to this package so it reaches the unexported receiver;
                    // FLAG_MUTABLE lets the system add the device and grant extras that
                    // mRequestPermission reads.
                    Intent intent = new Intent(USB_ACTION).setPackage(mContext.getPackageName());
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent, PendingIntent.FLAG_MUTABLE);
                    mUsbManager.requestPermission(usbDevice, pendingIntent);
                }
                // True means only that the request was issued; a later denial is not reported back
                // to the caller.
                return true;
            } catch (Throwable t) {
                DataChannelUSB.Log.error(t.getMessage());
            }
        }
        return false;
    }

    /**
     * 检查USB设备是否可用
     * <br/>检查USB设备的供应商ID和产品ID
     * <br/>检查USB设备制造商信息
     *
     * @param usbDevice USB设备
     * @return 返回USB设备是否可用
     */
    public boolean isDeviceSupported(final UsbDevice usbDevice) {
        if (usbDevice == null) return false;

        // Both checks must pass: first the ids, then the manufacturer. The first vendor id is
        // accepted only with a product id in one of the two ranges, the second with any product
        // id.
        int vendorId = usbDevice.getVendorId();
        int productId = usbDevice.getProductId();
        if (!(
                vendorId == 0x0483 && (
                        productId >= 0x5A10 && productId <= 0x5A2F
                                ||
                                productId >= 0x5C10 && productId <= 0x5C4F
                )
                        ||
                        vendorId == 0x3533
        )) return false;

        // 制造商字符串转为大写后比较
        String deviceName = DzString.noNull(DzString.toUpperCase(usbDevice.getManufacturerName()));
        // Upper-casing makes the match case-insensitive; any listed substring anywhere in the
        // manufacturer name is enough.
        return deviceName.indexOf("DETONG") >= 0
                || deviceName.indexOf("SYROVIA") >= 0
                || deviceName.indexOf("YINLIFUN") >= 0 || deviceName.indexOf("INNIFUN") >= 0
                || deviceName.indexOf("PINGJIANG") >= 0 || deviceName.indexOf("PINGDONG") >= 0;
    }

    /**
     * 当USB设备连接申请处理结束后，处理USB设备
     *
     * @param usbManager     USB管理器连接对象，可能为空
     * @param usbDevice 可处理的USB设备
     */
    protected abstract void onDeviceAttached(UsbManager usbManager, UsbDevice usbDevice);

    /**
     * 当USB设备断开连接时
     *
     * @param usbManager     USB管理器连接对象，可能为空
     * @param usbDevice 可处理的USB设备
     */
    protected abstract void onDeviceDetached(UsbManager usbManager, UsbDevice usbDevice);

    /**
     * 标记触发动态授权申请时是否要求App可见
     */
    public boolean mTriggerAttachedOnlyVisible = DzConfig.getBooleanOr(R.string.DzPrinter_trigger_usb_only_visible, true);

    // -------------------------------------------------------------

    final String USB_ACTION = "com.syrovia.usb.action";

    public final Context mContext;
    public final UsbManager mUsbManager;

    /**
     * USB设备监视器
     */
    protected final BroadcastReceiver mDeviceMonitor = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unsupported devices are ignored in both directions; attach goes through
            // triggerDeviceAttached and so through its visibility and permission checks, while
            // detach goes straight to the subclass.
            final String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) { // 连接了USB设备
                final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isDeviceSupported(usbDevice)) {
                    triggerDeviceAttached(usbDevice);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) { // 拔掉了USB设备
                final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (isDeviceSupported(usbDevice)) {
                    onDeviceDetached(mUsbManager, usbDevice);
                }
            }
        }
    };

    /**
     * USB请求权限监视器
     */
    protected final BroadcastReceiver mRequestPermission = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            // Re-checks the grant flag, the actual permission and the support filter before
            // handing the device over; a denied or unsupported device is dropped silently.
            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                    && mUsbManager.hasPermission(usbDevice)
                    && isDeviceSupported(usbDevice)) {
                onDeviceAttached(mUsbManager, usbDevice);
            }
        }
    };

    /**
     * 打开设备，用于使用USB通道
     *
     * @param usbManager USB管理器连接对象
     * @param usbDevice  USB设备
     * @return 返回USB设备连接对象，否则返回空
     */
    public static UsbDeviceConnection openDevice(final UsbManager usbManager, final UsbDevice usbDevice) {
        // Null for a missing manager or device, and on any exception from openDevice, which is
        // logged.
        if (usbManager == null || usbDevice == null) return null;
        try {
            return usbManager.openDevice(usbDevice);
        } catch (Throwable t) {
            DataChannelUSB.Log.error(t.getMessage());
            return null;
        }
    }

    /**
     * Maps several model prefixes onto a shared base prefix so that one stored product name
     * matches the whole family. Each source prefix includes its trailing space, so it matches only
     * when the name continues after a space, and a bare model name without a space stays
     * unchanged; null or empty input is returned as is.
     */
    static String unifyProductName(String productName) {
        if (TextUtils.isEmpty(productName)) return productName;

        // DP20 & DT20
        String sourceName = "DP23 ";
        String targetName = "DP20 ";
        // The matched prefix, in any letter case, is replaced by the upper-case target and the
        // rest is kept; the trailing spaces stop the short and the longer prefixes from matching
        // each other, so the order of the checks does not change the result.
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DP26 ";
        targetName = "DP20 ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DP27 ";
        targetName = "DP20 ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DP28 ";
        targetName = "DP20 ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DT60 ";
        targetName = "DT20 ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DT63 ";
        targetName = "DT20 ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DT66 ";
        targetName = "DT20 ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DT60PLUS ";
        targetName = "DT20PLUS ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DT63PLUS ";
        targetName = "DT20PLUS ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());
        sourceName = "DT66PLUS ";
        targetName = "DT20PLUS ";
        if (DzString.startsWithIgnoreCase(productName, sourceName))
            return targetName + productName.substring(sourceName.length());

        // Names with none of the listed prefixes are returned unchanged.
        return productName;
    }
}
