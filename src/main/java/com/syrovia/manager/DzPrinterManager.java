/*
 * Static hub between the app and the single DzPrinter driver instance. init registers a driver
 * callback that turns driver events into toasts and into broadcasts on the pi* ProcessIntent
 * channels: state changes, print progress, parameter and send results, discovery, bonding and
 * Bluetooth adapter events. The current printer and its state live in static fields guarded by the
 * class lock. setCurrPrinter(info, cause) decides under the lock whether to disconnect, then
 * connects outside it. setCurrPrinter(info, state) and setCurrPrinterState update those fields and
 * broadcast on piCurrChanged, where a receiver saves the printer info shortly after each change.
 * init must run before the other calls, and fini tears everything down and quits the driver.
 */
package com.syrovia.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzPermission;
import com.syrovia.common.DzString;
import com.syrovia.common.ToastUtils;
import com.syrovia.common.ProcessIntent;
import com.syrovia.data.Command;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.data.PackageBuffer.PackageBufferList;
import com.syrovia.data.PrinterManuInfo;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter.AddressType;
import com.syrovia.printer.IDzPrinter.GeneralProgress;
import com.syrovia.printer.IDzPrinter.PrintData;
import com.syrovia.printer.IDzPrinter.PrintFailReason;
import com.syrovia.printer.IDzPrinter.PrintProgress;
import com.syrovia.printer.IDzPrinter.PrinterAddress;
import com.syrovia.printer.IDzPrinter.PrinterNfcInfo;
import com.syrovia.printer.IDzPrinter.PrinterState;
import com.syrovia.printer.IDzPrinter.ProgressInfo;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.IDzPrinter2.DiscoveriedPrinter;
import com.syrovia.printer.IDzPrinter2.IDzPrinterCallback2;
import com.syrovia.printer.IDzPrinter2.PrinterParam;
import com.syrovia.printer.view.R;
import com.syrovia.view.CmActivity;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;
import com.syrovia.view.DzWindow;
import com.syrovia.view.alertView.view.AlertView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only static members are declared here, so callers use the class directly. All shared state is
 * static and is reset by clean(), which both init and fini call.
 */
@SuppressWarnings("unused")
public abstract class DzPrinterManager implements IDzManager {

    public static final DzLogger Log = DzLogger.getLogger("DzPrinterManager");

    /**
     * Message "what" codes sent on piOnDiscovery and piManuInfoChanged; receivers switch on them
     * to tell the events apart.
     */
    public static final int WhatNfcPrinterDiscovery = 80;
    public static final int WhatPrinterManuInfoChanged = 81;
    public static final int WhatDeviceDiscoveryStart = 81;
    public static final int WhatDeviceDiscoveryDiscoveried = 82;
    public static final int WhatDeviceDiscoverySuccess = 83;
    public static final int WhatDeviceDiscoveryFailed = 84;
    public static final int WhatDeviceDiscoveryDisappeared = 85;

    /**
     * Codes sent on piOnBondState alone, with no payload, when the driver reports a bonding step.
     */
    public static final int WhatDeviceBonding = 91;
    public static final int WhatDeviceBonded = 92;
    public static final int WhatDeviceUnbonded = 93;

    /**
     * Codes sent on piCurrChanged. The state and ConnectedOK broadcasts also carry the old and new
     * PrinterState ordinals and the current DzPrinterInfo.
     */
    public static final int WhatCurrPrinterChanged = 11;
    public static final int WhatCurrPrinterStateChanged = 12;
    public static final int WhatCurrPrinterParamChanged = 13;
    public static final int WhatCurrPrinterConnectedOK = 15;

    /**
     * Codes sent on piPrintProgress. The copy, data-ended and success codes carry the integer the
     * driver supplied, and the failure code carries the PrintFailReason object.
     */
    public static final int WhatPrintConnected = 21;
    public static final int WhatPrintStartCopy = 22;
    public static final int WhatPrintDataEnded = 23;
    public static final int WhatPrintSuccess = 24;
    public static final int WhatPrintFailed = 25;

    public static final int WhatPrinterParamChanged = 61;
    public static final int WhatSetParamProgress = 62;

    /**
     * Codes sent on piSendData for package sending; the failure code carries the GeneralProgress
     * that was reported.
     */
    public static final int WhatSendDataStart = 71;
    public static final int WhatSendDataSuccess = 72;
    public static final int WhatSendDataFailed = 73;

    /**
     * Raw RSSI difference that a rediscovered printer must exceed before it is broadcast again.
     * For example, reports of -60 then -70 differ by 10, which is not above 15, so the report is
     * dropped unless the RSSI level also changed by more than 1.
     */
    public static int bleRSSISensitivity = 15;

    /**
     * Last broadcast discovery result per shown name. It is used to suppress repeated reports, is
     * cleared when a scan starts, and loses an entry on timeout or when the current printer
     * disconnects. It is not locked, so it is touched only from the driver callbacks.
     */
    private static Map<String, IDzPrinter2.DiscoveriedPrinter> mPrinterMap = new HashMap<>();

    /**
     * Broadcast channels that other components register receivers on. clean() unregisters the
     * receivers of each channel except piManuInfoChanged.
     */
    public static final ProcessIntent piCurrChanged = new ProcessIntent();
    public static final ProcessIntent piPrintProgress = new ProcessIntent();
    public static final ProcessIntent piParamChanged = new ProcessIntent();
    public static final ProcessIntent piManuInfoChanged = new ProcessIntent();
    public static final ProcessIntent piSendData = new ProcessIntent();
    public static final ProcessIntent piOnDiscovery = new ProcessIntent();
    public static final ProcessIntent piOnBondState = new ProcessIntent();

    /**
     * Created in clean() on the calling thread; post and postDelayed run their tasks through it.
     */
    protected static Handler sHandler;

