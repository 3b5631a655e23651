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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;
import com.syrovia.data.PrinterManuInfo;
import com.syrovia.usb.USBDeviceMonitor;
import com.syrovia.view.DzContext;

public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {
    protected static DzPrinter sInstance;
    protected static USBDeviceMonitor sUSBMonitor;
    public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

    @Override
    protected void init2() {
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

        // Both machines start in the disconnected state, 16777216. This must happen before the
        // receiver is registered, because adapter and bond events call treatEvent on both
        // machines.
        mMainFsm.changeState(16777216);
        mBondFsm.changeState(16777216);

        mAdapterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equalsIgnoreCase(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    switch (adapterState) {
                    case BluetoothAdapter.STATE_OFF:
                        Log.d("BluetoothAdapter.STATE_OFF");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Log.d("BluetoothAdapter.STATE_TURNING_ON");
                        onAdapterStateChanged(adapterState);
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d("BluetoothAdapter.STATE_ON");
                        onAdapterStateChanged(adapterState);
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Log.d("BluetoothAdapter.STATE_TURNING_OFF");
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
                        Log.d("BluetoothDevice.BOND_NONE " + device.toString());
                        onDeviceStateChanged(device, bondState, reason);
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        Log.d("BluetoothDevice.BOND_BONDING " + device.toString());
                        onDeviceStateChanged(device, bondState, reason);
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        Log.d("BluetoothDevice.BOND_BONDED " + device.toString());
                        onDeviceStateChanged(device, bondState, reason);
                        break;
                    default:
                        break;
                    }
                } else if (intent.getAction().equalsIgnoreCase(BluetoothDevice.ACTION_PAIRING_REQUEST)) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    Log.d("BluetoothDevice.ACTION_PAIRING_REQUEST " + device.toString());
                    onDeviceStateChanged(device, 10000, -1);
                }
            }
        };

        IntentFilter filter = new IntentFilter();

        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        DzContext.registerReceiver(mContext, mAdapterReceiver, filter);

        // USB discovery is kicked off only for the shared instance and only when a monitor exists.
        // Other instances never receive USB attach events from here.
        synchronized (DzPrinter.class) {
            if (this == sInstance && sUSBMonitor != null) {
                sUSBMonitor.triggerFirstSupported();
            }
        }
    }

    @Override
    protected void fini() {
        // Each machine is driven to state 0 before its reference is dropped, so state exit
        // handlers still run, such as stopping the disconnected-state tick.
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
            DzApplication.GlobalIntent .unregisterReceiver(mSpyAppVisibility);
        }
        // State, context and callback are cleared under LOCK because other threads read them under
        // the same lock.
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
        case 2:
            // 取消请求：把其他线程传来的异步取消请求合并进来一起处理
            synchronized (LOCK) {
                // Merges cancels posted from other threads into this request's mask. For example,
                // arg1 0x100 with pending cancels 0x800 gives 0x900. The shared mask is then
                // cleared, so each async cancel is applied only once.
                msg.arg1 |= mAsyncCancels;
                mAsyncCancels = 0;
            }
            break;
        case 32:
            // 对于接收打印机发现服务广播消息的消息，需要建立延时处理，并再次进行有效性检测
            if (msg.obj instanceof Intent) {
                final IDzPrinter.PrinterInfo pInfo = IDzPrinter.PrinterInfo.valueOf((Intent) msg.obj);
                // Only broadcasts whose device type lies in 1..63 are accepted. Anything else,
                // including a null parse result, is dropped without scheduling work.
                if (pInfo != null && pInfo.deviceType > 0 && pInfo.deviceType <= 63) {
                    // The discovery report is deferred by 600 ms and then resolved through
                    // getPrinterAddress, so the printer is checked again after the delay rather
                    // than at broadcast time.
                    postRunnableDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onPrinterDiscovery(getPrinterAddress(pInfo.getPrinterAddress(), true), pInfo);
                        }
                    }, 600);
                }
            }
            // The discovery message is fully handled here and never reaches the state machine.
            return true;
        case 536870912:
            if (msg.obj instanceof DataPackage) {
                mDataPackage = (DataPackage) msg.obj;
            }
            break;
        case 4:
        case 8:
        case 16:
            // An arg1 of 1 marks a reconnect. Any other connect request means the user chose a
            // printer, so the remembered auto-closed address must not trigger a later reconnect.
            if (msg.arg1 != 1) {
                // 如果不是重新连接的，就要把之前存储的自动重连地址取消掉
                mAutoClosedPrinterAddress = null;
            }
            //$FALL-THROUGH$
        default: {
            // 优先取消已被异步请求取消的操作消息
            boolean cancelled;
            // The async cancel mask is written from other threads, so it is read under LOCK. Any
            // request whose bit is set is answered as Cancelled without reaching the state
            // machine.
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

        // Every message not consumed above goes through the main state machine. Cancel messages
        // (what 2) also reach it, now carrying the merged cancel mask.
        int res = mMainFsm.treatEvent(msg.what, msg.arg1, msg.obj);
        // A result of 2 means the current state cannot take the message yet. It is queued and
        // replayed later, for example by the disconnected state's pop of pending messages.
        if (res == 2) {
            // 消息处理中发现没有准备好，需要挂起消息
            pushPendingMessage(msg);
        } else if (res == 0 && msg.what == 8388608 && msg.obj instanceof BluetoothSocket) {
            // 未被处理的已建立连接的Socket，直接关闭
            BluetoothUtils.closeSocket((BluetoothSocket) msg.obj);
        }
        return true;
    }

    protected void onCancelMessage(Message msg, IDzPrinter.GeneralProgress result) {
        if (Log.vEnabled()) {
            Log.v("", "DzPrinter.onCancelMessage(%s)", msg.toString());
        }

        if (msg.obj instanceof ActionCallbackData) {
            ActionCallbackData d = (ActionCallbackData) msg.obj;
            if (d.callback != null) {
                // 如果请求的消息有回调，就返回取消状态
                d.callback.onProgress(result, d.msgData);
            }
        }

        switch (msg.what) {
        case 4:
        case 16:
            if (msg.obj instanceof ActionCallbackConnectData) {
                // A cancelled connect reports Disconnected for the requested address, because no
                // connection was made.
                onStateChange(getPrinterAddress(((ActionCallbackConnectData) msg.obj).getData()), IDzPrinter.PrinterState.Disconnected);
            }
            break;
        case 256:
            // The cancelled print is reported against the current printer. With no current
            // address, no print progress is sent.
            if (mPrinterAddress != null && msg.obj instanceof ActionCallbackPrintData) {
                ActionCallbackPrintData d = (ActionCallbackPrintData) msg.obj;
                onPrintProgress(mPrinterAddress, new IDzPrinter.PrintData(d.msgData, d.mParam), IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Cancelled);
            }
            break;
        case 1024: {
            IDzPrinter.PrinterAddress address = mPrinterAddress;
            if (address != null) {
                onSetParamProgress(address, result);
            }
            break;
        }
        case 2048:
            if (msg.obj instanceof ActionCallbackSendData) {
                onSendDataProgress(((ActionCallbackSendData) msg.obj).getData(), result);
            }
            break;
        case 65536:
            if (msg.obj instanceof BondDeviceMessage) {
                onBondProgress(((BondDeviceMessage) msg.obj).mAddress, result);
            }
            break;
        case 131072:
        case 262144:
            // Both discovery kinds, 131072 and 262144, are reported with a null address and
            // Cancelled.
            onPrinterDiscovery(null, IDzPrinter.GeneralProgress.Cancelled);
            break;
        default:
            break;
        }
    }

    protected void onAdapterStateChanged(int state) {
        switch (state) {
        case BluetoothAdapter.STATE_TURNING_ON: {
            // Both machines must see the adapter event. The two calls are kept separate so the
            // bond machine is not skipped when the main machine already handled it. "treated" is
            // true if either one handled it.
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
            // The turning-off event is reported as AdapterDisabled. STATE_OFF itself is only
            // logged by the receiver.
            onProgressInfo(IDzPrinter.ProgressInfo.AdapterDisabled, treated);
            break;
        }
        default:
            break;
        }
    }

    protected void onDeviceStateChanged(BluetoothDevice device, int bondState, int reason) {
        // 10000 表示收到配对请求
        if (bondState == 10000) {
            mBondFsm.treatEvent(7340032, 0, device);
            return;
        }

        switch (bondState) {
        case BluetoothDevice.BOND_NONE:
            // The pairing failure reason, or -1 when absent, travels in arg1 only for BOND_NONE.
            // Progress is reported only if the bond machine accepted the event.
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
    /************************************************************
     ******************** 以下为主状态机代码实现 *******************
     ************************************************************/

    protected class BondDeviceMessage {
        public final IDzPrinter.PrinterAddress mAddress;
        public final String mPassword;

        public BondDeviceMessage(String address, String password) {
            this(new IDzPrinter.PrinterAddress(address, IDzPrinter.AddressType.SPP), password);
        }

        public BondDeviceMessage(IDzPrinter.PrinterAddress address, String password) {
            // With no password given, the bond password comes from the printer type derived from
            // the shown name. With a null address, the capability defaults are used.
            if (TextUtils.isEmpty(password)) {
                BluetoothUtils.PrinterCapability capability = new BluetoothUtils.PrinterCapability();

                if (address != null) {
                    BluetoothUtils.getPrinterType(address.shownName, capability);
                }
                password = capability.BondPassword;
            }
            mAddress = address;
            mPassword = password;
        }
    }

    protected static class ActionCallbackData {
        public final Object msgData;
        public final IDzPrinter.IActionCallback callback;

        protected ActionCallbackData(Object data, IDzPrinter.IActionCallback callback) {
            msgData = data;
            this.callback = callback;
        }
    }

    protected static class ActionCallbackConnectData extends ActionCallbackData {
        public final IDzPrinter.AddressType mConnectType;

        @SuppressWarnings("hiding")
        protected ActionCallbackConnectData(IDzPrinter.AddressType connectType, IDzPrinter.PrinterAddress address, IDzPrinter.IActionCallback callback) {
            super(address, callback);
            mConnectType = connectType;
        }

        public IDzPrinter.PrinterAddress getData() {
            return (IDzPrinter.PrinterAddress) msgData;
        }
    }

    protected static class ActionCallbackPrintData extends ActionCallbackData {
        public final Bundle mParam;

        public ActionCallbackPrintData(Bitmap data, Bundle param, IDzPrinter.IActionCallback callback) {
            super(data, callback);
            mParam = param;
        }

        public ActionCallbackPrintData(IAtESCPOS data, Bundle param, IDzPrinter.IActionCallback callback) {
            super(data, callback);
            mParam = param;
        }
    }

    protected static class ActionCallbackSendData extends ActionCallbackData {
        public ActionCallbackSendData(PackageBuffer.PackageBufferList data, IDzPrinter.IActionCallback callback) {
            super(data, callback);
        }

        public PackageBuffer.PackageBufferList getData() {
            return (PackageBuffer.PackageBufferList) msgData;
        }
    }

    protected MiniFsm mMainFsm;
    protected MiniFsm mBondFsm;
    protected PrinterManuInfo mPrinterManuInfo;
    protected BroadcastReceiver mAdapterReceiver;
    protected Context mContext;
    protected DataPackage mDataPackage;
    protected IDzPrinter.IDzPrinterCallback mCallback;
    /**
     * 当前操作的回调，以及下一个操作的回调
     */
    protected IDzPrinter.IActionCallback mActionCallback;
    protected IDzPrinter.IActionCallback mNextActionCallback;
    /**
     * The main-looper handler exists only when AutoDisconnectDelay is positive. Its message 2 is
     * turned into what 805306368 on the worker thread. The field stays null otherwise.
     */
    protected Handler mSpyAppVisibility = (AutoDisconnectDelay > 0) ? new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 2:
                DzPrinter.this.sendMessage(805306368);
                break;
            default:
                break;
            }
        }
    } : null;
    protected int mPendingRetryCount = 0;
    protected int mAsyncCancels = 0;

    protected IDzPrinter.PrinterState mPrinterState = IDzPrinter.PrinterState.Disconnected;
    protected IDzPrinter.AddressType mConnectType = IDzPrinter.AddressType.SPP;
    protected IDzPrinter.PrinterAddress mPrinterAddress = null;
    protected IDzPrinter.PrinterAddress mAutoClosedPrinterAddress = null;
    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);

    protected int onMainTreat(int what, int arg1, Object obj) {
        if (what == 2) {
            // 取消请求：取消挂起的消息，涉及配对的取消也通知配对状态机
            cancelPendingMessages(arg1, IDzPrinter.GeneralProgress.Cancelled);
            // Bits inside 0xf0000 belong to bond requests. The bond state machine only sees this
            // cancel if one of those bits is set.
            if ((arg1 & 0xf0000) != 0) {
                mBondFsm.treatEvent(what, arg1, obj);
            }
        } else if ((what & 0xf0000) == what) {
            // 配对相关的消息交给配对状态机处理
            mBondFsm.treatEvent(what, arg1, obj);
        }
        return 0;
    }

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

    protected void connectPrinter(ActionCallbackConnectData data, int retryCount) {
        IDzPrinter.AddressType connectType;
        // Callback, connect type, address and parameters are replaced together under LOCK, so
        // readers never see a new address paired with old parameters.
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
            if (address != null) {
                BluetoothDevice device = BluetoothUtils.getBondedDevice(address.macAddress);
                if (device != null && device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                    BluetoothUtils.removeBond(device);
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

    protected int onMainState_disconnected(int state, int what, int arg1, Object obj) {
        // In the disconnected state, any action that carries a callback is first answered with
        // Failed. Connect requests (4 and 16) get this too, before connecting starts.
        if (obj instanceof ActionCallbackData) {
            ActionCallbackData d = (ActionCallbackData) obj;
            if (d.callback != null) {
                d.callback.onProgress(IDzPrinter.GeneralProgress.Failed, d.msgData);
            }
        }

        switch (what) {
        // Entering the disconnected state unregisters the visibility spy, clears both action
        // callbacks, the address, the retry count and the manufacturer info, then starts a tick of
        // 10.
        case 2130706673:
            DzApplication.GlobalIntent .unregisterReceiver(mSpyAppVisibility);
            setPrinterState(IDzPrinter.PrinterState.Disconnected);
            mActionCallback = null;
            mNextActionCallback = null;
            // 进入断开连接状态，需要复位连接地址、重试次数
            mPrinterAddress = null;
            mPendingRetryCount = 0;
            mPrinterManuInfo = null;
            mMainFsm.startTick1(10);
            return 0;
        case 2130706674:
            mMainFsm.stopTick1();
            return 0;
        case 2130706676:
            // 没有挂起的请求时，尝试重连之前被自动断开的打印机
            if (popPendingMessages(65535, true) <= 0) {
                IDzPrinter.PrinterAddress address = mAutoClosedPrinterAddress;
                if (address != null) {
                    connect(address);
                    mAutoClosedPrinterAddress = null;
                }
            }
            return 1;
        case 256: {
            IDzPrinter.PrinterAddress address = mPrinterAddress;
            if (address != null && obj instanceof ActionCallbackPrintData) {
                ActionCallbackPrintData d = (ActionCallbackPrintData) obj;
                onPrintProgress(address, new IDzPrinter.PrintData(d.msgData, d.mParam), IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Other);
            }
            // Print, set-param and send requests cannot run while disconnected. They are failed
            // and return 4.
            return 4;
        }
        case 1024: {
            IDzPrinter.PrinterAddress address = mPrinterAddress;
            if (address != null) {
                onSetParamProgress(address, IDzPrinter.GeneralProgress.Failed);
            }
            return 4;
        }
        case 2048:
            if (obj instanceof ActionCallbackSendData) {
                onSendDataProgress(((ActionCallbackSendData) obj).getData(), IDzPrinter.GeneralProgress.Failed);
            }
            return 4;
        case 4:
        case 16:
            if (obj instanceof ActionCallbackConnectData) {
                // A retry count of 1 is passed only for a what-16 request with non-zero arg1. All
                // other connects start at 0.
                connectPrinter(((ActionCallbackConnectData) obj), what == 16 && arg1 != 0 ? 1 : 0);
                // A return of 3 shows the connect was started, since connectPrinter has already
                // changed state.
                return 3;
            }
            return 4;
        case 8388608:
            // An attached USB device starts a connect only from this state. Non-USB objects are
            // ignored.
            if (obj instanceof UsbDevice) {
                connect(new IDzPrinter.PrinterAddress((UsbDevice) obj));
                return 1;
            }
            return 0;
        default:
            return 0;
        }
    }
}
