package com.syrovia.data;

import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;

/**
 * DataChannel，定义数据通道的接口
 */
public interface DataChannel {
    /**
     * 获取当前数据通道的名字
     */
    String getName();

    /**
     * 设置接收数据包的监听器
     */
    void setPackageListener(PackageReader.PackageListener packageListener);

    /**
     * 设置当前打印机的状态改变时通知的方法。
     */
    void onStateChanged(IDzPrinter.PrinterState state);

    /**
     * 检查是否支持指定的打印机参数
     */
    boolean supports(PrinterInfoProvider.PrinterParam paramid);

    /**
     * Has the same parameter type as supports. The two are kept as separate methods.
     */
    boolean isParamSupported(PrinterInfoProvider.PrinterParam paramid);

    /**
     * 关闭并且销毁当前的数据通道
     */
    void close();

    /**
     * 发送数据包
     */
    void writePacket(Packet packet);

    /**
     * 向打印机发送数据
     *
     * @param data   要发送的数据
     * @param offset 要发送的数据的开始地址
     * @param count  要发送的数据的字节数
     * @param sync   是否同步发送
     * @return 数据是否发送成功
     */
    boolean sendBytes(byte[] data, int offset, int count, boolean sync);

    /**
     * 向打印机发送命令
     *
     * @param data 要发送的命令
     */
    void sendCommand(String data);


    /**
     * Callback for packet writes. onResult gets told whether the package being reported is the
     * first one.
     */
    public static interface WriteCallback {
        boolean onResult(boolean isFirstPackage);

        void onWritten(int writeCount);
    }

    public static interface ProgressListener {
        void onProgress(int position, int count);
    }

    /**
     * Optional asynchronous write interface. getWriteStatus reports Full, Pending or Empty, so
     * callers can hold back further writeAsync calls.
     */
    public static interface ASYNC {
        enum WriteChannelStatus {
            Full, Pending, Empty
        }

        void writeAsync(byte[] data, boolean sync);

        WriteChannelStatus getWriteStatus();
    }
}
