package com.syrovia.usb;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import com.syrovia.common.DzApplication;
import com.syrovia.data.Packet;
import com.syrovia.data.PackageReader;

/**
 * USB批量数据读取类，由 {@link #start()} 开启异步读取线程，读取到的数据交由 {@link #onDataRead(byte[], int)} 处理。
 */
public abstract class UsbBulkReader {

    protected UsbDeviceConnection connection;
    protected final UsbEndpoint endpoint;
    private final Thread readThread;
    /**
     * Parser callbacks are forwarded to this reader's onText and onPacket. This class never feeds
     * data to the parser itself.
     */
    protected final PackageReader parser = new PackageReader() {
        @Override
        protected void onCommand(String command) {
            onText(command);
        }

        @Override
        protected void onPacket(Packet packet) {
            UsbBulkReader.this.onPacket(packet);
        }
    };

    public UsbBulkReader(UsbDeviceConnection connection, UsbEndpoint endpoint) {
        // NORM_PRIORITY + 3 is 8, which favors the read loop over normal threads.
        this(connection, endpoint, Thread.NORM_PRIORITY + 3);
    }

    public UsbBulkReader(UsbDeviceConnection connection, UsbEndpoint endpoint, int priority) {
        this.connection = connection;
        this.endpoint = endpoint;

        // 异步读取，读取 USB 通道批量数据
        readThread = new Thread() {
            @Override
            public void run() {
                try {
                    int packetLength = UsbBulkReader.this.endpoint.getMaxPacketSize();
                    if (packetLength <= 0) {
                        // Falls back to a 64-byte buffer when the endpoint reports no usable
                        // packet size.
                        packetLength = 64;
                    }
                    byte[] buffer = new byte[packetLength];
                    int length;
                    // The loop ends only when disconnect() clears the field; the field is not
                    // volatile, so the thread may see the change late.
                    while (UsbBulkReader.this.connection != null) {
                        // A 30 ms timeout lets the loop notice disconnect() regularly. A zero or
                        // negative result, meaning timeout or error, leads to a 1 ms sleep instead
                        // of a busy spin.
                        length = readBulk(buffer, 30);
                        if (0 < length) {
                            // The same buffer is reused on every pass, so onDataRead must consume
                            // or copy the bytes before it returns.
                            onDataRead(buffer, length);
                        } else {
                            DzApplication.sleepQuietly(1L);
                        }
                    }
                } catch (Throwable e) {
                    UsbLogger.log.info("readData() exception!");
                }
                // Runs whether the loop ended normally or by an exception, for example a null
                // connection after a race with disconnect().
                onReadStopped();
            }
        };
        readThread.setPriority(priority);
    }

    /**
     * Starts the read thread. Called once the subclass is constructed, so that onDataRead and the
     * other callbacks see the subclass's fields set.
     */
    public void start() {
        readThread.start();
    }

    /**
     * 停止数据读取，关闭数据读取线程。
     */
    public void disconnect() {
        connection = null;
    }

    /**
     * 从USB端点中读取批量数据 {@link UsbDeviceConnection#bulkTransfer(UsbEndpoint, byte[], int, int)}
     *
     * @param transferBuffer 存储读出数据的缓冲
     * @param transferTimeoutMillis 读操作超时时间
     *
     * @return 已读出有效数据的字节数
     */
    protected int readBulk(byte[] transferBuffer, int transferTimeoutMillis) {
        return connection.bulkTransfer(endpoint, transferBuffer, transferBuffer.length, transferTimeoutMillis);
    }

    /**
     * 读取到原始数据时被调用。
     *
     * @param data 读取到的原始数据
     * @param length 原始数据有效字节数
     */
    protected abstract void onDataRead(byte[] data, int length);

    /**
     * 接收到文本命令时被调用。
     *
     * @param cmd 接收到的命令文本
     */
    protected abstract void onText(String cmd);

    /**
     * 收到一个完整有效的数据报文时被调用
     *
     * @param data 收到的数据报文
     */
    protected abstract void onPacket(Packet data);

    /**
     * 停止接收数据，数据读取线程结束时被调用
     */
    protected abstract void onReadStopped();

    public void setParserListener(PackageReader.PackageListener parserListener) {
        parser.setListener(parserListener);
    }
}
