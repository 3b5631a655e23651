/*
 * Drives a label printer over Bluetooth SPP, Bluetooth BLE or USB from a single worker thread.
 * Public calls validate their input, wrap the arguments in ActionCallbackData subclasses and post
 * bit-flag message codes. handleMessage feeds each message to a main state machine, whose
 * onMainState_* handlers connect, probe the protocol and parameters, poll readiness and stream
 * print or raw data in chunks sized to the printer's buffer. A second machine enables the adapter,
 * pairs and scans, and reports back through posted events. Channel callbacks repost replies to the
 * worker, where they fill mOngoingParam and raise events that advance the waiting state; requests
 * a state cannot take yet wait in mPendingMessages.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.PrinterCapability;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WaitEvent;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;
import com.syrovia.data.PrinterManuInfo;
import com.syrovia.usb.USBDeviceMonitor;
import java.util.ArrayList;
import android.content.Intent;
import android.graphics.Bitmap;
import com.syrovia.data.UpgradeInfo;
import com.syrovia.scanurl.PrinterURL;
import com.syrovia.scanurl.ScanURL;
import java.util.List;
import java.util.Random;
import android.bluetooth.BluetoothSocket;
import android.content.IntentFilter;
import com.syrovia.view.DzContext;
import android.hardware.usb.UsbDeviceConnection;
import com.syrovia.bluetooth.DataChannelBLE;
import com.syrovia.bluetooth.DataChannelSPP;
import com.syrovia.usb.DataChannelUSB;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.syrovia.data.BitmapPackage;
import com.syrovia.data.ESCPOSPackage;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzByte;
import java.util.Calendar;
import com.syrovia.common.DzMessage;
import com.syrovia.data.PackageReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 打印机操作对象类，集成了打印机连接和打印相关功能。
 */
