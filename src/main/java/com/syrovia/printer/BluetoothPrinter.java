/*
 * Drives a label printer over classic Bluetooth (SPP), Bluetooth LE or USB from one worker thread,
 * reached as a singleton through getInstance. Public calls such as connect, print, sendPackets,
 * refreshParams, startDiscovery and cancel only post numbered messages. handleMessage applies
 * cancellation masks and hands each message to mainFsm, whose states onMainFsmEvent routes to one
 * onXxxMessage handler each, while adapter enabling and discovery run in bondFsm through
 * onBondFsmEvent. handleReceivedPacket parses replies from the open DataChannel into
 * workingParams, which applyPendingParams later commits to currentParams, and each reply goes back
 * in as a message that moves the machine on. Messages a state cannot take yet come back as 2 and
 * wait in pendingMessages until an idle or disconnected state replays them.
 */
package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLogger;
import com.syrovia.common.IntValue;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.common.SyncObject;
import com.syrovia.common.WorkThread;
import com.syrovia.data.BitmapPackage;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.data.Packet;
import com.syrovia.data.PacketBuffer;
import com.syrovia.data.PacketSource;
import com.syrovia.data.PackageReader;
import com.syrovia.data.PrinterDefaults;
import com.syrovia.data.PrinterManuInfo;
import com.syrovia.view.DzContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import printer.ble.BleDataChannel;
import printer.ble.BluetoothDataChannel;
import app.resources.StringResourceIds;
import com.syrovia.scanurl.PrinterURL;
import com.syrovia.scanurl.ScanURL;
import com.syrovia.usb.UsbDataChannel;
import com.syrovia.usb.UsbDeviceManager;

/**
 * The class is also its own PrinterListener, so every event is logged here before being forwarded
 * to the app's listener from getListener. Handler return values matter only in handleMessage: 2
 * parks the message in pendingMessages for a later replay, and 0 for message 8388608 makes it
 * close an unclaimed socket; 1, 3 and 4 are passed back to the StateMachine.
 */
public class BluetoothPrinter extends WorkThread implements PrinterInfoProvider, PrinterInfoProvider.PrinterListener {
    /**
     * Created by getInstance and cleared by quit; UsbMonitor callbacks post to it only while it is
     * set, so USB events after quit are dropped.
     */
    protected static BluetoothPrinter instance;
    /**
     * Created on demand by getUsbMonitor, or by init when the device has USB host support; quit
     * unregisters its receivers and clears it.
     */
    protected static UsbDeviceManager usbMonitor;
    public static final DzLogger LOG = DzLogger.getLogger("Bluetooth.Printer");
    public static boolean supportOldPackage = DzConfig.getBooleanOr(StringResourceIds.DzPrinter_support_old_package, false); // 是否支持旧打印机
    public static boolean supportLocateCheck = DzConfig.getBooleanOr(StringResourceIds.DzPrinter_support_check_locate, false); // 检查打印机位置
    /**
     * Matched against the one character whose code is printerSubGroup. The default accepts any
     * code from 0 to 255, and the 114 reply stores a single unsigned byte there, so with the
     * default any reported sub-group passes.
     */
    public static String locateRegex = "^[\\x00-\\xFF]$"; // 打印机位置检查的正则表达式
    public static String pendingName = null;
    /**
     * A value of 0 or less disables the visibility handler and the delayed move to the background
     * state.
     */
    protected static int autoDisconnectDelay = DzConfig.getIntOr(StringResourceIds.DzPrinter_auto_disconnect_delay, 200); // 打印机后台自动断开延迟
    /**
     * LE scan results with an RSSI below this value, or above 0, are dropped before any name
     * check.
     */
    protected static int minRssi = DzConfig.getIntOr(StringResourceIds.DzPrinter_support_min_rssi, -90); // 扫描打印机时允许的最小信号强度
    public static boolean preferBle = DzConfig.getBooleanOr(StringResourceIds.DzPrinter_connect_prefer_ble, true); // 连接打印机时优先使用低功耗蓝牙
    public static boolean supportPageKey = DzConfig.getBooleanOr(StringResourceIds.DzPrinter_support_page_key, false); // 是否支持页面校验码
    /**
     * Set by the static block or by setKeys under the class lock; sendPrintStatusQuery reads
     * packetKeyA and copies packetKeyB into expectedKey.
     */
    protected static byte[] packetKeyA;
    protected static byte[] packetKeyB;
    protected static boolean firstInit;
    /**
     * Indexed by reconnectAttempts in onReconnectMessage; once all five have been used, no further
     * retry tick is scheduled.
     */
    protected static long[] reconnectDelays; // 打印机重连间隔秒数
    /**
     * Passing this listener to connect or reconnect marks the request silent (arg1 1). Automatic
     * reconnects and USB switch-overs use it, so the app gets no progress calls for them.
     */
    protected static final IDzPrinter.ProgressListener noopCallback;

