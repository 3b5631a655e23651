/*
 * Builds one-frame parameter commands for the current printer and sends them through the factory's
 * IDzPrinter2 instance. Each write helper validates or encodes its value, then delegates to one of
 * three sendDataPackage overloads: byte, short or byte-array payload. Each read helper sends the
 * same command byte with no payload through sendRequestParamDataPackage. All four senders wrap the
 * command between the same fixed leading pair and trailing pair, end it with byte 119, and return
 * whatever the printer's sendDataPackage reports.
 */
package com.syrovia.util;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.PrinterCapability;
import com.syrovia.data.PackageBuffer;
import com.syrovia.printer.DzPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

public class PrinterParamsUtil {

    IDzPrinter printer;

    {
        printer = IDzPrinter.Factory.getInstance();
    }

    /**
     * 写入打印温度指令
     *
     * @param value    需要设置的温度值
     */
    public boolean writePrintDarknessCMD(int value, IDzPrinter.ProgressListener callback) {
        com.syrovia.bluetooth.PrinterCapability printerCapability = DzPrinter.getInstance().getPrinterCapability();
        IDzPrinter2.PrinterParam printerParam = DzPrinter.getInstance().getPrinterParam();
        // Accepts values from 0 to 254 that are also below the printer's reported darkness count;
        // anything else returns false without sending. Printers whose capability Command is
        // AnMingCBMCmd receive the value plus one, so a requested 3 goes out as 4.
        if (value >= 0 && value < 255 && printerParam.darknessCount > value) {
            if (printerCapability.Command == PrinterCapability.AnMingCBMCmd) {
                // 指令类型303需要在设置值的基础上加1
                return sendDataPackage((byte) 67, (byte) (value + 1), callback);
            } else {
                return sendDataPackage((byte) 67, (byte) value, callback);
            }
        }
        return false;
    }

    /**
     * 读取打印温度的指令
     *
     */
    public boolean readPrintDarknessCMD() {
        return sendRequestParamDataPackage((byte) 67);
    }

    /**
     * 写入打印速度的指令
     *
     */
    public boolean writePrintSpeedCMD(int value, IDzPrinter.ProgressListener callback) {
        com.syrovia.bluetooth.PrinterCapability printerCapability = DzPrinter.getInstance().getPrinterCapability();
        IDzPrinter2.PrinterParam printerParam = DzPrinter.getInstance().getPrinterParam();
        // Same rule as darkness, but bounded by speedCount. For example, with speedCount 5, values
        // 0 to 4 are sent and 5 returns false.
        if (value >= 0 && value < 255 && printerParam.speedCount > value) {
            if (printerCapability.Command == PrinterCapability.AnMingCBMCmd) {
                // 指令类型303需要在设置值的基础上加1
                return sendDataPackage((byte) 68, (byte) (value + 1), callback);
            } else {
                return sendDataPackage((byte) 68, (byte) value, callback);
            }
        }
        return false;
    }

    /**
     * 读取打印速度的指令
     *
     */
    public boolean readPrintSpeedCMD() {
        return sendRequestParamDataPackage((byte) 68);
    }

    /**
     * 写入间隙类型指令
     *
     */
    public boolean writeGapTypeCMD(int value, IDzPrinter.ProgressListener callback) {
        // Sent without any range check; only the low eight bits survive the byte cast, so 258 goes
        // out as 2.
        return sendDataPackage((byte) 66, (byte) value, callback);
    }

    /**
     * 读取间隙类型指令
     *
     */
    public boolean readGapTypeCMD() {
        return sendRequestParamDataPackage((byte) 66);
    }

    /**
     * 写入间隙标哥尺寸指令
     *
     */
    public boolean writeGapLengthCMD(int nValue, IDzPrinter.ProgressListener callback) {
        // Values up to 0x3FFF (16383) are sent as a short. Larger ones are capped at 0x3FFFFF
        // (4194303) and packed into three bytes, with the top two bits of the first byte set. For
        // 20000 that gives 0xC0, 0x4E, 0x20, and the cap gives 0xFF, 0xFF, 0xFF.
        if (nValue > 0x00003FFF) {
            // 超出 short 范围时使用字节数组的设置方式
            nValue = Math.min(nValue, 4194303);
            return sendDataPackage((byte) 69, new byte[]{
                    (byte) (0xC0 | (nValue >>> 16)), (byte) (nValue >>> 8), (byte) nValue
            }, callback);
        } else {
            // 使用标准的设置方式
            return sendDataPackage((byte) 69, (short) nValue, callback);
        }
    }

    /**
     * 读取间隙标签规格尺寸指令
     *
     */
    public boolean readGapLengthCMD() {
        return sendRequestParamDataPackage((byte) 69);
    }



