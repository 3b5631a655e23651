/*
 * Wraps a claimed USB printer interface as a DataChannel. The constructor claims the interface and
 * starts a bulk reader. The reader's callbacks feed incoming bytes to its parser and pass packets,
 * text and the end of reading to this channel's onReceive, onError and onStateChanged. Writes go
 * out on the bulk-out endpoint in chunks. The connection field is the shared state: close sets it
 * to null before stopping the reader and releasing the interface, and from then on write returns
 * false.
 */
package com.syrovia.usb;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import com.syrovia.common.DzLogger;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataChannel;
import com.syrovia.data.PackageReader;
import com.syrovia.data.Packet;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;

/**
 * USB 打印机的数据通道（BluetoothPrinter 使用），端点查找与 {@link DataChannelUSB} 相同。
 */
public abstract class UsbDataChannel implements DataChannel {
    public static final DzLogger LOG = UsbLogger.log;

    /**
     * 打印机接口的批量输入、输出端点。
     */
    public static class Endpoints {
        public final UsbInterface usbInterface;
        public final UsbEndpoint bulkIn;
        public final UsbEndpoint bulkOut;

        public Endpoints(UsbInterface usbInterface, UsbEndpoint bulkIn, UsbEndpoint bulkOut) {
            this.usbInterface = usbInterface;
            this.bulkIn = bulkIn;
            this.bulkOut = bulkOut;
        }
    }

    /**
     * Reuses the DataChannelUSB lookup and repackages its interface, read point and write point;
     * returns null when that lookup finds no channel, so callers must check before constructing a
     * channel.
     */
    public static Endpoints findEndpoints(UsbDevice device, UsbDeviceConnection connection) {
        DataChannelUSB.USBChannelInfo info = DataChannelUSB.findChannelInfo(device, connection);
        if (info == null) return null;
        return new Endpoints(info.mInterface, info.mReadPoint, info.mWritePoint);
    }

    protected final UsbDevice device;
    protected UsbDeviceConnection connection;
    protected final Endpoints endpoints;
    protected final UsbBulkReader reader;

    public UsbDataChannel(UsbDevice device, UsbDeviceConnection connection, Endpoints endpoints) {
        this.device = device;
        this.connection = connection;
        this.endpoints = endpoints;
        // Force true makes Android detach any kernel driver bound to the interface, and the claim
        // happens before the reader starts reading its bulk-in endpoint.
        connection.claimInterface(endpoints.usbInterface, true);
        reader = new UsbBulkReader(connection, endpoints.bulkIn) {
            @Override
            protected void onDataRead(byte[] data, int length) {
                // Only the first length bytes of the buffer are valid, so the range is passed
                // rather than the whole array.
                parser.receiveRange(data, 0, length);
            }

            @Override
            protected void onText(String cmd) {
                // Text the reader recognizes is reported through this channel's error path.
                onError(cmd);
            }

            @Override
            protected void onPacket(Packet data) {
                onReceive(data);
            }

            @Override
            protected void onReadStopped() {
                // Whatever ends the read loop, the channel reports itself Disconnected.
                onStateChanged(IDzPrinter.PrinterState.Disconnected);
            }
        };
        reader.start();
    }

    @Override
    public String getAddress() {
        if (device == null) return null;
        return USBDeviceMonitor.getDeviceAddress(device);
    }

    @Override
    public void setPackageListener(PackageReader.PackageListener packageListener) {
        reader.setParserListener(packageListener);
    }

    @Override
    public boolean hasAttributeFlag(PrinterInfoProvider.PrinterParam param) {
        // Only bit 0 of the printer's attribute flags decides this; the USB device plays no part.
        return (param.attributeFlags & 1) != 0;
    }

    @Override
    public boolean isOldFirmware(PrinterInfoProvider.PrinterParam param) {
        // 固件版本低于20210118时需要同步写入
        return StringUtils.compareVersions(param.softwareVersion, "20210118") < 0;
    }

    /**
     * 分块写入，超时后以更长的超时时长重试一次。
     */
    @Override
    public boolean write(byte[] data, int offset, int count, boolean sync) {
        // Copied to a local so a close that nulls the field during the loop cannot change the
        // connection used for the remaining chunks.
        UsbDeviceConnection conn = connection;
        if (conn == null || data == null) return false;
        // Chunks follow the endpoint's max packet size, or 64 when it reports none; for example
        // 200 bytes at 64 go out as 64, 64, 64 and 8.
        int blockSize = endpoints.bulkOut.getMaxPacketSize();
        if (blockSize <= 0) blockSize = 64;
        while (count > 0) {
            int size = Math.min(blockSize, count);
            // bulkTransfer returns the bytes sent or a negative value; a failed chunk is resent
            // once with a 5000 ms timeout, and a second failure ends the whole write with false
            // after earlier chunks were already sent.
            int result = conn.bulkTransfer(endpoints.bulkOut, data, offset, size, 1000);
            if (result < 0) {
                result = conn.bulkTransfer(endpoints.bulkOut, data, offset, size, 5000);
                if (result < 0) return false;
            }
            // Advances by the count actually transferred, so a short transfer leaves the rest for
            // the next pass of the loop.
            offset += result;
            count -= result;
        }
        return true;
    }

    @Override
    public void close() {
        UsbDeviceConnection conn = connection;
        if (conn != null) {
            // Cleared first, so any write that reads the field after this point returns false.
            connection = null;
            reader.disconnect();
            conn.releaseInterface(endpoints.usbInterface);
            UsbDeviceManager.closeConnection(conn);
        }
    }
}
