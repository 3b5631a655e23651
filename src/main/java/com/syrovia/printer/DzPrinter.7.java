package com.syrovia.printer;

import android.bluetooth.BluetoothDevice;
import android.hardware.usb.UsbDevice;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzString;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;
import com.syrovia.data.PrinterManuInfo;

public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {

    protected MiniFsm mMainFsm;

    protected IDzPrinter.IActionCallback mActionCallback;

    protected IDzPrinter.PrinterAddress mPrinterAddress = null;
    protected IDzPrinter.PrinterAddress mReqConnectAddress;
    protected DataChannel mDataChannel;

    protected DataPackage mDataPackage;

    protected IDzPrinter.PrintData mPrintData;

    protected int mBufferSize = 0;
    protected PackageBuffer.PackageBufferList mSendData;

    protected PrinterManuInfo mPrinterManuInfo;

    protected PackageBuffer.PackageListBuffer mCurBuffer;

    protected IDzPrinter2.PrinterParam mPrinterParam;

    protected IDzPrinter2.PrinterParam mOngoingParam;
    {
        mPrinterParam = Command.getDefaultParam(null);
        mOngoingParam = Command.getDefaultParam(null);
    }

    protected int onMainState_____snd_waitbuffer(int state, int what, int arg, Object obj) {
        switch (what) {
            case 2130706673:
            case 268435456:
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

            case 2130706674:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case 2130706675:
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mSendData);
                onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Timeout);
                mMainFsm.changeState(536936448);
                return 1;

            case 2130706676:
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

    protected int onMainState_____snd_wresponse(int state, int what, int arg, Object obj) {
        switch (what) {
            case 2130706673:

                mMainFsm.startTick0(5000L);
                break;

            case 2130706674:

                mMainFsm.stopTick0();
                break;

            case 2130706675:

                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mSendData);
                onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Timeout);
                mMainFsm.changeState(536936448);
                return 1;

            case 536870912:

                if (mDataPackage.mCMD != -128) {
                    if (mActionCallback instanceof IDzPrinter.IActionWithResponseCallback)
                        ((IDzPrinter.IActionWithResponseCallback) mActionCallback).onResponse(mDataPackage.toBytes());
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

    protected boolean onPrintFailed(byte printState) {
        IDzPrinter.PrintFailReason reason;
        if (printState <= 11)
            return false;

        switch (printState) {
            case 12:
                reason = IDzPrinter.PrintFailReason.Cancelled;
                break;
            case 20:
                reason = IDzPrinter.PrintFailReason.EnvNotReady;
                break;
            case 50:
                reason = IDzPrinter.PrintFailReason.LabelCanOpend;
                break;
            case 32:
                reason = IDzPrinter.PrintFailReason.TphNotFound;
                break;
            case 39:
                reason = IDzPrinter.PrintFailReason.TphTooCold;
                break;
            case 33:
                reason = IDzPrinter.PrintFailReason.TphTooHot;
                break;
            case 34:
                reason = IDzPrinter.PrintFailReason.CoverOpened;
                break;
            case 30:
                reason = IDzPrinter.PrintFailReason.VolTooLow;
                break;
            case 31:
                reason = IDzPrinter.PrintFailReason.VolTooHigh;
                break;
            case 36:
                reason = IDzPrinter.PrintFailReason.TphOpened;
                break;
            case 35:
                reason = IDzPrinter.PrintFailReason.No_Paper;
                break;
            case 44:
                reason = IDzPrinter.PrintFailReason.Usedup_Label;
                break;
            case 43:
                reason = IDzPrinter.PrintFailReason.Unmatched_Label;
                break;
            case 37:
                reason = IDzPrinter.PrintFailReason.No_Ribbon;
                break;
            case 40:
                reason = IDzPrinter.PrintFailReason.Usedup_Ribbon;
                break;
            case 38:
                reason = IDzPrinter.PrintFailReason.Unmatched_Ribbon;
                break;
            case 42:
                reason = IDzPrinter.PrintFailReason.No_Label;
                break;
            case 45:
                reason = IDzPrinter.PrintFailReason.No_Ribbon2;
                break;
            case 41:
                reason = IDzPrinter.PrintFailReason.Usedup_Ribbon2;
                break;
            case 46:
                reason = IDzPrinter.PrintFailReason.Unmatched_Ribbon2;
                break;
            default:
                reason = IDzPrinter.PrintFailReason.Other;
                break;
        }

        onPrintFailed(reason, 0);
        return true;
    }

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

    protected IDzPrinter2.DiscoveriedPrinter getDiscoveriedPrinter(String macAddress, Integer rssi) {
        IDzPrinter.PrinterAddress printerAddress = getPrinterAddress(macAddress);
        if (printerAddress == null)
            return null;
        else if (!BluetoothUtils.isPrinterDevice(printerAddress.shownName))
            return null;
        else if (printerAddress.addressType == IDzPrinter.AddressType.BLE && !DzApplication.isSupportBLE())
            return null;
        else
            return new IDzPrinter2.DiscoveriedPrinter(printerAddress, printerAddress.addressType, rssi);
    }

    protected IDzPrinter2.DiscoveriedPrinter getDiscoveriedPrinter(BluetoothDevice device, Integer rssi) {
        if (!BluetoothUtils.isPrinterDevice(device))
            return null;

        IDzPrinter.AddressType addressType = BluetoothUtils.getAddressType(device);
        if (addressType == null)
            return null;
        else if (addressType == IDzPrinter.AddressType.BLE && !DzApplication.isSupportBLE())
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

    protected static IDzPrinter.PrinterAddress getPrinterAddress(IDzPrinter.PrinterAddress sppAddress, boolean alwaysFromCache) {
        if (sppAddress == null) {
            return null;
        } else if (!alwaysFromCache && !TextUtils.isEmpty(sppAddress.shownName)) {
            return sppAddress;
        } else {
            String shownName = BluetoothUtils.getDeviceName(sppAddress.macAddress);
            if (!TextUtils.isEmpty(shownName)) {
                return new IDzPrinter.PrinterAddress(shownName, sppAddress.macAddress, sppAddress.addressType);
            } else {
                return sppAddress;
            }
        }
    }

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

            BluetoothUtils.PrinterType printerType = BluetoothUtils.getPrinterType(mOngoingParam.deviceName);
            if (printerType != BluetoothUtils.PrinterType.None) {
                // 根据设备名称判断出来的打印机类型，这里采用 该设备通常所支持的类型 作为推测
                IDzPrinter.AddressType addressType = IDzPrinter.AddressType.valueOf(addrType);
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

}
