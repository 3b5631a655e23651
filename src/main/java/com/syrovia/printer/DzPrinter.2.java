package com.syrovia.printer;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzLog;
import com.syrovia.common.WaitEvent;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.PackageBuffer;
import com.syrovia.data.PrinterManuInfo;
import com.syrovia.data.UpgradeInfo;
import com.syrovia.scanurl.PrinterURL;
import com.syrovia.scanurl.ScanURL;
import java.util.List;
import java.util.Random;

public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {

    public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

    // 请求连接的打印机地址
    protected PrinterAddress mReqConnectAddress;
    // 打印机扫描辅助对象
    protected final DiscoveryHelper mDiscoveryHelper = new DiscoveryHelper();

    protected static class ActionCallbackConnectData extends ActionCallbackData {

        public final AddressType mConnectType;

        protected ActionCallbackConnectData(AddressType connectType, PrinterAddress address, IActionCallback callback) {
            super(address, callback);
            mConnectType = connectType;
        }

        public PrinterAddress getData() {
            return (PrinterAddress) msgData;
        }

    }

    protected static class ActionCallbackPrintData extends ActionCallbackData {

        public final Bundle mParam;

        public ActionCallbackPrintData(Bitmap bitmap, Bundle param, IActionCallback callback) {
            super(bitmap, callback);
            mParam = param;
        }

        public ActionCallbackPrintData(IAtESCPOS escpos, Bundle param, IActionCallback callback) {
            super(escpos, callback);
            mParam = param;
        }

    }

    //region 一站式处理
    protected class BondDeviceMessage {

        public final PrinterAddress mAddress;
        public final String mPassword;

        public BondDeviceMessage(String address, String password) {
            this(new IDzPrinter.PrinterAddress(address, AddressType.SPP), password);
        }

        /**
         * An empty password is replaced by the bond password of the printer type found from the
         * address's shown name. With a null address the default capability's password is used.
         */
        public BondDeviceMessage(PrinterAddress address, String password) {
            if (TextUtils.isEmpty(password)) {
                BluetoothUtils.PrinterCapability pc = new BluetoothUtils.PrinterCapability();
                if (address != null) {
                    BluetoothUtils.getPrinterType(address.shownName, pc);
                }
                password = pc.BondPassword;
            }

            mAddress = address;
            mPassword = password;
        }

    }

    protected static class ActionCallbackSetParam extends ActionCallbackData {

        protected ActionCallbackSetParam(Bundle bundle, IActionCallback callback) {
            super(bundle, callback);
        }

        public Bundle getData() {
            return (Bundle) msgData;
        }

    }

    protected static class ActionCallbackSendData extends ActionCallbackData {

        public ActionCallbackSendData(PackageBuffer.PackageBufferList pbl, IActionCallback callback) {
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
        if (TextUtils.isEmpty(address)) return false;

        if (!isValid()) return false;

        return sendMessage(65536, new BondDeviceMessage(address, password));
    }

    @Override
    public boolean connect(final String address, final IActionCallback callback) {
        if (TextUtils.isEmpty(address)) return false;

        ScanURL scanURL = ScanURL.decode(address);
        // A plain name or address that is not a scan URL is looked up by printer name and
        // connected to directly.
        if (scanURL == null) return connect(BluetoothUtils.getPrinterByName(address), callback);

        // A scan URL that decodes to anything other than a printer URL is rejected.
        if (!(scanURL instanceof PrinterURL)) return false;

        final PrinterURL printerURL = (PrinterURL) scanURL;

        List<PrinterAddress> printers = Factory.getAllPrinters();
        if (!printers.isEmpty()) {
            for (PrinterAddress pa : printers) {
                if (pa == null) continue;

                if (printerURL.matches(pa.shownName)) {
                    return connect(pa, callback);
                }
            }
        }

        // No known printer matched the scanned URL, so a discovery is started and the first
        // discovered printer that matches is connected to.
        return startDeviceDiscovery(AddressType.DUAL, new IActionCallback() {
            // Fires 5 seconds after discovery starts. It clears needCancelCallback before
            // cancelling, so the Cancelled event that follows is not reported as well as the
            // Timeout it reports itself.
            private final Runnable timeOutRunnable = new Runnable() {

                @Override
                public void run() {
                    needCancelCallback = false;
                    cancel(131072);
                    if (callback != null) callback.onProgress(GeneralProgress.Timeout, null);
                }

            };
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
                        PrinterAddress pa = (msgParam instanceof PrinterAddress) ? (PrinterAddress) msgParam : null;
                        // On a match the timeout is removed and discovery is cancelled before
                        // connecting. needCancelCallback is cleared so the caller sees only the
                        // connect progress, not a Cancelled event.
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
                        // The Cancelled event reaches the caller only when the scan was stopped
                        // from outside, not by this callback's own timeout or match.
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
        if (!connect(address)) {
            return false;
        }

        switch (getPrinterState()) {
            case Disconnected:
                if (TextUtils.isEmpty(getPrinterInfo().deviceAddress)) {
                    if (Factory.getFirstPrinter() == null) {
                        return false;
                    }
                }

            // Falls through on purpose: a Disconnected printer that still has a device address, or
            // any known printer, waits up to 4.5 seconds for Connected, the same as Connecting.
            case Connecting:
                return waitPrinterState(PrinterState.Connected, 4500);

        }
        // Any other state, such as one already Connected, counts as success right away without
        // waiting.
        return true;
    }

    @Override
    public boolean connectSync(String address) {
        return connectSync(BluetoothUtils.getPrinterByName(address));
    }

    @Override
    public void disconnect() {
        if (!isValid()) return;

        Log.v("DzPrinter.disconnect()");
        // Pending asynchronous actions are cancelled before the disconnect message is queued, so
        // none of them runs against the link that is being closed.
        cancel(65300);
        sendMessage(8);
    }

    @Override
    public boolean reconnect() {
        return reconnect(null);
    }

    @Override
    public boolean reconnect(IActionCallback callback) {
        if (!isValid()) return false;

        PrinterAddress address = getReqConnectAddress();
        if (address == null) return false;

        ActionCallbackConnectData data = getConnectData(address, callback);
        if (data == null) return false;

        address = data.getData();
        // Message argument 1 marks a reconnect made with the shared local request callback, and 0
        // one made for a caller.
        int msgRequest = (callback == sLocalRequestCallback) ? 1 : 0;

        if (Log.vEnabled()) Log.v("DzPrinter.reconnect(" + address + ", " + msgRequest + ")");
        return sendMessage(16, msgRequest, data);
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

            // Falls through from Disconnected like connectSync, so a known printer gets the same
            // 4.5 second wait for Connected.
            case Connecting:
                return waitPrinterState(PrinterState.Connected, 4500);

        }
        return true;
    }

    // 当前作业工作状态状态
    protected PrinterState mPrinterState = PrinterState.Disconnected;
    // 等待打印状态变化的事件
    protected final WaitEvent mStateEvent = new WaitEvent();

    @Override
    public PrinterState getPrinterState() {
        synchronized (LOCK) {
            return mPrinterState;
        }
    }
    //endregion

    protected static final IActionCallback sLocalRequestCallback;
    // 当前回调接口
    protected IDzPrinterCallback mCallback;

    //region 打印
    @Override
    public boolean print(Bitmap bitmap, Bundle pageConfig) {
        return print(bitmap, pageConfig, null);
    }

    @Override
    public boolean print(Bitmap bitmap, Bundle pageConfig, IActionCallback callback) {
        if (bitmap == null) return false;

        // The validity and requested-address checks are made under LOCK so they read a consistent
        // pair. Only a printer that has had a connect request can take print jobs.
        synchronized (LOCK) {
            if (!isValid()) return false;

            PrinterAddress address = mReqConnectAddress;
            if (address == null) return false;
        }

        return sendMessage(256, new ActionCallbackPrintData(bitmap, pageConfig, callback));
    }

    @Override
    public boolean print(IAtBitmap iAtBitmap, Bundle pageConfig) {
        return print(iAtBitmap, pageConfig, null);
    }

    @Override
    public boolean print(IAtBitmap iAtBitmap, Bundle pageConfig, IActionCallback callback) {
        if (iAtBitmap == null) return false;

        synchronized (LOCK) {
            if (!isValid()) return false;

            PrinterAddress address = mReqConnectAddress;
            if (address == null) return false;
        }

        // Each page is queued as its own print message with the same config and callback. If one
        // fails to queue, the pages already queued are left in place and the method returns false.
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
    public boolean print(IAtESCPOS iAtESCPOS, Bundle pageConfig, IActionCallback callback) {
        if (iAtESCPOS == null) return false;

        synchronized (LOCK) {
            if (!isValid()) return false;

            PrinterAddress address = mReqConnectAddress;
            if (address == null) return false;
        }

        return sendMessage(256, new ActionCallbackPrintData(iAtESCPOS, pageConfig, callback));
    }
    //endregion

    //region 直接发送命令

    @Override
    public boolean command(byte[] cmds) {
        return command(cmds, null);
    }

    @Override
    public boolean command(byte[] cmds, IActionCallback callback) {
        // Null or empty command arrays are rejected before anything is packaged.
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
    public boolean sendDataPackage(PackageBuffer.PackageBufferList pbl, IActionCallback callback) {
        // Nothing is queued for a null or empty package list. This method does not check isValid
        // itself; command and upgrade check it first.
        if ((pbl != null) && (pbl.totalLength() > 0)) {
            return sendMessage(2048, new ActionCallbackSendData(pbl, callback));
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
    public boolean upgrade(String file, IActionCallback callback) {
        if (!isValid()) return false;

        UpgradeInfo mUpgradeInfo = new UpgradeInfo();
        UpgradeInfo.LoadResult lr = mUpgradeInfo.load(null, file);
        if (lr != UpgradeInfo.LoadResult.Success) return false;

        // The upgrade file must be built for the same hardware flags as the connected printer.
        // Only the first block of the file is sent.
        if (getPrinterInfo().hardwareFlags != mUpgradeInfo.mHardwareFlags) {
            return false;
        }

        PackageBuffer.PackageBufferList pbl = mUpgradeInfo.mBlocks.get(0);
        return sendDataPackage(pbl, callback);
    }
    //endregion

    protected int mCurrPageKey = 0;

    @Override
    public int generatePageKey() {
        // The first call, or one after the counter has gone non-positive, seeds a random start in
        // 1..65532 so keys differ between runs. The increment below then moves it to 2..65533.
        if (mCurrPageKey <= 0) {
            mCurrPageKey = new Random().nextInt((0xFFFF - 3)) + 1;
        }
        // Keys stay in 1..65534; reaching 0xFFFF wraps to 1, so 0 and 0xFFFF are never returned. A
        // seed of 65532, for example, gives 65533, then 65534, then 1.
        if (++mCurrPageKey >= 0xFFFF) {
            mCurrPageKey = 1;
        }
        return mCurrPageKey;
    }

    @Override
    public void cancel() {
        cancel(256);
    }

    @Override
    public void cancel(int ev) {
        // The asynchronous actions are cancelled and the cancel message is posted while holding
        // LOCK, so validity cannot change in between.
        synchronized (LOCK) {
            if (!isValid()) return;

            cancelAsyncActions(ev);
            sendMessage(2, ev);
        }
    }

    //region 扫描设备

    @Override
    public List<PrinterAddress> getDiscoveriedPrinterAddresses() {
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
    public boolean startDeviceDiscovery(AddressType type, IActionCallback callback) {
        synchronized (LOCK) {
            if (!isValid()) return false;
        }

        // 参数 1 表示经典蓝牙扫描，2 表示 BLE 扫描
        switch (type) {
            case SPP:
                return sendMessage(131072, 1, callback);
            case BLE:
                if (DzApplication.isSupportBLE()) {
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
        if (txtParam == null) {
            return false;
        }

        if (!isValid()) return false;

        return sendMessage(32, txtParam);
    }
    //endregion

    //region 打印机参数获取相关功能
    @Override
    public BluetoothUtils.PrinterCapability getPrinterCapability() {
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

    // 当前连接的打印机地址
    protected PrinterAddress mPrinterAddress = null;
    // 当前连接的打印机基本信息
    protected BluetoothUtils.PrinterCapability mPrinterCapability = new BluetoothUtils.PrinterCapability();
    // 当前连接的打印机信息结构
    protected PrinterParam mPrinterParam = Command.getDefaultParam(null);
    // 当前连接的打印机制造信息
    protected PrinterManuInfo mPrinterManuInfo;
    @Override
    @SuppressWarnings("deprecation")
    public PrinterInfo getPrinterInfo() {
        // Builds a new PrinterInfo each call from the current parameter snapshot, so later
        // parameter changes do not show up in an earlier result.
        PrinterParam pp = getPrinterParam();
        return new PrinterInfo(pp.deviceType, pp.deviceName, pp.deviceVersion,
                pp.softwareVersion, pp.deviceAddress, pp.deviceAddrType, pp.printerDPI, pp.printerWidth,
                pp.manufacturer, pp.seriesName, pp.devIntName, pp.peripheralFlags, pp.hardwareFlags, pp.softwareFlags, pp.mcuId);
    }

    @Override
    public boolean waitPrinterState(PrinterState state, long timeout) {
        // A negative timeout means wait with no limit: the deadline stays negative and the
        // remaining-time check below is skipped.
        long deadline = timeout;
        if (timeout >= 0) {
            deadline += SystemClock.uptimeMillis();
        }

        while (state != getPrinterState()) {
            // The state is polled at least every 100 ms, so a state change that misses the wakeup
            // in onStateChange is still seen within one slice.
            long waitTime = 100;
            if (deadline >= 0) {
                long remain = deadline - SystemClock.uptimeMillis();
                if (remain < 0) return false;

                // A remaining time of exactly zero still waits 1 ms rather than 0, so the loop
                // gets one last state check before the next pass returns false.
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
        synchronized (LOCK) {
            if (!isValid()) return false;

            if (mReqConnectAddress == null) return false;
        }

        return sendMessage(512);
    }

    @Override
    public boolean setPrinterParam(Bundle param) {
        return setPrinterParam(param, null);
    }

    @Override
    public boolean setPrinterParam(Bundle param, IActionCallback callback) {
        if ((param != null) && (param.size() > 0)) {
            synchronized (LOCK) {
                if (!isValid()) return false;

                if (mReqConnectAddress == null) return false;
            }

            return sendMessage(1024, new ActionCallbackSetParam(param, callback));
        }

        return false;
    }
    //endregion

    @Override
    public void onProgressInfo(ProgressInfo pi, Object progressParam) {
        if (Log.iEnabled()) Log.i("", "onProgressInfo(%s, %s)", pi, progressParam);
        IDzPrinterCallback callback = getCallback();
        if (callback != null) callback.onProgressInfo(pi, progressParam);
    }

    @Override
    public void onStateChange(PrinterAddress address, PrinterState state) {
        if (Log.iEnabled()) Log.i("", "onStateChange(%s, %s)", address, state);
        // Wakes waitPrinterState callers before the user callback runs, so synchronous waits
        // return even when no callback is set.
        mStateEvent.wakeupAllIf();
        IDzPrinterCallback callback = getCallback();
        if (callback != null) callback.onStateChange(address, state);
    }

    @Override
    public void onPrintProgress(PrinterAddress address, PrintData data, PrintProgress pp, Object progressParam) {
        if (Log.iEnabled()) {
            if (pp == PrintProgress.Failed) {
                Log.w("", "onPrintProgress(%s, %s, %s, %s)", address, data, pp, progressParam);
            } else {
                Log.i("", "onPrintProgress(%s, %s, %s, %s)", address, data, pp, progressParam);
            }
        }
        IDzPrinterCallback callback = getCallback();
        if (callback != null) callback.onPrintProgress(address, data, pp, progressParam);
    }

    @Override
    public void onPrinterDiscovery(PrinterAddress address, Object progressParam) {
        // A discovery that times out without finding any address is reported to the callback as
        // Failed rather than Timeout.
        if ((progressParam == GeneralProgress.Timeout) && (address == null)) {
            progressParam = GeneralProgress.Failed;
        }
        if (Log.iEnabled()) Log.i("", "onPrinterDiscovery(%s, %s)", address, progressParam);
        IDzPrinterCallback callback = getCallback();
        if (callback != null) callback.onPrinterDiscovery(address, progressParam);
    }

    @Override
    public void onBondProgress(PrinterAddress address, GeneralProgress progress) {
        if (Log.iEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    Log.w("", "onBondProgress(%s, %s)", address, progress);
                    break;
                default:
                    Log.i("", "onBondProgress(%s, %s)", address, progress);
            }
        }
        IDzPrinterCallback callback = getCallback();
        // Bond, set-param, send-data and param-change events go only to callbacks that implement
        // IDzPrinterCallback2; a plain IDzPrinterCallback does not receive them.
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onBondProgress(address, progress);
        }
    }

    @Override
    public void onSetParamProgress(PrinterAddress address, GeneralProgress progress) {
        if (Log.iEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    Log.w("", "onSetParamProgress(%s, %s)", address, progress);
                    break;
                default:
                    Log.i("", "onSetParamProgress(%s, %s)", address, progress);
            }
        }
        IDzPrinterCallback callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onSetParamProgress(address, progress);
        }
    }

    @Override
    public void onSendDataProgress(PackageBuffer.PackageBufferList pbl, GeneralProgress progress) {
        if (Log.iEnabled()) {
            switch (progress) {
                case Timeout:
                case Failed:
                    Log.w("", "onSendDataProgress(%d, %s)", pbl.totalLength(), progress);
                    break;
                default:
                    Log.i("", "onSendDataProgress(%d, %s)", pbl.totalLength(), progress);
            }
        }
        IDzPrinterCallback callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onSendDataProgress(pbl, progress);
        }
    }

    @Override
    public void onPrinterParamChanged(PrinterAddress address, PrinterParam oldPrinterParam, PrinterParam newPrinterParam) {
        if (Log.iEnabled()) Log.i("", "onPrinterParamChanged(%s, %s, %s)", address, oldPrinterParam, newPrinterParam);
        IDzPrinterCallback callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onPrinterParamChanged(address, oldPrinterParam, newPrinterParam);
        }
    }

    @Override
    public void onPrinterManuInfoChanged(PrinterAddress address, PrinterManuInfo printerManuInfo) {
        if (Log.iEnabled()) Log.i("", "onPrinterManuInfoChanged(%s, %s)", address, printerManuInfo);
        IDzPrinterCallback callback = getCallback();
        if (callback instanceof IDzPrinterCallback2) {
            ((IDzPrinterCallback2) callback).onPrinterManuInfoChanged(mPrinterAddress, printerManuInfo);
        }
    }

    /**
     * Returns null once the thread is no longer valid, so no callbacks are delivered after
     * shutdown.
     */
    protected IDzPrinterCallback getCallback() {
        synchronized (LOCK) {
            return !isValid() ? null : mCallback;
        }
    }
}