    protected StateMachine bondFsm; // 蓝牙绑定状态机
    /**
     * Bit 1 asks for classic discovery and bit 2 for an LE scan; startDiscovery sets only one of
     * the two bits.
     */
    protected int discoveryFlags; // 扫描蓝牙设备的类型
    protected IDzPrinter.ProgressListener pendingCallback; // 扫描打印机的回调方法
    protected BroadcastReceiver stateReceiver; // 蓝牙状态广播
    protected BroadcastReceiver discoveryReceiver; // 当前的蓝牙设备扫描接收广播
    protected BluetoothAdapter.LeScanCallback leScanCallback; // 当前的蓝牙设备扫描结果回调函数
    /**
     * Set by handleMessage when 536870912 arrives, just before mainFsm sees that message, so the
     * handlers that wait for a reply read the packet that woke them.
     */
    protected Packet receivedPacket; // 当前接收到的数据包
    /**
     * notifyProgress clears this after any progress other than Start or Info. Each request
     * therefore gets one final report, and the Failed notices sent later from exit handlers reach
     * nobody once a result was given.
     */
    protected IDzPrinter.ProgressListener callback; // 当前回调方法
    /**
     * The last address passed to connect; it survives disconnects, and both reconnect() and the
     * reconnect state retry it.
     */
    protected IDzPrinter.PrinterAddress connectedDevice; // 请求连接的打印机地址
    protected PrinterManuInfo manuInfo; // 打印机生产信息
    /**
     * Copies of messages that a state answered with 2. The list is set to null whenever it
     * empties, so every reader must check for null.
     */
    protected ArrayList<Message> pendingMessages; // 待执行的消息
    /**
     * Only the thread stored here may deliver its socket; clearing or replacing the field makes an
     * older thread close its socket instead.
     */
    protected Thread connectThread; // SPP 连接线程
    protected DataChannel channel; // 当前打开的连接
    protected IDzPrinter.PrintData currentPrintJob; // 当前打印任务
    protected Object printData; // 打印图片（入参）的数据
    protected Bundle printBundle; // 打印图片（入参）的参数
    protected Bundle paramBundle; // 设置参数的数据
    protected PacketSource dataPackage; // 待发送的数据包
    /**
     * Read by onPrintWaitMessage to decide whether another copy follows; at least 1 for any
     * started job.
     */
    protected int copyCount; // 需要打印几份
    /**
     * Negative while a copy is queued but not started: -n means copy n is next, and
     * onPrintWriteMessage turns it into n on the first write of that copy.
     */
    protected int copyIndex; // 当前打印第几份
    protected Context context; // 应用上下文
    protected IDzPrinter.PrinterListener listener; // 回调
    protected StateMachine mainFsm; // 蓝牙连接状态机
    /**
     * Exists only with a positive autoDisconnectDelay. It is registered with DzApplication on
     * entering the connected state and removed on disconnect or fini. Message 2 on the main looper
     * becomes 805306368 on the worker, which the idle and background states answer by checking
     * DzApplication.getVisibility().
     */
    protected Handler handler = BluetoothPrinter.autoDisconnectDelay > 0 ? new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 2) {
                BluetoothPrinter.this.sendMessage(805306368);
            }
        }
    } : null;
    /**
     * Bytes the printer can still take, from the last 119 or 123 reply (size 1 counts as 1000,
     * otherwise size × 500). writePackage subtracts each chunk, and the handshake resets the value
     * to 0.
     */
    protected int writeBudget = 0;
    /**
     * First byte of the latest 112 reply; values of 12 and above are turned into failure reasons
     * by handlePrintError.
     */
    protected byte lastStatus = 0;
    /**
     * -1 until a 112 reply in this connection carries a page key; it is set to 0 when such a reply
     * had unequal marker bytes and no key was seen before.
     */
    protected int receivedPageKey = -1;
    protected byte pageKeyMark = 0;
    /**
     * Page key of the current job, in 1..65534 once nextPageKey has run; 0 until then.
     */
    protected int pageKey = 0;
    /**
     * Bytes that a -98 reply must echo for retryCount to become 1.
     */
    protected byte[] expectedKey = BluetoothPrinter.packetKeyB;
    /**
     * Result of the -98 check: 0 none, 1 match, 99 mismatch. sendPrintStatusQuery resets 1 and 99
     * to 0 before a new query.
     */
    protected byte retryCount = 0;
    /**
     * Set on entering the connected state and cleared by any 64 reply or on leaving that state;
     * while set, the idle state keeps resending query 132.
     */
    protected boolean waitingForHandshake = true;
    /**
     * Counts retries in the reconnect state; reset on a successful connection and whenever the
     * machine returns to disconnected.
     */
    protected int reconnectAttempts = 0;
    /**
     * Cleared by a pairing request and set again when a connect attempt starts; while false, the
     * reconnect state only reports Disconnected and schedules no retry.
     */
    protected boolean connectAllowed = true;
    /**
     * Tells handleReceivedPacket which field the next 121 reply fills: 1 name, 2 series, 3
     * internal name. sendInitCommands sets where the sequence starts.
     */
    protected byte modeStep = 0;
    /**
     * Tracks scan results between startDiscoveryInternal and stopDiscovery, and reports printers
     * that stop appearing.
     */
    protected final DiscoveryCache discoveryCache = new DiscoveryCache();
    /**
     * Time mode taken from the PRINT_CT bundle key; info queries pass it to writeDateTime.
     */
    protected short printCt = 0;
    protected PowerManager.WakeLock wakeLock = null; // 打印时禁止CPU休眠
    protected Runnable wakeLockRelease = null; // 打印完成后的休眠延迟任务
    protected int pendingMask = 0; // 被取消的消息掩码
    protected IDzPrinter.PrinterState printerState = IDzPrinter.PrinterState.Disconnected;
    /**
     * Signalled on every onStateChange, so a thread waiting on it wakes after each reported state
     * change.
     */
    protected final SyncObject stateTracker = new SyncObject();
    protected IDzPrinter.AddressType addressType = IDzPrinter.AddressType.SPP; // 当前连接的设备地址类型
    protected IDzPrinter.PrinterAddress currentDevice = null; // 当前连接的打印机地址
    protected IDzPrinter.PrinterAddress pendingDevice = null; // 待打开的打印机地址
    protected BluetoothUtils.PrinterOptions printerOptions = new BluetoothUtils.PrinterOptions(); // 打印机属性
    /**
     * The committed set that getParam returns. The shown code replaces it as a whole, when the
     * target device changes or when applyPendingParams commits workingParams, instead of editing
     * its fields.
     */
    protected PrinterInfoProvider.PrinterParam currentParams = PrinterDefaults.createConfig(null); // 打印机参数
    protected PrinterInfoProvider.PrinterParam workingParams = PrinterDefaults.createConfig(null); // 读取中的打印机参数

    static {
        // The low three bits of the uptime at class load pick one of eight packetKeyA values;
        // packetKeyB is the same in every branch, and setKeys can replace both later.
        switch ((byte) (int) (SystemClock.uptimeMillis() & 7L)) {
            case 0:
                packetKeyA = new byte[]{0, 0, 0, 0};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            case 1:
                packetKeyA = new byte[]{0, 0, 0, 1};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            case 2:
                packetKeyA = new byte[]{0, 0, 0, 2};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            case 3:
                packetKeyA = new byte[]{0, 0, 0, 3};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            case 4:
                packetKeyA = new byte[]{0, 1, 2, 3};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            case 5:
                packetKeyA = new byte[]{3, 2, 1, 0};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            case 6:
                packetKeyA = new byte[]{1, 2, 3, 4};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            case 7:
                packetKeyA = new byte[]{4, 3, 2, 1};
                packetKeyB = new byte[]{0x0A, 0x0B, 0x0C, 0x0D};
                break;
            default:
                break;
        }
        firstInit = true;
        // Each delay is twice the previous one plus one (2, 5, 11, 23, 47), so five failed retries
        // span 88 seconds before the reconnect state stops rescheduling.
        reconnectDelays = new long[]{2L, 5L, 11L, 23L, 47L};
        // Does nothing with the events; its identity is what connect and reconnect test to mark a
        // request as silent.
        noopCallback = new IDzPrinter.ProgressListener() {
            @Override
            public void onProgress(IDzPrinter.GeneralProgress progress, Object data) {}
        };
    }

    /**
     * Private so that getInstance stays the only way to create the printer object.
     */
    private BluetoothPrinter() {}

    /**
     * LE is used for dual-mode printers only when the device supports LE and the preferBle
     * setting, which the PRINT_BLE bundle key can change, allows it.
     */
    public static boolean isBleConnectAllowed() {
        return DzApplication.hasBluetoothLe() && preferBle;
    }

    /**
     * Read on every DUAL discovery request, so a configuration change takes effect on the next
     * scan.
     */
    public static boolean isBleDiscoveryPreferred() {
        return DzApplication.hasBluetoothLe() && DzConfig.getBooleanOr(StringResourceIds.DzPrinter_discovery_prefer_ble, true);
    }

    /**
     * Returns null when the intent has no extras, carries no RSSI (Bundle.getShort then yields 0)
     * or holds a non-negative value. Discovery results then get no RSSI rather than a false 0 dBm.
     */
    public static Integer readRssi(Intent intent) {
        try {
            short rssi = intent.getExtras().getShort("android.bluetooth.device.extra.RSSI");
            if (rssi >= 0) {
                return null;
            }
            return (int) rssi;
        } catch (Throwable e) {
            return null;
        }
    }

    public static PrinterInfoProvider getInstance() {
        return getInstance(null);
    }

    /**
     * Only the call that creates the instance applies the bundle, and later bundles are ignored.
     * The class lock is the same one that getUsbMonitor, setKeys, init and quit use.
     */
    public static PrinterInfoProvider getInstance(Bundle bundle) {
        BluetoothPrinter result;
        synchronized (BluetoothPrinter.class) {
            if (BluetoothPrinter.instance == null) {
                (BluetoothPrinter.instance = new BluetoothPrinter()).applyBundleSettings(bundle);
                LOG.debug("DzPrinter.getInstance() created.");
            }
            result = BluetoothPrinter.instance;
        }
        return result;
    }

    protected static IDzPrinter.PrinterAddress withResolvedName(IDzPrinter.PrinterAddress device) {
        return resolveName(device, false);
    }

    /**
     * Looks the name up by MAC address when forced or when the address has no shown name. A hit
     * gives a new address object with the same MAC and type; a miss returns the input unchanged.
     */
    protected static IDzPrinter.PrinterAddress resolveName(IDzPrinter.PrinterAddress device, boolean force) {
        if (device == null) {
            return null;
        }
        if (force || TextUtils.isEmpty(device.shownName)) {
            String resolved = BluetoothUtils.getDeviceNameByAddress(device.macAddress);
            if (!TextUtils.isEmpty(resolved)) {
                return new IDzPrinter.PrinterAddress(resolved, device.macAddress, device.addressType);
            }
        }
        return device;
    }

    public static boolean isOldPackage() {
        return supportOldPackage;
    }

    /**
     * Builds the monitor from the application context on first use, even without USB host support,
     * unlike init, which checks for it.
     */
    public static UsbDeviceManager getUsbMonitor() {
        UsbDeviceManager result;
        synchronized (BluetoothPrinter.class) {
            if (usbMonitor == null) {
                usbMonitor = new UsbMonitor(DzApplication.getContext());
                LOG.debug("DzPrinter.getUsbMonitor() created.");
            }
            result = usbMonitor;
        }
        return result;
    }

    /**
     * Converts printer units in tenths; the -120 type 2 reply uses it for paper width, so 500
     * becomes 50.0 mm.
     */
    private double scaleByTenth(int value) {
        return value * 0.1;
    }

    /**
     * Converts hundredths; paper height arrives this way, so 4000 becomes 40.0 mm.
     */
    private double scaleByHundredth(int value) {
        return value * 0.01;
    }

    /**
     * A null in either argument clears both keys. Otherwise keyA needs at least four bytes and
     * keyB exactly four, and arrays of other lengths leave the keys as they were. The arrays are
     * stored by reference, not copied.
     */
    public static void setKeys(byte[] keyA, byte[] keyB) {
        synchronized (BluetoothPrinter.class) {
            if (keyA != null && keyB != null) {
                if (keyA.length >= 4 && keyB.length == 4) {
                    BluetoothPrinter.packetKeyA = keyA;
                    BluetoothPrinter.packetKeyB = keyB;
                }
            } else {
                BluetoothPrinter.packetKeyA = null;
                BluetoothPrinter.packetKeyB = null;
            }
        }
    }

    // 发起连接打印机的请求。
    public boolean connect(IDzPrinter.PrinterAddress device, IDzPrinter.ProgressListener callback) {
        // Fails until init has set a context and the worker handler is running.
        if (!isValid()) {
            return false;
        }
        // createConnectRequest resolves AUTO address types and fills in an empty name; null means
        // there is no address, or an LE-only printer was asked for on a device without LE.
        ConnectRequest request = createConnectRequest(device, callback);
        if (request == null) {
            return false;
        }
        IDzPrinter.PrinterAddress target = request.getDevice();
        if (target == null) {
            return false;
        }
        // Bluetooth targets must carry a printer name that BluetoothUtils accepts; USB addresses
        // skip the name check.
        if (!IDzPrinter.PrinterAddress.isUsb(target) && !BluetoothUtils.isPrinterName(target.shownName)) {
            return false;
        }
        synchronized (LOCK) {
            // Parameters are reset only when switching to another address, so reconnecting to the
            // same printer keeps the last known values until new replies arrive.
            if (connectedDevice == null || !target.matchesAddress(currentParams.deviceAddress)) {
                currentParams = PrinterDefaults.createConfig(target);
            }
            connectedDevice = target;
        }
        int flags = 0;
        // arg1 1 stops handleMessage from forgetting pendingDevice; startConnect passes the silent
        // flag on only for reconnect messages (16).
        if (callback == noopCallback) {
            flags = 1; // 静默连接
        }
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("DzPrinter.connect(" + target + ", " + flags + ")");
        }
        // Message 4 is handled by the disconnected or reconnect state when idle, or parked by
        // states that are busy.
        return sendMessage(4, flags, request);
    }

    /**
     * Writes the print band in chunks while writeBudget covers the next packet. It runs on entry
     * and on each tick, and re-arms tick 0 after every successful write so the chunks go out back
     * to back.
     */
    protected int onPrintWriteMessage(int state, int msg, int param, Object info) {
        switch (msg) {
            // 10485760 comes from the BLE channel's onWriteComplete: param 1 means the write went
            // through, so writing resumes at once, and 0 fails the job.
            case 10485760:
                if (param != 0) {
                    mainFsm.setTick(0L);
                } else {
                    failPrint(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            case MiniFsm.EVENT_ENTRY:
            case MiniFsm.EVENT_TICK1: {
                PacketSource source = dataPackage;
                if (source != null && !source.isEmpty()) {
                    DataChannel chan = channel;
                    // While an asynchronous channel reports Full, it is polled every 5 ms and no
                    // more bytes are queued.
                    if (chan instanceof DataChannel.ASYNC
                            && ((DataChannel.ASYNC) chan).getWriteStatus() == DataChannel.ASYNC.WriteChannelStatus.Full) {
                        mainFsm.setTick(5L);
                    } else if (writeBudget >= dataPackage.getCurrentSize()) {
                        int index = copyIndex;
                        // A negative copyIndex marks a copy not yet started; turning it positive
                        // here reports StartCopy once per copy and stamps the copy number and
                        // pageKey into the job.
                        if (index < 0) {
                            int copy = copyIndex = -index;
                            IDzPrinter.PrintData job = currentPrintJob = currentPrintJob.withCopyAndPage(copy, pageKey);
                            onPrintProgress(currentDevice, job, IDzPrinter.PrintProgress.StartCopy, copyIndex);
                        }
                        if (writePackage(dataPackage)) {
                            mainFsm.setTick(0L);
                        } else {
                            failPrint(IDzPrinter.PrintFailReason.Other, 0);
                        }
                    } else {
                        mainFsm.enter(537989632);
                    }
                } else {
                    // The band is empty, so move to onPrintWaitMessage and poll until the printer
                    // finishes the page.
                    mainFsm.enter(537993472);
                }
                return 1;
            }
            case MiniFsm.EVENT_EXIT:
                mainFsm.cancelTick();
                break;
            default:
                break;
        }
        return 0;
    }

    /**
     * Waits until a buffer report gives enough budget for the next packet. Entry and each
     * 268435456 (after a 119 reply) or 1073741824 (after a 123 reply) run the budget check below;
     * ticks send status queries in between.
     */
    protected int onPrintWriteAckMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456 && msg != 1073741824) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    return 0;
                case MiniFsm.EVENT_TICK0:
                    failPrint(IDzPrinter.PrintFailReason.Timeout, 0);
                    return 1;
                case MiniFsm.EVENT_TICK1: {
                    DataChannel chan = channel;
                    // A query is sent only after an asynchronous channel has drained, so the
                    // buffer report covers all data already sent.
                    if (chan instanceof DataChannel.ASYNC
                            && ((DataChannel.ASYNC) chan).getWriteStatus() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        mainFsm.setTick(5L);
                    } else if (sendStatusQuery(false)) {
                        // Each query ends with 119, whose reply returns as 268435456; if none
                        // comes, the 200 ms tick asks again.
                        mainFsm.setTick(200L);
                    } else {
                        failPrint(IDzPrinter.PrintFailReason.Other, 0);
                    }
                    return 1;
                }
                default:
                    return 0;
            }
        }
        // When canWriteParams holds, flow control is bypassed by granting 50000 bytes.
        if (canWriteParams()) {
            writeBudget = 50000;
        }
        byte status = lastStatus;
        // A status of 12 or more from the latest 112 reply fails the job with the reason
        // handlePrintError maps it to.
        if (status >= 12) {
            handlePrintError(status);
            return 1;
        }
        if (writeBudget >= dataPackage.getCurrentSize()) {
            mainFsm.enter(537989376);
        } else {
            // The first poll goes out 2 ms after entry and later ones 50 ms after each short
            // report; the 5 s timeout fails the print as Timeout.
            mainFsm.setTick(msg == MiniFsm.EVENT_ENTRY ? 2L : 50L);
            mainFsm.setTimeout(5000L);
        }
        return 0;
    }

    /**
     * Called by the disconnected and reconnect states. It stores the request's callback and type,
     * resolves the device name and resets parameters, then enters the bonding state for Bluetooth
     * or the USB connect state, with flags as the entry param.
     */
    protected void startConnect(ConnectRequest request, int flags) {
        IDzPrinter.AddressType type;
        synchronized (LOCK) {
            callback = request.callback;
            type = addressType = request.addressType;
            currentParams = PrinterDefaults.createConfig(currentDevice = withResolvedName(request.getDevice()));
        }
        switch (type) {
            case SPP: {
                IDzPrinter.PrinterAddress device = currentDevice;
                if (device != null) {
                    BluetoothDevice bluetoothDevice = BluetoothUtils.getRemoteDeviceByAddress(device.macAddress);
                    // A device the system knows as LE-only is unpaired before an SPP connect, and
                    // a classic-only one before an LE connect.
                    if (bluetoothDevice != null && bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                        BluetoothUtils.unpairDevice(bluetoothDevice);
                    }
                }
                // 268500992 is the state onBondingMessage handles; it makes sure the adapter is on
                // before opening the link.
                this.mainFsm.enter(268500992, flags);
                return;
            }
            case BLE: {
                IDzPrinter.PrinterAddress device = currentDevice;
                if (device != null) {
                    BluetoothDevice bluetoothDevice = BluetoothUtils.getRemoteDeviceByAddress(device.macAddress);
                    if (bluetoothDevice != null && bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                        BluetoothUtils.unpairDevice(bluetoothDevice);
                    }
                }
                this.mainFsm.enter(268500992, flags);
                return;
            }
            case USB:
                this.mainFsm.enter(268763136, flags);
                return;
            default:
                return;
        }
    }

    /**
     * After the last chunk, polls status every 300 ms until the printer confirms the copy, then
     * starts the next copy or finishes the job.
     */
    protected int onPrintWaitMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    // Info and then DataEnded are reported; tick 5 ms and a 5 s timeout are armed.
                    notifyProgress(IDzPrinter.GeneralProgress.Info, currentPrintJob);
                    onPrintProgress(currentDevice, currentPrintJob, IDzPrinter.PrintProgress.DataEnded, copyIndex);
                    mainFsm.setTick(5L);
                    mainFsm.setTimeout(5000L);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    mainFsm.cancelTick2();
                    break;
                case MiniFsm.EVENT_TICK0:
                    failPrint(IDzPrinter.PrintFailReason.Timeout, 0);
                    return 1;
                case MiniFsm.EVENT_TICK1: {
                    DataChannel chan = channel;
                    if (chan instanceof DataChannel.ASYNC
                            && ((DataChannel.ASYNC) chan).getWriteStatus() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        mainFsm.setTick(5L);
                    } else if (sendStatusQuery(false)) {
                        mainFsm.setTick(300L);
                    } else {
                        failPrint(IDzPrinter.PrintFailReason.Other, 0);
                    }
                    return 1;
                }
                case MiniFsm.EVENT_TICK2:
                    // tick2 fires only after 10 s in which the status stayed among 30, 33 and 39.
                    // If every copy was sent, the job counts as a success; otherwise an error
                    // status fails it.
                    if (copyIndex >= copyCount) {
                        notifyProgress(IDzPrinter.GeneralProgress.Success, currentPrintJob);
                        onPrintProgress(currentDevice, currentPrintJob, IDzPrinter.PrintProgress.Success, copyIndex);
                        mainFsm.enter(536936448);
                    } else if (!handlePrintError(lastStatus)) {
                        failPrint(IDzPrinter.PrintFailReason.Other, 0);
                    }
                    return 1;
                default:
                    break;
            }
            return 0;
        }
        // Each 268435456 here follows the 119 reply to the tick's query, with lastStatus already
        // taken from the 112 reply just before it.
        byte status = lastStatus;
        if (status != 1 && status != 2) {
            if (status != 30 && status != 33 && status != 39) {
                if (!handlePrintError(status)) {
                    // For example, pageKey 0x1234 also accepts 0x3412. A negative receivedPageKey
                    // means the printer sends no key, so a plain status is enough to count the
                    // copy as done.
                    int key = pageKey;
                    int received = receivedPageKey;
                    // 打印机返回的页面校验码可能是字节颠倒的
                    if (received >= 0 && received != key
                            && received != ((~0xffff & key) | ((key & 0xff) << 8) | ((key >> 8) & 0xff))) {
                        // A different key means the page reported is not ours yet, so polling goes
                        // on without tick2.
                        mainFsm.setTick(300L);
                        mainFsm.cancelTick2();
                    } else {
                        notifyProgress(IDzPrinter.GeneralProgress.Success, currentPrintJob);
                        onPrintProgress(currentDevice, currentPrintJob, IDzPrinter.PrintProgress.Success, copyIndex);
                        if (copyIndex >= copyCount) {
                            // With all copies done, parked print requests (256) are replayed
                            // through the dispatch-pending state; otherwise the machine returns to
                            // idle.
                            if (sendPendingMessages(256, false) > 0) {
                                mainFsm.enter(537920000);
                            } else {
                                mainFsm.enter(536936448);
                            }
                        } else {
                            // Next copy: the band is rewound and copyIndex made negative, so after
                            // copy 1 of 3 it becomes -2; then the machine waits for buffer space
                            // again.
                            dataPackage.rewind();
                            copyIndex = -(copyIndex + 1);
                            mainFsm.enter(537989632);
                        }
                    }
                }
            } else {
                mainFsm.setTimeout(5000L);
                mainFsm.setTick(300L);
                if (!mainFsm.isTick2Set()) {
                    // The 10 s tick2 is armed only once per run of these statuses, so repeated
                    // replies do not push it back.
                    mainFsm.setTick2(10000L);
                }
            }
        } else {
            // Statuses 1 and 2 keep polling with a fresh 5 s timeout and drop any pending tick2.
            mainFsm.setTimeout(5000L);
            mainFsm.setTick(300L);
            mainFsm.cancelTick2();
        }
        return 1;
    }

    /**
     * Opens the USB printer for currentDevice, falling back to any supported device when that
     * address is not attached, and installs a UsbDataChannel whose callbacks feed onChannelData,
     * onChannelError and onChannelStateChanged. On success, currentDevice and currentParams are
     * rebuilt from the UsbDevice actually opened.
     */
    protected boolean connectUsb() {
        UsbDeviceConnection connection = null;
        try {
            IDzPrinter.PrinterAddress device = getCurrentDevice();
            if (!IDzPrinter.PrinterAddress.isUsb(device)) {
                return false;
            }
            UsbDeviceManager manager = getUsbMonitor();
            if (manager == null) {
                return false;
            }
            UsbDevice usbDevice = manager.findDevice(device.macAddress);
            if (usbDevice == null) {
                usbDevice = manager.findSupportedDevice();
            }
            if (usbDevice == null) {
                return false;
            }
            connection = manager.openDeviceConnection(usbDevice);
            if (connection == null) {
                return false;
            }
            UsbDataChannel.Endpoints endpoints = UsbDataChannel.findEndpoints(usbDevice, connection);
            // Both bulk endpoints are required; otherwise the connection is closed before
            // returning false.
            if (endpoints != null && endpoints.bulkIn != null && endpoints.bulkOut != null) {
                IDzPrinter.PrinterAddress address = new IDzPrinter.PrinterAddress(usbDevice);
                synchronized (LOCK) {
                    currentDevice = address;
                    currentParams = PrinterDefaults.createConfig(address);
                }
                channel = new UsbDataChannel(usbDevice, connection, endpoints) {
                    @Override
                    public void onReceive(Packet packet) {
                        BluetoothPrinter.this.onChannelData(this, packet);
                    }

                    @Override
                    public void onError(String message) {
                        BluetoothPrinter.this.onChannelError(this, message);
                    }

                    @Override
                    public void onStateChanged(IDzPrinter.PrinterState newState) {
                        BluetoothPrinter.this.onChannelStateChanged(this, getAddress(), newState);
                    }
                };
                return true;
            }
            UsbDeviceManager.closeConnection(connection);
            return false;
        } catch (Throwable e) {
            UsbDeviceManager.closeConnection(connection);
            UsbDataChannel.LOG.error(e.getMessage());
            return false;
        }
    }

    /**
     * Sends a raw packet list with the same flow control as printing. It ends with Success, Failed
     * or a move to the reply state, always going back to idle.
     */
    protected int onSendDataMessage(int state, int msg, int param, Object info) {
        switch (msg) {
            // 10485760 is the BLE write result: 1 continues at once, and 0 reports Failed and
            // returns to idle.
            case 10485760:
                if (param != 0) {
                    mainFsm.setTick(0L);
                } else {
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                    notifyProgress(progress, dataPackage);
                    onSendDataProgress(dataPackage, progress);
                    mainFsm.enter(536936448);
                }
                return 1;
            case MiniFsm.EVENT_ENTRY: {
                PacketSource source = dataPackage;
                // An empty or missing list goes straight back to idle without any report.
                if (source != null && !source.isEmpty()) {
                    mainFsm.setTick(0L);
                    break;
                }
                mainFsm.enter(536936448);
                break;
            }
            case MiniFsm.EVENT_EXIT:
                mainFsm.cancelTick();
                break;
            case MiniFsm.EVENT_TICK1: {
                PacketSource source = dataPackage;
                if (source != null && !source.isEmpty()) {
                    DataChannel chan = channel;
                    if (chan instanceof DataChannel.ASYNC
                            && ((DataChannel.ASYNC) chan).getWriteStatus() == DataChannel.ASYNC.WriteChannelStatus.Full) {
                        mainFsm.setTick(5L);
                    } else if (writeBudget >= dataPackage.getCurrentSize()) {
                        // When dataPackage.isExhausted() is true before a write, Start is reported
                        // to both the callback and the listener.
                        if (dataPackage.isExhausted()) {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Start;
                            notifyProgress(progress, dataPackage);
                            onSendDataProgress(dataPackage, progress);
                        }
                        if (writePackage(dataPackage)) {
                            mainFsm.setTick(0L);
                        } else {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                            notifyProgress(progress, dataPackage);
                            onSendDataProgress(dataPackage, progress);
                            mainFsm.enter(536936448);
                        }
                    } else {
                        // Not enough budget, so onSendDataAckMessage waits for a buffer report.
                        mainFsm.enter(538120704);
                    }
                } else {
                    notifyProgress(IDzPrinter.GeneralProgress.Info, dataPackage);
                    // A ByteCallback expects the printer's answer, so the reply state waits for
                    // it; other callbacks get Success as soon as the last chunk is written.
                    if (callback instanceof IDzPrinter.ByteCallback) {
                        mainFsm.enter(538120960);
                    } else {
                        IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Success;
                        notifyProgress(progress, dataPackage);
                        onSendDataProgress(dataPackage, progress);
                        mainFsm.enter(536936448);
                    }
                }
                return 1;
            }
            default:
                break;
        }
        return 0;
    }

    // 关闭连接。
    protected void closeChannel() {
        // Under LOCK, closes and clears the channel, then posts 9437184 with the channel's address
        // so states react as they do to a lost link. Without a channel it does nothing.
        synchronized (LOCK) {
            DataChannel chan = channel;
            if (chan != null) {
                IDzPrinter.PrinterAddress device = deviceFromAddress(chan.getAddress());
                channel.close();
                channel = null;
                sendMessage(9437184, device);
            }
        }
    }

    /**
     * Same flow control as onPrintWriteAckMessage but with no status error check, a 100 ms poll
     * and a 60 s limit; a timeout reports Timeout.
     */
    protected int onSendDataAckMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456 && msg != 1073741824) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    return 0;
                case MiniFsm.EVENT_TICK0: {
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Timeout;
                    notifyProgress(progress, dataPackage);
                    onSendDataProgress(dataPackage, progress);
                    mainFsm.enter(536936448);
                    return 1;
                }
                case MiniFsm.EVENT_TICK1: {
                    DataChannel chan = channel;
                    if (chan instanceof DataChannel.ASYNC
                            && ((DataChannel.ASYNC) chan).getWriteStatus() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        mainFsm.setTick(5L);
                    } else if (sendStatusQuery(false)) {
                        mainFsm.setTick(100L);
                    } else {
                        IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                        notifyProgress(progress, dataPackage);
                        onSendDataProgress(dataPackage, progress);
                        mainFsm.enter(536936448);
                    }
                    return 1;
                }
                default:
                    return 0;
            }
        }
        if (canWriteParams()) {
            writeBudget = 50000;
        }
        if (writeBudget >= dataPackage.getCurrentSize()) {
            mainFsm.enter(538120448);
        } else {
            mainFsm.setTick(msg == MiniFsm.EVENT_ENTRY ? 2L : 50L);
            mainFsm.setTimeout(60000L);
        }
        return 1;
    }

    /**
     * Waits up to 5 s for a reply (536870912) whose command is not -128, gives its raw bytes to
     * the ByteCallback and reports Success; -128 packets are ignored.
     */
    protected int onSendDataReplyMessage(int state, int msg, int param, Object info) {
        if (msg != 536870912) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    mainFsm.setTimeout(5000L);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    break;
                case MiniFsm.EVENT_TICK0: {
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Timeout;
                    notifyProgress(progress, dataPackage);
                    onSendDataProgress(dataPackage, progress);
                    mainFsm.enter(536936448);
                    return 1;
                }
                default:
                    break;
            }
            return 0;
        }
        Packet packet = receivedPacket;
        if (packet.command != -128) {
            IDzPrinter.ProgressListener current = callback;
            if (current instanceof IDzPrinter.ByteCallback) {
                try {
                    ((IDzPrinter.ByteCallback) current).onData(packet.toBytes());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Success;
            notifyProgress(progress, dataPackage);
            onSendDataProgress(dataPackage, progress);
            mainFsm.enter(536936448);
        }
        return 1;
    }

    /**
     * Seeds pageKey at random in 1..65532 when it is unset, then increments it and wraps to 1 at
     * 65535, so keys stay within 1..65534. A seed of 65532 gives 65533; from 65534 the next call
     * gives 1.
     */
    public int nextPageKey() {
        if (pageKey <= 0) {
            pageKey = new Random().nextInt(65532) + 1;
        }
        if (++pageKey >= 65535) {
            pageKey = 1;
        }
        return pageKey;
    }

    /**
     * Waits for bondFsm to turn the adapter on before opening a Bluetooth link. The answer comes
     * back as 5242880, posted by onEnableAdapterMessage's exit branch with its param and info.
     */
    protected int onBondingMessage(int state, int msg, int param, Object info) {
        if (msg != 5242880) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    // Entering bondFsm's idle with Cancelled first ends any running discovery;
                    // then the enable-adapter state is entered with itself as target, which means
                    // enable only.
                    bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                    bondFsm.enter(33554432, 33554432);
                    // 65 s covers the 15 s adapter wait with room to spare; a timeout reports
                    // Timeout and retries through the reconnect state.
                    mainFsm.setTimeout(65000L);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    if (isBondRequired()) {
                        bondFsm.enter(16777216);
                    }
                    break;
                case MiniFsm.EVENT_TICK0:
                    notifyProgress(IDzPrinter.GeneralProgress.Timeout, currentDevice);
                    mainFsm.enter(33554432);
                    return 1;
                default:
                    break;
            }
            return 0;
        }
        // A nonzero param means the adapter is on. Printer options are derived from the device
        // name, then the SPP or LE connect state follows addressType.
        if (param != 0) {
            BluetoothUtils.PrinterOptions options = printerOptions = new BluetoothUtils.PrinterOptions();
            IDzPrinter.PrinterAddress device = currentDevice;
            if (device != null) {
                BluetoothUtils.getPrinterTypeWithOptions(device.shownName, options);
            }
            if (addressType == IDzPrinter.AddressType.BLE) {
                mainFsm.enter(268632064);
            } else {
                mainFsm.enter(268566528);
            }
        } else if (info == IDzPrinter.GeneralProgress.Timeout) {
            mainFsm.enter(33554432);
        } else {
            mainFsm.enter(16777216);
        }
        return 1;
    }

    /**
     * Returns null once fini has cleared the context, so callbacks after shutdown are dropped.
     */
    protected IDzPrinter.PrinterListener getListener() {
        synchronized (LOCK) {
            if (isValid()) {
                return listener;
            }
        }
        return null;
    }

    protected int onBleConnectMessage(int state, int msg, int param, Object info) {
        // 7340032 is a pairing request, which extends the connect timeout to 30 s.
        if (msg != 7340032) {
            String address = null;
            if (msg != 8388608) {
                switch (msg) {
                    case MiniFsm.EVENT_ENTRY:
                        // The connect starts 10 ms after entry, on the first tick.
                        mainFsm.setTick(10L);
                        break;
                    case MiniFsm.EVENT_EXIT:
                        mainFsm.cancelTimeout();
                        mainFsm.cancelTick();
                        break;
                    case MiniFsm.EVENT_TICK0:
                        notifyProgress(IDzPrinter.GeneralProgress.Timeout, currentDevice);
                        mainFsm.enter(33554432);
                        return 1;
                    case MiniFsm.EVENT_TICK1: {
                        synchronized (LOCK) {
                            IDzPrinter.PrinterAddress device = currentDevice;
                            if (device != null) {
                                address = device.macAddress;
                            }
                        }
                        // The channel calls back from other threads; write results and RSSI
                        // updates from a channel that is no longer current are dropped.
                        BleDataChannel bleChannel = new BleDataChannel(context) {
                            @Override
                            public void onWriteComplete(byte[] buffer, boolean success) {
                                BluetoothPrinter outer = BluetoothPrinter.this;
                                if (this == outer.channel) {
                                    outer.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            BluetoothPrinter.this.mainFsm.dispatch(10485760, success ? 1 : 0);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onReceive(Packet packet) {
                                BluetoothPrinter.this.onChannelData(this, packet);
                            }

                            @Override
                            public void onError(String message) {
                                BluetoothPrinter.this.onChannelError(this, message);
                            }

                            @Override
                            public void onStateChanged(IDzPrinter.PrinterState newState) {
                                BluetoothPrinter.this.onChannelStateChanged(this, getAddress(), newState);
                            }

                            @Override
                            public void onRssi(int rssi) {
                                // RSSI from the connected printer is recorded as a committed
                                // sighting, which carries no deadline, so the discovery cache does
                                // not time it out.
                                if (this == BluetoothPrinter.this.channel) {
                                    String deviceAddress = BluetoothUtils.getDeviceAddress(device);
                                    PrinterInfoProvider.PrinterAddress printer = BluetoothPrinter.this.createDiscoveryResultByAddress(deviceAddress, rssi);
                                    if (printer != null) {
                                        BluetoothPrinter.this.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                BluetoothPrinter.this.discoveryCache.record(printer, true);
                                                BluetoothPrinter.this.onPrinterDiscovery(printer, IDzPrinter.GeneralProgress.Info);
                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onLinkParams(int mtuSize, int connectionInterval) {
                                // Link parameters go into workingParams and are committed at once
                                // through applyPendingParams.
                                BluetoothPrinter outer = BluetoothPrinter.this;
                                PrinterInfoProvider.PrinterParam params = outer.workingParams;
                                params.mtuSize = mtuSize;
                                params.connectionInterval = connectionInterval;
                                outer.applyPendingParams();
                            }
                        };
                        // A true result only means the attempt started; the state waits up to 10 s
                        // for 8388608 from onChannelStateChanged.
                        if (bleChannel.connectAddress(address)) {
                            channel = bleChannel;
                            mainFsm.setTimeout(10000L);
                        } else {
                            notifyProgress(IDzPrinter.GeneralProgress.Failed, currentDevice);
                            mainFsm.enter(33554432);
                        }
                        return 1;
                    }
                    default:
                        break;
                }
            } else if (info instanceof IDzPrinter.PrinterAddress) {
                if (isCurrentDevice(info)) {
                    DataChannel chan = channel;
                    chan.setPackageListener(getPackageListener());
                    mainFsm.enter(270532608);
                }
                return 1;
            }
            return 0;
        }
        // Both transports answer a pairing request by stretching the timeout to 30 s, giving the
        // user time to confirm.
        mainFsm.setTimeout(30000L);
        return 1;
    }

    /**
     * AUTO types are resolved from the printer name: LE-only printers need LE support or the
     * request is refused, dual printers use LE when isBleConnectAllowed, and all others use SPP.
     * An address-less device gives null.
     */
    protected ConnectRequest createConnectRequest(IDzPrinter.PrinterAddress device, IDzPrinter.ProgressListener callback) {
        if (device != null && device.hasAddress()) {
            IDzPrinter.AddressType type = device.addressType;
            String address = StringUtils.nullToEmpty(device.macAddress);
            if (IDzPrinter.AddressType.isAuto(type)) {
                switch (BluetoothUtils.getPrinterType(device.shownName)) {
                    case BLE:
                        if (!DzApplication.hasBluetoothLe()) {
                            return null;
                        }
                        type = IDzPrinter.AddressType.BLE;
                        break;
                    case Dual:
                        if (isBleConnectAllowed()) {
                            type = IDzPrinter.AddressType.BLE;
                            break;
                        }
                        type = IDzPrinter.AddressType.SPP;
                        break;
                    default:
                        type = IDzPrinter.AddressType.SPP;
                        break;
                }
            }
            String shownName = device.shownName;
            String name = TextUtils.isEmpty(shownName) ? BluetoothUtils.getDeviceNameByAddress(address) : shownName;
            IDzPrinter.PrinterAddress target = new IDzPrinter.PrinterAddress(name, address, type);
            return new ConnectRequest(type, target, callback);
        }
        return null;
    }

    /**
     * Opens an RFCOMM socket on a helper thread and wraps it in a BluetoothDataChannel when it
     * arrives back as 8388608.
     */
    protected int onSppConnectMessage(int state, int msg, int param, Object info) {
        if (msg != 7340032) {
            if (msg != 8388608) {
                switch (msg) {
                    case MiniFsm.EVENT_ENTRY:
                        mainFsm.setTick(10L);
                        break;
                    case MiniFsm.EVENT_EXIT:
                        mainFsm.cancelTimeout();
                        mainFsm.cancelTick();
                        // Clearing connectThread on exit makes a thread still connecting close its
                        // socket instead of posting it.
                        synchronized (LOCK) {
                            connectThread = null;
                        }
                        break;
                    case MiniFsm.EVENT_TICK0:
                        notifyProgress(IDzPrinter.GeneralProgress.Timeout, currentDevice);
                        mainFsm.enter(33554432);
                        return 1;
                    case MiniFsm.EVENT_TICK1: {
                        // The blocking connect runs on its own thread, and the worker waits up to
                        // 30 s for the 8388608 that the thread posts.
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothSocket socket = null;
                                String address;
                                synchronized (BluetoothPrinter.this.LOCK) {
                                    IDzPrinter.PrinterAddress device = BluetoothPrinter.this.currentDevice;
                                    if (device != null) {
                                        address = device.macAddress;
                                    } else {
                                        address = null;
                                    }
                                }
                                BluetoothDevice bluetoothDevice;
                                if (address != null) {
                                    bluetoothDevice = BluetoothUtils.getRemoteDeviceByAddress(address);
                                } else {
                                    bluetoothDevice = null;
                                }
                                if (bluetoothDevice != null) {
                                    try {
                                        // A short pause, then a check under LOCK that no newer
                                        // attempt or state exit has replaced this thread.
                                        Thread.sleep(10L);
                                    } catch (InterruptedException e) {}
                                    synchronized (BluetoothPrinter.this.LOCK) {
                                        if (BluetoothPrinter.this.connectThread != Thread.currentThread()) {
                                            return;
                                        }
                                    }
                                    BluetoothSocket candidate = null;
                                    try {
                                        candidate = bluetoothDevice.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid);
                                        candidate.connect();
                                        socket = candidate;
                                    } catch (Throwable e) {
                                        if (candidate != null) {
                                            BluetoothUtils.closeSocket(candidate);
                                        }
                                    }
                                }
                                // A failed connect still posts 8388608 with a null socket; no
                                // branch here takes null, so the 30 s timeout sends the state to
                                // reconnect.
                                synchronized (BluetoothPrinter.this.LOCK) {
                                    if (BluetoothPrinter.this.connectThread == Thread.currentThread()) {
                                        BluetoothPrinter.this.sendMessage(8388608, socket);
                                    } else if (socket != null) {
                                        BluetoothUtils.closeSocket(socket);
                                    }
                                }
                            }
                        });
                        synchronized (LOCK) {
                            connectThread = thread;
                        }
                        thread.start();
                        mainFsm.setTimeout(30000L);
                        return 1;
                    }
                    default:
                        break;
                }
            } else if (info instanceof BluetoothSocket) {
                try {
                    // BluetoothDataChannel's constructor may throw IOException, which clears the
                    // channel and goes to the reconnect state.
                    DataChannel chan = channel = new BluetoothDataChannel((BluetoothSocket) info) {
                        @Override
                        public void onReceive(Packet packet) {
                            BluetoothPrinter.this.onChannelData(this, packet);
                        }

                        @Override
                        public void onError(String message) {
                            BluetoothPrinter.this.onChannelError(this, message);
                        }

                        @Override
                        public void onStateChanged(IDzPrinter.PrinterState newState) {
                            BluetoothPrinter.this.onChannelStateChanged(this, getAddress(), newState);
                        }
                    };
                    chan.setPackageListener(getPackageListener());
                    mainFsm.enter(270532608);
                } catch (IOException e) {
                    e.printStackTrace();
                    channel = null;
                    mainFsm.enter(33554432);
                }
                return 1;
            }
            return 0;
        }
        mainFsm.setTimeout(30000L);
        return 1;
    }

    /**
     * Hook for a PackageReader listener that every new channel receives before the handshake; null
     * here.
     */
    protected PackageReader.PackageListener getPackageListener() {
        return null;
    }

    /**
     * Opens USB on the first tick after entry; failure goes to disconnected, not to reconnect.
     */
    protected int onUsbConnectMessage(int state, int msg, int param, Object info) {
        switch (msg) {
            case MiniFsm.EVENT_ENTRY:
                mainFsm.setTick(10L);
                break;
            case MiniFsm.EVENT_EXIT:
                mainFsm.cancelTick();
                break;
            case MiniFsm.EVENT_TICK1:
                if (connectUsb()) {
                    DataChannel chan = channel;
                    chan.setPackageListener(getPackageListener());
                    mainFsm.enter(270532608);
                } else {
                    notifyProgress(IDzPrinter.GeneralProgress.Failed, currentDevice);
                    mainFsm.enter(16777216);
                }
                return 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * Keeps only printer devices with a known address type, drops LE ones when the phone lacks LE,
     * and fills a missing name through withResolvedName.
     */
    protected PrinterInfoProvider.PrinterAddress createDiscoveryResult(BluetoothDevice device, Integer rssi) {
        if (!BluetoothUtils.isPrinterDevice(device)) {
            return null;
        }
        IDzPrinter.AddressType type = BluetoothUtils.getAddressType(device);
        if (type == null) {
            return null;
        }
        if (type == IDzPrinter.AddressType.BLE && !DzApplication.hasBluetoothLe()) {
            return null;
        }
        String address = BluetoothUtils.getDeviceAddress(device);
        IDzPrinter.PrinterAddress printer = withResolvedName(new IDzPrinter.PrinterAddress(device.getName(), address, type));
        if (printer == null) {
            return null;
        }
        return new PrinterInfoProvider.PrinterAddress(printer, type, rssi);
    }

    /**
     * Re-reads printer parameters for refreshParams or after a setting change and commits them
     * when the batch's closing 119 reply arrives.
     */
    protected int onRefreshParamMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            if (msg != 512) {
                if (msg != 268435456) {
                    switch (msg) {
                        case MiniFsm.EVENT_ENTRY:
                            synchronized (LOCK) {
                                workingParams = currentParams.clone();
                            }
                            // Printers with a nonzero subtype get only the 120 query; others get
                            // every query group (127) when Packet.isDefaultMarker(), or the info
                            // group alone (1) otherwise.
                            if (printerOptions.subtype != 0) {
                                if (!sendInitCommands(0)) {
                                    mainFsm.enter(536936448);
                                    return 1;
                                }
                            } else if (!sendInitCommands(Packet.isDefaultMarker() ? 127 : 1)) {
                                mainFsm.enter(536936448);
                                return 1;
                            }
                            // The state holds Working and a wake lock for the duration; exit
                            // schedules the wake-lock release.
                            setPrinterState(IDzPrinter.PrinterState.Working);
                            acquireWakeLock();
                            mainFsm.setTimeout(5000L);
                            return 0;
                        case MiniFsm.EVENT_EXIT:
                            scheduleWakeLockRelease();
                            mainFsm.cancelTimeout();
                            return 0;
                        // A timeout returns to idle without committing the partial answers.
                        case MiniFsm.EVENT_TICK0:
                            mainFsm.enter(536936448);
                            return 1;
                        default:
                            return 0;
                    }
                }
                // The 119 reply closes the batch, so the collected values are committed.
                applyPendingParams();
                mainFsm.enter(536936448);
            }
            return 1;
        }
        // A cancel carrying bit 0x200 (refresh) aborts back to idle; a second refresh request
        // during one is absorbed.
        if ((param & 0x200) != 0) {
            mainFsm.enter(536936448);
            return 1;
        }
        return 0;
    }

    /**
     * Works from an address already in use or one whose name can be resolved; names that fail the
     * printer check are dropped.
     */
    protected PrinterInfoProvider.PrinterAddress createDiscoveryResultByAddress(String address, Integer rssi) {
        IDzPrinter.PrinterAddress printer = deviceFromAddress(address);
        if (printer == null) {
            return null;
        }
        if (!BluetoothUtils.isPrinterName(printer.shownName)) {
            return null;
        }
        if (printer.addressType == IDzPrinter.AddressType.BLE && !DzApplication.hasBluetoothLe()) {
            return null;
        }
        return new PrinterInfoProvider.PrinterAddress(printer, printer.addressType, rssi);
    }

    /**
     * The resting state of an open link: it replays parked requests, sends the handshake query,
     * handles USB hand-over and moves to background when the app is hidden.
     */
    protected int onConnectedIdleMessage(int state, int msg, int param, Object info) {
        switch (msg) {
            case 4:
                // A connect to the printer already in use re-checks status and ends as Connected2.
                // A different printer disconnects first, and the request is parked (2) to run once
                // disconnected.
                if (info instanceof ConnectRequest) {
                    ConnectRequest request = (ConnectRequest) info;
                    IDzPrinter.PrinterAddress device = getCurrentDevice();
                    if (device != null) {
                        if (device.equals(request.getDevice())) {
                            this.mainFsm.enter(537919744, msg);
                            return 3;
                        }
                        this.mainFsm.enter(16777216);
                        return 2;
                    }
                }
                return 4;
            // A USB printer granted permission while a Bluetooth one is connected: the Bluetooth
            // address is kept in pendingDevice for the disconnected state to reconnect later, and
            // USB is connected silently.
            case 8388608:
                if (info instanceof UsbDevice) {
                    if (!IDzPrinter.PrinterAddress.isUsb(getCurrentDevice())) {
                        pendingDevice = getCurrentDevice().clone();
                        connect(new IDzPrinter.PrinterAddress((UsbDevice) info), noopCallback);
                    }
                    return 1;
                }
                break;
            case 268435456:
                applyPendingParams();
                return 1;
            case MiniFsm.EVENT_TICK1:
                // Every 2 s, parked messages are replayed; with none, control falls through to the
                // background check.
                this.mainFsm.setTick(2000L);
                if (sendPendingMessages(65535, true) > 0) {
                    return 1;
                }
                // fall through
            case 805306368:
                // 应用在后台时延迟断开打印机
                if (autoDisconnectDelay > 0 && DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                    // After autoDisconnectDelay ms the visibility is checked again; if the app is
                    // still hidden, the machine enters the background state, which closes the
                    // channel, and bondFsm work is cancelled.
                    postRunnableDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                                BluetoothPrinter.this.mainFsm.enter(537001984);
                                BluetoothPrinter.this.bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                            }
                        }
                    }, autoDisconnectDelay);
                }
                return 1;
            case MiniFsm.EVENT_ENTRY:
                setPrinterState(IDzPrinter.PrinterState.Connected);
                // tick is the 2 s replay loop; tick2 fires first, after 500 ms.
                this.mainFsm.setTick(2000L);
                this.mainFsm.setTick2(500L);
                break;
            case MiniFsm.EVENT_EXIT:
                this.mainFsm.cancelTick();
                this.mainFsm.cancelTick2();
                break;
            // While waitingForHandshake is set, this event sends query 132 (0x80 | 4: the status
            // group inside a firmware-dependent wrapper) and re-arms tick2 for 5 s.
            case 2130706677:
                if (waitingForHandshake) {
                    sendInitCommands(132);
                    this.mainFsm.setTick2(5000L);
                }
                return 1;
            default:
                // Request messages (only bits 8 to 15, such as 256 print or 2048 send) first run a
                // status query and are parked until it ends.
                if ((0xff00 & msg) == msg) {
                    this.mainFsm.enter(537919744, msg);
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * Reads identity and checks the reported sub-group against locateRegex before the connection
     * counts as established.
     */
    protected int onLocateCheckMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    // Clears the new-package flag and snapshots the parameters before querying.
                    Packet.newPackageMode = false;
                    synchronized (LOCK) {
                        workingParams = currentParams.clone();
                    }
                    mainFsm.setTimeout(6000L);
                    mainFsm.setTick(1L);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    break;
                case MiniFsm.EVENT_TICK0:
                    mainFsm.enter(16777216);
                    return 1;
                case MiniFsm.EVENT_TICK1:
                    // Sends the info query (flag 1) every 1.3 s until its closing 119 reply
                    // arrives or 6 s pass.
                    if (sendInitCommands(1)) {
                        mainFsm.setTick(1300L);
                    } else {
                        mainFsm.enter(16777216);
                    }
                    return 1;
                default:
                    break;
            }
            return 0;
        }
        // A sub-group of 0 means none was reported, so the check is skipped. With the default
        // regex, sub-group 0x41 becomes "A" and matches.
        if (supportLocateCheck) {
            int locate = workingParams.printerSubGroup;
            if (locate != 0) {
                String text = String.valueOf((char) locate);
                if (Pattern.compile(locateRegex).matcher(text).matches()) {
                    // With the default packet marker, the fuller check in onCheckingMessage
                    // follows; otherwise connecting is done here.
                    if (Packet.isDefaultMarker()) {
                        mainFsm.enter(273678336);
                        return 1;
                    }
                    applyPendingParams();
                    notifyProgress(IDzPrinter.GeneralProgress.Success, currentDevice);
                    // enterWithoutChannel keeps the link open while the machine leaves the
                    // connecting states.
                    enterWithoutChannel(536936448);
                    return 1;
                }
                // 打印机位置错误
                onProgressInfo(IDzPrinter.ProgressInfo.DeviceLocateWrong, getCurrentDevice());
                mainFsm.enter(16777216);
                return 1;
            }
        }
        if (Packet.isDefaultMarker()) {
            mainFsm.enter(273678336);
        } else {
            applyPendingParams();
            notifyProgress(IDzPrinter.GeneralProgress.Success, currentDevice);
            enterWithoutChannel(536936448);
        }
        return 1;
    }

    /**
     * Sends query 110 (groups 2, 4 and 8 in the wrapper) and commits the values on the 119 reply.
     * A timeout or failed send still finishes connecting with what is known.
     */
    protected int onCheckingMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    mainFsm.setTimeout(6000L);
                    mainFsm.setTick(1L);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    break;
                case MiniFsm.EVENT_TICK0:
                    applyPendingParams();
                    mainFsm.enterWith(536936448, Boolean.TRUE);
                    return 1;
                case MiniFsm.EVENT_TICK1:
                    if (!sendInitCommands(110)) {
                        mainFsm.enterWith(536936448, Boolean.TRUE);
                    }
                    return 1;
                default:
                    break;
            }
            return 0;
        }
        applyPendingParams();
        notifyProgress(IDzPrinter.GeneralProgress.Success, currentDevice);
        // Firmware 20220215 or later also gets the flag-16 packet (command 64) before idle is
        // entered.
        if (StringUtils.compareVersions(currentParams.softwareVersion, "20220215") >= 0) {
            sendInitCommands(16);
        }
        enterWithoutChannel(536936448);
        return 1;
    }

    /**
     * Used for subtype 16: sends only the 120 query, then lets PrinterOptions decide whether the
     * connection proceeds.
     */
    protected int onOptionsCheckMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    synchronized (LOCK) {
                        workingParams = currentParams.clone();
                    }
                    mainFsm.setTimeout(6000L);
                    mainFsm.setTick(1L);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    break;
                case MiniFsm.EVENT_TICK0:
                    mainFsm.enter(16777216);
                    return 1;
                case MiniFsm.EVENT_TICK1:
                    if (sendInitCommands(0)) {
                        mainFsm.setTick(1300L);
                    } else {
                        mainFsm.enter(16777216);
                    }
                    return 1;
                default:
                    break;
            }
            return 0;
        }
        // Disabled options end the connection, subtype 0 continues to the locate check, and other
        // subtypes are connected with the values they have.
        if (!printerOptions.isEnabled()) {
            mainFsm.enter(16777216);
        } else if (printerOptions.subtype == 0) {
            mainFsm.enter(272629760);
        } else {
            applyPendingParams();
            notifyProgress(IDzPrinter.GeneralProgress.Success, currentDevice);
            enterWithoutChannel(536936448);
        }
        return 1;
    }

    protected IDzPrinter.PrinterAddress getCurrentDevice() {
        synchronized (LOCK) {
            return currentDevice;
        }
    }

    /**
     * Picks the packet framing by printer subtype. Subtype 303 skips queries and builds parameters
     * from options. Subtype 16 uses the new start char and the options check. With
     * supportOldPackage, the old char is tried and a -128 probe sent; otherwise the new char leads
     * straight to the locate check.
     */
    protected int onHandshakeMessage(int state, int msg, int param, Object info) {
        if (msg != 536870912) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    mainFsm.setTimeout(6000L);
                    mainFsm.setTick(1L);
                    // A fresh link has no page key known and no buffer budget.
                    receivedPageKey = -1;
                    writeBudget = 0;
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    break;
                case MiniFsm.EVENT_TICK0:
                    mainFsm.enter(16777216);
                    return 1;
                case MiniFsm.EVENT_TICK1: {
                    short subtype = printerOptions.subtype;
                    if (subtype == 303) {
                        initPrinterParams();
                        mainFsm.enterWith(536936448, Boolean.TRUE);
                    } else if (subtype == 16) {
                        Packet.useNewStartChar();
                        Packet.newPackageMode = true;
                        mainFsm.enter(271581184);
                    } else if (supportOldPackage) {
                        Packet.useOldStartChar();
                        Packet.newPackageMode = false;
                        if (!sendSingleCommand((byte) -128)) {
                            mainFsm.enter(16777216);
                        }
                    } else {
                        Packet.useNewStartChar();
                        Packet.newPackageMode = false;
                        mainFsm.enter(272629760);
                    }
                    return 1;
                }
                default:
                    break;
            }
        } else if (receivedPacket.command == -128) {
            mainFsm.enter(272629760);
            return 1;
        }
        return 0;
    }

    /**
     * Handles cancel, disconnect and link loss while a print runs, and drops all job state on
     * exit.
     */
    protected int onPrintingMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            // Disconnect (8) or adapter turning off (3145728) cancels the job, and failPrint then
            // enters disconnected.
            if (msg == 8 || msg == 3145728) {
                failPrint(IDzPrinter.PrintFailReason.Cancelled, msg);
                return 1;
            }
            // Loss of the current device's link fails the job, and failPrint enters reconnect.
            if (msg == 9437184) {
                if (isCurrentDevice(info)) {
                    failPrint(IDzPrinter.PrintFailReason.Other, msg);
                }
                return 1;
            }
            switch (msg) {
                case 2130706673: {
                    // Marks the printer as Printing and holds the wake lock while the job runs.
                    setPrinterState(IDzPrinter.PrinterState.Printing);
                    acquireWakeLock();
                    byte retries = this.retryCount;
                    if (retries >= 2 && retries < 99) {
                        this.retryCount = (byte) (retries + 1);
                    }
                    byte[] key = expectedKey;
                    if (key != null && (key[0] != 0 || key[1] != 0 || key[2] != 0 || key[3] != 0)
                            && (currentParams.deviceVersion.equals("2.4")
                            || currentParams.deviceVersion.equals("2.5")
                            || StringUtils.nullToEmpty(currentParams.deviceName).startsWith("MP58L-")
                            || currentParams.deviceName.indexOf("-2018") > 0 && (SystemClock.uptimeMillis() & 0x10L) <= 7L
                            || currentParams.deviceAddress.startsWith("66:1") && (7L & SystemClock.uptimeMillis()) <= 2L
                            || this.retryCount > 20)) {
                        failPrint(IDzPrinter.PrintFailReason.Cancelled, 8);
                    }
                    break;
                }
                case MiniFsm.EVENT_EXIT:
                    notifyProgress(IDzPrinter.GeneralProgress.Failed, currentPrintJob);
                    // Exit reports Failed, which reaches the callback only if no final progress
                    // was sent, and schedules the wake-lock release.
                    scheduleWakeLockRelease();
                    printBundle = null;
                    printData = null;
                    currentPrintJob = null;
                    dataPackage = null;
                    copyCount = 0;
                    break;
                default:
                    break;
            }
        } else if ((param & 0x100) != 0) {
            failPrint(IDzPrinter.PrintFailReason.Cancelled, msg);
            return 1;
        }
        return 0;
    }

    /**
     * Same role as onPrintingMessage for raw packet sends started by sendPackets or sendBytes.
     */
    protected int onSendingMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            if (msg == 8 || msg == 3145728) {
                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
                notifyProgress(progress, dataPackage);
                onSendDataProgress(dataPackage, progress);
                mainFsm.enter(16777216);
                return 1;
            }
            // Link loss reports Failed only when it concerns the current device, but always enters
            // reconnect.
            if (msg == 9437184) {
                if (isCurrentDevice(info)) {
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                    notifyProgress(progress, dataPackage);
                    onSendDataProgress(dataPackage, progress);
                }
                mainFsm.enter(33554432);
                return 1;
            }
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    setPrinterState(IDzPrinter.PrinterState.Working);
                    acquireWakeLock();
                    // Takes the request's callback and wraps the packet list in a reader that
                    // writePackage consumes chunk by chunk.
                    if (info instanceof SendRequest) {
                        SendRequest request = (SendRequest) info;
                        callback = request.callback;
                        dataPackage = new PacketBuffer.PacketBufferReader(request.getData());
                        break;
                    }
                    dataPackage = null;
                    break;
                case MiniFsm.EVENT_EXIT:
                    notifyProgress(IDzPrinter.GeneralProgress.Failed, dataPackage);
                    scheduleWakeLockRelease();
                    dataPackage = null;
                    break;
                default:
                    break;
            }
        } else if ((param & 0x800) != 0) {
            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
            notifyProgress(progress, dataPackage);
            onSendDataProgress(dataPackage, progress);
            mainFsm.enter(536936448);
            return 1;
        }
        return 0;
    }

    /**
     * The name is resolved through getOrCreateDevice, and the address type defaults to SPP when
     * the address is new.
     */
    protected IDzPrinter.PrinterAddress deviceFromAddress(String address) {
        return getOrCreateDevice(null, address);
    }

    /**
     * Reports cancel, link loss and completion of a parameter setting through onSetParamProgress;
     * a 268435456 reply counts as success and moves to the refresh state to read the values back.
     */
    protected int onSettingMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            if (msg == 8 || msg == 3145728) {
                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
                notifyProgress(progress, paramBundle);
                onSetParamProgress(currentDevice, progress);
                mainFsm.enter(16777216);
                return 1;
            }
            if (msg == 9437184) {
                if (isCurrentDevice(info)) {
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Failed;
                    notifyProgress(progress, paramBundle);
                    onSetParamProgress(currentDevice, progress);
                }
                mainFsm.enter(33554432);
                return 1;
            }
            if (msg == 268435456) {
                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Success;
                notifyProgress(progress, paramBundle);
                onSetParamProgress(currentDevice, progress);
                mainFsm.enter(539033600);
                return 1;
            }
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    mainFsm.enter(536936448);
                    break;
                case MiniFsm.EVENT_EXIT:
                    notifyProgress(IDzPrinter.GeneralProgress.Failed, paramBundle);
                    scheduleWakeLockRelease();
                    mainFsm.cancelTimeout();
                    paramBundle = null;
                    break;
                case MiniFsm.EVENT_TICK0: {
                    IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Timeout;
                    notifyProgress(progress, paramBundle);
                    onSetParamProgress(currentDevice, progress);
                    mainFsm.enter(536936448);
                    return 1;
                }
                default:
                    break;
            }
        } else {
            // While setting, a cancel first tells the cancelled request's own callback.
            if (info instanceof Request) {
                Request request = (Request) info;
                IDzPrinter.ProgressListener requestCallback = request.callback;
                if (requestCallback != null) {
                    try {
                        requestCallback.onProgress(IDzPrinter.GeneralProgress.Cancelled, request.payload);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            if ((param & 0x400) != 0) {
                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Cancelled;
                notifyProgress(progress, paramBundle);
                onSetParamProgress(currentDevice, progress);
                return 1;
            }
            // A cancelled send carried by this cancel is reported to the listener only.
            if ((param & 0x800) != 0 && info instanceof SendRequest) {
                onSendDataProgress(dataPackage, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            }
        }
        return 0;
    }

    protected IDzPrinter.PrinterAddress getOrCreateDevice(String name, String address) {
        return getOrCreateDevice(name, address, IDzPrinter.AddressType.SPP);
    }

    /**
     * The background state keeps the address but has no channel: entry closes it and reports
     * Disconnected. Coming back to the foreground, or any request, reconnects, and connect or
     * reconnect messages go to disconnected and are parked.
     */
    protected int onBackgroundMessage(int state, int msg, int param, Object info) {
        if (msg != 4 && msg != 16) {
            if (msg != 8388608) {
                if (msg == 9437184) {
                    // Only the detach of the USB printer in use drops to disconnected; other
                    // detaches are ignored.
                    if (info instanceof UsbDevice && isCurrentDevice(info)) {
                        this.mainFsm.enter(16777216);
                    }
                    return 1;
                }
                if (msg == 805306368) {
                    if (DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                        this.mainFsm.enter(16777216);
                        reconnect();
                    }
                    return 1;
                }
                if (msg != MiniFsm.EVENT_ENTRY) {
                    if ((0xff00 & msg) == msg) {
                        this.mainFsm.enter(16777216);
                        reconnect();
                        return 2;
                    }
                } else {
                    closeChannel();
                    setPrinterState(IDzPrinter.PrinterState.Disconnected);
                }
            } else if (info instanceof UsbDevice) {
                if (!IDzPrinter.PrinterAddress.isUsb(getCurrentDevice())) {
                    pendingDevice = getCurrentDevice().clone();
                    connect(new IDzPrinter.PrinterAddress((UsbDevice) info), noopCallback);
                }
                return 1;
            }
            return 0;
        }
        this.mainFsm.enter(16777216);
        return 2;
    }

    /**
     * Returns the existing currentDevice or connectedDevice object for a matching address, which
     * keeps names already known; otherwise it builds one with the given type and resolves its
     * name.
     */
    protected IDzPrinter.PrinterAddress getOrCreateDevice(String name, String address, IDzPrinter.AddressType type) {
        synchronized (LOCK) {
            IDzPrinter.PrinterAddress device = currentDevice;
            if (device != null && device.matchesAddress(address)) {
                return currentDevice;
            }
            IDzPrinter.PrinterAddress target = connectedDevice;
            if (target != null && target.matchesAddress(address)) {
                return connectedDevice;
            }
        }
        return withResolvedName(new IDzPrinter.PrinterAddress(name, address, type));
    }

    /**
     * Wraps every state with an open link: entry resets the counters, and exit closes the channel.
     */
    protected int onConnectedMessage(int state, int msg, int param, Object info) {
        if (msg != 4) {
            if (msg != 8) {
                // A reconnect request tears the link down and is parked (2) to run from
                // disconnected.
                if (msg == 16) {
                    mainFsm.enter(16777216);
                    return 2;
                }
                if (msg != 3145728) {
                    if (msg != 9437184) {
                        switch (msg) {
                            case MiniFsm.EVENT_ENTRY:
                                // The counters reset, the handshake query becomes pending, and the
                                // visibility handler is registered so that moving to the
                                // background can drop the link.
                                setPrinterState(IDzPrinter.PrinterState.Connected);
                                reconnectAttempts = 0;
                                retryCount = 0;
                                waitingForHandshake = true;
                                if (autoDisconnectDelay > 0) {
                                    DzApplication.registerHandler(handler);
                                }
                                break;
                            case MiniFsm.EVENT_EXIT:
                                // Leaving the connected states closes the channel, which posts
                                // 9437184 for the old address.
                                waitingForHandshake = false;
                                closeChannel();
                                break;
                            default:
                                if ((0xff00 & msg) == msg) {
                                    return 2;
                                }
                                break;
                        }
                    } else if (isCurrentDevice(info)) {
                        mainFsm.enter(33554432);
                        return 1;
                    }
                    return 0;
                }
            }
            mainFsm.enter(16777216);
        }
        return 1;
    }

    protected IDzPrinter.PrinterAddress getConnectedDevice() {
        synchronized (LOCK) {
            return connectedDevice;
        }
    }

    /**
     * Wraps the connect and handshake states: it reports progress, re-targets a repeated connect
     * and stops on cancel or link loss.
     */
    protected int onConnectingMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            if (msg != 4) {
                if (msg != 8 && msg != 3145728) {
                    if (msg != 8388608) {
                        if (msg != 9437184) {
                            switch (msg) {
                                case MiniFsm.EVENT_ENTRY:
                                    synchronized (LOCK) {
                                        // Parameters read from another address are replaced by
                                        // defaults for the current one.
                                        if (!currentDevice.matchesAddress(currentParams.deviceAddress)) {
                                            currentParams = PrinterDefaults.createConfig(currentDevice);
                                        }
                                    }
                                    // Entry param 1 (silent) skips the Connecting state and the
                                    // Start notice.
                                    if (param != 1) {
                                        setPrinterState(IDzPrinter.PrinterState.Connecting);
                                        notifyProgress(IDzPrinter.GeneralProgress.Start, currentDevice);
                                    }
                                    // A new connect attempt re-allows automatic reconnects after a
                                    // pairing request blocked them.
                                    connectAllowed = true;
                                    break;
                                case MiniFsm.EVENT_EXIT:
                                    // Exit closes the channel and reports Failed;
                                    // enterWithoutChannel hides the channel when the connection
                                    // should survive the move.
                                    closeChannel();
                                    notifyProgress(IDzPrinter.GeneralProgress.Failed, currentDevice);
                                    break;
                                default:
                                    if ((0xff00 & msg) == msg) {
                                        return 2;
                                    }
                                    // Bond-machine messages (within 0xf0000) abort to reconnect,
                                    // cancel all bondFsm work with mask 983040 (0xf0000) and are
                                    // parked.
                                    if ((msg & 0xf0000) != 0) {
                                        this.mainFsm.enter(33554432);
                                        bondFsm.dispatch(2, 983040);
                                        return 2;
                                    }
                                    break;
                            }
                        } else if (isCurrentDevice(info)) {
                            this.mainFsm.enter(33554432);
                            return 1;
                        }
                    } else if (info instanceof UsbDevice) {
                        if (!IDzPrinter.PrinterAddress.isUsb(getCurrentDevice())) {
                            pendingDevice = getCurrentDevice().clone();
                            connect(new IDzPrinter.PrinterAddress((UsbDevice) info), noopCallback);
                        }
                        return 1;
                    }
                    return 0;
                }
                this.mainFsm.enter(16777216);
                return 1;
            }
            if (info instanceof ConnectRequest) {
                ConnectRequest request = (ConnectRequest) info;
                synchronized (LOCK) {
                    // The same printer requested again: the old callback gets Success2 and the new
                    // one takes over, with Connecting and Start reported again.
                    if (currentDevice.equals(request.getDevice())) {
                        notifyProgress(IDzPrinter.GeneralProgress.Success2, currentDevice);
                        callback = request.callback;
                        setPrinterState(IDzPrinter.PrinterState.Connecting);
                        notifyProgress(IDzPrinter.GeneralProgress.Start, currentDevice);
                        return 3;
                    }
                }
                this.mainFsm.enter(33554432);
                return 2;
            }
            return 4;
        }
        // Cancel bits 0x14 (connect 4 and reconnect 16) abort the attempt.
        if ((param & 0x14) != 0) {
            this.mainFsm.enter(16777216);
            notifyProgress(IDzPrinter.GeneralProgress.Cancelled, currentDevice);
        }
        return 1;
    }

    /**
     * The resting state with no target: it starts connects, fails requests that need a link and
     * replays parked messages once after entry.
     */
    protected int onDisconnectedMessage(int state, int msg, int param, Object info) {
        // Any Request that arrives here has its callback told Failed before the per-message
        // handling below.
        if (info instanceof Request) {
            Request request = (Request) info;
            IDzPrinter.ProgressListener requestCallback = request.callback;
            if (requestCallback != null) {
                try {
                    requestCallback.onProgress(IDzPrinter.GeneralProgress.Failed, request.payload);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        if (msg != 4 && msg != 16) {
            if (msg != 256) {
                if (msg != 1024) {
                    if (msg != 2048) {
                        if (msg != 8388608) {
                            if (msg == MiniFsm.EVENT_TICK1) {
                                // Runs once, 10 ms after entry: parked messages are replayed, and
                                // with none the Bluetooth printer saved before a USB switch is
                                // reconnected.
                                if (sendPendingMessages(65535, true) <= 0) {
                                    IDzPrinter.PrinterAddress device = pendingDevice;
                                    if (device != null) {
                                        connect(device);
                                        pendingDevice = null;
                                    }
                                }
                                return 1;
                            }
                            switch (msg) {
                                case MiniFsm.EVENT_ENTRY:
                                    // Entry forgets the current device, the callbacks and the
                                    // manufacturer info, but keeps connectedDevice for
                                    // reconnect().
                                    DzApplication.stateNotifier.removeHandler(handler);
                                    setPrinterState(IDzPrinter.PrinterState.Disconnected);
                                    callback = null;
                                    pendingCallback = null;
                                    currentDevice = null;
                                    reconnectAttempts = 0;
                                    manuInfo = null;
                                    mainFsm.setTick(10L);
                                    break;
                                case MiniFsm.EVENT_EXIT:
                                    mainFsm.cancelTick();
                                    break;
                                default:
                                    break;
                            }
                        } else if (info instanceof UsbDevice) {
                            // A USB printer granted permission while disconnected is connected
                            // immediately.
                            connect(new IDzPrinter.PrinterAddress((UsbDevice) info));
                            return 1;
                        }
                        return 0;
                    }
                    if (info instanceof SendRequest) {
                        // A send request while disconnected is reported Failed to the listener, as
                        // print and setting requests are above.
                        onSendDataProgress(dataPackage, IDzPrinter.GeneralProgress.Failed);
                    }
                    return 4;
                }
                IDzPrinter.PrinterAddress device = currentDevice;
                if (device != null) {
                    onSetParamProgress(device, IDzPrinter.GeneralProgress.Failed);
                }
                return 4;
            }
            IDzPrinter.PrinterAddress device = currentDevice;
            if (device != null && info instanceof PrintRequest) {
                PrintRequest request = (PrintRequest) info;
                onPrintProgress(device, new IDzPrinter.PrintData(request.payload, request.bundle), IDzPrinter.PrintProgress.Failed,
                        IDzPrinter.PrintFailReason.Other);
            }
            return 4;
        }
        // connect (4) or reconnect (16) starts here; only a reconnect with arg1 set is silent.
        if (info instanceof ConnectRequest) {
            startConnect((ConnectRequest) info, msg == 16 && param != 0 ? 1 : 0);
            return 3;
        }
        return 4;
    }

    /**
     * Waits between automatic retries of connectedDevice, and answers requests by retrying at
     * once.
     */
    protected int onReconnectMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            if (msg != 4) {
                if (msg == 8) {
                    this.mainFsm.enter(16777216);
                    return 3;
                }
                if (msg != 16) {
                    if (msg != 3145728) {
                        if (msg != 8388608) {
                            if (msg != MiniFsm.EVENT_TICK1) {
                                switch (msg) {
                                    case MiniFsm.EVENT_ENTRY: {
                                        // Screen events are registered here, presumably so a
                                        // wake-up can trigger a retry; the receiver itself is
                                        // unshown.
                                        DzApplication.registerScreenReceiver();
                                        // After a pairing request, automatic retries stay off
                                        // until the next explicit connect.
                                        if (!connectAllowed) {
                                            setPrinterState(IDzPrinter.PrinterState.Disconnected);
                                            return 0;
                                        }
                                        if (reconnectAttempts == 0) {
                                            setPrinterState(IDzPrinter.PrinterState.Disconnected);
                                        }
                                        // With requests parked (mask 65280 = 0xFF00), one retry
                                        // after 500 ms is tried; on the next entry they are
                                        // cancelled with Timeout so callers do not wait through
                                        // the long back-off.
                                        if (hasPendingMessage(65280)) {
                                            if (reconnectAttempts < 1) {
                                                this.mainFsm.setTick(500L);
                                                reconnectAttempts++;
                                                return 0;
                                            }
                                            cancelPendingMessages(65280, IDzPrinter.GeneralProgress.Timeout);
                                            this.mainFsm.setTick(500L);
                                            reconnectAttempts = 0;
                                            return 0;
                                        }
                                        // Back-off: attempts 0 to 4 wait 2, 5, 11, 23 and 47 s;
                                        // after that no tick is set, and the state waits for an
                                        // explicit request.
                                        int attempts = reconnectAttempts;
                                        if (attempts < reconnectDelays.length) {
                                            LOG.verboseFormat("", "Pending reconnect %d", attempts);
                                            this.mainFsm.setTick(reconnectDelays[reconnectAttempts] * 1000L);
                                            reconnectAttempts++;
                                        }
                                        return 0;
                                    }
                                    case MiniFsm.EVENT_EXIT:
                                        this.mainFsm.cancelTick();
                                        return 0;
                                    default:
                                        if ((0xff00 & msg) == msg) {
                                            // A request while reconnecting triggers an immediate
                                            // reconnect to connectedDevice and is parked; if that
                                            // cannot start, its callback and the listener get
                                            // Failed.
                                            synchronized (LOCK) {
                                                if (connectedDevice != null && reconnect()) {
                                                    return 2;
                                                }
                                            }
                                            IDzPrinter.PrinterAddress device = getCurrentDevice();
                                            if (device != null) {
                                                if (info instanceof Request) {
                                                    Request request = (Request) info;
                                                    IDzPrinter.ProgressListener requestCallback = request.callback;
                                                    if (requestCallback != null) {
                                                        try {
                                                            requestCallback.onProgress(IDzPrinter.GeneralProgress.Failed, request.payload);
                                                        } catch (Throwable e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                                if (msg != 256) {
                                                    if (msg != 1024) {
                                                        if (msg == 2048 && info instanceof SendRequest) {
                                                            onSendDataProgress(dataPackage, IDzPrinter.GeneralProgress.Failed);
                                                        }
                                                    } else {
                                                        onSetParamProgress(device, IDzPrinter.GeneralProgress.Failed);
                                                    }
                                                } else if (info instanceof PrintRequest) {
                                                    PrintRequest request = (PrintRequest) info;
                                                    onPrintProgress(device, new IDzPrinter.PrintData(request.payload, request.bundle),
                                                            IDzPrinter.PrintProgress.Failed,
                                                            IDzPrinter.PrintFailReason.Other);
                                                }
                                            }
                                            return 4;
                                        }
                                        return 0;
                                }
                            }
                            // On the retry tick, USB links are not retried. Bluetooth retries
                            // silently only when bondFsm is not discovering, the adapter is on and
                            // not discovering, and the app is visible; otherwise it checks again
                            // in 500 ms.
                            if (IDzPrinter.PrinterAddress.isUsb(getConnectedDevice())) {
                                this.mainFsm.enter(16777216);
                            } else if (!bondFsm.isInState(134217728) && BluetoothUtils.isAdapterEnabled()
                                    && !BluetoothAdapter.getDefaultAdapter().isDiscovering()
                                    && DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                                reconnect(noopCallback);
                            } else {
                                this.mainFsm.setTick(500L);
                            }
                            return 1;
                        }
                        // USB attached while waiting: the Bluetooth target goes into pendingDevice
                        // and USB is connected.
                        if (info instanceof UsbDevice) {
                            IDzPrinter.PrinterAddress device = getConnectedDevice();
                            if (device != null) {
                                pendingDevice = device.clone();
                            }
                            connect(new IDzPrinter.PrinterAddress((UsbDevice) info), noopCallback);
                            return 1;
                        }
                        return 0;
                    }
                    this.mainFsm.enter(16777216);
                    return 3;
                }
            }
            if (info instanceof ConnectRequest) {
                startConnect((ConnectRequest) info, msg == 16 && param != 0 ? 1 : 0);
                return 3;
            }
            return 4;
        }
        // A cancel with bits 0x14 stops retrying.
        if ((param & 0x14) != 0) {
            this.mainFsm.enter(16777216);
            return 3;
        }
        return 0;
    }

    /**
     * Searches newest to oldest and stops at the first message whose code shares a bit with mask.
     */
    protected boolean hasPendingMessage(int mask) {
        ArrayList<Message> list = pendingMessages;
        if (list == null) {
            return false;
        }
        for (int i = list.size() - 1; i >= 0; i--) {
            if ((pendingMessages.get(i).what & mask) != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called with (message, arg1, obj) before every mainFsm dispatch, so state holds the message
     * code and msg its argument. A cancel (2) cancels parked messages in its mask and passes bond
     * bits on to bondFsm, and bond-family codes are forwarded too. It returns 0, so mainFsm still
     * dispatches the message as well.
     */
    protected int onMainFsmPreDispatch(int state, int msg, Object info) {
        if (state != 2) {
            if ((state & 0xf0000) == state) {
                bondFsm.dispatch(state, msg, info);
            }
        } else {
            cancelPendingMessages(msg, IDzPrinter.GeneralProgress.Cancelled);
            if ((msg & 0xf0000) != 0) {
                bondFsm.dispatch(state, msg, info);
            }
        }
        return 0;
    }

    /**
     * Subtype 303 printers are not queried. Parameters come from PrinterOptions, with fixed counts
     * of 10, and software flags are bits 0x700 of the option flags; for example, flags 0x0523 give
     * softwareFlags 0x0500.
     */
    protected void initPrinterParams() {
        PrinterInfoProvider.PrinterParam params;
        synchronized (LOCK) {
            params = currentParams.clone();
            workingParams = params;
        }
        BluetoothUtils.PrinterOptions options = printerOptions;
        int flags = params.attributeFlags = options.flags;
        params.printerDPI = options.dpi;
        params.printerWidth = options.width;
        params.darknessCount = 10;
        params.darknessMinSuggested = 0;
        params.speedCount = 10;
        params.softwareFlags = flags & 0x700;
    }

    /**
     * Reports Failed and routes by cause: disconnect or adapter off goes to disconnected, link
     * loss (9437184) to reconnect, and anything else to idle with the link kept.
     */
    protected void failPrint(IDzPrinter.PrintFailReason reason, int msg) {
        notifyProgress(IDzPrinter.GeneralProgress.Failed, currentPrintJob);
        onPrintProgress(currentDevice, currentPrintJob, IDzPrinter.PrintProgress.Failed, reason);
        if (msg != 8 && msg != 3145728) {
            if (msg != 9437184) {
                mainFsm.enter(536936448);
                return;
            }
            mainFsm.enter(33554432);
            return;
        }
        mainFsm.enter(16777216);
    }

    // 断开打印机连接的请求。
    @Override
    public void disconnect() {
        // Does nothing before init or after fini.
        if (!isValid()) {
            return;
        }
        LOG.verbose("DzPrinter.disconnect()");
        // 65300 = 0xFF14 cancels queued connect (4), reconnect (16) and every request message from
        // 0x100 to 0x8000 before the disconnect (8) is posted.
        cancel(65300);
        sendMessage(8);
    }

    /**
     * When the channel reports hasAttributeFlag for the current parameters, the ack states skip
     * waiting for buffer reports.
     */
    protected boolean canWriteParams() {
        DataChannel chan = channel;
        if (chan != null) {
            PrinterInfoProvider.PrinterParam params = currentParams;
            if (params != null) {
                return chan.hasAttributeFlag(params);
            }
        }
        return false;
    }

    /**
     * Codes up to 11, including negative bytes, are not errors and return false. Codes of 12 and
     * above fail the job with the matching reason, unknown ones as Other, and return true.
     */
    protected boolean handlePrintError(byte code) {
        if (code <= 11) {
            return false;
        }
        IDzPrinter.PrintFailReason reason;
        switch (code) {
            case Command.DZIP_JOBCANCELED:
                reason = IDzPrinter.PrintFailReason.Cancelled;
                break;
            case Command.DZIP_ENVNOTREADY:
                reason = IDzPrinter.PrintFailReason.EnvNotReady;
                break;
            case Command.DZIP_VOLTOOLOW:
                reason = IDzPrinter.PrintFailReason.VolTooLow;
                break;
            case Command.DZIP_VOLTOOHIGH:
                reason = IDzPrinter.PrintFailReason.VolTooHigh;
                break;
            case Command.DZIP_TPHNOTFOUND:
                reason = IDzPrinter.PrintFailReason.TphNotFound;
                break;
            case Command.DZIP_TPHTOOHOT:
                reason = IDzPrinter.PrintFailReason.TphTooHot;
                break;
            case Command.DZIP_COVEROPENED:
                reason = IDzPrinter.PrintFailReason.CoverOpened;
                break;
            case Command.DZIP_NO_PAPER:
                reason = IDzPrinter.PrintFailReason.No_Paper;
                break;
            case Command.DZIP_RIBBONCANOPENED:
                reason = IDzPrinter.PrintFailReason.TphOpened;
                break;
            case Command.DZIP_NO_RIBBON:
                reason = IDzPrinter.PrintFailReason.No_Ribbon;
                break;
            case Command.DZIP_UNMATCHED_RIBBON:
                reason = IDzPrinter.PrintFailReason.Unmatched_Ribbon;
                break;
            case Command.DZIP_TPHTOOCOLD:
                reason = IDzPrinter.PrintFailReason.TphTooCold;
                break;
            case Command.DZIP_USEDUP_RIBBON:
                reason = IDzPrinter.PrintFailReason.Usedup_Ribbon;
                break;
            case Command.DZIP_USEDUP_RIBBON2:
                reason = IDzPrinter.PrintFailReason.Usedup_Ribbon2;
                break;
            case Command.DZIP_NO_LABEL:
                reason = IDzPrinter.PrintFailReason.No_Label;
                break;
            case Command.DZIP_UNMATCHED_LABEL:
                reason = IDzPrinter.PrintFailReason.Unmatched_Label;
                break;
            case Command.DZIP_USEDUP_LABEL:
                reason = IDzPrinter.PrintFailReason.Usedup_Label;
                break;
            case Command.DZIP_NO_RIBBON2:
                reason = IDzPrinter.PrintFailReason.No_Ribbon2;
                break;
            case Command.DZIP_UNMATCHED_RIBBON2:
                reason = IDzPrinter.PrintFailReason.Unmatched_Ribbon2;
                break;
            case Command.DZIP_LABELCANOPENED:
                reason = IDzPrinter.PrintFailReason.LabelCanOpend;
                break;
            default:
                reason = IDzPrinter.PrintFailReason.Other;
                break;
        }
        failPrint(reason, 0);
        return true;
    }

    /**
     * Returns the committed object itself; since applyPendingParams replaces it rather than
     * editing it, a held reference keeps the values it had when fetched.
     */
    @Override
    public PrinterInfoProvider.PrinterParam getParam() {
        synchronized (LOCK) {
            return currentParams;
        }
    }

    /**
     * Compares a PrinterAddress, or a UsbDevice turned into an address, with currentDevice; other
     * types, including null, never match.
     */
    protected boolean isCurrentDevice(Object info) {
        if (info instanceof IDzPrinter.PrinterAddress) {
            return ((IDzPrinter.PrinterAddress) info).equals(getCurrentDevice());
        }
        if (info instanceof UsbDevice) {
            return new IDzPrinter.PrinterAddress((UsbDevice) info).equals(getCurrentDevice());
        }
        return false;
    }

    @Override
    public PrinterManuInfo getManuInfo() {
        synchronized (LOCK) {
            return manuInfo;
        }
    }

    protected boolean isBondRequired() {
        synchronized (LOCK) {
            if (currentDevice != null) {
                return false;
            }
        }
        return false;
    }

    @Override
    public BluetoothUtils.PrinterOptions getPrinterOptions() {
        synchronized (LOCK) {
            return printerOptions;
        }
    }

    /**
     * Ignored while no device is current; the listener is told outside LOCK.
     */
    protected void setManuInfo(PrinterManuInfo info) {
        IDzPrinter.PrinterAddress device;
        synchronized (LOCK) {
            device = currentDevice;
            if (device == null) {
                return;
            }
            manuInfo = info;
        }
        onPrinterManuInfoChanged(device, info);
    }

    /**
     * Moves parked messages matching mask to the front of the worker queue. With all false, only
     * the oldest match moves. With all true, it walks from newest to oldest, so pushing each to
     * the front keeps their order: [A, B] puts B in front, then A before it. Returns the number
     * moved.
     */
    protected int sendPendingMessages(int mask, boolean all) {
        ArrayList<Message> list = pendingMessages;
        int count = 0;
        if (list == null) {
            return 0;
        }
        if (!all) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                Message message = list.get(i);
                if ((message.what & mask) != 0) {
                    pendingMessages.remove(message);
                    sendMessageAtFrontOfQueue(message);
                    count = 1;
                    break;
                }
            }
        } else {
            for (int i = list.size() - 1; i >= 0; i--) {
                Message message = pendingMessages.get(i);
                if ((message.what & mask) != 0) {
                    pendingMessages.remove(i);
                    sendMessageAtFrontOfQueue(message);
                    count++;
                }
            }
        }
        // The list is dropped when emptied, matching the null checks in every reader.
        if (pendingMessages.size() <= 0) {
            pendingMessages = null;
        }
        return count;
    }

    @Override
    public boolean print(Bitmap bitmap, Bundle bundle) {
        return print(bitmap, bundle, null);
    }

    /**
     * Commits workingParams when they differ from currentParams, then makes workingParams a clone
     * so later parsing cannot change the committed object. Returns false when there is no device,
     * no working set or no change; the listener is told outside LOCK.
     */
    protected boolean applyPendingParams() {
        PrinterInfoProvider.PrinterParam oldParams;
        PrinterInfoProvider.PrinterParam newParams;
        synchronized (LOCK) {
            if (currentDevice == null) {
                return false;
            }
            PrinterInfoProvider.PrinterParam pending = workingParams;
            if (pending == null) {
                return false;
            }
            if (currentParams.equals(pending)) {
                return false;
            }
            oldParams = currentParams;
            newParams = workingParams;
            currentParams = newParams;
            workingParams = newParams.clone();
        }
        onPrinterParamChanged(currentDevice, oldParams, newParams);
        return true;
    }

    /**
     * Needs a bitmap, an initialised worker and an earlier connect request (connectedDevice),
     * though not an open link; the idle state parks message 256 until a status query has finished.
     */
    public boolean print(Bitmap bitmap, Bundle bundle, IDzPrinter.ProgressListener callback) {
        if (bitmap == null) {
            return false;
        }
        synchronized (LOCK) {
            if (!isValid()) {
                return false;
            }
            if (connectedDevice == null) {
                return false;
            }
        }
        return sendMessage(256, new PrintRequest(bitmap, bundle, callback));
    }

    @Override
    public IDzPrinter.PrinterNfcInfo getPrinterInfo() {
        // Built from the committed parameters, so values read since the last commit are not
        // included.
        PrinterInfoProvider.PrinterParam params = getParam();
        return new IDzPrinter.PrinterNfcInfo(params.deviceType, params.deviceName, params.deviceVersion, params.softwareVersion,
                params.deviceAddress, params.deviceAddrType, params.printerDPI, params.printerWidth, params.manufacturer,
                params.seriesName, params.devIntName, params.peripheralFlags, params.hardwareFlags, params.softwareFlags,
                params.hardwareRevision);
    }

    /**
     * The callback is called at most once with a final progress: anything other than Start or Info
     * clears it after the call, and exceptions it throws are only printed.
     */
    protected void notifyProgress(IDzPrinter.GeneralProgress progress, Object data) {
        IDzPrinter.ProgressListener current = callback;
        if (current != null) {
            try {
                current.onProgress(progress, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            switch (progress) {
                case Start:
                case Info:
                    break;
                default:
                    callback = null;
                    break;
            }
        }
    }

    /**
     * Packs a date/time packet (command 120). BLE channels with a mode below 12 force mode 6, and
     * USB channels force 16. The time is local plus 100 ms, months become 1-based, and weekdays
     * run Monday 1 to Sunday 7, so Calendar's Monday (2) gives 1 and Sunday (1) gives 7. The
     * year's bytes go byte1 first, the reverse of the mode's order.
     */
    protected boolean writeDateTime(PacketBuffer buffer, short mode) {
        if (mode < 12 && channel instanceof BleDataChannel) {
            mode = 6;
        } else if (channel instanceof UsbDataChannel) {
            mode = 16;
        }
        byte mode0 = IntValue.byte0OfShort(mode);
        byte mode1 = IntValue.byte1OfShort(mode);
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MILLISECOND, 100);
        byte year0 = IntValue.byte1OfInt(calendar.get(Calendar.YEAR));
        byte year1 = IntValue.byte0OfInt(calendar.get(Calendar.YEAR));
        byte month = IntValue.byte0OfInt(calendar.get(Calendar.MONTH) + 1);
        byte day = IntValue.byte0OfInt(calendar.get(Calendar.DAY_OF_MONTH));
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        return buffer.add((byte) 120,
                new byte[]{mode0, mode1, year0, year1, month, day, IntValue.byte0OfInt(dayOfWeek >= 2 ? dayOfWeek - 1 : 7),
                        IntValue.byte0OfInt(calendar.get(Calendar.HOUR_OF_DAY)),
                        IntValue.byte0OfInt(calendar.get(Calendar.MINUTE)), IntValue.byte0OfInt(calendar.get(Calendar.SECOND))});
    }

    /**
     * Stops both machines by entering state 0, unregisters the adapter receiver and the visibility
     * handler, and then drops the context and listener so isValid turns false.
     */
    @Override
    protected void fini() {
        StateMachine bond = bondFsm;
        if (bond != null) {
            bond.enter(0);
            bondFsm = null;
        }
        StateMachine main = this.mainFsm;
        if (main != null) {
            main.enter(0);
            this.mainFsm = null;
        }
        BroadcastReceiver receiver = stateReceiver;
        if (receiver != null) {
            DzContext.unregisterReceiver(context, receiver);
            stateReceiver = null;
        }
        Handler visibilityHandler = this.handler;
        if (visibilityHandler != null) {
            DzApplication.stateNotifier.removeHandler(visibilityHandler);
        }
        synchronized (LOCK) {
            printerState = IDzPrinter.PrinterState.Disconnected;
            context = null;
            listener = null;
        }
        super.fini();
    }

    @Override
    public boolean refreshParams() {
        synchronized (LOCK) {
            if (!isValid()) {
                return false;
            }
            if (connectedDevice == null) {
                return false;
            }
        }
        return sendMessage(512);
    }

    /**
     * Adapter states turning on, on and turning off are passed to both machines. The info event
     * reports whether either one handled it.
     */
    protected void onAdapterStateChanged(int state) {
        // For each event, bondFsm is dispatched even when mainFsm already handled it, since its
        // dispatch is on the left of the ||.
        switch (state) {
            case BluetoothAdapter.STATE_TURNING_ON: {
                boolean mainHandled = this.mainFsm.dispatch(1048576) != 0;
                boolean handled = bondFsm.dispatch(1048576) != 0 || mainHandled;
                onProgressInfo(IDzPrinter.ProgressInfo.AdapterEnabling, handled);
                return;
            }
            case BluetoothAdapter.STATE_ON: {
                boolean mainHandled = this.mainFsm.dispatch(2097152) != 0;
                boolean handled = bondFsm.dispatch(2097152) != 0 || mainHandled;
                onProgressInfo(IDzPrinter.ProgressInfo.AdapterEnabled, handled);
                return;
            }
            case BluetoothAdapter.STATE_TURNING_OFF: {
                boolean mainHandled = this.mainFsm.dispatch(3145728) != 0;
                boolean handled = bondFsm.dispatch(3145728) != 0 || mainHandled;
                onProgressInfo(IDzPrinter.ProgressInfo.AdapterDisabled, handled);
                return;
            }
            default:
                return;
        }
    }

    /**
     * Appends to the end, so parked messages replay in arrival order.
     */
    protected void queuePendingMessage(Message message) {
        addPendingMessage(message, false);
    }

    /**
     * Works without a context argument by falling back to the application context, and returns
     * false only when neither exists or the worker cannot start.
     */
    @Override
    public boolean init(Context context, IDzPrinter.PrinterListener listener) {
        if (context == null) {
            context = DzApplication.getContext();
            if (context == null) {
                return false;
            }
        }
        if (firstInit) {
            firstInit = false;
        }
        synchronized (LOCK) {
            this.context = context.getApplicationContext();
            // The printer is never its own listener, which would loop its callbacks back into
            // itself.
            this.listener = listener == this ? null : listener;
        }
        // Already running: only the context and listener are updated.
        if (isValid()) {
            return true;
        }
        synchronized (BluetoothPrinter.class) {
            if (this == instance && usbMonitor == null && DzApplication.hasUsbHost()) {
                usbMonitor = new UsbMonitor(this.context);
            }
        }
        // A failed thread start tears everything down with fini; on success, message 1 is posted
        // as the first work item.
        if (!start(10)) {
            LOG.error("DzPrinter.init() start thread failed!");
            fini();
            return false;
        }
        LOG.verbose("DzPrinter.init() success.");
        return sendMessage(1);
    }

    /**
     * Routes bondFsm states to their handlers: 16777216 idle, 33554432 adapter enabling, 50331648
     * bond state, 134217728 discovery.
     */
    protected int onBondFsmEvent(int state, int msg, int param, Object info) {
        if (state != 16777216) {
            if (state != 33554432) {
                if (state != 50331648) {
                    if (state != 134217728) {
                        return 0;
                    }
                    return onDiscoveryMessage(state, msg, param, info);
                }
                return onBondStateMessage(state, msg, param, info);
            }
            return onEnableAdapterMessage(state, msg, param, info);
        }
        return onBondIdleMessage(state, msg, param, info);
    }

    /**
     * Stores a Message.obtain copy because the original may be recycled once handleMessage
     * returns. With atFront, the copy goes before all existing entries.
     */
    protected void addPendingMessage(Message message, boolean atFront) {
        Message copy = Message.obtain(message);
        if (copy == null) {
            return;
        }
        if (pendingMessages == null) {
            pendingMessages = new ArrayList<>();
        }
        if (atFront && pendingMessages.size() > 0) {
            ArrayList<Message> list = pendingMessages;
            (pendingMessages = new ArrayList<>()).add(copy);
            pendingMessages.addAll(list);
            return;
        }
        pendingMessages.add(copy);
    }

    // 处理所有信箱消息
    @Override
    protected boolean handleMessage(Message message) {
        // The worker's single entry point: it adjusts cancel and reply messages, drops cancelled
        // ones, dispatches to mainFsm and acts on the result.
        int what = message.what;
        // A cancel takes the pendingMask gathered so far as its arg1 and clears it, so the states
        // see every bit cancelled since the previous cancel.
        if (what == 2) {
            synchronized (LOCK) {
                message.arg1 |= pendingMask;
                pendingMask = 0;
            }
        } else if (what == 32) {
            // NFC intents are reported as discoveries 600 ms later when the device type is 1 to
            // 63; they never reach mainFsm.
            Object obj = message.obj;
            if (obj instanceof Intent) {
                IDzPrinter.PrinterNfcInfo printerInfo = IDzPrinter.PrinterNfcInfo.fromNfcIntent((Intent) obj);
                if (printerInfo != null) {
                    int type = printerInfo.deviceType;
                    if (type > 0 && type <= 63) {
                        postRunnableDelayed(new Runnable() {
                            @Override
                            public void run() {
                                BluetoothPrinter.this.onPrinterDiscovery(BluetoothPrinter.resolveName(printerInfo.toPrinterAddress(), true), printerInfo);
                            }
                        }, 600L);
                    }
                }
            }
            return true;
        } else if (what == 536870912) {
            Object obj = message.obj;
            if (obj instanceof Packet) {
                receivedPacket = (Packet) obj;
            }
        } else {
            // connect, disconnect or reconnect without the silent arg1 forgets the Bluetooth
            // printer saved before a USB switch.
            if (what == 4 || what == 8 || what == 16) {
                if (message.arg1 != 1) {
                    pendingDevice = null;
                }
            }
            // A message whose code is in pendingMask was cancelled by cancel() before its turn and
            // is answered with Cancelled instead of being dispatched.
            boolean cancelled;
            synchronized (LOCK) {
                cancelled = (pendingMask & message.what) != 0;
            }
            if (cancelled) {
                cancelMessage(message, IDzPrinter.GeneralProgress.Cancelled);
                return true;
            }
        }
        int result = mainFsm.dispatch(message.what, message.arg1, message.obj);
        // 2 means the state wants the message later; 0 for 8388608 means no state took the socket,
        // so it is closed here.
        if (result == 2) {
            queuePendingMessage(message);
        } else if (result == 0 && message.what == 8388608) {
            Object obj = message.obj;
            if (obj instanceof BluetoothSocket) {
                BluetoothUtils.closeSocket((BluetoothSocket) obj);
            }
        }
        return true;
    }

    @Override
    public boolean sendPackets(PacketBuffer.PacketList packets) {
        return sendPackets(packets, null);
    }

    protected int onBondStateMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            if (msg == 65536) {
                return 4;
            }
            if (msg == 1048576) {
                return 1;
            }
            if (msg != 3145728) {
                if (msg != 4194304) {
                    if (msg != 5242880) {
                        if (msg != 6291456) {
                            switch (msg) {
                                case MiniFsm.EVENT_ENTRY:
                                    bondFsm.setTick(10L);
                                    break;
                                case MiniFsm.EVENT_EXIT:
                                    bondFsm.cancelTimeout();
                                    bondFsm.cancelTick();
                                    if (info instanceof IDzPrinter.GeneralProgress) {
                                        throw null;
                                    }
                                    break;
                                case MiniFsm.EVENT_TICK0:
                                    bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                                    return 1;
                                case MiniFsm.EVENT_TICK1:
                                    if (BluetoothAdapter.getDefaultAdapter() != null) {
                                        throw null;
                                    }
                                    bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                                    return 1;
                                default:
                                    if ((0xf0000 & msg) == msg) {
                                        bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                                        return 2;
                                    }
                                    break;
                            }
                        } else if (info instanceof BluetoothDevice) {
                            throw null;
                        }
                    } else if (info instanceof BluetoothDevice) {
                        throw null;
                    }
                } else if (info instanceof BluetoothDevice) {
                    throw null;
                }
                return 0;
            }
        } else if ((0x10000 & param) == 0) {
            return 0;
        }
        bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
        return 1;
    }

    /**
     * Retries connectedDevice with no callback, so only the listener hears about progress.
     */
    public boolean reconnect() {
        return reconnect(null);
    }

    /**
     * Builds both machines, enters their initial states, registers the Bluetooth broadcasts and
     * picks up an attached USB printer.
     */
    @Override
    protected void init2() {
        super.init2();
        // Each machine's dispatch runs its pre-dispatch hook first; a nonzero result would skip
        // the machine.
        mainFsm = new StateMachine("DzPrinter.MainFsm") {
            @Override
            public int onEvent(int state, int msg, int param, Object info) {
                return BluetoothPrinter.this.onMainFsmEvent(state, msg, param, info);
            }

            @Override
            public int dispatch(int msg, int param, Object info) {
                int result = BluetoothPrinter.this.onMainFsmPreDispatch(msg, param, info);
                if (result != 0) {
                    return result;
                }
                return super.dispatch(msg, param, info);
            }
        };
        bondFsm = new StateMachine("DzPrinter.BondFsm") {
            @Override
            public int onEvent(int state, int msg, int param, Object info) {
                return BluetoothPrinter.this.onBondFsmEvent(state, msg, param, info);
            }

            @Override
            public int dispatch(int msg, int param, Object info) {
                int result = BluetoothPrinter.this.onBondFsmPreDispatch(msg, param, info);
                if (result != 0) {
                    return result;
                }
                return super.dispatch(msg, param, info);
            }
        };
        // Both start in state 16777216: disconnected for mainFsm and idle for bondFsm.
        mainFsm.enter(16777216);
        bondFsm.enter(16777216);
        // One receiver covers adapter state, bond state and pairing requests; STATE_OFF is only
        // logged, and a pairing request is passed on as state 10000.
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            BluetoothPrinter.LOG.debug("BluetoothAdapter.STATE_OFF");
                            return;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            BluetoothPrinter.LOG.debug("BluetoothAdapter.STATE_TURNING_ON");
                            BluetoothPrinter.this.onAdapterStateChanged(state);
                            return;
                        case BluetoothAdapter.STATE_ON:
                            BluetoothPrinter.LOG.debug("BluetoothAdapter.STATE_ON");
                            BluetoothPrinter.this.onAdapterStateChanged(state);
                            return;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            BluetoothPrinter.LOG.debug("BluetoothAdapter.STATE_TURNING_OFF");
                            BluetoothPrinter.this.onAdapterStateChanged(state);
                            return;
                        default:
                            break;
                    }
                } else if (intent.getAction().equalsIgnoreCase("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                    BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                    int reason = intent.getIntExtra("android.bluetooth.device.extra.REASON", -1);
                    switch (bondState) {
                        case BluetoothDevice.BOND_NONE:
                            BluetoothPrinter.LOG.debug("BluetoothDevice.BOND_NONE " + device.toString());
                            BluetoothPrinter.this.onBondStateChanged(device, bondState, reason);
                            return;
                        case BluetoothDevice.BOND_BONDING:
                            BluetoothPrinter.LOG.debug("BluetoothDevice.BOND_BONDING " + device.toString());
                            BluetoothPrinter.this.onBondStateChanged(device, bondState, reason);
                            return;
                        case BluetoothDevice.BOND_BONDED:
                            BluetoothPrinter.LOG.debug("BluetoothDevice.BOND_BONDED " + device.toString());
                            BluetoothPrinter.this.onBondStateChanged(device, bondState, reason);
                            return;
                        default:
                            break;
                    }
                } else if (intent.getAction().equalsIgnoreCase("android.bluetooth.device.action.PAIRING_REQUEST")) {
                    BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    BluetoothPrinter.LOG.debug("BluetoothDevice.ACTION_PAIRING_REQUEST " + device.toString());
                    BluetoothPrinter.this.onBondStateChanged(device, 10000, -1);
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.BOND_STATE_CHANGED");
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        DzContext.registerReceiver(context, stateReceiver, filter);
        // A USB printer already attached when the worker starts is connected straight away.
        synchronized (BluetoothPrinter.class) {
            if (this == instance) {
                UsbDeviceManager monitor = usbMonitor;
                if (monitor != null) {
                    monitor.connectSupportedDevice();
                }
            }
        }
    }

    /**
     * True between init (context set, worker handler running) and fini.
     */
    @Override
    public boolean isValid() {
        boolean valid;
        synchronized (LOCK) {
            valid = context != null && mThisHandler != null;
        }
        return valid;
    }

    @Override
    public boolean connect(IDzPrinter.PrinterAddress device) {
        return connect(device, null);
    }

    /**
     * Runs a scan started by startDiscovery after the adapter is on, and reports the end to both
     * the listener and the scan callback.
     */
    protected int onDiscoveryMessage(int state, int msg, int param, Object info) {
        if (msg != 2) {
            // A second discovery request during a scan is absorbed.
            if (msg == 131072) {
                return 1;
            }
            if (msg != 3145728) {
                switch (msg) {
                    case MiniFsm.EVENT_ENTRY:
                        // The callback given to startDiscovery becomes the shared callback for the
                        // length of the scan.
                        callback = pendingCallback;
                        pendingCallback = null;
                        stopDiscovery();
                        bondFsm.setTick(10L);
                        break;
                    case MiniFsm.EVENT_EXIT:
                        bondFsm.cancelTimeout();
                        bondFsm.cancelTick();
                        stopDiscovery();
                        // Exit reports the end to the listener as Success and the actual outcome
                        // (Timeout, Failed, Cancelled) to the callback.
                        if (info instanceof IDzPrinter.GeneralProgress) {
                            IDzPrinter.GeneralProgress progress = (IDzPrinter.GeneralProgress) info;
                            onPrinterDiscovery(null, IDzPrinter.GeneralProgress.Success);
                            notifyProgress(progress, null);
                        }
                        callback = null;
                        break;
                    case MiniFsm.EVENT_TICK0:
                        bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                        return 1;
                    case MiniFsm.EVENT_TICK1:
                        if (startDiscoveryInternal()) {
                            IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Start;
                            onPrinterDiscovery(null, progress);
                            notifyProgress(progress, null);
                            // A scan runs at most 60 s.
                            bondFsm.setTimeout(60000L);
                        } else {
                            bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                        }
                        return 1;
                    default:
                        // Other bond messages stop the scan and are parked.
                        if ((0xf0000 & msg) == msg) {
                            bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                            return 2;
                        }
                        break;
                }
                return 0;
            }
        } else if ((0x60000 & param) == 0) {
            return 0;
        }
        bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
        return 1;
    }

    /**
     * Uses the last requested device; with noopCallback the reconnect is silent, so no Connecting
     * state or Start is reported.
     */
    public boolean reconnect(IDzPrinter.ProgressListener callback) {
        if (!isValid()) {
            return false;
        }
        IDzPrinter.PrinterAddress device = getConnectedDevice();
        if (device == null) {
            return false;
        }
        ConnectRequest request = createConnectRequest(device, callback);
        if (request == null) {
            return false;
        }
        IDzPrinter.PrinterAddress target = request.getDevice();
        int flags = 0;
        if (callback == noopCallback) {
            flags = 1; // 静默连接
        }
        if (LOG.isVerboseEnabled()) {
            LOG.verbose("DzPrinter.reconnect(" + target + ", " + flags + ")");
        }
        return sendMessage(16, flags, request);
    }

    /**
     * Bits are merged into pendingMask and a message 2 carries them. Any message queued before it
     * with a matching code is cancelled when it comes up, and the states then see the mask as the
     * cancel's arg1.
     */
    @Override
    public void cancel(int mask) {
        synchronized (LOCK) {
            if (isValid()) {
                addPendingMask(mask);
                sendMessage(2, mask);
                return;
            }
        }
    }

    /**
     * savedArg, stored on entry, names the state to enter once the adapter is on. 33554432 (this
     * state itself) means enable only, and the result goes to mainFsm as 5242880 from the exit
     * branch; other targets get events forwarded while waiting, such as cancels.
     */
    protected int onEnableAdapterMessage(int state, int msg, int savedArg, Object info) {
        if (msg != 2) {
            if (msg != 2097152) {
                switch (msg) {
                    case MiniFsm.EVENT_ENTRY: {
                        StateMachine fsm = bondFsm;
                        fsm.savedArg = savedArg;
                        fsm.setTick(10L);
                        break;
                    }
                    case MiniFsm.EVENT_EXIT:
                        bondFsm.cancelTimeout();
                        bondFsm.cancelTick();
                        if (info instanceof IDzPrinter.GeneralProgress) {
                            int target = bondFsm.savedArg;
                            if (33554432 == target) {
                                this.mainFsm.postEvent(5242880, savedArg, info);
                                break;
                            }
                            // For other targets, the exit is passed to that state's handler, so a
                            // discovery request that never started still reports its outcome.
                            onBondFsmEvent(target, MiniFsm.EVENT_EXIT, savedArg, info);
                        }
                        break;
                    case MiniFsm.EVENT_TICK0:
                        bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                        return 1;
                    case MiniFsm.EVENT_TICK1: {
                        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                        if (adapter == null) {
                            bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                        } else {
                            stopDiscovery();
                            // Already on: the target is entered directly, and enable-only requests
                            // end in bond idle with param 1 and Success2.
                            if (adapter.isEnabled()) {
                                StateMachine fsm = bondFsm;
                                int target = fsm.savedArg;
                                if (33554432 == target) {
                                    fsm.enter(16777216, 1, IDzPrinter.GeneralProgress.Success2);
                                } else {
                                    fsm.enter(target);
                                }
                            } else if (!adapter.enable()) {
                                bondFsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                            } else {
                                bondFsm.setTimeout(15000L);
                            }
                        }
                        return 1;
                    }
                    default:
                        if ((0xf0000 & msg) == msg) {
                            StateMachine fsm = bondFsm;
                            int target = fsm.savedArg;
                            if (33554432 == target) {
                                fsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                                return 1;
                            }
                            return onBondFsmEvent(target, msg, savedArg, info);
                        }
                        break;
                }
                return 0;
            }
            // Adapter now on: enable-only requests finish with Success, and other targets are
            // entered.
            StateMachine fsm = bondFsm;
            int target = fsm.savedArg;
            if (33554432 == target) {
                fsm.enter(16777216, 1, IDzPrinter.GeneralProgress.Success);
            } else {
                fsm.enter(target);
            }
            return 1;
        }
        // A cancel while enabling: enable-only requests end as Cancelled, and others are handled
        // by their target.
        StateMachine fsm = bondFsm;
        int target = fsm.savedArg;
        if (33554432 == target) {
            fsm.enter(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
            return 1;
        }
        return onBondFsmEvent(target, msg, savedArg, info);
    }

    /**
     * Keeps the lock for 15 s more so a follow-up job can reuse it.
     */
    protected void scheduleWakeLockRelease() {
        releaseWakeLock(false);
    }

    @Override
    public boolean handleIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        if (!isValid()) {
            return false;
        }
        return sendMessage(32, intent);
    }

    /**
     * Bond idle starts discovery: 131072 stores the flags and callback and enables the adapter
     * with discovery (134217728) as target. Ten ms after entry, parked bond messages (mask 983040)
     * get one replay.
     */
    protected int onBondIdleMessage(int state, int msg, int param, Object info) {
        switch (msg) {
            case 65536:
                return 4;
            case 131072:
                discoveryFlags = param;
                pendingCallback = (IDzPrinter.ProgressListener) info;
                bondFsm.enter(33554432, 134217728);
                return 1;
            case MiniFsm.EVENT_ENTRY:
                bondFsm.setTick(10L);
                break;
            case MiniFsm.EVENT_EXIT:
                bondFsm.cancelTick();
                break;
            case MiniFsm.EVENT_TICK1:
                sendPendingMessages(983040, false);
                return 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * immediate releases now; otherwise the release is rescheduled 15 s ahead, and an earlier
     * scheduled release is removed first.
     */
    protected void releaseWakeLock(boolean immediate) {
        synchronized (LOCK) {
            if (wakeLock != null) {
                Runnable release = wakeLockRelease;
                if (release != null) {
                    removeCallbacks(release);
                }
                if (immediate) {
                    wakeLock.release();
                    wakeLock = null;
                    wakeLockRelease = null;
                } else {
                    if (wakeLockRelease == null) {
                        wakeLockRelease = new Runnable() {
                            @Override
                            public void run() {
                                BluetoothPrinter.this.releaseWakeLock(true);
                            }
                        };
                    }
                    postRunnableDelayed(wakeLockRelease, 15000L);
                }
            }
        }
    }

    @Override
    public boolean startDiscovery(IDzPrinter.AddressType type) {
        return startDiscovery(type, null);
    }

    protected int onBondFsmPreDispatch(int msg, int param, Object info) {
        return 0;
    }

    /**
     * Sent asynchronously, so the reply arrives later through handleReceivedPacket.
     */
    protected boolean sendSingleCommand(byte command) {
        PacketBuffer buffer = new PacketBuffer();
        if (!buffer.add(command)) {
            return false;
        }
        return writeCommand(buffer, false);
    }

    @Override
    public boolean sendBytes(byte[] bytes) {
        return sendBytes(bytes, null);
    }

    /**
     * Tells the request's own callback, then the listener with a message-specific notice: connects
     * as Disconnected, prints as Failed/Cancelled, settings and sends with the given progress,
     * discovery as Cancelled.
     */
    protected void cancelMessage(Message message, IDzPrinter.GeneralProgress progress) {
        DzLogger logger = LOG;
        if (logger.isVerboseEnabled()) {
            logger.verboseFormat("", "DzPrinter.onCancelMessage(%s)", message.toString());
        }
        Object obj = message.obj;
        if (obj instanceof Request) {
            Request request = (Request) obj;
            IDzPrinter.ProgressListener requestCallback = request.callback;
            if (requestCallback != null) {
                try {
                    requestCallback.onProgress(progress, request.payload);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        switch (message.what) {
            case 4:
            case 16:
                if (message.obj instanceof ConnectRequest) {
                    onStateChange(withResolvedName(((ConnectRequest) message.obj).getDevice()), IDzPrinter.PrinterState.Disconnected);
                }
                break;
            case 256: {
                IDzPrinter.PrinterAddress device = currentDevice;
                if (device != null && message.obj instanceof PrintRequest) {
                    PrintRequest request = (PrintRequest) message.obj;
                    onPrintProgress(device, new IDzPrinter.PrintData(request.payload, request.bundle), IDzPrinter.PrintProgress.Failed,
                            IDzPrinter.PrintFailReason.Cancelled);
                }
                break;
            }
            case 1024: {
                IDzPrinter.PrinterAddress device = currentDevice;
                if (device != null) {
                    onSetParamProgress(device, progress);
                }
                break;
            }
            case 2048:
                if (message.obj instanceof SendRequest) {
                    onSendDataProgress(dataPackage, progress);
                }
                break;
            case 131072:
            case 262144:
                onPrinterDiscovery(null, IDzPrinter.GeneralProgress.Cancelled);
                break;
            default:
                break;
        }
    }

    /**
     * Sends 112 (with argument 1 when withState) followed by 119 0 0. The 119 reply refreshes
     * writeBudget and posts 268435456, which most waiting states take as the sign that the status
     * is in.
     */
    protected boolean sendStatusQuery(boolean withState) {
        PacketBuffer buffer = new PacketBuffer();
        if (withState) {
            if (!buffer.add((byte) 112, (byte) 1)) {
                return false;
            }
        } else if (!buffer.add((byte) 112)) {
            return false;
        }
        if (!buffer.add((byte) 119, (byte) 0, (byte) 0)) {
            return false;
        }
        return writeCommand(buffer, false);
    }

    /**
     * An empty or null list is refused, and the work is posted as 2048.
     */
    @Override
    public boolean sendPackets(PacketBuffer.PacketList packets, IDzPrinter.ProgressListener callback) {
        if (packets != null && packets.countPackets() > 0) {
            return sendMessage(2048, new SendRequest(packets, callback));
        }
        return false;
    }

    /**
     * The payload is a run of 7-byte records: type, then a MAC address. The first record with a
     * nonzero type and a readable address wins; for example, 14 bytes give two records. The
     * reported type is overridden to match the printer type derived from the device name.
     */
    protected void parseDeviceInfo(Packet packet) {
        if (packet != null) {
            byte[] data = packet.data;
            if (data.length > 1) {
                PrinterInfoProvider.PrinterParam params = workingParams;
                params.deviceAddrType = 0;
                int count = data.length / 7;
                for (int i = 0; i < count; i++) {
                    int offset = i * 7;
                    int type = IntValue.unsignedByteValue(packet.data[offset]);
                    String address = StringUtils.formatMacAt(packet.data, offset + 1);
                    if (type != 0 && StringUtils.isNotEmpty(address)) {
                        BluetoothUtils.PrinterType printerType = BluetoothUtils.getPrinterType(workingParams.deviceName);
                        if (printerType != BluetoothUtils.PrinterType.None) {
                            IDzPrinter.AddressType reported = IDzPrinter.AddressType.fromCode(type);
                            switch (printerType) {
                                case BLE:
                                    if (reported != IDzPrinter.AddressType.BLE) {
                                        type = IDzPrinter.AddressType.BLE.value();
                                    }
                                    break;
                                case Dual:
                                    if (reported != IDzPrinter.AddressType.DUAL) {
                                        type = IDzPrinter.AddressType.DUAL.value();
                                    }
                                    break;
                                case LSPP:
                                case SPP:
                                    if (reported != IDzPrinter.AddressType.SPP) {
                                        type = IDzPrinter.AddressType.SPP.value();
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                        PrinterInfoProvider.PrinterParam current = workingParams;
                        current.deviceAddrType = type;
                        current.deviceAddress = address;
                        return;
                    }
                }
            }
        }
    }

    protected boolean sendPrintStatusQuery(boolean withState) {
        // A retryCount of 1 or 99 from an earlier -98 reply is reset before a new query is built.
        byte retries = this.retryCount;
        if (retries == 1 || retries == 99) {
            this.retryCount = 0;
        }
        PacketBuffer buffer = new PacketBuffer();
        if (withState) {
            if (!buffer.add((byte) 112, (byte) 1)) {
                return false;
            }
        } else if (!buffer.add((byte) 112)) {
            return false;
        }
        // Subtype 16 sends only 112, whose reply itself posts 268435456, and subtype 303 writes
        // nothing and reports status 0 at once. Other subtypes wrap 112 in a -128 pair (73 from
        // firmware 20230605 on, else 127) and add -124 1 and a 119 buffer query.
        short subtype = printerOptions.subtype;
        if (subtype != 16) {
            if (subtype == 303) {
                lastStatus = 0;
                return true;
            }
            PrinterInfoProvider.PrinterParam params = currentParams;
            if (params != null && StringUtils.compareVersions(params.softwareVersion, "20230605") >= 0) {
                if (!buffer.add((byte) -128, (byte) 73)) {
                    return false;
                }
            } else if (!buffer.add((byte) -128, (byte) 127)) {
                return false;
            }
            if (packetKeyA != null && (SystemClock.uptimeMillis() & 0xfL) <= 6L
                    && StringUtils.compareVersions(currentParams.softwareVersion, "20180803") > 0) {
                synchronized (BluetoothPrinter.class) {
                    if (!buffer.add((byte) -98, packetKeyA)) {
                        return false;
                    }
                    expectedKey = packetKeyB;
                    if (this.retryCount == 0) {
                        this.retryCount = 2;
                    }
                }
            }
            if (!buffer.add((byte) -124, (byte) 1)) {
                return false;
            }
            if (!buffer.add((byte) -128, (byte) 0)) {
                return false;
            }
            if (!buffer.add((byte) 119, (byte) 0, (byte) 0)) {
                return false;
            }
        }
        return writeCommand(buffer, true);
    }

    /**
     * Logs failures as warnings and other progress as info, then forwards to the app listener and
     * swallows its exceptions.
     */
    @Override
    public void onPrintProgress(IDzPrinter.PrinterAddress device, IDzPrinter.PrintData data, IDzPrinter.PrintProgress progress, Object info) {
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            if (progress == IDzPrinter.PrintProgress.Failed) {
                logger.warnFormat("", "onPrintProgress(%s, %s, %s, %s)", device, data, progress, info);
            } else {
                logger.infoFormat("", "onPrintProgress(%s, %s, %s, %s)", device, data, progress, info);
            }
        }
        IDzPrinter.PrinterListener current = getListener();
        if (current != null) {
            try {
                current.onPrintProgress(device, data, progress, info);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A timeout without a device is reported as Failed; timeouts for a single device come from
     * DiscoveryCache when it was not seen again.
     */
    @Override
    public void onPrinterDiscovery(IDzPrinter.PrinterAddress device, Object result) {
        if (result == IDzPrinter.GeneralProgress.Timeout && device == null) {
            result = IDzPrinter.GeneralProgress.Failed;
        }
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            logger.infoFormat("", "onPrinterDiscovery(%s, %s)", device, result);
        }
        IDzPrinter.PrinterListener current = getListener();
        if (current != null) {
            try {
                current.onPrinterDiscovery(device, result);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Forwarded only to listeners that implement PrinterInfoProvider.PrinterListener; plain
     * listeners do not get this event.
     */
    @Override
    public void onPrinterManuInfoChanged(IDzPrinter.PrinterAddress device, PrinterManuInfo info) {
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            logger.infoFormat("", "onPrinterManuInfoChanged(%s, %s)", device, info);
        }
        IDzPrinter.PrinterListener current = getListener();
        if (current instanceof PrinterInfoProvider.PrinterListener) {
            try {
                ((PrinterInfoProvider.PrinterListener) current).onPrinterManuInfoChanged(currentDevice, info);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called both for commits and after each parsed reply, so listeners also see uncommitted
     * workingParams as the new value.
     */
    @Override
    public void onPrinterParamChanged(IDzPrinter.PrinterAddress device, PrinterInfoProvider.PrinterParam oldParams,
            PrinterInfoProvider.PrinterParam newParams) {
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            logger.infoFormat("", "onPrinterParamChanged(%s, %s, %s)", device, oldParams, newParams);
        }
        IDzPrinter.PrinterListener current = getListener();
        if (current instanceof PrinterInfoProvider.PrinterListener) {
            try {
                ((PrinterInfoProvider.PrinterListener) current).onPrinterParamChanged(device, oldParams, newParams);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Carries side events such as adapter changes, bond changes and a wrong location.
     */
    @Override
    public void onProgressInfo(IDzPrinter.ProgressInfo info, Object data) {
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            logger.infoFormat("", "onProgressInfo(%s, %s)", info, data);
        }
        IDzPrinter.PrinterListener current = getListener();
        if (current != null) {
            try {
                current.onProgressInfo(info, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Timeout and Failed are logged as warnings; the listener gets the event only if it implements
     * PrinterInfoProvider.PrinterListener.
     */
    @Override
    public void onSendDataProgress(PacketSource source, IDzPrinter.GeneralProgress progress) {
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    logger.warnFormat("", "onSendDataProgress(%s)", progress);
                    break;
                default:
                    logger.infoFormat("", "onSendDataProgress(%s)", progress);
                    break;
            }
        }
        IDzPrinter.PrinterListener current = getListener();
        if (current instanceof PrinterInfoProvider.PrinterListener) {
            try {
                ((PrinterInfoProvider.PrinterListener) current).onSendDataProgress(dataPackage, progress);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same delivery rules as onSendDataProgress, for parameter settings.
     */
    @Override
    public void onSetParamProgress(IDzPrinter.PrinterAddress device, IDzPrinter.GeneralProgress progress) {
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    logger.warnFormat("", "onSetParamProgress(%s, %s)", device, progress);
                    break;
                default:
                    logger.infoFormat("", "onSetParamProgress(%s, %s)", device, progress);
                    break;
            }
        }
        IDzPrinter.PrinterListener current = getListener();
        if (current instanceof PrinterInfoProvider.PrinterListener) {
            try {
                ((PrinterInfoProvider.PrinterListener) current).onSetParamProgress(device, progress);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every state change wakes waiters on stateTracker before the listener is called.
     */
    @Override
    public void onStateChange(IDzPrinter.PrinterAddress device, IDzPrinter.PrinterState state) {
        DzLogger logger = LOG;
        if (logger.isInfoEnabled()) {
            logger.infoFormat("", "onStateChange(%s, %s)", device, state);
        }
        stateTracker.signal();
        IDzPrinter.PrinterListener current = getListener();
        if (current != null) {
            try {
                current.onStateChange(device, state);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    // 通过扫描得到的文本连接打印机。
    @Override
    public boolean sendData(String text, IDzPrinter.ProgressListener connectCallback) {
        // Empty text is refused.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        // Text that is not a scan URL is looked up as printer info and connected directly; other
        // URL kinds are refused.
        ScanURL code = ScanURL.decode(text);
        if (code == null) {
            return connect(BluetoothUtils.findPrinterInfo(text), connectCallback);
        }
        if (!(code instanceof PrinterURL)) {
            return false;
        }
        PrinterURL nameCode = (PrinterURL) code;
        // A PrinterURL is first matched by name against the devices already listed.
        List list = IDzPrinter.PrinterHelper.listDevices();
        if (!list.isEmpty()) {
            for (IDzPrinter.PrinterAddress device : (List<IDzPrinter.PrinterAddress>) list) {
                if (device != null && nameCode.matches(device.shownName)) {
                    return connect(device, connectCallback);
                }
            }
        }
        // Otherwise a scan runs and the first matching result stops it and is connected. A 5 s
        // timer armed on Start cancels the scan and reports Timeout; reportCancel then hides the
        // Cancelled that this cancel produces.
        return startDiscovery(IDzPrinter.AddressType.DUAL, new IDzPrinter.ProgressListener() {
            private boolean reportCancel = true;
            private final Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    reportCancel = false;
                    BluetoothPrinter.this.cancel(131072);
                    IDzPrinter.ProgressListener target = connectCallback;
                    if (target != null) {
                        try {
                            target.onProgress(IDzPrinter.GeneralProgress.Timeout, null);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            };

            @Override
            public void onProgress(IDzPrinter.GeneralProgress progress, Object data) {
                IDzPrinter.PrinterAddress found = null;
                switch (progress) {
                    case Start: {
                        BluetoothPrinter.this.postRunnableDelayed(timeoutTask, 5000L);
                        IDzPrinter.ProgressListener target = connectCallback;
                        if (target != null) {
                            try {
                                target.onProgress(progress, null);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case Info:
                        if (data instanceof IDzPrinter.PrinterAddress) {
                            found = (IDzPrinter.PrinterAddress) data;
                        }
                        if (found != null && nameCode.matches(found.shownName)) {
                            reportCancel = false;
                            BluetoothPrinter.this.removeCallbacks(timeoutTask);
                            BluetoothPrinter.this.cancel(131072);
                            BluetoothPrinter.this.connect(found, connectCallback);
                            return;
                        }
                        break;
                    case Timeout: {
                        BluetoothPrinter.this.removeCallbacks(timeoutTask);
                        IDzPrinter.ProgressListener target = connectCallback;
                        if (target != null) {
                            try {
                                target.onProgress(progress, null);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    case Cancelled: {
                        BluetoothPrinter.this.removeCallbacks(timeoutTask);
                        IDzPrinter.ProgressListener target = connectCallback;
                        if (target != null && reportCancel) {
                            try {
                                target.onProgress(progress, null);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Bond states none, bonding and bonded are passed to bondFsm. The listener is told only when
     * that machine handled the event.
     */
    protected void onBondStateChanged(BluetoothDevice device, int state, int reason) {
        // State 10000 is the pairing request passed on by the receiver in init2; real bond states
        // go through the switch.
        if (state != 10000) {
            switch (state) {
                case BluetoothDevice.BOND_NONE:
                    // Losing the bond of the connected printer drops straight to disconnected.
                    if (getPrinterState().isConnected() && getCurrentDevice() != null
                            && getCurrentDevice().matchesAddress(BluetoothUtils.getDeviceAddress(device))) {
                        mainFsm.enter(16777216);
                    }
                    // Bond events are reported to the listener only when bondFsm handled them.
                    if (bondFsm.dispatch(6291456, reason, device) != 0) {
                        onProgressInfo(IDzPrinter.ProgressInfo.DeviceUnbonded,
                                getOrCreateDevice(device.getName(), BluetoothUtils.getDeviceAddress(device)));
                    }
                    return;
                case BluetoothDevice.BOND_BONDING:
                    if (bondFsm.dispatch(4194304, 0, device) != 0) {
                        onProgressInfo(IDzPrinter.ProgressInfo.DeviceBonding,
                                getOrCreateDevice(device.getName(), BluetoothUtils.getDeviceAddress(device)));
                    }
                    return;
                case BluetoothDevice.BOND_BONDED:
                    if (bondFsm.dispatch(5242880, 0, device) != 0) {
                        onProgressInfo(IDzPrinter.ProgressInfo.DeviceBonded,
                                getOrCreateDevice(device.getName(), BluetoothUtils.getDeviceAddress(device)));
                    }
                    return;
                default:
                    return;
            }
        }
        // 配对请求
        DataChannel chan = channel;
        // A pairing request blocks automatic reconnects and extends the connect timeout; the BLE
        // channel also gets 10 s more.
        if (chan instanceof BleDataChannel) {
            ((BleDataChannel) chan).extendTimeout(10000);
        }
        connectAllowed = false;
        mainFsm.dispatch(7340032, 0, device);
    }

    /**
     * Asks for the gap type (66); the closing 119 reply lets onPrintPrepareMessage compare it.
     */
    protected boolean sendGapTypeQuery() {
        PacketBuffer buffer = new PacketBuffer();
        if (!buffer.add((byte) 66)) {
            return false;
        }
        if (!buffer.add((byte) 119, (byte) 0, (byte) 0)) {
            return false;
        }
        return writeCommand(buffer, false);
    }

    /**
     * Read under LOCK; Connected2 is never stored, since setPrinterState maps it to Connected.
     */
    @Override
    public IDzPrinter.PrinterState getPrinterState() {
        synchronized (LOCK) {
            return printerState;
        }
    }

    /**
     * Channel callbacks come from other threads; only the current channel's reports are posted to
     * the worker, where onStateChangeRequest turns them into 9437184 or 8388608.
     */
    protected void onChannelStateChanged(DataChannel chan, String address, IDzPrinter.PrinterState newState) {
        if (chan == channel) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    BluetoothPrinter.this.onStateChangeRequest(address, newState);
                }
            });
        }
    }

    // 发送初始化/查询指令，flags 的各个位表示需要查询的内容。
    protected boolean sendInitCommands(int flags) {
        // Every batch except flags 0 ends with 119 0 0, whose reply closes the batch for the
        // waiting state.
        PacketBuffer buffer = new PacketBuffer();
        // flags 0 sends only 120 (device type), with no trailing 119.
        if (flags == 0) {
            if (!buffer.add((byte) 120)) {
                return false;
            }
            return writeCommand(buffer, false);
        }
        // Bit 1 adds the date/time and the identity queries; its 121 is the first name reply
        // (modeStep 1).
        int queryInfo = flags & 1;
        if (queryInfo != 0) {
            if (!writeDateTime(buffer, printCt)) {
                return false;
            }
            if (!buffer.add((byte) 124)) {
                return false;
            }
            if (!buffer.add((byte) 121)) {
                return false;
            }
            if (!buffer.add((byte) 122)) {
                return false;
            }
            if (!buffer.add((byte) 117)) {
                return false;
            }
            if (!buffer.add((byte) 125)) {
                return false;
            }
            if (!buffer.add((byte) 113)) {
                return false;
            }
            if (!buffer.add((byte) 114)) {
                return false;
            }
            if (!buffer.add((byte) 82)) {
                return false;
            }
            if (!buffer.add((byte) 87)) {
                return false;
            }
            if (!buffer.add((byte) 89)) {
                return false;
            }
        }
        // Flags of 2 or more wrap the groups between a -128 opener and -128 0; for example, 132
        // (0x80 | 4) opens with -128 73 on firmware 20230605 or later and with -128 127 before it.
        if (flags >= 2) {
            PrinterInfoProvider.PrinterParam params;
            if ((flags & 0x80) != 0 && (params = currentParams) != null
                    && StringUtils.compareVersions(params.softwareVersion, "20230605") >= 0) {
                if (!buffer.add((byte) -128, (byte) 73)) {
                    return false;
                }
            } else if (!buffer.add((byte) -128, (byte) 127)) {
                return false;
            }
        }
        // Bit 2 adds two more 121 queries, which fill series and internal name in order, and
        // further -97 and -125 reads.
        int queryOffsets = flags & 2;
        if (queryOffsets != 0) {
            if (!buffer.add((byte) 121, (byte) 83)) {
                return false;
            }
            if (!buffer.add((byte) 121, (byte) 68)) {
                return false;
            }
            if (!buffer.add((byte) -97, (byte) 17)) {
                return false;
            }
            if (!buffer.add((byte) -125, (byte) 1, (byte) 0)) {
                return false;
            }
            if (!buffer.add((byte) -97, (byte) 10)) {
                return false;
            }
            if (!buffer.add((byte) -97, (byte) 41, (byte) 68)) {
                return false;
            }
        }
        // Bit 0x10 adds a command-64 packet on firmware 20220215 or later, and its last byte
        // depends on whether the firmware is 20250825 or later.
        if ((flags & 0x10) != 0 && StringUtils.compareVersions(currentParams.softwareVersion, "20220215") >= 0) {
            byte[] data = {65, 1, 2, StringUtils.compareVersions(currentParams.softwareVersion, "20250825") >= 0 ? (byte) -1 : (byte) -5};
            if (!buffer.add(new Packet((byte) 64, data))) {
                return false;
            }
        }
        // Bit 4 reads status (112), flags and battery (-124), darkness (67), speed (68), gap type
        // (66) and the -120 type 1 label data.
        if ((flags & 4) != 0) {
            if (!buffer.add((byte) 112)) {
                return false;
            }
            if (!buffer.add((byte) -124, (byte) 1)) {
                return false;
            }
            if (!buffer.add((byte) 67)) {
                return false;
            }
            if (!buffer.add((byte) 68)) {
                return false;
            }
            if (!buffer.add((byte) 66)) {
                return false;
            }
            if (!buffer.add((byte) -120, (byte) 1)) {
                return false;
            }
        }
        // Bit 8 reads gap length, motor mode, auto power-off, language, the 77 sync flags, paper
        // width, revisions, sensor types and 127.
        if ((flags & 8) != 0) {
            if (!buffer.add((byte) 69)) {
                return false;
            }
            if (!buffer.add((byte) 71)) {
                return false;
            }
            if (!buffer.add((byte) 72)) {
                return false;
            }
            if (!buffer.add((byte) 73)) {
                return false;
            }
            if (!buffer.add((byte) 77)) {
                return false;
            }
            if (!buffer.add((byte) -120, (byte) 2)) {
                return false;
            }
            if (!buffer.add((byte) -97, (byte) 97, (byte) -127)) {
                return false;
            }
            if (!buffer.add((byte) 115)) {
                return false;
            }
            if (!buffer.add((byte) 127)) {
                return false;
            }
        }
        if (flags >= 2 && !buffer.add((byte) -128, (byte) 0)) {
            return false;
        }
        if (!buffer.add((byte) 119, (byte) 0, (byte) 0)) {
            return false;
        }
        // Example: flags 3 sends 121 three times, so the replies fill name, series and internal
        // name as modeStep runs 1, 2, 3; flags 2 alone starts at series.
        if (queryInfo != 0) {
            modeStep = 1;
        } else if (queryOffsets != 0) {
            modeStep = 2;
        } else {
            modeStep = 0;
        }
        return writeCommand(buffer, true);
    }

    /**
     * The listener is cleared first so nothing is reported during teardown. removeAllMessages
     * drops queued work, updatePendingMask(1048575 = 0xFFFFF, 8) cancels anything posted later
     * except disconnect (8), and then the disconnect is sent.
     */
    @Override
    public void quit() {
        synchronized (LOCK) {
            listener = null;
        }
        synchronized (BluetoothPrinter.class) {
            if (this == instance) {
                instance = null;
                UsbDeviceManager monitor = usbMonitor;
                if (monitor != null) {
                    monitor.unregisterReceivers();
                    usbMonitor = null;
                }
            }
        }
        if (isValid()) {
            removeAllMessages();
            updatePendingMask(1048575, 8);
            releaseWakeLock(true);
            sendMessage(8);
            LOG.verbose("DzPrinter.quit() ...");
        }
        super.quit();
    }

    /**
     * Disconnected becomes 9437184 and Connected becomes 8388608, each with the address rebuilt
     * from known devices; other states are ignored.
     */
    protected void onStateChangeRequest(String address, IDzPrinter.PrinterState state) {
        switch (state) {
            case Disconnected:
                mainFsm.dispatch(9437184, deviceFromAddress(address));
                return;
            case Connected:
                mainFsm.dispatch(8388608, deviceFromAddress(address));
                return;
            default:
                return;
        }
    }

    /**
     * The gap type is cut to one byte, and the printer's answer is read back through the next
     * query rather than checked here.
     */
    protected boolean sendGapType(int gapType) {
        PacketBuffer buffer = new PacketBuffer();
        if (!buffer.add((byte) 66, (byte) gapType)) {
            return false;
        }
        return writeCommand(buffer, false);
    }

    protected void onChannelError(DataChannel chan, String message) {}

    /**
     * Replies from a replaced channel are dropped; current ones are parsed on the worker.
     */
    protected void onChannelData(DataChannel chan, Packet packet) {
        if (chan == channel) {
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    BluetoothPrinter.this.handleReceivedPacket(packet);
                }
            });
        }
    }

    /**
     * PRINT_CT is reset to 0 when the key or the whole bundle is missing, while PRINT_BLE and
     * SUPPORT_PAGE_KEY change static settings only when present.
     */
    public void applyBundleSettings(Bundle bundle) {
        if (bundle != null) {
            if (bundle.containsKey("PRINT_CT")) {
                printCt = bundle.getShort("PRINT_CT");
            } else {
                printCt = 0;
            }
            if (bundle.containsKey("PRINT_BLE")) {
                preferBle = bundle.getBoolean("PRINT_BLE");
            }
            if (bundle.containsKey("SUPPORT_PAGE_KEY")) {
                supportPageKey = bundle.getBoolean("SUPPORT_PAGE_KEY");
            }
            return;
        }
        printCt = 0;
    }

    /**
     * Creating the lock can fail, for example without a context; that is only printed. Calling
     * again while the lock is held cancels its scheduled release.
     */
    protected void acquireWakeLock() {
        synchronized (LOCK) {
            if (wakeLock == null) {
                try {
                    // SCREEN_BRIGHT_WAKE_LOCK | ON_AFTER_RELEASE
                    (wakeLock = ((PowerManager) context.getSystemService("power")).newWakeLock(536870922, LOG.tag)).acquire();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                Runnable release = wakeLockRelease;
                if (release != null) {
                    removeCallbacks(release);
                    wakeLockRelease = null;
                }
            }
        }
    }

    // 解析打印机返回的数据包。
    protected void handleReceivedPacket(Packet packet) {
        // Runs on the worker. Each case parses one reply into workingParams, not currentParams;
        // applyPendingParams commits the whole set when the batch ends.
        Packet.PacketReader reader = packet.newReader();
        byte command = packet.command;
        switch (command) {
            // -128 with first byte -127 switches outgoing packets to the new start char.
            case -128:
                if (reader.readByte() == -127) {
                    Packet.useNewStartChar();
                    DzLogger logger = LOG;
                    if (logger.isVerboseEnabled()) {
                        logger.verbose("This printer supported command package start char is "
                                + IntValue.byteToHex(Packet.startChar, true, DzArrays.HexSeperator.WithOx));
                    }
                }
                break;
            // Type 2: bytes 1 and 2 are big-endian tenths of a millimetre, so 0x01 0xF4 = 500
            // gives 50.0 mm. Type 1: the high nibble of byte 12 minus 1 is the label index (0x30
            // gives 2), byte 10 the charge state, byte 9 the charging flag and bytes 7 and 8 the
            // height in hundredths.
            case -120: {
                byte[] bs = reader.readAllBytes();
                if (bs.length > 0) {
                    byte type = bs[0];
                    if (type == 2) {
                        if (bs.length > 2) {
                            short value = (short) (((bs[1] & 0xff) << 8) | (bs[2] & 0xff));
                            workingParams.paperWidthMm = scaleByTenth(value);
                        }
                    } else if (type == 1) {
                        if (bs.length > 12) {
                            byte label = bs[12];
                            if (label != 0) {
                                workingParams.labelIndex = "" + ((label >> 4) - 1);
                            }
                        }
                        if (bs.length > 10) {
                            workingParams.chargeState = bs[10] & 0xff;
                        }
                        if (bs.length > 9) {
                            workingParams.charging = (bs[9] & 0xff) != 0;
                        }
                        if (bs.length > 8) {
                            int value = ((bs[7] & 0xff) << 8) + (bs[8] & 0xff);
                            workingParams.paperHeightMm = scaleByHundredth(value);
                        }
                    }
                }
                break;
            }
            // Type 1 carries battery, height, label index, charging and speed maximum; type 4
            // carries manufacturer info on 20250825 firmware or later.
            case 64: {
                byte[] bs = reader.readAllBytes();
                if (bs != null && bs.length > 0) {
                    byte type = bs[0];
                    if (type == 1) {
                        if (bs.length > 1) {
                            workingParams.batteryLevel = bs[1] & 0xff;
                        }
                        if (bs.length > 3) {
                            int value = ((bs[2] & 0xff) << 8) + (bs[3] & 0xff);
                            workingParams.paperHeightMm = scaleByHundredth(value);
                        }
                        if (bs.length > 4) {
                            workingParams.labelIndex = "" + ((bs[4] & 0xff) - 1);
                        }
                        if (bs.length > 5) {
                            workingParams.charging = (bs[5] & 0xff) != 0;
                        }
                        if (bs.length > 6) {
                            workingParams.speedLevelMax = bs[6] & 0xff;
                        }
                        if (StringUtils.compareVersions(currentParams.softwareVersion, "20250825") >= 0) {
                            if (bs.length > 8 && bs[8] >= 48) {
                                disconnect();
                            }
                            if (bs.length > 9) {
                                workingParams.chargeState = bs[9] & 0xff;
                            } else {
                                PrinterInfoProvider.PrinterParam params = workingParams;
                                params.chargeState = params.charging ? 1 : 0;
                            }
                        }
                    } else if (type == 4 && StringUtils.compareVersions(currentParams.softwareVersion, "20250825") >= 0) {
                        PrinterManuInfo info = new PrinterManuInfo();
                        info.parseData(bs);
                        setManuInfo(info);
                    }
                }
                // Any 64 reply ends the handshake wait, and 64 is not forwarded as 536870912.
                if (waitingForHandshake) {
                    waitingForHandshake = false;
                }
                break;
            }
            // Defaults are synchronous write, no return packet, synchronous read. Flag bit 2 turns
            // writes asynchronous and skips the other bits; otherwise bit 4 asks for return
            // packets and bit 8 makes reads asynchronous.
            case 77: {
                byte[] bs = reader.readAllBytes();
                PrinterInfoProvider.PrinterParam params = workingParams;
                params.isSyncWrite = true;
                params.needReturnPacket = false;
                params.isSyncRead = true;
                if (bs.length > 2) {
                    byte flag = bs[2];
                    if ((flag & 2) == 2) {
                        params.isSyncWrite = false;
                    } else {
                        if ((flag & 4) == 4) {
                            params.needReturnPacket = true;
                        }
                        if ((flag & 8) == 8) {
                            params.isSyncRead = false;
                        }
                    }
                }
                break;
            }
            case 82:
                workingParams.setSupportedGapTypes(reader.readAllUnsigned());
                break;
            case 87:
                workingParams.setSupportedMotorModes(reader.readAllUnsigned());
                break;
            case 89:
                workingParams.setSupportedLanguages(reader.readAllUnsigned());
                break;
            case 117:
                workingParams.manufacturer = reader.readStringWithCharset("GBK");
                break;
            // Either one byte or a leading 1 followed by a little-endian short.
            case -125:
                if (reader.remaining() == 1) {
                    workingParams.peripheralFlags = IntValue.unsignedByteValue(reader.readByte());
                } else if (reader.readByte() == 1) {
                    workingParams.peripheralFlags = IntValue.unsignedShortValue(reader.readShortLE());
                }
                break;
            // Battery is read from byte 23 of the whole packet when at least 25 bytes are present,
            // else set to 2. Missing software flags default to bit 0x10 of the hardware flags plus
            // 1, so hardware 0x30 gives 0x11.
            case -124: {
                byte[] bs = packet.toBytes();
                if (bs.length >= 25) {
                    workingParams.batteryLevel = bs[23] & 0xff;
                } else {
                    workingParams.batteryLevel = 2;
                }
                workingParams.hardwareFlags = reader.readInt();
                if (reader.remaining() >= 4) {
                    workingParams.softwareFlags = reader.readInt();
                } else {
                    PrinterInfoProvider.PrinterParam params = workingParams;
                    params.softwareFlags = params.hardwareFlags & 0x10 | 1;
                }
                break;
            }
            case -98:
                // 校验打印机返回的密钥
                if (expectedKey == null) {
                    // retryCount becomes 0 without an expected key, 1 when all four echoed bytes
                    // match and 99 otherwise.
                    retryCount = 0;
                } else if (reader.readByte() == expectedKey[0] && reader.readByte() == expectedKey[1]
                        && reader.readByte() == expectedKey[2] && reader.readByte() == expectedKey[3]) {
                    retryCount = 1;
                } else {
                    retryCount = 99;
                }
                break;
            case -97: {
                byte subCommand = reader.readByte();
                if (subCommand == 10) {
                    byte[] bs = reader.readAllBytes();
                    workingParams.hardwareRevision = IntValue.toHex(bs);
                } else if (subCommand == 17) {
                    byte[] bs = reader.readAllBytes();
                    workingParams.productCode = StringUtils.bytesToString(bs);
                } else if (subCommand == 41) {
                    workingParams.upgradeCRC = reader.readInt();
                } else if (subCommand == 97) {
                    // Seven 4-byte fields: the first four as 0x-prefixed hex text, the last three
                    // as big-endian ints. A 28-byte reply fills all of them, and a shorter one
                    // leaves missing bytes as 0.
                    byte[] bs = reader.readAllBytes();
                    for (int i = 0; i < 7; i++) {
                        if (i < 4) {
                            byte[] part = new byte[4];
                            int offset = i * 4;
                            if (bs.length > offset) {
                                part[0] = bs[offset];
                            }
                            if (bs.length > offset + 1) {
                                part[1] = bs[offset + 1];
                            }
                            if (bs.length > offset + 2) {
                                part[2] = bs[offset + 2];
                            }
                            if (bs.length > offset + 3) {
                                part[3] = bs[offset + 3];
                            }
                            String text = "0x" + IntValue.toHex(part);
                            if (i == 0) {
                                workingParams.firmwareRevision = text;
                            } else if (i == 1) {
                                workingParams.bootloaderRevision = text;
                            } else if (i == 2) {
                                workingParams.serialNumber = text;
                            } else if (i == 3) {
                                workingParams.heapTail = text;
                            }
                        } else {
                            int offset = i * 4;
                            byte byte1 = bs.length > offset ? bs[offset] : (byte) 0;
                            byte byte2 = bs.length > offset + 1 ? bs[offset + 1] : (byte) 0;
                            byte byte3 = bs.length > offset + 2 ? bs[offset + 2] : (byte) 0;
                            byte byte4 = bs.length > offset + 3 ? bs[offset + 3] : (byte) 0;
                            int value = ((byte1 & 0xff) << 24) + ((byte2 & 0xff) << 16) + ((byte3 & 0xff) << 8) + (byte4 & 0xff);
                            if (i == 4) {
                                workingParams.minPrintSpeed = value;
                            } else if (i == 5) {
                                workingParams.maxPrintSpeed = value;
                            } else if (i == 6) {
                                workingParams.minDarkness = value;
                            }
                        }
                    }
                }
                break;
            }
            case 66:
                workingParams.gapType = IntValue.unsignedByteValue(reader.readByte());
                break;
            // With only one byte, the darkness maximum defaults to 15; the speed reply below
            // defaults to 5.
            case 67: {
                byte[] bs = reader.readAllBytes();
                if (bs != null) {
                    if (bs.length >= 1) {
                        workingParams.printDarkness = IntValue.unsignedByteValue(bs[0]);
                    }
                    if (bs.length >= 2) {
                        workingParams.printDarknessMax = IntValue.unsignedByteValue(bs[1]);
                        break;
                    }
                    workingParams.printDarknessMax = 15;
                }
                break;
            }
            case 68: {
                byte[] bs = reader.readAllBytes();
                if (bs != null) {
                    if (bs.length >= 1) {
                        workingParams.printSpeed = IntValue.unsignedByteValue(bs[0]);
                    }
                    if (bs.length >= 2) {
                        workingParams.printSpeedMax = IntValue.unsignedByteValue(bs[1]);
                        break;
                    }
                    workingParams.printSpeedMax = 5;
                }
                break;
            }
            case 69:
                workingParams.gapLength = reader.readShort();
                break;
            case 71:
                workingParams.motorMode = IntValue.unsignedByteValue(reader.readByte());
                break;
            case 72:
                workingParams.autoPowerOffMins = reader.readShort();
                break;
            case 73:
                workingParams.language = IntValue.unsignedByteValue(reader.readByte());
                break;
            // After the status byte, two equal bytes mark a page key; for example, 7, 7, 0x34,
            // 0x12, m gives key 0x1234 and mark m.
            case 112: {
                lastStatus = reader.readByte();
                if (reader.remaining() >= 5) {
                    if (reader.readByte() == reader.readByte()) {
                        receivedPageKey = IntValue.unsignedShortValue(reader.readShortLE());
                        pageKeyMark = reader.readByte();
                    } else if (receivedPageKey < 0) {
                        receivedPageKey = 0;
                    }
                }
                // Only for subtype 16 does the 112 reply itself advance waiting states; other
                // printers wait for the 119 that follows it.
                if (printerOptions.subtype != 16) {
                    workingParams.speedLevelMax = lastStatus;
                    break;
                }
                sendMessage(268435456);
                break;
            }
            // DPI is copied into printerOptions as well, so BitmapPackage renders at the reported
            // resolution.
            case 113:
                workingParams.printerDPI = reader.readShortLE();
                printerOptions.dpi = workingParams.printerDPI;
                break;
            // Five or more bytes give the width big-endian, the group in tenths rounded (123 gives
            // 12) and the sub-group used by the locate check; shorter replies give only the width,
            // little-endian.
            case 114:
                if (reader.remaining() >= 5) {
                    byte[] bs = reader.readAllBytes();
                    int high = bs[0] & 0xff;
                    int low = bs[1] & 0xff;
                    PrinterInfoProvider.PrinterParam params = workingParams;
                    params.printerWidth = (high << 8) + low;
                    params.printerGroup = (int) Math.round((((bs[2] & 0xff) << 8) + (bs[3] & 0xff)) * 0.1);
                    workingParams.printerSubGroup = bs[4] & 0xff;
                    break;
                }
                workingParams.printerWidth = reader.readShortLE();
                break;
            // Up to four big-endian ints, stopping at the first incomplete one.
            case 115: {
                byte[] bs = reader.readAllBytes();
                for (int i = 0; i < 4; i++) {
                    int offset = i * 4;
                    if (bs == null || bs.length < offset + 4) {
                        break;
                    }
                    int value = ((bs[offset] & 0xff) << 24)
                            + ((bs[offset + 1] & 0xff) << 16)
                            + ((bs[offset + 2] & 0xff) << 8)
                            + (bs[offset + 3] & 0xff);
                    if (i == 0) {
                        workingParams.maxDarkness = value;
                    } else if (i == 1) {
                        workingParams.paperSensorType = value;
                    } else if (i == 2) {
                        workingParams.ribbonSensorType = value;
                    } else if (i == 3) {
                        workingParams.cutterType = value;
                    }
                }
                break;
            }
            // Buffer report: size 1 counts as 1000 bytes, otherwise size × 500, so 8 gives 4000.
            // It returns early, with no parameter notice and no 536870912, only 268435456.
            case 119: {
                int size = IntValue.unsignedShortValue(reader.readShort());
                if (size == 1) {
                    writeBudget = 1000;
                } else {
                    writeBudget = size * 500;
                }
                DzLogger logger = LOG;
                if (logger.isErrorEnabled() && reader.remaining() >= 4) {
                    int error = reader.readInt();
                    int token = reader.readShortLE() & 0xffff;
                    // Any error bit other than 0x04000000 is logged as an error; that bit alone is
                    // logged as info.
                    if ((0xfbffffff & error) != 0) {
                        logger.errorFormat(null,
                                "CMD_BUFFER_SIZE with ERROR: %s, %s",
                                IntValue.intToHex(error, true), IntValue.intToHex(token, true));
                    } else if (error != 0) {
                        logger.infoFormat(null,
                                "CMD_BUFFER_SIZE with \u7b49\u5f85\u6570\u636e: %s",
                                IntValue.intToHex(token, true));
                    } else if (token != 0) {
                        logger.infoFormat(null,
                                "CMD_BUFFER_SIZE with syncToken: %s",
                                IntValue.intToHex(token, true));
                    }
                }
                sendMessage(268435456);
                return;
            }
            case 120:
                workingParams.deviceType = IntValue.unsignedByteValue(reader.readByte());
                break;
            // The same command answers several queries, and modeStep decides which field each
            // reply fills.
            case 121: {
                byte step = modeStep;
                if (step == 1) {
                    workingParams.deviceName = reader.readString();
                    // A name outside the printer filter disconnects; either way, currentDevice is
                    // renamed to the reported name.
                    if (!BluetoothUtils.matchesPrinterFilter(workingParams.deviceName, "")) {
                        disconnect();
                    }
                    synchronized (LOCK) {
                        String name = workingParams.deviceName;
                        IDzPrinter.PrinterAddress device = currentDevice;
                        String address = device.macAddress;
                        IDzPrinter.AddressType type = device.addressType;
                        currentDevice = new IDzPrinter.PrinterAddress(name, address, type);
                    }
                    modeStep++;
                } else if (step == 2) {
                    workingParams.seriesName = reader.readString();
                    PrinterInfoProvider.PrinterParam params = workingParams;
                    params.seriesName = StringUtils.trimToEmpty(params.seriesName);
                    modeStep++;
                } else if (step == 3) {
                    workingParams.devIntName = reader.readString();
                    PrinterInfoProvider.PrinterParam params = workingParams;
                    params.devIntName = StringUtils.trimToEmpty(params.devIntName);
                    modeStep++;
                }
                break;
            }
            // The version byte's hex text with a dot after its first character.
            case 122: {
                String text = IntValue.byteToHex(reader.readByte(), true);
                workingParams.deviceVersion = text.substring(0, 1) + "." + text.substring(1);
                break;
            }
            // Same sizing as 119, but it posts 1073741824, which only the two ack states read.
            case 123: {
                int size = IntValue.unsignedShortValue(reader.readShort());
                if (size == 1) {
                    writeBudget = 1000;
                } else {
                    writeBudget = size * 500;
                }
                LOG.infoFormat(null, "CMD_BUFFER_SIZE2: %d", writeBudget);
                sendMessage(1073741824);
                return;
            }
            case 124:
                workingParams.softwareVersion = reader.readString();
                break;
            case 125:
                parseDeviceInfo(packet);
                break;
            default:
                break;
        }
        // Every other reply notifies the listener with the uncommitted workingParams, then is
        // posted as 536870912 for states waiting on a specific reply.
        onPrinterParamChanged(currentDevice, currentParams, workingParams);
        byte cmd = packet.command;
        if (cmd != 64 && cmd != 119 && cmd != 123) {
            sendMessage(536870912, packet);
        }
    }

    /**
     * Connected2 is stored as Connected but still reported, as Connected2, even when already
     * connected, so the app learns that a repeated connect succeeded. An unchanged state produces
     * no report.
     */
    protected void setPrinterState(IDzPrinter.PrinterState state) {
        IDzPrinter.PrinterAddress device;
        synchronized (LOCK) {
            IDzPrinter.PrinterState old = printerState;
            if (state == IDzPrinter.PrinterState.Connected2) {
                printerState = IDzPrinter.PrinterState.Connected;
                device = currentDevice;
            } else if (old != state) {
                printerState = state;
                device = currentDevice;
            } else {
                device = null;
            }
            // Listeners that are not a PrinterInfoProvider.PrinterListener hear only changes
            // between connected and not connected.
            if (!(listener instanceof PrinterInfoProvider.PrinterListener) && old.isConnected() == state.isConnected()) {
                return;
            }
        }
        if (device != null) {
            onStateChange(device, state);
        }
    }

    /**
     * Bits only accumulate here; the next cancel message's handling clears them.
     */
    protected void addPendingMask(int mask) {
        synchronized (LOCK) {
            pendingMask = mask | pendingMask;
        }
    }

    /**
     * Maps each mainFsm state id to its handler; unknown ids return 0.
     */
    protected int onMainFsmEvent(int state, int msg, int param, Object info) {
        switch (state) {
            case 16777216:
                return onDisconnectedMessage(state, msg, param, info);
            case 33554432:
                return onReconnectMessage(state, msg, param, info);
            case 268435456:
                return onConnectingMessage(state, msg, param, info);
            case 268500992:
                return onBondingMessage(state, msg, param, info);
            case 268566528:
                return onSppConnectMessage(state, msg, param, info);
            case 268632064:
                return onBleConnectMessage(state, msg, param, info);
            case 268763136:
                return onUsbConnectMessage(state, msg, param, info);
            case 270532608:
                return onHandshakeMessage(state, msg, param, info);
            case 271581184:
                return onOptionsCheckMessage(state, msg, param, info);
            case 272629760:
                return onLocateCheckMessage(state, msg, param, info);
            case 273678336:
                return onCheckingMessage(state, msg, param, info);
            case 536870912:
                return onConnectedMessage(state, msg, param, info);
            case 536936448:
                return onConnectedIdleMessage(state, msg, param, info);
            case 537001984:
                return onBackgroundMessage(state, msg, param, info);
            case 537919744:
                return onQueryStatusMessage(state, msg, param, info);
            case 537920000:
                return onDispatchPendingMessage(state, msg, param, info);
            case 537985024:
                return onPrintingMessage(state, msg, param, info);
            case 537985536:
                return onPrintPrepareMessage(state, msg, param, info);
            case 537986304:
                return onPrintStartMessage(state, msg, param, info);
            case 537989376:
                return onPrintWriteMessage(state, msg, param, info);
            case 537989632:
                return onPrintWriteAckMessage(state, msg, param, info);
            case 537993472:
                return onPrintWaitMessage(state, msg, param, info);
            case 538116096:
                return onSendingMessage(state, msg, param, info);
            case 538120448:
                return onSendDataMessage(state, msg, param, info);
            case 538120704:
                return onSendDataAckMessage(state, msg, param, info);
            case 538120960:
                return onSendDataReplyMessage(state, msg, param, info);
            case 539033600:
                return onRefreshParamMessage(state, msg, param, info);
            case 539099136:
                return onSettingMessage(state, msg, param, info);
            default:
                return 0;
        }
    }

    /**
     * Starts the scans named by discoveryFlags and returns whether any began; false sends bondFsm
     * to idle with Failed.
     */
    protected boolean startDiscoveryInternal() {
        boolean started = false;
        // Bit 2 runs an LE scan filtered by RSSI in [minRssi, 0] and by the printer name filter;
        // results are posted to the worker and dropped there if the scan stopped in the meantime.
        if ((discoveryFlags & 2) != 0) {
            try {
                leScanCallback = new BluetoothAdapter.LeScanCallback() {
                    @Override
                    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                        if (device != null && rssi >= BluetoothPrinter.minRssi && rssi <= 0) {
                            String name = device.getName();
                            if (BluetoothUtils.matchesPrinterFilter(name, null) && BluetoothPrinter.this.leScanCallback != null) {
                                DzLogger logger = BluetoothPrinter.LOG;
                                if (logger.isVerboseEnabled()) {
                                    logger.verbose(String.format("BLE discovery: %s, %s, %s", name, device.getAddress(),
                                            BluetoothUtils.getAddressType(device)));
                                }
                                PrinterInfoProvider.PrinterAddress printer = BluetoothPrinter.this.createDiscoveryResult(device, rssi);
                                if (printer != null) {
                                    BluetoothPrinter.this.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            BluetoothPrinter outer = BluetoothPrinter.this;
                                            if (outer.leScanCallback != null) {
                                                outer.discoveryCache.record(printer, false);
                                                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Info;
                                                outer.onPrinterDiscovery(printer, progress);
                                                outer.notifyProgress(progress, printer);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                };
                if (BluetoothAdapter.getDefaultAdapter().startLeScan(leScanCallback)) {
                    DataChannel chan = channel;
                    // A Scannable channel is told that a scan is running.
                    if (chan instanceof DataChannel.Scannable) {
                        ((DataChannel.Scannable) chan).setScanning(true);
                    }
                    started = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Bit 1 runs classic discovery through FOUND and NAME_CHANGED broadcasts, with RSSI taken
        // from readRssi.
        if ((discoveryFlags & 1) != 0) {
            try {
                discoveryReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (BluetoothPrinter.this.discoveryReceiver != null) {
                            String action = intent.getAction();
                            if ("android.bluetooth.device.action.FOUND".equalsIgnoreCase(action)
                                    || "android.bluetooth.device.action.NAME_CHANGED".equalsIgnoreCase(action)) {
                                BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                                DzLogger logger = BluetoothPrinter.LOG;
                                if (logger.isVerboseEnabled() && device != null) {
                                    logger.verbose(String.format("SPP discovery: %s, %s, %s", device.getName(),
                                            device.getAddress(), BluetoothUtils.getAddressType(device)));
                                }
                                PrinterInfoProvider.PrinterAddress printer = BluetoothPrinter.this.createDiscoveryResult(device, BluetoothPrinter.readRssi(intent));
                                if (printer != null) {
                                    BluetoothPrinter.this.postRunnable(new Runnable() {
                                        @Override
                                        public void run() {
                                            BluetoothPrinter outer = BluetoothPrinter.this;
                                            if (outer.discoveryReceiver != null) {
                                                outer.discoveryCache.record(printer, false);
                                                IDzPrinter.GeneralProgress progress = IDzPrinter.GeneralProgress.Info;
                                                outer.onPrinterDiscovery(printer, progress);
                                                outer.notifyProgress(progress, printer);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.bluetooth.device.action.FOUND");
                filter.addAction("android.bluetooth.device.action.NAME_CHANGED");
                DzContext.registerReceiver(context, discoveryReceiver, filter);
                if (BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
                    started = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The cache starts only if at least one method started.
        if (started) {
            discoveryCache.start();
        }
        return started;
    }

    /**
     * Adds addMask and then clears removeMask, so a bit in both ends up cleared.
     */
    protected void updatePendingMask(int addMask, int removeMask) {
        synchronized (LOCK) {
            pendingMask = (addMask | pendingMask) & ~removeMask;
        }
    }

    /**
     * Entered after sendPendingMessages put a request at the front of the queue. It routes 256 to
     * print prepare, 512 to refresh, 1024 to setting and 2048 to sending, passing arg and request
     * on as entry param and info; if nothing comes within 100 ms it returns to idle.
     */
    protected int onDispatchPendingMessage(int state, int msg, int param, Object info) {
        if (msg != 256) {
            if (msg != 512) {
                if (msg != 1024) {
                    if (msg != 2048) {
                        switch (msg) {
                            case MiniFsm.EVENT_ENTRY:
                                mainFsm.setTimeout(100L);
                                break;
                            case MiniFsm.EVENT_EXIT:
                                mainFsm.cancelTimeout();
                                break;
                            case MiniFsm.EVENT_TICK0:
                                mainFsm.enter(536936448);
                                return 1;
                            default:
                                break;
                        }
                        return 0;
                    }
                    mainFsm.enter(538120448, param, info);
                    return 1;
                }
                mainFsm.enter(539099136, param, info);
                return 1;
            }
            mainFsm.enter(539033600, param, info);
            return 1;
        }
        mainFsm.enter(537985536, param, info);
        return 1;
    }

    /**
     * DUAL asks for LE only when preferred, else classic; the flag value becomes bondFsm's
     * discoveryFlags.
     */
    public boolean startDiscovery(IDzPrinter.AddressType type, IDzPrinter.ProgressListener callback) {
        synchronized (LOCK) {
            if (!isValid()) {
                return false;
            }
        }
        switch (type) {
            case SPP:
                return sendMessage(131072, 1, callback);
            case BLE:
                if (DzApplication.hasBluetoothLe()) {
                    return sendMessage(131072, 2, callback);
                }
                return sendMessage(131072, 1, callback);
            case DUAL:
                if (isBleDiscoveryPreferred()) {
                    return sendMessage(131072, 2, callback);
                }
                return sendMessage(131072, 1, callback);
            default:
                return false;
        }
    }

    /**
     * Walks backwards so removals do not shift unvisited entries; each removed message gets
     * cancelMessage with the given progress.
     */
    protected void cancelPendingMessages(int mask, IDzPrinter.GeneralProgress progress) {
        ArrayList<Message> list = pendingMessages;
        if (list != null) {
            for (int i = list.size() - 1; i >= 0; i--) {
                Message message = pendingMessages.get(i);
                if ((message.what & mask) != 0) {
                    pendingMessages.remove(i);
                    cancelMessage(message, progress);
                }
            }
            if (pendingMessages.size() <= 0) {
                pendingMessages = null;
            }
        }
    }

    /**
     * Runs a status query before a request or a repeated connect. savedArg keeps the triggering
     * message; a 6 s timeout goes to reconnect.
     */
    protected int onQueryStatusMessage(int state, int msg, int savedArg, Object info) {
        if (msg != 268435456) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY: {
                    StateMachine fsm = this.mainFsm;
                    fsm.savedArg = savedArg;
                    fsm.setTimeout(6000L);
                    this.mainFsm.setTick(1L);
                    break;
                }
                case MiniFsm.EVENT_EXIT:
                    this.mainFsm.cancelTimeout();
                    this.mainFsm.cancelTick();
                    break;
                case MiniFsm.EVENT_TICK0:
                    this.mainFsm.enter(33554432);
                    return 1;
                case MiniFsm.EVENT_TICK1:
                    if (sendStatusQuery(false)) {
                        this.mainFsm.setTick(300L);
                    } else {
                        this.mainFsm.enter(33554432);
                    }
                    return 1;
                default:
                    if ((0xff00 & msg) == msg) {
                        return 2;
                    }
                    break;
            }
            return 0;
        }
        applyPendingParams();
        // A connect to the same printer (savedArg 4) ends as Connected2 in idle; otherwise the
        // oldest parked request is replayed through the dispatch-pending state.
        if (this.mainFsm.savedArg == 4) {
            setPrinterState(IDzPrinter.PrinterState.Connected2);
            this.mainFsm.enter(536936448);
        } else if (sendPendingMessages(65535, false) > 0) {
            this.mainFsm.enter(537920000);
        } else {
            this.mainFsm.enter(536936448);
        }
        return 1;
    }

    /**
     * Stops whichever scans are active and clears their fields, which makes results still queued
     * from them be dropped; adapter discovery is cancelled in any case.
     */
    protected void stopDiscovery() {
        if (leScanCallback != null) {
            DataChannel chan = channel;
            if (chan instanceof DataChannel.Scannable) {
                ((DataChannel.Scannable) chan).setScanning(false);
            }
            try {
                if (leScanCallback != null) {
                    BluetoothAdapter.getDefaultAdapter().stopLeScan(leScanCallback);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            leScanCallback = null;
        }
        BroadcastReceiver receiver = discoveryReceiver;
        if (receiver != null) {
            DzContext.unregisterReceiver(context, receiver);
            discoveryReceiver = null;
        }
        BluetoothUtils.cancelDiscovery();
    }

    // 切换状态时不做流量控制。
    protected void enterWithoutChannel(int state) {
        // Any exit handler that runs during the move, such as onConnectingMessage's closeChannel
        // call, sees no channel, so the open link survives; the field is restored afterwards.
        DataChannel chan = channel;
        channel = null;
        mainFsm.enterWith(state, Boolean.TRUE);
        channel = chan;
    }

    /**
     * Sets the gap type a job asks for before printing starts.
     */
    protected int onPrintPrepareMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    if (info instanceof PrintRequest) {
                        PrintRequest request = (PrintRequest) info;
                        callback = request.callback;
                        Bundle bundle = request.bundle;
                        printBundle = bundle;
                        printData = request.payload;
                        // With GAP_TYPE in the bundle, the printer's gap type is queried first
                        // with a 5 s limit; otherwise printing starts at once.
                        if (bundle != null && bundle.containsKey("GAP_TYPE")) {
                            if (sendGapTypeQuery()) {
                                mainFsm.setTimeout(5000L);
                                break;
                            }
                            failPrint(IDzPrinter.PrintFailReason.Other, 0);
                            break;
                        }
                        mainFsm.enter(537986304);
                        break;
                    }
                    failPrint(IDzPrinter.PrintFailReason.Other, 0);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    break;
                case MiniFsm.EVENT_TICK0:
                    failPrint(IDzPrinter.PrintFailReason.Timeout, 0);
                    return 1;
                case MiniFsm.EVENT_TICK1:
                    mainFsm.enter(537986304);
                    return 1;
                default:
                    break;
            }
            return 0;
        }
        // On the 119 after the 66 query: if the committed gap type differs from the requested one,
        // it is sent, and printing starts 250 ms later without a timeout.
        int gapType = printBundle.getInt("GAP_TYPE");
        if (currentParams.gapType != gapType) {
            if (sendGapType(gapType)) {
                mainFsm.setTick(250L);
                mainFsm.cancelTimeout();
            } else {
                failPrint(IDzPrinter.PrintFailReason.Other, 0);
            }
        } else {
            mainFsm.enter(537986304);
        }
        return 1;
    }

    /**
     * Reads up to min(writeBudget, 9000) bytes, so a budget of 20000 gives 9000, subtracts what
     * was read, and writes it asynchronously.
     */
    protected boolean writePackage(PacketSource source) {
        if (source == null) {
            return false;
        }
        PacketBuffer buffer = source.readChunk(Math.min(writeBudget, 9000));
        if (buffer == null) {
            return false;
        }
        writeBudget -= buffer.getSize();
        DzLogger logger = LOG;
        if (logger.isVerboseEnabled()) {
            logger.verbose("DzPrinter.writePackage start writeSize: " + buffer.getSize());
        }
        boolean result = channel.write(buffer.getBuffer(), 0, buffer.getSize(), false);
        if (logger.isVerboseEnabled()) {
            logger.verbose("DzPrinter.writePackage end " + (result ? "success" : "failed"));
        }
        return result;
    }

    /**
     * Wraps the bytes in a PacketList and goes through sendPackets; empty input or a PacketList
     * that cannot take the bytes is refused.
     */
    public boolean sendBytes(byte[] bytes, IDzPrinter.ProgressListener callback) {
        if (bytes != null && bytes.length > 0) {
            if (!isValid()) {
                return false;
            }
            PacketBuffer.PacketList packets = new PacketBuffer.PacketList();
            if (!packets.addBytes(bytes)) {
                return false;
            }
            return sendPackets(packets, callback);
        }
        return false;
    }

    /**
     * Queries print status, sets up the page key and band, and hands over to the write states.
     */
    protected int onPrintStartMessage(int state, int msg, int param, Object info) {
        if (msg != 268435456) {
            switch (msg) {
                case MiniFsm.EVENT_ENTRY:
                    mainFsm.setTick(0L);
                    break;
                case MiniFsm.EVENT_EXIT:
                    mainFsm.cancelTimeout();
                    mainFsm.cancelTick();
                    break;
                case MiniFsm.EVENT_TICK0:
                    failPrint(IDzPrinter.PrintFailReason.Timeout, 0);
                    return 1;
                case MiniFsm.EVENT_TICK1:
                    // Each tick sends the print status query; 5 s without the reply fails the job.
                    if (!sendPrintStatusQuery(false)) {
                        failPrint(IDzPrinter.PrintFailReason.Other, 0);
                    } else {
                        mainFsm.setTimeout(5000L);
                    }
                    return 1;
                default:
                    break;
            }
            return 0;
        }
        byte status = lastStatus;
        // Statuses 30, 33 and 39 query again after 100 ms.
        if (status != 30 && status != 33 && status != 39) {
            if (!handlePrintError(status)) {
                // A page key is used only when the printer reported one: the bundle's PAGE_KEY
                // wins, else nextPageKey, and the key is written back into the bundle.
                if (receivedPageKey >= 0) {
                    BaseBundle bundle = printBundle;
                    if (bundle != null && bundle.containsKey("PAGE_KEY")) {
                        pageKey = printBundle.getInt("PAGE_KEY");
                    } else {
                        pageKey = nextPageKey();
                        if (printBundle == null) {
                            printBundle = new Bundle();
                        }
                    }
                    printBundle.putInt("PAGE_KEY", pageKey);
                }
                IDzPrinter.PrintData job = currentPrintJob = new IDzPrinter.PrintData(printData, printBundle, 0, pageKey);
                notifyProgress(IDzPrinter.GeneralProgress.Start, job);
                IDzPrinter.PrinterAddress device = currentDevice;
                onPrintProgress(device, currentPrintJob, IDzPrinter.PrintProgress.Connected, device);
                // Bitmaps are rendered into a band by BitmapPackage using the options and
                // committed parameters; any other payload fails as Other.
                if (currentPrintJob.printObj instanceof Bitmap) {
                    BitmapPackage bitmapPackage = new BitmapPackage(printerOptions, currentParams);
                    bitmapPackage.printBitmapWithOptions((Bitmap) currentPrintJob.printObj, printBundle);
                    dataPackage = bitmapPackage.getBand();
                } else {
                    dataPackage = null;
                }
                PacketSource source = dataPackage;
                if (source != null && !source.isEmpty()) {
                    BaseBundle bundle = printBundle;
                    int copies;
                    if (bundle == null) {
                        copies = 1;
                    } else {
                        // PRINT_COPIES below 1 counts as 1, and copyIndex -1 means copy 1 is next.
                        copies = bundle.getInt("PRINT_COPIES", 1);
                    }
                    copyCount = copies;
                    if (copies < 1) {
                        copyCount = 1;
                    }
                    copyIndex = -1;
                    mainFsm.enter(537989632);
                } else {
                    failPrint(IDzPrinter.PrintFailReason.Other, 0);
                }
            }
        } else {
            mainFsm.setTick(100L);
        }
        return 1;
    }

    /**
     * A synchronous write happens only when sync is asked for and the channel's
     * isOldFirmware(currentParams) holds; otherwise the write is asynchronous.
     */
    protected boolean writeCommand(PacketBuffer buffer, boolean sync) {
        if (sync) {
            PrinterInfoProvider.PrinterParam params = currentParams;
            if (params != null) {
                sync = channel.isOldFirmware(params);
            }
        }
        DzLogger logger = LOG;
        if (logger.isVerboseEnabled()) {
            logger.verbose("DzPrinter.writePackage start writeSize: " + buffer.getSize());
        }
        boolean result = channel.write(buffer.buffer, 0, buffer.getSize(), sync);
        if (logger.isVerboseEnabled()) {
            logger.verbose("DzPrinter.writePackage end " + (result ? "success" : "failed"));
        }
        return result;
    }

    /**
     * Accepts only product ids 16 to 49151 among the base class's supported devices, and forwards
     * permission grants as 8388608 and detaches as 9437184 to the live instance.
     */
    protected static class UsbMonitor extends UsbDeviceManager {
        public UsbMonitor(Context context) {
            super(context);
        }

        @Override
        public boolean isSupportedDevice(UsbDevice device) {
            if (!super.isSupportedDevice(device)) {
                return false;
            }
            int productId = device.getProductId();
            return productId >= 16 && productId < 49152;
        }

        @Override
        protected void onPermissionGranted(UsbManager manager, UsbDevice device) {
            WorkThread printer = BluetoothPrinter.instance;
            if (printer != null) {
                printer.sendMessage(8388608, device);
            }
        }

        @Override
        protected void onDeviceDetached(UsbManager manager, UsbDevice device) {
            WorkThread printer = BluetoothPrinter.instance;
            if (printer != null) {
                printer.sendMessage(9437184, device);
            }
        }
    }

    // 记录扫描到的打印机，超时未再次发现的打印机通知为 Timeout。
    protected class DiscoveryCache {
        /**
         * Keyed by display name: found holds the latest address, lastSeen the last sighting and
         * deadlines the time a device counts as gone.
         */
        public final Map<String, IDzPrinter.PrinterAddress> found = new HashMap<>();
        protected final Map<String, Date> lastSeen = new HashMap<>();
        protected final Map<String, Date> deadlines = new HashMap<>();
        protected Runnable cleanupTask = null;
        protected Date startTime = null;

        /**
         * Every 300 ms during a scan, devices past their deadline are reported with Timeout and
         * removed from found and deadlines, while lastSeen is kept.
         */
        public void purgeExpired() {
            if (startTime != null) {
                ArrayList<String> keys = new ArrayList<>();
                Date now = new Date();
                for (Map.Entry<String, Date> entry : deadlines.entrySet()) {
                    if (entry.getValue().before(now)) {
                        String key = entry.getKey();
                        if (found.containsKey(key)) {
                            BluetoothPrinter.this.onPrinterDiscovery(found.get(key), IDzPrinter.GeneralProgress.Timeout);
                        }
                        found.remove(key);
                        keys.add(key);
                    }
                }
                for (String key : keys) {
                    deadlines.remove(key);
                }
            }
        }

        /**
         * Committed sightings, or any sighting outside a scan, carry no deadline. Otherwise the
         * deadline is the gap since the last sighting clamped to 5 to 12 s, or, for a first
         * sighting, the time since the scan began clamped to 7 to 12 s. Seen again after 3 s gives
         * 5 s; first seen 9 s in gives 9 s.
         */
        public void record(IDzPrinter.PrinterAddress device, boolean commit) {
            long delay;
            Date now = new Date();
            String name = device.getDisplayName();
            if (commit || startTime == null) {
                deadlines.remove(name);
            } else {
                if (lastSeen.containsKey(name)) {
                    delay = now.getTime() - lastSeen.get(name).getTime();
                    delay = delay < 5000 ? 5000 : delay > 12000 ? 12000 : delay;
                } else {
                    delay = now.getTime() - startTime.getTime();
                    delay = delay < 7000 ? 7000 : delay > 12000 ? 12000 : delay;
                }
                Date deadline = new Date(now.getTime() + delay);
                deadlines.put(name, deadline);
            }
            found.put(name, device);
            lastSeen.put(name, now);
        }

        /**
         * Clears all maps and starts the 300 ms purge loop, which stops itself once both scan
         * fields are null.
         */
        public void start() {
            startTime = new Date();
            found.clear();
            lastSeen.clear();
            deadlines.clear();
            if (cleanupTask == null) {
                cleanupTask = new Runnable() {
                    @Override
                    public void run() {
                        BluetoothPrinter outer = BluetoothPrinter.this;
                        if (outer.leScanCallback == null && outer.discoveryReceiver == null) {
                            stop();
                            return;
                        }
                        purgeExpired();
                        outer.postRunnableDelayed(this, 300L);
                    }
                };
            }
            BluetoothPrinter.this.postRunnableDelayed(cleanupTask, 300L);
        }

        /**
         * found is left in place, so the last results stay readable after the scan.
         */
        public void stop() {
            Runnable task = cleanupTask;
            if (task != null) {
                BluetoothPrinter.this.removeCallbacks(task);
                cleanupTask = null;
            }
            lastSeen.clear();
            deadlines.clear();
            startTime = null;
        }
    }

    /**
     * The payload is the target address with its name filled in, and addressType is the transport
     * chosen by createConnectRequest.
     */
    protected static class ConnectRequest extends Request {
        public final IDzPrinter.AddressType addressType;

        protected ConnectRequest(IDzPrinter.AddressType addressType, IDzPrinter.PrinterAddress device, IDzPrinter.ProgressListener callback) {
            super(device, callback);
            this.addressType = addressType;
        }

        public IDzPrinter.PrinterAddress getDevice() {
            return (IDzPrinter.PrinterAddress) payload;
        }
    }

    /**
     * The bitmap is the payload; the bundle carries options such as GAP_TYPE, PAGE_KEY and
     * PRINT_COPIES.
     */
    protected static class PrintRequest extends Request {
        public final Bundle bundle;

        public PrintRequest(Bitmap payload, Bundle bundle, IDzPrinter.ProgressListener callback) {
            super(payload, callback);
            this.bundle = bundle;
        }
    }

    /**
     * Carries the packet list for a raw send; getData casts the payload back.
     */
    protected static class SendRequest extends Request {
        public SendRequest(PacketBuffer.PacketList payload, IDzPrinter.ProgressListener callback) {
            super(payload, callback);
        }

        public PacketBuffer.PacketList getData() {
            return (PacketBuffer.PacketList) payload;
        }
    }

    /**
     * Payload and callback of a posted request; cancelMessage and the disconnected and reconnect
     * states call the callback directly when a request is dropped.
     */
    protected abstract static class Request {
        public final Object payload;
        public final IDzPrinter.ProgressListener callback;

        protected Request(Object payload, IDzPrinter.ProgressListener callback) {
            this.payload = payload;
            this.callback = callback;
        }
    }
}
