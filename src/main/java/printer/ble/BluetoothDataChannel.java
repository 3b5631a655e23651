/*
 * Wraps a connected Bluetooth socket as a data channel to a printer. The constructor takes the
 * socket's streams and starts a PacketReader on the input. The reader's callbacks forward a closed
 * read as a Disconnected state, stray text as an error and complete packets as received data.
 * write sends bytes on the output stream, whole or in 20-byte chunks for protocol V1. close
 * releases the socket and clears every stream field, so isConnected turns false.
 */
package printer.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataChannel;
import com.syrovia.data.PackageReader;
import com.syrovia.data.Packet;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;

import reader.PacketReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BluetoothDataChannel implements DataChannel {

    protected BluetoothSocket socket;
    protected InputStream inputStream;
    protected OutputStream outputStream;
    protected PacketReader packetReader;

    public BluetoothDataChannel(BluetoothSocket socket) throws IOException {
        inputStream = socket.getInputStream();
        outputStream = socket.getOutputStream();
        packetReader = new PacketReader(inputStream) {

            @Override
            protected void onReadClosed() {
                BluetoothDataChannel.this.onStateChanged(IDzPrinter.PrinterState.Disconnected);
            }

            @Override
            protected void onReadString(String text) {
                BluetoothDataChannel.this.onError(text);
            }

            @Override
            protected void onReadPackage(Packet packet) {
                BluetoothDataChannel.this.onReceive(packet);
            }
        };

        this.socket = socket;
        // The reader is started only after socket is assigned, so isConnected is already true when
        // it begins.
        packetReader.start();
    }

    @Override
    public void close() {
        // A second close finds socket null and does nothing.
        if (isConnected()) {
            BluetoothUtils.closeSocket(socket);
            socket = null;
            inputStream = null;
            outputStream = null;
            packetReader = null;
        }
    }

    public boolean isConnected() {
        return socket != null;
    }

    @Override
    public boolean isOldFirmware(PrinterInfoProvider.PrinterParam printerParam) {
        return StringUtils.compareVersions(printerParam.softwareVersion, "") < 0;
    }

    @Override
    public boolean hasAttributeFlag(PrinterInfoProvider.PrinterParam printerParam) {
        // Only bit 0 of attributeFlags is tested.
        return (printerParam.attributeFlags & 1) != 0;
    }

    @Override
    public boolean write(byte[] data, int offset, int bytes, boolean isProtocolV1) {
        // Null data, a negative offset, a non-positive length, a range past the array end or a
        // closed channel all return false without writing.
        if (data == null || offset < 0 || bytes <= 0 || offset + bytes > data.length || !isConnected())
            return false;

        try {
            if (isProtocolV1) {
                // Protocol V1 writes in 20-byte chunks, each flushed and followed by a 5 ms pause;
                // 45 bytes go out as 20, 20 and 5 with three pauses.
                int packetSize = 20;
                while (bytes >= packetSize) {
                    outputStream.write(data, offset, packetSize);
                    outputStream.flush();
                    DzApplication.sleepQuietly(5L);
                    offset += packetSize;
                    bytes -= packetSize;
                }
                if (bytes > 0) {
                    outputStream.write(data, offset, bytes);
                    outputStream.flush();
                    DzApplication.sleepQuietly(5L);
                }
            } else {
                outputStream.write(data, offset, bytes);
                outputStream.flush();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void setPackageListener(PackageReader.PackageListener packageListener) {
        packetReader.setPackageListener(packageListener);
    }

    @Override
    public String getAddress() {
        // Reading socket into a local once means a concurrent close cannot null it between the
        // check and getRemoteDevice.
        BluetoothSocket current = socket;
        if (current == null) return null;
        BluetoothDevice device = current.getRemoteDevice();
        return BluetoothUtils.getDeviceAddress(device);
    }
}
