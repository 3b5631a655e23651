/*
 * Keeps one process-wide current printer with its connection state, and passes BluetoothPrinter
 * callbacks on to the app through HandlerRegistry channels. init registers a listener on the
 * BluetoothPrinter singleton. That listener turns discovery, bonding, parameter, send-data and
 * print events into coded messages, and folds state and parameter updates into the current
 * DzPrinterInfo. setCurrPrinter and setCurrPrinterState change that shared state under the class
 * lock, show toasts for visible transitions and post change messages on piCurrChanged. A handler
 * added in init groups those messages and saves the printer info 100 ms later. clean, run by init
 * or fini, must happen before post or postDelayed can be used.
 */
package com.syrovia.cloud.print;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import app.ids.StringIds;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.HandlerRegistry;
import com.syrovia.common.IntValue;
import com.syrovia.common.DzLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.common.ToastUtils;
import com.syrovia.data.Command;
import com.syrovia.data.PrinterManuInfo;
import com.syrovia.data.PacketSource;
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
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.PrinterInfoProvider;
import com.syrovia.printer.PrinterInfoProvider.PrinterListener;
import com.syrovia.printer.PrinterInfoProvider.PrinterParam;
import com.syrovia.view.alertView.view.AlertView;
import com.syrovia.view.ViewHandlers;
import com.syrovia.view.ResourceUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.syrovia.printer.IDzPrinter.PrintProgress.Failed;
import static com.syrovia.printer.IDzPrinter.PrinterState.Connected;
import static com.syrovia.printer.IDzPrinter.PrinterState.Connected2;
import static com.syrovia.printer.IDzPrinter.PrinterState.Disconnected;

/**
 * 打印机相关的管理类；
 */
abstract public class DzPrinterManager {
    /** 本地打印机管理类实现的日志记录器 */
    public static final DzLogger Log = DzLogger.getLogger("DzPrinterManager");

    /**
     * 将指定的文本与打印机信息拼接成最终显示的消息文本；
     *
     * @param resId 需要显示的文本资源 ID；
     * @param printer 如果是打印机地址或打印机信息，则返回附加打印机名称信息的文本；
     * @return 最终显示的消息文本；
     */
    static String appendPrinterAddressInfoToMessage(int resId, Object printer) {
        // Example: for a PrinterAddress whose shownName is "P1", the result is the resource text,
        // a newline, then "P1". Any other object type, a null printer or an empty name returns the
        // resource text unchanged.
        String msg = ResourceUtils.getString(resId);
        String s = null;
        if (printer instanceof PrinterAddress) {
            s = ((PrinterAddress) printer).shownName;
        } else if (printer instanceof DzPrinterInfo) {
            s = ((DzPrinterInfo) printer).getShownName();
        }

        if (!TextUtils.isEmpty(s)) {
            msg = msg + "\n" + s;
        }
        return msg;
    }

    /**
     * 按需将给定的打印机参数应用到指定打印机信息；
     *
     * @param param 需要设置的打印机参数；
     * @param info  需要应用的打印机信息；
     * @return 如果指定的打印机信息有变化，则返回 true；
     */
    static boolean applyParamToPrinterInfo(PrinterParam param, DzPrinterInfo info) {
        // Each field of param is compared with its counterpart in info and copied only when they
        // differ. ret turns true when a compared field differs, and callers use it to decide
        // whether to announce a parameter change.
        boolean ret = false;
        if (info.mDeviceType != param.deviceType) {
            info.mDeviceType = param.deviceType;
            ret = true;
        }
        // String fields are compared through StringUtils.equalsNullable and primitive fields with
        // !=. In both cases an unchanged value leaves ret as it was.
        if (!StringUtils.equalsNullable(info.mDeviceName, param.deviceName)) {
            info.mDeviceName = param.deviceName;
            ret = true;
        }
        // The address is taken only when param gives a non-empty address with a nonzero type.
        // Also, info must have no type yet (0) or the same type after PrinterParam.maskType.
        // Example: an info with type 0 accepts any incoming address, while an info whose masked
        // type differs keeps its old address and type.
        if (!TextUtils.isEmpty(param.deviceAddress) && param.deviceAddrType != 0) {
            if (info.mDeviceAddrType == 0 || PrinterParam.maskType(info.mDeviceAddrType) == PrinterParam.maskType(param.deviceAddrType)) {
                if (!StringUtils.equalsNullable(info.mDeviceAddress, param.deviceAddress)) {
                    info.mDeviceAddress = param.deviceAddress;
                    ret = true;
                }
                if (info.mDeviceAddrType != param.deviceAddrType) {
                    info.mDeviceAddrType = param.deviceAddrType;
                    ret = true;
                }
            }
        }
        if (!StringUtils.equalsNullable(info.mSoftwareVersion, param.softwareVersion)) {
            info.mSoftwareVersion = param.softwareVersion;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mHardwareVersion, param.deviceVersion)) {
            info.mHardwareVersion = param.deviceVersion;
            ret = true;
        }
        if (info.mPrinterDPI != param.printerDPI) {
            info.mPrinterDPI = param.printerDPI;
            ret = true;
        }
        if (info.mPrintWidth != param.printerWidth) {
            info.mPrintWidth = param.printerWidth;
            ret = true;
        }
        if (info.mPaperWidth != param.printerGroup) {
            info.mPaperWidth = param.printerGroup;
            ret = true;
        }
        if (info.mPrinterLocateArea != param.printerSubGroup) {
            info.mPrinterLocateArea = param.printerSubGroup;
            ret = true;
        }

        // The gap-type int array is turned into one string so it is stored and compared the same
        // way as the other text fields.
        String s = StringUtils.joinIntsWithSemicolon(param.supportedGapTypes);
        if (!StringUtils.equalsNullable(info.mSupportedGapTypes, s)) {
            info.mSupportedGapTypes = s;
            ret = true;
        }

