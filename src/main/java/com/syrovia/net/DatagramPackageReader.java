/*
 * Turns raw UDP datagrams into parsed packages: each datagram from the DatagramReader thread is
 * fed whole to an internal PackageReader, whose packages and commands go to this class's abstract
 * callbacks.
 */
package com.syrovia.net;

import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;

import java.net.DatagramSocket;
import java.net.SocketAddress;

/**
 * 针对 UDP 的数据包读取处理
 */
public abstract class DatagramPackageReader extends DatagramReader {
    protected SocketAddress mDataAddress = null;
    protected final PackageReader mPackageReader = new PackageReader() {
        @Override
        protected void onReadPackage(DataPackage dataPackage) {
            DatagramPackageReader.this.onReadPackage(dataPackage);
        }

        @Override
        protected void onReadCommand(String command) {
            DatagramPackageReader.this.onReadCommand(command);
        }
    };

    public DatagramPackageReader(DatagramSocket InputStream) {
        super(InputStream);
    }

    public DatagramPackageReader(DatagramSocket InputStream, int threadPriority) {
        super(InputStream, threadPriority);
    }

    public void clearBuffer() {
        mPackageReader.clearBuffer();
    }

    public void setOnDataCallback(PackageReader.OnDataCallback onDataCallback) {
        mPackageReader.setOnDataCallback(onDataCallback);
    }

    @Override
    protected void onReadData(SocketAddress address, byte[] data, int datalen) {
        // The sender address is held only while this datagram is parsed, and the parser buffer is
        // cleared afterwards so an incomplete package never joins bytes from the next datagram.
        mDataAddress = address;
        mPackageReader.onReadData(data, datalen);
        clearBuffer();
        mDataAddress = null;
    }

    protected abstract void onReadPackage(DataPackage dataPackage);

    protected abstract void onReadCommand(String command);
}
