package com.syrovia.data;

import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;

/**
 * DataChannel，定义数据通道的接口
 */
public interface DataChannel {
    /**
     * 获取当前数据通道连接的设备地址
     */
    String getAddress();

    /**
     * 设置接收数据包的监听器
     */
    void setPackageListener(PackageReader.PackageListener packageListener);

    /**
     * 当前打印机的状态改变时通知的方法。
     */
    void onStateChanged(IDzPrinter.PrinterState state);

    /**
     * 打印机是否自行控制流量（属性标志位 1），是则可以不受写入预算限制地发送
     */
    boolean hasAttributeFlag(PrinterInfoProvider.PrinterParam paramid);

    /**
     * 旧固件的打印机需要同步写入
     */
    boolean isOldFirmware(PrinterInfoProvider.PrinterParam paramid);

    /**
     * 关闭并且销毁当前的数据通道
     */
    void close();

    /**
     * 收到打印机返回的数据包
     */
    void onReceive(Packet packet);

    /**
     * 向打印机发送数据
     *
     * @param data   要发送的数据
     * @param offset 要发送的数据的开始地址
     * @param count  要发送的数据的字节数
     * @param sync   是否同步发送
     * @return 数据是否发送成功
     */
    boolean write(byte[] data, int offset, int count, boolean sync);

    /**
     * 数据通道出错时通知的方法
     *
     * @param data 出错信息
     */
    void onError(String data);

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

        WriteChannelStatus getWriteStatus();
    }
}
