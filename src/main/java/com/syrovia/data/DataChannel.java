package com.syrovia.data;

import com.syrovia.common.StringUtils;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.printer.PrinterInfoProvider;

/**
 * DataChannel，定义数据通道的接口。BluetoothPrinter 的通道（BluetoothDataChannel、BleDataChannel、
 * UsbDataChannel）与 DzPrinter 的通道（DataChannelSPP/BLE/USB/WiFi）各自实现自己一组成员，
 * 另一组的同名操作（close/disconnect、write/writeData、onReceive/onReadPackage、onError/onReadCommand、
 * onStateChanged/onConnectState）互相转接。
 */
public interface DataChannel {
    /**
     * 获取当前数据通道连接的设备地址
     */
    String getAddress();

    /**
     * 设置接收数据包的监听器
     */
    default void setPackageListener(PackageReader.PackageListener packageListener) {
    }

    /**
     * 当前打印机的状态改变时通知的方法。
     */
    default void onStateChanged(IDzPrinter.PrinterState state) {
        onConnectState(state);
    }

    /**
     * 打印机是否自行控制流量（属性标志位 1），是则可以不受写入预算限制地发送
     */
    default boolean hasAttributeFlag(PrinterInfoProvider.PrinterParam paramid) {
        return (paramid.attributeFlags & 1) != 0;
    }

    /**
     * 旧固件的打印机需要同步写入
     */
    default boolean isOldFirmware(PrinterInfoProvider.PrinterParam paramid) {
        return StringUtils.compareVersions(paramid.softwareVersion, "20230704") < 0;
    }

    /**
     * 关闭并且销毁当前的数据通道
     */
    default void close() {
        disconnect();
    }

    /**
     * 收到打印机返回的数据包
     */
    default void onReceive(Packet packet) {
        onReadPackage(new DataPackage(packet.command, packet.data));
    }

    /**
     * 向打印机发送数据
     *
     * @param data   要发送的数据
     * @param offset 要发送的数据的开始地址
     * @param count  要发送的数据的字节数
     * @param sync   是否同步发送
     * @return 数据是否发送成功
     */
    default boolean write(byte[] data, int offset, int count, boolean sync) {
        return writeData(data, offset, count, sync);
    }

    /**
     * 数据通道出错时通知的方法
     *
     * @param data 出错信息
     */
    default void onError(String data) {
        onReadCommand(data);
    }

    /**
     * 正在扫描蓝牙设备时通知的数据通道
     */
    public static interface Scannable {
        void setScanning(boolean scanning);
    }


    /**
     * Callback for data writes and signal readings of the channel.
     */
    public static interface WriteCallback {
        void onWriteComplete(byte[] data, boolean success);

        void onRssi(int rssi);
    }

    /**
     * Reports the link parameters (MTU and connection interval) of the channel.
     */
    public static interface ProgressListener {
        void onLinkParams(int mtuSize, int connectionInterval);
    }

    /**
     * Optional asynchronous write interface. getWriteStatus reports Full, Pending or Empty, so
     * callers can hold back further writes.
     */
    public static interface ASYNC {
        enum WriteChannelStatus {
            Full, Pending, Empty
        }

        default WriteChannelStatus getWriteStatus() {
            return canWritePendingData();
        }

        default WriteChannelStatus canWritePendingData() {
            return getWriteStatus();
        }

        /**
         * An asynchronous write finished (DataChannelBLE of DzPrinter).
         */
        default void onWriteResult(byte[] data, boolean success) {
        }
    }

    // ---- DzPrinter 的数据通道（DataChannelSPP/BLE/USB/WiFi）使用的成员，与上面的同名操作互通 ----

    default boolean isConnected() {
        return getAddress() != null;
    }

    default boolean isHardFlowControl(IDzPrinter2.PrinterParam param) {
        return (param.attributeFlags & 1) != 0;
    }

    default boolean isWriteFlowControl(IDzPrinter2.PrinterParam param) {
        return StringUtils.compareVersions(param.softwareVersion, "20230704") < 0;
    }

    default void setOnDataCallback(PackageReader.OnDataCallback callback) {
    }

    default void disconnect() {
        close();
    }

    default boolean writeData(byte[] data, int offset, int count, boolean flowControl) {
        return write(data, offset, count, flowControl);
    }

    /**
     * 收到打印机返回的数据包
     */
    default void onReadPackage(DataPackage dataPackage) {
        onReceive(new Packet(dataPackage.mCMD, dataPackage.mData));
    }

    /**
     * 收到打印机返回的命令文本
     */
    default void onReadCommand(String command) {
        onError(command);
    }

    default void onConnectState(IDzPrinter.PrinterState state) {
        onStateChanged(state);
    }

    /**
     * 可以读取信号强度的数据通道
     */
    public static interface RSSI {
        boolean requestRssi(boolean isContinue);

        void onRemoteRssi(int rssi);
    }

    /**
     * 连接前需要设置地址的数据通道
     */
    public static interface NEEDADDRESS {
        void setAddress(String address);
    }
}
