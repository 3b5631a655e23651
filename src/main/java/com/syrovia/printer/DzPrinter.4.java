package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.os.Bundle;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.DataChannelBLE;
import com.syrovia.bluetooth.DataChannelSPP;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;
import com.syrovia.usb.DataChannelUSB;
import com.syrovia.usb.USBDeviceMonitor;

import java.io.IOException;

/**
 * <p>
 * 热敏打印机驱动基类，提供蓝牙发现和连接管理，以及基本打印功能。
 */
public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {

    public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

    /**
     * 主要的状态机，用于管理连接。
     */
    protected MiniFsm mMainFsm;

    /**
     * 绑定的状态机，用于蓝牙设备的绑定。
     */
    protected MiniFsm mBondFsm;
    protected int mPendingRetryCount = 0;
    protected static long[] mPendingRetryDelay;
    protected static final IDzPrinter.IActionCallback sLocalRequestCallback;

    /**
     * 请求连接的打印机的地址。
     */
    protected IDzPrinter.PrinterAddress mReqConnectAddress;

    /**
     * 发现助手类。辅助进行蓝牙设备的发现和缓存。
     */
    protected final DiscoveryHelper mDiscoveryHelper = new DiscoveryHelper();

    /**
     * 应用上下文。
     */
    protected Context mContext;

    /**
     * 连接类型。
     */
    protected IDzPrinter.AddressType mConnectType = IDzPrinter.AddressType.SPP;
    /**
     * 目前连接的打印机的地址。
     */
    protected IDzPrinter.PrinterAddress mPrinterAddress = null;
    /**
     * 自动关闭连接的打印机的地址。
     */
    protected IDzPrinter.PrinterAddress mAutoClosedPrinterAddress = null;
    /**
     * 异步操作进度回调。
     */
    protected IDzPrinter.IActionCallback mActionCallback;
    /**
     * 打印机能力。
     */
    protected BluetoothUtils.PrinterCapability mPrinterCapability = new BluetoothUtils.PrinterCapability();

    /**
     * 数据通道。
     */
    protected DataChannel mDataChannel;

    /**
     * SPP连接线程。
     */
    protected Thread mConnectThread;

    /**
     * 打印机参数。
     */
    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);

    protected static class ActionCallbackData {
        /**
         * 回调进度。
         */
        public final IDzPrinter.IActionCallback callback;

        /**
         * 回调函数参数。
         */
        public final Object msgData;

        protected ActionCallbackData(Object msgData, IDzPrinter.IActionCallback callback) {
            this.msgData = msgData;
            this.callback = callback;
        }
    }

    protected static class ActionCallbackSendData extends ActionCallbackData {

        public ActionCallbackSendData(PackageBuffer.PackageBufferList cmds, IDzPrinter.IActionCallback callback) {
            super(cmds, callback);
        }

        public PackageBuffer.PackageBufferList getData() {
            return (PackageBuffer.PackageBufferList) msgData;
        }
    }

    protected static class ActionCallbackPrintData extends ActionCallbackData {
        /**
         * 打印参数。
         */
        public final Bundle mParam;

        public ActionCallbackPrintData(Bitmap bitmap, Bundle param, IDzPrinter.IActionCallback callback) {
            super(bitmap, callback);
            mParam = param;
        }

        public ActionCallbackPrintData(IAtESCPOS cmds, Bundle param, IDzPrinter.IActionCallback callback) {
            super(cmds, callback);
            mParam = param;
        }
    }

    protected static class ActionCallbackConnectData extends ActionCallbackData {

        /**
         * 连接类型。
         */
        public final IDzPrinter.AddressType mConnectType;

        protected ActionCallbackConnectData(IDzPrinter.AddressType connectType, IDzPrinter.PrinterAddress printer, IDzPrinter.IActionCallback callback) {
            super(printer, callback);

            mConnectType = connectType;
        }

        public IDzPrinter.PrinterAddress getData() {
            return (IDzPrinter.PrinterAddress) msgData;
        }
    }

    protected class BondDeviceMessage {
        /**
         * 蓝牙设备地址。
         */
        public final IDzPrinter.PrinterAddress mAddress;

        /**
         * 蓝牙设备配对密码。
         */
        public final String mPassword;

        public BondDeviceMessage(String address, String password) {
            this(new IDzPrinter.PrinterAddress(address, IDzPrinter.AddressType.SPP), password);
        }

        public BondDeviceMessage(IDzPrinter.PrinterAddress address, String password) {
            // An empty password falls back to the bond password of the printer type found from the
            // shown name. With a null address, the default capability's password is used.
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

    /*****************************************
     * 以下方法被连接管理工作线程执行。
     *****************************************/

    protected int onMainState_pending(int state, int message, int arg1, Object o) {
        switch (message) {
            case 2130706673: // 进入状态
                DzApplication.registerVisibilityChangedAndActivityLifecycleCallbacks();
                // Disconnected is only reported on the first entry. Re-entering during a retry
                // cycle keeps the state unchanged, so listeners do not see it flicker.
                if (mPendingRetryCount == 0) {
                    setPrinterState(IDzPrinter.PrinterState.Disconnected);
                }
                // Queued requests in the 0xff00 range take priority over the timed reconnect: they
                // get one 500 ms retry, then are failed with Timeout so callers are not left
                // waiting.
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
                    // With no queued requests, reconnects follow the mPendingRetryDelay table in
                    // seconds (an entry of 3 waits 3000 ms). Once the table is used up no timer is
                    // started, so automatic reconnecting stops until mPendingRetryCount is reset.
                    if (mPendingRetryCount < mPendingRetryDelay.length) {
                        Log.v("", "Pending reconnect %d", mPendingRetryCount);
                        mMainFsm.startTick1(mPendingRetryDelay[mPendingRetryCount] * 1000);
                        mPendingRetryCount += 1;
                    }
                }
                return 0;

            case 2130706674: // 离开状态
                mMainFsm.stopTick1();
                return 0;

            case 2:
                if ((arg1 & 0x14) != 0) {
                    mMainFsm.changeState(16777216);
                    return 3;
                } else {
                    return 0;
                }

            case 4:
            case 16:
                if (o instanceof ActionCallbackConnectData) {
                    // A connect message of 16 with a nonzero arg1 passes 1 to connectPrinter. A
                    // plain connect of 4 always passes 0.
                    connectPrinter((ActionCallbackConnectData) o, message == 16 && arg1 != 0 ? 1 : 0);
                    return 3;
                }
                return 4;

            case 8:
            // Disconnect requests, and message 3145728 handled the same way, take the machine
            // straight to state 16777216 even while a reconnect timer is pending.
            case 3145728:
                mMainFsm.changeState(16777216);
                return 3;

            case 8388608:
                if (o instanceof UsbDevice) {
                    IDzPrinter.PrinterAddress reqConnectAddress = getReqConnectAddress();
                    if (reqConnectAddress != null) {
                        // The address requested before the USB device appeared is kept in
                        // mAutoClosedPrinterAddress, so the USB connection can replace the
                        // Bluetooth target without losing it.
                        mAutoClosedPrinterAddress = reqConnectAddress.clone();
                    }
                    connect(new IDzPrinter.PrinterAddress((UsbDevice) o), sLocalRequestCallback);
                    return 1;
                }
                return 0;

            case 2130706676: // 定时器1到期，尝试重新连接
                // A USB target is never retried from here, because the USB attach event starts its
                // own connect. Bluetooth is retried only when the bond machine is idle, the
                // adapter is on and not discovering, and the app is visible. Otherwise the 500 ms
                // check runs again.
                if (IDzPrinter.PrinterAddress.isUSB(getReqConnectAddress())) {
                    mMainFsm.changeState(16777216);
                } else if (!mBondFsm.isStateActive(134217728) && BluetoothUtils.isAdapterEnabled() && !BluetoothAdapter.getDefaultAdapter().isDiscovering() && DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                    reconnect(sLocalRequestCallback);
                } else {
                    mMainFsm.startTick1(500);
                }
                return 1;
        }

        // Messages that lie wholly inside 0xff00 are job requests. A saved address first gets a
        // reconnect. If that is not started, each callback is told Failed and the job-specific
        // failure is reported, but only when a current printer address exists.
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
                    case 256:
                        if (o instanceof ActionCallbackPrintData) {
                            ActionCallbackPrintData data = (ActionCallbackPrintData) o;
                            onPrintProgress(address, new IDzPrinter.PrintData(data.msgData, data.mParam), IDzPrinter.PrintProgress.Failed, IDzPrinter.PrintFailReason.Other);
                        }
                        break;
                    case 2048:
                        if (o instanceof ActionCallbackSendData) {
                            onSendDataProgress(((ActionCallbackSendData) o).getData(), IDzPrinter.GeneralProgress.Failed);
                        }
                        break;
                    case 1024:
                        onSetParamProgress(address, IDzPrinter.GeneralProgress.Failed);
                        break;
                }

            }
            return 4;
        }
        return 0;
    }

    protected int onMainState_connecting(int state, int message, int arg1, Object o) {
        switch (message) {
            case 2130706673: // 进入状态
                synchronized (LOCK) {
                    // The default parameters are reloaded only when the target printer changes, so
                    // values already read from the same printer are kept.
                    if (!mPrinterAddress.equals(mPrinterParam.deviceAddress)) {
                        mPrinterParam = Command.getDefaultParam(mPrinterAddress);
                    }
                }
                // arg1 == 1 marks a silent entry: no Connecting state and no Start progress are
                // reported.
                if (arg1 != 1) {
                    setPrinterState(IDzPrinter.PrinterState.Connecting);
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mPrinterAddress);
                }
                return 0;

            case 2130706674: // 离开状态
                // Every way out of connecting, including success, runs disconnectPrinter and
                // reports Failed against the current address.
                disconnectPrinter();
                onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrinterAddress);
                return 0;

            case 2:
                if ((arg1 & 0x14) != 0) {
                    mMainFsm.changeState(16777216);
                    onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mPrinterAddress);
                }
                return 1;

            case 8:
            case 3145728:
                mMainFsm.changeState(16777216);
                return 1;

            case 9437184:
                if (isCurrentPrinter(o)) {
                    mMainFsm.changeState(33554432);
                    return 1;
                }
                return 0;

            case 8388608:
                if (o instanceof UsbDevice) {
                    if (!IDzPrinter.PrinterAddress.isUSB(getPrinterAddress())) {
                        mAutoClosedPrinterAddress = getPrinterAddress().clone();
                        connect(new IDzPrinter.PrinterAddress((UsbDevice) o), sLocalRequestCallback);
                    }
                    return 1;
                }
                return 0;
        }

        // Job requests are held, by returning 2, until the connection attempt resolves.
        if ((message & 0xff00) == message) { // 正在连接
            return 2;
        }

        // Any message with bits in 0xf0000 means pairing is needed. The machine moves to state
        // 33554432 and the bond machine gets the same 983040 code that cancels discovery while
        // bonding.
        if ((message & 0xf0000) != 0) { // 需要绑定
            mMainFsm.changeState(33554432);
            mBondFsm.treatEvent(2, 983040);
            return 2;
        }

        switch (message) {
            case 4:
                if (o instanceof ActionCallbackConnectData) {
                    ActionCallbackConnectData data = (ActionCallbackConnectData) o;
                    synchronized (LOCK) {
                        // A second connect request to the same address does not restart the
                        // attempt. The old callback gets Success2, the new callback takes over,
                        // and Start is reported again. A request to a different address moves to
                        // state 33554432 instead.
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

    protected int onMainState___bonding(int state, int message, int arg1, Object o) {
        switch (message) {
            case 2130706673: // 进入状态
                // BLE needs no pairing, so the bond machine is driven straight to its end state,
                // which immediately produces the bond-finished event.
                if (mConnectType == IDzPrinter.AddressType.BLE) {
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                    mBondFsm.changeState(33554432, 33554432);
                } else {
                    // 取消发现设备
                    mBondFsm.treatEvent(2, 983040);
                    // 开始设备绑定过程
                    mBondFsm.treatEvent(65536, new BondDeviceMessage(mPrinterAddress.macAddress, null));
                }
                // Bonding is limited to 65 s. After that Timeout is reported and the machine moves
                // to state 33554432.
                mMainFsm.startTick0(65 * 1000);
                return 0;

            case 2130706674: // 离开状态
                mMainFsm.stopTick0();
                if (isMainBonding()) {
                    mBondFsm.changeState(16777216);
                }
                return 0;

            case 2130706675: // 定时器0到期，超时
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mPrinterAddress);
                mMainFsm.changeState(33554432);
                return 1;

            case 5242880: // 绑定结束
                // On a successful bond, capabilities are rebuilt from the shown name before the
                // connect state is chosen, because the name decides the printer type.
                if (arg1 != 0) {
                    mPrinterCapability = new BluetoothUtils.PrinterCapability();
                    if (mPrinterAddress != null) {
                        BluetoothUtils.getPrinterType(mPrinterAddress.shownName, mPrinterCapability);
                    }
                    if (mConnectType == IDzPrinter.AddressType.BLE) {
                        mMainFsm.changeState(268632064);
                    } else {
                        mMainFsm.changeState(268566528);
                    }
                } else {
                    // A bond that times out goes to state 33554432, like the main timeout. Any
                    // other failure goes to state 16777216.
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

    protected int onMainState___connecting_spp(int state, int message, int arg1, Object o) {
        switch (message) {
            case 2130706673: // 进入状态
                // The connect is deferred by 10 ms to a timer, so the state-entry handler returns
                // before the blocking thread is started.
                mMainFsm.startTick1(10);
                return 0;

            case 2130706674: // 离开状态
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                synchronized (LOCK) {
                    // Clearing mConnectThread tells a still-running connect thread that it is
                    // stale. That thread then stops retrying and closes any socket instead of
                    // delivering it.
                    mConnectThread = null;
                }
                return 0;

            case 2130706675: // 定时器0到期，超时
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mPrinterAddress);
                mMainFsm.changeState(33554432);
                return 1;

            case 2130706676: // 定时器1到期，在新线程中建立SPP连接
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
                            device = BluetoothUtils.getRemoteDevice(address);
                        }
                        if (device != null) {
                            // Up to 10 RFCOMM attempts are made, 10 ms before the first and 200 ms
                            // between the rest, so about 1.8 s of waiting in total. The 10 s
                            // timeout set after start can still end the attempt first.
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
                                    // The thread stops retrying as soon as it is no longer the
                                    // current mConnectThread.
                                    if (mConnectThread != Thread.currentThread()) {
                                        break;
                                    }
                                }
                                try {
                                    socket = device.createRfcommSocketToServiceRecord(BluetoothUtils.BLUETOOTH_SERIAL_UUID);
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

                        synchronized (LOCK) {
                            // The result is checked under LOCK, so only the current thread posts
                            // its socket, a null socket meaning failure. A stale thread closes its
                            // socket instead.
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
                    // mConnectThread is set before start, so the first ownership check inside the
                    // thread already sees it.
                    mConnectThread = thread;
                }
                thread.start();
                mMainFsm.startTick0(10 * 1000);
                return 1;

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

    protected int onMainState___connecting_ble(int state, int message, int arg1, Object o) {
        switch (message) {
            case 2130706673: // 进入状态
                mMainFsm.startTick1(10);
                return 0;

            case 2130706674: // 离开状态
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case 2130706675: // 定时器0到期，超时
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mPrinterAddress);
                mMainFsm.changeState(33554432);
                return 1;

            case 2130706676: // 定时器1到期，建立BLE连接
                String address = null;
                synchronized (LOCK) {
                    if (mPrinterAddress != null) {
                        address = mPrinterAddress.macAddress;
                    }
                }
                DataChannelBLE channel = new DataChannelBLE(mContext) {
                    @Override
                    public void onWriteResult(byte[] data, final boolean success) {
                        // Write results and RSSI reports from a channel that has been replaced are
                        // ignored. Accepted results are posted back to the work thread before they
                        // reach the state machine.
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

                    @Override
                    public void onRemoteRssi(int rssi) {
                        if (this == DzPrinter.this.mDataChannel) {
                            String address1 = BluetoothUtils.getDeviceAddress(mBluetoothDevice);
                            final IDzPrinter2.DiscoveriedPrinter printer = DzPrinter.this.getDiscoveriedPrinter(address1, rssi);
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

                // A BLE connect that fails to start reports Failed at once. Otherwise the channel
                // is kept and 10 s is allowed for the connected callback.
                if (!channel.connect(address)) {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrinterAddress);
                    mMainFsm.changeState(33554432);
                } else {
                    mDataChannel = channel;
                    mMainFsm.startTick0(10 * 1000);
                }
                return 1;

            case 8388608: // 连接完成
                if (o instanceof IDzPrinter.PrinterAddress) {
                    // A completion is accepted only when it refers to the printer currently being
                    // connected. Late results from earlier attempts are consumed and ignored.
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

    protected int onMainState___connecting_usb(int state, int message, int arg1, Object o) {
        switch (message) {
            case 2130706673: // 进入状态
                mMainFsm.startTick1(10);
                return 0;

            case 2130706674: // 离开状态
                mMainFsm.stopTick1();
                return 0;

            case 2130706676: // 定时器1到期，建立USB连接
                if (connectUsbDevice()) {
                    mDataChannel.setOnDataCallback(getDataCallback());
                    mMainFsm.changeState(270532608);
                } else {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mPrinterAddress);
                    // A USB failure goes to state 16777216 instead of 33554432, so no
                    // Bluetooth-style reconnect cycle is started.
                    mMainFsm.changeState(16777216);
                }
                return 1;
        }
        return 0;
    }

    protected boolean connectUsbDevice() {
        UsbDeviceConnection connection = null;
        try {
            IDzPrinter.PrinterAddress address = getPrinterAddress();
            if (!IDzPrinter.PrinterAddress.isUSB(address)) {
                return false;
            }

            USBDeviceMonitor monitor = getUsbMonitor();
            if (monitor == null) {
                return false;
            }

            UsbDevice device = monitor.findDeviceByAddress(address.macAddress);
            if (device == null) {
                // If the remembered USB device is missing, the first supported device is used
                // instead. The address is then rebuilt from that device.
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
            // Both a read and a write endpoint are required, and the opened connection is closed
            // when either is missing.
            if (channelInfo == null || channelInfo.mReadPoint == null || channelInfo.mWritePoint == null) {
                USBDeviceMonitor.closeDevice(connection);
                return false;
            }

            address = new IDzPrinter.PrinterAddress(device);
            // The address and default parameters are replaced together under LOCK, so other
            // threads never see one without the other.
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
            DataChannelUSB.Log.e(e.getMessage());
            return false;
        }
    }

}
