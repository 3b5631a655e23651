package com.syrovia.printer;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzString;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {
    // 是否支持打印老指令数据包
    public static boolean SupportOldPackage = DzConfig.getBool(R.string.DzPrinter_support_old_package, false);

    // 是否支持打印定位代码
    public static boolean SupportCheckLocate = DzConfig.getBool(R.string.DzPrinter_support_check_locate, false);

    // 当前标签型号定位代码需要满足的正则表达式
    public static String SupportLaAllowPattern = "^[\\x00-\\xFF]$";

    protected static int AutoDisconnectDelay = DzConfig.getInteger(R.string.DzPrinter_auto_disconnect_delay, 200);

    protected static final IDzPrinter.IActionCallback sLocalRequestCallback;

    protected IDzPrinter.IActionCallback mActionCallback;

    protected MiniFsm mBondFsm;

    protected PackageBuffer.PackageListBuffer mCurBuffer;

    protected DataChannel mDataChannel;

    protected DataPackage mDataPackage;

    protected Object mLparam;

    protected MiniFsm mMainFsm;

    protected int mPrintCopies;

    protected IDzPrinter.PrintData mPrintData;

    protected PackageBuffer.PackageBufferList mSendData;

    /**
     * Created only when auto disconnect is enabled; message 2 from the visibility callbacks is
     * turned into message 805306368 on this printer's queue.
     */
    protected Handler mSpyAppVisibility = AutoDisconnectDelay > 0 ? new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    sendMessage(805306368);
                    break;
            }
        }
    } : null;

    protected int mLabelGapType = -1;

    protected int mBufferSize = 0;

    protected int mIsPrPageKey = -1;

    protected byte[] mDevHandShakeResult = DevHandShakeResult;

    protected byte mDevHandShakeValid = 0;

    protected boolean mSupportLoopRequestPrinterParamPackage = true;

    protected int mPendingRetryCount = 0;

    protected IDzPrinter.PrinterAddress mPrinterAddress = null;

    protected IDzPrinter.PrinterAddress mAutoClosedPrinterAddress = null;

    protected BluetoothUtils.PrinterCapability mPrinterCapability = new BluetoothUtils.PrinterCapability();

    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);

    protected IDzPrinter2.PrinterParam mOngoingParam = Command.getDefaultParam(null);

    // A class for connecting callback data
    protected static class ActionCallbackConnectData extends ActionCallbackData {
        public final IDzPrinter.AddressType mConnectType;

        protected ActionCallbackConnectData(IDzPrinter.AddressType connectType, IDzPrinter.PrinterAddress address, IDzPrinter.IActionCallback callback) {
            super(address, callback);
            mConnectType = connectType;
        }

        public IDzPrinter.PrinterAddress getData() {
            return (IDzPrinter.PrinterAddress) this.msgData;
        }
    }

    // A class for printing callback data
    protected static class ActionCallbackPrintData extends ActionCallbackData {
        public final Bundle     mParam;

        public ActionCallbackPrintData(Bitmap bitmap, Bundle params, IDzPrinter.IActionCallback callback) {
            super(bitmap, callback);
            mParam = params;
        }

        public ActionCallbackPrintData(IAtESCPOS escpos, Bundle params, IDzPrinter.IActionCallback callback) {
            super(escpos, callback);
            mParam = params;
        }
    }

    /**
     * Builds the ongoing parameters from the stored ones and the detected capability; darkness and
     * speed get ten levels with no suggested minimum.
     */
    protected void initPrinterParamAnMingCBMCmd() {
        IDzPrinter2.PrinterParam param;
        // Clones under LOCK so a concurrent update of mPrinterParam cannot be seen half written.
        synchronized (LOCK) {
            param = mOngoingParam = mPrinterParam.clone();
        }
        param.attributeFlags = mPrinterCapability.AttributeFlags;
        mOngoingParam.printerDPI = mPrinterCapability.DPI;
        mOngoingParam.printerWidth = mPrinterCapability.Width;
        mOngoingParam.darknessCount = 10;
        mOngoingParam.darknessMinSuggested = 0;
        mOngoingParam.speedCount = 10;

        // Keeps only bits 8 to 10 of the capability flags, for example 0x1F05 & 0x700 = 0x700.
        mOngoingParam.softwareFlags = mPrinterCapability.AttributeFlags & 0x700;
    }

    /**
     * Chooses the packet framing from the reported command set, then moves on to parameter
     * loading; a failed send falls back to state 16777216.
     */
    protected int onMainState___packagestart(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 2130706673:
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                mIsPrPageKey = -1;
                mBufferSize = 0;
                return 0;

            case 2130706674:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case 2130706675:
                mMainFsm.changeState(16777216);
                return 1;

            // Only an acknowledgement to command -128 moves on; other packets arriving in this
            // state are ignored.
            case 536870912:
                if (mDataPackage.mCMD != -128) {
                    return 0;
                }
                mMainFsm.changeState(272629760);
                return 1;

            case 2130706676:
                break;

            default:
                return 0;
        }

        if (mPrinterCapability.Command == 303) {
            initPrinterParamAnMingCBMCmd();
            mMainFsm.changeState(536936448, true);
        } else if (mPrinterCapability.Command == 16) {
            DataPackage.setNewPackageStart();
            DataPackage.sUseFixedCRCResult = true;

            mMainFsm.changeState(271581184);
        } else if (SupportOldPackage) {
            DataPackage.setOldPackageStart();
            DataPackage.sUseFixedCRCResult = false;

            // The old framing sends a -128 packet first and waits for its reply in this state
            // instead of changing state at once.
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
     * Clearing mDataChannel for the duration of the change keeps the exit handlers of the old
     * state from seeing a channel; it is put back right after, so the link stays open across the
     * transition.
     */
    protected void changeMainStateWithoutClose(int newState) {
        DataChannel dataChannel = mDataChannel;
        mDataChannel = null;
        mMainFsm.changeState(newState, true);
        mDataChannel = dataChannel;
    }

    /**
     * Reads parameters with request 0; a reply with an invalid capability drops the link, and
     * command set 0 falls back to the other parameter path.
     */
    protected int onMainState___initparam_e(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 2130706673:
                synchronized (LOCK) {
                    mOngoingParam = mPrinterParam.clone();
                }
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                return 0;

            case 2130706674:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case 2130706675:
                mMainFsm.changeState(16777216);
                return 1;

            case 2130706676:
                // While a request goes out the retry tick is 1300 ms; tick 0 at 6000 ms bounds the
                // whole exchange.
                if (sendRequestPrinterParamPackage(0)) {
                    mMainFsm.startTick1(1300L);
                } else {
                    mMainFsm.changeState(16777216);
                }
                return 1;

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
     * Reads parameters with request 1; with the new framing a second step follows in state
     * 273678336.
     */
    protected int onMainState___initparam_1(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 2130706673:
                DataPackage.sUseFixedCRCResult = false;
                synchronized (LOCK) {
                    mOngoingParam = mPrinterParam.clone();
                }
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                return 0;

            case 2130706674:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case 2130706675:
                mMainFsm.changeState(16777216);
                return 1;

            case 2130706676:
                if (sendRequestPrinterParamPackage(1)) {
                    mMainFsm.startTick1(1300L);
                } else {
                    mMainFsm.changeState(16777216);
                }
                return 1;

            case 268435456:
                // A locate code of zero is taken as unset and skips the check; otherwise the code,
                // as one character, must match SupportLaAllowPattern or the connection is closed.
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
     * The optional third step: a failed send or a timeout still ends in the ready state, because
     * the basic parameters are already known.
     */
    protected int onMainState___initparam_2(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 2130706673:
                mMainFsm.startTick0(6000L);
                mMainFsm.startTick1(10L);
                return 0;

            case 2130706674:
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;

            case 2130706675:
                notifyPrinterParamChangedIfNeeded();
                mMainFsm.changeState(536936448, true);
                return 1;

            case 2130706676:
                if (!sendRequestPrinterParamPackage(126)) {
                    mMainFsm.changeState(536936448, true);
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
     * The parent state of a live connection; child states hand unknown messages up to this
     * handler.
     */
    protected int onMainState_connected(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 2130706673:
                setPrinterState(IDzPrinter.PrinterState.Connected);
                mPendingRetryCount = 0;
                mDevHandShakeValid = 0;

                // Re-enables periodic parameter polling for each new connection; on exit it is
                // cleared before the link is closed.
                mSupportLoopRequestPrinterParamPackage = true;

                if (AutoDisconnectDelay > 0) {
                    DzApplication.registerVisibilityChangedAndActivityLifecycleCallbacks(mSpyAppVisibility);
                }
                return 0;

            case 2130706674:
                mSupportLoopRequestPrinterParamPackage = false;

                disconnectPrinter();
                return 0;

            case 9437184:
                if (isCurrentPrinter(obj)) {
                    mMainFsm.changeState(33554432);
                    return 1;
                }
                break;

            case 4:
                return 1;

            case 8:
            case 3145728:
                mMainFsm.changeState(16777216);
                return 1;

            case 16:
                mMainFsm.changeState(16777216);
                return 2;

            default:
                // Messages whose only set bits lie in 0xff00 are user requests; they are passed on
                // with result 2 while a connection is in progress.
                if ((msg & 0xff00) == msg) {
                    return 2;
                }
                break;
        }
        return 0;
    }

    /**
     * Tick 1 every 2000 ms replays queued requests and checks visibility, tick 2 polls the printer
     * status, and tick 3 runs once when entered with Boolean true.
     */
    protected int onMainState___idle(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 2130706673:
                setPrinterState(IDzPrinter.PrinterState.Connected);

                mMainFsm.startTick1(2000L);
                mMainFsm.startTick2(500L);

                if (obj instanceof Boolean && (Boolean) obj) {
                    mMainFsm.startTick3(10L);
                }
                return 0;

            case 2130706674:
                mMainFsm.stopTick1();
                mMainFsm.stopTick2();
                return 0;

            // A new USB device takes over from a non USB link; the old address is kept in
            // mAutoClosedPrinterAddress.
            case 8388608:
                if (obj instanceof UsbDevice) {
                    if (!IDzPrinter.PrinterAddress.isUSB(getPrinterAddress())) {
                        mAutoClosedPrinterAddress = getPrinterAddress().clone();
                        connect(new IDzPrinter.PrinterAddress((UsbDevice) obj), sLocalRequestCallback);
                    }
                    return 1;
                }
                return 0;

            case 4:
                if (obj instanceof ActionCallbackConnectData) {
                    ActionCallbackConnectData connectData = (ActionCallbackConnectData) obj;
                    IDzPrinter.PrinterAddress address = getPrinterAddress();
                    if (address != null) {
                        // A connect request for the address already in use goes to the checking
                        // state instead of reconnecting; any other address tears the link down
                        // first.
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

            case 2130706676:
                mMainFsm.startTick1(2000L);
                // Pending user messages are replayed before the background check, so a queued job
                // is never dropped by the idle tick; when none are pending, control falls through
                // into the visibility case.
                if (popPendingMessages(65535, true) > 0) {
                    return 1;
                }
                // no pending messages: check whether the app went to the background
            case 805306368:
                if (AutoDisconnectDelay > 0 && DzApplication.getVisibility() != DzApplication.Visibility.Visible) {
                    // The delayed run checks visibility again, so the printer is put to sleep only
                    // if the app has stayed out of the foreground for AutoDisconnectDelay
                    // milliseconds.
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

            case 2130706677:
                // Polling continues only while the connected state allows it; after a reply the
                // interval grows to 5000 ms.
                if (mSupportLoopRequestPrinterParamPackage) {
                    sendRequestPrinterParamPackage(132);
                    mMainFsm.startTick2(5000L);
                }
                return 1;

            case 2130706678:
                sendRequestPrinterParamPackage(3);
                return 1;

            default:
                if ((msg & 0xff00) == msg) {
                    mMainFsm.changeState(537919744, msg);
                    return 2;
                }
                return 0;
        }
    }

    /**
     * While asleep the link is closed; coming back to the foreground or a new user request
     * reconnects.
     */
    protected int onMainState___sleep(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 4:
            case 16:
                mMainFsm.changeState(16777216);

                return 2;

            case 2130706673:
                disconnectPrinter();

                setPrinterState(IDzPrinter.PrinterState.Disconnected);
                return 0;

            case 805306368:
                if (DzApplication.getVisibility() == DzApplication.Visibility.Visible) {
                    mMainFsm.changeState(16777216);

                    reconnect();
                }
                return 1;

            case 8388608:
                if (obj instanceof UsbDevice) {
                    if (!IDzPrinter.PrinterAddress.isUSB(getPrinterAddress())) {
                        mAutoClosedPrinterAddress = getPrinterAddress().clone();
                        connect(new IDzPrinter.PrinterAddress((UsbDevice) obj), sLocalRequestCallback);
                    }
                    return 1;
                }
                break;

            case 9437184:
                if (obj instanceof UsbDevice && isCurrentPrinter(obj)) {
                    mMainFsm.changeState(16777216);
                }
                return 1;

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
     * The incoming flag is stored in mMainFsm.mFlag so the reply handler knows whether a bare
     * connect request, flag 4, started the check.
     */
    protected int onMainState_____checking(int state, int msg, int flag, Object obj) {
        switch (msg) {
        case 2130706673:
            mMainFsm.mFlag = flag;
            mMainFsm.startTick0(6000L);
            // The first check request is sent after 1 ms and retried every 300 ms until tick 0
            // expires at 6000 ms.
            mMainFsm.startTick1(1L);
            return 0;

        case 2130706674:
            mMainFsm.stopTick0();
            mMainFsm.stopTick1();
            return 0;

        case 2130706675:
            mMainFsm.changeState(33554432);
            return 1;

        case 2130706676:
            if (sendRequestIsPrintablePackage(false)) {
                mMainFsm.startTick1(300L);
            } else {
                mMainFsm.changeState(33554432);
            }
            return 1;

        case 268435456:
            notifyPrinterParamChangedIfNeeded();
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
     * Sends a gap type request packet; a false result means a push or the write failed, and
     * nothing is retried here.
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
        switch (msg) {
            case 2130706673:
                mMainFsm.startTick0(100L);
                return 0;

            // Clearing the saved job and gap type on exit stops a later state from reusing stale
            // values.
            case 2130706674:
                mLparam = null;
                mLabelGapType = -1;

                mMainFsm.stopTick1();
                mMainFsm.stopTick0();
                return 0;

            case 268435456:
                // Printing goes ahead only once the printer reports the requested gap type; if it
                // never does, the 6000 ms timeout ends the job as Unmatched_Label.
                if (mOngoingParam.gapType == mLabelGapType) {
                    mMainFsm.changeState(537985280, arg, mLparam);
                }
                return 1;

            case 2130706676:
                if (sendRequestPrinterParamPackage(4)) {
                    mMainFsm.startTick1(1300L);
                } else {
                    mMainFsm.changeState(16777216);
                }
                return 1;

            case 2130706675:
                onPrintFailed(IDzPrinter.PrintFailReason.Unmatched_Label, 0);
                return 1;

            case 256:
                mMainFsm.startTick0(6000L);
                if (lParam instanceof ActionCallbackPrintData) {
                    mLparam = lParam;
                    ActionCallbackPrintData data = (ActionCallbackPrintData)lParam;
                    mActionCallback = data.callback;

                    Bundle param = data.mParam;
                    // A GAP_TYPE of -1 or one equal to the current type sends no change request,
                    // and the job goes straight to printing.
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

            case 2048:
                mMainFsm.changeState(538120448, arg, lParam);
                return 1;
            case 1024:
                mMainFsm.changeState(539099136, arg, lParam);
                return 1;
            case 512:
                mMainFsm.changeState(539033600, arg, lParam);
                return 1;
            default:
                break;
        }
        return 0;
    }

    /**
     * On entry a wake lock is held until exit, where the buffers and copy count are reset and a
     * Failed progress is reported.
     */
    protected int onMainState___print(int state, int msg, int arg, Object obj) {
        switch (msg) {
            case 2:
                // Only a cancel message with bit 0x100 in arg stops a print; other cancels are
                // left to the parent state.
                if ((arg & 0x100) != 0) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Cancelled, msg);
                    return 1;
                }
                break;

            case 8:
            case 3145728:
                onPrintFailed(IDzPrinter.PrintFailReason.Cancelled, msg);
                return 1;

            // A detach stops the print only when it belongs to the connected printer.
            case 9437184:
                if (isCurrentPrinter(obj)) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, msg);
                }
                return 1;

            case 2130706673:
                setPrinterState(IDzPrinter.PrinterState.Printing);
                acquireWakeLock();

                // Counts print starts once the counter has reached 2, stopping at 99; the value
                // above 20 ends the print with Cancelled.
                if (mDevHandShakeValid >= 2 && mDevHandShakeValid < 99) {
                    ++mDevHandShakeValid;
                }
                // Checked only when the first four bytes of the handshake result are not all zero;
                // a null result skips the whole check.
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
            case 2130706674:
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

}