    /**
     * 读取收到打印命令后打印完毕自动落纸的指令
     *
     */
    public boolean readGenFlagsCMD() {
        // Command 77 is shared by the general-flags, auto-out-page and hint-voice reads, so these
        // three methods send identical requests.
        return sendRequestParamDataPackage((byte) 77);
    }

    /**
     * 写入收到打印命令后打印完毕自动落纸的指令
     *
     */
    public boolean writeAutoOutPageCMD(boolean value, IDzPrinter.ProgressListener callback) {
        // Five-byte payload for command 77: the first byte carries the on/off flag and the fourth
        // byte is 4 here. writeHintVoiceCMD uses 8 in the same slot.
        return sendDataPackage((byte) 77, new byte[]{
                (byte) (value ? 1 : 0), 0, 0, 4, 0
        }, callback);
    }

    /**
     * 读取自动落纸的指令
     *
     */
    public boolean readAutoOutPageCMD() {
        return sendRequestParamDataPackage((byte) 77);
    }

    /**
     * 写入提示音的指令
     *
     */
    public boolean writeHintVoiceCMD(boolean value, IDzPrinter.ProgressListener callback) {
        return sendDataPackage((byte) 77, new byte[]{
                (byte) (value ? 1 : 0), 0, 0, 8, 0
        }, callback);
    }

    /**
     * 读取提示音音的指令
     *
     */
    public boolean readHintVoiceCMD() {
        return sendRequestParamDataPackage((byte) 77);
    }

    /**
     * 读取自动关机时间
     */
    public boolean readAutoPowerOffCMD() {
        return sendRequestParamDataPackage((byte) 72);
    }

    /**
     * 设置自动关机时间
     */
    public boolean writeAutoPowerOffCMD(int nValue, IDzPrinter.ProgressListener callback) {
        // Negative values return false. Values above 32767 do not fit the short cast and wrap, so
        // 40000 is sent as -25536.
        if (nValue >= 0) {
            return sendDataPackage((byte) 72, (short) nValue, callback);
        } else {
            return false;
        }
    }
    /**
     * 发送byte类型的字节包
     */
    public boolean sendDataPackage(byte command, byte param, IDzPrinter.ProgressListener callback) {
        IDzPrinter2 printer2 = IDzPrinter.Factory.getInstance();
        PackageBuffer.PackageBufferList packageList = new PackageBuffer.PackageBufferList();
        {
            PackageBuffer data = new PackageBuffer();
            // Frame layout: fixed leading pair, then the command with its byte parameter, a fixed
            // trailing pair and the closing byte 119. The other senders differ only in the middle
            // push.
            data.push((byte) -128, (byte) 127);
            data.push(command, param);
            data.push((byte) -128, 0);
            data.push((byte) 119);
            packageList.push(data);
        }
        return printer2.sendDataPackage(packageList, callback);
    }
    /**
     * 发送 get 类型的指令
     */
    public boolean sendRequestParamDataPackage(byte command) {
        IDzPrinter2 printer2 = IDzPrinter.Factory.getInstance();
        PackageBuffer.PackageBufferList packageList = new PackageBuffer.PackageBufferList();
        {
            PackageBuffer data = new PackageBuffer();
            data.push((byte) -128, (byte) 127);
            data.push(command);
            data.push((byte) -128, 0);
            data.push((byte) 119);
            packageList.push(data);
        }
        // Sent without a progress listener, unlike the write overloads.
        return printer2.sendDataPackage(packageList);
    }

    /**
     * 发送byte[]类型的字节包
     *
     * @param commandParam  字节参数数组
     */
    public boolean sendDataPackage(byte command, byte[] commandParam, IDzPrinter.ProgressListener callback) {
        IDzPrinter2 printer2 = IDzPrinter.Factory.getInstance();
        PackageBuffer.PackageBufferList packageList = new PackageBuffer.PackageBufferList();
        {
            PackageBuffer data = new PackageBuffer();
            data.push((byte) -128, (byte) 127);
            // The array is pushed right after the command as its payload. writeGapLengthCMD and
            // the command-77 writes use this overload.
            data.push(command, commandParam);
            data.push((byte) -128, 0);
            data.push((byte) 119);
            packageList.push(data);
        }
        return printer2.sendDataPackage(packageList, callback);
    }

    /**
     * 发送short类型的字节包
     *
     * @param shortParam 参数
     */
    public boolean sendDataPackage(byte command, short shortParam, IDzPrinter.ProgressListener callback) {
        IDzPrinter2 printer2 = IDzPrinter.Factory.getInstance();
        PackageBuffer.PackageBufferList packageList = new PackageBuffer.PackageBufferList();
        {
            PackageBuffer data = new PackageBuffer();
            data.push((byte) -128, (byte) 127);
            data.push(command, shortParam, true);
            data.push((byte) -128, 0);
            data.push((byte) 119);
            packageList.push(data);
        }
        return printer2.sendDataPackage(packageList, callback);
    }

}
