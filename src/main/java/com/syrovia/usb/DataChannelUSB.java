/*
 * Wraps one claimed interface of an Android USB device as a DataChannel. findChannelInfo picks the
 * interface and its endpoints, the constructor claims it and starts a background reader, writeData
 * sends bytes as bulk transfers, and disconnect releases everything. HID interfaces frame data in
 * both directions with a one-byte report id and a two- or three-byte length header; printer and
 * CDC data interfaces carry raw bytes. The connection field is the shared state: it is set from
 * construction until disconnect, and writeData and the getters that query the device or interface
 * check it first.
 */
package com.syrovia.usb;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

/**
 * USB数据通讯通道实现类
 */
public abstract class DataChannelUSB implements DataChannel {

    /**
     * 用于定义类内部的打印开关，便于输出调试信息
     */
    public static final DzLogger Log = DzLogger.getLogger("DzPrinter.DataChannelUSB");

    /**
     * 封装USB通道基本信息
     */
    public static class USBChannelInfo {
        /**
         * Display name chosen by findChannelInfo: the product name, else the first matching
         * interface's name, else the device name.
         */
        public final String mFriendlyName;

        public final UsbInterface mInterface;
        public final UsbEndpoint mReadPoint;
        public final UsbEndpoint mWritePoint;

        public USBChannelInfo(String friendlyName, UsbInterface usbInterface, UsbEndpoint readPoint, UsbEndpoint writePoint) {
            mFriendlyName = friendlyName;
            mInterface = usbInterface;
            mReadPoint = readPoint;
            mWritePoint = writePoint;
        }
    }

    /**
     * 查找USB设备的第一个可用通道接口信息
     * @param usbDevice USB设备对象
     * @param connection USB设备连接句柄
     * @return USB通道接口信息对象，连接通道使用
     */
    public static USBChannelInfo findChannelInfo(UsbDevice usbDevice, UsbDeviceConnection connection) {

        // Nine slots ranked by preference: slot = class rank (printer 0, HID 1, CDC data 2) plus 0
        // when the interface has both endpoints, 3 when it only writes and 6 when it only reads;
        // the lowest filled slot wins at the end.
        UsbInterface[] allUsbInterfaces = new UsbInterface[9];
        UsbEndpoint[] allReadPoints = new UsbEndpoint[9];
        UsbEndpoint[] allWritePoints = new UsbEndpoint[9];

        int interfaceCount = usbDevice.getInterfaceCount();
        String friendlyDeviceName = usbDevice.getProductName();
        for (int iIndex = 0; iIndex < interfaceCount; ++iIndex) {
            UsbInterface usbInterface = usbDevice.getInterface(iIndex);

            int arrayIndex;
            int interfaceClass = usbInterface.getInterfaceClass();
            if (interfaceClass == UsbConstants.USB_CLASS_PRINTER) {
                arrayIndex = 0;
            } else if (interfaceClass == UsbConstants.USB_CLASS_HID) {
                arrayIndex = 1;
            } else if (interfaceClass == UsbConstants.USB_CLASS_CDC_DATA) {
                arrayIndex = 2;
            } else continue;

            // 没有产品名称时，第一个子接口名称作为USB设备的名称
            if (TextUtils.isEmpty(friendlyDeviceName))
                friendlyDeviceName = usbInterface.getName();

            // Only the first IN endpoint and the first endpoint of the other direction are kept;
            // later endpoints of the same direction are ignored.
            UsbEndpoint readEndpoint = null;
            UsbEndpoint writeEndpoint = null;
            for (int eIndex = 0, endpointCount = usbInterface.getEndpointCount(); eIndex < endpointCount; ++eIndex) {
                UsbEndpoint endpoint = usbInterface.getEndpoint(eIndex);
                if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                    if (readEndpoint == null)
                        readEndpoint = endpoint;
                } else {
                    if (writeEndpoint == null)
                        writeEndpoint = endpoint;
                }
            }
            // The fallback name has already been taken from this interface, so an interface
            // skipped here can still name the device.
            if (writeEndpoint != null) { // 有输出端点
                // 打印机接口的输出端点号为4时跳过该接口
                if (arrayIndex == 0 && writeEndpoint.getEndpointNumber() == 4) continue;
                if (readEndpoint == null) {
                    // A HID interface with only an OUT endpoint lands in slot 4, so a CDC data
                    // interface with both endpoints (slot 2) is preferred over it.
                    arrayIndex += 3; // 仅有输出端点
                }
            } else if (readEndpoint != null) { // 仅有输入端点
                arrayIndex += 6;
            } else continue; // 既没有输入端点、也没有输出端点

            // 暂时仅设置对应的第一个端点信息
            if (allUsbInterfaces[arrayIndex] == null) {
                allUsbInterfaces[arrayIndex] = usbInterface;
                allReadPoints[arrayIndex] = readEndpoint;
                allWritePoints[arrayIndex] = writeEndpoint;
            }
        }
        if (TextUtils.isEmpty(friendlyDeviceName)) friendlyDeviceName = usbDevice.getDeviceName();