        // The raw param value goes through StringUtils.decodeAlphabet first, so both the
        // comparison and the stored value use the decoded form. The same holds for devIntName
        // below.
        s = StringUtils.decodeAlphabet(param.seriesName);
        if (!StringUtils.equalsNullable(info.mSeriesName, s)) {
            info.mSeriesName = s;
            ret = true;
        }

        s = StringUtils.decodeAlphabet(param.devIntName);
        if (!StringUtils.equalsNullable(info.mDevIntName, s)) {
            info.mDevIntName = s;
            ret = true;
        }

        if (info.mPeripheralFlags != param.peripheralFlags) {
            info.mPeripheralFlags = param.peripheralFlags;
            ret = true;
        }

        if (info.mHardwareFlags != param.hardwareFlags) {
            info.mHardwareFlags = param.hardwareFlags;
            ret = true;
        }

        if (info.mSoftwareFlags != param.softwareFlags) {
            info.mSoftwareFlags = param.softwareFlags;
            ret = true;
        }

        if (info.motorMode != param.motorMode) {
            info.motorMode = param.motorMode;
            ret = true;
        }

        if (!StringUtils.equalsNullable(info.manufacturer, param.manufacturer)) {
            info.manufacturer = param.manufacturer;
            ret = true;
        }

        if (info.mAutoOutPage != param.isWifiEnabled) {
            info.mAutoOutPage = param.isWifiEnabled;
            ret = true;
        }

        if (info.mPrintDarkness != param.printDarkness) {
            info.mPrintDarkness = param.printDarkness;
            ret = true;
        }

        if (info.mPrintDarknessLevel != param.printDarknessLevel) {
            info.mPrintDarknessLevel = param.printDarknessLevel;
            ret = true;
        }

        if (info.mPrintSpeed != param.printSpeed) {
            info.mPrintSpeed = param.printSpeed;
            ret = true;
        }

        if (info.mPrintSpeedLevel != param.printSpeedLevel) {
            info.mPrintSpeedLevel = param.printSpeedLevel;
            ret = true;
        }

        if (info.mGapType != param.gapType) {
            info.mGapType = param.gapType;
            ret = true;
        }

