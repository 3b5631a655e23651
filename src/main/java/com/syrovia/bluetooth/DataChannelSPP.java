/*
 * Provides a DataChannel over a connected Bluetooth socket. Writes go straight to the socket's
 * output stream, and a SocketPackageReader thread reads the input stream and forwards packages,
 * commands and end of stream to this channel's own callbacks. The socket reference doubles as the
 * connection state and is cleared by disconnect.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothSocket;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzString;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;
import com.syrovia.socket.SocketPackageReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class DataChannelSPP implements DataChannel
{
    protected BluetoothSocket mBluetoothSocket;
    protected SocketPackageReader mInputReader;
    protected InputStream mInputStream;
    protected OutputStream mOutputStream;

    /**
     * The stream getters may throw IOException, which propagates before any reader thread exists.
     */
    public DataChannelSPP(BluetoothSocket socket) throws IOException
    {
        // 获取到两个通道
        mInputStream = socket.getInputStream();
        mOutputStream = socket.getOutputStream();

        // 建读线程
        mInputReader = new SocketPackageReader(mInputStream)
        {
            @Override
            protected void onReadPackage(DataPackage dataPackage)
            {
                // 数据包返回
                DataChannelSPP.this.onReadPackage(dataPackage);
            }

            @Override
            protected void onReadCommand(String command)
            {
                // 命令返回
                DataChannelSPP.this.onReadCommand(command);
            }

            @Override
            protected void onReadEnd()
            {
                // 报告连接断开
                DataChannelSPP.this.onConnectState(IDzPrinter.PrinterState.Disconnected);
            }
        };

        // The socket is stored before the reader starts, so isConnected is already true when the
        // first callback can fire.
        mBluetoothSocket = socket;
        mInputReader.start();
    }

    @Override
    public boolean isConnected()
    {
        // 是不是已连接
        return mBluetoothSocket != null;
    }

    @Override
    public String getAddress()
    {
        // 获取蓝牙设备的物理地址
        return mBluetoothSocket == null ? null : BluetoothUtils.getDeviceAddress(mBluetoothSocket.getRemoteDevice());
    }

    /**
     * Bit 0 of attributeFlags selects hardware flow control.
     */
    @Override
    public boolean isHardFlowControl(IDzPrinter2.PrinterParam printerParam)
    {
        // 是否使用硬件回传控制
        return (printerParam.attributeFlags & 1) != 0;
    }

    @Override
    public boolean isWriteFlowControl(IDzPrinter2.PrinterParam printerParam)
    {
        // 软件版本早于 20230704 时使用写入流控
        return DzString.compareToVersion(printerParam.softwareVersion, "20230704") < 0;
    }

    @Override
    public void setOnDataCallback(PackageReader.OnDataCallback onDataCallback)
    {
        // 设置数据回调
        mInputReader.setOnDataCallback(onDataCallback);
    }

    /**
     * Rejects a null buffer, a negative start, a non-positive count or a range past the buffer
     * end; for a 10-byte buffer, start 8 with count 3 fails.
     */
    @Override
    public boolean writeData(byte[] buffer, int start, int count, boolean writeFlowControl)
    {
        // 向打印机写入数据
        if (buffer == null || start < 0 || count <= 0 || start + count > buffer.length)
            return false;

        if (!isConnected())
            return false;

        try
        {
            // For a count of 45, this writes 20, 20 and then 5 bytes, flushing and pausing after
            // each piece.
            if (writeFlowControl)
            {
                // 按20字节分段写入，每段之后稍作等待
                while (count >= 20)
                {
                    mOutputStream.write(buffer, start, 20);
                    mOutputStream.flush();
                    DzApplication.sleepQuietly(5);
                    start += 20;
                    count -= 20;
                }

                if (count > 0)
                {
                    mOutputStream.write(buffer, start, count);
                    mOutputStream.flush();
                    DzApplication.sleepQuietly(5);
                }
            }
            else
            {
                mOutputStream.write(buffer, start, count);
                mOutputStream.flush();
            }
        }
        catch (Throwable t)
        {
            // Any Throwable from writing or sleeping reports false, and chunks written before it
            // may already have been sent.
            t.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public void disconnect()
    {
        // 断开连接
        if (isConnected())
        {
            // References are cleared, so later writes fail the isConnected check instead of
            // reaching the old stream.
            BluetoothUtils.closeSocket(mBluetoothSocket);
            mBluetoothSocket = null;
            mInputStream = null;
            mOutputStream = null;
            mInputReader = null;
        }
    }
}
