package com.syrovia.printer;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.DataChannelBLE;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLog;
import com.syrovia.common.DzString;
import com.syrovia.common.MiniFsm;
import com.syrovia.common.WorkThread;
import com.syrovia.data.Command;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageBuffer;
import com.syrovia.usb.DataChannelUSB;
import java.util.Calendar;

public class DzPrinter extends WorkThread implements IDzPrinter2, IDzPrinter2.IDzPrinterCallback2 {

    public static final DzLog Log = DzLog.getLog("Bluetooth.Printer");

    protected static byte[] DevHandShakeCommand;
    protected static byte[] DevHandShakeResult;
    protected static final PackageBuffer.PackageListBuffer sWritePackageFailed;

    protected int mBtDiscoveryFlags;
    protected MiniFsm mMainFsm;
    protected MiniFsm mBondFsm;
    protected IDzPrinter.IActionCallback mNextActionCallback;

    protected BondDeviceMessage mBondingMessage;

    protected DataChannel mDataChannel;
    protected int mBufferSize = 0;
    protected byte mIsPrintable = 0;
    protected byte[] mDevHandShakeResult = DevHandShakeResult;
    protected byte mDevHandShakeValid = 0;    // 握手校验状态：0、1、2、99

    /**
     * 设备名称请求的阶段
     */
    protected byte mDeviceNameStage = 0;

    /**
     * 本机设备类型
     */
    protected short mClientType = 0;

    protected BluetoothUtils.PrinterCapability mPrinterCapability = new BluetoothUtils.PrinterCapability();
    protected IDzPrinter2.PrinterParam mPrinterParam = Command.getDefaultParam(null);

    /**
     * 绑定设备
     */
    protected class BondDeviceMessage {

        public final IDzPrinter.PrinterAddress mAddress;
        public final String mPassword;

        public BondDeviceMessage(String printerName, String password) {
            this(new IDzPrinter.PrinterAddress(printerName, IDzPrinter.AddressType.SPP), password);
        }

        public BondDeviceMessage(IDzPrinter.PrinterAddress address, String password) {
            // With no password, the default bond password is looked up from the printer's shown
            // name. A null address leaves the capability at its defaults.
            if (TextUtils.isEmpty(password)) {
                BluetoothUtils.PrinterCapability capability = new BluetoothUtils.PrinterCapability();
                if (null != address) {
                    BluetoothUtils.getPrinterType(address.shownName, capability);
                }
                password = capability.BondPassword;
            }
            mAddress = address;
            mPassword = password;
        }
    }

    protected void onInputConnectState(DataChannel inputCon, final String data, final IDzPrinter.PrinterState states) {
        // Events from a channel other than the current one are dropped. Accepted events are
        // handled later on the work thread.
        if (inputCon != mDataChannel) return;
        postRunnable(new Runnable() {
            @Override
            public void run() {
                DzPrinter.this.onInputConnectState(data, states);
            }
        });
    }

    protected void onInputConnectState(String address, IDzPrinter.PrinterState state) {
        switch (state) {
            case Disconnected:
                mMainFsm.treatEvent(0x900000, getPrinterAddress(address));
                break;
            case Connected:
                mMainFsm.treatEvent(0x800000, getPrinterAddress(address));
                break;
            default:
                break;
        }
    }

    /**
     * 写入打包数据
     */
    protected PackageBuffer.PackageListBuffer writePackage(PackageBuffer.PackageListBuffer pack) {
        if (null == pack) return null;
        int writeSize = pack.length();
        if (mBufferSize < writeSize) return pack;
        PackageBuffer.PackageListBuffer writeEnd = pack.next();
        int bufferSize = mBufferSize;
        while (null != writeEnd && bufferSize >= writeSize + writeEnd.length()) {
            writeSize += writeEnd.length();
            writeEnd = writeEnd.next();
        }
        // The budget is reduced before writing, so a failed write still consumes it until the next
        // buffer-size reply.
        mBufferSize -= writeSize;

        byte[] buffer = pack.mBuffer;
        // A single node is written straight from its own buffer. Only a run of several nodes is
        // copied into a new array.
        if (pack.next() != writeEnd) {
            buffer = new byte[writeSize];
            writeSize = 0;
            while (pack != writeEnd) {
                DzArrays.copyTo(buffer, writeSize, pack.mBuffer, 0, pack.length());
                writeSize += pack.length();
                pack = pack.next();
            }
        }

        if (Log.vEnabled()) {
            Log.v("DzPrinter.writePackage start writeSize: " + writeSize);
        }
        boolean writeSuccess = mDataChannel.writeData(buffer, 0, writeSize, false);
        if (Log.vEnabled()) {
            Log.v("DzPrinter.writePackage end " + (writeSuccess ? "success" : "failed"));
        }
        return writeSuccess ? writeEnd : sWritePackageFailed;
    }