    /**
     * Cause given to the last setCurrPrinter(info, cause) call. Under Auto, setCurrPrinterState
     * stays silent for transitions that neither reach nor leave the connected state.
     */
    static DzConnectCause sConnectCause = DzConnectCause.Manual;
    /**
     * Read and written only under the class lock, either through the static synchronized methods
     * or through explicit synchronized blocks.
     */
    static DzPrinterInfo sCurrPrinter = null;
    static PrinterState sCurrPrtState = PrinterState.Disconnected;

    /**
     * Calls clean() first so that a repeated init does not stack a second set of receivers. It
     * then loads stored printer info, hooks the driver callback and registers the delayed saver.
     */
    @SuppressLint("MissingPermission")
    public static void init(final Activity activity, String nickName) {
        clean();

        DzPrinterInfo.init(activity, nickName);
        DzPrinter.getInstance().init(activity, new IDzPrinterCallback2() {

            @Override
            public void onStateChange(PrinterAddress printerAddress, PrinterState printerState) {
                // Matches the event to the current printer by case-insensitive shown name. An
                // event for another printer, or one arriving with no current printer, replaces the
                // current printer with info built from the address and the driver's current
                // parameters. The exception is a Disconnected event, which is ignored so that a
                // stray disconnect from another device leaves the current printer in place.
                DzPrinterInfo currPrinter = getCurrPrinter();
                if (currPrinter == null || printerAddress == null || !DzString.equalsIgnoreCase(printerAddress.shownName, currPrinter.mDeviceName)) {
                    if (printerState != PrinterState.Disconnected) {
                        setCurrPrinter(
                            createPrinterInfo(
                                printerAddress,
                                DzPrinter.getInstance().getPrinterParam()),
                            printerState);
                    }
                } else {
                    if (printerState == PrinterState.Disconnected) {
                        // Dropping the discovery entry means the next scan broadcasts this printer
                        // again, whatever its RSSI.
                        mPrinterMap.remove(printerAddress.shownName);
                    }
                    setCurrPrinterState(printerState);
                }
            }

            @Override
            public void onBondProgress(PrinterAddress printerAddress, GeneralProgress generalProgress) {

            }

            @Override
            public void onProgressInfo(ProgressInfo progressInfo, Object devAddrList) {
                switch (progressInfo) {
                    case AdapterEnabling:
                        ToastUtils.show(R.string.dzp_progress_info_enabling);
                        break;
                    case AdapterEnabled:
                        ToastUtils.show(R.string.dzp_progress_info_enabled);

                        // 连接最后一次连接的打印机
                        if (DzPrinter.getInstance().getPrinterState() != PrinterState.Connected) {
                            // Runs only when the driver is not already connected, so turning the
                            // adapter on never replaces a live connection.
                            DzPrinterManager.connectLastPrinter(activity);
                        }
                        break;
                    case AdapterDisabled:
                        ToastUtils.show(R.string.dzp_progress_info_disabled);
                        break;
                    // Each bond step is broadcast first and then toasted. The device name is
                    // appended only if devAddrList is a PrinterAddress or DzPrinterInfo; otherwise
                    // the plain message is shown.
                    case DeviceBonding:
                        piOnBondState.sendBroadcast(WhatDeviceBonding);
                        ToastUtils.show(appendPrinterAddressInfoToMessage(R.string.dzp_progress_info_bonding, devAddrList));
                        break;
                    case DeviceBonded:
                        piOnBondState.sendBroadcast(WhatDeviceBonded);
                        ToastUtils.show(appendPrinterAddressInfoToMessage(R.string.dzp_progress_info_bonded, devAddrList));
                        break;
                    case DeviceUnbonded:
                        piOnBondState.sendBroadcast(WhatDeviceUnbonded);
                        ToastUtils.show(appendPrinterAddressInfoToMessage(R.string.dzp_progress_info_unbonded, devAddrList));
                        break;
                    case DeviceLocateWrong:
                        // The dialog is built inside a task posted to the main handler, which also
                        // supplies the top activity at run time, not at event time.
                        ViewHandlers.getMainHandler().post(new Runnable(){
                            @Override
                            public void run() {
                                new AlertView(null, ResourceUtils.getString(R.string.dzp_printer_wrong_area_tip_content),
                                        ResourceUtils.getString(R.string.str_close), null, null,
                                        DzApplication.getTopActivity(), AlertView.Style.Alert, null).show();
                            }
                        });
                        break;
                }
            }

            // 通知打印结果
            @Override
            public void onPrintProgress(PrinterAddress printerAddress, PrintData printData, PrintProgress printProgress, Object progressInfo) {
                // Any progress except Failed is taken as proof that the printer is connected and
                // is fed through onStateChange. This lets a print job started elsewhere adopt its
                // printer as current. A failure leaves the state untouched.
                if (printProgress != PrintProgress.Failed) {
                    onStateChange(printerAddress, PrinterState.Connected);
                }
                switch (printProgress) {
                    case Connected:
                        piPrintProgress.sendBroadcast(WhatPrintConnected);
                        break;
                    case StartCopy:
                        // When progressInfo is not an Integer, nothing at all is broadcast for
                        // this step.
                        if (progressInfo instanceof Integer) {
                            piPrintProgress.sendBroadcast(WhatPrintStartCopy, ((Integer) progressInfo).intValue());
                        }
                        break;
                    case DataEnded:
                        if (progressInfo instanceof Integer) {
                            piPrintProgress.sendBroadcast(WhatPrintDataEnded, ((Integer) progressInfo).intValue());
                        }
                        break;
                    case Success:
                        if (progressInfo instanceof Integer) {
                            piPrintProgress.sendBroadcast(WhatPrintSuccess, ((Integer) progressInfo).intValue());
                        }
                        break;
                    case Failed:
                        // A failure carrying anything other than a PrintFailReason produces no
                        // broadcast.
                        if (progressInfo instanceof PrintFailReason) {
                            piPrintProgress.sendBroadcast(WhatPrintFailed, progressInfo);
                        }
                        break;
                }
            }

            // 通知参数设置结果
            @Override
            public void onSetParamProgress(PrinterAddress printerAddress, GeneralProgress generalProgress) {
                // Sent as a bare object with no what code. Receivers on piParamChanged tell this
                // apart from PrinterParamChangedArgs by type.
                piParamChanged.sendBroadcast(new SetParamProgressArgs(printerAddress, generalProgress));
            }

            // 发送数据进度
            @Override
            public void onSendDataProgress(PackageBufferList packageList, GeneralProgress sendProgress) {
                switch (sendProgress) {
                    case Start:
                        piSendData.sendBroadcast(WhatSendDataStart);
                        break;
                    case Success:
                    // Both success variants map to the same code. Every other progress value,
                    // including ones added later, is reported as a failure.
                    case Success2:
                        piSendData.sendBroadcast(WhatSendDataSuccess);
                        break;
                    default:
                        piSendData.sendBroadcast(WhatSendDataFailed, sendProgress);
                        break;
                }
            }

            // 打印机属性参数改变时的回调通知
            @Override
            public void onPrinterParamChanged(PrinterAddress printerAddress, PrinterParam printerParam, PrinterParam printerParam1) {
                // Only the new parameter set (the third argument) is copied, and only into a
                // current printer whose name matches. The class lock keeps this copy from
                // interleaving with setCurrPrinter. WhatCurrPrinterParamChanged goes out only if a
                // field actually changed, and that in turn triggers the delayed save.
                DzPrinterInfo currPrinter = getCurrPrinter();
                if (currPrinter != null && printerAddress != null && DzString.equalsIgnoreCase(printerAddress.shownName, currPrinter.mDeviceName)) {
                    synchronized (DzPrinterManager.class) {
                        if (applyParamToPrinterInfo(printerParam1, currPrinter)) {
                            piCurrChanged.sendBroadcast(WhatCurrPrinterParamChanged, currPrinter);
                        }
                    }
                }
                // The raw old/new parameter pair is broadcast for every printer, matching or not.
                piParamChanged.sendBroadcast(new PrinterParamChangedArgs(printerAddress, printerParam, printerParam1));
            }

            @Override
            public void onPrinterManuInfoChanged(PrinterAddress printerAddress, PrinterManuInfo printerManuInfo) {
                // Forwarded as-is; this class keeps no copy of the manufacturer info.
                piManuInfoChanged.sendBroadcast(WhatPrinterManuInfoChanged, printerManuInfo);
            }

            @Override
            public void onPrinterDiscovery(PrinterAddress devAddr, Object discoveryInfo) {
                if (discoveryInfo instanceof PrinterNfcInfo) {
                    // NFC连接
                    DzPrinter.getInstance().connect(devAddr);
                    // The connect is issued straight to the driver, bypassing setCurrPrinter. The
                    // printer becomes current later, when the driver reports a state through
                    // onStateChange.
                    piOnDiscovery.sendBroadcast(WhatNfcPrinterDiscovery, discoveryInfo);
                } else if (discoveryInfo instanceof GeneralProgress) {
                    switch ((GeneralProgress) discoveryInfo) {
                        case Start:
                            // Clearing the map makes every printer found in the new scan broadcast
                            // once, even if it was seen in an earlier scan.
                            mPrinterMap.clear();
                            piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryStart);
                            break;
                        case Success:
                        case Success2:
                            piOnDiscovery.sendBroadcast(WhatDeviceDiscoverySuccess);
                            break;
                        case Info:
                            // Plain addresses are wrapped so that onPrinterDiscoveried and its
                            // receivers always get a DiscoveriedPrinter.
                            if (devAddr instanceof DiscoveriedPrinter) {
                                onPrinterDiscoveried((DiscoveriedPrinter) devAddr);
                            } else {
                                onPrinterDiscoveried(new DiscoveriedPrinter(devAddr));
                            }
                            break;
                        case Timeout:
                            // Removing the entry lets the printer be broadcast again if it
                            // reappears. The disappearance payload is wrapped the same way as in
                            // the Info case.
                            mPrinterMap.remove(devAddr.shownName);
                            if (devAddr instanceof DiscoveriedPrinter) {
                                piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryDisappeared, devAddr);
                            } else {
                                piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryDisappeared, new DiscoveriedPrinter(devAddr));
                            }
                            break;
                        default:
                            // Any other discovery progress counts as a failed scan and carries the
                            // progress value as payload.
                            piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryFailed, discoveryInfo);
                            break;
                    }
                }
            }
        });

        // 保存当前打印机信息
        piCurrChanged.registerReceiver(ViewHandlers.createHandler(new Handler.Callback() {
            // Together these coalesce saves. The flag marks a save as already scheduled, and the
            // field keeps the latest printer seen so the save can still run if the current printer
            // is cleared first.
            boolean requestSavePrinterInfo = false;
            DzPrinterInfo lastSavePrinterInfo;

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case WhatCurrPrinterChanged:
                    case WhatCurrPrinterParamChanged:
                        if (msg.obj instanceof DzPrinterInfo) {
                            lastSavePrinterInfo = (DzPrinterInfo) msg.obj;
                        }
                        if (!requestSavePrinterInfo) {
                            requestSavePrinterInfo = true;
                            // Only the first change in a burst schedules a save. For example,
                            // WhatCurrPrinterChanged at 0 ms and WhatCurrPrinterParamChanged at 20
                            // ms schedule one task, which runs at 100 ms and saves once with the
                            // state as of that moment.
                            ViewHandlers.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // 如果CurrPrinter已经是空的，则使用上次参数值保存就可以了
                                    DzPrinterInfo currPrinter = getCurrPrinter();
                                    if (currPrinter == null) {
                                        currPrinter = lastSavePrinterInfo;
                                    }
                                    if (currPrinter != null) {
                                        if (Log.isInfoEnabled()) {
                                            Log.infoFormat("", "DzPrinterManager save current printer info: %s", currPrinter);
                                        }
                                        currPrinter.savePrinterInfo();
                                    }
                                    // Both fields are reset after saving, so the next change
                                    // schedules a fresh task and the old info is not held.
                                    requestSavePrinterInfo = false;
                                    lastSavePrinterInfo = null;
                                }
                            }, 100);
                        }
                        break;
                }
                // Returns true for every message, including codes this receiver ignores.
                return true;
            }
        }));
    }

    /**
     * Starts from the last saved printer info. An NFC intent passed in the activity's extras takes
     * priority over it, and no saved info means nothing is done.
     */
    public static void connectLastPrinter(Activity activity) {
        // 首先看是否有NFC连接
        DzPrinterInfo currPrinter = DzPrinterInfo.getLastPrinterInfo();
        if (activity != null) {
            try {
                Intent intent = activity.getIntent();
                // Any exception here, for example from a missing intent, is swallowed, and the
                // saved Bluetooth printer is then tried instead.
                Object intentNFC = intent.getParcelableExtra("com.syrovia.manager.EXTRA_NDEF_INTENT");
                if (intentNFC instanceof Intent) {
                    Log.info("DzPrinterManager.init() with EXTRA_NDEF_INTENT");
                    DzPrinter.getInstance().onNfcDiscovery((Intent) intentNFC);
                    // Clearing currPrinter stops the Bluetooth reconnect below, so the NFC handoff
                    // alone decides the connection.
                    currPrinter = null;
                }
            } catch (Throwable e) {
            }
        }

        // 蓝牙打开才尝试使用蓝牙上次连接记录连接，在非USB协议打印机的情况下
        if (currPrinter != null && currPrinter.mConnectType != Command.DEVICE_ADDRTYPE_USB
                && !IDzPrinter.Factory.hasUsbPrinter()
                && BluetoothUtils.isAdapterEnabled()) {
            // An SPP printer that is no longer bonded, or a name whose printer type is None, is
            // only shown as current and left Disconnected without connecting. Every other saved
            // printer is connected with cause Auto, which keeps intermediate state toasts quiet.
            if (currPrinter.getAddressType() == AddressType.SPP && BluetoothUtils.getBondStateByAddress(currPrinter.mDeviceAddress) != BluetoothDevice.BOND_BONDED) {
                setCurrPrinter(currPrinter, PrinterState.Disconnected);

            } else if (BluetoothUtils.getPrinterType(currPrinter.mDeviceName) == BluetoothUtils.PrinterType.None) {
                setCurrPrinter(currPrinter, PrinterState.Disconnected);

            } else {
                setCurrPrinter(currPrinter, DzPrinterManager.DzConnectCause.Auto);
            }
        }
    }

    /**
     * Receivers are removed before the driver quits, so none of them hear the final disconnect
     * broadcasts.
     */
    public static void fini() {
        clean();
        DzPrinter.getInstance().quit();
    }

    static void clean() {
        // Receivers are dropped before the current printer is cleared, so the clearing broadcast
        // reaches no one and the saver does not overwrite the stored printer.
        piCurrChanged.unregisterAllReceiver();
        piPrintProgress.unregisterAllReceiver();
        piParamChanged.unregisterAllReceiver();
        piSendData.unregisterAllReceiver();
        piOnDiscovery.unregisterAllReceiver();
        piOnBondState.unregisterAllReceiver();
        // A no-argument Handler binds to the calling thread's Looper, so init and fini must run on
        // a thread that has one, such as the main thread.
        sHandler = new Handler();
        setCurrPrinter(null, PrinterState.Disconnected);
    }

    /**
     * Reason a connection was requested. In this class only Auto changes behaviour, by muting some
     * state toasts.
     */
    public enum DzConnectCause {
        Auto,
        Manual,
        Refresh,
    }

    /**
     * Same as the two-argument form with cause Manual, so every state change is toasted.
     */
    @SuppressLint("MissingPermission")
    public static void setCurrPrinter(DzPrinterInfo printerInfo) {
        setCurrPrinter(printerInfo, DzConnectCause.Manual);
    }

    /**
     * The disconnect flag and the address to connect are settled under the class lock; the driver
     * calls come after the lock is released. Passing the same object as the current printer
     * reconnects it using its connect type. A different name disconnects and switches. The same
     * name in a new object only swaps the stored info and reconnects.
     */
    @SuppressLint("MissingPermission")
    public static void setCurrPrinter(DzPrinterInfo printerInfo, DzConnectCause connectCause) {
        boolean doDisconnect = false;
        PrinterAddress prtAddr = null;

        synchronized (DzPrinterManager.class) {
            sConnectCause = connectCause;

            if (printerInfo == null) {
                // 没有新的打印机，如果有老的打印机则只需要断开就可以了
                if (sCurrPrinter != null) {
                    doDisconnect = true;
                    // Clears the current printer and broadcasts WhatCurrPrinterChanged with null.
                    // prtAddr stays null here.
                    setCurrPrinter(null, PrinterState.Disconnected);
                } else {
                    // 否则完全不用做处理
                }

            } else if (sCurrPrinter == null) {
                // A first printer is stored as Disconnected, which broadcasts
                // WhatCurrPrinterChanged. It is then connected using its device address type.
                setCurrPrinter(printerInfo, PrinterState.Disconnected);
                prtAddr = createPrinterAddress(printerInfo);

            } else if (sCurrPrinter == printerInfo) {
                // 使用相同的打印机信息
                prtAddr = createConnectedAddress(printerInfo);

            } else if (!DzString.equalsIgnoreCase(sCurrPrinter.mDeviceName, printerInfo.mDeviceName)) {
                // 切换打印机，需要断开当前连接
                doDisconnect = true;
                // Resetting both fields before the call skips the disconnect toast. Without it, a
                // Connected old printer would trigger a "connect failed" toast naming the old
                // printer when the new one is stored.
                sCurrPrinter = null;
                sCurrPrtState = PrinterState.Disconnected;
                setCurrPrinter(printerInfo, PrinterState.Disconnected);
                prtAddr = createPrinterAddress(printerInfo);

            } else {
                // 只改变打印机参数吧
                sCurrPrinter = printerInfo;
                // The reference is replaced and the state kept, and the parameter broadcast
                // schedules a save. The connect that follows uses the device address type, not the
                // connect type.
                piCurrChanged.sendBroadcast(WhatCurrPrinterParamChanged, printerInfo);
                prtAddr = createPrinterAddress(printerInfo);
            }
        }

        if (doDisconnect) {
            // The disconnect runs before any new connect, and outside the lock.
            DzPrinter.getInstance().disconnect();
        }

        // 动态权限
        Activity activity = DzWindow.getActiveActivity();
        // The runtime permission check happens only when the active activity is a CmActivity.
        // Below Android 12 (S), only the legacy Bluetooth permissions are requested; from S on,
        // BLUETOOTH_CONNECT is added. The connect runs only from onSuccess, so this path makes no
        // attempt if the check never succeeds.
        if (prtAddr != null && activity instanceof CmActivity) {
            String[] permissions = Build.VERSION.SDK_INT < Build.VERSION_CODES.S ?
                new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN
                } :
                new String[]{
                    Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                };

            // Copied to a final local so the anonymous listener can capture it.
            PrinterAddress finalPrtAddr = prtAddr;
            DzPermission.checkPermissions((CmActivity) activity, permissions,
                new DzPermission.CheckPermissionListener() {
                    @Override
                    public void onSuccess(String[] permissions) {
                        DzPrinter.getInstance().connect(finalPrtAddr);
                    }
                });
        } else {
            DzPrinter.getInstance().connect(prtAddr);
        }
    }

    /**
     * A null printer always forces Disconnected. The same object delegates to setCurrPrinterState
     * and returns its result. Any other printer replaces the current one, always broadcasts
     * WhatCurrPrinterChanged and returns true.
     */
    static synchronized boolean setCurrPrinter(DzPrinterInfo printerInfo, PrinterState printerState) {
        if (printerInfo == null) {
            printerState = PrinterState.Disconnected;
        }

        if (printerInfo == sCurrPrinter) {
            return setCurrPrinterState(printerState);
        }

        if (printerState == PrinterState.Disconnected) {
            // The toast runs after the state is set but before the printer is replaced, so it
            // names the old printer. For example, going from Connected on P1 to a new printer in
            // Disconnected shows "connect failed" with P1, and shows plain "disconnected" text
            // when there was no old printer.
            if (sCurrPrtState != PrinterState.Disconnected) {
                sCurrPrtState = printerState;
                showCurrPrinterState(false);
            }
            sCurrPrinter = printerInfo;
        } else {
            // Every state except Disconnected and Connecting maps to the connected text, so
            // Connected, Connected2 and the rest stamp the connect time. printerInfo cannot be
            // null here, because null was forced to Disconnected.
            if (getPrinterStateDescId(printerState) == R.string.dzp_printer_state_connected) {
                printerInfo.setConnectTimeToNow();
            }
            sCurrPrinter = printerInfo;
            sCurrPrtState = printerState;
            showCurrPrinterState(false);
        }

        piCurrChanged.sendBroadcast(WhatCurrPrinterChanged, sCurrPrinter);
        return true;
    }

    public static synchronized DzPrinterInfo getCurrPrinter() {
        return sCurrPrinter;
    }

    public static List<Integer> getShownDarknessList() {
        // When not connected, a fresh default DzPrinterInfo supplies the list, so the UI shows the
        // default darkness choices rather than those of a stale printer.
        DzPrinterInfo currPrinter = isCurrPrinterDisconnected() ? new DzPrinterInfo(): getCurrPrinter();
        return currPrinter.getSupportDarknessList();
    }

    public static List<Integer> getShownSpeedList() {
        // Same fallback as the darkness list, applied to speed choices.
        DzPrinterInfo currPrinter = isCurrPrinterDisconnected() ? new DzPrinterInfo(): getCurrPrinter();
        return currPrinter.getSupportSpeedList();
    }

    public static synchronized boolean isCurrPrinterDisconnected() {
        if (sCurrPrinter == null) {
            return true;
        }
        // Only the exact Connected state counts as connected. Connecting, and a stored Connected2,
        // both report as disconnected.
        return sCurrPrtState != PrinterState.Connected;
    }

    /**
     * Returns false without broadcasting when there is no current printer or the state is
     * unchanged.
     */
    public static synchronized boolean setCurrPrinterState(PrinterState printerState) {
        if (sCurrPrinter == null) {
            return false;
        }

        // Connected2 arriving while already Connected only broadcasts WhatCurrPrinterConnectedOK
        // and keeps the state. In any other state it is treated as a plain Connected.
        if (printerState == PrinterState.Connected2) {
            if (sCurrPrtState == PrinterState.Connected) {
                piCurrChanged.sendBroadcast(WhatCurrPrinterConnectedOK, sCurrPrtState.ordinal(), printerState.ordinal(), sCurrPrinter);
                return true;
            } else {
                printerState = PrinterState.Connected;
            }
        }
        if (printerState == sCurrPrtState) {
            return false;
        }

        PrinterState oldState = sCurrPrtState;
        // Toasts depend on the description text, not the raw state, so states that share a text
        // stay silent. Leaving connected passes tryShow=true, so the new state's own text is shown
        // instead of "connect failed". Under Auto, Disconnected to Connecting is silent, but
        // Connecting to Connected is toasted. Under Manual, Connecting to Disconnected shows
        // "connect failed" for a long duration.
        int oldStateDescId = getPrinterStateDescId(sCurrPrtState);
        int stateDescId = getPrinterStateDescId(printerState);
        sCurrPrtState = printerState;

        if (oldStateDescId != stateDescId) {
            if (oldStateDescId == R.string.dzp_printer_state_connected) {
                showCurrPrinterState(true);
            } else if (stateDescId == R.string.dzp_printer_state_connected || sConnectCause != DzConnectCause.Auto) {
                showCurrPrinterState(false);
            }
            // Reaching Connected stamps the connect time and sends a parameter broadcast, so the
            // delayed saver persists the new time.
            if (printerState == PrinterState.Connected) {
                sCurrPrinter.setConnectTimeToNow();
                piCurrChanged.sendBroadcast(WhatCurrPrinterParamChanged, sCurrPrinter);
            }
        }
        // Every accepted change is broadcast with the old and new ordinals, even when no toast was
        // shown.
        piCurrChanged.sendBroadcast(WhatCurrPrinterStateChanged, oldState.ordinal(), printerState.ordinal(), sCurrPrinter);
        return true;
    }

    public static synchronized PrinterState getCurrPrinterState() {
        // With no current printer, any leftover stored state is hidden and Disconnected is
        // reported.
        if (sCurrPrinter == null) {
            return PrinterState.Disconnected;
        }
        return sCurrPrtState;
    }

    public static String getCurrPrinterName() {
        DzPrinterInfo printer = DzPrinterManager.getCurrPrinter();
        IDzPrinter.PrinterState state = DzPrinterManager.getCurrPrinterState();
        // A null or Disconnected state gives the "not connected" text; Connecting and the other
        // states still show the printer's name.
        if (printer == null || state == null || state == IDzPrinter.PrinterState.Disconnected) {
            return ResourceUtils.getString(R.string.dzp_printer_not_connected);
        }
        return printer.getShownName();
    }

    public static boolean post(Runnable task) {
        // Relies on the Handler created in clean(), so calls before init fail.
        return sHandler.post(task);
    }

    public static boolean postDelayed(Runnable task, long delayMillis) {
        return sHandler.postDelayed(task, delayMillis);
    }

    static int getPrinterStateDescId(PrinterState printerState) {
        // default comes first on purpose: any state without its own case, such as Connected or
        // Connected2, maps to the connected text.
        switch (printerState) {
            default:
                return R.string.dzp_printer_state_connected;
            case Disconnected:
                return R.string.dzp_printer_state_disconnected;
            case Connecting:
                return R.string.dzp_printer_state_connecting;
        }
    }

    /**
     * Reads the static fields without taking the lock itself; the callers shown here hold the
     * class lock. Only the failure message uses long duration (1), and a null printer shows plain
     * "disconnected" text without a name.
     */
    static void showCurrPrinterState(boolean tryShow) {
        String message = null;
        int longTime = 0;

        if (sCurrPrinter == null) {
            message = ResourceUtils.getString(R.string.dzp_printer_state_disconnected);
        } else if (sCurrPrtState != PrinterState.Disconnected || tryShow) {
            int resId = getPrinterStateDescId(sCurrPrtState);
            message = appendPrinterAddressInfoToMessage(resId, sCurrPrinter);
        } else {
            message = appendPrinterAddressInfoToMessage(R.string.dzp_message_printer_connect_failed, sCurrPrinter);
            longTime = 1;
        }

        if (!TextUtils.isEmpty(message)) {
            ToastUtils.show(message, longTime);
        }
    }

    /**
     * The new info is stamped as connected now. A null parameter set leaves whatever the address
     * constructor filled in.
     */
    static DzPrinterInfo createPrinterInfo(PrinterAddress printerAddress, PrinterParam printerParam) {

        DzPrinterInfo printerInfo = new DzPrinterInfo(printerAddress);
        printerInfo.setConnectTimeToNow();

        if (printerParam != null) {
            applyParamToPrinterInfo(printerParam, printerInfo);
        }
        return printerInfo;
    }

    /**
     * Uses the device address type, whereas createConnectedAddress uses the stored connect type.
     * The two otherwise build the same address.
     */
    static PrinterAddress createPrinterAddress(DzPrinterInfo printerInfo) {
        return new PrinterAddress(printerInfo.mDeviceName, printerInfo.mDeviceAddress, AddressType.fromCode(printerInfo.mDeviceAddrType));
    }

    static PrinterAddress createConnectedAddress(DzPrinterInfo printerInfo) {
        return new PrinterAddress(printerInfo.mDeviceName, printerInfo.mDeviceAddress, AddressType.fromCode(printerInfo.mConnectType));
    }

    /**
     * Appends a newline and the device name when one can be found. For example, resource text "X"
     * and name "P1" give "X\nP1". Any other object type, such as a list, gives the resource text
     * alone.
     */
    static String appendPrinterAddressInfoToMessage(int resId, Object infoObj) {
        String message = ResourceUtils.getString(resId);
        String devName = null;
        if (infoObj instanceof PrinterAddress) {
            devName = ((PrinterAddress) infoObj).shownName;
        } else if (infoObj instanceof DzPrinterInfo) {
            devName = ((DzPrinterInfo) infoObj).getShownName();
        }
        if (!TextUtils.isEmpty(devName)) {
            message += '\n' + devName;
        }
        return message;
    }

    /**
     * Copies each field that differs from paramInfo and returns true if at least one copy
     * happened, so callers can skip broadcasts and saves when nothing changed. Strings are
     * compared with DzString.equals and numbers with !=.
     */
    static boolean applyParamToPrinterInfo(PrinterParam paramInfo, DzPrinterInfo printerInfo) {
        boolean changed = false;
        if (printerInfo.mDeviceType != paramInfo.deviceType) {
            printerInfo.mDeviceType = paramInfo.deviceType;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mDeviceName, paramInfo.deviceName)) {
            printerInfo.mDeviceName = paramInfo.deviceName;
            changed = true;
        }
        // 旧的type为0，或者新旧地址属于同一组时，才更新地址和type
        if (!TextUtils.isEmpty(paramInfo.deviceAddress) && paramInfo.deviceAddrType != 0
                && (printerInfo.mDeviceAddrType == 0
                || PrinterParam.getAddressGroup(printerInfo.mDeviceAddrType) == PrinterParam.getAddressGroup(paramInfo.deviceAddrType))) {
            // This block is reached only with a non-empty new address and a non-zero new type. A
            // stored type of 0 accepts any such address, but a stored type in a different address
            // group keeps both the old address and the old type.
            if (!DzString.equals(printerInfo.mDeviceAddress, paramInfo.deviceAddress)) {
                printerInfo.mDeviceAddress = paramInfo.deviceAddress;
                changed = true;
            }
            if (printerInfo.mDeviceAddrType != paramInfo.deviceAddrType) {
                printerInfo.mDeviceAddrType = paramInfo.deviceAddrType;
                changed = true;
            }
        }
        if (!DzString.equals(printerInfo.mSoftwareVersion, paramInfo.softwareVersion)) {
            printerInfo.mSoftwareVersion = paramInfo.softwareVersion;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mHardwareVersion, paramInfo.deviceVersion)) {
            printerInfo.mHardwareVersion = paramInfo.deviceVersion;
            changed = true;
        }
        if (printerInfo.mPrinterDPI != paramInfo.printerDPI) {
            printerInfo.mPrinterDPI = paramInfo.printerDPI;
            changed = true;
        }
        if (printerInfo.mPrintWidth != paramInfo.printerWidth) {
            printerInfo.mPrintWidth = paramInfo.printerWidth;
            changed = true;
        }
        if (printerInfo.mPaperWidth != paramInfo.paperWidth) {
            printerInfo.mPaperWidth = paramInfo.paperWidth;
            changed = true;
        }
        if (printerInfo.mPrinterLocateArea != paramInfo.printerLocateArea) {
            printerInfo.mPrinterLocateArea = paramInfo.printerLocateArea;
            changed = true;
        }
        // The gap type array is joined into one string, and it is stored and compared in that
        // form.
        String gapTypes = DzString.join(paramInfo.supportedGapTypes);
        if (!DzString.equals(printerInfo.mSupportedGapTypes, gapTypes)) {
            printerInfo.mSupportedGapTypes = gapTypes;
            changed = true;
        }
        // Stored and compared in the form DzString.simpleEncrypt returns, so the stored value is
        // never compared against the raw parameter text.
        String seriesName = DzString.simpleEncrypt(paramInfo.seriesName);
        if (!DzString.equals(printerInfo.mSeriesName, seriesName)) {
            printerInfo.mSeriesName = seriesName;
            changed = true;
        }
        String devIntName = DzString.simpleEncrypt(paramInfo.devIntName);
        if (!DzString.equals(printerInfo.mDevIntName, devIntName)) {
            printerInfo.mDevIntName = devIntName;
            changed = true;
        }
        if (printerInfo.mPeripheralFlags != paramInfo.peripheralFlags) {
            printerInfo.mPeripheralFlags = paramInfo.peripheralFlags;
            changed = true;
        }
        if (printerInfo.mHardwareFlags != paramInfo.hardwareFlags) {
            printerInfo.mHardwareFlags = paramInfo.hardwareFlags;
            changed = true;
        }
        if (printerInfo.mSoftwareFlags != paramInfo.softwareFlags) {
            printerInfo.mSoftwareFlags = paramInfo.softwareFlags;
            changed = true;
        }
        if (printerInfo.motorMode != paramInfo.motorMode) {
            printerInfo.motorMode = paramInfo.motorMode;
            changed = true;
        }
        if (!DzString.equals(printerInfo.manufacturer, paramInfo.manufacturer)) {
            printerInfo.manufacturer = paramInfo.manufacturer;
            changed = true;
        }
        if (printerInfo.mAutoOutPage != paramInfo.autoOutPage) {
            printerInfo.mAutoOutPage = paramInfo.autoOutPage;
            changed = true;
        }
        if (printerInfo.mPrintDarkness != paramInfo.printDarkness) {
            printerInfo.mPrintDarkness = paramInfo.printDarkness;
            changed = true;
        }
        if (printerInfo.mPrintDarknessLevel != paramInfo.printDarknessLevel) {
            printerInfo.mPrintDarknessLevel = paramInfo.printDarknessLevel;
            changed = true;
        }
        if (printerInfo.mPrintSpeed != paramInfo.printSpeed) {
            printerInfo.mPrintSpeed = paramInfo.printSpeed;
            changed = true;
        }
        if (printerInfo.mPrintSpeedLevel != paramInfo.printSpeedLevel) {
            printerInfo.mPrintSpeedLevel = paramInfo.printSpeedLevel;
            changed = true;
        }
        if (printerInfo.mGapType != paramInfo.gapType) {
            printerInfo.mGapType = paramInfo.gapType;
            changed = true;
        }
        if (printerInfo.mGapLength != paramInfo.gapLength) {
            printerInfo.mGapLength = paramInfo.gapLength;
            changed = true;
        }
        if (printerInfo.mOpenHintVoice != paramInfo.openHintVoice) {
            printerInfo.mOpenHintVoice = paramInfo.openHintVoice;
            changed = true;
        }
        if (printerInfo.mPrinterHeadtemp != paramInfo.printerHeadTem) {
            printerInfo.mPrinterHeadtemp = paramInfo.printerHeadTem;
            changed = true;
        }
        if (printerInfo.mBatteryVoltage != paramInfo.batteryVoltage) {
            printerInfo.mBatteryVoltage = paramInfo.batteryVoltage;
            changed = true;
        }
        if (printerInfo.mAutoPowerOffMins != paramInfo.autoPowerOffMins) {
            printerInfo.mAutoPowerOffMins = paramInfo.autoPowerOffMins;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mManuShipTime, paramInfo.manuShipTime)) {
            printerInfo.mManuShipTime = paramInfo.manuShipTime;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mMcuId, paramInfo.mcuId)) {
            printerInfo.mMcuId = paramInfo.mcuId;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mStackHead, paramInfo.stackHead)) {
            printerInfo.mStackHead = paramInfo.stackHead;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mStackTail, paramInfo.stackTail)) {
            printerInfo.mStackTail = paramInfo.stackTail;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mHeapHead, paramInfo.heapHead)) {
            printerInfo.mHeapHead = paramInfo.heapHead;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mHeapTail, paramInfo.heapTail)) {
            printerInfo.mHeapTail = paramInfo.heapTail;
            changed = true;
        }
        if (printerInfo.mMaxStack != paramInfo.maxStack) {
            printerInfo.mMaxStack = paramInfo.maxStack;
            changed = true;
        }
        if (printerInfo.mHeapUnused != paramInfo.heapUnused) {
            printerInfo.mHeapUnused = paramInfo.heapUnused;
            changed = true;
        }
        if (printerInfo.mHeapMinUnused != paramInfo.heapMinUnused) {
            printerInfo.mHeapMinUnused = paramInfo.heapMinUnused;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mDebug1, paramInfo.debug1)) {
            printerInfo.mDebug1 = paramInfo.debug1;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mDebug2, paramInfo.debug2)) {
            printerInfo.mDebug2 = paramInfo.debug2;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mDebug3, paramInfo.debug3)) {
            printerInfo.mDebug3 = paramInfo.debug3;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mDebug4, paramInfo.debug4)) {
            printerInfo.mDebug4 = paramInfo.debug4;
            changed = true;
        }
        if (!DzString.equals(printerInfo.mBatteryVoltageCount, paramInfo.batteryVoltageCount)) {
            printerInfo.mBatteryVoltageCount = paramInfo.batteryVoltageCount;
            changed = true;
        }
        if (printerInfo.mWorkLines != paramInfo.workLines) {
            printerInfo.mWorkLines = paramInfo.workLines;
            changed = true;
        }
        if (printerInfo.mPrintLines != paramInfo.printLines) {
            printerInfo.mPrintLines = paramInfo.printLines;
            changed = true;
        }
        if (printerInfo.mNullLines != paramInfo.nullLines) {
            printerInfo.mNullLines = paramInfo.nullLines;
            changed = true;
        }
        if (printerInfo.mPrintPages != paramInfo.printPages) {
            printerInfo.mPrintPages = paramInfo.printPages;
            changed = true;
        }
        // A new status is taken only when it is one of the listed codes. Any other value leaves
        // the stored status as it is and does not count as a change.
        if (printerInfo.mPrinterStatus != paramInfo.printerStatus
            && (paramInfo.printerStatus == 30
            || paramInfo.printerStatus == 31
            || paramInfo.printerStatus == 33
            || paramInfo.printerStatus == 34
            || paramInfo.printerStatus == 35
            || paramInfo.printerStatus == 36
            || paramInfo.printerStatus == 37
            || paramInfo.printerStatus == 38
            || paramInfo.printerStatus == 39
            || paramInfo.printerStatus == 40
            || paramInfo.printerStatus == 41
            || paramInfo.printerStatus == 50
            || paramInfo.printerStatus == 0)) {
            printerInfo.mPrinterStatus = paramInfo.printerStatus;
            changed = true;
        }
        if (printerInfo.mChargeStatus != paramInfo.chargeStatus) {
            printerInfo.mChargeStatus = paramInfo.chargeStatus;
            changed = true;
        }
        if (printerInfo.mBatteryCount != paramInfo.batteryCount) {
            printerInfo.mBatteryCount = paramInfo.batteryCount;
            changed = true;
        }

        // A null array in paramInfo leaves the stored one alone, and arrays are compared by
        // content. Filling a previously null array does not by itself set changed.
        if (paramInfo.supportedMotorModes != null) {
            if (printerInfo.mSupportedMotorModes != null) {
                if (!DzArrays.equalsInts(paramInfo.supportedMotorModes, printerInfo.mSupportedMotorModes)) {
                    printerInfo.mSupportedMotorModes = paramInfo.supportedMotorModes;
                    changed = true;
                }
            } else {
                printerInfo.mSupportedMotorModes = paramInfo.supportedMotorModes;
            }
        }

        return changed;
    }

    /**
     * Payload sent on piParamChanged for each step of a parameter-setting request.
     */
    public static class SetParamProgressArgs {
        public final PrinterAddress address;
        public final GeneralProgress progress;

        public SetParamProgressArgs(PrinterAddress address, GeneralProgress progress) {
            this.address = address;
            this.progress = progress;
        }
    }

    /**
     * Payload sent on piParamChanged for every parameter change, holding both the previous and the
     * new parameter sets.
     */
    public static class PrinterParamChangedArgs {
        public final PrinterAddress address;
        public final PrinterParam oldParam;
        public final PrinterParam newParam;

        public PrinterParamChangedArgs(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam) {
            this.address = address;
            this.oldParam = oldParam;
            this.newParam = newParam;
        }
    }

    /**
     * Drops printers whose name is not supported. A new name is always broadcast. A known one is
     * rebroadcast only when its RSSI level moved by more than 1 or its raw RSSI moved by more than
     * bleRSSISensitivity; unparsable RSSI counts as 0. For example, levels 3 and 2 with RSSI -60
     * and -80 give level difference 1, which is not enough, but raw difference 20 exceeds 15, so
     * it is broadcast.
     */
    private static void onPrinterDiscoveried(DiscoveriedPrinter discoveripted) {
        String shownName = discoveripted.shownName;
        if (!IDzPrinter.Factory.isPrinterSupported(shownName)) {
            return;
        }
        if (mPrinterMap.containsKey(shownName)) {
            DiscoveriedPrinter oldPrinter = mPrinterMap.get(shownName);
            int oldRssi = DzInteger.parse(oldPrinter.rssi, 0);
            int newRssi = DzInteger.parse(discoveripted.rssi, 0);
            if (Math.abs(oldPrinter.getRssiLevel() - discoveripted.getRssiLevel()) > 1
                || Math.abs(oldRssi - newRssi) > bleRSSISensitivity) {

                // The map is updated only when a broadcast goes out, so drift is measured against
                // the last broadcast value. For example, -60, then -70 (dropped), then -80 is
                // broadcast, because -80 is compared with -60.
                mPrinterMap.put(shownName, discoveripted);
                piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryDiscoveried, discoveripted);
            }
        } else {
            mPrinterMap.put(shownName, discoveripted);
            piOnDiscovery.sendBroadcast(WhatDeviceDiscoveryDiscoveried, discoveripted);
        }
    }
}
