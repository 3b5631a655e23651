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
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLog;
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

/**
 * 打印机操作对象类，集成了打印机连接和打印相关功能。
 */
public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {

    // USB打印机监听类
    protected static class USBPrinterMonitor extends USBDeviceMonitor {
        public USBPrinterMonitor(Context context) {
            super(context);
        }

        @Override
        protected void onDeviceAttached(UsbManager manager, UsbDevice device) {
            // USB events reach the printer only through the singleton. A monitor that outlives
            // quit() drops them, and objects from newInstance() never receive them.
            if (sInstance != null) sInstance.sendMessage(WhatDeviceConnected, device);
        }

        @Override
        protected void onDeviceDetached(UsbManager manager, UsbDevice device) {
            if (sInstance != null) sInstance.sendMessage(WhatDeviceDisconnected, device);
        }

        @Override
        public boolean isDeviceSupported(UsbDevice device) {
            if (!super.isDeviceSupported(device)) return false;
            // 仅支持指定范围内的产品ID
            int id = device.getProductId();
            // Accepts product IDs from 0x0010 up to 0xBFFF inclusive, so 0x0010 passes and 0xC000
            // is rejected. This check runs only after the base monitor has accepted the device.
            return (id >= 0x0010) && (id < 0xC000);
        }
    }

    protected static class ActionCallbackConnectData extends ActionCallbackData {
        public final IDzPrinter.AddressType mConnectType;

        protected ActionCallbackConnectData(IDzPrinter.AddressType connectType, IDzPrinter.PrinterAddress address, IDzPrinter.IActionCallback callback) {
            super(address, callback);
            mConnectType = connectType;
        }

        public IDzPrinter.PrinterAddress getData() {
            return (IDzPrinter.PrinterAddress) msgData;
        }
    }

    protected class BondDeviceMessage {
        public final IDzPrinter.PrinterAddress mAddress;
        public final String mPassword;

        public BondDeviceMessage(String address, String password) {
            // A bare MAC string is always treated as an SPP address.
            this(new IDzPrinter.PrinterAddress(address, IDzPrinter.AddressType.SPP), password);
        }

        public BondDeviceMessage(IDzPrinter.PrinterAddress address, String password) {
            // Without a password, the bond password comes from the capability looked up by the
            // printer's shown name. With a null address, the default capability value is used.
            if (TextUtils.isEmpty(password)) {
                BluetoothUtils.PrinterCapability capability = new BluetoothUtils.PrinterCapability();
                if (address != null)
                    BluetoothUtils.getPrinterType(address.shownName, capability);
                password = capability.BondPassword;
            }
            mAddress = address;
            mPassword = password;
        }
    }

    /**
     * Connection retry settings: one extra attempt after 500 ms.
     */
    protected static final int ConnectedRetryCount = 1;
    protected static final long ConnectedRetryDelay = 500;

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
     * 0xFF00 covers the main jobs 256, 512, 1024 and 2048. Connect, disconnect and cancel (2..16)
     * fall outside it.
     */
    public static final int WhatMainJobMask = 0xFF00;

    /**
     * 0xF0000 covers the bond and discovery codes built from bits 16..19, for example
     * WhatBondDevice 0x10000 and 2 << 16 = 0x20000.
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
     * These event codes start at bit 20 and lie outside WhatAllMask (0xFFFFF).
     * cancelAsyncActions(WhatAllMask, ...) therefore cannot select them.
     */
    protected static final int WhatAdapterEnabling = (1 << 20);
    protected static final int WhatAdapterEnabled = (2 << 20);
    protected static final int WhatAdapterDisabled = (3 << 20);

    protected static final int WhatDeviceBonding = (4 << 20);
    protected static final int WhatDeviceUnbonded = (6 << 20);
    protected static final int WhatDeviceBonded = (5 << 20);
    protected static final int WhatDevicePairingRequest = (7 << 20);

    protected static final int WhatDeviceConnected = (1 << 23);

    protected static final int WhatDeviceDisconnected = (9 << 20);

    protected static final int WhatDeviceWriteResult = (5 << 21);

    protected static final int WhatOnReadDataPackage = (16 << 25);
    protected static final int WhatOnReadSyncPackage = (8 << 25);

    protected static final int WhatOnAppVisibilityChanged = (24 << 25);

    /**
     * Top-level states occupy the high byte. Sub-states keep their parent's bits: ms___idle
     * 0x20010000 contains ms_connected 0x20000000, and ms___initparam_1 0x10400000 contains
     * ms_connecting 0x10000000.
     */
    protected static final int ms_disconnected = 0x01000000;
    protected static final int ms_pending = 0x02000000;
    protected static final int ms_connecting = 0x10000000;
    protected static final int ms_connected = 0x20000000;

    protected static final int bs_idle = 0x01000000;
    protected static final int bs_enableAdapter = 0x02000000;
    protected static final int bs_bonding = 0x03000000;
    protected static final int bs_btDiscovery = 0x08000000;

    protected static final int ms___idle = 0x20010000;

    protected static final int ms___sleep = 0x20020000;

    protected static final int ms___check = 0x20100000;
    protected static final int ms_____checking = 0x20100100;
    protected static final int ms_____check_ok = 0x20100200;

    /**
     * Print sub-steps share the prefix 0x2011, for example 0x20111200 for waiting on the buffer,
     * so a mask on the upper bits still identifies the print job.
     */
    protected static final int ms___print = 0x20110000;
    protected static final int ms_____prt_prepare = 0x20110100;
    protected static final int ms_____prt_waitbuffer = 0x20111200;
    protected static final int ms_____prt_send_data = 0x20111100;
    protected static final int ms_____prt_waitfinish = 0x20112100;

    protected static final int ms___initparam_1 = 0x10400000;
    protected static final int ms___initparam_e = 0x10300000;

    protected static final int ms___initparam_2 = 0x10500000;
    protected static final int ms___getparam = 0x20210000;
    protected static final int ms___senddata = 0x20130000;
    protected static final int ms_____snd_waitbuffer = 0x20131200;
    protected static final int ms_____snd_send_data = 0x20131100;
    protected static final int ms_____snd_wresponse = 0x20131300;

    protected static final int ms___setparam = 0x20220000;

    protected static final int ms___packagestart = 0x10200000;

    protected static final int ms___bonding = 0x10010000;

    protected static final int ms___connecting_usb = 0x10050000;

    protected static final int ms___connecting_ble = 0x10030000;

    protected static final int ms___connecting_spp = 0x10020000;

    // 唯一实例
    protected static DzPrinter sInstance;
    // 唯一USB监听类实例
    protected static USBDeviceMonitor sUSBMonitor;

    public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

    public static boolean SupportOldPackage = DzConfig.getBool(R.string.DzPrinter_support_old_package, false); // 是否支持老包
    public static boolean SupportCheckLocate = DzConfig.getBool(R.string.DzPrinter_support_check_locate, false);
    public static String SupportLaAllowPattern = "^[\\x00-\\xFF]$"; // 仅允许单字节字符
    protected static int AutoDisconnectDelay = DzConfig.getInteger(R.string.DzPrinter_auto_disconnect_delay, 200); // 程序不前台可见后，倒数多久自动断开打印机连接
    protected static int SupportMinRSSI = DzConfig.getInteger(R.string.DzPrinter_support_min_rssi, -90); // 能支持的最小蓝牙rssi信号。
    public static boolean supportPreferBluetoothBLE = DzConfig.getBool(R.string.DzPrinter_connect_prefer_ble, true); // 优先考虑蓝牙双模设备的BLE连接方式
    public static boolean supportPageKey = DzConfig.getBool(R.string.DzPrinter_support_page_key, false); // 是否支持pageKey

    protected static byte[] DevHandShakeCommand;
    protected static byte[] DevHandShakeResult;

    protected static boolean sFirstTime;

    /**
     * 重试时间
     */
    protected static long[] mPendingRetryDelay;
    protected static final PackageBuffer.PackageListBuffer sWritePackageFailed;
    protected static final IDzPrinter.IActionCallback sLocalRequestCallback;

    protected IDzPrinter.IActionCallback mActionCallback;
    protected BroadcastReceiver mAdapterReceiver;
    protected BluetoothAdapter.LeScanCallback mBleScanCallback;
    protected MiniFsm mBondFsm;
    protected BondDeviceMessage mBondingMessage;
    protected int mBtDiscoveryFlags;
    protected IDzPrinter.IDzPrinterCallback mCallback;
    protected Thread mConnectThread;
    protected Context mContext;
    protected PackageBuffer.PackageListBuffer mCurBuffer;
    protected DataChannel mDataChannel;
    protected DataPackage mDataPackage;
    protected Object mLparam;
    protected MiniFsm mMainFsm;
    protected IDzPrinter.IActionCallback mNextActionCallback;
    protected ArrayList<Message> mPendingMessages;
    protected int mPrintCopies;
    protected int mPrintCopy;
    protected IDzPrinter.PrintData mPrintData;
    protected PrinterManuInfo mPrinterManuInfo;
    protected IDzPrinter.PrinterAddress mReqConnectAddress;
    protected PackageBuffer.PackageBufferList mSendData;
    protected Bundle mSetParameters;
    protected BroadcastReceiver mSppDiscoveryReceiver;

    /**
     * The handler exists only if AutoDisconnectDelay was positive when this object was built.
     * Calling enableAutoDisconnect(true) later does not create one for an existing instance.
     */
    protected Handler mSpyAppVisibility = (AutoDisconnectDelay <= 0) ? null : (new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 2 is forwarded to the worker thread. Other messages posted to this
            // handler are ignored.
            if (msg.what == 2) {
                DzPrinter.this.sendMessage(WhatOnAppVisibilityChanged);
            }
        }
    });

    protected int mLabelGapType = -1;
    protected int mBufferSize = 0;
    protected byte mIsPrintable = 0;
    protected int mIsPrPageKey = -1;
    protected byte mIsPrStatus = 0;
    protected int mCurrPageKey = 0;
    /**
     * Copies the static reference at construction. A later setDevHandShakeInfo() does not change
     * it for instances that already exist.
     */
    protected byte[] mDevHandShakeResult = DevHandShakeResult;
    protected byte mDevHandShakeValid = 0;
    protected boolean mSupportLoopRequestPrinterParamPackage = true;
    protected int mPendingRetryCount = 0;
    protected byte mDeviceNameStage = 0;
    protected final DiscoveryHelper mDiscoveryHelper = new DiscoveryHelper();
    protected short mClientType = 0;
    protected PowerManager.WakeLock mWakeLock = null;
    protected Runnable mWakeRunnable = null;
    // 异步取消次数
    protected int mAsyncCancels = 0;
    protected IDzPrinter.PrinterState mPrinterState = IDzPrinter.PrinterState.Disconnected;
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
    protected BluetoothUtils.PrinterCapability mPrinterCapability = new BluetoothUtils.PrinterCapability();
    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);
    protected IDzPrinter2.PrinterParam mOngoingParam = Command.getDefaultParam(null);

    static {
        // 根据启动时间选择一组握手命令及其期望结果
        switch ((byte) (SystemClock.uptimeMillis() & 7)) {
            // uptimeMillis() & 7 is always 0..7, so exactly one case runs. The command and
            // expected result are chosen as a matched pair, and setDevHandShakeInfo() may later
            // replace or clear both.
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
        sFirstTime = true;
        // Each delay is the previous one doubled plus one (2, 5, 11, 23, 47), so successive
        // pending retries back off roughly exponentially.
        mPendingRetryDelay = new long[]{2, 5, 11, 23, 47,};
        // A single shared buffer with no data and size 0. Every instance sees the same object.
        sWritePackageFailed = new PackageBuffer.PackageListBuffer(null, 0);
        // A callback that ignores all progress. connect() recognises it by identity and then sends
        // flag 1 instead of 0.
        sLocalRequestCallback = new IDzPrinter.IActionCallback() {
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
        if (enable) {
            AutoDisconnectDelay = DzConfig.getInteger(R.string.DzPrinter_auto_disconnect_delay, 200);
            // A non-positive configured value would disable the feature, so enabling forces the
            // 200 default instead.
            if (AutoDisconnectDelay <= 0) AutoDisconnectDelay = 200;
        } else {
            // A delay of 0 turns auto-disconnect off. The same <= 0 test is used when the handler
            // is created.
            AutoDisconnectDelay = 0;
        }
    }

    /**
     * 搜索打印机时，如果支持BLE才有的优先考虑BLE方式
     */
    public static boolean discoveryPreferBluetoothBLE() {
        return DzApplication.isSupportBLE() && DzConfig.getBool(R.string.DzPrinter_discovery_prefer_ble, true);
    }

    /**
     * 连接时，如果支持BLE才有的优先考虑BLE方式
     */
    public static boolean connectPreferBluetoothBLE() {
        return DzApplication.isSupportBLE() && supportPreferBluetoothBLE;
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
        // Params are applied only when the singleton is first created. Later calls return the same
        // object and ignore their params.
        synchronized (DzPrinter.class) {
            if (sInstance == null) {
                sInstance = new DzPrinter();
                if (params != null) {
                    sInstance.mClientType = params.containsKey("PRINT_CT") ? params.getShort("PRINT_CT") : 0;
                    if (params.containsKey("PRINT_BLE")) {
                        // This is a static flag, so the override changes connect behaviour for
                        // every instance, including ones from newInstance().
                        supportPreferBluetoothBLE = params.getBoolean("PRINT_BLE");
                    }
                    if (params.containsKey("SUPPORT_PAGE_KEY")) {
                        supportPageKey = params.getBoolean("SUPPORT_PAGE_KEY");
                    }
                } else {
                    sInstance.mClientType = 0;
                }
                Log.d("DzPrinter.getInstance() created.");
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
        // The new object is not stored in sInstance. It therefore never gets USB monitor events
        // and never creates the monitor in init().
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
                Log.d("DzPrinter.getUsbMonitor() created.");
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
    public boolean init(Context context, IDzPrinter.IDzPrinterCallback callback) {
        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) return false;
        }
        if (sFirstTime) {
            sFirstTime = false;
        }
        synchronized (LOCK) {
            mContext = context.getApplicationContext();
            // Passing this object as its own callback is stored as null, which stops callbacks
            // from looping back into this object.
            mCallback = ((callback == this) ? null : callback);
        }
        // If the worker thread is already running, init() only refreshes the context and callback
        // and returns without posting WhatInit again.
        if (isValid()) return true;
        synchronized (DzPrinter.class) {
            // Only the singleton creates the USB monitor, and only on devices with USB host
            // support.
            if ((this == sInstance) && (sUSBMonitor == null) && DzApplication.isSupportUsbHost()) {
                // 支持USB设备时，创建USB监听对象
                sUSBMonitor = new USBPrinterMonitor(mContext);
            }
        }
        // MAX_PRIORITY - 1 is priority 9. If the thread cannot start, fini() releases what was set
        // up before returning false.
        if (!start(Thread.MAX_PRIORITY - 1)) {
            Log.e("DzPrinter.init() start thread failed!");
            fini();
            return false;
        }
        Log.v("DzPrinter.init() success.");
        // Initialisation continues on the worker thread. The return value reports only whether the
        // message was queued.
        return sendMessage(WhatInit);
    }

    /**
     * 在程序退出前调用此函数，释放init相关的资源
     */
    @Override
    public void quit() {
        synchronized (LOCK) {
            mCallback = null;
        }
        // The singleton slot and USB monitor are cleared first, so monitor events stop being
        // routed here while the shutdown messages are processed.
        synchronized (DzPrinter.class) {
            if (this == sInstance) {
                sInstance = null;
                if (sUSBMonitor != null) {
                    sUSBMonitor.onDestroy();
                    sUSBMonitor = null;
                }
            }
        }
        if (isValid()) {
            // Queued requests are dropped before cancelling and disconnecting, so the final
            // WhatDisconnect is not delayed behind pending work.
            removeAllMessages();
            cancelAsyncActions(WhatAllMask, WhatDisconnect);
            releaseWakeLock(true);
            sendMessage(WhatDisconnect);
            Log.v("DzPrinter.quit() ...");
        }
        // The base quit runs even when the thread was never started.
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
    public boolean discovery(IDzPrinter.IActionCallback callback) {
        return startDeviceDiscovery(IDzPrinter.AddressType.DUAL, callback);
    }

    @Override
    public boolean discovery(IDzPrinter.AddressType addressType) {
        return startDeviceDiscovery(addressType);
    }

    @Override
    public boolean discovery(IDzPrinter.AddressType addressType, IDzPrinter.IActionCallback callback) {
        return startDeviceDiscovery(addressType, callback);
    }

    /**
     * 设置握手命令及期望结果。两者都为null时清除设定；长度不符合要求时忽略。
     *
     * @param handShakeCommand 握手命令，至少4字节
     * @param handShakeResult  期望的握手结果，4字节
     */
    public static void setDevHandShakeInfo(byte[] handShakeCommand, byte[] handShakeResult) {
        synchronized (DzPrinter.class) {
            // Either argument being null clears both, so a command is never left without its
            // expected result.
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
    protected ActionCallbackConnectData getConnectData(IDzPrinter.PrinterAddress deviceAddress, IDzPrinter.IActionCallback callback) {
        // A null or invalid address gives null, and connect() then returns false.
        if ((deviceAddress == null) || !deviceAddress.isValid()) return null;
        IDzPrinter.AddressType connectType = deviceAddress.addressType;
        // Uppercase keeps lookups such as the bond state consistent regardless of the caller's
        // casing.
        String address = DzString.toUpperCase(deviceAddress.macAddress); // 蓝牙MAC地址都用大写
        if (IDzPrinter.AddressType.isBluetooth(connectType)) {
            switch (BluetoothUtils.getPrinterType(deviceAddress.shownName)) {
                case BLE:
                    // A BLE-only printer cannot be used on a device without BLE, so the connect
                    // request fails.
                    if (!DzApplication.isSupportBLE()) return null;
                    connectType = IDzPrinter.AddressType.BLE;
                    break;
                case Dual:
                    // 双模打印机：已配对时使用SPP，否则按偏好设定选择连接方式。
                    if (BluetoothUtils.getDeviceBondState(address) == BluetoothDevice.BOND_BONDED) {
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
        // An empty shown name is replaced by the name the Bluetooth layer reports for the address.
        deviceAddress = new IDzPrinter.PrinterAddress(TextUtils.isEmpty(name) ? BluetoothUtils.getDeviceName(address) : name, address, connectType);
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
    public boolean connect(IDzPrinter.PrinterAddress deviceAddress, IDzPrinter.IActionCallback callback) {
        if (!isValid()) return false;
        ActionCallbackConnectData data = getConnectData(deviceAddress, callback);
        if (data == null) return false;
        deviceAddress = data.getData();
        if (deviceAddress == null) return false;
        // Non-USB addresses are accepted only when the name identifies a supported printer.
        // Otherwise nothing is queued.
        if (IDzPrinter.PrinterAddress.isUSB(deviceAddress) || BluetoothUtils.isPrinterDevice(deviceAddress.shownName)) {
            synchronized (LOCK) {
                // Parameters are reset to defaults when no connect request has been made yet, or
                // when the target differs from the address the current parameters belong to.
                // Reconnecting to the same printer keeps the parameters already read.
                if ((mReqConnectAddress == null) || !deviceAddress.equals(mPrinterParam.deviceAddress)) {
                    mPrinterParam = Command.getDefaultParam(deviceAddress);
                }
                // Set under LOCK together with mPrinterParam, so readers never see a new address
                // paired with the old printer's parameters.
                mReqConnectAddress = deviceAddress;
            }
        } else {
            return false;
        }
        // Only the exact sLocalRequestCallback object yields flag 1. Any other callback, including
        // null, yields 0.
        int flags = (callback == sLocalRequestCallback) ? 1 : 0;
        if (Log.vEnabled()) Log.v("DzPrinter.connect(" + deviceAddress + ", " + flags + ")");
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
    public boolean connect(BluetoothDevice device, IDzPrinter.IActionCallback callback) {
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
}
