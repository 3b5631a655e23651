/*
 * Runs a dedicated thread that receives datagrams from one socket until a receive fails, passing
 * each to onReadData and then calling onReadEnd once.
 */
package com.syrovia.net;

import com.syrovia.common.DzLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * 提供原始的 UDP 块数据接收接口
 */
public abstract class DatagramReader {
    public final static DzLogger Log = DzLogger.getLogger("DzPrinter.DatagramReader");

    /**
     * 提供读取 socket 数据包的基本功能
     */
    protected final DatagramSocket mDatagramSocket;

    public DatagramReader(DatagramSocket socket) {
        this(socket, 8);
    }

    /**
     * 提供读取 datagram 数据包的基本功能
     * <p>
     * 数据接收失败表示工作已经结束
     */
    public DatagramReader(DatagramSocket socket, int threadPriority) {
        mDatagramSocket = socket;
        Thread mReadThread = new Thread() {
            @Override
            public void run() {
                try {
                    // One 1600-byte buffer and packet are reused for every receive, so onReadData
                    // must finish with the data before returning; longer datagrams are cut to the
                    // buffer size.
                    byte[] buffer = new byte[1600];
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    while (true) {
                        mDatagramSocket.receive(packet);
                        onReadData(packet.getSocketAddress(), packet.getData(), packet.getLength());
                    }
                } catch (IOException e) {
                    Log.info("read() exception!");
                    onReadEnd();
                }
            }
        };
        mReadThread.setPriority(threadPriority);
        mReadThread.start();
    }

    /**
     * 接收到套接字数据
     */
    protected abstract void onReadData(SocketAddress address, byte[] data, int datalen);

    /**
     * 触发读取数据结束及异常事件，通常表示 SOCKET 关闭
     */
    protected abstract void onReadEnd();
}