        // Returns the first filled slot, so a printer interface with both endpoints (slot 0) beats
        // all others; null when no interface qualified.
        for (int index = 0; index < allUsbInterfaces.length; ++index) {
            if (allUsbInterfaces[index] == null) continue;
            return new USBChannelInfo(friendlyDeviceName, allUsbInterfaces[index], allReadPoints[index], allWritePoints[index]);
        }

        return null;
    }

    // ---------------------------------------------------------------

    protected final UsbDevice mDevice;
    protected final String mFriendlyName;
    /**
     * Non-null while connected; disconnect clears it, and isConnected tests only this.
     */
    protected UsbDeviceConnection mConnection;

    protected final UsbInterface mInterface;
    protected final UsbEndpoint mReadPoint;
    protected final UsbEndpoint mWritePoint;

    protected final int mInterfaceClass;
    /**
     * Max packet sizes, 0 when the endpoint is absent; writeData refuses to write when the write
     * size is 0.
     */
    protected final int mReadPackageSize;
    protected final int mWritePackageSize;

    /**
     * Null when there is no read endpoint; otherwise started at the end of the constructor and
     * stopped by disconnect.
     */
    protected final USBPackageReader mInputReader;

    /**
     * One full write packet, present only for HID, because HID writes always send a whole report;
     * other classes write straight from the caller's array.
     */
    protected final byte[] mWriteBuffer;

    /**
     * First byte of each HID report: 30 marks payload data in both directions, while incoming ids
     * 16 through 29 carry device log text, printed with the id minus 16 as the log channel.
     */
    final byte HID_DATA_REPORT_ID = 30; // 0x1E = 30
    final byte HID_LOG_REPORT_ID = 16; // 0x10 = 16

    public DataChannelUSB(UsbDevice device, UsbDeviceConnection connection, USBChannelInfo info) {
        this(device, connection, info.mFriendlyName, info);
    }

    public DataChannelUSB(UsbDevice device, UsbDeviceConnection connection, String friendlyName, USBChannelInfo info) {
        this(device, connection, friendlyName, info.mInterface, info.mReadPoint, info.mWritePoint);
    }

    /**
     * The interface is claimed with force, so a kernel driver bound to it is detached first; a
     * null interface fails with NullPointerException when the class is read.
     */
    public DataChannelUSB(UsbDevice device, UsbDeviceConnection connection, String friendlyName, UsbInterface usbInterface, UsbEndpoint readPoint, UsbEndpoint writePoint) {
        super();

        mDevice = device;
        mConnection = connection;
        mFriendlyName = friendlyName;

        mInterface = usbInterface;

        mReadPoint = readPoint;
        mWritePoint = writePoint;

        mInterfaceClass = mInterface.getInterfaceClass();

        mReadPackageSize = mReadPoint == null ? 0 : mReadPoint.getMaxPacketSize();
        mWritePackageSize = mWritePoint == null ? 0 : mWritePoint.getMaxPacketSize();

        // 独占该Interface
        connection.claimInterface(mInterface, true);

        mInputReader = mReadPoint == null ? null : new USBPackageReader(connection, mReadPoint) {
            @Override
            protected void onReadPackage(DataPackage dataPackage) {
                DataChannelUSB.this.onReadPackage(dataPackage);
            }

            @Override
            protected void onReadCommand(String command) {
                DataChannelUSB.this.onReadCommand(command);
            }

            @Override
            protected void onReadData(byte[] data, int dataLength) {
                if (mInterfaceClass == UsbConstants.USB_CLASS_HID) {
                    // 处理HID接口的输入数据，都是在标准IN Endpoint上面返回
                    if (dataLength >= 2) {
                        // Length header: a second byte below 0xC0 is itself the payload length,
                        // with data from offset 2; 0xC0 or more means its low six bits are the
                        // high part of a 14-bit length whose low byte is the third byte, with data
                        // from offset 3.
                        if (data[0] == HID_DATA_REPORT_ID) { // 数据消息
                            int value = DzInteger.toInteger(data[1]);
                            if (value >= 0xC0) {
                                // For example, bytes 0xC1 0x2C give (0x01 << 8) + 0x2C = 300.
                                int realLength = ((value & (~0xC0)) << 8) + DzInteger.toInteger(data[2]);
                                int maxLength = dataLength - 3;
                                // Clamped to the bytes actually received, so the package reader
                                // never reads past the transfer.
                                if (realLength > maxLength) realLength = maxLength;
                                mPackageReader.onReadData(data, 3, realLength);
                            } else {
                                int maxLength = dataLength - 2;
                                if (value > maxLength) value = maxLength;
                                mPackageReader.onReadData(data, 2, value);
                            }
                        } else if (data[0] >= HID_LOG_REPORT_ID && data[0] < HID_DATA_REPORT_ID) { // 日志消息
                            if (DzInteger.toInteger(data[1]) >= 0xC0) {
                                if (Log.isInfoEnabled()) Log.info("DEVLOG-" + (data[0] - HID_LOG_REPORT_ID) + " " + DzString.createStringWithTailZero(data, 3, dataLength));
                            } else {
                                if (Log.isInfoEnabled()) Log.info("DEVLOG-" + (data[0] - HID_LOG_REPORT_ID) + " " + DzString.createStringWithTailZero(data, 2, dataLength));
                            }
                        }
                    }
                } else {
                    // 其他接口的输入数据，都是在标准IN Endpoint上面返回
                    mPackageReader.onReadData(data, 0, dataLength);
                }
            }

            @Override
            protected void onReadEnd() {
                // End of input is reported as the printer becoming Disconnected; the connection
                // itself is not released here.
                onConnectState(IDzPrinter.PrinterState.Disconnected);
            }
        };

        // 仅HID接口需要写缓冲区，用于添加报告头
        mWriteBuffer = mWritePackageSize > 0 && mInterfaceClass == UsbConstants.USB_CLASS_HID ? new byte[mWritePackageSize] : null;
        // Started last, after every field its callbacks use has been assigned.
        if (mInputReader != null) mInputReader.start();
    }

    /**
     * 获取USB通道连接友好名称
     * @return 打印机友好名称
     */
    public String getFriendlyName() {
        return mFriendlyName;
    }

    /**
     * 获取USB通道连接的制造商名称 {@link android.hardware.usb.UsbDevice#getManufacturerName()}
     * @return USB设备的制造商名称
     */
    public String getManufacturerName() {
        // Device details come back only while connected; after disconnect these getters return
        // null or 0.
        if (!isConnected()) return null;
        return mDevice.getManufacturerName();
    }

    /**
     * 获取USB通道连接的产品名称 {@link android.hardware.usb.UsbDevice#getProductName()}
     * @return USB设备的产品名称
     */
    public String getProductName() {
        if (!isConnected()) return null;
        return mDevice.getProductName();
    }

    /**
     * 获取USB通道连接的供应商ID {@link android.hardware.usb.UsbDevice#getVendorId()}
     * @return USB设备的供应商ID
     */
    public int getVendorId() {
        if (!isConnected()) return 0;
        return mDevice.getVendorId();
    }

    /**
     * 获取USB通道连接的产品ID {@link android.hardware.usb.UsbDevice#getProductId()}
     * @return USB设备的产品ID
     */
    public int getProductId() {
        if (!isConnected()) return 0;
        return mDevice.getProductId();
    }

    /**
     * 获取USB通道连接的设备版本 {@link android.hardware.usb.UsbDevice#getVersion()}
     * @return USB设备的设备版本
     */
    public String getVersion() {
        if (!isConnected()) return null;
        return mDevice.getVersion();
    }

    /**
     * 获取USB通道接口的名称 {@link UsbInterface#getName()}
     * @return USB通道接口的名称
     */
    public String getInterfaceName() {
        if (!isConnected()) return null;
        return mInterface.getName();
    }

    /**
     * 获取USB通道接口的类型 {@link UsbInterface#getInterfaceClass()}
     * @return USB通道接口的类型
     */
    public int getInterfaceClass() {
        if (!isConnected()) return 0;
        return mInterface.getInterfaceClass();
    }

    /**
     * 获取USB通道接口的子类型 {@link UsbInterface#getInterfaceSubclass()}
     * @return USB通道接口的子类型
     */
    public int getInterfaceSubClass() {
        if (!isConnected()) return 0;
        return mInterface.getInterfaceSubclass();
    }

    /**
     * 获取USB通道接口的协议类型 {@link UsbInterface#getInterfaceProtocol()}
     * @return USB通道接口的协议类型
     */
    public int getInterfaceProtocal() {
        if (!isConnected()) return 0;
        return mInterface.getInterfaceProtocol();
    }

    /**
     * 获取USB协议包读取长度
     * @return USB协议包读取长度，单位字节
     */
    public int getReadPackageSize() {
        return mReadPackageSize;
    }

    /**
     * 获取USB协议包写入长度
     * @return USB协议包写入长度，单位字节
     */
    public int getWritePackageSize() {
        return mWritePackageSize;
    }

    // 实现 DataChannel -----------------------------------------

    @Override
    public boolean isConnected() {
        return mConnection != null;
    }

    @Override
    public String getAddress() {
        if (mDevice == null) return null;
        // The address is the device name, the same key findDeviceByAddress matches, so a stored
        // address finds this device again while it stays attached.
        return USBDeviceMonitor.getDeviceAddress(mDevice);
    }

    @Override
    public boolean isHardFlowControl(IDzPrinter2.PrinterParam param) {
        // Only printer-class interfaces report hardware flow control; the parameter is ignored.
        return mInterfaceClass == UsbConstants.USB_CLASS_PRINTER;
    }

    /**
     * Depends only on the firmware version in param, being true when it compares lower than the
     * fixed version string; the interface class plays no part.
     */
    @Override
    @SuppressWarnings("SimplifiableIfStatement")
    public boolean isWriteFlowControl(IDzPrinter2.PrinterParam param) {
        // 固件版本低于20210118时需要写流控
        return DzString.compareToVersion(param.softwareVersion, "20210118") < 0;
    }

    @Override
    public void setOnDataCallback(PackageReader.OnDataCallback callback) {
        if (mInputReader != null)
            mInputReader.setOnDataCallback(callback);
    }

    @Override
    public boolean writeData(byte[] array, int offset, int length, boolean isHardFlowControl) {
        if (!isConnected()) return false;

        if (mWritePackageSize <= 0) return false;

        // Each pass sends one block, then advances offset and length by the bytes counted as
        // written; true is returned only when length reaches 0, and any break or exception yields
        // false.
        try {
            while (length > 0) {
                int result;
                int blockSize;
                // The payload room is the packet size less the header: from 194 up, size minus 2
                // is at least 0xC0 and could need the three-byte header, so 3 is reserved; a
                // 64-byte packet carries 62 payload bytes.
                if (mInterfaceClass == UsbConstants.USB_CLASS_HID) {
                    // HID接口需加2/3个字节头
                    if (mWritePackageSize >= 194)
                        blockSize = mWritePackageSize - 3;
                    else
                        blockSize = mWritePackageSize - 2;
                    if (blockSize > length) blockSize = length; // 最多输出 length 个字节

                    // 流控时每次最多写入20字节
                    if (isHardFlowControl && blockSize > 20) blockSize = 20;

                    // Blocks of 0xC0 bytes or more use the three-byte header, e.g. 300 bytes gives
                    // 0xC1 0x2C; smaller blocks use a single length byte.
                    mWriteBuffer[0] = HID_DATA_REPORT_ID;
                    if (blockSize >= 0xC0) {
                        mWriteBuffer[1] = (byte) (0xC0 | (blockSize >>> 8));
                        mWriteBuffer[2] = (byte) (blockSize & 0xFF);

                        DzArrays.copyBytesRange(mWriteBuffer, 3, array, offset, offset + blockSize);
                        DzArrays.set(mWriteBuffer, blockSize + 3, (byte) 0);
                    } else {
                        mWriteBuffer[1] = (byte) blockSize;

                        DzArrays.copyBytesRange(mWriteBuffer, 2, array, offset, offset + blockSize);
                        DzArrays.set(mWriteBuffer, blockSize + 2, (byte) 0);
                    }
                    // The whole packet-sized report is sent whatever the payload size, so the
                    // length header, not the transfer size, marks where the payload ends.
                    result = mConnection.bulkTransfer(mWritePoint, mWriteBuffer, 0, mWritePackageSize, 1000);
                    // -1 is treated as a timeout and retried once with a 5-second limit; any other
                    // negative result, or a second failure, ends the loop and the call returns
                    // false.
                    if (result < 0) {
                        // 超时后以更长的超时时长重试
                        if (result != -1) break;
                        result = mConnection.bulkTransfer(mWritePoint, mWriteBuffer, 0, mWritePackageSize, 5000);
                        if (result < 0) break;
                    }
                    // A short positive transfer ends the loop with false; a zero result leaves
                    // offset unchanged, so the same block is framed and sent again.
                    if (result > 0) {
                        if (result != mWritePackageSize) {
                            // 应该逐个Package循环发送
                            break;
                        }
                    } else {
                        blockSize = 0;
                    }
                } else {
                    // 其他接口直接输出
                    blockSize = mWritePackageSize;
                    if (blockSize > length) blockSize = length; // 最多输出 length 个字节

                    // 流控时每次最多写入20字节
                    if (isHardFlowControl && blockSize > 20) blockSize = 20;

                    result = mConnection.bulkTransfer(mWritePoint, array, offset, blockSize, 1000);
                    if (result < 0) {
                        // 超时后以更长的超时时长重试
                        if (result != -1) break; // 无法输出
                        result = mConnection.bulkTransfer(mWritePoint, array, offset, blockSize, 5000);
                        if (result < 0) break; // 无法输出
                    }
                    // 按实际写入的字节数前进
                    blockSize = result;
                }

                // 流控时每个Package之间延时5毫秒，留出设备处理时间
                if (isHardFlowControl && result > 0) {
                    // With flow control, 100 bytes go out as five 20-byte transfers with a 5 ms
                    // pause after each.
                    DzApplication.sleepQuietly(5);
                }

                // For HID, blockSize is the payload length rather than the transferred count,
                // which includes the header; for other classes it is the transferred count.
                length -= blockSize;
                offset += blockSize;
            }

            return length <= 0;
        } catch (Throwable t) {
            Log.info("writeData() exception!");
            return false;
        }
    }

    @Override
    public void disconnect() {
        // Second and later calls do nothing because the connection has been cleared.
        if (isConnected()) {
            // The interface is released while the connection is still open, before it is closed.
            mConnection.releaseInterface(mInterface);

            USBDeviceMonitor.closeDevice(mConnection);
            mConnection = null;

            if (mInputReader != null)
                mInputReader.stop();
        }
    }
}