public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {

    // USB打印机监听类
    protected static class USBPrinterMonitor extends USBDeviceMonitor {
        public USBPrinterMonitor(Context context) {
            super(context);
        }

        /**
         * Forwards a newly attached supported USB device to the singleton as WhatDeviceConnected,
         * with the UsbDevice as payload. The disconnected, pending, connecting, idle and sleep
         * handlers turn that into a USB connect request. Events are dropped while sInstance is
         * null, for example after quit.
         */
        @Override
        protected void onDeviceAttached(UsbManager manager, UsbDevice device) {
            if (sInstance != null) sInstance.sendMessage(WhatDeviceConnected, device);
        }

        /**
         * A detach is reported as WhatDeviceDisconnected with the UsbDevice. Handlers compare it
         * with the current address through isCurrentPrinter before reacting.
         */
        @Override
        protected void onDeviceDetached(UsbManager manager, UsbDevice device) {
            if (sInstance != null) sInstance.sendMessage(WhatDeviceDisconnected, device);
        }

        @Override
        public boolean isDeviceSupported(UsbDevice device) {
            // After the base check, only product IDs from 0x0010 up to but not including 0xC000
            // pass, that is 16 to 49151. A device with ID 0x0001 or 0xC000 is ignored.
            if (!super.isDeviceSupported(device)) return false;
            // 仅支持指定范围内的产品ID
            int id = device.getProductId();
            return (id >= 0x0010) && (id < 0xC000);
        }
    }

    /**
     * Connect request payload. msgData is the address already rewritten by getConnectData, and
     * mConnectType is the transport it chose; connectPrinter copies that into the instance field
     * to pick the SPP, BLE or USB path.
     */
    protected static class ActionCallbackConnectData extends ActionCallbackData {
        public final IDzPrinter.AddressType mConnectType;

        protected ActionCallbackConnectData(IDzPrinter.AddressType connectType, IDzPrinter.PrinterAddress address, IDzPrinter.ProgressListener callback) {
            super(address, callback);
            mConnectType = connectType;
        }

        public IDzPrinter.PrinterAddress getData() {
            return (IDzPrinter.PrinterAddress) msgData;
        }
    }

    /**
     * Pairing request for the bond state machine. It holds the target address and the PIN to
     * supply when the system asks for one.
     */
    protected class BondDeviceMessage {
        public final IDzPrinter.PrinterAddress mAddress;
        public final String mPassword;

        public BondDeviceMessage(String address, String password) {
            // Builds an SPP-typed address from a bare MAC, taking the shown name from the
            // Bluetooth name cache so the password lookup below can match the printer type by
            // name.
            this(new IDzPrinter.PrinterAddress(BluetoothUtils.getDeviceNameByAddress(address), address, IDzPrinter.AddressType.SPP), password);
        }

        public BondDeviceMessage(IDzPrinter.PrinterAddress address, String password) {
            // With no password given, the default is the BondPassword that the printer-type lookup
            // fills for this shown name. A null address leaves the value of a fresh capability
            // object.
            if (TextUtils.isEmpty(password)) {
                PrinterCapability capability = new PrinterCapability();
                if (address != null)
                    BluetoothUtils.getPrinterType(address.shownName, capability);
                password = capability.BondPassword;
            }
            mAddress = address;
            mPassword = password;
        }
    }

    protected static final int ConnectedRetryCount = 1;
    protected static final long ConnectedRetryDelay = 500;

    /**
     * Message codes are bit flags so masks can select groups. Connect 4 and reconnect 16 together
     * give 0x14. The four main jobs 256, 512, 1024 and 2048 fall inside WhatMainJobMask 0xFF00,
     * and bond-machine requests fall inside 0xF0000.
     */
    public static final int WhatInit = 1;

    // 取消当前动作
    public static final int WhatCancel = 2;

    public static final int WhatConnect = 4;

    public static final int WhatDisconnect = 8;

    public static final int WhatReconnect = 16;

    // 打印位图
    public static final int WhatPrintBitmap = 256;

    // 刷新打印机参数
    public static final int WhatRefreshPrinterParam = 512;

    // 设置打印机参数
    public static final int WhatSetPrinterParam = 1024;

    // 发送数据包
    public static final int WhatSendDataPackage = 2048;

    // 其他消息，主要供内部使用
    public static final int WhatAllMask = 0xFFFFF;
    /**
     * A message is a main job when (what & 0xFF00) == what. For example 256 passes, while 4 and
     * 0x10000 do not.
     */
    public static final int WhatMainJobMask = 0xFF00;

    /**
     * Bond-machine messages are those with (what & 0xF0000) == what, such as WhatBondDevice
     * 0x10000 and discovery 0x20000. onMainTreat forwards them to mBondFsm.
     */
    public static final int WhatBondFsmMask = 0xF0000;
    public static final int WhatBondDevice = 0x10000;

    // 蓝牙设备搜索
    public static final int WhatSppDiscovery = (2 << 16);
    // NFC设备搜索
    public static final int WhatNfcDiscovery = (0 << 16) + 32;
    // WiFi设备搜索
    public static final int WhatWiFiDiscovery = (4 << 16);
    // 蓝牙BLE/SPP设备搜索
    public static final int WhatBtDiscovery = (2 << 16);

    /**
     * Adapter events, 1048576, 2097152 and 3145728 in decimal, are the literals
     * onAdapterStateChanged feeds to both machines. 3145728 also makes several main states drop to
     * disconnected.
     */
    protected static final int WhatAdapterEnabling = (1 << 20);
    protected static final int WhatAdapterEnabled = (2 << 20);
    protected static final int WhatAdapterDisabled = (3 << 20);

    /**
     * Pairing events, written as literals elsewhere: bonding 4194304, bonded 5242880, unbonded
     * 6291456 and pairing request 7340032. The bonded code also carries the bond result from
     * mBondFsm back to the main machine, with arg1 1 on success.
     */
    protected static final int WhatDeviceBonding = (4 << 20);
    protected static final int WhatDeviceUnbonded = (6 << 20);
    protected static final int WhatDeviceBonded = (5 << 20);
    protected static final int WhatDevicePairingRequest = (7 << 20);

    /**
     * 1 << 23, which is 8388608, means a connected channel or device. Its payload is a
     * BluetoothSocket from the SPP thread, a PrinterAddress from a channel callback or a UsbDevice
     * from the USB monitor.
     */
    protected static final int WhatDeviceConnected = (1 << 23);

    /**
     * 9 << 20, which is 9437184, means the channel or device went away. disconnectPrinter and
     * channel callbacks send it with the printer address, and the USB monitor sends it with the
     * device.
     */
    protected static final int WhatDeviceDisconnected = (9 << 20);

    /**
     * 5 << 21, which is 10485760, is the result of an asynchronous BLE write, with arg1 1 on
     * success and 0 on failure.
     */
    protected static final int WhatDeviceWriteResult = (5 << 21);

    /**
     * 16 << 25 (536870912) carries each parsed DataPackage, and 8 << 25 (268435456) says a reply
     * batch has finished updating mOngoingParam. These equal the ms_connected and ms_connecting
     * values but are used only as event codes.
     */
    protected static final int WhatOnReadDataPackage = (16 << 25);
    protected static final int WhatOnReadSyncPackage = (8 << 25);

    /**
     * 24 << 25, which is 805306368, is posted by the visibility handler so idle and sleep can
     * react when the app goes to the background or comes back.
     */
    protected static final int WhatOnAppVisibilityChanged = (24 << 25);

    /**
     * Main-machine state values. Child states extend their parent's hex digits; for example
     * ms_____prt_send_data 0x20111100 sits under ms___print 0x20110000 and ms_connected
     * 0x20000000. onMainState dispatches on the decimal form.
     */
    protected static final int ms_disconnected = 0x01000000;
    protected static final int ms_pending = 0x02000000;
    protected static final int ms_connecting = 0x10000000;
    protected static final int ms_connected = 0x20000000;

    /**
     * Bond-machine states. bs_idle shares 0x01000000 with ms_disconnected, so init2 starts both
     * machines with 16777216.
     */
    protected static final int bs_idle = 0x01000000;
    protected static final int bs_enableAdapter = 0x02000000;
    protected static final int bs_bonding = 0x03000000;
    protected static final int bs_btDiscovery = 0x08000000;

    /**
     * Connected sub-states as they appear in the handlers: idle 536936448, sleep 537001984,
     * checking 537919744 and check_ok 537920000.
     */
    protected static final int ms___idle = 0x20010000;

    protected static final int ms___sleep = 0x20020000;

    protected static final int ms___check = 0x20100000;
    protected static final int ms_____checking = 0x20100100;
    protected static final int ms_____check_ok = 0x20100200;

    /**
     * Print sub-states in decimal: print 537985024, prepare 537985280, send 537989376, wait for
     * buffer 537989632 and wait for finish 537993472.
     */
    protected static final int ms___print = 0x20110000;
    protected static final int ms_____prt_prepare = 0x20110100;
    protected static final int ms_____prt_waitbuffer = 0x20111200;
    protected static final int ms_____prt_send_data = 0x20111100;
    protected static final int ms_____prt_waitfinish = 0x20112100;

    /**
     * Protocol probing states: initparam_e 271581184, initparam_1 272629760 and initparam_2
     * 273678336. All of them follow packagestart 270532608.
     */
    protected static final int ms___initparam_1 = 0x10400000;
    protected static final int ms___initparam_e = 0x10300000;

    protected static final int ms___initparam_2 = 0x10500000;
    /**
     * Parameter and raw-data states in decimal: getparam 539033600, setparam 539099136, and
     * senddata 538116096 with send 538120448, wait for buffer 538120704 and wait for response
     * 538120960.
     */
    protected static final int ms___getparam = 0x20210000;
    protected static final int ms___senddata = 0x20130000;
    protected static final int ms_____snd_waitbuffer = 0x20131200;
    protected static final int ms_____snd_send_data = 0x20131100;
    protected static final int ms_____snd_wresponse = 0x20131300;

    protected static final int ms___setparam = 0x20220000;

    protected static final int ms___packagestart = 0x10200000;

    /**
     * Connection sub-states in decimal: bonding 268500992, SPP 268566528, BLE 268632064 and USB
     * 268763136. Each moves on to packagestart once its channel exists.
     */
    protected static final int ms___bonding = 0x10010000;

    protected static final int ms___connecting_usb = 0x10050000;

    protected static final int ms___connecting_ble = 0x10030000;

    protected static final int ms___connecting_spp = 0x10020000;

    // 唯一实例
    protected static DzPrinter sInstance;
    // 唯一USB监听类实例
    protected static USBDeviceMonitor sUSBMonitor;

    public static final DzLogger Log = DzLogger.getLogger("Bluetooth.Printer");

    /**
     * Read by packagestart. When true and the printer's command set is neither 303 nor 16, the old
     * start marker is used and a 0x80 probe decides the format.
     */
    public static boolean SupportOldPackage = DzConfig.getBooleanOr(R.string.DzPrinter_support_old_package, false); // 是否支持老包
    /**
     * When true, initparam_1 checks the reported locate area against SupportLaAllowPattern and
     * disconnects on a mismatch.
     */
    public static boolean SupportCheckLocate = DzConfig.getBooleanOr(R.string.DzPrinter_support_check_locate, false);
    /**
     * Matched against the locate area converted to a single char; the class covers every code from
     * 0 to 255.
     */
    public static String SupportLaAllowPattern = "^[\\x00-\\xFF]$"; // 仅允许单字节字符
    /**
     * Milliseconds that idle waits after seeing the app not visible before moving to sleep. A
     * value of 0 or less disables the check; a non-positive value at construction also leaves
     * mSpyAppVisibility null.
     */
    protected static int AutoDisconnectDelay = DzConfig.getIntOr(R.string.DzPrinter_auto_disconnect_delay, 200); // 程序不前台可见后，倒数多久自动断开打印机连接
    /**
     * BLE scan results with an RSSI below this value (default -90) are dropped in onLeScan.
     */
    protected static int SupportMinRSSI = DzConfig.getIntOr(R.string.DzPrinter_support_min_rssi, -90); // 能支持的最小蓝牙rssi信号。
    /**
     * Used by connectPreferBluetoothBLE for dual-mode printers that are not yet bonded.
     * getInstance may override it from the PRINT_BLE bundle key.
     */
    public static boolean supportPreferBluetoothBLE = DzConfig.getBooleanOr(R.string.DzPrinter_connect_prefer_ble, true); // 优先考虑蓝牙双模设备的BLE连接方式
    public static boolean supportPageKey = DzConfig.getBooleanOr(R.string.DzPrinter_support_page_key, false); // 是否支持pageKey

    /**
     * Command bytes that sendRequestIsPrintablePackage sends with opcode 0x9e. Null disables the
     * exchange.
     */
    protected static byte[] DevHandShakeCommand;
    /**
     * Expected bytes of the matching 0x9e reply (CMD -98). They are copied into
     * mDevHandShakeResult when a request is sent and then compared byte by byte.
     */
    protected static byte[] DevHandShakeResult;

    /**
     * Cleared by the first init call; no other shown code reads it.
     */
    protected static boolean sFirstTime;

    /**
     * 重试时间
     */
    protected static long[] mPendingRetryDelay;
    /**
     * Sentinel that writePackage returns after a failed write. Callers compare it by identity, so
     * it never stands for a real list node.
     */
    protected static final PackageBuffer.PackageListBuffer sWritePackageFailed;
    /**
     * No-op listener used as a marker. connect and reconnect send arg1 1 when given this exact
     * object, which tells handleMessage to keep mAutoClosedPrinterAddress and makes a reconnect
     * pass retry count 1 to connectPrinter.
     */
    protected static final IDzPrinter.ProgressListener sLocalRequestCallback;

    /**
     * Listener of the action in progress. onActionProgress clears it after any result other than
     * Start or Info, so a later Failed from a state's exit only reaches actions that have not yet
     * received a final result.
     */
    protected IDzPrinter.ProgressListener mActionCallback;
    protected BroadcastReceiver mAdapterReceiver;
    protected BluetoothAdapter.LeScanCallback mBleScanCallback;
    /**
     * Bond machine handling adapter enabling, pairing and Bluetooth discovery. It receives
     * bond-range messages from onMainTreat and adapter and bond broadcasts directly.
     */
    protected MiniFsm mBondFsm;
    /**
     * Pairing request being served. It is set in bond idle, cleared on re-entering idle, and read
     * by a delayed PIN runnable that checks it for null.
     */
    protected BondDeviceMessage mBondingMessage;
    /**
     * Discovery transport bits taken from startDeviceDiscovery's arg1: 1 starts classic discovery
     * and 2 starts a BLE scan.
     */
    protected int mBtDiscoveryFlags;
    protected IDzPrinter.PrinterListener mCallback;
    /**
     * Current SPP connect thread. The thread keeps working only while this field still refers to
     * it, so clearing the field on state exit makes it abandon the attempt.
     */
    protected Thread mConnectThread;
    protected Context mContext;
    /**
     * Next unsent node of mSendData. It is null once all nodes are written, or sWritePackageFailed
     * after a failed write.
     */
    protected PackageBuffer.PackageListBuffer mCurBuffer;
    protected DataChannel mDataChannel;
    /**
     * Last package posted by onInputReadPackage. handleMessage stores it before the state machine
     * sees the event.
     */
    protected DataPackage mDataPackage;
    /**
     * Print request that check_ok holds while a gap-type change is being confirmed.
     */
    protected Object mLparam;
    protected MiniFsm mMainFsm;
    /**
     * Discovery listener that bond idle parks until btDiscovery's entry moves it into
     * mActionCallback.
     */
    protected IDzPrinter.ProgressListener mNextActionCallback;
    /**
     * Messages parked when a handler returned 2. The list is set to null whenever it becomes
     * empty.
     */
    protected ArrayList<Message> mPendingMessages;
    /**
     * Number of copies requested through PRINT_COPIES, never less than 1.
     */
    protected int mPrintCopies;
    /**
     * Copy number in progress. A negative value -n means copy n is ready but its first chunk has
     * not been sent yet.
     */
    protected int mPrintCopy;
    protected IDzPrinter.PrintData mPrintData;
    protected PrinterManuInfo mPrinterManuInfo;
    /**
     * Last address passed to connect. It survives disconnects and is the address that reconnect
     * and the pending state retry.
     */
    protected IDzPrinter.PrinterAddress mReqConnectAddress;
    protected PackageBuffer.PackageBufferList mSendData;
    /**
     * Bundle of the set-parameter request being executed, passed to onActionProgress as the
     * progress object.
     */
    protected Bundle mSetParameters;
    protected BroadcastReceiver mSppDiscoveryReceiver;

    /**
     * Main-looper handler registered with DzApplication while connected. Only messages with what 2
     * are turned into WhatOnAppVisibilityChanged on the worker.
     */
    protected Handler mSpyAppVisibility = (AutoDisconnectDelay <= 0) ? null : (new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2) {
                DzPrinter.this.sendMessage(WhatOnAppVisibilityChanged);
            }
        }
    });

    /**
     * Gap type the current print requests through GAP_TYPE, or -1 when none is requested.
     */
    protected int mLabelGapType = -1;
    /**
     * Free printer buffer in bytes as last reported by CMD 119, reduced by each writePackage call.
     * A chunk larger than this makes the send states wait in a wait-buffer state.
     */
    protected int mBufferSize = 0;
    /**
     * Status byte from the last CMD 112 reply. Values 0 to 11 never fail a print; 12 and above do,
     * through onPrintFailed(byte).
     */
    protected byte mIsPrintable = 0;
    /**
     * Page key reported by the printer, or -1 until a CMD 112 reply carries one. It is reset at
     * packagestart, and page keys are added to print jobs only while it is 0 or more.
     */
    protected int mIsPrPageKey = -1;
    protected byte mIsPrStatus = 0;
    /**
     * Page key of the current job, which also seeds generatePageKey.
     */
    protected int mCurrPageKey = 0;
    protected byte[] mDevHandShakeResult = DevHandShakeResult;
    /**
     * Handshake progress: 2 after a request, 1 on a matching reply, 99 on a mismatch, and 0 again
     * before the next request. While the value is between 2 and 98, each print entry adds one.
     */
    protected byte mDevHandShakeValid = 0;
    /**
     * While true, idle re-requests parameters every 5 s. The first CMD 64 reply, or leaving the
     * connected state, clears it.
     */
    protected boolean mSupportLoopRequestPrinterParamPackage = true;
    /**
     * Index into mPendingRetryDelay for the pending state. It is reset to 0 on disconnect and when
     * the connected state is reached.
     */
    protected int mPendingRetryCount = 0;
    /**
     * Which CMD 121 reply comes next: 1 device name, 2 series name, 3 internal name; 0 or 4 means
     * replies are ignored. sendRequestPrinterParamPackage sets it.
     */
    protected byte mDeviceNameStage = 0;
    protected final DiscoveryHelper mDiscoveryHelper = new DiscoveryHelper();
    /**
     * Client type from the PRINT_CT key, sent by pushCommandDeviceType unless the transport
     * overrides it.
     */
    protected short mClientType = 0;
    protected PowerManager.WakeLock mWakeLock = null;
    /**
     * Pending delayed release of mWakeLock, cancelled if the lock is needed again before it runs.
     */
    protected Runnable mWakeRunnable = null;
    // 异步取消次数
    protected int mAsyncCancels = 0;
    /**
     * Published connection state, read and written under LOCK; waitPrinterState polls it.
     */
    protected IDzPrinter.PrinterState mPrinterState = IDzPrinter.PrinterState.Disconnected;
    /**
     * Woken by every onStateChange so that waitPrinterState checks again without waiting out its
     * slice.
     */
    protected final WaitEvent mStateEvent = new WaitEvent();

    /**
     * 只表示期望的打印机类型，如果为SPP表示优先处理SPP设备，如果为BLE表示处理BLE设备
     */
    protected IDzPrinter.AddressType mConnectType = IDzPrinter.AddressType.SPP;
    /**
     * 记录当前打印机的连接信息
     */
    protected IDzPrinter.PrinterAddress mPrinterAddress = null;
    /**
     * 程序退到后台自动关闭的打印机连接信息
     */
    protected IDzPrinter.PrinterAddress mAutoClosedPrinterAddress = null;
    /**
     * 记录当前打印机的能力信息
     */
    protected PrinterCapability mPrinterCapability = new PrinterCapability();
    /**
     * Parameters as last published to listeners; getPrinterParam returns this object itself.
     */
    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);
    /**
     * Parameters being filled by incoming replies. notifyPrinterParamChangedIfNeeded publishes it
     * when it differs from mPrinterParam and then starts a fresh clone.
     */
    protected IDzPrinter2.PrinterParam mOngoingParam = Command.getDefaultParam(null);

    static {
        // 根据启动时间选择一组握手命令及其期望结果
        switch ((byte) (SystemClock.uptimeMillis() & 7)) {
            // Exactly one of eight fixed pairs is chosen, since the value is 0 to 7; for example
            // an uptime of 1005 ms gives 1005 & 7 = 5.
            case 0:
                DevHandShakeCommand = new byte[]{0, 0, 0, 0};
                DevHandShakeResult = new byte[]{(byte) (0xaf & 0xFF), (byte) (0x08 & 0xFF), (byte) (0xab & 0xFF), (byte) (0x57 & 0xFF)};
                break;
            case 1:
                DevHandShakeCommand = new byte[]{0, 0, 0, 1};
                DevHandShakeResult = new byte[]{(byte) (0xaf & 0xFF), (byte) (0x08 & 0xFF), (byte) (0xaa & 0xFF), (byte) (0x57 & 0xFF)};
                break;
            case 2:
                DevHandShakeCommand = new byte[]{0, 0, 0, 2};
                DevHandShakeResult = new byte[]{(byte) (0xb8 & 0xFF), (byte) (0x08 & 0xFF), (byte) (0xad & 0xFF), (byte) (0x60 & 0xFF)};
                break;
            case 3:
                DevHandShakeCommand = new byte[]{0, 0, 0, 3};
                DevHandShakeResult = new byte[]{(byte) (0xa6 & 0xFF), (byte) (0x08 & 0xFF), (byte) (0xac & 0xFF), (byte) (0x60 & 0xFF)};
                break;
            case 4:
                DevHandShakeCommand = new byte[]{0, 1, 2, 3};
                DevHandShakeResult = new byte[]{(byte) (0xbd & 0xFF), (byte) (0xd7 & 0xFF), (byte) (0xab & 0xFF), (byte) (0x81 & 0xFF)};
                break;
            case 5:
                DevHandShakeCommand = new byte[]{3, 2, 1, 0};
                DevHandShakeResult = new byte[]{(byte) (0x95 & 0xFF), (byte) (0x30 & 0xFF), (byte) (0xab & 0xFF), (byte) (0x56 & 0xFF)};
                break;
            case 6:
                DevHandShakeCommand = new byte[]{1, 2, 3, 4};
                DevHandShakeResult = new byte[]{(byte) (0xa0 & 0xFF), (byte) (0x0d & 0xFF), (byte) (0xaf & 0xFF), (byte) (0xd6 & 0xFF)};
                break;
            case 7:
                DevHandShakeCommand = new byte[]{4, 3, 2, 1};
                DevHandShakeResult = new byte[]{(byte) (0x72 & 0xFF), (byte) (0x79 & 0xFF), (byte) (0xaf & 0xFF), (byte) (0xa9 & 0xFF)};
                break;
        }
        // Reset by the first init call.
        sFirstTime = true;
        // Reconnect delays in seconds for successive pending-state entries: 2, 5, 11, 23 and then
        // 47. After the fifth entry no tick is started.
        mPendingRetryDelay = new long[]{2, 5, 11, 23, 47,};
        sWritePackageFailed = new PackageBuffer.PackageListBuffer(null, 0);
        sLocalRequestCallback = new IDzPrinter.ProgressListener() {
            @Override
            public void onProgress(IDzPrinter.GeneralProgress progress, Object data) {
            }
        };
    }

    /**
     * 获取是否支持老的打印纸参数包
     *
     * @return 如果支持，返回true
     */
    public static boolean getSupportOldPackage() {
        return SupportOldPackage;
    }

    /**
     * 程序不可见时，是否需要自动断开打印机连接。
     *
     * @param enable 如果true，使能此功能，然后从资源文件中读取默认的等待时间；否则，关闭此功能。
     */
    public static void enableAutoDisconnect(boolean enable) {
        // Enabling re-reads the configured delay and uses 200 ms when that is 0 or less. Disabling
        // stores 0, which stops idle's visibility check and the handler registration on connect.
        if (enable) {
            AutoDisconnectDelay = DzConfig.getIntOr(R.string.DzPrinter_auto_disconnect_delay, 200);
            if (AutoDisconnectDelay <= 0) AutoDisconnectDelay = 200;
        } else {
            AutoDisconnectDelay = 0;
        }
    }

    /**
     * 搜索打印机时，如果支持BLE才有的优先考虑BLE方式
     */
    public static boolean discoveryPreferBluetoothBLE() {
        // Requires both BLE hardware and the discovery preference; startDeviceDiscovery consults
        // this for DUAL.
        return DzApplication.hasBluetoothLe() && DzConfig.getBooleanOr(R.string.DzPrinter_discovery_prefer_ble, true);
    }

    /**
     * 连接时，如果支持BLE才有的优先考虑BLE方式
     */
    public static boolean connectPreferBluetoothBLE() {
        // Used by getConnectData for dual-mode printers that are not yet bonded.
        return DzApplication.hasBluetoothLe() && supportPreferBluetoothBLE;
    }

    /**
     * 获得打印机接口实例，单实例，不用的时候不要忘记调用quit函数
     *
     * @return 实例对象
     */
    public static IDzPrinter2 getInstance() {
        return getInstance(null);
    }

    /**
     * 获得打印机接口实例，单实例，不用的时候不要忘记调用quit函数
     *
     * @param params 其他初始化参数
     * @return 实例对象
     */
    public static IDzPrinter2 getInstance(Bundle params) {
        // The class lock ensures the instance is created once. params apply only at that moment,
        // so a later call with different params returns the existing instance unchanged. PRINT_BLE
        // and SUPPORT_PAGE_KEY overwrite static flags that every instance shares.
        synchronized (DzPrinter.class) {
            if (sInstance == null) {
                sInstance = new DzPrinter();
                if (params != null) {
                    sInstance.mClientType = params.containsKey("PRINT_CT") ? params.getShort("PRINT_CT") : 0;
                    if (params.containsKey("PRINT_BLE")) {
                        supportPreferBluetoothBLE = params.getBoolean("PRINT_BLE");
                    }
                    if (params.containsKey("SUPPORT_PAGE_KEY")) {
                        supportPageKey = params.getBoolean("SUPPORT_PAGE_KEY");
                    }
                } else {
                    sInstance.mClientType = 0;
                }
                Log.debug("DzPrinter.getInstance() created.");
            }
            return sInstance;
        }
    }

    /**
     * 获得打印机接口实例，每次创建的都是新的实例对象
     *
     * @return 实例对象
     */
    public static IDzPrinter2 newInstance() {
        // Creates an instance that is not sInstance. init therefore creates no USB monitor for it,
        // USB attach events are not routed to it, and its quit leaves the shared monitor alone.
        return new DzPrinter();
    }

    /**
     * 获得USB监听类
     *
     * @return 实例对象
     */
    public static USBDeviceMonitor getUsbMonitor() {
        synchronized (DzPrinter.class) {
            if (sUSBMonitor == null) {
                sUSBMonitor = new USBPrinterMonitor(DzApplication.getContext());
                Log.debug("DzPrinter.getUsbMonitor() created.");
            }
            return sUSBMonitor;
        }
    }

    private DzPrinter() {
    }

    /**
     * 初始化工作，应用程序进入后调用此函数初始化DzPrinter相关的信息，不再使用时请调用{@link #quit()}方法释放资源
     *
     * @param context  上下文
     * @param callback 回调对象
     * @return 如果初始化成功，返回true
     */
    @Override
    public boolean init(Context context, IDzPrinter.PrinterListener callback) {
        // A null context falls back to the application context; if neither exists, init fails.
        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) return false;
        }
        if (sFirstTime) {
            sFirstTime = false;
        }
        // A callback equal to this instance is stored as null. The listener methods here forward
        // to getCallback, so storing this would make them call themselves endlessly.
        synchronized (LOCK) {
            mContext = context.getApplicationContext();
            mCallback = ((callback == this) ? null : callback);
        }
        // A second init on a running instance only replaces the context and the callback.
        if (isValid()) return true;
        synchronized (DzPrinter.class) {
            // Only the singleton creates the shared USB monitor, and only on devices with USB host
            // support.
            if ((this == sInstance) && (sUSBMonitor == null) && DzApplication.hasUsbHost()) {
                // 支持USB设备时，创建USB监听对象
                sUSBMonitor = new USBPrinterMonitor(mContext);
            }
        }
        // Thread.MAX_PRIORITY - 1 is 9. If the thread cannot start, fini undoes the partial setup.
        if (!start(Thread.MAX_PRIORITY - 1)) {
            Log.error("DzPrinter.init() start thread failed!");
            fini();
            return false;
        }
        Log.verbose("DzPrinter.init() success.");
        return sendMessage(WhatInit);
    }

    /**
     * 在程序退出前调用此函数，释放init相关的资源
     */
    @Override
    public void quit() {
        // The callback is dropped first so nothing is reported to the caller during shutdown.
        synchronized (LOCK) {
            mCallback = null;
        }
        synchronized (DzPrinter.class) {
            if (this == sInstance) {
                sInstance = null;
                if (sUSBMonitor != null) {
                    sUSBMonitor.onDestroy();
                    sUSBMonitor = null;
                }
            }
        }
        // Queued work is removed, every action bit except WhatDisconnect is marked cancelled, the
        // wake lock is released at once and a final WhatDisconnect is queued. The disconnect is
        // then the only work left to run.
        if (isValid()) {
            removeAllMessages();
            cancelAsyncActions(WhatAllMask, WhatDisconnect);
            releaseWakeLock(true);
            sendMessage(WhatDisconnect);
            Log.verbose("DzPrinter.quit() ...");
        }
        super.quit();
    }

    // 以下为蓝牙发现打印机/连接打印机相关函数

    /**
     * 搜索当前的打印机设备，需要之前执行过init方法。
     *
     * @return 成功启动搜索后，返回true
     */
    @Override
    public boolean discovery() {
        return startDeviceDiscovery(IDzPrinter.AddressType.DUAL);
    }

    /**
     * 搜索当前的打印机设备，需要之前执行过init方法。
     *
     * @param callback 搜索回调Callback对象
     * @return 如果启动成功，返回true
     */
    @Override
    public boolean discovery(IDzPrinter.ProgressListener callback) {
        return startDeviceDiscovery(IDzPrinter.AddressType.DUAL, callback);
    }

    @Override
    public boolean discovery(IDzPrinter.AddressType addressType) {
        return startDeviceDiscovery(addressType);
    }

    @Override
    public boolean discovery(IDzPrinter.AddressType addressType, IDzPrinter.ProgressListener callback) {
        return startDeviceDiscovery(addressType, callback);
    }

    /**
     * 设置握手命令及期望结果。两者都为null时清除设定；长度不符合要求时忽略。
     *
     * @param handShakeCommand 握手命令，至少4字节
     * @param handShakeResult  期望的握手结果，4字节
     */
    public static void setDevHandShakeInfo(byte[] handShakeCommand, byte[] handShakeResult) {
        // Runs under the class lock. A null in either argument clears both; otherwise the pair is
        // stored only if the command has at least 4 bytes and the result exactly 4. A 3-byte
        // command or a 5-byte result leaves the old pair in place.
        synchronized (DzPrinter.class) {
            if ((handShakeCommand == null) || (handShakeResult == null)) {
                DevHandShakeCommand = null;
                DevHandShakeResult = null;
            } else if ((handShakeCommand.length >= 4) && (handShakeResult.length == 4)) {
                DevHandShakeCommand = handShakeCommand;
                DevHandShakeResult = handShakeResult;
            }
        }
    }

    // 根据打印机地址确定实际连接方式，生成连接请求数据
    protected ActionCallbackConnectData getConnectData(IDzPrinter.PrinterAddress deviceAddress, IDzPrinter.ProgressListener callback) {
        // Returns null for a missing address, or for a BLE-only printer on hardware without BLE.
        // The returned address always has an upper-case MAC and the chosen transport.
        if ((deviceAddress == null) || !deviceAddress.hasAddress()) return null;
        IDzPrinter.AddressType connectType = deviceAddress.addressType;
        String address = DzString.toUpperCase(deviceAddress.macAddress); // 蓝牙MAC地址都用大写
        if (IDzPrinter.AddressType.isBluetooth(connectType)) {
            // The printer type is looked up from the shown name. Names not recognised as BLE or
            // Dual connect over SPP.
            switch (BluetoothUtils.getPrinterType(deviceAddress.shownName)) {
                case BLE:
                    if (!DzApplication.hasBluetoothLe()) return null;
                    connectType = IDzPrinter.AddressType.BLE;
                    break;
                case Dual:
                    // 双模打印机：已配对时使用SPP，否则按偏好设定选择连接方式。
                    if (BluetoothUtils.getBondStateByAddress(address) == BluetoothDevice.BOND_BONDED) {
                        connectType = IDzPrinter.AddressType.SPP;
                        break;
                    }
                    if (connectPreferBluetoothBLE()) {
                        connectType = IDzPrinter.AddressType.BLE;
                    } else {
                        connectType = IDzPrinter.AddressType.SPP;
                    }
                    break;
                default:
                    connectType = IDzPrinter.AddressType.SPP;
                    break;
            }
        }
        String name = deviceAddress.shownName;
        // An empty shown name is filled from the Bluetooth name cache so that later name-based
        // checks, such as isPrinterName in connect, can work.
        deviceAddress = new IDzPrinter.PrinterAddress(TextUtils.isEmpty(name) ? BluetoothUtils.getDeviceNameByAddress(address) : name, address, connectType);
        return new ActionCallbackConnectData(connectType, deviceAddress, callback);
    }

    /**
     * 通过打印机地址连接打印机设备
     *
     * @param deviceAddress 打印机地址
     * @return 如果启动连接成功，返回true
     */
    @Override
    public boolean connect(IDzPrinter.PrinterAddress deviceAddress) {
        return connect(deviceAddress, null);
    }

    /**
     * 通过打印机地址连接打印机设备
     *
     * @param deviceAddress 打印机地址
     * @param callback      连接回调Callback对象
     * @return 如果启动连接成功，返回true
     */
    @Override
    public boolean connect(IDzPrinter.PrinterAddress deviceAddress, IDzPrinter.ProgressListener callback) {
        // Runs on the caller's thread. It resolves the transport, records the requested address
        // and queues WhatConnect; the connection itself is made on the worker.
        if (!isValid()) return false;
        ActionCallbackConnectData data = getConnectData(deviceAddress, callback);
        if (data == null) return false;
        deviceAddress = data.getData();
        if (deviceAddress == null) return false;
        // Only USB addresses or names recognised as printers are accepted; anything else returns
        // false before any state changes.
        if (IDzPrinter.PrinterAddress.isUsb(deviceAddress) || BluetoothUtils.isPrinterName(deviceAddress.shownName)) {
            synchronized (LOCK) {
                // Parameters are reset to defaults for the new address when there was no earlier
                // request, or when the address differs from the one the current parameters belong
                // to. This keeps one printer's information from being shown for another.
                if ((mReqConnectAddress == null) || !deviceAddress.equals(mPrinterParam.deviceAddress)) {
                    mPrinterParam = Command.getDefaultParam(deviceAddress);
                }
                mReqConnectAddress = deviceAddress;
            }
        } else {
            return false;
        }
        // arg1 1 marks an internal request made with sLocalRequestCallback, for which
        // handleMessage keeps mAutoClosedPrinterAddress.
        int flags = (callback == sLocalRequestCallback) ? 1 : 0;
        if (Log.isVerboseEnabled()) Log.verbose("DzPrinter.connect(" + deviceAddress + ", " + flags + ")");
        return sendMessage(WhatConnect, flags, data);
    }

    /**
     * 通过蓝牙设备连接打印机设备
     *
     * @param device 蓝牙设备对象
     * @return 如果启动连接成功，返回true
     */
    @Override
    public boolean connect(BluetoothDevice device) {
        return connect(device, null);
    }

    /**
     * 通过蓝牙设备连接打印机设备
     *
     * @param device   蓝牙设备对象
     * @param callback 连接回调Callback对象
     * @return 如果启动连接成功，返回true
     */
    @Override
    public boolean connect(BluetoothDevice device, IDzPrinter.ProgressListener callback) {
        // Returns false for devices whose address cannot be derived.
        IDzPrinter.PrinterAddress deviceAddress = BluetoothUtils.getPrinterAddress(device);
        return (deviceAddress == null) ? false : connect(deviceAddress, callback);
    }

    /**
     * 通过打印机蓝牙MAC地址连接打印机设备
     *
     * @param macAddress 打印机蓝牙MAC地址
     * @return 如果启动连接成功，返回true
     */
    @Override
    public boolean connect(String macAddress) {
        return connect(macAddress, null);
    }

    /**
     * Print request payload. msgData is the Bitmap or IAtESCPOS job, and mParam holds the page
     * settings, which are read for PAGE_KEY, PRINT_COPIES and GAP_TYPE.
     */
    protected static class ActionCallbackPrintData extends ActionCallbackData {

        public final Bundle mParam;

        public ActionCallbackPrintData(Bitmap bitmap, Bundle param, ProgressListener callback) {
            super(bitmap, callback);
            mParam = param;
        }

        public ActionCallbackPrintData(IAtESCPOS escpos, Bundle param, ProgressListener callback) {
            super(escpos, callback);
            mParam = param;
        }

    }

    /**
     * Set-parameter payload holding the bundle that sendSetPrinterParamPackage reads.
     */
    protected static class ActionCallbackSetParam extends ActionCallbackData {

        protected ActionCallbackSetParam(Bundle bundle, ProgressListener callback) {
            super(bundle, callback);
        }

        public Bundle getData() {
            return (Bundle) msgData;
        }

    }

    /**
     * Raw-data payload: the package list to stream, reported back through onSendDataProgress.
     */
    protected static class ActionCallbackSendData extends ActionCallbackData {

        public ActionCallbackSendData(PackageBuffer.PackageBufferList pbl, ProgressListener callback) {
            super(pbl, callback);
        }

        public PackageBuffer.PackageBufferList getData() {
            return (PackageBuffer.PackageBufferList) msgData;
        }

    }

    @Override
    public boolean bond(String address) {
        return bond(address, null);
    }

    @Override
    public boolean bond(String address, String password) {
        // An empty address or a stopped worker fails. Otherwise the request goes to the bond
        // machine as WhatBondDevice.
        if (TextUtils.isEmpty(address)) return false;

        if (!isValid()) return false;

        return sendMessage(WhatBondDevice, new BondDeviceMessage(address, password));
    }

    @Override
    public boolean connect(final String address, final ProgressListener callback) {
        if (TextUtils.isEmpty(address)) return false;

        // A string that does not decode as a scan URL is treated as a MAC or a name through
        // findPrinterInfo. A URL that is not a PrinterURL fails.
        ScanURL scanURL = ScanURL.decode(address);
        if (scanURL == null) return connect(BluetoothUtils.findPrinterInfo(address), callback);

        if (!(scanURL instanceof PrinterURL)) return false;

        final PrinterURL printerURL = (PrinterURL) scanURL;

        // A printer already known to Factory whose shown name matches the URL is connected
        // directly, without a scan.
        List<PrinterAddress> printers = Factory.getAllPrinters();
        if (!printers.isEmpty()) {
            for (PrinterAddress pa : printers) {
                if (pa == null) continue;

                if (printerURL.matches(pa.shownName)) {
                    return connect(pa, callback);
                }
            }
        }

        // Otherwise a DUAL scan runs with a listener that connects to the first match. The 5 s
        // timer stops the scan and reports Timeout. needCancelCallback keeps the Cancelled event
        // caused by these self-made cancellations from also reaching the caller.
        return startDeviceDiscovery(AddressType.DUAL, new ProgressListener() {
            private final Runnable timeOutRunnable = new Runnable() {

                @Override
                public void run() {
                    needCancelCallback = false;
                    cancel(131072);
                    if (callback != null) callback.onProgress(GeneralProgress.Timeout, null);
                }

            };
            // Cleared before this listener cancels the scan itself, so the Cancelled event that
            // follows is not passed on.
            private boolean needCancelCallback = true;

            @Override
            public void onProgress(GeneralProgress progress, Object msgParam) {
                switch (progress) {
                    case Start:
                        // 扫描超时时间 5 秒
                        postRunnableDelayed(timeOutRunnable, 5000);
                        if (callback != null) callback.onProgress(progress, null);
                        break;
                    case Info:
                        // Info events carry the discovered PrinterAddress. A match stops the timer
                        // and the scan before the connect is requested.
                        PrinterAddress pa = (msgParam instanceof PrinterAddress) ? (PrinterAddress) msgParam : null;
                        if ((pa != null) && printerURL.matches(pa.shownName)) {
                            needCancelCallback = false;
                            removeCallbacks(timeOutRunnable);
                            cancel(131072);
                            connect(pa, callback);
                        }
                        break;
                    case Timeout:
                        removeCallbacks(timeOutRunnable);
                        if (callback != null) callback.onProgress(progress, null);
                        break;
                    case Cancelled:
                        removeCallbacks(timeOutRunnable);
                        if ((callback != null) && needCancelCallback) {
                            callback.onProgress(progress, null);
                        }
                        break;
                }
            }

        });
    }

    @Override
    public boolean connectSync(PrinterAddress address) {
        // Waits only when the state is Disconnected or Connecting. Any other state, such as
        // Connected or Printing, returns true at once.
        if (!connect(address)) {
            return false;
        }

        // Disconnected with no known device address and no printer from Factory returns false.
        // Otherwise the case falls through and waits up to 4.5 s for Connected.
        switch (getPrinterState()) {
            case Disconnected:
                if (TextUtils.isEmpty(getPrinterInfo().deviceAddress)) {
                    if (Factory.getFirstPrinter() == null) {
                        return false;
                    }
                }

            case Connecting:
                return waitPrinterState(PrinterState.Connected, 4500);

        }
        return true;
    }

    @Override
    public boolean connectSync(String address) {
        return connectSync(BluetoothUtils.findPrinterInfo(address));
    }

    @Override
    public void disconnect() {
        // 65300 is 0xFF14: connect 4, reconnect 16 and every main job bit. Queued connects and
        // jobs are therefore reported as cancelled before the disconnect runs.
        if (!isValid()) return;

        Log.verbose("DzPrinter.disconnect()");
        cancel(65300);
        sendMessage(WhatDisconnect);
    }

    @Override
    public boolean reconnect() {
        return reconnect(null);
    }

    @Override
    public boolean reconnect(ProgressListener callback) {
        if (!isValid()) return false;

        // Reconnects to the last requested address, resolving its transport again through
        // getConnectData. Returns false when no address was ever requested.
        PrinterAddress address = getReqConnectAddress();
        if (address == null) return false;

        ActionCallbackConnectData data = getConnectData(address, callback);
        if (data == null) return false;

        address = data.getData();
        // arg1 1 for internal requests makes the disconnected and pending states pass retry count
        // 1 to connectPrinter.
        int msgRequest = (callback == sLocalRequestCallback) ? 1 : 0;

        if (Log.isVerboseEnabled()) Log.verbose("DzPrinter.reconnect(" + address + ", " + msgRequest + ")");
        return sendMessage(WhatReconnect, msgRequest, data);
    }

    @Override
    public boolean reconnectSync() {
        if (!reconnect()) {
            return false;
        }

        switch (getPrinterState()) {
            case Disconnected:
                if (TextUtils.isEmpty(getPrinterInfo().deviceAddress)) {
                    if (Factory.getFirstPrinter() == null) {
                        return false;
                    }
                }

            case Connecting:
                return waitPrinterState(PrinterState.Connected, 4500);

        }
        return true;
    }

    @Override
    public PrinterState getPrinterState() {
        synchronized (LOCK) {
            return mPrinterState;
        }
    }

    //region 打印
    @Override
    public boolean print(Bitmap bitmap, Bundle pageConfig) {
        return print(bitmap, pageConfig, null);
    }

    @Override
    public boolean print(Bitmap bitmap, Bundle pageConfig, ProgressListener callback) {
        // Only queues the job. A requested address must exist, but the printer need not be
        // connected yet; the states park the job or fail it later.
        if (bitmap == null) return false;

        synchronized (LOCK) {
            if (!isValid()) return false;

            PrinterAddress address = mReqConnectAddress;
            if (address == null) return false;
        }

        return sendMessage(WhatPrintBitmap, new ActionCallbackPrintData(bitmap, pageConfig, callback));
    }

    @Override
    public boolean print(IAtBitmap iAtBitmap, Bundle pageConfig) {
        return print(iAtBitmap, pageConfig, null);
    }

    @Override
    public boolean print(IAtBitmap iAtBitmap, Bundle pageConfig, ProgressListener callback) {
        if (iAtBitmap == null) return false;

        synchronized (LOCK) {
            if (!isValid()) return false;

            PrinterAddress address = mReqConnectAddress;
            if (address == null) return false;
        }

        // Each page becomes its own queued job with the same settings. A page that cannot be
        // queued stops the loop, and pages queued before it stay queued.
        List<Bitmap> bitmaps = iAtBitmap.getJobPages();
        if (bitmaps == null || bitmaps.size() <= 0) {
            return false;
        }
        for (Bitmap bitmap : bitmaps) {
            if (!print(bitmap, pageConfig, callback)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public boolean print(IAtESCPOS iAtESCPOS, Bundle pageConfig) {
        return print(iAtESCPOS, pageConfig, null);
    }

    @Override
    @SuppressWarnings("deprecation")
    public boolean print(IAtESCPOS iAtESCPOS, Bundle pageConfig, ProgressListener callback) {
        if (iAtESCPOS == null) return false;

        synchronized (LOCK) {
            if (!isValid()) return false;

            PrinterAddress address = mReqConnectAddress;
            if (address == null) return false;
        }

        return sendMessage(WhatPrintBitmap, new ActionCallbackPrintData(iAtESCPOS, pageConfig, callback));
    }
    //endregion

    //region 直接发送命令

    @Override
    public boolean command(byte[] cmds) {
        return command(cmds, null);
    }

    @Override
    public boolean command(byte[] cmds, ProgressListener callback) {
        // Wraps non-empty bytes in a one-entry package list and sends it like any raw package.
        // Null, empty or unpushable input returns false.
        if ((cmds != null) && (cmds.length > 0)) {
            if (!isValid()) return false;

            PackageBuffer.PackageBufferList pbl = new PackageBuffer.PackageBufferList();
            if (!pbl.push(cmds)) return false;

            return sendDataPackage(pbl, callback);

        }

        return false;
    }

    @Override
    public boolean sendDataPackage(PackageBuffer.PackageBufferList pbl) {
        return sendDataPackage(pbl, null);
    }

    @Override
    public boolean sendDataPackage(PackageBuffer.PackageBufferList pbl, ProgressListener callback) {
        // A list with zero total length is rejected; this path makes no validity check.
        if ((pbl != null) && (pbl.totalLength() > 0)) {
            return sendMessage(WhatSendDataPackage, new ActionCallbackSendData(pbl, callback));
        }

        return false;
    }
    //endregion

    //region 升级相关功能

    @Override
    public boolean upgrade(String file) {
        return upgrade(file, null);
    }

    @Override
    public boolean upgrade(String file, ProgressListener callback) {
        if (!isValid()) return false;

        // The file must load and its hardware flags must match the connected printer's. Only the
        // first block list is queued for sending.
        UpgradeInfo mUpgradeInfo = new UpgradeInfo();
        UpgradeInfo.LoadResult lr = mUpgradeInfo.load(null, file);
        if (lr != UpgradeInfo.LoadResult.Success) return false;

        if (getPrinterInfo().hardwareFlags != mUpgradeInfo.mHardwareFlags) {
            return false;
        }

        PackageBuffer.PackageBufferList pbl = mUpgradeInfo.mBlocks.get(0);
        return sendDataPackage(pbl, callback);
    }

    @Override
    public int generatePageKey() {
        // The first use seeds a random value from 1 to 65532; each call then adds one and wraps to
        // 1 on reaching 0xFFFF. For example, after 65534 the next call returns 1.
        if (mCurrPageKey <= 0) {
            mCurrPageKey = new Random().nextInt((0xFFFF - 3)) + 1;
        }
        if (++mCurrPageKey >= 0xFFFF) {
            mCurrPageKey = 1;
        }
        return mCurrPageKey;
    }

    @Override
    public void cancel() {
        // The default cancel targets printing only (WhatPrintBitmap, 256).
        cancel(WhatPrintBitmap);
    }

    @Override
    public void cancel(int ev) {
        // The bits are recorded first, so queued messages ahead of the WhatCancel are answered as
        // cancelled. The WhatCancel message itself then lets the current state react.
        synchronized (LOCK) {
            if (!isValid()) return;

            cancelAsyncActions(ev);
            sendMessage(WhatCancel, ev);
        }
    }

    //region 扫描设备

    @Override
    public List<PrinterAddress> getDiscoveriedPrinterAddresses() {
        // Returns a new list of the printers seen in the current or last scan, without those whose
        // sighting has timed out.
        DiscoveryHelper helper = mDiscoveryHelper;
        if (helper != null) {
            return helper.getPrinterAddresses();
        }
        return null;
    }

    @Override
    public boolean startDeviceDiscovery(AddressType type) {
        return startDeviceDiscovery(type, null);
    }

    @Override
    public boolean startDeviceDiscovery(AddressType type, ProgressListener callback) {
        // arg1 selects transports for the bond machine: 1 is classic and 2 is BLE. A BLE request
        // falls back to classic without BLE hardware, and DUAL uses BLE only when
        // discoveryPreferBluetoothBLE allows it. 131072 is WhatSppDiscovery.
        synchronized (LOCK) {
            if (!isValid()) return false;
        }

        // 参数 1 表示经典蓝牙扫描，2 表示 BLE 扫描
        switch (type) {
            case SPP:
                return sendMessage(131072, 1, callback);
            case BLE:
                if (DzApplication.hasBluetoothLe()) {
                    return sendMessage(131072, 2, callback);
                }
                return sendMessage(131072, 1, callback);
            case DUAL:
                if (discoveryPreferBluetoothBLE()) {
                    return sendMessage(131072, 2, callback);
                }
                return sendMessage(131072, 1, callback);
            default:
                return false;
        }
    }
    //endregion

    //region NFC设置

    @Override
    public boolean onNfcDiscovery(Intent txtParam) {
        // Queues the NFC intent as message 32; handleMessage parses it and reports it after a
        // delay.
        if (txtParam == null) {
            return false;
        }

        if (!isValid()) return false;

        return sendMessage(32, txtParam);
    }
    //endregion

    //region 打印机参数获取相关功能
    @Override
    public PrinterCapability getPrinterCapability() {
        // Returns the live object that the worker updates, not a copy.
        synchronized (LOCK) {
            return mPrinterCapability;
        }
    }

    @Override
    public PrinterManuInfo getPrinterManuInfo() {
        synchronized (LOCK) {
            return mPrinterManuInfo;
        }
    }

    @Override
    public PrinterParam getPrinterParam() {
        synchronized (LOCK) {
            return mPrinterParam;
        }
    }
    @Override
    @SuppressWarnings("deprecation")
    public PrinterNfcInfo getPrinterInfo() {
        // Builds a new info object from the current parameters, so later parameter changes do not
        // affect it.
        PrinterParam pp = getPrinterParam();
        return new PrinterNfcInfo(pp.deviceType, pp.deviceName, pp.deviceVersion,
                pp.softwareVersion, pp.deviceAddress, pp.deviceAddrType, pp.printerDPI, pp.printerWidth,
                pp.manufacturer, pp.seriesName, pp.devIntName, pp.peripheralFlags, pp.hardwareFlags, pp.softwareFlags, pp.mcuId);
    }

    @Override
    public boolean waitPrinterState(PrinterState state, long timeout) {
        // A negative timeout waits without limit; otherwise the deadline is now plus the timeout.
        // The loop waits in slices of at most 100 ms and is woken early by onStateChange. With 250
        // ms it waits about 100, 100 and then 50.
        long deadline = timeout;
        if (timeout >= 0) {
            deadline += SystemClock.uptimeMillis();
        }

        while (state != getPrinterState()) {
            long waitTime = 100;
            if (deadline >= 0) {
                long remain = deadline - SystemClock.uptimeMillis();
                if (remain < 0) return false;

                if (remain == 0) {
                    waitTime = 1;
                } else if (remain <= 100) {
                    waitTime = remain;
                }
            }
            mStateEvent.waitUntil(waitTime);
        }

        return true;
    }

    @Override
    public boolean refreshPrinterParam() {
        // Requires a running worker and a requested address; the refresh itself happens in the
        // getparam state.
        synchronized (LOCK) {
            if (!isValid()) return false;

            if (mReqConnectAddress == null) return false;
        }

        return sendMessage(WhatRefreshPrinterParam);
    }

    @Override
    public boolean setPrinterParam(Bundle param) {
        return setPrinterParam(param, null);
    }

    @Override
    public boolean setPrinterParam(Bundle param, ProgressListener callback) {
        // Empty or null bundles, a stopped worker, or no requested address return false.
        if ((param != null) && (param.size() > 0)) {
            synchronized (LOCK) {
                if (!isValid()) return false;

                if (mReqConnectAddress == null) return false;
            }

            return sendMessage(WhatSetPrinterParam, new ActionCallbackSetParam(param, callback));
        }

        return false;
    }
    //endregion

    @Override
    public void onProgressInfo(ProgressInfo pi, Object progressParam) {
        if (Log.isInfoEnabled()) Log.infoFormat("", "onProgressInfo(%s, %s)", pi, progressParam);
        PrinterListener callback = getCallback();
        if (callback != null) callback.onProgressInfo(pi, progressParam);
    }

    @Override
    public void onStateChange(PrinterAddress address, PrinterState state) {
        // Waiters are woken before the listener runs, so waitPrinterState sees the new state even
        // if the listener blocks.
        if (Log.isInfoEnabled()) Log.infoFormat("", "onStateChange(%s, %s)", address, state);
        mStateEvent.wakeupAllIf();
        PrinterListener callback = getCallback();
        if (callback != null) callback.onStateChange(address, state);
    }

    @Override
    public void onPrintProgress(PrinterAddress address, PrintData data, PrintProgress pp, Object progressParam) {
        if (Log.isInfoEnabled()) {
            if (pp == PrintProgress.Failed) {
                Log.warnFormat("", "onPrintProgress(%s, %s, %s, %s)", address, data, pp, progressParam);
            } else {
                Log.infoFormat("", "onPrintProgress(%s, %s, %s, %s)", address, data, pp, progressParam);
            }
        }
        PrinterListener callback = getCallback();
        if (callback != null) callback.onPrintProgress(address, data, pp, progressParam);
    }

    @Override
    public void onPrinterDiscovery(PrinterAddress address, Object progressParam) {
        // A Timeout without an address is reported as Failed. Per-printer timeouts from
        // DiscoveryHelper carry an address and stay Timeout.
        if ((progressParam == GeneralProgress.Timeout) && (address == null)) {
            progressParam = GeneralProgress.Failed;
        }
        if (Log.isInfoEnabled()) Log.infoFormat("", "onPrinterDiscovery(%s, %s)", address, progressParam);
        PrinterListener callback = getCallback();
        if (callback != null) callback.onPrinterDiscovery(address, progressParam);
    }

    @Override
    public void onBondProgress(PrinterAddress address, GeneralProgress progress) {
        if (Log.isInfoEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    Log.warnFormat("", "onBondProgress(%s, %s)", address, progress);
                    break;
                default:
                    Log.infoFormat("", "onBondProgress(%s, %s)", address, progress);
            }
        }
        PrinterListener callback = getCallback();
        // Bond, set-param, send-data and param-change events go only to callbacks that implement
        // IDzPrinterCallback2; a plain PrinterListener does not receive them.
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onBondProgress(address, progress);
        }
    }

    @Override
    public void onSetParamProgress(PrinterAddress address, GeneralProgress progress) {
        if (Log.isInfoEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    Log.warnFormat("", "onSetParamProgress(%s, %s)", address, progress);
                    break;
                default:
                    Log.infoFormat("", "onSetParamProgress(%s, %s)", address, progress);
            }
        }
        PrinterListener callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onSetParamProgress(address, progress);
        }
    }

    @Override
    public void onSendDataProgress(PackageBuffer.PackageBufferList pbl, GeneralProgress progress) {
        if (Log.isInfoEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    Log.warnFormat("", "onSendDataProgress(%d, %s)", pbl.totalLength(), progress);
                    break;
                default:
                    Log.infoFormat("", "onSendDataProgress(%d, %s)", pbl.totalLength(), progress);
            }
        }
        PrinterListener callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onSendDataProgress(pbl, progress);
        }
    }

    @Override
    public void onPrinterParamChanged(PrinterAddress address, PrinterParam oldPrinterParam, PrinterParam newPrinterParam) {
        if (Log.isInfoEnabled()) Log.infoFormat("", "onPrinterParamChanged(%s, %s, %s)", address, oldPrinterParam, newPrinterParam);
        PrinterListener callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onPrinterParamChanged(address, oldPrinterParam, newPrinterParam);
        }
    }

    @Override
    public void onPrinterManuInfoChanged(PrinterAddress address, PrinterManuInfo printerManuInfo) {
        if (Log.isInfoEnabled()) Log.infoFormat("", "onPrinterManuInfoChanged(%s, %s)", address, printerManuInfo);
        PrinterListener callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onPrinterManuInfoChanged(mPrinterAddress, printerManuInfo);
        }
    }

    /**
     * Returns null once the worker has stopped, so no listener is called after fini.
     */
    protected PrinterListener getCallback() {
        synchronized (LOCK) {
            return !isValid() ? null : mCallback;
        }
    }

    @Override
    protected void init2() {
        // Runs as the worker starts. Both machines first offer each event to onMainTreat or
        // onBondTreat, and only a result of 0 falls through to MiniFsm's own treatEvent.
        super.init2();

        mMainFsm = new MiniFsm("DzPrinter.MainFsm") {
            @Override
            public int treatEvent(int what, int arg1, Object obj) {
                int res = onMainTreat(what, arg1, obj);
                if (res != 0) {
                    return res;
                }
                return super.treatEvent(what, arg1, obj);
            }

            @Override
            public int stateEvent(int state, int what, int arg1, Object obj) {
                return onMainState(state, what, arg1, obj);
            }
        };

        mBondFsm = new MiniFsm("DzPrinter.BondFsm") {
            @Override
            public int treatEvent(int what, int arg1, Object obj) {
                int res = onBondTreat(what, arg1, obj);
                if (res != 0) {
                    return res;
                }
                return super.treatEvent(what, arg1, obj);
            }

            @Override
            public int stateEvent(int state, int what, int arg1, Object obj) {
                return onBondState(state, what, arg1, obj);
            }
        };

        // Both machines start in 16777216 (0x01000000), which is disconnected for the main machine
        // and idle for the bond machine.
        mMainFsm.changeState(16777216);
        mBondFsm.changeState(16777216);

        mAdapterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Adapter and bond broadcasts are passed to the machines directly rather than
                // posted as messages. STATE_OFF is only logged.
                if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.debug("BluetoothAdapter.STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.debug("BluetoothAdapter.STATE_TURNING_ON");
                        onAdapterStateChanged(adapterState);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.debug("BluetoothAdapter.STATE_ON");
                        onAdapterStateChanged(adapterState);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.debug("BluetoothAdapter.STATE_TURNING_OFF");
                        onAdapterStateChanged(adapterState);
                        break;
                    default:
                        break;
                    }
                } else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
                    int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", -1);//配对失败的原因，但非开放的回调
                    switch (bondState) {
                    case BluetoothDevice.BOND_NONE:
                        Log.debug("BluetoothDevice.BOND_NONE " + device.toString());
                        onDeviceStateChanged(device, bondState, reason);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.debug("BluetoothDevice.BOND_BONDING " + device.toString());
                        onDeviceStateChanged(device, bondState, reason);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.debug("BluetoothDevice.BOND_BONDED " + device.toString());
                        onDeviceStateChanged(device, bondState, reason);
                        break;
                    default:
                        break;
                    }
                } else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.debug("BluetoothDevice.ACTION_PAIRING_REQUEST " + device.toString());
                    // 10000 is not a bond-state value, so onDeviceStateChanged can tell a pairing
                    // request apart from a bond change.
                    onDeviceStateChanged(device, 10000, -1);
                }
            }
        };

        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        DzContext.registerReceiver(mContext, mAdapterReceiver, filter);

        // Lets an already attached supported USB device raise an attach event now that the worker
        // is running.
        synchronized (DzPrinter.class) {
            if (this == sInstance && sUSBMonitor != null) {
                sUSBMonitor.triggerFirstSupported();
            }
        }
    }

    @Override
    protected void fini() {
        // Both machines are moved to state 0 before being dropped, so the exit code of their
        // current state runs. The receivers and the visibility handler are then removed, and the
        // state is forced to Disconnected without notifying anyone.
        if (mBondFsm != null) {
            mBondFsm.changeState(0);
            mBondFsm = null;
        }
        if (mMainFsm != null) {
            mMainFsm.changeState(0);
            mMainFsm = null;
        }
        if (mAdapterReceiver != null) {
            DzContext.unregisterReceiver(mContext, mAdapterReceiver);
            mAdapterReceiver = null;
        }
        if (mSpyAppVisibility != null) {
            DzApplication.stateNotifier .removeHandler(mSpyAppVisibility);
        }
        synchronized (LOCK) {
            mPrinterState = IDzPrinter.PrinterState.Disconnected;
            mContext = null;
            mCallback = null;
        }
        super.fini();
    }

    @Override
    protected boolean handleMessage(Message msg) {
        switch (msg.what) {
        case WhatCancel:
            // 取消请求：把其他线程传来的异步取消请求合并进来一起处理
            synchronized (LOCK) {
                // Cancels requested from other threads are folded into this message's arg1 and
                // then cleared. The state sees every pending bit once, and later requests run
                // normally.
                msg.arg1 |= mAsyncCancels;
                mAsyncCancels = 0;
            }
            break;
        // 32 is WhatNfcDiscovery. Only device types 1 to 63 are reported, 600 ms later, through
        // onPrinterDiscovery with the name refreshed from the cache. The state machine never sees
        // this message.
        case 32:
            // 对于接收打印机发现服务广播消息的消息，需要建立延时处理，并再次进行有效性检测
            if (msg.obj instanceof Intent) {
                final IDzPrinter.PrinterNfcInfo pInfo = IDzPrinter.PrinterNfcInfo.fromNfcIntent((Intent) msg.obj);
                if (pInfo != null && pInfo.deviceType > 0 && pInfo.deviceType <= 63) {
                    postRunnableDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPrinterDiscovery(getPrinterAddress(pInfo.toPrinterAddress(), true), pInfo);
                        }
                    }, 600);
                }
            }
            return true;
        // 536870912 is WhatOnReadDataPackage. The package is stored so handlers can read its
        // command.
        case 536870912:
            if (msg.obj instanceof DataPackage) {
                mDataPackage = (DataPackage) msg.obj;
            }
            break;
        case WhatConnect:
        case WhatDisconnect:
        case WhatReconnect:
            // arg1 1 marks an internal request. A user-driven connect, reconnect or disconnect
            // forgets the auto-closed address so it is not reconnected later.
            if (msg.arg1 != 1) {
                // 如果不是重新连接的，就要把之前存储的自动重连地址取消掉
                mAutoClosedPrinterAddress = null;
            }
            //$FALL-THROUGH$
        default: {
            // 优先取消已被异步请求取消的操作消息
            boolean cancelled;
            // A message whose what overlaps the async-cancel bits is reported as cancelled and
            // dropped. For example, after cancel(256) a queued print (256) is answered with
            // Cancelled.
            synchronized (LOCK) {
                cancelled = (mAsyncCancels & msg.what) != 0;
            }
            if (cancelled) {
                onCancelMessage(msg, IDzPrinter.GeneralProgress.Cancelled);
                return true;
            }
            break;
        }
        }

        // A result of 2 parks the message for later. A socket that no state accepted is closed so
        // it does not stay open.
        int res = mMainFsm.treatEvent(msg.what, msg.arg1, msg.obj);
        if (res == 2) {
            // 消息处理中发现没有准备好，需要挂起消息
            pushPendingMessage(msg);
        } else if (res == 0 && msg.what == 8388608 && msg.obj instanceof BluetoothSocket) {
            // 未被处理的已建立连接的Socket，直接关闭
            BluetoothUtils.closeSocket((BluetoothSocket) msg.obj);
        }
        return true;
    }

    /**
     * Reports a dropped request, first to its own callback and then through the listener method
     * that matches its type.
     */
    protected void onCancelMessage(Message msg, IDzPrinter.GeneralProgress result) {
        if (Log.isVerboseEnabled()) {
            Log.verboseFormat("", "DzPrinter.onCancelMessage(%s)", msg.toString());
        }

        if (msg.obj instanceof ActionCallbackData) {
            ActionCallbackData d = (ActionCallbackData) msg.obj;
            if (d.callback != null) {
                // 如果请求的消息有回调，就返回取消状态
                d.callback.onProgress(result, d.msgData);
            }
        }

        switch (msg.what) {
        case WhatConnect:
        case WhatReconnect:
            if (msg.obj instanceof ActionCallbackConnectData) {
                onStateChange(getPrinterAddress(((ActionCallbackConnectData) msg.obj).getData()), IDzPrinter.PrinterState.Disconnected);
            }
            break;
        case WhatPrintBitmap:
            if (mPrinterAddress != null && msg.obj instanceof ActionCallbackPrintData) {
                ActionCallbackPrintData d = (ActionCallbackPrintData) msg.obj;
                onPrintProgress(mPrinterAddress, new IDzPrinter.PrintData(d.msgData, d.mParam), IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Cancelled);
            }
            break;
        case WhatSetPrinterParam: {
            IDzPrinter.PrinterAddress address = mPrinterAddress;
            if (address != null) {
                onSetParamProgress(address, result);
            }
            break;
        }
        case WhatSendDataPackage:
            if (msg.obj instanceof ActionCallbackSendData) {
                onSendDataProgress(((ActionCallbackSendData) msg.obj).getData(), result);
            }
            break;
        case WhatBondDevice:
            if (msg.obj instanceof BondDeviceMessage) {
                onBondProgress(((BondDeviceMessage) msg.obj).mAddress, result);
            }
            break;
        // 131072 and 262144 are WhatSppDiscovery and WhatWiFiDiscovery (4 << 16).
        case 131072:
        case 262144:
            onPrinterDiscovery(null, IDzPrinter.GeneralProgress.Cancelled);
            break;
        default:
            break;
        }
    }

    /**
     * Each adapter change goes to both machines. The progress info tells the listener whether
     * either machine handled it.
     */
    protected void onAdapterStateChanged(int state) {
        switch (state) {
        case BluetoothAdapter.STATE_TURNING_ON: {
            boolean treated = mMainFsm.treatEvent(1048576) != 0;
            if (mBondFsm.treatEvent(1048576) != 0) {
                treated = true;
            }
            onProgressInfo(IDzPrinter.ProgressInfo.AdapterEnabling, treated);
            break;
        }
        case BluetoothAdapter.STATE_ON: {
            boolean treated = mMainFsm.treatEvent(2097152) != 0;
            if (mBondFsm.treatEvent(2097152) != 0) {
                treated = true;
            }
            onProgressInfo(IDzPrinter.ProgressInfo.AdapterEnabled, treated);
            break;
        }
        case BluetoothAdapter.STATE_TURNING_OFF: {
            boolean treated = mMainFsm.treatEvent(3145728) != 0;
            if (mBondFsm.treatEvent(3145728) != 0) {
                treated = true;
            }
            onProgressInfo(IDzPrinter.ProgressInfo.AdapterDisabled, treated);
            break;
        }
        default:
            break;
        }
    }

    /**
     * Bond changes go only to the bond machine. The listener is told only when that machine
     * handled the change, which happens during its own pairing.
     */
    protected void onDeviceStateChanged(BluetoothDevice device, int bondState, int reason) {
        // 10000 表示收到配对请求
        if (bondState == 10000) {
            mBondFsm.treatEvent(7340032, 0, device);
            return;
        }

        switch (bondState) {
        case BluetoothDevice.BOND_NONE:
            if (mBondFsm.treatEvent(6291456, reason, device) != 0) {
                onProgressInfo(IDzPrinter.ProgressInfo.DeviceUnbonded,
                        getPrinterAddress(device.getName(), BluetoothUtils.getDeviceAddress(device)));
            }
            break;
        case BluetoothDevice.BOND_BONDING:
            if (mBondFsm.treatEvent(4194304, 0, device) != 0) {
                onProgressInfo(IDzPrinter.ProgressInfo.DeviceBonding,
                        getPrinterAddress(device.getName(), BluetoothUtils.getDeviceAddress(device)));
            }
            break;
        case BluetoothDevice.BOND_BONDED:
            if (mBondFsm.treatEvent(5242880, 0, device) != 0) {
                onProgressInfo(IDzPrinter.ProgressInfo.DeviceBonded,
                        getPrinterAddress(device.getName(), BluetoothUtils.getDeviceAddress(device)));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Base payload of queued requests: the request object and the caller's listener.
     * onCancelMessage and the disconnected and pending states call that listener directly with the
     * result.
     */
    protected static class ActionCallbackData {
        public final Object msgData;
        public final IDzPrinter.ProgressListener callback;

        protected ActionCallbackData(Object data, IDzPrinter.ProgressListener callback) {
            msgData = data;
            this.callback = callback;
        }
    }

    /**
     * Hook run before every main-machine event. Bond-range messages are handed to mBondFsm. A
     * cancel also cancels parked messages that match its bits, and when it includes bond bits
     * (0xF0000) it goes to the bond machine too. Returning 0 lets the main machine still process
     * the event.
     */
    protected int onMainTreat(int what, int arg1, Object obj) {
        if (what == WhatCancel) {
            // 取消请求：取消挂起的消息，涉及配对的取消也通知配对状态机
            cancelPendingMessages(arg1, IDzPrinter.GeneralProgress.Cancelled);
            if ((arg1 & 0xf0000) != 0) {
                mBondFsm.treatEvent(what, arg1, obj);
            }
        } else if ((what & 0xf0000) == what) {
            // 配对相关的消息交给配对状态机处理
            mBondFsm.treatEvent(what, arg1, obj);
        }
        return 0;
    }

    /**
     * Maps a main state value to its handler; unknown states return 0.
     */
    protected int onMainState(int state, int what, int arg1, Object obj) {
        switch (state) {
        case 16777216:
            return onMainState_disconnected(state, what, arg1, obj);
        case 33554432:
            return onMainState_pending(state, what, arg1, obj);
        case 268435456:
            return onMainState_connecting(state, what, arg1, obj);
        case 268500992:
            return onMainState___bonding(state, what, arg1, obj);
        case 268566528:
            return onMainState___connecting_spp(state, what, arg1, obj);
        case 268632064:
            return onMainState___connecting_ble(state, what, arg1, obj);
        case 268763136:
            return onMainState___connecting_usb(state, what, arg1, obj);
        case 270532608:
            return onMainState___packagestart(state, what, arg1, obj);
        case 271581184:
            return onMainState___initparam_e(state, what, arg1, obj);
        case 272629760:
            return onMainState___initparam_1(state, what, arg1, obj);
        case 273678336:
            return onMainState___initparam_2(state, what, arg1, obj);
        case 536870912:
            return onMainState_connected(state, what, arg1, obj);
        case 536936448:
            return onMainState___idle(state, what, arg1, obj);
        case 537001984:
            return onMainState___sleep(state, what, arg1, obj);
        case 537919744:
            return onMainState_____checking(state, what, arg1, obj);
        case 537920000:
            return onMainState_____check_ok(state, what, arg1, obj);
        case 537985024:
            return onMainState___print(state, what, arg1, obj);
        case 537985280:
            return onMainState_____prt_prepare(state, what, arg1, obj);
        case 537989376:
            return onMainState_____prt_send_data(state, what, arg1, obj);
        case 537989632:
            return onMainState_____prt_waitbuffer(state, what, arg1, obj);
        case 537993472:
            return onMainState_____prt_waitfinish(state, what, arg1, obj);
        case 538116096:
            return onMainState___senddata(state, what, arg1, obj);
        case 538120448:
            return onMainState_____snd_send_data(state, what, arg1, obj);
        case 538120704:
            return onMainState_____snd_waitbuffer(state, what, arg1, obj);
        case 538120960:
            return onMainState_____snd_wresponse(state, what, arg1, obj);
        case 539033600:
            return onMainState___getparam(state, what, arg1, obj);
        case 539099136:
            return onMainState___setparam(state, what, arg1, obj);
        default:
            return 0;
        }
    }

    /**
     * Stores the callback, transport, address and default parameters under LOCK. It then enters
     * bonding for Bluetooth or the USB connecting state, passing retryCount as the entry argument.
     */
    protected void connectPrinter(ActionCallbackConnectData data, int retryCount) {
        IDzPrinter.AddressType connectType;
        synchronized (LOCK) {
            mActionCallback = data.callback;
            connectType = mConnectType = data.mConnectType;
            mPrinterAddress = getPrinterAddress(data.getData());
            mPrinterParam = Command.getDefaultParam(mPrinterAddress);
        }

        switch (connectType) {
        case SPP: {
            // 以SPP方式连接时，若该设备已作为BLE设备配对，先移除其配对信息
            IDzPrinter.PrinterAddress address = mPrinterAddress;
            // An existing bond of type LE for this address is removed before the SPP path starts
            // its own pairing.
            if (address != null) {
                BluetoothDevice device = BluetoothUtils.findBondedDeviceByAddress(address.macAddress);
                if (device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    BluetoothUtils.unpairDevice(device);
                }
            }
        }
            //$FALL-THROUGH$
        case BLE:
            mMainFsm.changeState(268500992, retryCount);
            break;
        case USB:
            mMainFsm.changeState(268763136, retryCount);
            break;
        default:
            break;
        }
    }

    /**
     * Disconnected state. Jobs fail at once, connect requests start a connection, and a tick
     * replays parked messages or reconnects a printer that was closed automatically.
     */
    protected int onMainState_disconnected(int state, int what, int arg1, Object obj) {
        // In the disconnected state, any action that carries a callback is first answered with
        // Failed. Connect requests (4 and 16) are excluded, because they start connecting.
        if ((obj instanceof ActionCallbackData) && (what != WhatConnect) && (what != WhatReconnect)) {
            ActionCallbackData d = (ActionCallbackData) obj;
            if (d.callback != null) {
                d.callback.onProgress(IDzPrinter.GeneralProgress.Failed, d.msgData);
            }
        }

        switch (what) {
        case MiniFsm.EVENT_ENTRY:
            // Entering disconnected resets the per-connection fields: callbacks, address, retry
            // count and manufacturer info. mReqConnectAddress is kept for reconnect.
            DzApplication.stateNotifier .removeHandler(mSpyAppVisibility);
            setPrinterState(IDzPrinter.PrinterState.Disconnected);
            mActionCallback = null;
            mNextActionCallback = null;
            // 进入断开连接状态，需要复位连接地址、重试次数
            mPrinterAddress = null;
            mPendingRetryCount = 0;
            mPrinterManuInfo = null;
            mMainFsm.startTick1(10);
            return 0;
        case MiniFsm.EVENT_EXIT:
            mMainFsm.stopTick1();
            return 0;
        // When nothing was parked, the printer closed by the background check is reconnected once
        // and then forgotten. Parked messages are replayed first and take precedence.
        case MiniFsm.EVENT_TICK1:
            // 没有挂起的请求时，尝试重连之前被自动断开的打印机
            if (popPendingMessages(65535, true) <= 0) {
                IDzPrinter.PrinterAddress address = mAutoClosedPrinterAddress;
                if (address != null) {
                    connect(address);
                    mAutoClosedPrinterAddress = null;
                }
            }
            return 1;
        // Jobs that arrive here fail at once. The per-type reports are made only while an address
        // is still set.
        case WhatPrintBitmap: {
            IDzPrinter.PrinterAddress address = mPrinterAddress;
            if (address != null && obj instanceof ActionCallbackPrintData) {
                ActionCallbackPrintData d = (ActionCallbackPrintData) obj;
                onPrintProgress(address, new IDzPrinter.PrintData(d.msgData, d.mParam), IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Other);
            }
            return 4;
        }
        case WhatSetPrinterParam: {
            IDzPrinter.PrinterAddress address = mPrinterAddress;
            if (address != null) {
                onSetParamProgress(address, IDzPrinter.GeneralProgress.Failed);
            }
            return 4;
        }
        case WhatSendDataPackage:
            if (obj instanceof ActionCallbackSendData) {
                onSendDataProgress(((ActionCallbackSendData) obj).getData(), IDzPrinter.GeneralProgress.Failed);
            }
            return 4;
        case WhatConnect:
        case WhatReconnect:
            if (obj instanceof ActionCallbackConnectData) {
                // A reconnect with arg1 set passes retry count 1; a plain connect passes 0.
                connectPrinter(((ActionCallbackConnectData) obj), what == WhatReconnect && arg1 != 0 ? 1 : 0);
                return 3;
            }
            return 4;
        // A USB attach while disconnected starts a USB connection to that device.
        case 8388608:
            if (obj instanceof UsbDevice) {
                connect(new IDzPrinter.PrinterAddress((UsbDevice) obj));
                return 1;
            }
            return 0;
        default:
            return 0;
        }
    }

    /*****************************************
     * 以下方法被连接管理工作线程执行。
     *****************************************/

    protected int onMainState_pending(int state, int message, int arg1, Object o) {
        // Pending state: waits to retry a lost or failed connection. It retries after growing
        // delays, keeps parked jobs only briefly, and drops to disconnected on request.
        switch (message) {
            case MiniFsm.EVENT_ENTRY: // 进入状态
                DzApplication.registerScreenReceiver();
                if (mPendingRetryCount == 0) {
                    setPrinterState(IDzPrinter.PrinterState.Disconnected);
                }
                // With parked jobs, the retry comes after 500 ms. On the next entry with jobs
                // still parked, those jobs fail with Timeout and the count restarts, so a job
                // waits through at most one retry.
                if (hasPendingMessages(0xff00)) {
                    if (mPendingRetryCount < 1) {
                        mMainFsm.startTick1(500);
                        mPendingRetryCount += 1;
                    } else {
                        // 重试已用完，取消等待中的连接命令
                        cancelPendingMessages(0xff00, IDzPrinter.GeneralProgress.Timeout);
                        mMainFsm.startTick1(500);
                        mPendingRetryCount = 0;
                    }
                } else {
                    // Without parked jobs, entries n = 0 to 4 wait 2, 5, 11, 23 and 47 s. Later
                    // entries start no timer, and the state stays until another event arrives.
                    // Only the first entry of a series reports Disconnected.
                    if (mPendingRetryCount < mPendingRetryDelay.length) {
                        Log.verboseFormat("", "Pending reconnect %d", mPendingRetryCount);
                        mMainFsm.startTick1(mPendingRetryDelay[mPendingRetryCount] * 1000);
                        mPendingRetryCount += 1;
                    }
                }
                return 0;

            case MiniFsm.EVENT_EXIT: // 离开状态
                mMainFsm.stopTick1();
                return 0;

            // Only cancels that include connect or reconnect (0x14) move to disconnected.
            case WhatCancel:
                if ((arg1 & 0x14) != 0) {
                    mMainFsm.changeState(16777216);
                    return 3;
                } else {
                    return 0;
                }

            case WhatConnect:
            case WhatReconnect:
                if (o instanceof ActionCallbackConnectData) {
                    connectPrinter((ActionCallbackConnectData) o, message == WhatReconnect && arg1 != 0 ? 1 : 0);
                    return 3;
                }
                return 4;

            case WhatDisconnect:
            case 3145728:
                mMainFsm.changeState(16777216);
                return 3;

            // A USB attach replaces the pending Bluetooth target. The old request is saved as
            // auto-closed and the USB device is connected through an internal request.
            case 8388608:
                if (o instanceof UsbDevice) {
                    IDzPrinter.PrinterAddress reqConnectAddress = getReqConnectAddress();
                    if (reqConnectAddress != null) {
                        mAutoClosedPrinterAddress = reqConnectAddress.clone();
                    }
                    connect(new IDzPrinter.PrinterAddress((UsbDevice) o), sLocalRequestCallback);
                    return 1;
                }
                return 0;

            // A USB target gives up and goes to disconnected. A Bluetooth target reconnects only
            // when the bond machine is not scanning (134217728 is bs_btDiscovery), the adapter is
            // on, no system discovery runs and the app is visible; otherwise it checks again in
            // 500 ms.
            case MiniFsm.EVENT_TICK1: // 定时器1到期，尝试重新连接
                if (IDzPrinter.PrinterAddress.isUsb(getReqConnectAddress())) {
                    mMainFsm.changeState(16777216);
                } else if (!mBondFsm.isStateActive(134217728) && BluetoothUtils.isAdapterEnabled() && !BluetoothAdapter.getDefaultAdapter().isDiscovering() && DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                    reconnect(sLocalRequestCallback);
                } else {
                    mMainFsm.startTick1(500);
                }
                return 1;
        }

        // A main job triggers a reconnect and is parked (2) if the reconnect could be queued.
        // Otherwise the job fails through its callback and listener and is consumed (4).
        if ((message & 0xff00) == message) {
            synchronized (LOCK) {
                if (mReqConnectAddress != null) {
                    if (reconnect()) { // 重新连接
                        return 2;
                    }
                }
            }

            IDzPrinter.PrinterAddress address = getPrinterAddress();
            if (address != null) {
                if (o instanceof ActionCallbackData) {
                    ActionCallbackData data = (ActionCallbackData) o;
                    if (data.callback != null) {
                        data.callback.onProgress(IDzPrinter.GeneralProgress.Failed, data.msgData);
                    }
                }

                switch (message) {
                    case WhatPrintBitmap:
                        if (o instanceof ActionCallbackPrintData) {
                            ActionCallbackPrintData data = (ActionCallbackPrintData) o;
                            onPrintProgress(address, new IDzPrinter.PrintData(data.msgData, data.mParam), IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Other);
                        }
                        break;
                    case WhatSendDataPackage:
                        if (o instanceof ActionCallbackSendData) {
                            onSendDataProgress(((ActionCallbackSendData) o).getData(), IDzPrinter.GeneralProgress.Failed);
                        }
                        break;
                    case WhatSetPrinterParam:
                        onSetParamProgress(address, IDzPrinter.GeneralProgress.Failed);
                        break;
                }

            }
            return 4;
        }
        return 0;
    }

    /**
     * Parent of all connection sub-states. Its exit closes any open channel and reports Failed to
     * an action that has not yet had a final result. Leaving by any path other than
     * changeMainStateWithoutClose therefore tears the link down.
     */
    protected int onMainState_connecting(int state, int message, int arg1, Object o) {
        switch (message) {
            case MiniFsm.EVENT_ENTRY: // 进入状态
                synchronized (LOCK) {
                    // Default parameters are reloaded if the current ones belong to another
                    // address.
                    if (!mPrinterAddress.equals(mPrinterParam.deviceAddress)) {
                        mPrinterParam = Command.getDefaultParam(mPrinterAddress);
                    }
                }
                // An entry argument of 1 skips the Connecting state change and the Start progress.
                if (arg1 != 1) {
                    setPrinterState(IDzPrinter.PrinterState.Connecting);
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mPrinterAddress);
                }
                return 0;

            case MiniFsm.EVENT_EXIT: // 离开状态
                disconnectPrinter();
                onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrinterAddress);
                return 0;

            // Only cancels of connect or reconnect (0x14) abort; 16777216 is the disconnected
            // state.
            case WhatCancel:
                if ((arg1 & 0x14) != 0) {
                    mMainFsm.changeState(16777216);
                    onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mPrinterAddress);
                }
                return 1;

            case WhatDisconnect:
            case 3145728:
                mMainFsm.changeState(16777216);
                return 1;

            // A disconnect of this printer's channel sends the machine to pending for a retry.
            case 9437184:
                if (isCurrentPrinter(o)) {
                    mMainFsm.changeState(33554432);
                    return 1;
                }
                return 0;

            // A USB device attached during a Bluetooth connect takes over. The Bluetooth address
            // is kept as auto-closed and a USB connect is queued.
            case 8388608:
                if (o instanceof UsbDevice) {
                    if (!IDzPrinter.PrinterAddress.isUsb(getPrinterAddress())) {
                        mAutoClosedPrinterAddress = getPrinterAddress().clone();
                        connect(new IDzPrinter.PrinterAddress((UsbDevice) o), sLocalRequestCallback);
                    }
                    return 1;
                }
                return 0;
        }

        // Main jobs are parked until the connection completes.
        if ((message & 0xff00) == message) { // 正在连接
            return 2;
        }

        // Bond-range requests, such as a new pairing or scan, interrupt the connection. The
        // machine goes to pending, the bond machine's work is cancelled with 983040 (0xF0000), and
        // the request is parked.
        if ((message & 0xf0000) != 0) { // 需要绑定
            mMainFsm.changeState(33554432);
            mBondFsm.treatEvent(2, 983040);
            return 2;
        }

        // A repeated connect to the same printer hands over the callback: the old one gets
        // Success2 and the new one gets Start. A different printer moves the machine to pending
        // and parks the request, so it is retried from there.
        switch (message) {
            case WhatConnect:
                if (o instanceof ActionCallbackConnectData) {
                    ActionCallbackConnectData data = (ActionCallbackConnectData) o;
                    synchronized (LOCK) {
                        if (mPrinterAddress.equals(data.getData())) {
                            // 更新连接进度的回调
                            onActionProgress(IDzPrinter.GeneralProgress.Success2, mPrinterAddress);
                            mActionCallback = data.callback;
                            // 通知上级正在连接
                            setPrinterState(IDzPrinter.PrinterState.Connecting);
                            onActionProgress(IDzPrinter.GeneralProgress.Start, mPrinterAddress);
                            return 3;
                        }
                    }
                    mMainFsm.changeState(33554432);
                    return 2;
                }
                return 4;
        }
        return 0;
    }

    /**
     * Bonding sub-state. BLE only needs the adapter to be on, while SPP cancels any scan and pairs
     * through the bond machine. Either way the bond machine reports back with 5242880, and a 65 s
     * timer bounds the wait.
     */
    protected int onMainState___bonding(int state, int message, int arg1, Object o) {
        switch (message) {
            case MiniFsm.EVENT_ENTRY: // 进入状态
                // Restarting the bond machine in bs_enableAdapter with flag 33554432, its own
                // state, makes its exit post 5242880 to this machine (arg1 1 on success) instead
                // of going on to pair.
                if (mConnectType == IDzPrinter.AddressType.BLE) {
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                    mBondFsm.changeState(33554432, 33554432);
                } else {
                    // 取消发现设备
                    mBondFsm.treatEvent(2, 983040);
                    // 开始设备绑定过程
                    mBondFsm.treatEvent(65536, new BondDeviceMessage(mPrinterAddress.macAddress, null));
                }
                mMainFsm.startTick0(65 * 1000);
                return 0;

            case MiniFsm.EVENT_EXIT: // 离开状态
                mMainFsm.stopTick0();
                // The bond machine is reset only when it is pairing this printer, so a pairing
                // started separately through bond() continues.
                if (isMainBonding()) {
                    mBondFsm.changeState(16777216);
                }
                return 0;

            case MiniFsm.EVENT_TICK0: // 定时器0到期，超时
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mPrinterAddress);
                mMainFsm.changeState(33554432);
                return 1;

            // A non-zero arg1 means success: the capability is reloaded from the name and the
            // transport-specific state follows. A Timeout result retries through pending, and any
            // other failure gives up to disconnected.
            case 5242880: // 绑定结束
                if (arg1 != 0) {
                    mPrinterCapability = new PrinterCapability();
                    if (mPrinterAddress != null) {
                        BluetoothUtils.getPrinterType(mPrinterAddress.shownName, mPrinterCapability);
                    }
                    if (mConnectType == IDzPrinter.AddressType.BLE) {
                        mMainFsm.changeState(268632064);
                    } else {
                        mMainFsm.changeState(268566528);
                    }
                } else {
                    if (o == IDzPrinter.GeneralProgress.Timeout) {
                        mMainFsm.changeState(33554432);
                    } else {
                        mMainFsm.changeState(16777216);
                    }
                }
                return 1;
        }
        return 0;
    }

    /**
     * SPP sub-state. A helper thread opens the RFCOMM socket and posts it back, and tick0 limits
     * the whole attempt to 10 s.
     */
    protected int onMainState___connecting_spp(int state, int message, int arg1, Object o) {
        switch (message) {
            case MiniFsm.EVENT_ENTRY: // 进入状态
                mMainFsm.startTick1(10);
                return 0;

            case MiniFsm.EVENT_EXIT: // 离开状态
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                // Clearing mConnectThread tells a still-running helper to stop and to close any
                // socket it opens.
                synchronized (LOCK) {
                    mConnectThread = null;
                }
                return 0;

            case MiniFsm.EVENT_TICK0: // 定时器0到期，超时
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mPrinterAddress);
                mMainFsm.changeState(33554432);
                return 1;

            case MiniFsm.EVENT_TICK1: // 定时器1到期，在新线程中建立SPP连接
                // Runs off the worker because socket.connect blocks. It reads the address under
                // LOCK and tries up to ten times, sleeping 10 ms before the first try and 200 ms
                // before each later one.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String address = null;
                        synchronized (LOCK) {
                            if (mPrinterAddress != null) {
                                address = mPrinterAddress.macAddress;
                            }
                        }
                        BluetoothSocket socket = null;
                        BluetoothDevice device = null;
                        if (address != null) {
                            device = BluetoothUtils.getRemoteDeviceByAddress(address);
                        }
                        if (device != null) {
                            for (int i = 0; i < 10; ++i) {
                                try {
                                    if (i == 0) {
                                        Thread.sleep(10);
                                    } else {
                                        Thread.sleep(200);
                                    }
                                } catch (InterruptedException e) {
                                    // 被中断时继续尝试连接
                                }
                                synchronized (LOCK) {
                                    // Checked before each try, so an abandoned thread stops
                                    // retrying.
                                    if (mConnectThread != Thread.currentThread()) {
                                        break;
                                    }
                                }
                                try {
                                    // Any failure, including an exception from create or connect,
                                    // closes the half-made socket and tries again.
                                    socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid);
                                    socket.connect();
                                    break;
                                } catch (Throwable e) {
                                    if (socket != null) {
                                        BluetoothUtils.closeSocket(socket);
                                        socket = null;
                                    }
                                }
                            }
                        }

                        // Only the thread that is still current posts its result, which can be a
                        // null socket after ten failures. A superseded thread closes its socket
                        // instead.
                        synchronized (LOCK) {
                            if (mConnectThread == Thread.currentThread()) {
                                sendMessage(8388608, socket);
                            } else {
                                if (socket != null) {
                                    BluetoothUtils.closeSocket(socket);
                                }
                            }
                        }
                    }
                });

                synchronized (LOCK) {
                    mConnectThread = thread;
                }
                thread.start();
                // 10 s covers the helper's ten tries; if the timer fires first, the attempt goes
                // to pending.
                mMainFsm.startTick0(10 * 1000);
                return 1;

            // The socket is wrapped in an SPP channel whose callbacks feed onInputReadPackage and
            // onInputConnectState. An IOException while wrapping leaves no channel and moves to
            // pending.
            case 8388608: // 连接完成
                if (o instanceof BluetoothSocket) {
                    try {
                        (mDataChannel = new DataChannelSPP((BluetoothSocket) o) {
                            @Override
                            public void onReadPackage(DataPackage data) {
                                DzPrinter.this.onInputReadPackage(this, data);
                            }

                            @Override
                            public void onReadCommand(String cmd) {
                                DzPrinter.this.onInputReadCommand(this, cmd);
                            }

                            @Override
                            public void onConnectState(IDzPrinter.PrinterState state) {
                                DzPrinter.this.onInputConnectState(this, getAddress(), state);
                            }
                        }).setOnDataCallback(getDataCallback());
                        mMainFsm.changeState(270532608);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mDataChannel = null;
                        mMainFsm.changeState(33554432);
                    }
                    return 1;
                }
                return 0;
        }
        return 0;
    }

    /**
     * BLE sub-state. The channel connects asynchronously and reports success through
     * onConnectState, which arrives here as 8388608 with the address.
     */
    protected int onMainState___connecting_ble(int state, int message, int arg1, Object o) {
        switch (message) {
            case MiniFsm.EVENT_ENTRY: // 进入状态
                mMainFsm.startTick1(10);
                return 0;

            case MiniFsm.EVENT_EXIT: // 离开状态
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case MiniFsm.EVENT_TICK0: // 定时器0到期，超时
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mPrinterAddress);
                mMainFsm.changeState(33554432);
                return 1;

            case MiniFsm.EVENT_TICK1: // 定时器1到期，建立BLE连接
                String address = null;
                synchronized (LOCK) {
                    if (mPrinterAddress != null) {
                        address = mPrinterAddress.macAddress;
                    }
                }
                // Each callback checks that this channel is still mDataChannel, so late events
                // from a replaced channel are ignored.
                DataChannelBLE channel = new DataChannelBLE(mContext) {
                    @Override
                    public void onWriteResult(byte[] data, final boolean success) {
                        // Write results are posted to the worker as 10485760 with arg1 1 or 0, for
                        // the send states to act on.
                        if (this == DzPrinter.this.mDataChannel) {
                            DzPrinter.this.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    DzPrinter.this.mMainFsm.treatEvent(10485760, success ? 1 : 0);
                                }
                            });
                        }
                    }

                    @Override
                    public void onReadPackage(DataPackage data) {
                        DzPrinter.this.onInputReadPackage(this, data);
                    }

                    @Override
                    public void onReadCommand(String cmd) {
                        DzPrinter.this.onInputReadCommand(this, cmd);
                    }

                    @Override
                    public void onConnectState(IDzPrinter.PrinterState state) {
                        DzPrinter.this.onInputConnectState(this, getAddress(), state);
                    }

                    // RSSI updates for the connected printer refresh its discovery entry with
                    // isTimeout true, which removes its deadline so it does not time out while
                    // connected.
                    @Override
                    public void onRemoteRssi(int rssi) {
                        if (this == DzPrinter.this.mDataChannel) {
                            String deviceAddress = BluetoothUtils.getDeviceAddress(mBluetoothDevice);
                            final IDzPrinter2.DiscoveriedPrinter printer = DzPrinter.this.getDiscoveriedPrinter(deviceAddress, rssi);
                            if (printer != null) {
                                DzPrinter.this.postRunnable(new Runnable() {
                                    @Override
                                    public void run() {
                                        DzPrinter.this.mDiscoveryHelper.onDiscoveried(printer, true);
                                        DzPrinter.this.onPrinterDiscovery(printer, IDzPrinter.GeneralProgress.Info);
                                    }
                                });
                            }
                        }
                    }
                };

                // A connect that cannot start fails now. Otherwise the channel becomes current and
                // tick0 limits the wait to 10 s.
                if (!channel.connect(address)) {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrinterAddress);
                    mMainFsm.changeState(33554432);
                } else {
                    mDataChannel = channel;
                    mMainFsm.startTick0(10 * 1000);
                }
                return 1;

            // Events for another address are consumed with no effect.
            case 8388608: // 连接完成
                if (o instanceof IDzPrinter.PrinterAddress) {
                    if (isCurrentPrinter(o)) {
                        mDataChannel.setOnDataCallback(getDataCallback());
                        mMainFsm.changeState(270532608);
                    }
                    return 1;
                }
                return 0;
        }
        return 0;
    }

    /**
     * USB sub-state. The device is opened synchronously on the first tick; success goes to
     * packagestart, and failure goes to disconnected without a retry.
     */
    protected int onMainState___connecting_usb(int state, int message, int arg1, Object o) {
        switch (message) {
            case MiniFsm.EVENT_ENTRY: // 进入状态
                mMainFsm.startTick1(10);
                return 0;

            case MiniFsm.EVENT_EXIT: // 离开状态
                mMainFsm.stopTick1();
                return 0;

            case MiniFsm.EVENT_TICK1: // 定时器1到期，建立USB连接
                if (connectUsbDevice()) {
                    mDataChannel.setOnDataCallback(getDataCallback());
                    mMainFsm.changeState(270532608);
                } else {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrinterAddress);
                    mMainFsm.changeState(16777216);
                }
                return 1;
        }
        return 0;
    }

    /**
     * Finds the USB device by address, falling back to the first supported one, opens it, finds
     * read and write endpoints and installs the USB channel. Every failure returns false, and the
     * connection is closed if it was already opened.
     */
    protected boolean connectUsbDevice() {
        UsbDeviceConnection connection = null;
        try {
            IDzPrinter.PrinterAddress address = getPrinterAddress();
            if (!IDzPrinter.PrinterAddress.isUsb(address)) {
                return false;
            }

            USBDeviceMonitor monitor = getUsbMonitor();
            if (monitor == null) {
                return false;
            }

            UsbDevice device = monitor.findDeviceByAddress(address.macAddress);
            if (device == null) {
                device = monitor.findFirstSupported();
            }

            if (device == null) {
                return false;
            }

            connection = monitor.openDevice(device);
            if (connection == null) {
                return false;
            }

            DataChannelUSB.USBChannelInfo channelInfo = DataChannelUSB.findChannelInfo(device, connection);
            if (channelInfo == null || channelInfo.mReadPoint == null || channelInfo.mWritePoint == null) {
                USBDeviceMonitor.closeDevice(connection);
                return false;
            }

            // The address is rebuilt from the device actually opened, which matters when the
            // first-supported fallback chose a different one.
            address = new IDzPrinter.PrinterAddress(device);
            synchronized (LOCK) {
                mPrinterAddress = address;
                mPrinterParam = Command.getDefaultParam(address);
            }
            mDataChannel = new DataChannelUSB(device, connection, channelInfo) {
                @Override
                public void onConnectState(IDzPrinter.PrinterState state) {
                    DzPrinter.this.onInputConnectState(this, getAddress(), state);
                }

                @Override
                public void onReadPackage(DataPackage data) {
                    DzPrinter.this.onInputReadPackage(this, data);
                }

                @Override
                public void onReadCommand(String cmd) {
                    DzPrinter.this.onInputReadCommand(this, cmd);
                }
            };

            return true;
        } catch (Throwable e) {
            USBDeviceMonitor.closeDevice(connection);
            DataChannelUSB.Log.error(e.getMessage());
            return false;
        }
    }

    /**
     * Prepares parameters for printers with command set 303, which skip the parameter queries. The
     * values come from the capability plus fixed counts of 10.
     */
    protected void initPrinterParamAnMingCBMCmd() {
        IDzPrinter2.PrinterParam param;
        synchronized (LOCK) {
            param = mOngoingParam = mPrinterParam.clone();
        }
        param.attributeFlags = mPrinterCapability.AttributeFlags;
        mOngoingParam.printerDPI = mPrinterCapability.DPI;
        mOngoingParam.printerWidth = mPrinterCapability.Width;
        mOngoingParam.darknessCount = 10;
        mOngoingParam.darknessMinSuggested = 0;
        mOngoingParam.speedCount = 10;

        // Keeps only attribute bits 0x700; for example, flags 0x0312 give 0x300.
        mOngoingParam.softwareFlags = mPrinterCapability.AttributeFlags & 0x700;
    }

    /**
     * Decides the packet format once a channel is up. Command set 303 goes straight to idle; 16
     * uses the new start with a fixed CRC and initparam_e; an enabled old-format probe sends 0x80
     * and waits; everything else uses the new start with initparam_1. The 6 s tick0 disconnects if
     * no decision is reached.
     */
    protected int onMainState___packagestart(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case MiniFsm.EVENT_ENTRY:
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                // Page key support and buffer credit are unknown for a new connection.
                mIsPrPageKey = -1;
                mBufferSize = 0;
                return 0;

            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case MiniFsm.EVENT_TICK0:
                mMainFsm.changeState(16777216);
                return 1;

            // Only the reply to the 0x80 probe (CMD -128) advances. By then onInputReadPackage has
            // switched to the new start if the printer answered 0x81 (-127). Other packages are
            // ignored.
            case 536870912:
                if (mDataPackage.mCMD != -128) {
                    return 0;
                }
                mMainFsm.changeState(272629760);
                return 1;

            case MiniFsm.EVENT_TICK1:
                break;

            default:
                return 0;
        }

        if (mPrinterCapability.Command == 303) {
            initPrinterParamAnMingCBMCmd();
            changeMainStateWithoutClose(536936448);
        } else if (mPrinterCapability.Command == 16) {
            DataPackage.setNewPackageStart();
            DataPackage.sUseFixedCRCResult = true;

            mMainFsm.changeState(271581184);
        } else if (SupportOldPackage) {
            DataPackage.setOldPackageStart();
            DataPackage.sUseFixedCRCResult = false;

            if (!sendPackage((byte) -128)) {
                mMainFsm.changeState(16777216);
            }
        } else {
            DataPackage.setNewPackageStart();
            DataPackage.sUseFixedCRCResult = false;

            mMainFsm.changeState(272629760);
        }
        return 1;
    }

    /**
     * Changes state while mDataChannel is hidden, so disconnectPrinter, run by the exit of the
     * connecting states, finds no channel and keeps the link. The true argument is what idle's
     * entry reads to schedule its one-off tick3 query.
     */
    protected void changeMainStateWithoutClose(int newState) {
        DataChannel dataChannel = mDataChannel;
        mDataChannel = null;
        mMainFsm.changeState(newState, true);
        mDataChannel = dataChannel;
    }

    /**
     * Parameter probe for command set 16. It sends the short 0x78 request every 1.3 s until a sync
     * event arrives, and gives up after 6 s.
     */
    protected int onMainState___initparam_e(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case MiniFsm.EVENT_ENTRY:
                synchronized (LOCK) {
                    mOngoingParam = mPrinterParam.clone();
                }
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                return 0;

            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case MiniFsm.EVENT_TICK0:
                mMainFsm.changeState(16777216);
                return 1;

            case MiniFsm.EVENT_TICK1:
                if (sendRequestPrinterParamPackage(0)) {
                    mMainFsm.startTick1(1300L);
                } else {
                    mMainFsm.changeState(16777216);
                }
                return 1;

            // 268435456 is the sync event from a CMD 120 reply. An invalid capability disconnects,
            // and command set 0 means the full probe in initparam_1 is needed. Otherwise the
            // parameters are published and the printer counts as connected.
            case 268435456:
                if (!mPrinterCapability.isValid()) {
                    mMainFsm.changeState(16777216);
                    return 1;
                }

                if (mPrinterCapability.Command == 0) {
                    mMainFsm.changeState(272629760);
                    return 1;
                }

                notifyPrinterParamChangedIfNeeded();
                onActionProgress(IDzPrinter.GeneralProgress.Success, mPrinterAddress);

                changeMainStateWithoutClose(536936448);
                return 1;

            default:
                break;
        }
        return 0;
    }

    /**
     * Standard parameter probe. It sends request flag 1 every 1.3 s until the first sync event,
     * and disconnects after 6 s.
     */
    protected int onMainState___initparam_1(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case MiniFsm.EVENT_ENTRY:
                // The fixed-CRC mode of command set 16 is turned off for this path.
                DataPackage.sUseFixedCRCResult = false;
                synchronized (LOCK) {
                    mOngoingParam = mPrinterParam.clone();
                }
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                return 0;

            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case MiniFsm.EVENT_TICK0:
                mMainFsm.changeState(16777216);
                return 1;

            case MiniFsm.EVENT_TICK1:
                if (sendRequestPrinterParamPackage(1)) {
                    mMainFsm.startTick1(1300L);
                } else {
                    mMainFsm.changeState(16777216);
                }
                return 1;

            case 268435456:
                // With locate checking on and a non-zero area, a code outside
                // SupportLaAllowPattern reports DeviceLocateWrong and disconnects; a match
                // continues as below.
                if (SupportCheckLocate && mOngoingParam.printerLocateArea != '\0') {
                    String mTheInputString = String.valueOf((char) mOngoingParam.printerLocateArea);
                    Pattern p = Pattern.compile(SupportLaAllowPattern);
                    Matcher m = p.matcher(mTheInputString);
                    boolean ret = m.matches();

                    if (ret) {
                        if (DataPackage.isNewPackageStart()) {
                            mMainFsm.changeState(273678336);
                        } else {
                            notifyPrinterParamChangedIfNeeded();
                            onActionProgress(IDzPrinter.GeneralProgress.Success, mPrinterAddress);

                            changeMainStateWithoutClose(536936448);
                        }
                    } else {
                        onProgressInfo(IDzPrinter.ProgressInfo.DeviceLocateWrong, getPrinterAddress());
                        mMainFsm.changeState(16777216);
                    }
                    return 1;
                }

                // Printers using the new start get the extended probe in initparam_2 first;
                // old-format printers are marked connected now.
                if (DataPackage.isNewPackageStart()) {
                    mMainFsm.changeState(273678336);
                    return 1;
                }

                notifyPrinterParamChangedIfNeeded();
                onActionProgress(IDzPrinter.GeneralProgress.Success, mPrinterAddress);

                changeMainStateWithoutClose(536936448);
                return 1;

            default:
                break;
        }
        return 0;
    }

    /**
     * Extended probe with flag 126 (bits 2 to 64), sent once. It is optional: a failed send or the
     * 6 s timeout still leads to idle, and Success is reported only on the sync path.
     */
    protected int onMainState___initparam_2(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case MiniFsm.EVENT_ENTRY:
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                return 0;

            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            // A timeout publishes whatever has arrived and continues without the success report.
            case MiniFsm.EVENT_TICK0:
                notifyPrinterParamChangedIfNeeded();
                changeMainStateWithoutClose(536936448);
                return 1;

            case MiniFsm.EVENT_TICK1:
                if (!sendRequestPrinterParamPackage(126)) {
                    changeMainStateWithoutClose(536936448);
                }
                return 1;

            case 268435456:
                notifyPrinterParamChangedIfNeeded();
                onActionProgress(IDzPrinter.GeneralProgress.Success, mPrinterAddress);

                changeMainStateWithoutClose(536936448);
                return 1;

            default:
                break;
        }
        return 0;
    }

    /**
     * Parent of the connected sub-states. It marks Connected on entry, closes the channel on exit,
     * and routes disconnects and reconnects.
     */
    protected int onMainState_connected(int state, int msg, int arg, Object obj) {
        switch (msg) {
            // 2130706673 is 0x7F0000F1, the code the bond handlers treat as state entry.
            case 2130706673:
                setPrinterState(IDzPrinter.PrinterState.Connected);
                mPendingRetryCount = 0;
                mDevHandShakeValid = 0;

                mSupportLoopRequestPrinterParamPackage = true;

                if (AutoDisconnectDelay > 0) {
                    DzApplication.registerHandler(mSpyAppVisibility);
                }
                return 0;

            // Exit stops parameter polling and closes the channel, which also posts 9437184 with
            // the address.
            case MiniFsm.EVENT_EXIT:
                mSupportLoopRequestPrinterParamPackage = false;

                disconnectPrinter();
                return 0;

            case 9437184:
                if (isCurrentPrinter(obj)) {
                    mMainFsm.changeState(33554432);
                    return 1;
                }
                break;

            case WhatConnect:
                return 1;

            case WhatDisconnect:
            case 3145728:
                mMainFsm.changeState(16777216);
                return 1;

            // A reconnect drops the link and parks the request, which the disconnected state then
            // runs.
            case WhatReconnect:
                mMainFsm.changeState(16777216);
                return 2;

            default:
                // Main jobs not taken by a sub-state are parked.
                if ((msg & 0xff00) == msg) {
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * Connected and idle. It replays parked work every 2 s, polls parameters every 5 s, watches
     * app visibility and turns new jobs into a readiness check.
     */
    protected int onMainState___idle(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case MiniFsm.EVENT_ENTRY:
                setPrinterState(IDzPrinter.PrinterState.Connected);

                // Tick1 at 2 s drives the replay and the background check; tick2 at 500 ms starts
                // parameter polling.
                mMainFsm.startTick1(2000L);
                mMainFsm.startTick2(500L);

                // The true passed by changeMainStateWithoutClose requests one flag-3 query 10 ms
                // later, right after a new connection.
                if (obj instanceof Boolean && (Boolean) obj) {
                    mMainFsm.startTick3(10L);
                }
                return 0;

            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick1();
                mMainFsm.stopTick2();
                return 0;

            // A USB attach while on Bluetooth keeps the Bluetooth printer as auto-closed and
            // connects to USB. While already on USB, the attach is ignored.
            case 8388608:
                if (obj instanceof UsbDevice) {
                    if (!IDzPrinter.PrinterAddress.isUsb(getPrinterAddress())) {
                        mAutoClosedPrinterAddress = getPrinterAddress().clone();
                        connect(new IDzPrinter.PrinterAddress((UsbDevice) obj), sLocalRequestCallback);
                    }
                    return 1;
                }
                return 0;

            // A connect to the current printer is confirmed through a readiness check with flag 4
            // (WhatConnect). A different printer disconnects and parks the request so it runs from
            // disconnected.
            case WhatConnect:
                if (obj instanceof ActionCallbackConnectData) {
                    ActionCallbackConnectData connectData = (ActionCallbackConnectData) obj;
                    IDzPrinter.PrinterAddress address = getPrinterAddress();
                    if (address != null) {
                        if (address.equals(connectData.getData())) {
                            mMainFsm.changeState(537919744, msg);
                            return 3;
                        }
                        mMainFsm.changeState(16777216);
                        return 2;
                    }
                }
                return 4;

            case 268435456:
                notifyPrinterParamChangedIfNeeded();
                return 1;

            // With nothing replayed, control falls through to the visibility check; 805306368 is
            // the visibility event.
            case MiniFsm.EVENT_TICK1:
                mMainFsm.startTick1(2000L);
                if (popPendingMessages(65535, true) > 0) {
                    return 1;
                }
                // no pending messages: check whether the app went to the background
            case 805306368:
                // Visibility is checked again when the delay ends, so returning to the foreground
                // in time keeps the link. Going to sleep also returns the bond machine to idle as
                // Cancelled.
                if (AutoDisconnectDelay > 0 && DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                    postRunnableDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // disconnect only if the app is still in the background
                            if (DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                                DzPrinter.this.mMainFsm.changeState(537001984);
                                DzPrinter.this.mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                            }
                        }
                    }, AutoDisconnectDelay);
                }
                return 1;

            // Repeats every 5 s while the loop flag is set. 132 is 0x80 plus 4, so it requests the
            // status group inside the 0x80 pair, opened with 0x49 on newer firmware.
            case MiniFsm.EVENT_TICK2:
                if (mSupportLoopRequestPrinterParamPackage) {
                    sendRequestPrinterParamPackage(132);
                    mMainFsm.startTick2(5000L);
                }
                return 1;

            // One-off flag-3 query: the device and name group plus, on firmware from 20220215, the
            // 0x40 settings package.
            case MiniFsm.EVENT_TICK3:
                sendRequestPrinterParamPackage(3);
                return 1;

            // A main job starts a readiness check with the job code as its flag, and the job is
            // parked so check_ok can receive it.
            default:
                if ((msg & 0xff00) == msg) {
                    mMainFsm.changeState(537919744, msg);
                    return 2;
                }
                return 0;
        }
    }

    /**
     * Sleep state: the link was closed because the app went to the background. A return to the
     * foreground, or any job, reconnects.
     */
    protected int onMainState___sleep(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case WhatConnect:
            case WhatReconnect:
                mMainFsm.changeState(16777216);

                return 2;

            case MiniFsm.EVENT_ENTRY:
                disconnectPrinter();

                setPrinterState(IDzPrinter.PrinterState.Disconnected);
                return 0;

            // Visible again: go to disconnected and reconnect to the requested address.
            case 805306368:
                if (DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                    mMainFsm.changeState(16777216);

                    reconnect();
                }
                return 1;

            case 8388608:
                if (obj instanceof UsbDevice) {
                    if (!IDzPrinter.PrinterAddress.isUsb(getPrinterAddress())) {
                        mAutoClosedPrinterAddress = getPrinterAddress().clone();
                        connect(new IDzPrinter.PrinterAddress((UsbDevice) obj), sLocalRequestCallback);
                    }
                    return 1;
                }
                break;

            // Only a USB detach of the current device matters here, since a Bluetooth link is
            // already closed.
            case 9437184:
                if (obj instanceof UsbDevice && isCurrentPrinter(obj)) {
                    mMainFsm.changeState(16777216);
                }
                return 1;

            // A job while sleeping reconnects and is parked until the connection is back.
            default:
                if ((msg & 0xff00) == msg) {
                    mMainFsm.changeState(16777216);

                    reconnect();
                    return 2;
                }
                return 0;
        }
        return 0;
    }

    /**
     * Readiness check. It polls printability every 300 ms until a sync event, and goes to pending
     * after 6 s.
     */
    protected int onMainState_____checking(int state, int msg, int flag, Object obj) {
        switch (msg) {
        case MiniFsm.EVENT_ENTRY:
            // The flag is the message that caused the check: 4 for a confirming connect, or a job
            // code.
            mMainFsm.mFlag = flag;
            mMainFsm.startTick0(6000L);
            mMainFsm.startTick1(1L);
            return 0;

        case MiniFsm.EVENT_EXIT:
            mMainFsm.stopTick0();
            mMainFsm.stopTick1();
            return 0;

        case MiniFsm.EVENT_TICK0:
            mMainFsm.changeState(33554432);
            return 1;

        // A failed send goes to pending rather than disconnected, so the connection is retried.
        case MiniFsm.EVENT_TICK1:
            if (sendRequestIsPrintablePackage(false)) {
                mMainFsm.startTick1(300L);
            } else {
                mMainFsm.changeState(33554432);
            }
            return 1;

        case 268435456:
            notifyPrinterParamChangedIfNeeded();
            // A confirming connect announces Connected again through Connected2. Otherwise one
            // parked job is replayed into check_ok, or the state returns to idle.
            if (mMainFsm.mFlag == 4) {
                setPrinterState(IDzPrinter.PrinterState.Connected2);
                mMainFsm.changeState(536936448);
            }
            else if (popPendingMessages(65535, false) > 0) {
                mMainFsm.changeState(537920000);
            } else {
                mMainFsm.changeState(536936448);
            }
            return 1;

        default:
            if ((msg & 0xff00) == msg) {
                return 2;
            }
            break;
        }
        return 0;
    }

    /**
     * Builds four pushes, 0x80/0x7f, 0x42 with the gap type, 0x80/0x00 and 0x77, and writes them
     * as one flow-controlled package. Any failed push or write returns false.
     */
    protected boolean sendRequestPrintGapTypePackage(int gapType) {
        do {
            PackageBuffer buffer = new PackageBuffer();
            if (!buffer.push((byte) -128, (byte) 127)) { break;}
            if (!buffer.push((byte) 66, (byte) gapType)) { break;}
            if (!buffer.push((byte) -128, (byte) 0)) { break;}
            if (!buffer.push((byte) 119)) { break;}

            if (!writePackage(buffer, true)) {
                break;
            }
            return true;
        } while (false);
        return false;
    }

    // 检查完标签型号，再检查打印纸类型一类的
    protected int onMainState_____check_ok(int state, int msg, int arg, Object lParam) {
        // Waits for the replayed job. Tick0 at 100 ms reports a print failure with Unmatched_Label
        // if no job arrives in time; other job types switch to their own states.
        switch (msg) {
            case MiniFsm.EVENT_ENTRY:
                mMainFsm.startTick0(100L);
                return 0;

            case MiniFsm.EVENT_EXIT:
                mLparam = null;
                mLabelGapType = -1;

                mMainFsm.stopTick1();
                mMainFsm.stopTick0();
                return 0;

            // After a gap change, the print starts only once the reported gap type equals the
            // requested one; otherwise tick1 keeps polling.
            case 268435456:
                if (mOngoingParam.gapType == mLabelGapType) {
                    mMainFsm.changeState(537985280, arg, mLparam);
                }
                return 1;

            // Polls with flag 4 every 1.3 s; a send failure disconnects.
            case MiniFsm.EVENT_TICK1:
                if (sendRequestPrinterParamPackage(4)) {
                    mMainFsm.startTick1(1300L);
                } else {
                    mMainFsm.changeState(16777216);
                }
                return 1;

            case MiniFsm.EVENT_TICK0:
                onPrintFailed(IDzPrinter.PrintFailReason.Unmatched_Label, 0);
                return 1;

            case WhatPrintBitmap:
                mMainFsm.startTick0(6000L);
                if (lParam instanceof ActionCallbackPrintData) {
                    mLparam = lParam;
                    ActionCallbackPrintData data = (ActionCallbackPrintData)lParam;
                    mActionCallback = data.callback;

                    Bundle param = data.mParam;
                    // A GAP_TYPE that differs from the printer's current one is set first. A
                    // matching value, or -1, prints at once; either way tick0 now allows 6 s.
                    if (param != null && param.containsKey("GAP_TYPE")) {
                        mLabelGapType = param.getInt("GAP_TYPE");
                        if (mLabelGapType != -1 && mOngoingParam.gapType != mLabelGapType) {
                            sendRequestPrintGapTypePackage(mLabelGapType);
                            mMainFsm.startTick1(100L);
                            return 1;
                        }
                    }
                }
                mMainFsm.changeState(537985280, arg, lParam);
                return 1;

            case WhatSendDataPackage:
                mMainFsm.changeState(538120448, arg, lParam);
                return 1;
            case WhatSetPrinterParam:
                mMainFsm.changeState(539099136, arg, lParam);
                return 1;
            case WhatRefreshPrinterParam:
                mMainFsm.changeState(539033600, arg, lParam);
                return 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * Parent of the print sub-states. It handles cancel, disconnect and a lost link for the whole
     * job, and on exit fails any unfinished action and clears the job data.
     */
    protected int onMainState___print(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case WhatCancel:
                // Only cancels that include the print bit 0x100 abort the job.
                if ((arg & 0x100) != 0) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Cancelled, msg);
                    return 1;
                }
                break;

            case WhatDisconnect:
            case 3145728:
                // The state code passed in decides the next state in onPrintFailed; 8 and 3145728
                // go to disconnected.
                onPrintFailed(IDzPrinter.PrintFailReason.Cancelled, msg);
                return 1;

            case 9437184:
                if (isCurrentPrinter(obj)) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, msg);
                }
                return 1;

            // Entry sets the Printing state and takes a wake lock for the length of the job.
            case 2130706673:
                setPrinterState(IDzPrinter.PrinterState.Printing);
                acquireWakeLock();

                // Counts print entries while a handshake reply is awaited (values 2 to 98).
                if (mDevHandShakeValid >= 2 && mDevHandShakeValid < 99) {
                    ++mDevHandShakeValid;
                }
                // When a non-zero expected handshake result is set and any listed check holds (on
                // version, name, address, uptime bits, or the handshake counter above 20), the job
                // fails as Cancelled with state 8, which disconnects.
                if (mDevHandShakeResult != null && (mDevHandShakeResult[0] != 0
                        || mDevHandShakeResult[1] != 0
                        || mDevHandShakeResult[2] != 0
                        || mDevHandShakeResult[3] != 0
                )) {
                    if (mPrinterParam.deviceVersion.equals("2.4")
                        || mPrinterParam.deviceVersion.equals("2.5")
                        || DzString.toUpperCase(mPrinterParam.deviceName).startsWith("MP58L-")
                        || (mPrinterParam.deviceName.indexOf("-2018") > 0 && (SystemClock.uptimeMillis() & 0x10) <= 0x07)
                        || (mPrinterParam.deviceAddress.startsWith("66:1") && (SystemClock.uptimeMillis() & 0x07) <= 0x02)
                        || mDevHandShakeValid > 20
                    ) {
                        onPrintFailed(IDzPrinter.PrintFailReason.Cancelled, 8);
                    }
                }
                break;
            // Leaving the job by any path reports Failed to an action without a final result,
            // schedules the delayed wake-lock release and clears the job data.
            case MiniFsm.EVENT_EXIT:
                onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrintData);
                releaseWakeLock();
                mPrintData = null;
                mSendData = null;
                mCurBuffer = null;
                mPrintCopies = 0;
                break;
            default:
                break;
        }
        return 0;
    }

    /*
     * 主状态机的 打印准备状态。
     */
    protected int onMainState_____prt_prepare(int newState, int action, int msgId, Object msgObj) {
        // Print preparation. It renders the job into packages, sets copies and the page key, then
        // waits for a printable status before sending.
        switch (action) {
            case MiniFsm.EVENT_ENTRY: {
                if (msgObj instanceof ActionCallbackPrintData) {
                    ActionCallbackPrintData ac = (ActionCallbackPrintData) msgObj;
                    this.mActionCallback = ac.callback;

                    Bundle params = ac.mParam;
                    // A page key is used only when the printer has reported one. A caller's
                    // PAGE_KEY wins over a generated one, and the chosen key is written back into
                    // the bundle.
                    if (mIsPrPageKey >= 0) {
                        // 生成PageKey，并设置到打印参数里面。
                        if (params != null && params.containsKey("PAGE_KEY")) {
                            mCurrPageKey = params.getInt("PAGE_KEY");
                        } else {
                            mCurrPageKey = generatePageKey();
                            if (params == null) {
                                params = new Bundle();
                            }
                        }
                        params.putInt("PAGE_KEY", mCurrPageKey);
                    }

                    // 记录并分派打印数据。
                    mPrintData = new IDzPrinter.PrintData(ac.msgData, params, 0, mCurrPageKey);
                    // 返回开始
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mPrintData);
                    onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.Connected, mPrinterAddress);

                    // Bitmaps are rendered by BitmapPackage using the current capability and
                    // parameters, and ESC/POS jobs by ESCPOSPackage. Other objects produce no data
                    // and fail.
                    if (mPrintData.printObj instanceof Bitmap) {
                        // 图片打印。
                        BitmapPackage bitmapPackage = new BitmapPackage(mPrinterCapability, mPrinterParam);
                        bitmapPackage.print((Bitmap) mPrintData.printObj, params);
                        mSendData = bitmapPackage.getBufferList();
                    } else if (mPrintData.printObj instanceof IAtESCPOS) {
                        // 打印机指令集的打印数据内容。
                        ESCPOSPackage escPackage = new ESCPOSPackage((IAtESCPOS) mPrintData.printObj, params);
                        mSendData = escPackage.getBufferList();
                    } else {
                        // 不支持的打印类型。
                        mSendData = null;
                    }

                    // Fails when rendering produced nothing; otherwise mCurBuffer starts at the
                    // first node.
                    if (mSendData == null || mSendData.isEmpty() || (mCurBuffer = mSendData.head()) == null) {
                        // 发送失败。
                        onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                    } else {
                        // A PRINT_COPIES value that is missing or below 1 means one copy.
                        mPrintCopies = 1;
                        if (params != null) mPrintCopies = params.getInt("PRINT_COPIES", 1);
                        if (mPrintCopies < 1) mPrintCopies = 1;
                        // 负值表示下一份拷贝尚未开始发送。
                        mPrintCopy = -1;

                        if (!sendRequestIsPrintablePackage(false)) {
                            // 发送失败。
                            onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                        } else {
                            // 启动一个超时时钟
                            mMainFsm.startTick0(5000L);
                        }
                    }
                    break;
                } else {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                    break;
                }
            }
            // After the status poll, values 30, 33 and 39 keep polling every 5 s, with tick1
            // started once as an overall limit. Any other value of 11 or less moves on to wait for
            // buffer credit, and 12 or more fails the job.
            case 268435456: {
                // 收到打印机的可打印状态。
                if (mIsPrintable != 30 && mIsPrintable != 33 && mIsPrintable != 39) {
                    if (!onPrintFailed(mIsPrintable)) {
                        // 转去发送数据。
                        mMainFsm.changeState(537989632);
                    }
                } else {
                    if (!sendRequestIsPrintablePackage(false)) {
                        // 发送失败。
                        onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                    } else {
                        // 继续等待打印机可打印。
                        mMainFsm.startTick0(5000L);
                        if (!mMainFsm.isTickStarted1()) {
                            mMainFsm.startTick1(5000L);
                        }
                    }
                }
                return 1;
            }
            case MiniFsm.EVENT_TICK0: {
                // 发送超时。
                onPrintFailed(IDzPrinter.PrintFailReason.Timeout, 0);
                return 1;
            }
            // Tick1 fires after 5 s of those keep-polling statuses. The last status is mapped to a
            // failure reason, and a status of 11 or less is reported as Other.
            case MiniFsm.EVENT_TICK1: {
                if (!onPrintFailed(mIsPrintable)) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            case MiniFsm.EVENT_EXIT: {
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 打印数据发送状态。
     */
    protected int onMainState_____prt_send_data(int newState, int action, int msgId, Object msgObj) {
        // Sends the job chunk by chunk, one write per tick, with each write limited by the
        // printer's buffer credit.
        switch (action) {
            // BLE write results: success schedules the next chunk at once, and failure fails the
            // job.
            case 10485760: {
                // 数据写入的结果。
                if (msgId != 0) {
                    mMainFsm.startTick1(0L);
                } else {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            case MiniFsm.EVENT_ENTRY:
            case MiniFsm.EVENT_TICK1: {
                // All chunks are written, so wait for the printer to finish.
                if (mCurBuffer == null) {
                    // 数据已发送完毕，转去打印等待。
                    mMainFsm.changeState(537993472);
                    return 1;
                }

                // 如果是异步通道，那么这里需要检查当前的写状态。
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    // A full asynchronous write queue retries in 50 ms without writing.
                    if (channel.canWritePendingData() == DataChannel.ASYNC.WriteChannelStatus.Full) {
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                // When the next chunk exceeds the credit, the credit is refreshed in wait-buffer.
                if (mBufferSize < mCurBuffer.length()) {
                    // 打印机缓冲区不足，转去等待缓冲区。
                    mMainFsm.changeState(537989632);
                    return 1;
                }

                // A negative copy number -n marks copy n as starting: it becomes n, and StartCopy
                // is reported with the page key.
                if (mPrintCopy < 0) {
                    // 开始新的一份拷贝。
                    mPrintCopy = -mPrintCopy;
                    mPrintData = mPrintData.withCopyAndPage(mPrintCopy, mCurrPageKey);
                    onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.StartCopy, mPrintCopy);
                }

                // 发送数据包。
                mCurBuffer = writePackage(mCurBuffer);
                // writePackage returns the next unsent node, null when all are done, or the
                // failure sentinel.
                if (mCurBuffer == sWritePackageFailed) {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                } else {
                    mMainFsm.startTick1(0L);
                }
                return 1;
            }
            case MiniFsm.EVENT_EXIT: {
                mMainFsm.stopTick1();
                break;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 等待打印机缓冲区状态。
     */
    protected int onMainState_____prt_waitbuffer(int newState, int action, int msgId, Object msgObj) {
        // Waits for buffer credit. Once the asynchronous queue is empty it polls printability,
        // which also requests the buffer size, every 200 ms, and sends again as soon as the credit
        // covers the next chunk. 5 s with no status reply fails the job.
        switch (action) {
            case MiniFsm.EVENT_ENTRY:
            case 268435456: {
                // With hardware flow control the channel paces itself, so the credit is set to
                // 50000 and the chunk is sent without waiting.
                if (isCurrentHardFlowControl()) {
                    // 对于硬件流控打印机，不必等待缓冲区。
                    mBufferSize = 50000;
                }

                // A status of 12 or more fails the job here.
                if (mIsPrintable >= 12) {
                    onPrintFailed(mIsPrintable);
                    return 1;
                }

                if (this.mBufferSize >= this.mCurBuffer.length()) {
                    // 转去发送。
                    mMainFsm.changeState(537989376);
                } else {
                    // 继续等待打印机缓冲区;
                    mMainFsm.startTick1(50L);
                    // 重启超时时钟。
                    mMainFsm.startTick0(5000L);
                }
                return 0;
            }
            case MiniFsm.EVENT_EXIT: {
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;
            }
            case MiniFsm.EVENT_TICK0: {
                // 发送超时。
                onPrintFailed(IDzPrinter.PrintFailReason.Timeout, 0);
                return 1;
            }
            case MiniFsm.EVENT_TICK1: {
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    if (channel.canWritePendingData() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        // 继续等待底层发送完毕。
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                if (sendRequestIsPrintablePackage(false)) {
                    mMainFsm.startTick1(200L);
                } else {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 打印等待状态。
     */
    protected int onMainState_____prt_waitfinish(int newState, int action, int msgId, Object msgObj) {
        // Waits for the printer to finish the sent data, polling every 300 ms. It then starts the
        // next copy, replays the next parked print, or returns to idle.
        switch (action) {
            case MiniFsm.EVENT_ENTRY: {
                // 打印数据已发送完毕。
                onActionProgress(IDzPrinter.GeneralProgress.Info, mPrintData);
                onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.DataEnded, mPrintCopy);
                mMainFsm.startTick1(50L);
                // 重启超时时钟。
                mMainFsm.startTick0(5000L);
                break;
            }
            case MiniFsm.EVENT_EXIT: {
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                mMainFsm.stopTick2();
                break;
            }
            case MiniFsm.EVENT_TICK0: {
                onPrintFailed(IDzPrinter.PrintFailReason.Timeout, 0);
                return 1;
            }
            case MiniFsm.EVENT_TICK1: {
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    if (channel.canWritePendingData() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        // 继续等待底层发送完毕。
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                if (sendRequestIsPrintablePackage(false)) {
                    mMainFsm.startTick1(300L);
                } else {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            // Tick2 ends a 10 s stretch of statuses 30, 33 or 39. If all copies were sent this
            // counts as success; otherwise the status is reported as a failure.
            case MiniFsm.EVENT_TICK2: {
                if (mPrintCopy >= mPrintCopies) {
                    onActionProgress(IDzPrinter.GeneralProgress.Success, mPrintData);
                    onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.Success, mPrintCopy);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                } else if (!onPrintFailed(mIsPrintable)) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            case 268435456: {
                // Statuses 1 and 2 keep waiting and cancel the 10 s tick2. Statuses 30, 33 and 39
                // keep waiting with tick2 started once. Other non-failing statuses end the copy if
                // the page key fits.
                if (mIsPrintable == 1 || mIsPrintable == 2) {
                    // 继续等待打印机打印完毕;
                    mMainFsm.startTick0(5000L);
                    mMainFsm.startTick1(300L);
                    mMainFsm.stopTick2();
                } else if (mIsPrintable == 30 || mIsPrintable == 33 || mIsPrintable == 39) {
                    // 继续等待打印机进入空闲;
                    mMainFsm.startTick0(5000L);
                    mMainFsm.startTick1(300L);
                    if (!mMainFsm.isTickStarted2()) {
                        mMainFsm.startTick2(10000L);
                    }
                } else if (!onPrintFailed(mIsPrintable)) {
                    // 检查打印机返回的PageKey（可能是字节交换后的值）是否为当前页面。
                    int nGlobalPageKey = mCurrPageKey;
                    // The copy is accepted when the printer reported no key (-1), the same key, or
                    // the key with its low bytes swapped; for key 0x1234 the swapped form is
                    // 0x3412. Any other key keeps waiting.
                    int nPrinterPageKey = mIsPrPageKey;
                    if (nPrinterPageKey < 0 || nPrinterPageKey == nGlobalPageKey ||
                            nPrinterPageKey == (((nGlobalPageKey & 0xff) << 8)
                                    | ((nGlobalPageKey >> 8) & 0xff) | (nGlobalPageKey & 0xffff0000))) {
                        // 返回进度
                        onActionProgress(IDzPrinter.GeneralProgress.Success, mPrintData);
                        onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.Success, mPrintCopy);

                        // After the last copy, one parked print (bit 256) is replayed through
                        // check_ok, or else the state returns to idle. Otherwise the list restarts
                        // from its head for the next copy.
                        if (mPrintCopy >= mPrintCopies) {
                            if (popPendingMessages(256, false) > 0) {
                                // 有更多的任务挂起。
                                mMainFsm.changeState(537920000);
                            } else {
                                // 转去空闲。
                                mMainFsm.changeState(536936448);
                            }
                        } else {
                            // 复位数据包对象。
                            mCurBuffer = mSendData.head();
                            if (mCurBuffer == null) {
                                // 发送失败。
                                onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                            } else {
                                // For copy 1 this stores -2, which prt_send_data turns into copy 2
                                // when it sends the first chunk.
                                mPrintCopy = -(mPrintCopy + 1);
                                // 启动发送状态。
                                mMainFsm.changeState(537989632);
                            }
                        }
                    } else {
                        // 重启超时时钟，继续等待打印机打印完毕;
                        mMainFsm.startTick0(5000L);
                        mMainFsm.startTick1(300L);
                        mMainFsm.stopTick2();
                    }
                }
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 取参数状态。
     */
    protected int onMainState___getparam(int newState, int action, int msgId, Object msgObj) {
        // Refreshes parameters. A non-zero command set sends only 0x78; otherwise flag 127 is used
        // with the new start, or 1 with the old one. The sync event publishes the result, and any
        // failure or the 5 s timeout returns to idle without a report.
        switch (action) {
            case MiniFsm.EVENT_ENTRY: {
                synchronized (LOCK) {
                    mOngoingParam = mPrinterParam.clone();
                }
                int param;
                if (this.mPrinterCapability.Command != 0) {
                    param = 0;
                } else {
                    param = DataPackage.isNewPackageStart() ? 127 : 1;
                }
                if (!sendRequestPrinterParamPackage(param)) {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                setPrinterState(IDzPrinter.PrinterState.Working);
                acquireWakeLock();
                // 启动一个超时时钟
                mMainFsm.startTick0(5000L);
                return 0;
            }
            case MiniFsm.EVENT_EXIT: {
                releaseWakeLock();
                mMainFsm.stopTick0();
                return 0;
            }
            case MiniFsm.EVENT_TICK0: {
                // 超时转去空闲。
                mMainFsm.changeState(536936448);
                return 1;
            }
            case 268435456: {
                // 参数更新成功转去空闲。
                notifyPrinterParamChangedIfNeeded();
                mMainFsm.changeState(536936448);
                return 1;
            }
            // A second refresh request during a refresh is absorbed.
            case WhatRefreshPrinterParam: {
                return 1;
            }
            // A cancel with the refresh bit 0x200 stops waiting.
            case WhatCancel: {
                if ((msgId & 0x200) != 0) {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                return 0;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 写参数状态。
     */
    protected int onMainState___setparam(int newState, int action, int msgId, Object msgObj) {
        // Writes parameters from a bundle. On the printer's sync reply it reports success and then
        // refreshes parameters through getparam.
        switch (action) {
            case MiniFsm.EVENT_ENTRY: {
                if (msgObj instanceof ActionCallbackSetParam) {
                    ActionCallbackSetParam ac = (ActionCallbackSetParam) msgObj;
                    this.mActionCallback = ac.callback;
                    this.mSetParameters = ac.getData();

                    // A build or write failure, including command set 303, reports Failed and
                    // returns to idle.
                    if (!sendSetPrinterParamPackage(mSetParameters)) {
                        // 返回失败
                        onActionProgress(IDzPrinter.GeneralProgress.Failed, mSetParameters);
                        onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Failed);
                        // 转去空闲。
                        mMainFsm.changeState(536936448);
                        break;
                    }

                    setPrinterState(IDzPrinter.PrinterState.Working);
                    acquireWakeLock();

                    // 返回开始
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mSetParameters);
                    onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Start);

                    // 启动一个超时时钟
                    mMainFsm.startTick0(5000L);
                } else {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    break;
                }
                break;
            }
            // Exit reports Failed only if no final result was given yet, because onActionProgress
            // clears the callback after one.
            case MiniFsm.EVENT_EXIT: {
                // 返回失败
                onActionProgress(IDzPrinter.GeneralProgress.Failed, mSetParameters);
                releaseWakeLock();
                mMainFsm.stopTick0();
                mSetParameters = null;
                break;
            }
            case 268435456: {
                // 返回成功
                onActionProgress(IDzPrinter.GeneralProgress.Success, mSetParameters);
                onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Success);
                mMainFsm.changeState(539033600);
                return 1;
            }
            case MiniFsm.EVENT_TICK0: {
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mSetParameters);
                onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Timeout);
                // 转去空闲。
                mMainFsm.changeState(536936448);
                return 1;
            }
            case WhatDisconnect:
            case 3145728: {
                // 返回取消
                onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSetParameters);
                onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Cancelled);
                mMainFsm.changeState(16777216);
                return 1;
            }
            // A cancel that carries a request object answers that request as Cancelled. The
            // set-parameter bit 0x400 sends Cancelled reports for this operation, and the
            // send-data bit 0x800 reports a carried send request as cancelled.
            case WhatCancel: {
                // 挂起的任务直接取消。
                if (msgObj instanceof ActionCallbackData) {
                    ActionCallbackData ac = (ActionCallbackData) msgObj;
                    if (ac.callback != null) ac.callback.onProgress(IDzPrinter.GeneralProgress.Cancelled, ac.msgData);
                }
                if ((msgId & 0x400) != 0) {
                    onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSetParameters);
                    onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Cancelled);
                    return 1;
                } else if ((msgId & 0x800) != 0) {
                    if (msgObj instanceof ActionCallbackSendData) {
                        ActionCallbackSendData ac = (ActionCallbackSendData) msgObj;
                        onSendDataProgress(ac.getData(), IDzPrinter.GeneralProgress.Cancelled);
                        return 1;
                    }
                }
                break;
            }
            // A lost link fails the operation only if it belongs to this printer, but always moves
            // to pending.
            case 9437184: {
                if (isCurrentPrinter(msgObj)) {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSetParameters);
                    onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Failed);
                }
                // 转去出错状态。
                mMainFsm.changeState(33554432);
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 下发数据状态。
     */
    protected int onMainState___senddata(int newState, int action, int msgId, Object msgObj) {
        // Parent of the raw-data states. It sets the Working state and a wake lock for the
        // transfer, and on exit reports Failed for an unfinished action and cleans up.
        switch (action) {
            case MiniFsm.EVENT_ENTRY: {
                setPrinterState(IDzPrinter.PrinterState.Working);
                acquireWakeLock();
                break;
            }
            case MiniFsm.EVENT_EXIT: {
                // 返回失败
                onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                releaseWakeLock();
                mSendData = null;
                mCurBuffer = null;
                break;
            }
            case WhatDisconnect:
            case 3145728: {
                // 返回取消
                onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSendData);
                onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Cancelled);
                mMainFsm.changeState(16777216);
                return 1;
            }
            // Only cancels with bit 0x800 stop the transfer and return to idle.
            case WhatCancel: {
                if ((msgId & 0x800) != 0) {
                    // 返回取消
                    onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Cancelled);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                break;
            }
            case 9437184: {
                if (isCurrentPrinter(msgObj)) {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Failed);
                }
                // 转去出错状态。
                mMainFsm.changeState(33554432);
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 发送数据状态。
     */
    protected int onMainState_____snd_send_data(int newState, int action, int msgId, Object msgObj) {
        // Streams a package list chunk by chunk like the print path. Start is reported with the
        // first chunk, and a ByteCallback listener makes the state wait for the printer's reply.
        switch (action) {
            case 10485760: {
                // 数据写入的结果。
                if (msgId != 0) {
                    mMainFsm.startTick1(0L);
                } else {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Failed);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                }
                return 1;
            }
            // A missing or empty list returns to idle without reporting anything.
            case MiniFsm.EVENT_ENTRY: {
                if (msgObj instanceof ActionCallbackSendData) {
                    ActionCallbackSendData ac = (ActionCallbackSendData) msgObj;
                    this.mActionCallback = ac.callback;
                    this.mSendData = ac.getData();
                    this.mCurBuffer = this.mSendData.head();
                } else {
                    this.mSendData = null;
                    this.mCurBuffer = null;
                }

                // 没有预期的数据包。
                if (this.mCurBuffer == null) {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    break;
                }

                // 启动发送状态。
                mMainFsm.startTick1(0L);
                break;
            }
            case MiniFsm.EVENT_TICK1: {
                // All chunks are written: Info comes first, then either a wait for a reply or a
                // Success report.
                if (mCurBuffer == null) {
                    // 返回进度
                    onActionProgress(IDzPrinter.GeneralProgress.Info, mSendData);

                    // 需要返回返回值。
                    if (mActionCallback instanceof IDzPrinter.ByteCallback) {
                        // 转去等待应答。
                        mMainFsm.changeState(538120960);
                        return 1;
                    }

                    // 返回成功
                    onActionProgress(IDzPrinter.GeneralProgress.Success, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Success);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }

                // 如果是异步通道，那么这里需要检查当前的写状态。
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    if (channel.canWritePendingData() == DataChannel.ASYNC.WriteChannelStatus.Full) {
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                if (mBufferSize < mCurBuffer.length()) {
                    // 打印机缓冲区不足，转去等待缓冲区。
                    mMainFsm.changeState(538120704);
                    return 1;
                }

                // Start is reported only when the head node is about to be written, so it happens
                // once per transfer.
                if (mCurBuffer == mSendData.head()) {
                    // 返回开始
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Start);
                }

                // 发送数据包。
                mCurBuffer = writePackage(mCurBuffer);
                if (mCurBuffer == sWritePackageFailed) {
                    // 返回失败
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Failed);
                    // 转去空闲
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                mMainFsm.startTick1(0L);
                return 1;
            }
            case MiniFsm.EVENT_EXIT: {
                mMainFsm.stopTick1();
                break;
            }
        }
        return 0;
    }
    {
        // Runs with the field initializers, giving each instance its own default parameter objects
        // before the constructor body.
        mPrinterParam = Command.getDefaultParam(null);
        mOngoingParam = Command.getDefaultParam(null);
    }

    /**
     * Waits for buffer credit for raw data. Once the asynchronous queue is empty it polls 0x77
     * every 100 ms, and gives up with Timeout after 60 s without enough credit.
     */
    protected int onMainState_____snd_waitbuffer(int state, int what, int arg, Object obj) {
        switch (what) {
            case MiniFsm.EVENT_ENTRY:
            case 268435456:
                // Hardware flow control sets the credit to 50000 so the chunk is sent without
                // waiting; otherwise each credit reply triggers this check again.
                if (isCurrentHardFlowControl())
                    mBufferSize = 50000;

                // the whole buffer fits into the printer, otherwise keep polling the buffer size
                if (mBufferSize >= mCurBuffer.length())
                    mMainFsm.changeState(538120448);
                else {
                    mMainFsm.startTick1(50L);
                    mMainFsm.startTick0(60000L);
                }

                return 1;

            case MiniFsm.EVENT_EXIT:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case MiniFsm.EVENT_TICK0:
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mSendData);
                onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Timeout);
                mMainFsm.changeState(536936448);
                return 1;

            case MiniFsm.EVENT_TICK1:
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    if (((DataChannel.ASYNC) mDataChannel).canWritePendingData() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                if (sendRequestBufferSizePackage()) {
                    mMainFsm.startTick1(100L);
                } else {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Failed);
                    mMainFsm.changeState(536936448);
                }
                return 1;

            default:
                break;
        }

        return 0;
    }

    /**
     * Waits up to 5 s for the printer's reply to raw data. The first package whose command is not
     * -128 is given to the ByteCallback as bytes and ends the transfer with Success.
     */
    protected int onMainState_____snd_wresponse(int state, int what, int arg, Object obj) {
        switch (what) {
            case MiniFsm.EVENT_ENTRY:

                mMainFsm.startTick0(5000L);
                break;

            case MiniFsm.EVENT_EXIT:

                mMainFsm.stopTick0();
                break;

            case MiniFsm.EVENT_TICK0:

                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mSendData);
                onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Timeout);
                mMainFsm.changeState(536936448);
                return 1;

            case 536870912:

                if (mDataPackage.mCMD != -128) {
                    if (mActionCallback instanceof IDzPrinter.ByteCallback)
                        ((IDzPrinter.ByteCallback) mActionCallback).onData(mDataPackage.toBytes());
                    onActionProgress(IDzPrinter.GeneralProgress.Success, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Success);
                    mMainFsm.changeState(536936448);
                }
                return 1;

            default:
                break;
        }

        return 0;
    }

    /**
     * Reports the failure to the action callback and the listener, then picks the next state from
     * the code: 8 (WhatDisconnect) or 3145728 go to disconnected, 9437184 goes to pending, and
     * anything else goes to idle.
     */
    protected void onPrintFailed(IDzPrinter.PrintFailReason reason, int state) {
        onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrintData);
        onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.Failed, reason);
        switch (state) {
            case 8:
            case 3145728:
                mMainFsm.changeState(16777216);
                break;
            case 9437184:
                mMainFsm.changeState(33554432);
                break;
            default:
                mMainFsm.changeState(536936448);
                break;
        }
    }

    /**
     * Maps a status byte to a failure. A value of 11 or less is not a failure and returns false
     * with nothing done. Known codes map to their reasons and others to Other, and the job then
     * fails toward idle.
     */
    protected boolean onPrintFailed(byte printState) {
        IDzPrinter.PrintFailReason reason;
        if (printState <= 11)
            return false;

        switch (printState) {
            case Command.DZIP_JOBCANCELED:
                reason = IDzPrinter.PrintFailReason.Cancelled;
                break;
            case Command.DZIP_ENVNOTREADY:
                reason = IDzPrinter.PrintFailReason.EnvNotReady;
                break;
            case Command.DZIP_LABELCANOPENED:
                reason = IDzPrinter.PrintFailReason.LabelCanOpend;
                break;
            case Command.DZIP_TPHNOTFOUND:
                reason = IDzPrinter.PrintFailReason.TphNotFound;
                break;
            case Command.DZIP_TPHTOOCOLD:
                reason = IDzPrinter.PrintFailReason.TphTooCold;
                break;
            case Command.DZIP_TPHTOOHOT:
                reason = IDzPrinter.PrintFailReason.TphTooHot;
                break;
            case Command.DZIP_COVEROPENED:
                reason = IDzPrinter.PrintFailReason.CoverOpened;
                break;
            case Command.DZIP_VOLTOOLOW:
                reason = IDzPrinter.PrintFailReason.VolTooLow;
                break;
            case Command.DZIP_VOLTOOHIGH:
                reason = IDzPrinter.PrintFailReason.VolTooHigh;
                break;
            case Command.DZIP_RIBBONCANOPENED:
                reason = IDzPrinter.PrintFailReason.TphOpened;
                break;
            case Command.DZIP_NO_PAPER:
                reason = IDzPrinter.PrintFailReason.No_Paper;
                break;
            case Command.DZIP_USEDUP_LABEL:
                reason = IDzPrinter.PrintFailReason.Usedup_Label;
                break;
            case Command.DZIP_UNMATCHED_LABEL:
                reason = IDzPrinter.PrintFailReason.Unmatched_Label;
                break;
            case Command.DZIP_NO_RIBBON:
                reason = IDzPrinter.PrintFailReason.No_Ribbon;
                break;
            case Command.DZIP_USEDUP_RIBBON:
                reason = IDzPrinter.PrintFailReason.Usedup_Ribbon;
                break;
            case Command.DZIP_UNMATCHED_RIBBON:
                reason = IDzPrinter.PrintFailReason.Unmatched_Ribbon;
                break;
            case Command.DZIP_NO_LABEL:
                reason = IDzPrinter.PrintFailReason.No_Label;
                break;
            case Command.DZIP_NO_RIBBON2:
                reason = IDzPrinter.PrintFailReason.No_Ribbon2;
                break;
            case Command.DZIP_USEDUP_RIBBON2:
                reason = IDzPrinter.PrintFailReason.Usedup_Ribbon2;
                break;
            case Command.DZIP_UNMATCHED_RIBBON2:
                reason = IDzPrinter.PrintFailReason.Unmatched_Ribbon2;
                break;
            default:
                reason = IDzPrinter.PrintFailReason.Other;
                break;
        }

        onPrintFailed(reason, 0);
        return true;
    }

    /**
     * Closes the current channel under LOCK and posts 9437184 with its address, so states waiting
     * on the link learn that it is gone. With no channel it does nothing, which
     * changeMainStateWithoutClose relies on.
     */
    protected void disconnectPrinter() {
        synchronized (LOCK) {
            if (mDataChannel != null) {
                IDzPrinter.PrinterAddress printerAddress = getPrinterAddress(mDataChannel.getAddress());

                mDataChannel.disconnect();
                mDataChannel = null;

                sendMessage(9437184, printerAddress);
            }
        }
    }

    protected IDzPrinter.PrinterAddress getReqConnectAddress() {
        synchronized (LOCK) {
            return mReqConnectAddress;
        }
    }

    /**
     * Accepts a PrinterAddress or a UsbDevice and compares it with mPrinterAddress; any other
     * type, including null, gives false.
     */
    protected boolean isCurrentPrinter(Object o) {
        boolean ret = false;

        if (o instanceof IDzPrinter.PrinterAddress) {
            IDzPrinter.PrinterAddress address = (IDzPrinter.PrinterAddress) o;
            ret = address.equals(getPrinterAddress());
        } else if (o instanceof UsbDevice) {
            IDzPrinter.PrinterAddress address = new IDzPrinter.PrinterAddress((UsbDevice) o);
            ret = address.equals(getPrinterAddress());
        }

        return ret;
    }

    protected IDzPrinter.PrinterAddress getPrinterAddress() {
        synchronized (LOCK) {
            return mPrinterAddress;
        }
    }

    /**
     * Builds a discovery entry for a MAC. It returns null unless the cached name is a printer name
     * and, for BLE, the hardware supports BLE.
     */
    protected IDzPrinter2.DiscoveriedPrinter getDiscoveriedPrinter(String macAddress, Integer rssi) {
        IDzPrinter.PrinterAddress printerAddress = getPrinterAddress(macAddress);
        if (printerAddress == null)
            return null;
        else if (!BluetoothUtils.isPrinterName(printerAddress.shownName))
            return null;
        else if (printerAddress.addressType == IDzPrinter.AddressType.BLE && !DzApplication.hasBluetoothLe())
            return null;
        else
            return new IDzPrinter2.DiscoveriedPrinter(printerAddress, printerAddress.addressType, rssi);
    }

    /**
     * Applies the same filter to a scanned device, using its reported transport; devices of
     * unknown type are skipped.
     */
    protected IDzPrinter2.DiscoveriedPrinter getDiscoveriedPrinter(BluetoothDevice device, Integer rssi) {
        if (!BluetoothUtils.isPrinterDevice(device))
            return null;

        IDzPrinter.AddressType addressType = BluetoothUtils.getAddressType(device);
        if (addressType == null)
            return null;
        else if (addressType == IDzPrinter.AddressType.BLE && !DzApplication.hasBluetoothLe())
            return null;

        String macAddress = BluetoothUtils.getDeviceAddress(device);
        IDzPrinter.PrinterAddress printerAddress = getPrinterAddress(new IDzPrinter.PrinterAddress(
                device.getName(), macAddress, addressType));
        if (printerAddress == null)
            return null;

        return new IDzPrinter2.DiscoveriedPrinter(printerAddress, addressType, rssi);
    }

    protected IDzPrinter.PrinterAddress getPrinterAddress(String macAddress) {
        return getPrinterAddress(null, macAddress);
    }

    protected IDzPrinter.PrinterAddress getPrinterAddress(String shownName, String macAddress) {
        return getPrinterAddress(shownName, macAddress, IDzPrinter.AddressType.SPP);
    }

    /**
     * Reuses the current or requested address object when the MAC equals it, keeping its name and
     * type. Otherwise it builds a new one and fills a missing name from the cache.
     */
    protected IDzPrinter.PrinterAddress getPrinterAddress(String shownName, String macAddress, IDzPrinter.AddressType addressType) {
        synchronized (LOCK) {
            if (mPrinterAddress != null && mPrinterAddress.equals(macAddress))
                return mPrinterAddress;
            else if (mReqConnectAddress != null && mReqConnectAddress.equals(macAddress))
                return mReqConnectAddress;
        }

        return getPrinterAddress(new IDzPrinter.PrinterAddress(shownName, macAddress, addressType));
    }

    protected static IDzPrinter.PrinterAddress getPrinterAddress(IDzPrinter.PrinterAddress sppAddress) {
        return getPrinterAddress(sppAddress, false);
    }

    /**
     * Returns the address as given when it already has a name, unless alwaysFromCache asks for the
     * cached one. A cached name, when found, goes into a new object.
     */
    protected static IDzPrinter.PrinterAddress getPrinterAddress(IDzPrinter.PrinterAddress sppAddress, boolean alwaysFromCache) {
        if (sppAddress == null) {
            return null;
        } else if (!alwaysFromCache && !TextUtils.isEmpty(sppAddress.shownName)) {
            return sppAddress;
        } else {
            String shownName = BluetoothUtils.getDeviceNameByAddress(sppAddress.macAddress);
            if (!TextUtils.isEmpty(shownName)) {
                return new IDzPrinter.PrinterAddress(shownName, sppAddress.macAddress, sppAddress.addressType);
            } else {
                return sppAddress;
            }
        }
    }

    /**
     * Publishes mOngoingParam when it differs from mPrinterParam. The old and new objects go to
     * the listener, mPrinterParam becomes the new one, and mOngoingParam becomes a clone of it, so
     * later replies do not change the published object. Without an address nothing is published.
     */
    protected boolean notifyPrinterParamChangedIfNeeded() {
        PrinterParam oldParam;
        PrinterParam newParam;
        synchronized (LOCK) {
            if (mPrinterAddress == null || mOngoingParam == null || mPrinterParam.equals(mOngoingParam))
                return false;

            oldParam = mPrinterParam;
            newParam = mOngoingParam;
            mPrinterParam = mOngoingParam;
            mOngoingParam = mOngoingParam.clone();
        }

        onPrinterParamChanged(mPrinterAddress, oldParam, newParam);
        return true;
    }

    /**
     * Stores manufacturer info only while an address is set, then tells the listener.
     */
    protected void notifyPrinterManuInfoChangedIfNeeded(PrinterManuInfo manuInfo) {
        IDzPrinter.PrinterAddress printerAddress;
        synchronized (LOCK) {
            if (mPrinterAddress == null)
                return;

            mPrinterManuInfo = manuInfo;
            printerAddress = mPrinterAddress;
        }

        onPrinterManuInfoChanged(printerAddress, manuInfo);
    }

    /**
     * Parses the module list of CMD 125 as 7-byte records, each a type byte followed by a 6-byte
     * MAC. For example, 15 bytes give 2 records and the last byte is ignored. The first record
     * with a non-zero type and a valid MAC is used; if none qualifies, the type stays 0.
     */
    protected void onDeviceModuleInfo(DataPackage dataPackage) {
        if (dataPackage == null || dataPackage.mData.length <= 1)
            return;

        // 清除掉本地设备类型的缓存，使用设备返回的数据
        mOngoingParam.deviceAddrType = 0;
        // 在返回的蓝牙设备信息中找到打印机连接的蓝牙设备，根据设备名称判定该蓝牙所支持的连接方式，如果找到则更新本地缓存
        for (int i = 0, n = dataPackage.mData.length / (1 + 6); i < n; i++) {
            int addrType = DzInteger.toInteger(dataPackage.mData[i * (1 + 6)]);
            String address = DzString.toMacAddress(dataPackage.mData, i * (1 + 6) + 1);
            if (addrType == 0 || !DzString.isMacAddressValid(address))
                continue;

            // The type implied by the printer's own name overrides the record's type: SPP or LSPP
            // names give SPP, BLE names give BLE, and Dual names give DUAL.
            BluetoothUtils.PrinterType printerType = BluetoothUtils.getPrinterType(mOngoingParam.deviceName);
            if (printerType != BluetoothUtils.PrinterType.None) {
                // 根据设备名称判断出来的打印机类型，这里采用 该设备通常所支持的类型 作为推测
                IDzPrinter.AddressType addressType = IDzPrinter.AddressType.fromCode(addrType);
                switch (printerType) {
                    case SPP:
                    case LSPP:
                        if (addressType != IDzPrinter.AddressType.SPP)
                            addrType = IDzPrinter.AddressType.SPP.value();
                        break;
                    case BLE:
                        if (addressType != IDzPrinter.AddressType.BLE)
                            addrType = IDzPrinter.AddressType.BLE.value();
                        break;
                    case Dual:
                        if (addressType != IDzPrinter.AddressType.DUAL)
                            addrType = IDzPrinter.AddressType.DUAL.value();
                        break;
                    default:
                        break;
                }
            }

            mOngoingParam.deviceAddrType = addrType;
            mOngoingParam.deviceAddress = address;
            break;
        }
    }

    /**
     * Called on the channel's thread. Only the current channel's packages are handled, and they
     * are parsed on the worker.
     */
    protected void onInputReadPackage(DataChannel dataChannel, DataPackage dataPackage) {
        if (dataChannel == mDataChannel) {
            final DataPackage dp = dataPackage;
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    onInputReadPackage(dp);
                }
            });
        }
    }

    /**
     * Parses one reply by command into mOngoingParam, the capability or the buffer fields. Each
     * package then reports the live parameter objects through onPrinterParamChanged and is posted
     * as WhatOnReadDataPackage, except CMD 119, which ends a request batch by posting the sync
     * event 268435456 instead.
     */
    protected void onInputReadPackage(DataPackage dp) {
        DataPackage.Reader reader = dp.getReader();
        switch (dp.mCMD) {
            // Reply to the 0x80 probe: a first byte of 0x81 (-127) switches this process to the
            // new package start.
            case -128:
                if (reader.popByte() == -127) {
                    DataPackage.setNewPackageStart();
                    if (Log.isVerboseEnabled()) {
                        Log.verbose("This printer supported command package start char is "
                                + DzInteger.toHexString(DataPackage.HOST_TO_DEVICE_DATA_START, true,
                                DzArrays.HexSeperator.WithOx));
                    }
                }
                break;

            // Status reply. When 5 or more bytes remain after the status, two equal bytes mean a
            // 2-byte page key and a status byte follow. Unequal bytes set the key to 0 if none was
            // known yet.
            case 112:
                mIsPrintable = reader.popByte();
                if (reader.getRemains() >= 5) {
                    byte checksum = reader.popByte();
                    byte receiveResult = reader.popByte();
                    // 两字节相同时才带有页号和状态
                    if (checksum == receiveResult) {
                        mIsPrPageKey = DzInteger.toInteger(reader.popShort());
                        mIsPrStatus = reader.popByte();
                    } else if (mIsPrPageKey < 0) {
                        mIsPrPageKey = 0;
                    }
                }

                // For command set 16 the status reply itself is the sync event; other printers
                // only record the status and wait for the batch's 0x77 reply.
                if (mPrinterCapability.Command != 16) {
                    mOngoingParam.printerStatus = mIsPrintable;
                } else {
                    sendMessage(268435456);
                }
                break;

            // Settings bits are in the third byte. 0x02 locks them (canSetGenFlags false);
            // otherwise 0x04 turns auto out-page on and 0x08 turns the hint voice off. For
            // example, 0x0C gives auto out-page on and voice off.
            case 77: {
                byte[] pa = reader.popByteArray();
                mOngoingParam.canSetGenFlags = true;
                mOngoingParam.autoOutPage = false;
                mOngoingParam.openHintVoice = true;
                if (pa.length > 2) {
                    byte config = pa[2];
                    // Bit1 代表本机设备具备该业务，0不锁定，1锁定
                    // Bit2 代表自动分页开关，1开启，0关闭
                    // Bit3 代表提示音开关，0开启，1关闭
                    if ((config & 0x02) == 0x02) {
                        mOngoingParam.canSetGenFlags = false;
                    } else {
                        if ((config & 0x04) == 0x04) {
                            mOngoingParam.autoOutPage = true;
                        }
                        if ((config & 0x08) == 0x08) {
                            mOngoingParam.openHintVoice = false;
                        }
                    }
                }
            }
            break;

            // Header 2 gives the head temperature, and header 1 gives battery data with bytes 7
            // and 8 as the voltage in hundredths. For example, 0x0334 = 820 gives 8.2.
            case -120: {
                byte[] pa = reader.popByteArray();
                if (pa.length > 0) {
                    byte header = pa[0];
                    if (header == 2) {
                        // 温度
                        if (pa.length > 2) {
                            int temperature = 0;
                            temperature |= (pa[1] & 0xff);
                            temperature <<= 8;
                            temperature |= (pa[2] & 0xff);
                            // The big-endian value is read as a signed short in tenths of a
                            // degree, so 0x01F4 gives 50.0 and 0xFFF6 gives -1.0.
                            mOngoingParam.printerHeadTem = originalDataToTemperature((short) temperature);
                        }
                    } else if (header == 1) {
                        if (pa.length > 12) {
                            byte pa12 = pa[12];
                            if (pa12 != 0) {
                                // The high nibble of byte 12 minus one; for example, 0x30 gives 2.
                                mOngoingParam.batteryVoltageCount = "" + ((pa12 >> 4) - 1);
                            }
                        }
                        if (pa.length > 10) {
                            mOngoingParam.chargeStatus = pa[10] & 0xff;
                        }
                        if (pa.length > 8) {
                            // 电压
                            int voltage = 0;
                            voltage |= (pa[7] & 0xff);
                            voltage <<= 8;
                            voltage |= (pa[8] & 0xff);
                            mOngoingParam.batteryVoltage = originalDataToVoltage(voltage);
                        }
                    }
                }
            }
            break;

            // Header 1 gives battery count, voltage (bytes 2 and 3 in hundredths), level, charge
            // state and status. On firmware 20250908 or later, a byte 8 of 0x30 or more
            // disconnects. Header 4 carries manufacturer info on firmware from 20250825.
            case 64: {
                byte[] pa = reader.popByteArray();
                if (pa != null && pa.length > 0) {
                    byte header = pa[0];
                    if (header == 1) {
                        if (pa.length > 1) {
                            mOngoingParam.batteryCount = pa[1];
                        }

                        if (pa.length > 3) {
                            // 电压
                            int voltage = 0;
                            voltage |= (pa[2] & 0xff);
                            voltage <<= 8;
                            voltage |= (pa[3] & 0xff);
                            mOngoingParam.batteryVoltage = originalDataToVoltage(voltage);
                        }

                        if (pa.length > 4) {
                            mOngoingParam.batteryVoltageCount = "" + (pa[4] - 1);
                        }

                        if (pa.length > 5) {
                            // 充电状态
                            mOngoingParam.chargeStatus = pa[5];
                        }

                        if (pa.length > 6) {
                            mOngoingParam.printerStatus = pa[6];
                        }

                        if (DzString.compareToVersion(mPrinterParam.softwareVersion, "20250908") >= 0) {
                            int paLen = pa.length;
                            if (pa.length > 8) {
                                byte pa8 = pa[8];
                                if (pa8 >= 0x30) {
                                    disconnect();
                                }
                            }
                        }

                    } else if (header == 2) {
                    } else if (header == 4) {
                        if (DzString.compareToVersion(mPrinterParam.softwareVersion, "20250825") >= 0) {
                            PrinterManuInfo info = new PrinterManuInfo();
                            info.parseData(pa);
                            notifyPrinterManuInfoChangedIfNeeded(info);
                        }
                    }
                }

                // Any CMD 64 reply stops idle's 5 s parameter polling.
                if (mSupportLoopRequestPrinterParamPackage) {
                    mSupportLoopRequestPrinterParamPackage = false;
                }
            }

            break;
            case 125: {
                onDeviceModuleInfo(dp);
            }

            break;
            case 82:
                this.mOngoingParam.setSupportedGapTypes(reader.popIntArray());
                break;
            case 87:
                this.mOngoingParam.setSupportedMotorModes(reader.popIntArray());
                break;
            case 89:
                this.mOngoingParam.setSupportedLanguages(reader.popIntArray());
                break;

            case 66:
                this.mOngoingParam.gapType = DzInteger.toInteger(reader.popByte());
                break;

            // Darkness and its level; a one-byte reply assumes level 15, just as the speed reply
            // below assumes level 5.
            case 67: {
                byte[] data = reader.popByteArray();
                if (data != null) {
                    if (data.length >= 1) {
                        this.mOngoingParam.printDarkness = DzInteger.toInteger(data[0]);
                    }
                    if (data.length >= 2) {
                        this.mOngoingParam.printDarknessLevel = DzInteger.toInteger(data[1]);
                    } else {
                        this.mOngoingParam.printDarknessLevel = 15;
                    }
                }
            }
            break;

            case 68: {
                byte[] data = reader.popByteArray();
                if (data != null) {
                    if (data.length >= 1) {
                        this.mOngoingParam.printSpeed = DzInteger.toInteger(data[0]);
                    }
                    if (data.length >= 2) {
                        this.mOngoingParam.printSpeedLevel = DzInteger.toInteger(data[1]);
                    } else {
                        this.mOngoingParam.printSpeedLevel = 5;
                    }
                }
            }
            break;

            case 69:
                this.mOngoingParam.gapLength = reader.popEBV();
                break;

            case 71:
                this.mOngoingParam.motorMode = DzInteger.toInteger(reader.popByte());
                break;

            case 73:
                this.mOngoingParam.language = DzInteger.toInteger(reader.popByte());
                break;

            case 117:
                this.mOngoingParam.manufacturer = reader.popString("GBK");
                break;

            // Handshake reply. A null expected result leaves the counter at 0, four matching bytes
            // set it to 1, and anything else sets 99.
            case -98: {
                if (mDevHandShakeResult == null) {
                    mDevHandShakeValid = 0;
                } else {
                    if (reader.popByte() == mDevHandShakeResult[0] &&
                            reader.popByte() == mDevHandShakeResult[1] &&
                            reader.popByte() == mDevHandShakeResult[2] &&
                            reader.popByte() == mDevHandShakeResult[3]) {
                        mDevHandShakeValid = 1;
                    } else {
                        mDevHandShakeValid = 99;
                    }
                }
            }
            break;

            // The battery count is byte 23 of the package's full byte form when that has 25 bytes
            // or more, otherwise 2. When software flags are absent they default to 1 plus hardware
            // bit 0x10.
            case -124: {
                byte[] data = dp.toBytes();
                if (data.length >= 25) {
                    this.mOngoingParam.batteryCount = data[23] & 0xff;
                } else {
                    this.mOngoingParam.batteryCount = 2;
                }
                this.mOngoingParam.hardwareFlags = reader.popInteger();
                if (reader.getRemains() >= 4) {
                    this.mOngoingParam.softwareFlags = reader.popInteger();
                } else {
                    this.mOngoingParam.softwareFlags = 1 | (this.mOngoingParam.hardwareFlags & 0x10);
                }
            }
            break;

            // A single remaining byte is the flags; otherwise a length byte of 1 means a 2-byte
            // value follows.
            case -125: {
                if (reader.getRemains() == 1) {
                    mOngoingParam.peripheralFlags = DzInteger.toInteger(reader.popByte());
                } else {
                    int len = DzInteger.toInteger(reader.popByte());
                    if (len == 1) {
                        mOngoingParam.peripheralFlags = DzInteger.toInteger(reader.popShort());
                    }
                }
            }
            break;

            // Splits the hex dump into four 8-character fields.
            case 127: {
                String debug = DzByte.toHexString(reader.popByteArray());
                String debug1 = DzString.substring(debug, 0, 8);
                String debug2 = DzString.substring(debug, 8, 16);
                String debug3 = DzString.substring(debug, 16, 24);
                String debug4 = DzString.substring(debug, 24, 32);

                mOngoingParam.debug1 = debug1;
                mOngoingParam.debug2 = debug2;
                mOngoingParam.debug3 = debug3;
                mOngoingParam.debug4 = debug4;
            }
            break;

            case 124:
                this.mOngoingParam.softwareVersion = reader.popString();
                break;

            case 119: {
                // Buffer credit: 1 unit means 1000 bytes, otherwise 500 bytes per unit, so 4 gives
                // 2000 and 0 gives 0.
                int ebv = DzInteger.toInteger(reader.popEBV());
                if (ebv == 1) {
                    mBufferSize = 1000;
                } else {
                    mBufferSize = 500 * ebv;
                }

                // A non-zero second or third byte is logged as an error; the credit is still
                // applied.
                if (Log.isErrorEnabled() && ((dp.getDataLen() >= 2 && dp.mData[1] != 0) || (dp.getDataLen() >= 3 && dp.mData[2] != 0))) {
                    Log.error("CMD_BUFFER_SIZE with ERROR: " + DzArrays.toHexStringAll(dp.mData, DzArrays.HexSeperator.WithOx));
                }
                sendMessage(268435456);
            }
            // Returning skips the data-package event for this reply, since the sync event has
            // already been posted.
            return;

            case 120:
                // Device info, parsed only when longer than 10 bytes. Structure version 2 or more
                // has 4-byte attributes and extra darkness and speed fields. Attribute bit 0x02
                // selects GBK strings instead of UTF-8.
                if (dp.getDataLen() > 10) {
                    try {
                        this.mOngoingParam.deviceType = DzInteger.toInteger(reader.popByte());
                        reader.popEBV();
                        int v = DzInteger.toInteger(reader.popByte());
                        if (v >= 0x02) {
                            this.mOngoingParam.attributeFlags = reader.popInteger();
                        } else {
                            this.mOngoingParam.attributeFlags = reader.popShort();
                        }
                        mPrinterCapability.AttributeFlags = mOngoingParam.attributeFlags;

                        String encode = (mOngoingParam.attributeFlags & 0x02) != 0 ? "GBK" : "UTF-8";

                        // FactoryID and the command set both come from this one integer: the high
                        // word and byte 2 as DzInteger indexes them.
                        DzInteger dztmp = new DzInteger(reader.popInteger());
                        mPrinterCapability.FactoryID = dztmp.highWord();
                        mPrinterCapability.Command = (short) dztmp.getByte(2);
                        this.mOngoingParam.manufacturer = reader.popString(encode);
                        this.mOngoingParam.deviceName = reader.popString(encode);
                        this.mOngoingParam.deviceAddrType = reader.popByte();
                        this.mOngoingParam.deviceAddress = DzString.toMacAddress(reader.popByteArray(6));
                        this.mOngoingParam.printerDPI = DzInteger.toInteger(reader.popShort());
                        mPrinterCapability.DPI = this.mOngoingParam.printerDPI;
                        this.mOngoingParam.printerWidth = DzInteger.toInteger(reader.popShort());
                        mPrinterCapability.Width = this.mOngoingParam.printerWidth;
                        // The version byte as hex with a dot after its first digit; for example
                        // 0x24 becomes 2.4.
                        String s = DzInteger.toHexString(reader.popByte(), true);
                        this.mOngoingParam.deviceVersion = s.substring(0, 1) + "." + s.substring(1);
                        this.mOngoingParam.softwareVersion = reader.popString(encode);
                        this.mOngoingParam.darknessCount = DzInteger.toInteger(reader.popByte());
                        if (v >= 0x02) {
                            this.mOngoingParam.darknessMinSuggested = DzInteger.toInteger(reader.popByte());
                            this.mOngoingParam.speedCount = DzInteger.toInteger(reader.popByte());
                        } else {
                            this.mOngoingParam.darknessMinSuggested = 0;
                            this.mOngoingParam.speedCount = 0;
                        }

                        // Software flags: 0x100 if attribute bit 0x01 is set, always 0x400, plus
                        // attribute bits 0xF0, which also set hardware bit 0x10. For example,
                        // attributes 0x31 give 0x530.
                        this.mOngoingParam.softwareFlags = (mOngoingParam.attributeFlags & 0x01) != 0 ? 0x100 : 0;
                        this.mOngoingParam.softwareFlags |= (0x00000400);
                        if ((mOngoingParam.attributeFlags & 0x00F0) != 0) {
                            this.mOngoingParam.softwareFlags |= (mOngoingParam.attributeFlags & 0x00F0);
                            this.mOngoingParam.hardwareFlags |= 0x00000010;
                        }
                        // A DPI below 96, a width below 16, or any parse error sets FactoryID to
                        // 0; the sync event is still posted.
                        if (this.mOngoingParam.printerDPI < 96 || this.mOngoingParam.printerWidth < 16) {
                            mPrinterCapability.FactoryID = 0;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        mPrinterCapability.FactoryID = 0;
                    }
                    sendMessage(268435456);
                } else {
                    this.mOngoingParam.deviceType = DzInteger.toInteger(reader.popByte());
                }
                break;

            case 113:
                this.mOngoingParam.printerDPI = reader.popShort();
                mPrinterCapability.DPI = this.mOngoingParam.printerDPI;
                break;

            // With five or more bytes: printer width, paper width in tenths rounded (0x0190 = 400
            // gives 40), and locate area. Otherwise only the width.
            case 114: {
                if (reader.getRemains() >= 5) {
                    byte[] data = reader.popByteArray();
                    int tmp1, tmp2;

                    tmp1 = (data[0] & 0xFF);
                    tmp2 = (data[1] & 0xFF);
                    this.mOngoingParam.printerWidth = (tmp1 << 8) + tmp2;

                    tmp1 = (data[2] & 0xFF);
                    tmp2 = (data[3] & 0xFF);
                    this.mOngoingParam.paperWidth = (int) Math.round(((tmp1 << 8) + tmp2) * 0.1);

                    tmp1 = (data[4] & 0xFF);
                    this.mOngoingParam.printerLocateArea = tmp1;
                } else {
                    this.mOngoingParam.printerWidth = reader.popShort();
                }
            }
            break;

            // Four big-endian 32-bit counters, in order: work lines, printed lines, empty lines
            // and pages.
            case 115: {
                byte[] data = reader.popByteArray();
                for (int i = 0; i < 4; ++i) {
                    int offset = i * 4;
                    int value = ((data[offset] & 0xff) << 24)
                            + ((data[offset + 1] & 0xff) << 16)
                            + ((data[offset + 2] & 0xff) << 8)
                            + (data[offset + 3] & 0xff);
                    if (i == 0) {
                        this.mOngoingParam.workLines = value;
                    } else if (i == 1) {
                        this.mOngoingParam.printLines = value;
                    } else if (i == 2) {
                        this.mOngoingParam.nullLines = value;
                    } else if (i == 3) {
                        this.mOngoingParam.printPages = value;
                    }
                }
            }
            break;

            case 121: {
                // Successive name replies fill the device name, series name and internal name
                // according to mDeviceNameStage. A device name that fails the printer filter
                // disconnects, and the current address takes the reported name.
                switch (mDeviceNameStage) {
                    case 1:
                        this.mOngoingParam.deviceName = reader.popString();
                        if (!BluetoothUtils.matchesPrinterFilter(this.mOngoingParam.deviceName, "")) {
                            this.disconnect();
                        }
                        synchronized (LOCK) {
                            mPrinterAddress = new IDzPrinter.PrinterAddress(this.mOngoingParam.deviceName, mPrinterAddress.macAddress, mPrinterAddress.addressType);
                        }
                        mDeviceNameStage++;
                        break;
                    case 2:
                        this.mOngoingParam.seriesName = reader.popString();
                        this.mOngoingParam.seriesName = DzString.noNull(this.mOngoingParam.seriesName);
                        mDeviceNameStage++;
                        break;
                    case 3:
                        this.mOngoingParam.devIntName = reader.popString();
                        this.mOngoingParam.devIntName = DzString.noNull(this.mOngoingParam.devIntName);
                        mDeviceNameStage++;
                        break;
                }
            }
            break;

            case 122: {
                String version = DzInteger.toHexString(reader.popByte(), true);
                this.mOngoingParam.deviceVersion = version.substring(0, 1) + "." + version.substring(1);
            }
            break;

            // Sub-command replies: 10 is the MCU id, 17 the ship time, 41 the upgrade CRC and 97
            // memory info.
            case -97: {
                byte subCmd = reader.popByte();
                switch (subCmd) {
                    case 10: {
                        byte[] data = reader.popByteArray();
                        mOngoingParam.mcuId = DzByte.toHexString(data);
                    }
                    break;

                    case 17: {
                        byte[] data = reader.popByteArray();
                        mOngoingParam.manuShipTime = DzString.createStringWithTailZero(data);
                    }
                    break;

                    case 41:
                        mOngoingParam.upgradeCRC = reader.popInteger();
                        break;

                    // Seven 4-byte fields, with missing bytes read as 0. Four addresses become
                    // 0x-prefixed hex, then max stack, unused heap and minimum unused heap are
                    // read as big-endian integers.
                    case 97: {
                        byte[] data = reader.popByteArray();
                        for (int i = 0; i < 7; ++i) {
                            if (i < 4) {
                                // 堆栈地址
                                byte[] data4 = new byte[4];
                                if (data.length > i * 4) {
                                    data4[0] = data[i * 4];
                                }
                                if (data.length > i * 4 + 1) {
                                    data4[1] = data[i * 4 + 1];
                                }
                                if (data.length > i * 4 + 2) {
                                    data4[2] = data[i * 4 + 2];
                                }
                                if (data.length > i * 4 + 3) {
                                    data4[3] = data[i * 4 + 3];
                                }
                                String hexAddress = "0x" + DzByte.toHexString(data4);
                                if (i == 0) {
                                    this.mOngoingParam.stackHead = hexAddress;
                                } else if (i == 1) {
                                    this.mOngoingParam.stackTail = hexAddress;
                                } else if (i == 2) {
                                    this.mOngoingParam.heapHead = hexAddress;
                                } else if (i == 3) {
                                    this.mOngoingParam.heapTail = hexAddress;
                                }
                            } else {
                                // 堆栈信息
                                int ebv = 0;
                                byte b1 = 0;
                                byte b2 = 0;
                                byte b3 = 0;
                                byte b4 = 0;
                                if (data.length > i * 4) {
                                    b1 = data[i * 4];
                                }
                                if (data.length > i * 4 + 1) {
                                    b2 = data[i * 4 + 1];
                                }
                                if (data.length > i * 4 + 2) {
                                    b3 = data[i * 4 + 2];
                                }
                                if (data.length > i * 4 + 3) {
                                    b4 = data[i * 4 + 3];
                                }
                                ebv |= ((b1 & 0xff) << 24);
                                ebv |= ((b2 & 0xff) << 16);
                                ebv |= ((b3 & 0xff) << 8);
                                ebv |= ((b4 & 0xff) << 0);
                                if (i == 4) {
                                    this.mOngoingParam.maxStack = ebv;
                                } else if (i == 5) {
                                    this.mOngoingParam.heapUnused = ebv;
                                } else if (i == 6) {
                                    this.mOngoingParam.heapMinUnused = ebv;
                                }
                            }
                        }
                    }
                    break;
                }
            }
            break;

            case 72:
                this.mOngoingParam.autoPowerOffMins = reader.popEBV();
                break;
        }

        onPrinterParamChanged(mPrinterAddress, this.mPrinterParam, this.mOngoingParam);

        sendMessage(536870912, dp);
    }

    protected void onInputConnectState(DataChannel inputCon, final String data, final IDzPrinter.PrinterState states) {
        if (inputCon != mDataChannel) return;
        postRunnable(new Runnable() {
            @Override
            public void run() {
                DzPrinter.this.onInputConnectState(data, states);
            }
        });
    }

    protected void onInputConnectState(String address, IDzPrinter.PrinterState state) {
        switch (state) {
            case Disconnected:
                mMainFsm.treatEvent(0x900000, getPrinterAddress(address));
                break;
            case Connected:
                mMainFsm.treatEvent(0x800000, getPrinterAddress(address));
                break;
            default:
                break;
        }
    }

    /**
     * 写入打包数据
     */
    protected PackageBuffer.PackageListBuffer writePackage(PackageBuffer.PackageListBuffer pack) {
        if (null == pack) return null;
        int writeSize = pack.length();
        if (mBufferSize < writeSize) return pack;
        PackageBuffer.PackageListBuffer writeEnd = pack.next();
        int bufferSize = mBufferSize;
        while (null != writeEnd && bufferSize >= writeSize + writeEnd.length()) {
            writeSize += writeEnd.length();
            writeEnd = writeEnd.next();
        }
        mBufferSize -= writeSize;

        byte[] buffer = pack.mBuffer;
        if (pack.next() != writeEnd) {
            buffer = new byte[writeSize];
            writeSize = 0;
            while (pack != writeEnd) {
                DzArrays.copyBytesRange(buffer, writeSize, pack.mBuffer, 0, pack.length());
                writeSize += pack.length();
                pack = pack.next();
            }
        }

        if (Log.isVerboseEnabled()) {
            Log.verbose("DzPrinter.writePackage start writeSize: " + writeSize);
        }
        boolean writeSuccess = mDataChannel.writeData(buffer, 0, writeSize, false);
        if (Log.isVerboseEnabled()) {
            Log.verbose("DzPrinter.writePackage end " + (writeSuccess ? "success" : "failed"));
        }
        return writeSuccess ? writeEnd : sWritePackageFailed;
    }

    protected boolean writePackage(PackageBuffer pack, boolean first) {
        if (first && null != mPrinterParam) {
            first = mDataChannel.isWriteFlowControl(mPrinterParam);
        }
        int writeSize = pack.length();
        if (Log.isVerboseEnabled()) {
            Log.verbose("DzPrinter.writePackage start writeSize: " + writeSize);
        }
        boolean writeSuccess = mDataChannel.writeData(pack.mBuffer, 0, writeSize, first);
        if (Log.isVerboseEnabled()) {
            Log.verbose("DzPrinter.writePackage end " + (writeSuccess ? "success" : "failed"));
        }
        return writeSuccess;
    }

    protected boolean sendPackage(byte code) {
        PackageBuffer pack = new PackageBuffer();

        if (!pack.push(code)) return false;

        return writePackage(pack, false);
    }

    protected boolean sendPackage(byte code, byte param) {
        PackageBuffer pack = new PackageBuffer();

        if (!pack.push(code, param)) return false;

        return writePackage(pack, false);
    }

    protected boolean pushCommandDeviceType(PackageBuffer p, short cmd) {
        if (cmd < 12 && mDataChannel instanceof DataChannelBLE) {
            cmd = 6;
        } else if (mDataChannel instanceof DataChannelUSB) {
            cmd = 16;
        }
        byte param1 = DzInteger.lowByte(cmd);
        byte param2 = DzInteger.highByte(cmd);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, 100);
        byte param3 = DzInteger.highByte(calendar.get(Calendar.YEAR));
        byte param4 = DzInteger.lowByte(calendar.get(Calendar.YEAR));
        byte param5 = DzInteger.lowByte(calendar.get(Calendar.MONTH) + 1);
        byte param6 = DzInteger.lowByte(calendar.get(Calendar.DAY_OF_MONTH));
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        byte param7 = DzInteger.lowByte(week >= Calendar.MONDAY ? week - 1 : 7);
        byte param8 = DzInteger.lowByte(calendar.get(Calendar.HOUR_OF_DAY));
        byte param9 = DzInteger.lowByte(calendar.get(Calendar.MINUTE));
        byte param10 = DzInteger.lowByte(calendar.get(Calendar.SECOND));

        return p.push(
                (byte) 0x78, new byte[]{param1, param2, param3, param4, param5,
                param6, param7, param8, param9, param10});
    }

    /**
     * 请求打印机参数命令
     */
    protected boolean sendRequestPrinterParamPackage(int paramFlag) {
        PackageBuffer p = new PackageBuffer();

        // 如果仅获取打印机尺寸参数，则只发送获取打印机尺寸参数
        if (0 == paramFlag) {
            if (!p.push((byte) 0x78)) return false;

            return writePackage(p, false);
        }

        if (0 != (paramFlag & 1)) {
            if (!pushCommandDeviceType(p, mClientType)) return false;
            if (!p.push((byte) 0x7c)) return false;

            if (!p.push((byte) 0x79)) return false;
            if (!p.push((byte) 0x7a)) return false;

            if (!p.push((byte) 0x75)) return false;

            if (!p.push((byte) 0x7d)) return false;

            if (!p.push((byte) 0x71)) return false;
            if (!p.push((byte) 0x72)) return false;
            if (!p.push((byte) 0x52)) return false;
            if (!p.push((byte) 0x57)) return false;
            if (!p.push((byte) 0x59)) return false;
        }

        if (paramFlag >= 2) {
            if ((paramFlag & 0x80) != 0 && (null != mPrinterParam) && DzString.compareToVersion(mPrinterParam.softwareVersion, "20230605") >= 0) {
                if (!p.push((byte) 0x80, (byte) 0x49)) return false;
            } else {
                if (!p.push((byte) 0x80, (byte) 0x7f)) return false;
            }
        }

        if (0 != (paramFlag & 2)) {
            if (!p.push((byte) 0x79, (byte) 0x53)) return false;
            if (!p.push((byte) 0x79, (byte) 0x44)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x11)) return false;
            if (!p.push((byte) 0x83, (byte) 1, (byte) 0)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x0a)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x29, (byte) 0x44)) return false;
        }

        if (paramFlag == 3 && DzString.compareToVersion(mPrinterParam.softwareVersion, "20220215") >= 0) {
            byte bmpCompressionThreshold = (byte) 0xfb;
            if (DzString.compareToVersion(mPrinterParam.softwareVersion, "20250825") >= 0) {
                bmpCompressionThreshold = (byte) 0xff;
            }
            if (!p.push(new DataPackage((byte) 0x40, new byte[]{0x41, 0x01, 0x02, bmpCompressionThreshold}))) return false;
        }

        if (0 != (paramFlag & 4)) {
            if (!p.push((byte) 0x70)) return false;
            if (!p.push((byte) 0x84, (byte) 1)) return false;
            if (!p.push((byte) 0x43)) return false;
            if (!p.push((byte) 0x44)) return false;
            if (!p.push((byte) 0x42)) return false;
            if (!p.push((byte) 0x88, (byte) 1)) return false;
        }

        if (0 != (paramFlag & 8)) {
            if (!p.push((byte) 0x45)) return false;
            if (!p.push((byte) 0x47)) return false;
            if (!p.push((byte) 0x48)) return false;
            if (!p.push((byte) 0x49)) return false;
            if (!p.push((byte) 0x4d)) return false;

            if (!p.push((byte) 0x88, (byte) 2)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x61, (byte) 0x81)) return false;
            if (!p.push((byte) 0x73)) return false;
            if (!p.push((byte) 0x7f)) return false;
        }

        if (paramFlag >= 2) {
            if (!p.push((byte) 0x80, (byte) 0x00)) return false;
        }

        if (!p.push((byte) 0x77)) return false;// 请求缓冲区大小

        // 刷新设备名称信息
        if (0 != (paramFlag & 1)) {
            mDeviceNameStage = 1;
        } else if (0 != (paramFlag & 2)) {
            mDeviceNameStage = 2;
        } else {
            mDeviceNameStage = 0;
        }

        return writePackage(p, true);
    }

    /**
     * 设置打印机参数命令
     */
    protected boolean sendSetPrinterParamPackage(Bundle param) {
        PackageBuffer p = new PackageBuffer();

        int printerParam = param.getInt("PRINT_DENSITY", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x43, (byte) printerParam)) return false;
        }
        printerParam = param.getInt("PRINT_SPEED", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x44, (byte) printerParam)) return false;
        }

        // 缝隙设置类型
        printerParam = param.getInt("GAP_TYPE", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x42, (byte) printerParam)) return false;
        }

        // 缝隙设置参数
        printerParam = param.getInt("GAP_LENGTH_01MM", -1);
        if (printerParam < 0) {
            printerParam = param.getInt("GAP_LENGTH_PX", -1);
            if (printerParam >= 0) {
                printerParam = printerParam * 254 * 10 / mPrinterParam.printerDPI;
            }
        }
        if (printerParam >= 0) {
            // 超过 0x3FFF 时使用 3 字节格式，最高两位置 1 作为标志
            if (printerParam > 0x3FFF) {
                int gapLen = Math.min(printerParam, 0x3FFFFF);
                byte paramLimitH = (byte) ((gapLen >>> 16) | 0xC0);
                byte paramLimitM = (byte) ((gapLen >>> 8) & 0xFF);
                byte paramLimitL = (byte) (gapLen & 0xFF);
                if (!p.push((byte) 0x45, new byte[]{paramLimitH, paramLimitM, paramLimitL})) return false;
            } else {
                if (!p.push((byte) 0x45, (short) printerParam, true)) return false;
            }
        }

        // 电机模式
        printerParam = param.getInt("MOTOR_MODE", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x47, (byte) printerParam)) return false;
        }

        // 设置自动关机时间
        printerParam = param.getInt("AUTO_POWEROFF", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x48, (short) printerParam, true)) return false;
        }

        // 设置语言种类
        printerParam = param.getInt("LANGUAGE", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x49, (byte) printerParam)) return false;
        }

        short command = mPrinterCapability.Command;
        if (command != 16) {
            if (command == 303) return false;
            if (!p.push((byte) 0x4f)) return false;
        }

        if (!p.push((byte) 0x77)) return false;// 请求缓冲区大小

        return writePackage(p, true);
    }

    /**
     * 请求打印机缓冲区的大小
     */
    protected boolean sendRequestBufferSizePackage() {
        PackageBuffer p = new PackageBuffer();

        if (!p.push((byte) 0x77)) return false;

        // 将数据发送
        return writePackage(p, false);
    }

    /**
     * 请求是否可以打印
     */
    protected boolean sendRequestIsPrintablePackage(boolean supportBufferSize) {
        // 重置已结束的握手校验状态
        if (mDevHandShakeValid == 1 || mDevHandShakeValid == 99) {
            mDevHandShakeValid = 0;
        }

        PackageBuffer p = new PackageBuffer();

        if (supportBufferSize) {
            if (!p.push((byte) 0x70, (byte) 1)) return false;
        } else {
            if (!p.push((byte) 0x70)) return false;
        }

        short command = mPrinterCapability.Command;
        if (command != 16) {
            if (command == 303) {
                mIsPrintable = 0;
                return true;
            }
            if (null != mPrinterParam && DzString.compareToVersion(mPrinterParam.softwareVersion, "20230605") >= 0) {
                if (!p.push((byte) 0x80, (byte) 0x49)) return false;
            } else {
                if (!p.push((byte) 0x80, (byte) 0x7f)) return false;
            }
            if (null != DevHandShakeCommand && (SystemClock.uptimeMillis() & 0x0f) <= 6 && DzString.compareToVersion(mPrinterParam.softwareVersion, "20180803") > 0) {
                synchronized (DzPrinter.class) {
                    if (!p.push((byte) 0x9e, DevHandShakeCommand)) return false;
                    mDevHandShakeResult = DevHandShakeResult;
                    if (mDevHandShakeValid == 0) mDevHandShakeValid = 2;
                }
            }
            if (!p.push((byte) 0x84, (byte) 1)) return false;
            if (!p.push((byte) 0x80, (byte) 0x00)) return false;
            if (!p.push((byte) 0x77)) return false;// 请求缓冲区大小
        }

        return writePackage(p, true);
    }

    protected int onBondState(int state, int what, int flag, Object data) {
        switch (state) {
            case 0x01000000:    // 空闲
                return onBondState_idle(state, what, flag, data);

            case 0x02000000:    // 开启蓝牙适配器
                return onBondState_enableAdapter(state, what, flag, data);

            case 0x03000000:    // 绑定设备
                return onBondState_bonding(state, what, flag, data);

            case 0x08000000:    // 系统蓝牙扫描
                return onBondState_btDiscovery(state, what, flag, data);

            default:
                return 0;
        }
    }

    /**
     * 空闲状态：处理绑定设备与蓝牙扫描的请求
     */
    protected int onBondState_idle(int state, int what, int flag, Object data) {
        switch (what) {
            case 0x10000:
                // 获取最新的绑定请求
                if (data instanceof BondDeviceMessage) {
                    mBondingMessage = (BondDeviceMessage) data;
                    mBondFsm.changeState(0x02000000, 0x03000000);
                    return 1;
                }
                return 4;

            case 0x20000:
                mBtDiscoveryFlags = flag;
                mNextActionCallback = (IDzPrinter.ProgressListener) data;
                mBondFsm.changeState(0x02000000, 0x08000000);
                return 1;

            case 0x7F0000F1:    // 进入状态
                mBondingMessage = null;
                mBondFsm.startTick1(10L);
                break;

            case 0x7F0000F2:    // 离开状态
                mBondFsm.stopTick1();
                break;

            case 0x7F0000F4: {
                // 处理挂起的请求队列
                popPendingMessages(0xF0000, false);
                return 1;
            }

            default:
                break;
        }
        return 0;
    }

    protected int onBondState_enableAdapter(int state, int what, int flag, Object data) {
        switch (what) {
            case WhatCancel: {
                if (0x02000000 == mBondFsm.mFlag) {
                    mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Cancelled);
                    return 1;
                }
                return onBondState(mBondFsm.mFlag, what, flag, data);
            }

            case 0x200000: {
                if (0x02000000 == mBondFsm.mFlag) {
                    mBondFsm.changeState(0x01000000, 1, IDzPrinter.GeneralProgress.Success);
                } else {
                    mBondFsm.changeState(mBondFsm.mFlag);
                }
                return 1;
            }

            case 0x7F0000F1:    // 进入状态，记录后续要切换的状态
                mBondFsm.mFlag = flag;
                mBondFsm.startTick1(10L);
                break;

            case 0x7F0000F2: {  // 离开状态
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                if (data instanceof IDzPrinter.GeneralProgress) {
                    if (0x02000000 == mBondFsm.mFlag) {
                        mMainFsm.postEvent(0x500000, flag, data);
                    } else {
                        onBondState(mBondFsm.mFlag, 0x7F0000F2, flag, data);
                    }
                }
                break;
            }

            case 0x7F0000F3:    // 等待开启蓝牙超时
                mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Timeout);
                return 1;

            case 0x7F0000F4: {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (null == adapter) {
                    mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Failed);
                } else {
                    stopBtDiscovery();
                    if (adapter.isEnabled()) {
                        if (0x02000000 == mBondFsm.mFlag) {
                            mBondFsm.changeState(0x01000000, 1, IDzPrinter.GeneralProgress.Success2);
                        } else {
                            mBondFsm.changeState(mBondFsm.mFlag);
                        }
                    } else if (!adapter.enable()) {
                        mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Failed);
                    } else {
                        mBondFsm.startTick0(15000L);
                    }
                }
                return 1;
            }

            default: {
                // 新的请求到来时取消当前操作
                if ((0xF0000 & what) == what) {
                    if (0x02000000 == mBondFsm.mFlag) {
                        mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Cancelled);
                        return 1;
                    }
                    return onBondState(mBondFsm.mFlag, what, flag, data);
                }
                break;
            }
        }
        return 0;
    }

    protected class CancelActionException extends Exception {
        private static final long serialVersionUID = 1L;

        public CancelActionException() {
            super("CancelActionException");
        }
    }

    public static Integer getExtraRssi(Intent intent) {
        try {
            int rd = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
            return (rd >= 0) ? null : rd;
        } catch (Throwable e) {
            return null;
        }
    }

    protected boolean startBtDiscovery() {
        boolean res = false;
        // 启动BLE设备搜索
        if ((mBtDiscoveryFlags & 2) != 0) {
            try {
                // 注册蓝牙设备搜索回调函数
                mBleScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                        if (device == null) return;
                        // 检测设备信号强度，小于指定信号强度的丢弃
                        if (rssi < SupportMinRSSI) return;
                        if (rssi > 0) return;
                        String deviceName = device.getName();
                        // 如果必要，检查设备是否为支持的打印机型号，不支持的丢弃
                        if (!BluetoothUtils.matchesPrinterFilter(deviceName, null)) return;
                        if (mBleScanCallback == null) return;

                        if (Log.isVerboseEnabled()) {
                            Log.verbose(String.format("BLE discovery: %s, %s, %s", //
                                    deviceName, device.getAddress(), BluetoothUtils.getAddressType(device)));
                        }

                        // 通知搜索到设备
                        final IDzPrinter2.DiscoveriedPrinter printer = getDiscoveriedPrinter(device, rssi);
                        if (printer != null) {
                            postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (mBleScanCallback != null) {
                                        mDiscoveryHelper.onDiscoveried(printer, false);
                                        DzPrinter.this.onPrinterDiscovery(printer, IDzPrinter.GeneralProgress.Info);
                                        onActionProgress(IDzPrinter.GeneralProgress.Info, printer);
                                    }
                                }
                            });
                        }
                    }
                };
                // 启动BLE设备搜索
                if (BluetoothAdapter.getDefaultAdapter().startLeScan(mBleScanCallback)) {
                    // 如果支持读取RSSI，则启动读取RSSI定时器
                    if (mDataChannel instanceof DataChannel.RSSI) {
                        ((DataChannel.RSSI) mDataChannel).requestRssi(true);
                    }
                    res = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 启动SPP设备搜索
        if ((mBtDiscoveryFlags & 1) != 0) {
            try {
                // 注册蓝牙设备搜索广播接收器
                mSppDiscoveryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, final Intent intent) {
                        if (mSppDiscoveryReceiver == null) return;
                        String action = intent.getAction();
                        if (!BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action) //
                                && !BluetoothDevice.ACTION_NAME_CHANGED.equalsIgnoreCase(action)) {
                            return;
                        }
                        // 获取搜索到的设备信息
                        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        if (Log.isVerboseEnabled() && (device != null)) {
                            Log.verbose(String.format("SPP discovery: %s, %s, %s", //
                                    device.getName(), device.getAddress(), BluetoothUtils.getAddressType(device)));
                        }

                        // 通知搜索到设备
                        final IDzPrinter2.DiscoveriedPrinter printer = getDiscoveriedPrinter(device, getExtraRssi(intent));
                        if (printer != null) {
                            postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    if (mSppDiscoveryReceiver != null) {
                                        mDiscoveryHelper.onDiscoveried(printer, false);
                                        DzPrinter.this.onPrinterDiscovery(printer, IDzPrinter.GeneralProgress.Info);
                                        onActionProgress(IDzPrinter.GeneralProgress.Info, printer);
                                    }
                                }
                            });
                        }
                    }
                };
                // 注册蓝牙设备搜索广播接收器
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
                intentFilter.addAction(BluetoothDevice.ACTION_NAME_CHANGED);
                DzContext.registerReceiver(mContext, mSppDiscoveryReceiver, intentFilter);
                // 启动SPP设备搜索
                if (BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
                    res = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (res) mDiscoveryHelper.start();
        return res;
    }

    protected void stopBtDiscovery() {
        // 停止BLE设备搜索
        if (mBleScanCallback != null) {
            // 终止读取RSSI定时器
            DataChannel dataChannel = mDataChannel;
            if (dataChannel instanceof DataChannel.RSSI) {
                ((DataChannel.RSSI) dataChannel).requestRssi(false);
            }
            try {
                if (mBleScanCallback != null) {
                    BluetoothAdapter.getDefaultAdapter().stopLeScan(mBleScanCallback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mBleScanCallback = null;
        }

        // 停止SPP设备搜索
        BroadcastReceiver receiver = mSppDiscoveryReceiver;
        if (receiver != null) {
            // 注销蓝牙设备搜索广播接收器
            DzContext.unregisterReceiver(mContext, receiver);
            mSppDiscoveryReceiver = null;
        }

        // 停止蓝牙设备搜索
        BluetoothUtils.cancelDiscovery();
    }

    protected int onBondState_btDiscovery(int oldState, int message, int flags, Object obj) {
        switch (message) {
            case WhatCancel:
                // 如果已取消设备搜索，跳转到Idle状态
                if ((flags & 0x60000) == 0) {
                    return 0;
                }
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            case 131072:
                return 1;
            case 3145728:
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            case MiniFsm.EVENT_ENTRY:
                // 保存设备搜索完成后需要执行的动作，先停止设备搜索
                mActionCallback = mNextActionCallback;
                mNextActionCallback = null;
                stopBtDiscovery();
                mBondFsm.startTick1(10L);
                return 0;
            case MiniFsm.EVENT_EXIT:
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                mActionCallback = null;
                stopBtDiscovery();
                // 设备搜索完成后回调
                if (obj instanceof IDzPrinter.GeneralProgress) {
                    onPrinterDiscovery(null, IDzPrinter.GeneralProgress.Success);
                    onActionProgress((IDzPrinter.GeneralProgress) obj, null);
                }
                return 0;
            case MiniFsm.EVENT_TICK0:
                // 定时器超时，跳转到Idle状态
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                return 1;
            case MiniFsm.EVENT_TICK1: {
                // 启动蓝牙设备搜索，如果成功则进入本状态，失败则跳转到Idle状态
                if (startBtDiscovery()) {
                    onPrinterDiscovery(null, IDzPrinter.GeneralProgress.Start);
                    onActionProgress(IDzPrinter.GeneralProgress.Start, null);
                    mBondFsm.startTick0(60000L);
                } else {
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                }
                return 1;
            }
            default:
                if ((message & 0xf0000) == message) {
                    // 如果当前正在搜索设备，收到其他命令时，直接跳转到Idle状态
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                    return 2;
                }
                break;
        }
        return 0;
    }

    protected boolean isMainBonding() {
        synchronized (LOCK) {
            if ((mPrinterAddress == null) || (mBondingMessage == null)) return false;
            return mPrinterAddress.equals(mBondingMessage.mAddress);
        }
    }

    protected boolean isCurrentBluetooth() {
        IDzPrinter.PrinterAddress address = mPrinterAddress;
        if (address == null) return false;
        return IDzPrinter.AddressType.isBluetooth(address.addressType);
    }

    protected boolean isCurrentUSB() {
        IDzPrinter.PrinterAddress address = mPrinterAddress;
        if (address == null) return false;
        return IDzPrinter.AddressType.isUsb(address.addressType);
    }

    protected boolean isCurrentHardFlowControl() {
        DataChannel dataChannel = mDataChannel;
        IDzPrinter2.PrinterParam printerParam = mPrinterParam;
        if ((dataChannel != null) && (printerParam != null)) {
            return dataChannel.isHardFlowControl(printerParam);
        }
        return false;
    }

    @Override
    public boolean isValid() {
        synchronized (LOCK) {
            return (mContext != null) && (mThisHandler != null);
        }
    }

    protected void acquireWakeLock() {
        synchronized (LOCK) {
            // 获取指定类型和级别的WakeLock锁，防止设备休眠
            if (mWakeLock == null) {
                try {
                    mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(//
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, Log.tag);
                    mWakeLock.acquire();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else if (mWakeRunnable != null) {
                removeCallbacks(mWakeRunnable);
                mWakeRunnable = null;
            }
        }
    }

    protected void releaseWakeLock() {
        releaseWakeLock(false);
    }

    protected void releaseWakeLock(boolean immediate) {
        synchronized (LOCK) {
            if (mWakeLock != null) {
                // 取消之前安排的延迟释放
                if (mWakeRunnable != null) removeCallbacks(mWakeRunnable);
                if (immediate) {
                    mWakeLock.release();
                    mWakeLock = null;
                    mWakeRunnable = null;
                } else {
                    // 稍后再释放WakeLock锁
                    if (mWakeRunnable == null) {
                        mWakeRunnable = new Runnable() {
                            @Override
                            public void run() {
                                releaseWakeLock(true);
                            }
                        };
                    }
                    postRunnableDelayed(mWakeRunnable, 15000L);
                }
            }
        }
    }

    protected void cancelAsyncActions(int asyncCancels) {
        synchronized (LOCK) {
            mAsyncCancels |= asyncCancels;
        }
    }

    protected void cancelAsyncActions(int asyncCancels, int resetCancels) {
        synchronized (LOCK) {
            mAsyncCancels = (mAsyncCancels | asyncCancels) & ~resetCancels;
        }
    }

    protected boolean isAsyncActionCancelled(int asyncCancels) {
        synchronized (LOCK) {
            return (mAsyncCancels & asyncCancels) != 0;
        }
    }

    protected void isAsyncActionCancelledWithException(int asyncCancels) //
            throws CancelActionException {
        if (isAsyncActionCancelled(asyncCancels)) throw new CancelActionException();
    }

    protected void onActionProgress(IDzPrinter.GeneralProgress state, Object obj) {
        IDzPrinter.ProgressListener callback = mActionCallback;
        if (callback != null) {
            callback.onProgress(state, obj);
            switch (state) {
                case Start:
                case Info:
                    break;

                default:
                    mActionCallback = null;
                    break;
            }
        }
    }

    protected void setPrinterState(IDzPrinter.PrinterState newState) {
        IDzPrinter.PrinterAddress address = null;
        synchronized (LOCK) {
            IDzPrinter.PrinterState oldState = mPrinterState;
            if (newState == IDzPrinter.PrinterState.Connected2) {
                mPrinterState = IDzPrinter.PrinterState.Connected;
                address = mPrinterAddress;
            } else if (mPrinterState != newState) {
                mPrinterState = newState;
                address = mPrinterAddress;
            }
            if (!(mCallback instanceof IDzPrinter2.IDzPrinterCallback2)) {
                if (oldState.getCode() == newState.getCode()) return;
            }
        }
        if (address != null) {
            onStateChange(address, newState);
        }
    }

    /**
     * 保存待处理的消息
     */
    protected void pushPendingMessage(Message message) {
        pushPendingMessage(message, false);
    }

    /**
     * 保存待处理的消息，toFront 为 true 时放到队列最前面
     */
    protected void pushPendingMessage(Message message, boolean toFront) {
        // 获取一个消息用于放入队列
        message = DzMessage.obtain(message);
        if (message == null) return;

        // 保存消息以便后续处理
        if (mPendingMessages == null) {
            mPendingMessages = new ArrayList<Message>();
        }
        if (toFront && (mPendingMessages.size() > 0)) {
            ArrayList<Message> oldList = mPendingMessages;
            mPendingMessages = new ArrayList<Message>();
            mPendingMessages.add(message);
            mPendingMessages.addAll(oldList);
        } else {
            mPendingMessages.add(message);
        }
    }

    /**
     * 执行后续命令
     */
    protected int popPendingMessages(int mask, boolean maskAll) {
        if (mPendingMessages == null) return 0;

        // 将匹配的消息放到消息队列最前面执行
        int count = 0;
        if (!maskAll) {
            for (Message message : mPendingMessages) {
                if ((message.what & mask) != 0) {
                    mPendingMessages.remove(message);
                    sendMessageAtFrontOfQueue(message);
                    count++;
                    break;
                }
            }
        } else {
            for (int i = mPendingMessages.size() - 1; i >= 0; i--) {
                Message message = mPendingMessages.get(i);
                if ((message.what & mask) != 0) {
                    mPendingMessages.remove(i);
                    sendMessageAtFrontOfQueue(message);
                    count++;
                }
            }
        }

        // 如果后续命令队列为空，则去掉该变量
        if (mPendingMessages.size() <= 0) {
            mPendingMessages = null;
        }

        return count;
    }

    protected int onBondState_bonding(int oldState, int message, int flags, Object obj) {
        switch (message) {
            case WhatCancel:
                // 如果已取消配对设备，跳转到Idle状态
                if ((flags & 0x10000) == 0) {
                    return 0;
                }
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            case WhatBondDevice:
                if (obj instanceof BondDeviceMessage) {
                    BondDeviceMessage bondMessage = (BondDeviceMessage) obj;
                    if (bondMessage.mAddress.equals(mBondingMessage.mAddress)) {
                        return 1;
                    } else {
                        // 如果切换了打印机，则先取消，再配对下一个
                        mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                        return 2;
                    }
                } else {
                    return 4;
                }
            case 1048576:
                return 1;
            case 3145728:
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            case 4194304: {
                if (obj instanceof BluetoothDevice) {
                    BluetoothDevice device = (BluetoothDevice) obj;
                    if (mBondingMessage.mAddress.equals(device.getAddress())) {
                        return 1;
                    }
                }
                return 0;
            }
            case 5242880: {
                if (obj instanceof BluetoothDevice) {
                    BluetoothDevice device = (BluetoothDevice) obj;
                    if (mBondingMessage.mAddress.equals(device.getAddress())) {
                        // 配对成功后延迟跳转到Idle状态
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mBondFsm.changeState(16777216, 1, IDzPrinter.GeneralProgress.Success);
                            }
                        }, 100L);
                        return 1;
                    }
                }
                return 0;
            }
            case 6291456: {
                if (obj instanceof BluetoothDevice) {
                    BluetoothDevice device = (BluetoothDevice) obj;
                    if (mBondingMessage.mAddress.equals(device.getAddress())) {
                        // 配对失败，根据原因跳转到Idle状态
                        IDzPrinter.GeneralProgress result = IDzPrinter.GeneralProgress.Failed;
                        switch (flags) {
                            case 1:
                            case 2:
                            case 3:
                            case 8:
                                result = IDzPrinter.GeneralProgress.Cancelled;
                                break;
                            case 4:
                            case 6:
                            case 7:
                                result = IDzPrinter.GeneralProgress.Timeout;
                                break;
                            default:
                                break;
                        }
                        mBondFsm.changeState(16777216, 0, result);
                        return 1;
                    }
                }
                return 0;
            }
            case 7340032: {
                if (obj instanceof BluetoothDevice) {
                    final BluetoothDevice device = (BluetoothDevice) obj;
                    if (mBondingMessage != null
                            && mBondingMessage.mAddress.equals(device.getAddress())) {
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mBondingMessage != null) {
                                    BluetoothUtils.setPin(device, mBondingMessage.mPassword);
                                }
                            }
                        }, 100L);
                        return 1;
                    }
                }
                return 0;
            }
            case MiniFsm.EVENT_ENTRY:
                mBondFsm.startTick1(10L);
                return 0;
            case MiniFsm.EVENT_EXIT:
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                if (obj instanceof IDzPrinter.GeneralProgress) {
                    IDzPrinter.GeneralProgress result = (IDzPrinter.GeneralProgress) obj;
                    onBondProgress(mBondingMessage.mAddress, result);
                    // 通知主状态机配对完成
                    mMainFsm.postEvent(5242880, flags, obj);
                }
                return 0;
            case MiniFsm.EVENT_TICK0:
                // 定时器超时，跳转到Idle状态
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                return 1;
            case MiniFsm.EVENT_TICK1: {
                // 配对蓝牙打印机
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) {
                    // 没有蓝牙适配器，跳转到Idle状态
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                    return 1;
                }

                // 获取指定MAC地址的蓝牙设备
                BluetoothDevice device = BluetoothUtils.getRemoteDevice(adapter, mBondingMessage.mAddress.macAddress);
                if (device == null) {
                    // 找不到设备，跳转到Idle状态
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                    return 1;
                }

                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_BONDED:
                        // 当前设备已配对，直接跳转到Idle状态
                        mBondFsm.changeState(16777216, 1, IDzPrinter.GeneralProgress.Success2);
                        return 1;
                    case BluetoothDevice.BOND_BONDING:
                        break;
                    default:
                        // 设置PIN码
                        if (!TextUtils.isEmpty(mBondingMessage.mPassword)) {
                            BluetoothUtils.setPin(device, mBondingMessage.mPassword);
                        }
                        // 启动设备配对过程
                        if (!BluetoothUtils.createBond(device)) {
                            // 如果配对失败，跳转到Idle状态
                            mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                            return 1;
                        }
                        onBondProgress(mBondingMessage.mAddress, IDzPrinter.GeneralProgress.Start);
                        break;
                }
                // 启动配对超时定时器
                mBondFsm.startTick0(60000L);
                return 1;
            }
            default:
                if ((message & 0xf0000) == message) {
                    // 正在配对时收到其他命令，取消当前配对
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                    return 2;
                }
                return 0;
        }
    }

    /** 等待处理的消息类 */
    protected boolean hasPendingMessages(int flags) {
        if (mPendingMessages == null) {
            return false;
        }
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
        for (int i = mPendingMessages.size() - 1; i >= 0; --i) {
            Message msg = mPendingMessages.get(i);
            if ((msg.what & flags) != 0) {
                mPendingMessages.remove(i);
                onCancelMessage(msg, progress);
            }
        }
        if (mPendingMessages.size() <= 0) {
            mPendingMessages = null;
        }
    }

    private double originalDataToTemperature(int originalData) {
        return originalData * 0.1;
    }

    private double originalDataToVoltage(int originalData) {
        return originalData * 0.01;
    }

    public static int temperatureToOriginalData(double temperature) {
        return (int) (temperature * 10.0 + 0.5);
    }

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

    protected class DiscoveryHelper {
        public final Map<String, IDzPrinter.PrinterAddress> printers = new HashMap<String, IDzPrinter.PrinterAddress>();

        protected final Map<String, Date>        distimes = new HashMap<String, Date>();
        protected final Map<String, Date>        timeouts = new HashMap<String, Date>();

        protected Runnable                       checkTick  = null;
        protected Date                           startTime  = null;

        public void start() {
            startTime = new Date();

            printers.clear();
            distimes.clear();
            timeouts.clear();

            if (checkTick == null) {
                checkTick = new Runnable() {
                    @Override
                    public void run() {
                        if (mBleScanCallback == null && mSppDiscoveryReceiver == null) {
                            stop();
                            return;
                        }
                        checkTimeout();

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
            String key = aPrinter.getDisplayName();

            if (!isTimeout && startTime != null) {
                long delay = 7000;
                if (distimes.containsKey(key)) {
                    delay = now.getTime() - distimes.get(key).getTime();
                    if (delay < 5000) {
                        delay = 5000;
                    } else if (delay > 12000) {
                        delay = 12000;
                    }
                } else {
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
            for (Map.Entry<String, Date> e : timeouts.entrySet()) {
                if (e.getValue().before(now)) {
                    // 超时
                    String key = e.getKey();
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
            if (printers != null) {
                printerAddrs.addAll(printers.values());
            }
            return printerAddrs;
        }
    };
}
