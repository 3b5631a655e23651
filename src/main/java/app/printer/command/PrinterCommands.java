package app.printer.command;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.data.PacketBuffer;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.PrinterInfoProvider;

//数据命令
public class PrinterCommands {

    IDzPrinter printer;

    public PrinterCommands() {
        printer = IDzPrinter.PrinterHelper.getPrinter();
    }

    public boolean queryMode() {
        return sendCommand((byte) 0x4d);
    }

    public boolean queryAutoPowerOff() {
        return sendCommand((byte) 0x48);
    }

    public boolean queryGapLength() {
        return sendCommand((byte) 0x45);
    }

    public boolean queryGapType() {
        return sendCommand((byte) 0x42);
    }

    public boolean queryModel() {
        return sendCommand((byte) 0x4d);
    }

    public boolean queryDarkness() {
        return sendCommand((byte) 0x43);
    }

    public boolean querySpeed() {
        return sendCommand((byte) 0x44);
    }

    public boolean sendParamBytes(byte cmd, byte param, IDzPrinter.ProgressListener listener) {

        BluetoothPrinter printer = (BluetoothPrinter) IDzPrinter.PrinterHelper.getPrinter();
        PacketBuffer.PacketList packets = new PacketBuffer.PacketList();
        PacketBuffer buffer = new PacketBuffer();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.add(b1, b2);
        buffer.add(cmd, param);
        buffer.add(b1, (byte) 0);
        byte flag = (byte) 0x77;
        buffer.add(flag);
        packets.addBuffer(buffer);
        return printer.sendPackets(packets, listener);
    }

    public boolean sendParamShort(byte cmd, short param, IDzPrinter.ProgressListener listener) {
        BluetoothPrinter printer = (BluetoothPrinter) IDzPrinter.PrinterHelper.getPrinter();
        PacketBuffer.PacketList packets = new PacketBuffer.PacketList();
        PacketBuffer buffer = new PacketBuffer();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.add(b1, b2);
        buffer.writeByteShort(cmd, param, true);
        buffer.add(b1, (byte) 0);
        byte flag = (byte) 0x77;
        buffer.add(flag);
        packets.addBuffer(buffer);
        return printer.sendPackets(packets, listener);
    }

    public boolean sendParamArray(byte cmd, byte[] param, IDzPrinter.ProgressListener listener) {
        BluetoothPrinter printer = (BluetoothPrinter) IDzPrinter.PrinterHelper.getPrinter();
        PacketBuffer.PacketList packets = new PacketBuffer.PacketList();
        PacketBuffer buffer = new PacketBuffer();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.add(b1, b2);
        buffer.add(cmd, param);
        buffer.add(b1, (byte) 0);
        byte flag = (byte) 0x77;
        buffer.add(flag);
        packets.addBuffer(buffer);
        return printer.sendPackets(packets, listener);
    }

    public boolean sendCommand(byte cmd) {
        BluetoothPrinter printer = (BluetoothPrinter) IDzPrinter.PrinterHelper.getPrinter();
        PacketBuffer.PacketList packets = new PacketBuffer.PacketList();
        PacketBuffer buffer = new PacketBuffer();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.add(b1, b2);
        buffer.add(cmd);
        buffer.add(b1, (byte) 0);
        byte flag = (byte) 0x77;

        buffer.add(flag);
        packets.addBuffer(buffer);
        return printer.sendPackets(packets);
    }

    public boolean resetMode(boolean bDefault, IDzPrinter.ProgressListener listener) {
        byte[] array = new byte[]{};
        return sendParamArray((byte) 0x4d, array, listener);
    }

    public boolean setAutoPowerOff(int minutes, IDzPrinter.ProgressListener listener) {
        if (minutes >= 0) {
            return sendParamShort((byte) 0x48, (short) minutes, listener);
        }
        return false;
    }

    public boolean setGapLength(int length, IDzPrinter.ProgressListener listener) {
        if (length > 0x3fff) {
            length = Math.min(length, 0x3fffff);
            byte[] array = new byte[]{(byte) (0xC0 | (length >>> 16)), (byte) (length >>> 8), (byte) length};
            return sendParamArray((byte) 0x45, array, listener);
        } else {
            return sendParamShort((byte) 0x45, (short) length, listener);
        }
    }

    public boolean setGapType(int type, IDzPrinter.ProgressListener listener) {
        return sendParamBytes((byte) 0x42, (byte) type, listener);
    }

    public boolean resetModeDefault(boolean bDefault, IDzPrinter.ProgressListener listener) {
        byte[] array = new byte[]{};
        return sendParamArray((byte) 0x4d, array, listener);
    }

    public boolean setDarkness(int index, IDzPrinter.ProgressListener listener) {

        BluetoothUtils.PrinterOptions opt = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getPrinterOptions();
        PrinterInfoProvider.PrinterParam param = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getParam();

        if (index < 0 || index >= 255 || param.darknessCount <= index) {
            return false;
        } else {
            // subtype 0x12f takes the index shifted by one
            if (opt.subtype == 0x12f) {
                return sendParamBytes((byte) 0x43, (byte) (index + 1), listener);
            } else {
                return sendParamBytes((byte) 0x43, (byte) index, listener);
            }
        }
    }

    public boolean setSpeed(int index, IDzPrinter.ProgressListener listener) {
        BluetoothUtils.PrinterOptions opt = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getPrinterOptions();
        PrinterInfoProvider.PrinterParam param = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getParam();

        if (index < 0 || index >= 255 || param.speedCount <= index) {
            return false;
        }

        // subtype 0x12f takes the index shifted by one
        if (opt.subtype == 0x12f) {
            return sendParamBytes((byte) 0x44, (byte) (index + 1), listener);
        } else {
            return sendParamBytes((byte) 0x44, (byte) index, listener);
        }
    }
}
