/*
 * Builds and sends command frames to the current printer over Bluetooth. Query methods send a bare
 * command code, and setters check or encode a value before passing it to sendParamBytes,
 * sendParamShort or sendParamArray. Those three helpers and sendCommand all build the same frame:
 * the bytes 0x80 0x7f, the command with any payload, the bytes 0x80 0x00, and then 0x77. Each call
 * looks up the printer through IDzPrinter.PrinterHelper and casts it to BluetoothPrinter, so it
 * expects a Bluetooth printer to be current.
 */
package app.printer.command;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.data.Command;
import com.syrovia.data.PacketBuffer;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.PrinterInfoProvider;

//数据命令
public class PrinterCommands {

    /**
     * Filled from PrinterHelper once, in the constructor; the send methods fetch the printer again
     * into their own local variable.
     */
    IDzPrinter printer;

    public PrinterCommands() {
        printer = IDzPrinter.PrinterHelper.getPrinter();
    }

    public boolean queryMode() {
        return sendCommand(Command.CMD_SET_GENFLAGS);
    }

    public boolean queryAutoPowerOff() {
        return sendCommand(Command.CMD_AUTOPOWEROFF);
    }

    public boolean queryGapLength() {
        return sendCommand(Command.CMD_GAPLEN);
    }

    public boolean queryGapType() {
        return sendCommand(Command.CMD_GAPTYPE);
    }

    /**
     * Sends the same command code as queryMode.
     */
    public boolean queryModel() {
        return sendCommand(Command.CMD_SET_GENFLAGS);
    }

    public boolean queryDarkness() {
        return sendCommand(Command.CMD_DARKNESS);
    }

    public boolean querySpeed() {
        return sendCommand(Command.CMD_SPEED);
    }

    /**
     * Returns whatever sendPackets reports, with progress going to the listener.
     */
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

    /**
     * Same frame as sendParamBytes, but the payload is a 16-bit value written by
     * PacketBuffer.writeByteShort.
     */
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

    /**
     * Unlike the parameter helpers, this calls the sendPackets overload that takes no progress
     * listener.
     */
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

    /**
     * Five-byte flag payload whose first byte is 1 or 0 from bDefault; it differs from
     * resetModeDefault only in its fourth byte, 4 here and 8 there.
     */
    public boolean resetMode(boolean bDefault, IDzPrinter.ProgressListener listener) {
        byte[] array = new byte[]{(byte) (bDefault ? 1 : 0), 0, 0, 4, 0};
        return sendParamArray(Command.CMD_SET_GENFLAGS, array, listener);
    }

    public boolean setAutoPowerOff(int minutes, IDzPrinter.ProgressListener listener) {
        // Negative minutes are refused without sending; the short cast keeps only the low 16 bits,
        // so values above 32767 arrive negative.
        if (minutes >= 0) {
            return sendParamShort(Command.CMD_AUTOPOWEROFF, (short) minutes, listener);
        }
        return false;
    }

    public boolean setGapLength(int length, IDzPrinter.ProgressListener listener) {
        // Lengths above 0x3fff (16383) go as three bytes with the top two bits set as a marker,
        // capped at 0x3fffff. For example, 20000 (0x4E20) becomes 0xC0, 0x4E, 0x20.
        if (length > 0x3fff) {
            length = Math.min(length, 0x3fffff);
            byte[] array = new byte[]{(byte) (0xC0 | (length >>> 16)), (byte) (length >>> 8), (byte) length};
            return sendParamArray(Command.CMD_GAPLEN, array, listener);
        } else {
            // Lengths of 0x3fff or less, negatives included, go as a plain 16-bit value.
            return sendParamShort(Command.CMD_GAPLEN, (short) length, listener);
        }
    }

    public boolean setGapType(int type, IDzPrinter.ProgressListener listener) {
        // Only the low 8 bits of type are sent.
        return sendParamBytes(Command.CMD_GAPTYPE, (byte) type, listener);
    }

    public boolean resetModeDefault(boolean bDefault, IDzPrinter.ProgressListener listener) {
        byte[] array = new byte[]{(byte) (bDefault ? 1 : 0), 0, 0, 8, 0};
        return sendParamArray(Command.CMD_SET_GENFLAGS, array, listener);
    }

    public boolean setDarkness(int index, IDzPrinter.ProgressListener listener) {

        BluetoothUtils.PrinterOptions opt = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getPrinterOptions();
        PrinterInfoProvider.PrinterParam param = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getParam();

        // The index must lie in 0..254 and below the printer's darknessCount, or nothing is sent.
        // The 254 ceiling keeps index + 1 within an unsigned byte. With darknessCount 5, index 2
        // sends 2, or 3 for subtype 0x12f.
        if (index < 0 || index >= 255 || param.darknessCount <= index) {
            return false;
        } else {
            // subtype 0x12f takes the index shifted by one
            if (opt.subtype == 0x12f) {
                return sendParamBytes(Command.CMD_DARKNESS, (byte) (index + 1), listener);
            } else {
                return sendParamBytes(Command.CMD_DARKNESS, (byte) index, listener);
            }
        }
    }

    public boolean setSpeed(int index, IDzPrinter.ProgressListener listener) {
        BluetoothUtils.PrinterOptions opt = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getPrinterOptions();
        PrinterInfoProvider.PrinterParam param = ((BluetoothPrinter) BluetoothPrinter.getInstance()).getParam();

        // Same limits as setDarkness, checked against speedCount instead.
        if (index < 0 || index >= 255 || param.speedCount <= index) {
            return false;
        }

        // subtype 0x12f takes the index shifted by one
        if (opt.subtype == 0x12f) {
            return sendParamBytes(Command.CMD_SPEED, (byte) (index + 1), listener);
        } else {
            return sendParamBytes(Command.CMD_SPEED, (byte) index, listener);
        }
    }
}