        if (info.mGapLength != param.gapLength) {
            info.mGapLength = param.gapLength;
            ret = true;
        }
        if (info.mOpenHintVoice != param.isBluetoothLe) {
            info.mOpenHintVoice = param.isBluetoothLe;
            ret = true;
        }
        if (info.mPrinterHeadtemp != param.paperWidthMm) {
            info.mPrinterHeadtemp = param.paperWidthMm;
            ret = true;
        }
        if (info.mBatteryVoltage != param.paperHeightMm) {
            info.mBatteryVoltage = param.paperHeightMm;
            ret = true;
        }
        if (info.mAutoPowerOffMins != param.autoPowerOffMins) {
            info.mAutoPowerOffMins = param.autoPowerOffMins;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mManuShipTime, param.productCode)) {
            info.mManuShipTime = param.productCode;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mMcuId, param.hardwareRevision)) {
            info.mMcuId = param.hardwareRevision;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mStackHead, param.firmwareRevision)) {
            info.mStackHead = param.firmwareRevision;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mStackTail, param.bootloaderRevision)) {
            info.mStackTail = param.bootloaderRevision;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mHeapHead, param.serialNumber)) {
            info.mHeapHead = param.serialNumber;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mHeapTail, param.heapTail)) {
            info.mHeapTail = param.heapTail;
            ret = true;
        }
        if (info.mMaxStack != param.minPrintSpeed) {
            info.mMaxStack = param.minPrintSpeed;
            ret = true;
        }
        if (info.mHeapUnused != param.maxPrintSpeed) {
            info.mHeapUnused = param.maxPrintSpeed;
            ret = true;
        }
        if (info.mHeapMinUnused != param.minDarkness) {
            info.mHeapMinUnused = param.minDarkness;
            ret = true;
        }
        if (!StringUtils.equalsNullable(info.mBatteryVoltageCount, param.regionCode)) {
            info.mBatteryVoltageCount = param.regionCode;
            ret = true;
        }
        if (info.mWorkLines != param.maxDarkness) {
            info.mWorkLines = param.maxDarkness;
            ret = true;
        }
        if (info.mPrintLines != param.paperSensorType) {
            info.mPrintLines = param.paperSensorType;
            ret = true;
        }
        if (info.mNullLines != param.ribbonSensorType) {
            info.mNullLines = param.ribbonSensorType;
            ret = true;
        }
        if (info.mPrintPages != param.cutterType) {
            info.mPrintPages = param.cutterType;
            ret = true;
        }
        // speedLevelMax is stored only when it is one of the listed values, 0 included. Any other
        // value is ignored: the previous mPrinterStatus stays and no change is recorded. Example:
        // 32 is not in the list, so a param carrying 32 leaves info untouched here.
        if(info.mPrinterStatus != param.speedLevelMax){
            if(param.speedLevelMax == 30||param.speedLevelMax == 31||param.speedLevelMax == 33||param.speedLevelMax == 34
            ||param.speedLevelMax == 35||param.speedLevelMax == 36||param.speedLevelMax == 37||param.speedLevelMax == 38
                    ||param.speedLevelMax == 39||param.speedLevelMax == 40||param.speedLevelMax == 41||param.speedLevelMax == 50
                    ||param.speedLevelMax == 0){
                info.mPrinterStatus = param.speedLevelMax;
                ret = true;
            }

        }
        if (info.mIsConnectedAdapter != param.isLocked) {
            info.mIsConnectedAdapter = param.isLocked;
            ret = true;
        }
        if (info.mChargeStatus != param.headType) {
            info.mChargeStatus = param.headType;
            ret = true;
        }
        if (info.mBatteryCount != param.revisionCode) {
            info.mBatteryCount = param.revisionCode;
            ret = true;
        }
        // A null array in param leaves info's array as it is. Otherwise the contents are compared
        // with DzArrays.equalsInts, and the param's array is assigned by reference, not copied.
        if (param.supportedMotorModes != null) {
            if (info.mSupportedMotorModes != null) {
                if (!DzArrays.equalsInts(param.supportedMotorModes, info.mSupportedMotorModes)) {
                    info.mSupportedMotorModes = param.supportedMotorModes;
                    ret = true;
                }
            } else {
                info.mSupportedMotorModes = param.supportedMotorModes;
            }
        }
        return ret;
    }

    /**
     * 根据指定的参数初始化一个打印机信息；
     *
     * @param address 需要初始化的地址信息；
     * @param param   需要应用的打印机参数，可为 null；
     * @return 返回一个打印机信息；
     */
    static DzPrinterInfo createPrinterInfo(PrinterAddress address, PrinterParam param) {
        // The new info gets its connect time set to now before the params are overlaid. The
        // boolean from applyParamToPrinterInfo is not needed, because the object is fresh.
        DzPrinterInfo info = new DzPrinterInfo(address);
        info.setConnectTimeToNow();
        if (param != null) {
            applyParamToPrinterInfo(param, info);
        }
        return info;
    }

    /**
     * 根据指定的打印机信息初始化一个打印机地址信息；
     *
     * @param info 需要初始化的打印机信息；
     * @return 返回一个打印机地址信息；
     */
    static PrinterAddress createPrinterAddress(DzPrinterInfo info) {
        // The address type comes from the stored mDeviceAddrType. createConnectedAddress uses
        // mConnectType instead, and setCurrPrinter picks that one only when the same info object
        // is set again.
        return new PrinterAddress(info.mDeviceName, info.mDeviceAddress, AddressType.fromCode(info.mDeviceAddrType));
    }

    /**
     * 根据指定的打印机信息初始化一个已连接的打印机地址信息；
     *
     * @param info 需要初始化的打印机信息；
     * @return 返回一个打印机地址信息；
     */
    static PrinterAddress createConnectedAddress(DzPrinterInfo info) {
        return new PrinterAddress(info.mDeviceName, info.mDeviceAddress, AddressType.fromCode(info.mConnectType));
    }

    /**
     * 初始化一个保存指定地址信息的 Map 表；
     */
    private static Map<String, PrinterInfoProvider.PrinterAddress> mPrinterMap = new HashMap<>();

    /**
     * clean runs first, which drops handlers registered by an earlier init, recreates sHandler and
     * clears the current printer. After that the new listener and save handler are added.
     */
    public static void init(final Activity activity, String appInfo) {
        clean();

        DzPrinterInfo.init(activity, appInfo);

        // Each callback turns a BluetoothPrinter event into a message on one of the pi*
        // registries. The state and param callbacks also update the shared current printer.
        BluetoothPrinter.getInstance().init(activity, new PrinterListener() {
            @Override
            public void onProgressInfo(ProgressInfo info, Object data) {
                switch (info) {
                    case AdapterEnabling:
                        ToastUtils.show(StringIds.DzDataController_progress_info_enabling);
                        break;
                    case AdapterEnabled:
                        ToastUtils.show(StringIds.DzDataController_progress_info_enabled);
                        // 刚开启蓝牙时当前连接状态为连接断开状态，就尝试连接上一次连接成功的设备；
                        if (BluetoothPrinter.getInstance().getPrinterState() != PrinterState.Connected) {
                            // connectLastPrinter still applies its own permission, NFC, readiness
                            // and bond checks, so this call may end without a connection attempt.
                            connectLastPrinter(activity);
                        }
                        break;
                    case AdapterDisabled:
                        ToastUtils.show(StringIds.DzDataController_progress_info_disabled);
                        break;
                    case DeviceBonding:
                        // The bond event is sent as a plain code on piOnBondState before the
                        // toast. data is used only to append the printer's name to the message.
                        piOnBondState.sendCode(WhatDeviceBonding);
                        ToastUtils.show(appendPrinterAddressInfoToMessage(StringIds.DzDataController_progress_info_bonding, data));
                        break;
                    case DeviceBonded:
                        piOnBondState.sendCode(WhatDeviceBonded);
                        ToastUtils.show(appendPrinterAddressInfoToMessage(StringIds.DzDataController_progress_info_bonded, data));
                        break;
                    case DeviceUnbonded:
                        piOnBondState.sendCode(WhatDeviceUnbonded);
                        ToastUtils.show(appendPrinterAddressInfoToMessage(StringIds.DzDataController_progress_info_unbonded, data));
                        break;
                    case DeviceLocateWrong:
                        // The dialog is posted to the main handler, so it is built there, over
                        // whatever activity DzApplication reports on top when the runnable runs.
                        ViewHandlers.mainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                new AlertView(
                                        null,
                                        ResourceUtils.getString(StringIds.DzDataController_printer_wrong_area_tip_content),
                                        ResourceUtils.getString(StringIds.str_close),
                                        null,
                                        null,
                                        DzApplication.getTopActivity(),
                                        AlertView.Style.Alert,
                                        null).show();
                            }
                        });
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPrinterDiscovery(PrinterAddress address, Object data) {
                if (data instanceof PrinterNfcInfo) {
                    // An NFC discovery connects at once through BluetoothPrinter.connect, without
                    // going through setCurrPrinter. The printer becomes current only if
                    // onStateChange later reports a non-disconnected state for it.
                    BluetoothPrinter.getInstance().connect(address);
                    piOnDiscovery.sendCodeWithObject(WhatNfcPrinterDiscovery, data);
                } else if (data instanceof GeneralProgress) {
                    switch ((GeneralProgress) data) {
                        case Info:
                            // A plain IDzPrinter address is wrapped in a
                            // PrinterInfoProvider.PrinterAddress, so the discovery map and
                            // listeners only ever hold that type.
                            if (address instanceof PrinterInfoProvider.PrinterAddress) {
                                onPrinterDiscoveried((PrinterInfoProvider.PrinterAddress) address);
                            } else {
                                onPrinterDiscoveried(new PrinterInfoProvider.PrinterAddress(address));
                            }
                            break;
                        case Start:
                            // Each new scan empties the map, so every device found in this scan is
                            // reported as newly discovered at least once.
                            mPrinterMap.clear();
                            piOnDiscovery.sendCode(WhatDeviceDiscoveryStart);
                            break;
                        case Success:
                        // Success and Success2 both count as a finished scan. Any progress value
                        // not listed is sent as a failure, with the progress itself as the object.
                        case Success2:
                            piOnDiscovery.sendCode(WhatDeviceDiscoverySuccess);
                            break;
                        case Timeout:
                            // Removed by shown name; listeners always receive a PrinterInfoProvider.PrinterAddress.
                            mPrinterMap.remove(address.shownName);
                            if (address instanceof PrinterInfoProvider.PrinterAddress) {
                                piOnDiscovery.sendCodeWithObject(WhatDeviceDiscoveryDisappeared, address);
                            } else {
                                piOnDiscovery.sendCodeWithObject(WhatDeviceDiscoveryDisappeared, new PrinterInfoProvider.PrinterAddress(address));
                            }
                            break;
                        default:
                            piOnDiscovery.sendCodeWithObject(WhatDeviceDiscoveryFailed, data);
                            break;
                    }
                }
            }

            @Override
            public void onPrinterParamChanged(PrinterAddress address, PrinterParam oldParam, PrinterParam newParam) {
                // Only the current printer, matched by a loose compare of shownName against
                // mDeviceName, receives the new params. The update runs under the same class lock
                // as the synchronized static methods, so it cannot interleave with
                // setCurrPrinter's state changes.
                DzPrinterInfo oldPrinterInfo = getCurrPrinter();
                if (oldPrinterInfo != null && address != null && StringUtils.equalsLoose(address.shownName, oldPrinterInfo.mDeviceName)) {
                    synchronized (DzPrinterManager.class) {
                        if (applyParamToPrinterInfo(newParam, oldPrinterInfo)) {
                            piCurrChanged.sendCodeWithObject(WhatCurrPrinterParamChanged, oldPrinterInfo);
                        }
                    }
                }
                // The raw old and new params are forwarded for every printer, whether or not it is
                // the current one.
                piParamChanged.sendObject(new PrinterParamChangedArgs(address, oldParam, newParam));
            }

            @Override
            public void onPrinterManuInfoChanged(PrinterAddress address, PrinterManuInfo param) {
                // Manufacturer info is only forwarded; nothing here stores it on the current
                // printer.
                piManuInfoChanged.sendCodeWithObject(WhatPrinterManuInfoChanged, param);
            }

            @Override
            public void onSendDataProgress(PacketSource data, GeneralProgress progress) {
                // Same pattern as discovery: Start and both Success values become plain codes, and
                // every other progress is sent as a failure carrying the progress object.
                switch (progress) {
                    case Start:
                        piSendData.sendCode(WhatSendDataStart);
                        break;
                    case Success:
                    case Success2:
                        piSendData.sendCode(WhatSendDataSuccess);
                        break;
                    default:
                        piSendData.sendCodeWithObject(WhatSendDataFailed, progress);
                        break;
                }
            }

            // Bonding reaches the app through the DeviceBonding, DeviceBonded and DeviceUnbonded
            // cases of onProgressInfo; this callback sends nothing.
            public void onBondProgress(PrinterAddress address, GeneralProgress progress) {
            }

            @Override
            public void onSetParamProgress(PrinterAddress address, GeneralProgress progress) {
                // These args share the piParamChanged registry with PrinterParamChangedArgs, so a
                // receiver there sees both argument types.
                piParamChanged.sendObject(new SetParamProgressArgs(address, progress));
            }

            @Override
            public void onPrintProgress(PrinterAddress address, PrintData printData, PrintProgress progress, Object data) {
                // Any progress other than Failed counts as proof that the printer is connected and
                // is routed through onStateChange. Example: a StartCopy from a printer that is not
                // yet current makes it the current printer in the Connected state.
                if (progress != Failed) {
                    onStateChange(address, Connected);
                }
                switch (progress) {
                    case Connected:
                        piPrintProgress.sendCode(WhatPrintConnected);
                        break;
                    case StartCopy:
                        // The copy number is forwarded only when the payload is an Integer; any
                        // other payload drops the message. Failed likewise needs a
                        // PrintFailReason.
                        if (data instanceof Integer) {
                            piPrintProgress.sendCodeWithArg(WhatPrintStartCopy, (Integer) data);
                        }
                        break;
                    case DataEnded:
                        if (data instanceof Integer) {
                            piPrintProgress.sendCodeWithArg(WhatPrintDataEnded, (Integer) data);
                        }
                        break;
                    case Success:
                        if (data instanceof Integer) {
                            piPrintProgress.sendCodeWithArg(WhatPrintSuccess, (Integer) data);
                        }
                        break;
                    case Failed:
                        if (data instanceof PrintFailReason) {
                            piPrintProgress.sendCodeWithObject(WhatPrintFailed, data);
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onStateChange(PrinterAddress address, PrinterState state) {
                DzPrinterInfo oldPrinterInfo = getCurrPrinter();
                // A state for the current printer, matched by loose name, updates its state. On a
                // disconnect the printer is also removed from the discovery map, so its next
                // sighting is reported again.
                if (oldPrinterInfo != null && address != null && StringUtils.equalsLoose(address.shownName, oldPrinterInfo.mDeviceName)) {
                    if (state == Disconnected) {
                        mPrinterMap.remove(address.shownName);
                    }
                    setCurrPrinterState(state);
                } else if (state != Disconnected) {
                    setCurrPrinter(createPrinterInfo(address, BluetoothPrinter.getInstance().getParam()), state);
                }
            }
        });

        // Saves are grouped: the first change message schedules a save 100 ms later, and more
        // changes in that window only update lastSavePrinterInfo. Several quick updates therefore
        // cause a single savePrinterInfo call.
        piCurrChanged.addHandler(ViewHandlers.wrapCallback(new Handler.Callback() {
            // requestSavePrinterInfo is true while a save is pending. lastSavePrinterInfo holds
            // the newest printer info seen in that window.
            boolean requestSavePrinterInfo = false;
            DzPrinterInfo lastSavePrinterInfo;

            @Override
            public boolean handleMessage(@NonNull Message message) {
                switch (message.what) {
                    case WhatCurrPrinterChanged:
                    case WhatCurrPrinterParamChanged: {
                        if (message.obj instanceof DzPrinterInfo) {
                            lastSavePrinterInfo = (DzPrinterInfo) message.obj;
                        }

                        if (!requestSavePrinterInfo) {
                            requestSavePrinterInfo = true;
                            ViewHandlers.mainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The live current printer is preferred. The last posted info
                                    // is used only when the current printer was cleared in the
                                    // meantime, for example by setCurrPrinter(null), so that info
                                    // is still saved.
                                    DzPrinterInfo currPrinterInfo = getCurrPrinter();
                                    if (currPrinterInfo == null) {
                                        currPrinterInfo = lastSavePrinterInfo;
                                    }
                                    if (currPrinterInfo != null) {
                                        if (Log.isInfoEnabled()) {
                                            Log.infoFormat("", "DzPrinterManager save current printer info: %s", currPrinterInfo);
                                        }
                                        currPrinterInfo.savePrinterInfo();
                                    }
                                    // Resetting both fields ends the window, so the next change
                                    // schedules a fresh save.
                                    requestSavePrinterInfo = false;
                                    lastSavePrinterInfo = null;
                                }
                            }, 100);
                        }
                        break;
                    }
                    default:
                        break;
                }
                // Returns true for every message, including codes this handler ignores.
                return true;
            }
        }));
    }

    /**
     * 处理获取到的打印机信息；
     *
     * @param address 需要处理的打印机地址信息
     */
    private static void onPrinterDiscoveried(PrinterInfoProvider.PrinterAddress address) {
        String deviceName = address.shownName;
        // Only devices that PrinterHelper.isDeviceConnected accepts by shown name are tracked. All
        // others are dropped without any message.
        if (IDzPrinter.PrinterHelper.isDeviceConnected(deviceName)) {
            if (!mPrinterMap.containsKey(deviceName)) {
                mPrinterMap.put(deviceName, address);
                piOnDiscovery.sendCodeWithObject(WhatDeviceDiscoveryDiscoveried, address);
            } else {
                PrinterInfoProvider.PrinterAddress oldAddress = mPrinterMap.get(deviceName);

                // A missing rssi reads as 0, the default passed here, on either side of the
                // comparison.
                int oldRssi = IntValue.getIntOrDefault(oldAddress.rssi, 0);
                int newRssi = IntValue.getIntOrDefault(address.rssi, 0);
                // A known device is reported again only when its signal level moved by more than 1
                // or its rssi by more than bleRSSISensitivity. Example with the default 15 and
                // equal levels: old -60 and new -70 differ by 10, so nothing is sent. A new value
                // of -80 differs by 20, so it replaces the entry and is reported.
                if (Math.abs(oldAddress.getSignalLevel() - address.getSignalLevel()) > 1 || (Math.abs(oldRssi - newRssi) > bleRSSISensitivity)) {
                    mPrinterMap.put(deviceName, address);
                    piOnDiscovery.sendCodeWithObject(WhatDeviceDiscoveryDiscoveried, address);
                }
            }
        }
    }

    /**
     * 将上一次连接成功的打印机连接上；
     *
     * @param activity 指定当前的 Activity；
     */
    public static void connectLastPrinter(final Activity activity) {
        if (activity == null) {
            return;
        }
        // On Android 12 (API S) and later, connecting needs the BLUETOOTH_CONNECT runtime
        // permission. Without it the method returns without touching the current printer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (activity.checkSelfPermission("android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }

        DzPrinterInfo lastPrinterInfo = DzPrinterInfo.getLastPrinterInfo();
        Intent intent = activity.getIntent();
        // An NFC intent stored in the activity's intent under EXTRA_NDEF_INTENT takes priority: it
        // goes to BluetoothPrinter.handleIntent and the saved printer is dropped. Any throwable
        // here, such as from a null intent, is swallowed so the saved-printer path still runs.
        try {
            Object object = intent.getParcelableExtra("com.syrovia.manager.EXTRA_NDEF_INTENT");
            if (object instanceof Intent) {
                Log.info("DzPrinterManager.init() with EXTRA_NDEF_INTENT");
                BluetoothPrinter.getInstance().handleIntent((Intent) object);
                lastPrinterInfo = null;//NFC优先
            }
        } catch (Throwable ignored) {
        }

        // The saved printer is kept only when its connect type is not USB, no printer is ready yet
        // and the Bluetooth adapter is on. Example: with the adapter off, or with a USB entry,
        // nothing is restored.
        if (lastPrinterInfo != null && !(lastPrinterInfo.mConnectType != Command.DEVICE_ADDRTYPE_USB && !IDzPrinter.PrinterHelper.isPrinterReady() && BluetoothUtils.isAdapterEnabled())) {
            lastPrinterInfo = null;
        }
        if (lastPrinterInfo != null) {
            // An unbonded SPP printer, or a name BluetoothUtils cannot classify, becomes current
            // in the Disconnected state through the overload that does not connect. Otherwise the
            // Auto overload connects. Auto also suppresses toasts for transitions that neither
            // reach nor leave the connected text.
            if (lastPrinterInfo.getAddressType() == AddressType.SPP && BluetoothUtils.getBondStateByAddress(lastPrinterInfo.mDeviceAddress) != BluetoothDevice.BOND_BONDED) {
                setCurrPrinter(lastPrinterInfo, Disconnected);
            } else if (BluetoothUtils.getPrinterType(lastPrinterInfo.mDeviceName) == BluetoothUtils.PrinterType.None) { // 不支持此类设备
                setCurrPrinter(lastPrinterInfo, Disconnected);
            } else {
                setCurrPrinter(lastPrinterInfo, DzConnectCause.Auto);
            }
        }
    }

    /**
     * 清理资源；
     */
    static void clean() {
        // Handlers are cleared on six registries before new ones are added, so a repeated init
        // does not deliver each message twice.
        piCurrChanged.clearHandlers();
        piPrintProgress.clearHandlers();
        piParamChanged.clearHandlers();
        piSendData.clearHandlers();
        piOnDiscovery.clearHandlers();
        piOnBondState.clearHandlers();
        // The no-argument Handler constructor binds to the calling thread's Looper and throws if
        // that thread has none. Tasks from post and postDelayed therefore run on the thread that
        // last ran clean.
        sHandler = new Handler();
        // Uses the (info, PrinterState) overload, so the current printer is cleared without a
        // Bluetooth disconnect. A toast appears only if the state was not already Disconnected.
        setCurrPrinter(null, Disconnected);
    }

    /**
     * 退出当前的打印机管理，要保证这是该打印机管理类的最后一次操作；
     */
    public static void fini() {
        clean();

        // After clean, BluetoothPrinter is told to quit. Per the method's own contract, nothing
        // else should be called on this manager afterwards.
        BluetoothPrinter.getInstance().quit();
    }

    /**
     * 用于投递任务的 Handler；
     */
    protected static Handler sHandler;

    /**
     * 向定时器投递一个需要执行的任务；
     *
     * @param r The Runnable that will be executed.
     * @return Returns true if the Runnable was successfully placed in to the message queue.  Returns false on failure, usually because
     *         the looper processing the message queue is exiting.  Note that a result of true does not mean the Runnable will be processed -- if the looper
     *         is quit before the delivery time of the message occurs then the message will be dropped.
     */
    public static boolean post(Runnable r) {
        // sHandler is null until clean has run, so post and postDelayed depend on init or fini
        // having been called.
        return sHandler.post(r);
    }

    /**
     * 向定时器投递一个延时的任务；
     *
     * @param r           The Runnable that will be executed.
     * @param delayMillis The delay (in milliseconds) until the Runnable will be executed.
     * @return Returns true if the Runnable was successfully placed in to the message queue.  Returns false on failure, usually because
     *         the looper processing the message queue is exiting.  Note that a result of true does not mean the Runnable will be processed -- if the looper
     *         is quit before the delivery time of the message occurs then the message will be dropped.
     */
    public static boolean postDelayed(Runnable r, long delayMillis) {
        return sHandler.postDelayed(r, delayMillis);
    }

    /**
     * These discovery codes go out on piOnDiscovery. Discoveried, Disappeared and NFC discovery
     * carry the printer address or NFC info as the object.
     */
    public static final int WhatDeviceDiscoveryStart = 81; // 开始扫描设备
    public static final int WhatDeviceDiscoveryDiscoveried = 82; // 发现支持的设备
    public static final int WhatDeviceDiscoverySuccess = 83; // 成功完成设备扫描
    public static final int WhatDeviceDiscoveryFailed = 84; // 设备扫描失败
    public static final int WhatDeviceDiscoveryDisappeared = 85; // 设备消失
    public static final int WhatNfcPrinterDiscovery = 80; // 通过 NFC 发现打印机
    /**
     * Bond codes go out on piOnBondState as plain codes, with no object.
     */
    public static final int WhatDeviceBonding = 91; // 设备正在配对
    public static final int WhatDeviceBonded = 92; // 设备配对完成
    public static final int WhatDeviceUnbonded = 93; // 设备解除配对

    /**
     * piCurrChanged carries the current-printer codes below. piPrintProgress carries the WhatPrint
     * codes, piParamChanged carries the two args classes, and piSendData carries the WhatSendData
     * codes.
     */
    public final static HandlerRegistry piCurrChanged = new HandlerRegistry();
    public final static HandlerRegistry piPrintProgress = new HandlerRegistry();
    public final static HandlerRegistry piParamChanged = new HandlerRegistry();
    public final static HandlerRegistry piManuInfoChanged = new HandlerRegistry();
    public final static HandlerRegistry piSendData = new HandlerRegistry();
    public final static HandlerRegistry piOnDiscovery = new HandlerRegistry();
    public final static HandlerRegistry piOnBondState = new HandlerRegistry();

    /**
     * Immutable pair sent on piParamChanged by onSetParamProgress.
     */
    public static class SetParamProgressArgs {
        public final IDzPrinter.PrinterAddress address;
        public final IDzPrinter.GeneralProgress progress;

        public SetParamProgressArgs(IDzPrinter.PrinterAddress address, IDzPrinter.GeneralProgress progress) {
            this.address = address;
            this.progress = progress;
        }
    }

    /**
     * Immutable record sent on piParamChanged for every parameter change, whether or not it
     * concerns the current printer.
     */
    public static class PrinterParamChangedArgs {
        public final IDzPrinter.PrinterAddress address;
        public final PrinterParam oldParam;
        public final PrinterParam newParam;

        public PrinterParamChangedArgs(IDzPrinter.PrinterAddress address, PrinterParam oldParam, PrinterParam newParam) {
            this.address = address;
            this.oldParam = oldParam;
            this.newParam = newParam;
        }
    }

    /**
     * 定义用于连接打印机的操作原因的枚举类型；
     */
    public enum DzConnectCause {
        /**
         * Only Auto is treated specially. In setCurrPrinterState it skips toasts for transitions
         * that neither reach nor leave the connected text. The one-argument setCurrPrinter uses
         * Manual.
         */
        Auto,
        Manual,
        Refresh,
    }

    /**
     * Sent on piCurrChanged. 11 carries the new current printer. 12 and 15 carry the old and new
     * state ordinals plus the printer. 13 carries the printer whose params changed, and also
     * triggers the delayed save.
     */
    public final static int WhatCurrPrinterChanged = 11;
    public final static int WhatCurrPrinterStateChanged = 12;
    public final static int WhatCurrPrinterParamChanged = 13;
    public final static int WhatCurrPrinterConnectedOK = 15;
    /**
     * StartCopy, DataEnded and Success carry the Integer payload as an arg. Failed carries the
     * PrintFailReason object.
     */
    public final static int WhatPrintConnected = 21;
    public final static int WhatPrintStartCopy = 22;
    public final static int WhatPrintDataEnded = 23;
    public final static int WhatPrintSuccess = 24;
    public final static int WhatPrintFailed = 25;
    public final static int WhatPrinterParamChanged = 61;
    public final static int WhatSetParamProgress = 62;
    /**
     * Shares the value 81 with WhatDeviceDiscoveryStart. Here it is sent only on
     * piManuInfoChanged, and the discovery code only on piOnDiscovery.
     */
    public final static int WhatPrinterManuInfoChanged = 81; // 打印机厂商信息发生变化
    /**
     * Sent on piSendData. Failed carries the GeneralProgress that was not a start or success.
     */
    public final static int WhatSendDataStart = 71; // 开始发送设备数据包
    public final static int WhatSendDataSuccess = 72; // 设备数据包发送成功
    public final static int WhatSendDataFailed = 73; // 设备数据包发送失败

    /**
     * 蓝牙打印机信号接收灵敏度，默认为15，即信号强度变化超过±15时，才会刷新打印机搜索部分的UI
     */
    public static int bleRSSISensitivity = 15;

    /**
     * Every write to these three fields in this class happens inside a synchronized static method
     * or a synchronized block on DzPrinterManager.class. sCurrPrtState may hold an old value while
     * sCurrPrinter is null, so the getters map a null printer to Disconnected.
     */
    static PrinterState sCurrPrtState = Disconnected;
    static DzPrinterInfo sCurrPrinter = null;
    /**
     * Holds the cause from the last setCurrPrinter(info, cause) call. State changes reported later
     * by the listener are judged against that cause.
     */
    static DzConnectCause sConnectCause = DzConnectCause.Manual;

    /**
     * 获取当前正在使用的打印机信息，为 null 表示未连接打印机；
     *
     * @return 返回当前正在使用的打印机信息；
     */
    synchronized public static DzPrinterInfo getCurrPrinter() {
        return sCurrPrinter;
    }

    /**
     * 获取当前使用的打印机名称；
     *
     * @return 字符串，当前打印机信息如果不为空且状态不为断开，则返回打印机名称；否则返回打印机未连接的描述文本；
     */
    public static String getCurrPrinterName() {
        // Connecting counts as a named printer here, unlike isCurrPrinterDisconnected, so the name
        // is shown while a connection is still being made.
        DzPrinterInfo dzPrinterInfo = getCurrPrinter();
        PrinterState currPrinterState = getCurrPrinterState();
        if (dzPrinterInfo == null || currPrinterState == null || currPrinterState == Disconnected) {
            return ResourceUtils.getString(StringIds.DzDataController_printer_not_connected);
        }
        return dzPrinterInfo.getShownName();
    }

    /**
     * 获取当前正在使用的打印机的状态；
     *
     * @return 返回当前正在使用的打印机的状态，未设置打印机时为断开连接；
     */
    synchronized public static PrinterState getCurrPrinterState() {
        return (sCurrPrinter == null) ? Disconnected : sCurrPrtState;
    }

    /**
     * 当前正在使用的打印机是否处于断开连接；
     *
     * @return 返回当前正在使用的打印机是否处于断开连接；
     */
    synchronized public static boolean isCurrPrinterDisconnected() {
        // Only exactly Connected counts as connected; Connecting and every other state report
        // true.
        return (sCurrPrinter == null) || sCurrPrtState != Connected;
    }

    /**
     * 将指定的打印机信息用于连接打印机；
     *
     * @param info 新的打印机信息，为 null 时断开当前打印机；
     */
    public static void setCurrPrinter(DzPrinterInfo info) {
        // A caller-driven choice, so toasts for failed connections are shown.
        setCurrPrinter(info, DzConnectCause.Manual);
    }

    /**
     * 将指定的打印机信息用于连接打印机；
     *
     * @param info  新的打印机信息，为 null 时断开当前打印机；
     * @param cause 连接操作的原因；
     */
    public static void setCurrPrinter(DzPrinterInfo info, DzConnectCause cause) {
        IDzPrinter.PrinterAddress address;
        boolean disconnectBluetooth = false;
        synchronized (DzPrinterManager.class) {
            // The cause is recorded first, so any toast raised by the state changes below already
            // sees it.
            sConnectCause = cause;

            if (info == null) {
                // With a current printer, clear it and ask Bluetooth to disconnect once the lock
                // is released. With none, nothing changes. In both cases connect is then given a
                // null address.
                if (sCurrPrinter != null) {
                    disconnectBluetooth = true;
                    setCurrPrinter(null, Disconnected);
                }
                address = null;
            } else if (sCurrPrinter == null) {
                // The first printer becomes current in the Disconnected state, which sends
                // WhatCurrPrinterChanged, and is then connected by its stored address type.
                setCurrPrinter(info, Disconnected);
                address = createPrinterAddress(info);
            } else if (sCurrPrinter == info) {
                // The same object set again retries with mConnectType, the type it last connected
                // with, rather than the stored address type.
                address = createConnectedAddress(info);
            } else if (!StringUtils.equalsLoose(sCurrPrinter.mDeviceName, info.mDeviceName)) {
                // A different printer by name: Bluetooth is disconnected before the new printer is
                // connected.
                disconnectBluetooth = true;

                // Clearing sCurrPrinter and the state first makes the two-argument call take its
                // switch path without a disconnect toast, because the state is already
                // Disconnected.
                sCurrPrinter = null;
                setCurrPrinter(info, sCurrPrtState = Disconnected);
                address = createPrinterAddress(info);
            } else {
                // The same name but a new object replaces the info while keeping the state, and is
                // announced as a param change, which also schedules a save.
                sCurrPrinter = info;

                piCurrChanged.sendCodeWithObject(WhatCurrPrinterParamChanged, info);
                address = createPrinterAddress(info);
            }
        }
        // The Bluetooth calls are made after leaving the synchronized block, so the class lock is
        // not held while calling into BluetoothPrinter.
        if(disconnectBluetooth){
            BluetoothPrinter.getInstance().disconnect();
        }
        BluetoothPrinter.getInstance().connect(address);
    }

    static int getPrinterStateDescId(PrinterState state) {
        // Every state except Connecting and Disconnected maps to the connected text.
        // setCurrPrinterState compares these IDs, so two such states count as the same visible
        // status.
        switch (state) {
            case Connecting:
                return StringIds.DzDataController_printer_state_connecting;
            case Disconnected:
                return StringIds.DzDataController_printer_state_disconnected;
            default:
                return StringIds.DzDataController_printer_state_connected;
        }
    }

    static void showCurrPrinterState(boolean isStateChange) {
        int duration = 0;
        String msg;

        // Example: with a current printer in the Disconnected state, isStateChange false shows
        // "connect failed" plus the name with duration 1. True shows the disconnected text plus
        // the name with duration 0. In this class it is called only from synchronized methods, so
        // the state reads happen under the class lock.
        if (sCurrPrinter == null) {
            msg = ResourceUtils.getString(StringIds.DzDataController_printer_state_disconnected);
        } else if (sCurrPrtState == Disconnected && !isStateChange) {
            duration = 1;
            msg = appendPrinterAddressInfoToMessage(StringIds.DzDataController_message_printer_connect_failed, sCurrPrinter);
        } else {
            msg = appendPrinterAddressInfoToMessage(getPrinterStateDescId(sCurrPrtState), sCurrPrinter);
        }

        if (!TextUtils.isEmpty(msg)) {
            ToastUtils.showWithDuration(msg, duration);
        }
    }

    public static synchronized boolean setCurrPrinterState(PrinterState state) {
        if (sCurrPrinter == null) {
            return false;
        }
        PrinterState oldState;
        // Connected2 arriving while already Connected changes nothing. It only sends
        // WhatCurrPrinterConnectedOK with both ordinals and still returns true.
        if (state == Connected2 && sCurrPrtState == Connected) {
            piCurrChanged.sendCodeWithArgs(WhatCurrPrinterConnectedOK, sCurrPrtState.ordinal(), state.ordinal(), sCurrPrinter);
            return true;
        }
        // Otherwise Connected2 is stored as Connected, so this method never leaves Connected2 in
        // sCurrPrtState.
        if (state == Connected2) {
            state = Connected;
        }
        // An unchanged state returns false and sends no message.
        if (state == sCurrPrtState) {
            return false;
        }

        int oldStatus = getPrinterStateDescId(sCurrPrtState);
        int newStatus = getPrinterStateDescId(state);
        oldState = sCurrPrtState;
        sCurrPrtState = state;

        // Examples: Connected to Disconnected shows the plain disconnected toast. Connecting to
        // Connected shows the connected toast. Connecting to Disconnected shows "connect failed"
        // unless the cause is Auto, in which case no toast appears.
        if (oldStatus != newStatus) {
            if (oldStatus == StringIds.DzDataController_printer_state_connected) {
                showCurrPrinterState(true);
            } else if (newStatus == StringIds.DzDataController_printer_state_connected || sConnectCause != DzConnectCause.Auto) {
                showCurrPrinterState(false);
            }
            // Reaching Connected refreshes the connect time and sends WhatCurrPrinterParamChanged,
            // so the save handler from init stores it.
            if (sCurrPrtState == Connected) {
                sCurrPrinter.setConnectTimeToNow();

                piCurrChanged.sendCodeWithObject(WhatCurrPrinterParamChanged, sCurrPrinter);
            }
        }
        // Sent for every real state change, even when both states map to the same text.
        piCurrChanged.sendCodeWithArgs(WhatCurrPrinterStateChanged, oldState.ordinal(), state.ordinal(), sCurrPrinter);
        return true;
    }

    static synchronized boolean setCurrPrinter(DzPrinterInfo info, PrinterState state) {
        // A null info always goes to Disconnected, whatever state was passed.
        if (info == null) {
            state = Disconnected;
        }
        // The same object only changes state, so listeners receive WhatCurrPrinterStateChanged
        // rather than WhatCurrPrinterChanged.
        if (info == sCurrPrinter) {
            return setCurrPrinterState(state);
        }
        if (state == Disconnected) {
            // The toast is raised before sCurrPrinter is replaced, so it names the printer being
            // dropped. No toast appears if the state was already Disconnected.
            if (sCurrPrtState != Disconnected) {
                sCurrPrtState = state;
                showCurrPrinterState(false);
            }
            sCurrPrinter = info;
        } else {
            // The connect time is set only for states shown as connected. The toast then names the
            // new printer.
            if (getPrinterStateDescId(state) == StringIds.DzDataController_printer_state_connected) {
                info.setConnectTimeToNow();
            }
            sCurrPrinter = info;
            sCurrPrtState = state;
            showCurrPrinterState(false);
        }
        // Always announces the new current printer, which may be null, and returns true.
        piCurrChanged.sendCodeWithObject(WhatCurrPrinterChanged, sCurrPrinter);
        return true;
    }

    public static List<Integer> getShownDarknessList() {
        // A default DzPrinterInfo supplies the list whenever the printer is not exactly Connected,
        // including while Connecting. getShownSpeedList below works the same way.
        DzPrinterInfo dzPrinterInfo = isCurrPrinterDisconnected() ? new DzPrinterInfo() : getCurrPrinter();
        return dzPrinterInfo.getSupportDarknessList();
    }

    public static List<Integer> getShownSpeedList() {
        DzPrinterInfo dzPrinterInfo = isCurrPrinterDisconnected() ? new DzPrinterInfo() : getCurrPrinter();
        return dzPrinterInfo.getSupportSpeedList();
    }
}
