package app.printer.command;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.data.d_2;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.a_2;
import com.syrovia.printer.b_2;

//数据命令
public class PrinterCommands {

    IDzPrinter printer;

    public PrinterCommands() {
        printer = IDzPrinter.a_2.c();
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

    public boolean sendParamBytes(byte cmd, byte param, IDzPrinter.b_2 listener) {

        b_2 printer = (b_2) IDzPrinter.a_2.c();
        d_2.a_2 packets = new d_2.a_2();
        d_2 buffer = new d_2();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.e(b1, b2);
        buffer.e(cmd, param);
        buffer.g(b1, 0);
        byte flag = (byte) 0x77;
        buffer.d(flag);
        packets.h(buffer);
        return printer.o(packets, listener);
    }

    public boolean sendParamShort(byte cmd, short param, IDzPrinter.b_2 listener) {
        b_2 printer = (b_2) IDzPrinter.a_2.c();
        d_2.a_2 packets = new d_2.a_2();
        d_2 buffer = new d_2();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.e(b1, b2);
        buffer.h(cmd, param, true);
        buffer.g(b1, 0);
        byte flag = (byte) 0x77;
        buffer.d(flag);
        packets.h(buffer);
        return printer.o(packets, listener);
    }

    public boolean sendParamArray(byte cmd, byte[] param, IDzPrinter.b_2 listener) {
        b_2 printer = (b_2) IDzPrinter.a_2.c();
        d_2.a_2 packets = new d_2.a_2();
        d_2 buffer = new d_2();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.e(b1, b2);
        buffer.i(cmd, param);
        buffer.g(b1, 0);
        byte flag = (byte) 0x77;
        buffer.d(flag);
        packets.h(buffer);
        return printer.o(packets, listener);
    }

    public boolean sendCommand(byte cmd) {
        b_2 printer = (b_2) IDzPrinter.a_2.c();
        d_2.a_2 packets = new d_2.a_2();
        d_2 buffer = new d_2();
        byte b1 = (byte) 0x80;
        byte b2 = (byte) 0x7f;
        buffer.e(b1, b2);
        buffer.d(cmd);
        buffer.g(b1, 0);
        byte flag = (byte) 0x77;

        buffer.d(flag);
        packets.h(buffer);
        return printer.i(packets);
    }

    public boolean resetMode(boolean bDefault, IDzPrinter.b_2 listener) {
        byte[] array = new byte[]{};
        return sendParamArray((byte) 0x4d, array, listener);
    }

    public boolean setHeadIndex(int headIndex, IDzPrinter.b_2 listener) {
        if (headIndex >= 0) {
            return sendParamShort((byte) 0x48, (short) headIndex, listener);
        }
        return false;
    }

    public boolean setEnergy(int energy, IDzPrinter.b_2 listener) {
        if (energy > 0x3fff) {
            energy = Math.min(energy, 0x3fffff);
            byte[] array = new byte[]{};
            return sendParamArray((byte) 0x45, array, listener);
        } else {
            return sendParamShort((byte) 0x45, (short) energy, listener);
        }
    }

    public boolean setDensity(int density, IDzPrinter.b_2 listener) {
        return sendParamBytes((byte) 0x42, (byte) density, listener);
    }

    public boolean resetModeDefault(boolean bDefault, IDzPrinter.b_2 listener) {
        byte[] array = new byte[]{};
        return sendParamArray((byte) 0x4d, array, listener);
    }

    public boolean setIndexC(int indexC, IDzPrinter.b_2 listener) {

        BluetoothUtils.b_2 opt = a_2.N().d();
        b_2.c_2 param = a_2.N().b();

        if (indexC < 0 || indexC >= 255 || param.m <= indexC) {
            return false;
        } else {
            // subtype 0x12f takes the index shifted by one
            if (opt.b == 0x12f) {
                return sendParamBytes((byte) 0x43, (byte) (indexC + 1), listener);
            } else {
                return sendParamBytes((byte) 0x43, (byte) indexC, listener);
            }
        }
    }

    public boolean setIndexD(int indexD, IDzPrinter.b_2 listener) {
        BluetoothUtils.b_2 opt = a_2.N().d();
        b_2.c_2 param = a_2.N().b();

        if (indexD < 0 || indexD >= 255 || param.q <= indexD) {
            return false;
        }

        // subtype 0x12f takes the index shifted by one
        if (opt.b == 0x12f) {
            return sendParamBytes((byte) 0x44, (byte) (indexD + 1), listener);
        } else {
            return sendParamBytes((byte) 0x44, (byte) indexD, listener);
        }
    }
}