    protected boolean writePackage(PackageBuffer pack, boolean first) {
        // Flow control applies only when the caller asks for it and the channel confirms it for
        // the current printer parameters.
        if (first && null != mPrinterParam) {
            first = mDataChannel.isWriteFlowControl(mPrinterParam);
        }
        int writeSize = pack.length();
        if (Log.vEnabled()) {
            Log.v("DzPrinter.writePackage start writeSize: " + writeSize);
        }
        boolean writeSuccess = mDataChannel.writeData(pack.mBuffer, 0, writeSize, first);
        if (Log.vEnabled()) {
            Log.v("DzPrinter.writePackage end " + (writeSuccess ? "success" : "failed"));
        }
        return writeSuccess;
    }

    protected boolean sendPackage(byte code) {
        PackageBuffer pack = new PackageBuffer();

        if (!pack.push(code)) return false;

        return writePackage(pack, false);
    }

    protected boolean sendPackage(byte code, byte param) {
        PackageBuffer pack = new PackageBuffer();

        if (!pack.push(code, param)) return false;

        return writePackage(pack, false);
    }

    protected boolean pushCommandDeviceType(PackageBuffer p, short cmd) {
        // BLE channels with a code below 12 always report 6, and USB channels always report 16,
        // whatever cmd was passed.
        if (cmd < 12 && mDataChannel instanceof DataChannelBLE) {
            cmd = 6;
        } else if (mDataChannel instanceof DataChannelUSB) {
            cmd = 16;
        }
        // Device type is sent low byte first, while the year below is sent high byte first.
        byte param1 = DzInteger.lowByte(cmd);
        byte param2 = DzInteger.highByte(cmd);

        Calendar calendar = Calendar.getInstance();
        // The clock is read 100 ms ahead, so the time sent can already show the next second.
        calendar.add(Calendar.MILLISECOND, 100);
        byte param3 = DzInteger.highByte(calendar.get(Calendar.YEAR));
        byte param4 = DzInteger.lowByte(calendar.get(Calendar.YEAR));
        byte param5 = DzInteger.lowByte(calendar.get(Calendar.MONTH) + 1);
        byte param6 = DzInteger.lowByte(calendar.get(Calendar.DAY_OF_MONTH));
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar counts Sunday as 1 and Monday as 2. This maps Monday..Saturday to 1..6 and
        // Sunday to 7.
        byte param7 = DzInteger.lowByte(week >= Calendar.MONDAY ? week - 1 : 7);
        byte param8 = DzInteger.lowByte(calendar.get(Calendar.HOUR_OF_DAY));
        byte param9 = DzInteger.lowByte(calendar.get(Calendar.MINUTE));
        byte param10 = DzInteger.lowByte(calendar.get(Calendar.SECOND));

        return p.push(
                (byte) 0x78, new byte[]{param1, param2, param3, param4, param5,
                param6, param7, param8, param9, param10});
    }

