package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzMessage;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.view.DzContext;
import java.util.ArrayList;

public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {

    public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

    protected static int SupportMinRSSI = DzConfig.getInteger(R.string.DzPrinter_support_min_rssi, -90);

    protected ArrayList<Message> mPendingMessages;

    protected final DiscoveryHelper mDiscoveryHelper = new DiscoveryHelper();

    protected MiniFsm mMainFsm;
    protected DataChannel mDataChannel;
    protected Context mContext;
    protected IDzPrinter.IDzPrinterCallback mCallback;

    protected BluetoothAdapter.LeScanCallback mBleScanCallback;

    protected BroadcastReceiver mSppDiscoveryReceiver;

    protected int mBtDiscoveryFlags;

    protected PowerManager.WakeLock mWakeLock = null;

    protected Runnable mWakeRunnable = null;

    protected int mAsyncCancels = 0;

    protected IDzPrinter.PrinterState mPrinterState = IDzPrinter.PrinterState.Disconnected;

    protected IDzPrinter.PrinterAddress mPrinterAddress = null;

    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);

    protected MiniFsm mBondFsm;

    protected IDzPrinter.IActionCallback mActionCallback;

    protected IDzPrinter.IActionCallback mNextActionCallback;

    protected BondDeviceMessage mBondingMessage;

    protected class BondDeviceMessage {
        public final IDzPrinter.PrinterAddress mAddress;
        public final String mPassword;

        public BondDeviceMessage(String macAddress, String password) {
            this(new IDzPrinter.PrinterAddress(macAddress, IDzPrinter.AddressType.SPP), password);
        }

        public BondDeviceMessage(IDzPrinter.PrinterAddress address, String password) {
            // With no password given, the bond password is taken from the printer type matched by
            // the shown name. A null address leaves the default capability value.
            if (TextUtils.isEmpty(password)) {
                // 未指定配对密码时，从打印机名称中获取默认配对密码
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

    protected class CancelActionException extends Exception {
        private static final long serialVersionUID = 1L;

        public CancelActionException() {
            super("CancelActionException");
        }
    }

    public static Integer getExtraRssi(Intent intent) {
        try {
            int rd = intent.getExtras().getShort(BluetoothDevice.EXTRA_RSSI);
            // Values of zero or above are treated as "no RSSI". The Short extra defaults to 0 when
            // absent, so a missing extra also yields null.
            return (rd >= 0) ? null : rd;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Bit 2 of mBtDiscoveryFlags selects a BLE scan and bit 1 selects a classic SPP discovery.
     * Both can be set at once.
     */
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
                        // A positive RSSI is discarded along with signals below SupportMinRSSI, so
                        // only readings from SupportMinRSSI up to 0 are kept. With the default of
                        // -90, -95 is dropped and -60 is kept.
                        if (rssi > 0) return;
                        String deviceName = device.getName();
                        // 如果必要，检查设备是否为支持的打印机型号，不支持的丢弃
                        if (!BluetoothUtils.isPrinterSupported(deviceName, null)) return;
                        // The scan can still deliver results after stopBtDiscovery has cleared the
                        // callback. Those late results are ignored here.
                        if (mBleScanCallback == null) return;

                        if (Log.vEnabled()) {
                            Log.v(String.format("BLE discovery: %s, %s, %s", //
                                    deviceName, device.getAddress(), BluetoothUtils.getAddressType(device)));
                        }

                        // 通知搜索到设备
                        final IDzPrinter2.DiscoveriedPrinter printer = getDiscoveriedPrinter(device, rssi);
                        if (printer != null) {
                            // The scan callback can run on a binder thread, so the helper and the
                            // callbacks are invoked on the work thread instead. The null check is
                            // repeated there because discovery may have stopped while the runnable
                            // was queued.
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
                    // res is set only after startLeScan reports success. An exception leaves res
                    // unchanged, so the SPP attempt below still decides the result.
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
                        // Broadcasts that are still in flight after the receiver has been
                        // unregistered are dropped.
                        if (mSppDiscoveryReceiver == null) return;
                        String action = intent.getAction();
                        if (!BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action) //
                                && !BluetoothDevice.ACTION_NAME_CHANGED.equalsIgnoreCase(action)) {
                            return;
                        }
                        // 获取搜索到的设备信息
                        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                        if (Log.vEnabled() && (device != null)) {
                            Log.v(String.format("SPP discovery: %s, %s, %s", //
                                    device.getName(), device.getAddress(), BluetoothUtils.getAddressType(device)));
                        }

                        // 通知搜索到设备
                        final IDzPrinter2.DiscoveriedPrinter printer = getDiscoveriedPrinter(device, getExtraRssi(intent));
                        if (printer != null) {
                            // The handling is posted to the work thread and rechecked there, for
                            // the same reason as in the BLE branch.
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
                // The receiver is registered before startDiscovery so that no ACTION_FOUND
                // broadcast is missed.
                DzContext.registerReceiver(mContext, mSppDiscoveryReceiver, intentFilter);
                // 启动SPP设备搜索
                if (BluetoothAdapter.getDefaultAdapter().startDiscovery()) {
                    res = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The helper starts when at least one of the two scans started. The return value is true
        // even if only BLE or only SPP succeeded.
        if (res) mDiscoveryHelper.start();
        return res;
    }

    /**
     * Each stop step runs only if the matching start happened, and the fields are cleared
     * afterwards. That lets this method be called repeatedly, as the bond state machine does.
     */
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
            case 2:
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
            case 2130706673:
                // 保存设备搜索完成后需要执行的动作，先停止设备搜索
                mActionCallback = mNextActionCallback;
                mNextActionCallback = null;
                stopBtDiscovery();
                // A 10 ms tick is scheduled on entering this case.
                mBondFsm.startTick1(10L);
                return 0;
            case 2130706674:
                // Both ticks are stopped so that neither the 60 s discovery timer nor the short
                // tick fires after this point.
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
            case 2130706675:
                // 定时器超时，跳转到Idle状态
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                return 1;
            case 2130706676: {
                // 启动蓝牙设备搜索，如果成功则进入本状态，失败则跳转到Idle状态
                if (startBtDiscovery()) {
                    onPrinterDiscovery(null, IDzPrinter.GeneralProgress.Start);
                    onActionProgress(IDzPrinter.GeneralProgress.Start, null);
                    // Discovery gives up through the tick after 60 seconds.
                    mBondFsm.startTick0(60000L);
                } else {
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Failed);
                }
                return 1;
            }
            default:
                // Any message made only of bits within 0xf0000 counts as a new command. It cancels
                // discovery and returns 2.
                if ((message & 0xf0000) == message) {
                    // 如果当前正在搜索设备，收到其他命令时，直接跳转到Idle状态
                    mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * This is true only while the printer being bonded is the current printer address.
     */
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
        return IDzPrinter.AddressType.isUSB(address.addressType);
    }

    /**
     * The fields are copied to locals so that the null checks and the call see the same objects.
     */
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
                    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on, and ON_AFTER_RELEASE keeps it
                    // lit briefly after release. Any failure is swallowed and leaves mWakeLock
                    // null.
                    mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).newWakeLock(//
                            PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, Log.mModule);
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
                    // A non-immediate release waits 15 seconds, then calls this method with
                    // immediate set to true.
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
            // Bits in resetCancels are cleared after asyncCancels is merged in. A bit present in
            // both ends up cleared.
            mAsyncCancels = (mAsyncCancels | asyncCancels) & ~resetCancels;
        }
    }

    protected boolean isAsyncActionCancelled(int asyncCancels) {
        synchronized (LOCK) {
            // The result is true if any of the given cancel bits is set.
            return (mAsyncCancels & asyncCancels) != 0;
        }
    }

    protected void isAsyncActionCancelledWithException(int asyncCancels) //
            throws CancelActionException {
        if (isAsyncActionCancelled(asyncCancels)) throw new CancelActionException();
    }

    protected void onActionProgress(IDzPrinter.GeneralProgress state, Object obj) {
        IDzPrinter.IActionCallback callback = mActionCallback;
        if (callback != null) {
            callback.onProgress(state, obj);
            // Start and Info are intermediate progress states. Any other state is final and
            // detaches the callback, so each action gets exactly one final report.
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
            // Connected2 is always stored as Connected and always reported, even when the state
            // did not change. Other states are reported only when they actually change.
            if (newState == IDzPrinter.PrinterState.Connected2) {
                mPrinterState = IDzPrinter.PrinterState.Connected;
                address = mPrinterAddress;
            } else if (mPrinterState != newState) {
                mPrinterState = newState;
                address = mPrinterAddress;
            }
            // Callbacks that are not IDzPrinterCallback2 are notified only when the state group
            // changes. Moves within one group stay silent for them.
            if (!(mCallback instanceof IDzPrinter2.IDzPrinterCallback2)) {
                if (oldState.group() == newState.group()) return;
            }
        }
        // The callback runs outside LOCK. address stays null when nothing changed, which
        // suppresses the notification.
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
        // Prepending rebuilds the list so the new message comes before all older ones. When the
        // list is empty, a plain add gives the same result.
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
        // When maskAll is false, only the first pending message whose what shares a bit with mask
        // is moved. When it is true, every matching message is moved. The count returned is the
        // number moved.
        if (!maskAll) {
            for (Message message : mPendingMessages) {
                if ((message.what & mask) != 0) {
                    // Removing while iterating is allowed here only because the loop breaks right
                    // after. Continuing the iteration after this removal would throw a
                    // ConcurrentModificationException.
                    mPendingMessages.remove(message);
                    sendMessageAtFrontOfQueue(message);
                    count++;
                    break;
                }
            }
        } else {
            for (int i = mPendingMessages.size() - 1; i >= 0; i--) {
                Message message = mPendingMessages.get(i);
                // Walking from the end means removing index i never shifts an entry not yet
                // visited, and each match is pushed to the front of the queue. So the matches end
                // up queued in their original order.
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
            case 2:
                // 如果已取消配对设备，跳转到Idle状态
                if ((flags & 0x10000) == 0) {
                    return 0;
                }
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Cancelled);
                return 1;
            case 65536:
                // A bond request for the same address is absorbed. A request for a different
                // address cancels this bond and returns 2.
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
                        // The flags value is mapped to a result. Codes 1, 2, 3 and 8 mean
                        // Cancelled, codes 4, 6 and 7 mean Timeout, and anything else means
                        // Failed.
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
                    // mBondingMessage is checked again inside the runnable, because the bond may
                    // finish during the 100 ms delay.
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
            case 2130706673:
                mBondFsm.startTick1(10L);
                return 0;
            case 2130706674:
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                if (obj instanceof IDzPrinter.GeneralProgress) {
                    IDzPrinter.GeneralProgress result = (IDzPrinter.GeneralProgress) obj;
                    onBondProgress(mBondingMessage.mAddress, result);
                    // 通知主状态机配对完成
                    mMainFsm.postEvent(5242880, flags, obj);
                }
                return 0;
            case 2130706675:
                // 定时器超时，跳转到Idle状态
                mBondFsm.changeState(16777216, 0, IDzPrinter.GeneralProgress.Timeout);
                return 1;
            case 2130706676: {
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

                // An already bonded device succeeds at once with Success2. A device in
                // BOND_BONDING is only timed, and no new bond is created for it.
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

}
