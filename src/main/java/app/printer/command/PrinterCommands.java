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

    public boolean queryHead() {
        return sendCommand((byte) 0x48);
    }

    public boolean queryEnergy() {
        return sendCommand((byte) 0x45);
    }

    public boolean queryBattery() {
        return sendCommand((byte) 0x42);
    }

    public boolean queryModel() {
        return sendCommand((byte) 0x4d);
    }

    public boolean queryCount() {
        return sendCommand((byte) 0x43);
    }

    public boolean queryStatus() {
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

    public boolean setHeadIndex(int headIndex, IDzPrinter.ProgressListener listener) {
        if (headIndex >= 0) {
            return sendParamShort((byte) 0x48, (short) headIndex, listener);
        }
        return false;
    }

    public boolean setEnergy(int energy, IDzPrinter.ProgressListener listener) {
        if (energy > 0x3fff) {
            energy = Math.min(energy, 0x3fffff);
            byte[] array = new byte[]{(byte) (0xC0 | (energy >>> 16)), (byte) (energy >>> 8), (byte) energy};
            return sendParamArray((byte) 0x45, array, listener);
        } else {
            return sendParamShort((byte) 0x45, (short) energy, listener);
        }
    }

    public boolean setDensity(int density, IDzPrinter.ProgressListener listener) {
        return sendParamBytes((byte) 0x42, (byte) density, listener);
    }

    public boolean resetModeDefault(boolean bDefault, IDzPrinter.ProgressListener listener) {
        byte[] array = new byte[]{};
        return sendParamArray((byte) 0x4d, array, listener);
    }

    public boolean setIndexC(int indexC, IDzPrinter.ProgressListener listener) {

        BluetoothUtils.PrinterOptions opt = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getPrinterOptions();
        PrinterInfoProvider.PrinterParam param = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getParam();

        if (indexC < 0 || indexC >= 255 || param.darknessCount <= indexC) {
            return false;
        } else {
            // subtype 0x12f takes the index shifted by one
            if (opt.subtype == 0x12f) {
                return sendParamBytes((byte) 0x43, (byte) (indexC + 1), listener);
            } else {
                return sendParamBytes((byte) 0x43, (byte) indexC, listener);
            }
        }
    }

    public boolean setIndexD(int indexD, IDzPrinter.ProgressListener listener) {
        BluetoothUtils.PrinterOptions opt = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getPrinterOptions();
        PrinterInfoProvider.PrinterParam param = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getParam();

        if (indexD < 0 || indexD >= 255 || param.speedCount <= indexD) {
            return false;
        }

        // subtype 0x12f takes the index shifted by one
        if (opt.subtype == 0x12f) {
            return sendParamBytes((byte) 0x44, (byte) (indexD + 1), listener);
        } else {
            return sendParamBytes((byte) 0x44, (byte) indexD, listener);
        }
    }
}