    /**
     * 请求打印机参数命令
     */
    protected boolean sendRequestPrinterParamPackage(int paramFlag) {
        PackageBuffer p = new PackageBuffer();

        // 如果仅获取打印机尺寸参数，则只发送获取打印机尺寸参数
        if (0 == paramFlag) {
            if (!p.push((byte) 0x78)) return false;

            return writePackage(p, false);
        }

        if (0 != (paramFlag & 1)) {
            if (!pushCommandDeviceType(p, mClientType)) return false;
            if (!p.push((byte) 0x7c)) return false;

            if (!p.push((byte) 0x79)) return false;
            if (!p.push((byte) 0x7a)) return false;

            if (!p.push((byte) 0x75)) return false;

            if (!p.push((byte) 0x7d)) return false;

            if (!p.push((byte) 0x71)) return false;
            if (!p.push((byte) 0x72)) return false;
            if (!p.push((byte) 0x52)) return false;
            if (!p.push((byte) 0x57)) return false;
            if (!p.push((byte) 0x59)) return false;
        }

        // Every request with paramFlag of 2 or more opens with an 0x80 command here and closes
        // with (0x80, 0x00) further down. The two must stay paired.
        if (paramFlag >= 2) {
            if ((paramFlag & 0x80) != 0 && (null != mPrinterParam) && DzString.compareToVersion(mPrinterParam.softwareVersion, "20230605") >= 0) {
                if (!p.push((byte) 0x80, (byte) 0x49)) return false;
            } else {
                if (!p.push((byte) 0x80, (byte) 0x7f)) return false;
            }
        }

        if (0 != (paramFlag & 2)) {
            if (!p.push((byte) 0x79, (byte) 0x53)) return false;
            if (!p.push((byte) 0x79, (byte) 0x44)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x11)) return false;
            if (!p.push((byte) 0x83, (byte) 1, (byte) 0)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x0a)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x29, (byte) 0x44)) return false;
        }

        if (paramFlag == 3 && DzString.compareToVersion(mPrinterParam.softwareVersion, "20220215") >= 0) {
            byte bmpCompressionThreshold = (byte) 0xfb;
            // The last byte depends on firmware: 0xfb from 20220215, 0xff from 20250825.
            if (DzString.compareToVersion(mPrinterParam.softwareVersion, "20250825") >= 0) {
                bmpCompressionThreshold = (byte) 0xff;
            }
            if (!p.push(new DataPackage((byte) 0x40, new byte[]{0x41, 0x01, 0x02, bmpCompressionThreshold}))) return false;
        }

        if (0 != (paramFlag & 4)) {
            if (!p.push((byte) 0x70)) return false;
            if (!p.push((byte) 0x84, (byte) 1)) return false;
            if (!p.push((byte) 0x43)) return false;
            if (!p.push((byte) 0x44)) return false;
            if (!p.push((byte) 0x42)) return false;
            if (!p.push((byte) 0x88, (byte) 1)) return false;
        }

        if (0 != (paramFlag & 8)) {
            if (!p.push((byte) 0x45)) return false;
            if (!p.push((byte) 0x47)) return false;
            if (!p.push((byte) 0x48)) return false;
            if (!p.push((byte) 0x49)) return false;
            if (!p.push((byte) 0x4d)) return false;

            if (!p.push((byte) 0x88, (byte) 2)) return false;
            if (!p.push((byte) 0x9f, (byte) 0x61, (byte) 0x81)) return false;
            if (!p.push((byte) 0x73)) return false;
            if (!p.push((byte) 0x7f)) return false;
        }

        if (paramFlag >= 2) {
            if (!p.push((byte) 0x80, (byte) 0x00)) return false;
        }

        if (!p.push((byte) 0x77)) return false;// 请求缓冲区大小

        // 刷新设备名称信息
        if (0 != (paramFlag & 1)) {
            mDeviceNameStage = 1;
        } else if (0 != (paramFlag & 2)) {
            mDeviceNameStage = 2;
        } else {
            mDeviceNameStage = 0;
        }

        // Parameter requests are written with flow control when the channel asks for it for this
        // printer.
        return writePackage(p, true);
    }

    /**
     * 设置打印机参数命令
     */
    protected boolean sendSetPrinterParamPackage(Bundle param) {
        PackageBuffer p = new PackageBuffer();

        // A missing key reads as -1 and is skipped, so only the settings present in the bundle are
        // sent.
        int printerParam = param.getInt("PRINT_DENSITY", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x43, (byte) printerParam)) return false;
        }
        printerParam = param.getInt("PRINT_SPEED", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x44, (byte) printerParam)) return false;
        }

        // 缝隙设置类型
        printerParam = param.getInt("GAP_TYPE", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x42, (byte) printerParam)) return false;
        }

        // 缝隙设置参数
        printerParam = param.getInt("GAP_LENGTH_01MM", -1);
        if (printerParam < 0) {
            printerParam = param.getInt("GAP_LENGTH_PX", -1);
            if (printerParam >= 0) {
                // GAP_LENGTH_PX is converted at 2540 units per inch of the printer DPI, i.e.
                // hundredths of a millimetre. For example, 8 px at 203 DPI gives 8 * 2540 / 203 =
                // 100. Integer division truncates, and a zero DPI would throw.
                printerParam = printerParam * 254 * 10 / mPrinterParam.printerDPI;
            }
        }
        if (printerParam >= 0) {
            // 超过 0x3FFF 时使用 3 字节格式，最高两位置 1 作为标志
            if (printerParam > 0x3FFF) {
                int gapLen = Math.min(printerParam, 0x3FFFFF);
                byte paramLimitH = (byte) ((gapLen >>> 16) | 0xC0);
                byte paramLimitM = (byte) ((gapLen >>> 8) & 0xFF);
                byte paramLimitL = (byte) (gapLen & 0xFF);
                if (!p.push((byte) 0x45, new byte[]{paramLimitH, paramLimitM, paramLimitL})) return false;
            } else {
                if (!p.push((byte) 0x45, (short) printerParam, true)) return false;
            }
        }

        // 电机模式
        printerParam = param.getInt("MOTOR_MODE", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x47, (byte) printerParam)) return false;
        }

        // 设置自动关机时间
        printerParam = param.getInt("AUTO_POWEROFF", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x48, (short) printerParam, true)) return false;
        }

        // 设置语言种类
        printerParam = param.getInt("LANGUAGE", -1);
        if (printerParam >= 0) {
            if (!p.push((byte) 0x49, (byte) printerParam)) return false;
        }

        short command = mPrinterCapability.Command;
        if (command != 16) {
            // Capability command 303 cannot take parameter settings, so the whole request fails
            // before anything is written.
            if (command == 303) return false;
            if (!p.push((byte) 0x4f)) return false;
        }

        if (!p.push((byte) 0x77)) return false;// 请求缓冲区大小

        return writePackage(p, true);
    }

    /**
     * 请求打印机缓冲区的大小
     */
    protected boolean sendRequestBufferSizePackage() {
        PackageBuffer p = new PackageBuffer();

        if (!p.push((byte) 0x77)) return false;

        // 将数据发送
        return writePackage(p, false);
    }

    /**
     * 请求是否可以打印
     */
    protected boolean sendRequestIsPrintablePackage(boolean supportBufferSize) {
        // 重置已结束的握手校验状态
        if (mDevHandShakeValid == 1 || mDevHandShakeValid == 99) {
            mDevHandShakeValid = 0;
        }

        PackageBuffer p = new PackageBuffer();

        if (supportBufferSize) {
            if (!p.push((byte) 0x70, (byte) 1)) return false;
        } else {
            if (!p.push((byte) 0x70)) return false;
        }

        short command = mPrinterCapability.Command;
        if (command != 16) {
            // For capability command 303 nothing is sent: the printer is marked not printable and
            // the call still reports success.
            if (command == 303) {
                mIsPrintable = 0;
                return true;
            }
            if (null != mPrinterParam && DzString.compareToVersion(mPrinterParam.softwareVersion, "20230605") >= 0) {
                if (!p.push((byte) 0x80, (byte) 0x49)) return false;
            } else {
                if (!p.push((byte) 0x80, (byte) 0x7f)) return false;
            }
            // The handshake is attached to only part of the requests: 7 of the 16 values of the
            // low four uptime bits (0..6). It also requires firmware newer than 20180803.
            if (null != DevHandShakeCommand && (SystemClock.uptimeMillis() & 0x0f) <= 6 && DzString.compareToVersion(mPrinterParam.softwareVersion, "20180803") > 0) {
                // The handshake command and result are static and shared by every instance, so
                // they are read under the class lock.
                synchronized (DzPrinter.class) {
                    if (!p.push((byte) 0x9e, DevHandShakeCommand)) return false;
                    mDevHandShakeResult = DevHandShakeResult;
                    // State 2 marks a handshake as pending. Only a finished state (1 or 99) is
                    // reset to 0 on the next request.
                    if (mDevHandShakeValid == 0) mDevHandShakeValid = 2;
                }
            }
            if (!p.push((byte) 0x84, (byte) 1)) return false;
            if (!p.push((byte) 0x80, (byte) 0x00)) return false;
            if (!p.push((byte) 0x77)) return false;// 请求缓冲区大小
        }

        return writePackage(p, true);
    }

    protected int onBondState(int state, int what, int flag, Object data) {
        switch (state) {
            case 0x01000000:    // 空闲
                return onBondState_idle(state, what, flag, data);

            case 0x02000000:    // 开启蓝牙适配器
                return onBondState_enableAdapter(state, what, flag, data);

            case 0x03000000:    // 绑定设备
                return onBondState_bonding(state, what, flag, data);

            case 0x08000000:    // 系统蓝牙扫描
                return onBondState_btDiscovery(state, what, flag, data);

            default:
                return 0;
        }
    }

    /**
     * 空闲状态：处理绑定设备与蓝牙扫描的请求
     */
    protected int onBondState_idle(int state, int what, int flag, Object data) {
        switch (what) {
            case 0x10000:
                // 获取最新的绑定请求
                if (data instanceof BondDeviceMessage) {
                    mBondingMessage = (BondDeviceMessage) data;
                    // The adapter is enabled first, and mFlag then carries the target state to
                    // enter afterwards.
                    mBondFsm.changeState(0x02000000, 0x03000000);
                    return 1;
                }
                // A bond request without a BondDeviceMessage is refused with 4, and the state does
                // not change.
                return 4;

            case 0x20000:
                mBtDiscoveryFlags = flag;
                mNextActionCallback = (IDzPrinter.IActionCallback) data;
                mBondFsm.changeState(0x02000000, 0x08000000);
                return 1;

            case 0x7F0000F1:    // 进入状态
                mBondingMessage = null;
                mBondFsm.startTick1(10L);
                break;

            case 0x7F0000F2:    // 离开状态
                mBondFsm.stopTick1();
                break;

            case 0x7F0000F4: {
                // 处理挂起的请求队列
                popPendingMessages(0xF0000, false);
                return 1;
            }

            default:
                break;
        }
        return 0;
    }

    protected int onBondState_enableAdapter(int state, int what, int flag, Object data) {
        switch (what) {
            case 2: {
                if (0x02000000 == mBondFsm.mFlag) {
                    mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Cancelled);
                    return 1;
                }
                return onBondState(mBondFsm.mFlag, what, flag, data);
            }

            case 0x200000: {
                if (0x02000000 == mBondFsm.mFlag) {
                    mBondFsm.changeState(0x01000000, 1, IDzPrinter.GeneralProgress.Success);
                } else {
                    mBondFsm.changeState(mBondFsm.mFlag);
                }
                return 1;
            }

            case 0x7F0000F1:    // 进入状态，记录后续要切换的状态
                // mFlag holds the state to continue to. 0x02000000 means enabling the adapter is
                // the whole task.
                mBondFsm.mFlag = flag;
                mBondFsm.startTick1(10L);
                break;

            case 0x7F0000F2: {  // 离开状态
                mBondFsm.stopTick0();
                mBondFsm.stopTick1();
                if (data instanceof IDzPrinter.GeneralProgress) {
                    // When enabling was the whole task, the result goes to the main state machine.
                    // Otherwise the target state's handler gets the leave event.
                    if (0x02000000 == mBondFsm.mFlag) {
                        mMainFsm.postEvent(0x500000, flag, data);
                    } else {
                        onBondState(mBondFsm.mFlag, 0x7F0000F2, flag, data);
                    }
                }
                break;
            }

            case 0x7F0000F3:    // 等待开启蓝牙超时
                mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Timeout);
                return 1;

            case 0x7F0000F4: {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (null == adapter) {
                    mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Failed);
                } else {
                    stopBtDiscovery();
                    if (adapter.isEnabled()) {
                        if (0x02000000 == mBondFsm.mFlag) {
                            mBondFsm.changeState(0x01000000, 1, IDzPrinter.GeneralProgress.Success2);
                        } else {
                            mBondFsm.changeState(mBondFsm.mFlag);
                        }
                    } else if (!adapter.enable()) {
                        mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Failed);
                    } else {
                        // Waits up to 15 s for the adapter to turn on. The 0x7F0000F3 timeout case
                        // ends the attempt as Timeout.
                        mBondFsm.startTick0(15000L);
                    }
                }
                return 1;
            }

            default: {
                // 新的请求到来时取消当前操作
                if ((0xF0000 & what) == what) {
                    if (0x02000000 == mBondFsm.mFlag) {
                        mBondFsm.changeState(0x01000000, 0, IDzPrinter.GeneralProgress.Cancelled);
                        return 1;
                    }
                    return onBondState(mBondFsm.mFlag, what, flag, data);
                }
                break;
            }
        }
        return 0;
    }
}
