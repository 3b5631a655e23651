package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.WorkThread;
import com.syrovia.data.DataChannel;
import com.syrovia.data.PackageBuffer;
import com.syrovia.data.PackageReader;
import com.syrovia.usb.USBDeviceMonitor;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {
    // 用于在线程之间传递消息
    protected static class ActionCallbackData {
        public final Object msgData;
        public final IDzPrinter.IActionCallback callback;

        protected ActionCallbackData(Object msgData, IDzPrinter.IActionCallback callback) {
            this.msgData = msgData;
            this.callback = callback;
        }
    }

    protected static class ActionCallbackConnectData extends ActionCallbackData {
        public final IDzPrinter.AddressType mConnectType;

        /**
         * The address is stored as msgData and read back through getData().
         */
        protected ActionCallbackConnectData(IDzPrinter.AddressType mConnectType, IDzPrinter.PrinterAddress list,
                IDzPrinter.IActionCallback callback) {
            super(list, callback);
            this.mConnectType = mConnectType;
        }

        public IDzPrinter.PrinterAddress getData() {
            return (IDzPrinter.PrinterAddress) this.msgData;
        }
    }

    protected static class ActionCallbackSetParam extends ActionCallbackData {
        protected ActionCallbackSetParam(Bundle mParam, IDzPrinter.IActionCallback callback) {
            super(mParam, callback);
        }

        public Bundle getData() {
            return (Bundle) this.msgData;
        }
    }

    protected static class ActionCallbackSendData extends ActionCallbackData {
        public ActionCallbackSendData(PackageBuffer.PackageBufferList list, IDzPrinter.IActionCallback callback) {
            super(list, callback);
        }

        public PackageBuffer.PackageBufferList getData() {
            return (PackageBuffer.PackageBufferList) this.msgData;
        }
    }

    protected static class ActionCallbackPrintData extends ActionCallbackData {
        public final Bundle mParam;

        public ActionCallbackPrintData(Bitmap bitmap, Bundle mParam, IDzPrinter.IActionCallback callback) {
            super(bitmap, callback);
            this.mParam = mParam;
        }

        /**
         * Shares msgData with the Bitmap constructor, so a reader must check the type before
         * casting.
         */
        public ActionCallbackPrintData(IAtESCPOS bitmap, Bundle mParam, IDzPrinter.IActionCallback callback) {
            super(bitmap, callback);
            this.mParam = mParam;
        }
    }

    // 手动方式取消协议传输
    protected class CancelActionException extends Exception {
        private static final long                serialVersionUID = 1L;

        public CancelActionException() {
            super("CancelActionException");
        }
    }

    // 在线程中发送蓝牙配对信息
    protected class BondDeviceMessage {
        public final IDzPrinter.PrinterAddress mAddress;
        public final String         mPassword;

        /**
         * A bare address string is taken as an SPP address.
         */
        public BondDeviceMessage(String mAddress, String mPassword) {
            this(new IDzPrinter.PrinterAddress(mAddress, IDzPrinter.AddressType.SPP), mPassword);
        }

        public BondDeviceMessage(IDzPrinter.PrinterAddress mAddress, String mPassword) {
            // An empty password is replaced by the bond password of the printer type matched from
            // the shown name; with a null address, a default capability supplies it.
            if (TextUtils.isEmpty(mPassword)) {
                BluetoothUtils.PrinterCapability capa = new BluetoothUtils.PrinterCapability();
                if (mAddress != null) {
                    BluetoothUtils.getPrinterType(mAddress.shownName, capa);
                }
                mPassword = capa.BondPassword;
            }
            this.mAddress = mAddress;
            this.mPassword = mPassword;
        }
    }

    // 用于监听USB打印设备接入
    protected static class USBPrinterMonitor extends USBDeviceMonitor {
        public USBPrinterMonitor(Context context) {
            super(context);
        }

        @Override
        protected void onDeviceAttached(UsbManager mUsbManager, UsbDevice itDevice) {
            // Events that arrive before an instance exists, or after it is gone, are dropped.
            if (sInstance != null) {
                sInstance.sendMessage(8388608, itDevice);
            }
        }

        @Override
        protected void onDeviceDetached(UsbManager mUsbManager, UsbDevice itDevice) {
            if (sInstance != null) {
                sInstance.sendMessage(9437184, itDevice);
            }
        }

        @Override
        public boolean isDeviceSupported(UsbDevice mDevice) {
            if (!super.isDeviceSupported(mDevice)) {
                return false;
            }
            int productId = mDevice.getProductId();
            // Only product ids from 0x10 up to, but not including, 0xC000 are treated as printers,
            // on top of the base class check.
            return (productId >= 0x10) && (productId < 0xC000);
        }
    }

    protected static DzPrinter     sInstance           = null;

    // 当前连接方式
    protected IDzPrinter.AddressType          mConnectType        = IDzPrinter.AddressType.SPP;

    /** 等待处理的消息类 */
    protected boolean hasPendingMessages(int flags) {
        if (mPendingMessages == null) {
            return false;
        }
        // Scans from the end; a message matches when any bit of its what code is in flags.
        for (int i = mPendingMessages.size() - 1; i >= 0; --i) {
            Message msg = mPendingMessages.get(i);
            if ((msg.what & flags) != 0) {
                return true;
            }
        }
        return false;
    }

    protected void cancelPendingMessages(int flags, IDzPrinter.GeneralProgress progress) {
        if (mPendingMessages == null) {
            return;
        }
        // Walks backwards so removing index i does not shift entries not yet visited.
        for (int i = mPendingMessages.size() - 1; i >= 0; --i) {
            Message msg = mPendingMessages.get(i);
            if ((msg.what & flags) != 0) {
                mPendingMessages.remove(i);
                onCancelMessage(msg, progress);
            }
        }
        // An emptied list is set back to null, which both methods treat as having no pending
        // messages.
        if (mPendingMessages.size() <= 0) {
            mPendingMessages = null;
        }
    }

    /**
     * Raw values are in tenths of a degree; e.g. 365 gives 36.5.
     */
    private double originalDataToTemperature(int originalData) {
        return originalData * 0.1;
    }

    /**
     * Raw values are in hundredths of a volt; e.g. 370 gives 3.70.
     */
    private double originalDataToVoltage(int originalData) {
        return originalData * 0.01;
    }

    /**
     * Inverse of originalDataToTemperature, rounding half up for non-negative values; e.g. 36.57
     * gives 366.
     */
    public static int temperatureToOriginalData(double temperature) {
        return (int) (temperature * 10.0 + 0.5);
    }

    /**
     * Inverse of originalDataToVoltage, rounding half up for non-negative values; e.g. 3.705 gives
     * about 371.
     */
    public static int voltageToOriginalData(double voltage) {
        return (int) (voltage * 100.0 + 0.5);
    }

    protected void onInputReadCommand(DataChannel channel, String cmd) {
    }

    protected PackageReader.OnDataCallback getDataCallback() {
        return null;
    }

    // 派生类可以在此处理打印机绑定的平台特定过程
    protected int onBondTreat(int aProgress, int aReason, Object aData) {
        return 0;
    }

    protected ArrayList<Message>  mPendingMessages;
    protected BluetoothAdapter.LeScanCallback mBleScanCallback;

    protected BroadcastReceiver mSppDiscoveryReceiver;

    protected class DiscoveryHelper {
        public final Map<String, IDzPrinter.PrinterAddress> printers = new HashMap<String, IDzPrinter.PrinterAddress>();

        protected final Map<String, Date>        distimes = new HashMap<String, Date>();
        protected final Map<String, Date>        timeouts = new HashMap<String, Date>();

        protected Runnable                       checkTick  = null;
        protected Date                           startTime  = null;

        /**
         * Every start() empties all maps, so results from an earlier scan never survive into a new
         * one.
         */
        public void start() {
            startTime = new Date();

            printers.clear();
            distimes.clear();
            timeouts.clear();

            // The runnable is built once and reused across restarts; stop() clears it so that a
            // later start() builds a new one.
            if (checkTick == null) {
                checkTick = new Runnable() {
                    @Override
                    public void run() {
                        // Once neither BLE scanning nor classic discovery is active, the tick
                        // stops itself instead of posting again.
                        if (mBleScanCallback == null && mSppDiscoveryReceiver == null) {
                            stop();
                            return;
                        }
                        checkTimeout();

                        // Reposts itself every 300 ms, so expiry is checked with at most about 300
                        // ms of lag.
                        postRunnableDelayed(this, 300L);
                    }
                };
            }

            postRunnableDelayed(checkTick, 300L);
        }

        public void stop() {
            if (checkTick != null) {
                removeCallbacks(checkTick);
                checkTick = null;
            }
            distimes.clear();
            timeouts.clear();

            startTime = null;
        }

        public void onDiscoveried(IDzPrinter.PrinterAddress aPrinter, boolean isTimeout) {
            Date now = new Date();
            String key = aPrinter.key();

            if (!isTimeout && startTime != null) {
                // A printer seen before expires after the gap since its last sighting, clamped to
                // 5000..12000 ms; e.g. seen 3 s ago gives 5000 ms, 20 s ago gives 12000 ms.
                long delay = 7000;
                if (distimes.containsKey(key)) {
                    delay = now.getTime() - distimes.get(key).getTime();
                    if (delay < 5000) {
                        delay = 5000;
                    } else if (delay > 12000) {
                        delay = 12000;
                    }
                } else {
                    // A first sighting uses the time since discovery started, clamped to
                    // 7000..12000 ms; e.g. found 2 s after start gives 7000 ms, 9 s after gives
                    // 9000 ms.
                    delay = now.getTime() - startTime.getTime();
                    if (delay < 7000) {
                        delay = 7000;
                    } else if (delay > 12000) {
                        delay = 12000;
                    }
                }
                Date discoveryEnd = new Date(now.getTime() + delay);
                timeouts.put(key, discoveryEnd);
            } else {
                timeouts.remove(key);
            }
            printers.put(key, aPrinter);
            distimes.put(key, now);
        }

        public void checkTimeout() {
            if (startTime == null) {
                return;
            }
            List<String> keys = new ArrayList<String>();

            Date now = new Date();
            // Expired keys are collected first and removed after the loop, because removing from
            // timeouts while iterating its entry set would fail.
            for (Map.Entry<String, Date> e : timeouts.entrySet()) {
                if (e.getValue().before(now)) {
                    // 超时
                    String key = e.getKey();
                    // The Timeout progress is reported only if the printer is still known; its
                    // timeout entry is removed either way.
                    if (printers.containsKey(key)) {
                        onPrinterDiscovery(printers.get(key), IDzPrinter.GeneralProgress.Timeout);
                    }
                    printers.remove(key);
                    keys.add(key);
                }
            }

            for (String key : keys) {
                timeouts.remove(key);
            }
        }

        public List<IDzPrinter.PrinterAddress> getPrinterAddresses() {
            List<IDzPrinter.PrinterAddress> printerAddrs = new ArrayList<IDzPrinter.PrinterAddress>();
            // Returns a new list, so callers can change it without touching the discovery map.
            if (printers != null) {
                printerAddrs.addAll(printers.values());
            }
            return printerAddrs;
        }
    };
}
