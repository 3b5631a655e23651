package com.syrovia.printer;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WorkThread;
import com.syrovia.data.BitmapPackage;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.ESCPOSPackage;
import com.syrovia.data.PackageBuffer;

/**
 * 打印机对象类。详细使用请参考接口的说明。
 */
public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {
    protected static class ActionCallbackData {
        public final Object msgData;
        public final IDzPrinter.IActionCallback callback;

        protected ActionCallbackData(Object msgData, IDzPrinter.IActionCallback callback) {
            this.msgData = msgData;
            this.callback = callback;
        }
    }

    protected static class ActionCallbackPrintData extends ActionCallbackData {
        public final Bundle mParam;

        /**
         * 构造方法。
         *
         * @param bitmap        要打印的Bitmap对象。
         * @param param         打印参数。
         * @param actionCallback 回调接口函数。
         */
        public ActionCallbackPrintData(Bitmap bitmap, Bundle param, IDzPrinter.IActionCallback actionCallback) {
            super(bitmap, actionCallback);
            mParam = param;
        }

        /**
         * 构造方法。
         *
         * @param escpos        要打印的IAtESCPOS对象。
         * @param param         打印参数。
         * @param actionCallback 回调接口函数。
         */
        public ActionCallbackPrintData(IAtESCPOS escpos, Bundle param, IDzPrinter.IActionCallback actionCallback) {
            super(escpos, actionCallback);
            mParam = param;
        }
    }

    protected static class ActionCallbackSetParam extends ActionCallbackData {
        /**
         * 构造方法。
         *
         * @param params        要设置的打印参数信息。
         * @param actionCallback 回调接口函数。
         */
        protected ActionCallbackSetParam(Bundle params, IDzPrinter.IActionCallback actionCallback) {
            super(params, actionCallback);
        }

        /**
         * 获取当前请求所携带的消息内容。
         *
         * @return 返回当前请求所携带的消息内容，类型为Bundle。
         */
        public Bundle getData() {
            return (Bundle) msgData;
        }
    }

    protected static class ActionCallbackSendData extends ActionCallbackData {
        /**
         * 构造方法。
         *
         * @param params        要下发的数据包信息。
         * @param actionCallback 回调接口函数。
         */
        public ActionCallbackSendData(PackageBuffer.PackageBufferList params, IDzPrinter.IActionCallback actionCallback) {
            super(params, actionCallback);
        }

        /**
         * 获取当前请求所携带的消息内容。
         *
         * @return 返回当前请求所携带的消息内容，类型为PackageBufferList。
         */
        public PackageBuffer.PackageBufferList getData() {
            return (PackageBuffer.PackageBufferList) msgData;
        }
    }

    // 用于标记发送失败的数据块
    protected static final PackageBuffer.PackageListBuffer sWritePackageFailed;
    // 当前所打印的页面数据的键值（用于追踪打印结果），仅当mIsPrPageKey>=0时有效。
    protected int mCurrPageKey = 0;
    protected byte mIsPrintable = 0;
    protected int mIsPrPageKey = -1;
    // 通信通道
    protected DataChannel mDataChannel;
    // 打印机缓冲区大小。
    protected int mBufferSize = 0;
    // 当前的打印数据
    protected PackageBuffer.PackageBufferList mSendData;
    // 当前的打印数据块
    protected PackageBuffer.PackageListBuffer mCurBuffer;
    // 打印操作回调接口
    protected IDzPrinter.IActionCallback mActionCallback;
    // 主处理状态机对象。
    protected MiniFsm mMainFsm;
    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);
    protected IDzPrinter2.PrinterParam mOngoingParam = Command.getDefaultParam(null);
    protected IDzPrinter.PrinterAddress mPrinterAddress = null;
    protected BluetoothUtils.PrinterCapability mPrinterCapability = new BluetoothUtils.PrinterCapability();

    // 当前等待打印成功确认的数据对象。
    protected IDzPrinter.PrintData mPrintData;
    // 当前打印数据的打印拷贝数和拷贝索引。
    protected int mPrintCopies;
    protected int mPrintCopy;

    protected Bundle mSetParameters;

    /*
     * 主状态机的 打印准备状态。
     */
    protected int onMainState_____prt_prepare(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 2130706673: {
                if (msgObj instanceof ActionCallbackPrintData) {
                    ActionCallbackPrintData ac = (ActionCallbackPrintData) msgObj;
                    this.mActionCallback = ac.callback;

                    Bundle params = ac.mParam;
                    // A page key is only attached when the printer reports one (a non-negative
                    // value). A caller-supplied PAGE_KEY is kept; otherwise a new key is
                    // generated, and a Bundle is created when none was passed, so params is
                    // non-null before the put.
                    if (mIsPrPageKey >= 0) {
                        // 生成PageKey，并设置到打印参数里面。
                        if (params != null && params.containsKey("PAGE_KEY")) {
                            mCurrPageKey = params.getInt("PAGE_KEY");
                        } else {
                            mCurrPageKey = generatePageKey();
                            if (params == null) {
                                params = new Bundle();
                            }
                        }
                        params.putInt("PAGE_KEY", mCurrPageKey);
                    }

                    // 记录并分派打印数据。
                    mPrintData = new IDzPrinter.PrintData(ac.msgData, params, 0, mCurrPageKey);
                    // 返回开始
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mPrintData);
                    onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.Connected, mPrinterAddress);

                    if (mPrintData.printObj instanceof Bitmap) {
                        // 图片打印。
                        BitmapPackage bitmapPackage = new BitmapPackage(mPrinterCapability, mPrinterParam);
                        bitmapPackage.print((Bitmap) mPrintData.printObj, params);
                        mSendData = bitmapPackage.getBufferList();
                    } else if (mPrintData.printObj instanceof IAtESCPOS) {
                        // 打印机指令集的打印数据内容。
                        ESCPOSPackage escPackage = new ESCPOSPackage((IAtESCPOS) mPrintData.printObj, params);
                        mSendData = escPackage.getBufferList();
                    } else {
                        // 不支持的打印类型。
                        mSendData = null;
                    }

                    // The assignment inside the condition sets the first block to send.
                    // Unsupported print objects, empty packaging and a null head all end in the
                    // same Other failure.
                    if (mSendData == null || mSendData.isEmpty() || (mCurBuffer = mSendData.head()) == null) {
                        // 发送失败。
                        onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                    } else {
                        mPrintCopies = 1;
                        // A missing, zero or negative PRINT_COPIES value falls back to a single
                        // copy.
                        if (params != null) mPrintCopies = params.getInt("PRINT_COPIES", 1);
                        if (mPrintCopies < 1) mPrintCopies = 1;
                        // 负值表示下一份拷贝尚未开始发送。
                        mPrintCopy = -1;

                        if (!sendRequestIsPrintablePackage(false)) {
                            // 发送失败。
                            onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                        } else {
                            // 启动一个超时时钟
                            mMainFsm.startTick0(5000L);
                        }
                    }
                    break;
                } else {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                    break;
                }
            }
            case 268435456: {
                // 收到打印机的可打印状态。
                if (mIsPrintable != 30 && mIsPrintable != 33 && mIsPrintable != 39) {
                    if (!onPrintFailed(mIsPrintable)) {
                        // 转去发送数据。
                        mMainFsm.changeState(537989632);
                    }
                } else {
                    if (!sendRequestIsPrintablePackage(false)) {
                        // 发送失败。
                        onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                    } else {
                        // 继续等待打印机可打印。
                        mMainFsm.startTick0(5000L);
                        // Tick1 is started only once, so repeated not-ready replies keep rearming
                        // the timeout on tick0 without restarting the polling interval.
                        if (!mMainFsm.isTickStarted1()) {
                            mMainFsm.startTick1(5000L);
                        }
                    }
                }
                return 1;
            }
            case 2130706675: {
                // 发送超时。
                onPrintFailed(IDzPrinter.PrintFailReason.Timeout, 0);
                return 1;
            }
            case 2130706676: {
                // When the printer state alone does not count as a failure, the generic Other
                // reason is reported so the job still ends.
                if (!onPrintFailed(mIsPrintable)) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            case 2130706674: {
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                break;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 打印数据发送状态。
     */
    protected int onMainState_____prt_send_data(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 10485760: {
                // 数据写入的结果。
                if (msgId != 0) {
                    // A successful write schedules the next block right away. A zero result means
                    // the write failed.
                    mMainFsm.startTick1(0L);
                } else {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            case 2130706673:
            case 2130706676: {
                if (mCurBuffer == null) {
                    // 数据已发送完毕，转去打印等待。
                    mMainFsm.changeState(537993472);
                    return 1;
                }

                // 如果是异步通道，那么这里需要检查当前的写状态。
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    // When the async channel is full, retry in 50 ms instead of queuing more data
                    // on top of it.
                    if (channel.canWritePendingData() == DataChannel.ASYNC.WriteChannelStatus.Full) {
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                // A block is sent only when it fits in the printer buffer space last reported;
                // otherwise wait in the buffer state, which polls the printer again.
                if (mBufferSize < mCurBuffer.length()) {
                    // 打印机缓冲区不足，转去等待缓冲区。
                    mMainFsm.changeState(537989632);
                    return 1;
                }

                // A negative copy index marks a copy that has not started sending yet. Negating it
                // gives the copy number (-1 becomes 1) and the progress event fires only once per
                // copy, before its first block is written.
                if (mPrintCopy < 0) {
                    // 开始新的一份拷贝。
                    mPrintCopy = -mPrintCopy;
                    mPrintData = mPrintData.cloneWith(mPrintCopy, mCurrPageKey);
                    onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.StartCopy, mPrintCopy);
                }

                // 发送数据包。
                mCurBuffer = writePackage(mCurBuffer);
                // writePackage returns the next block, null when the list is done, or the failure
                // marker, so only the marker is treated as an error.
                if (mCurBuffer == sWritePackageFailed) {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                } else {
                    mMainFsm.startTick1(0L);
                }
                return 1;
            }
            case 2130706674: {
                mMainFsm.stopTick1();
                break;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 等待打印机缓冲区状态。
     */
    protected int onMainState_____prt_waitbuffer(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 2130706673:
            case 268435456: {
                // Printers using hardware flow control report no useful buffer size, so a large
                // fixed value lets every block pass the size check.
                if (isCurrentHardFlowControl()) {
                    // 对于硬件流控打印机，不必等待缓冲区。
                    mBufferSize = 50000;
                }

                // Printer states of 12 or above are treated as errors while waiting for buffer
                // space.
                if (mIsPrintable >= 12) {
                    onPrintFailed(mIsPrintable);
                    return 1;
                }

                // The tick1 poll resends the printable query, and tick0 is rearmed so the timeout
                // only fires after 5 s with no reply.
                if (this.mBufferSize >= this.mCurBuffer.length()) {
                    // 转去发送。
                    mMainFsm.changeState(537989376);
                } else {
                    // 继续等待打印机缓冲区;
                    mMainFsm.startTick1(50L);
                    // 重启超时时钟。
                    mMainFsm.startTick0(5000L);
                }
                return 0;
            }
            case 2130706674: {
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                return 0;
            }
            case 2130706675: {
                // 发送超时。
                onPrintFailed(IDzPrinter.PrintFailReason.Timeout, 0);
                return 1;
            }
            case 2130706676: {
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    // The query is sent only after the async channel has drained, so that the
                    // reply reflects the data already written.
                    if (channel.canWritePendingData() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        // 继续等待底层发送完毕。
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                if (sendRequestIsPrintablePackage(false)) {
                    mMainFsm.startTick1(200L);
                } else {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 打印等待状态。
     */
    protected int onMainState_____prt_waitfinish(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 2130706673: {
                // 打印数据已发送完毕。
                onActionProgress(IDzPrinter.GeneralProgress.Info, mPrintData);
                onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.DataEnded, mPrintCopy);
                mMainFsm.startTick1(50L);
                // 重启超时时钟。
                mMainFsm.startTick0(5000L);
                break;
            }
            case 2130706674: {
                mMainFsm.stopTick0();
                mMainFsm.stopTick1();
                mMainFsm.stopTick2();
                break;
            }
            case 2130706675: {
                onPrintFailed(IDzPrinter.PrintFailReason.Timeout, 0);
                return 1;
            }
            case 2130706676: {
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    if (channel.canWritePendingData() != DataChannel.ASYNC.WriteChannelStatus.Empty) {
                        // 继续等待底层发送完毕。
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                if (sendRequestIsPrintablePackage(false)) {
                    mMainFsm.startTick1(300L);
                } else {
                    // 发送失败。
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            case 2130706677: {
                // Tick2 expired. If every copy has been sent this counts as success; otherwise the
                // printer state or a generic Other reason ends the job.
                if (mPrintCopy >= mPrintCopies) {
                    onActionProgress(IDzPrinter.GeneralProgress.Success, mPrintData);
                    onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.Success, mPrintCopy);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                } else if (!onPrintFailed(mIsPrintable)) {
                    onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                }
                return 1;
            }
            case 268435456: {
                // States 1 and 2 mean printing is still in progress; stopping tick2 cancels the 10
                // s idle limit used for states 30, 33 and 39.
                if (mIsPrintable == 1 || mIsPrintable == 2) {
                    // 继续等待打印机打印完毕;
                    mMainFsm.startTick0(5000L);
                    mMainFsm.startTick1(300L);
                    mMainFsm.stopTick2();
                } else if (mIsPrintable == 30 || mIsPrintable == 33 || mIsPrintable == 39) {
                    // 继续等待打印机进入空闲;
                    mMainFsm.startTick0(5000L);
                    mMainFsm.startTick1(300L);
                    // Tick2 starts once and then keeps running, so waiting for the printer to go
                    // idle is capped at 10 s no matter how many replies arrive.
                    if (!mMainFsm.isTickStarted2()) {
                        mMainFsm.startTick2(10000L);
                    }
                } else if (!onPrintFailed(mIsPrintable)) {
                    // 检查打印机返回的PageKey（可能是字节交换后的值）是否为当前页面。
                    int nGlobalPageKey = mCurrPageKey;
                    int nPrinterPageKey = mIsPrPageKey;
                    // The printer may echo the page key with its low two bytes swapped, so three
                    // forms match: no key support (negative), the exact key, or the swapped form.
                    // Example: key 0x00001234 also matches 0x00003412; the upper 16 bits are kept
                    // unchanged in both forms.
                    if (nPrinterPageKey < 0 || nPrinterPageKey == nGlobalPageKey ||
                            nPrinterPageKey == (((nGlobalPageKey & 0xff) << 8)
                                    | ((nGlobalPageKey >> 8) & 0xff) | (nGlobalPageKey & 0xffff0000))) {
                        // 返回进度
                        onActionProgress(IDzPrinter.GeneralProgress.Success, mPrintData);
                        onPrintProgress(mPrinterAddress, mPrintData, IDzPrinter.PrintProgress.Success, mPrintCopy);

                        // After the last copy, queued jobs are checked first so the printer goes
                        // straight to the next task instead of idle.
                        if (mPrintCopy >= mPrintCopies) {
                            if (popPendingMessages(256, false) > 0) {
                                // 有更多的任务挂起。
                                mMainFsm.changeState(537920000);
                            } else {
                                // 转去空闲。
                                mMainFsm.changeState(536936448);
                            }
                        } else {
                            // 复位数据包对象。
                            mCurBuffer = mSendData.head();
                            if (mCurBuffer == null) {
                                // 发送失败。
                                onPrintFailed(IDzPrinter.PrintFailReason.Other, 0);
                            } else {
                                // Stores the next copy number negated so the send state knows a
                                // new copy is starting; after copy 1 finishes this becomes -2, and
                                // the send state flips it back to 2 before reporting StartCopy.
                                mPrintCopy = -(mPrintCopy + 1);
                                // 启动发送状态。
                                mMainFsm.changeState(537989632);
                            }
                        }
                    } else {
                        // 重启超时时钟，继续等待打印机打印完毕;
                        mMainFsm.startTick0(5000L);
                        mMainFsm.startTick1(300L);
                        mMainFsm.stopTick2();
                    }
                }
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 取参数状态。
     */
    protected int onMainState___getparam(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 2130706673: {
                // The current parameters are copied under the lock so the reply can be compared
                // against them before the change is announced.
                synchronized (LOCK) {
                    mOngoingParam = mPrinterParam.clone();
                }
                int param;
                // The query argument depends on the printer's command capability and the package
                // format: 0 for command-capable printers, else 127 or 1.
                if (this.mPrinterCapability.Command != 0) {
                    param = 0;
                } else {
                    param = DataPackage.isNewPackageStart() ? 127 : 1;
                }
                if (!sendRequestPrinterParamPackage(param)) {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                setPrinterState(IDzPrinter.PrinterState.Working);
                acquireWakeLock();
                // 启动一个超时时钟
                mMainFsm.startTick0(5000L);
                return 0;
            }
            case 2130706674: {
                releaseWakeLock();
                mMainFsm.stopTick0();
                return 0;
            }
            case 2130706675: {
                // 超时转去空闲。
                mMainFsm.changeState(536936448);
                return 1;
            }
            case 268435456: {
                // 参数更新成功转去空闲。
                notifyPrinterParamChangedIfNeeded();
                mMainFsm.changeState(536936448);
                return 1;
            }
            case 512: {
                return 1;
            }
            case 2: {
                // Any pending message carrying flag 0x200 ends the query early and returns to
                // idle.
                if ((msgId & 0x200) != 0) {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                return 0;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 写参数状态。
     */
    protected int onMainState___setparam(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 2130706673: {
                if (msgObj instanceof ActionCallbackSetParam) {
                    ActionCallbackSetParam ac = (ActionCallbackSetParam) msgObj;
                    this.mActionCallback = ac.callback;
                    this.mSetParameters = ac.getData();

                    if (!sendSetPrinterParamPackage(mSetParameters)) {
                        // 返回失败
                        onActionProgress(IDzPrinter.GeneralProgress.Failed, mSetParameters);
                        onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Failed);
                        // 转去空闲。
                        mMainFsm.changeState(536936448);
                        break;
                    }

                    setPrinterState(IDzPrinter.PrinterState.Working);
                    acquireWakeLock();

                    // 返回开始
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mSetParameters);
                    onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Start);

                    // 启动一个超时时钟
                    mMainFsm.startTick0(5000L);
                } else {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    break;
                }
                break;
            }
            case 2130706674: {
                // 返回失败
                onActionProgress(IDzPrinter.GeneralProgress.Failed, mSetParameters);
                releaseWakeLock();
                mMainFsm.stopTick0();
                mSetParameters = null;
                break;
            }
            case 268435456: {
                // 返回成功
                onActionProgress(IDzPrinter.GeneralProgress.Success, mSetParameters);
                onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Success);
                // After a successful write the printer moves to another state instead of idle.
                mMainFsm.changeState(539033600);
                return 1;
            }
            case 2130706675: {
                onActionProgress(IDzPrinter.GeneralProgress.Timeout, mSetParameters);
                onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Timeout);
                // 转去空闲。
                mMainFsm.changeState(536936448);
                return 1;
            }
            case 8:
            case 3145728: {
                // 返回取消
                onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSetParameters);
                onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Cancelled);
                mMainFsm.changeState(16777216);
                return 1;
            }
            case 2: {
                // 挂起的任务直接取消。
                if (msgObj instanceof ActionCallbackData) {
                    ActionCallbackData ac = (ActionCallbackData) msgObj;
                    if (ac.callback != null) ac.callback.onProgress(IDzPrinter.GeneralProgress.Cancelled, ac.msgData);
                }
                // Flag 0x400 cancels this set-param request; flag 0x800 with a send-data object
                // reports that request as cancelled.
                if ((msgId & 0x400) != 0) {
                    onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSetParameters);
                    onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Cancelled);
                    return 1;
                } else if ((msgId & 0x800) != 0) {
                    if (msgObj instanceof ActionCallbackSendData) {
                        ActionCallbackSendData ac = (ActionCallbackSendData) msgObj;
                        onSendDataProgress(ac.getData(), IDzPrinter.GeneralProgress.Cancelled);
                        return 1;
                    }
                }
                break;
            }
            case 9437184: {
                // Failure progress is reported only when the event concerns this printer, but the
                // move to the error state always happens.
                if (isCurrentPrinter(msgObj)) {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSetParameters);
                    onSetParamProgress(mPrinterAddress, IDzPrinter.GeneralProgress.Failed);
                }
                // 转去出错状态。
                mMainFsm.changeState(33554432);
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 下发数据状态。
     */
    protected int onMainState___senddata(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 2130706673: {
                setPrinterState(IDzPrinter.PrinterState.Working);
                acquireWakeLock();
                break;
            }
            case 2130706674: {
                // 返回失败
                onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                releaseWakeLock();
                mSendData = null;
                mCurBuffer = null;
                break;
            }
            case 8:
            case 3145728: {
                // 返回取消
                onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSendData);
                onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Cancelled);
                mMainFsm.changeState(16777216);
                return 1;
            }
            case 2: {
                if ((msgId & 0x800) != 0) {
                    // 返回取消
                    onActionProgress(IDzPrinter.GeneralProgress.Cancelled, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Cancelled);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                break;
            }
            case 9437184: {
                if (isCurrentPrinter(msgObj)) {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Failed);
                }
                // 转去出错状态。
                mMainFsm.changeState(33554432);
                return 1;
            }
        }
        return 0;
    }

    /*
     * 主状态机的 发送数据状态。
     */
    protected int onMainState_____snd_send_data(int newState, int action, int msgId, Object msgObj) {
        switch (action) {
            case 10485760: {
                // 数据写入的结果。
                if (msgId != 0) {
                    mMainFsm.startTick1(0L);
                } else {
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Failed);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                }
                return 1;
            }
            case 2130706673: {
                if (msgObj instanceof ActionCallbackSendData) {
                    ActionCallbackSendData ac = (ActionCallbackSendData) msgObj;
                    this.mActionCallback = ac.callback;
                    this.mSendData = ac.getData();
                    // A request that is not send-data, or has an empty list, leaves mCurBuffer
                    // null and goes straight to idle.
                    this.mCurBuffer = this.mSendData.head();
                } else {
                    this.mSendData = null;
                    this.mCurBuffer = null;
                }

                // 没有预期的数据包。
                if (this.mCurBuffer == null) {
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    break;
                }

                // 启动发送状态。
                mMainFsm.startTick1(0L);
                break;
            }
            case 2130706676: {
                if (mCurBuffer == null) {
                    // 返回进度
                    onActionProgress(IDzPrinter.GeneralProgress.Info, mSendData);

                    // 需要返回返回值。
                    if (mActionCallback instanceof IDzPrinter.IActionWithResponseCallback) {
                        // 转去等待应答。
                        mMainFsm.changeState(538120960);
                        return 1;
                    }

                    // 返回成功
                    onActionProgress(IDzPrinter.GeneralProgress.Success, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Success);
                    // 转去空闲。
                    mMainFsm.changeState(536936448);
                    return 1;
                }

                // 如果是异步通道，那么这里需要检查当前的写状态。
                if (mDataChannel instanceof DataChannel.ASYNC) {
                    DataChannel.ASYNC channel = (DataChannel.ASYNC) mDataChannel;
                    if (channel.canWritePendingData() == DataChannel.ASYNC.WriteChannelStatus.Full) {
                        mMainFsm.startTick1(50L);
                        return 1;
                    }
                }

                if (mBufferSize < mCurBuffer.length()) {
                    // 打印机缓冲区不足，转去等待缓冲区。
                    mMainFsm.changeState(538120704);
                    return 1;
                }

                // Start is reported only before the first block, detected by the current block
                // still being the head.
                if (mCurBuffer == mSendData.head()) {
                    // 返回开始
                    onActionProgress(IDzPrinter.GeneralProgress.Start, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Start);
                }

                // 发送数据包。
                mCurBuffer = writePackage(mCurBuffer);
                if (mCurBuffer == sWritePackageFailed) {
                    // 返回失败
                    onActionProgress(IDzPrinter.GeneralProgress.Failed, mSendData);
                    onSendDataProgress(mSendData, IDzPrinter.GeneralProgress.Failed);
                    // 转去空闲
                    mMainFsm.changeState(536936448);
                    return 1;
                }
                mMainFsm.startTick1(0L);
                return 1;
            }
            case 2130706674: {
                mMainFsm.stopTick1();
                break;
            }
        }
        return 0;
    }

}
