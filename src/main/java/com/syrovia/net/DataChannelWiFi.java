/*
 * Carries printer data over a TCP socket and finds printers on the local Wi-Fi network by UDP
 * broadcast. connect opens the socket and starts a SocketPackageReader, which passes parsed
 * packages, commands and end of stream back to this channel; writeData sends on the same socket,
 * either in one write or in paced 20-byte chunks; disconnect closes everything and clears the
 * fields that isConnected tests. The nested Discovery keeps a connectivity receiver, a bound
 * DatagramSocket with its reader, and a repeating broadcast runnable, all swapped under its own
 * lock and driven by its Handler; each reply becomes a PrinterInfo passed to onDeviceDiscovery.
 */
package com.syrovia.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzInteger;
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

/**
 * 针对 SOCKET 的数据通道
 */
public abstract class DataChannelWiFi implements DataChannel, DataChannel.NEEDADDRESS {
    protected final Context mContext;

    public DataChannelWiFi(Context context) {
        // A null context is replaced by the application context, so callers may pass null.
        mContext = context != null ? context : DzApplication.getContext();
    }

    /**
     * isConnected looks only at mSocket; connect sets these four fields and disconnect clears them
     * together.
     */
    protected Socket mSocket;
    protected SocketPackageReader mInputReader;
    protected InputStream mInputStream;
    protected OutputStream mOutputStream;

    /**
     * Opens a blocking TCP connection and starts reading on it. Any Throwable, such as an unknown
     * host or a refused connection, is printed and gives false; on success the new socket, its
     * streams and the reader replace whatever the fields held.
     */
    public boolean connect(String address, int port) {
        try {
            Socket socket = new Socket(address, port);
            InputStream inputStream = socket.getInputStream();
            OutputStream outputStream = socket.getOutputStream();
            // End of the input stream is reported as a Disconnected printer state, but the fields
            // stay set until disconnect is called.
            mInputReader = new SocketPackageReader(inputStream) {
                @Override
                protected void onReadPackage(DataPackage dataPackage) {
                    DataChannelWiFi.this.onReadPackage(dataPackage);
                }

                @Override
                protected void onReadCommand(String command) {
                    DataChannelWiFi.this.onReadCommand(command);
                }

                @Override
                protected void onReadEnd() {
                    DataChannelWiFi.this.onConnectState(IDzPrinter.PrinterState.Disconnected);
                }
            };
            mSocket = socket;
            mInputStream = inputStream;
            mOutputStream = outputStream;
            mInputReader.start();
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void disconnect() {
        // Does nothing when not connected. Each close is tried on its own and its error ignored,
        // so a failing stream close still lets the socket close and the fields be cleared.
        if (isConnected()) {
            try {
                mInputStream.close();
            } catch (Throwable e1) {
            }
            try {
                mOutputStream.close();
            } catch (Throwable e1) {
            }
            try {
                mSocket.close();
            } catch (Throwable e1) {
            }
            mSocket = null;
            mInputStream = null;
            mOutputStream = null;
            mInputReader = null;
        }
    }

    @Override
    public boolean isConnected() {
        return mSocket != null;
    }

    @Override
    public boolean isHardFlowControl(IDzPrinter2.PrinterParam param) {
        return false;
    }

    @Override
    public boolean isWriteFlowControl(IDzPrinter2.PrinterParam param) {
        // Write flow control is requested only when DzString.compareToVersion ranks the printer's
        // softwareVersion below the version string here; equal or newer versions get false.
        if (DzString.compareToVersion(param.softwareVersion, "20230704") < 0) {
            return true;
        }

        return false;
    }

    @Override
    public void setOnDataCallback(PackageReader.OnDataCallback onDataCallback) {
        // Works only after a successful connect(); before that there is no reader and nothing is set.
        if (mInputReader != null)
            mInputReader.setOnDataCallback(onDataCallback);
    }

    /**
     * Returns false without writing for a null buffer, a negative offset, a count of zero or less,
     * a range past the buffer's end, or when not connected. A write failure is printed and returns
     * false, possibly after some chunks were already sent.
     */
    @Override
    public boolean writeData(byte[] buffer, int byteOffset, int byteCount, boolean discardable) {
        if (buffer == null || byteOffset < 0 || byteCount <= 0 || byteOffset + byteCount > buffer.length) {
            return false;
        }

        if (!isConnected()) {
            return false;
        }

        try {
            // Discardable data goes out in 20-byte writes, each flushed and followed by a 5 ms
            // pause; for byteCount 45 that is writes of 20, 20 and 5 bytes with about 15 ms of
            // sleeping.
            if (discardable) {
                byte[] readBuffer = new byte[20];
                while (byteCount >= 20) {
                    System.arraycopy(buffer, byteOffset, readBuffer, 0, 20);
                    mOutputStream.write(readBuffer);
                    mOutputStream.flush();
                    DzApplication.sleepQuietly(5);
                    byteOffset += 20;
                    byteCount -= 20;
                }

                // The remainder under 20 bytes is written with its exact length, so stale bytes
                // left in the scratch buffer from the previous chunk are not sent.
                if (byteCount > 0) {
                    System.arraycopy(buffer, byteOffset, readBuffer, 0, byteCount);
                    mOutputStream.write(readBuffer, 0, byteCount);
                    mOutputStream.flush();
                    DzApplication.sleepQuietly(5);
                }
            } else {
                mOutputStream.write(buffer, byteOffset, byteCount);
                mOutputStream.flush();
            }
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 通过 UDP 广播搜索局域网内的 WIFI 打印机
     */
    public static abstract class Discovery {
        /**
         * mContext and mHandler are fixed at construction; the receiver, socket, reader and repeat
         * runnable below are read and swapped under this object's lock.
         */
        protected final Context mContext;
        protected final Handler mHandler;

        public Discovery(Context context) {
            mContext = context != null ? context : DzApplication.getContext();
            // Handler() binds to the Looper of the constructing thread, so Discovery must be
            // created on a thread that has one; all delayed resends, restarts and state checks run
            // there.
            mHandler = new Handler();
        }

        /**
         * 是否支持打印机发现，与 WIFI 连接状态相关
         */
        public static boolean canDiscovery(Context context) {
            return DzNetUtil.getActiveWifiIpAddress(context) != null ? true : false;
        }

        /**
         * 是否支持打印机发现，与 WIFI 连接状态相关
         */
        public boolean canDiscovery() {
            return canDiscovery(mContext);
        }

        /**
         * 是否已经开启了打印机的发现
         */
        public boolean isRequested() {
            // Stays true after startDiscovery fails for lack of Wi-Fi, because the receiver
            // remains registered and a later network change can retry.
            synchronized (this) {
                return mStateReceiver != null;
            }
        }

        /**
         * 是否正在搜索打印机
         */
        public boolean isDiscovery() {
            synchronized (this) {
                return mSocket != null;
            }
        }

        protected NetworkStateReceiver mStateReceiver;
        protected DatagramSocket mSocket;
        protected DatagramPackageReader mInputReader;
        protected Runnable mRepeatRunnable;

        /**
         * 开始进行打印机搜索
         *
         * @return 是否开启搜索成功
         */
        public boolean startDiscovery() {
            // The receiver is taken out of the field first so the following stopDiscovery closes
            // only the socket side and leaves the receiver registered; it is put back below, or a
            // new one is registered if there was none.
            NetworkStateReceiver inputReceiver;
            synchronized (this) {
                inputReceiver = mStateReceiver;
                mStateReceiver = null;
            }
            stopDiscovery();
            synchronized (this) {
                if (inputReceiver == null) {
                    mStateReceiver = new NetworkStateReceiver();
                    IntentFilter mWifiEventFilter = new IntentFilter();
                    mWifiEventFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        mContext.registerReceiver(mStateReceiver, mWifiEventFilter, Context.RECEIVER_NOT_EXPORTED);
                    } else {
                        mContext.registerReceiver(mStateReceiver, mWifiEventFilter);
                    }
                } else {
                    mStateReceiver = inputReceiver;
                }
            }

            try {
                // Without an active Wi-Fi address no socket is opened and false is returned, while
                // the registered receiver can still start discovery after a connectivity change.
                String ifAddress = DzNetUtil.getActiveWifiIpAddress(mContext);
                if (ifAddress == null) {
                    return false;
                }

                InetAddress getAddress = InetAddress.getByName(ifAddress);
                // Port 0 lets the system choose a free port on the Wi-Fi interface address; that
                // port number goes into the request built below.
                DatagramSocket mDatagramSocket = new DatagramSocket(0, getAddress);
                int localPort = mDatagramSocket.getLocalPort();
                if (localPort <= 0 || localPort > 65535) {
                    mDatagramSocket.close();
                    return false;
                }

                byte[] ifdata = getAddress.getAddress();
                // Only a 4-byte IPv4 address fits the request layout; anything else closes the
                // socket and fails.
                if (ifdata == null || ifdata.length != 4) {
                    mDatagramSocket.close();
                    return false;
                }

                // The reader's receive thread starts in its constructor, before the fields below
                // are published.
                DatagramPackageReader inputReader = new DatagramPackageReader(mDatagramSocket) {
                    @Override
                    protected void onReadEnd() {
                        // If stopDiscovery closed the socket, mSocket is already null and nothing
                        // is posted; any other end of receiving posts a restart, checked again on
                        // the handler thread in case discovery was stopped meanwhile.
                        synchronized (Discovery.this) {
                            if (isDiscovery()) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isRequested() && isDiscovery()) {
                                            startDiscovery();
                                        }
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    protected void onReadPackage(DataPackage dataPackage) {
                        // Only command 0x5A with more than 8 data bytes is parsed: a type byte,
                        // one skipped byte, a 4-byte IP and a 2-byte port come first, and the type
                        // byte picks how the rest is read; unlisted types are ignored.
                        if (dataPackage.mCMD == 0x5A && dataPackage.getDataLen() > 8) {
                            DataPackage.Reader dataReader = dataPackage.getReader();

                            byte deviceType = dataReader.popByte();
                            dataReader.popByte();
                            byte[] deviceIP = dataReader.popByteArray(4);
                            short devicePort = dataReader.popShort();
                            switch (deviceType) {
                                case 0x78:
                                case (byte) 0xF1:
                                    // After 7 skipped bytes one UTF-8 string is split; its first
                                    // part becomes pcName and each later part its own PrinterInfo
                                    // with zero numeric fields. Parts [H, A, B] give two results,
                                    // A and B, both with pcName H; a single part gives none.
                                    dataReader.eatBytes(7);
                                    String deviceNames = dataReader.popString("UTF-8");
                                    String[] searchDeviceNames = DzString.split(deviceNames);
                                    if (searchDeviceNames != null && searchDeviceNames.length > 1) {
                                        String pcName = DzString.noNull(searchDeviceNames[0]).trim();
                                        for (int i = 1; i < searchDeviceNames.length; ++i) {
                                            String searchDeviceName = DzString.noNull(searchDeviceNames[i]).trim();
                                            onDeviceDiscovery(new PrinterInfo(deviceIP, devicePort, (byte) 0, (byte) 0, (short) 0, (short) 0, searchDeviceName, pcName));
                                        }
                                    }
                                    break;

                                case 1:
                                case 2:
                                case 0x71:
                                    // The model byte becomes PrinterInfo.deviceType, the value
                                    // read by popEBV is discarded, and pcName stays null.
                                    byte deviceLeft = dataReader.popByte();
                                    byte deviceModel = dataReader.popByte();
                                    dataReader.popEBV();
                                    short deviceDPI = dataReader.popShort();
                                    short deviceWidth = dataReader.popShort();
                                    String deviceName = dataReader.popString();
                                    onDeviceDiscovery(new PrinterInfo(deviceIP, devicePort, deviceLeft, deviceModel, deviceDPI, deviceWidth, deviceName, null));
                                    break;
                            }
                        }
                    }

                    @Override
                    protected void onReadCommand(String command) {
                    }
                };

                // A 9-byte body: three fixed leading bytes, the interface IPv4 address at offset 3
                // and the local port as a short at offset 7, wrapped in a command 0x5A package and
                // broadcast to port 15216.
                byte[] reqBuf = new byte[3 + 2 * 3];
                reqBuf[0] = 0x01;
                reqBuf[1] = 0x00;
                reqBuf[2] = 0x01;
                DataPackage.push(reqBuf, 3, ifdata, 0, 4);
                DataPackage.push(reqBuf, 7, (short) localPort);
                DataPackage dataPackage = new DataPackage((byte) 0x5A, reqBuf);

                byte[] datas = dataPackage.toBytes();
                final DatagramPacket mBroadcastPacket = new DatagramPacket(datas, datas.length, InetAddress.getByName("255.255.255.255"), 15216);

                synchronized (this) {
                    mSocket = mDatagramSocket;
                    mInputReader = inputReader;
                    mRepeatRunnable = new Runnable() {
                        // 每两次发送包会休息3s
                        int state = 0;

                        @Override
                        public void run() {
                            if (isDiscovery()) {
                                try {
                                    // A failed send is only printed and the schedule keeps
                                    // running; once mSocket is cleared the runnable stops
                                    // rescheduling itself.
                                    mSocket.send(mBroadcastPacket);
                                } catch (IOException e1) {
                                    e1.printStackTrace();
                                }
                                // With alternating 50 ms and 3000 ms delays, sends happen at about
                                // 0, 50, 3050, 3100 and 6100 ms.
                                if (state == 0) { // 下一个包快速发送
                                    state = 1;
                                    mHandler.postDelayed(this, 50);
                                } else { // 等3秒再发送
                                    state = 0;
                                    mHandler.postDelayed(this, 3000);
                                }
                            }
                        }
                    };
                }

                onDiscoveryStart(true);
                // The first broadcast is sent synchronously on the calling thread, after
                // onDiscoveryStart(true).
                mRepeatRunnable.run();
                return true;

            } catch (Throwable e) {
                e.printStackTrace();
                // stopDiscovery here also unregisters the restored receiver, so isRequested turns
                // false and no automatic retry follows.
                stopDiscovery();
            }
            return false;
        }

        /**
         * Removes the receiver and any pending state check, then, if a socket is open, detaches it
         * under the lock and closes it outside. Nulling mSocket before close keeps the reader's
         * onReadEnd from posting a restart; onDiscoveryStart(false) is reported only when a socket
         * was open.
         */
        public void stopDiscovery() {
            synchronized (this) {
                if (mStateReceiver != null) {
                    mContext.unregisterReceiver(mStateReceiver);
                    mStateReceiver = null;
                    if (mStateRunnable != null) {
                        mHandler.removeCallbacks(mStateRunnable);
                        mStateRunnable = null;
                    }
                }
            }

            if (isDiscovery()) {
                DatagramSocket mDatagramSocket;
                synchronized (this) {
                    mDatagramSocket = mSocket;
                    mSocket = null;
                    mHandler.removeCallbacks(mRepeatRunnable);
                    mInputReader = null;
                    mRepeatRunnable = null;
                }
                if (mDatagramSocket != null) {
                    try {
                        mDatagramSocket.close();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                onDiscoveryStart(false);
            }
        }

        /**
         * Non-null while a debounced state check is posted; cleared by the check itself or by
         * stopDiscovery.
         */
        protected Runnable mStateRunnable;

        /**
         * Collapses bursts of connectivity broadcasts into one check 200 ms after the first. The
         * check clears mStateRunnable under the lock, then starts discovery when requested with no
         * socket, or stops it when a socket is open without a request.
         */
        class NetworkStateReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                synchronized (Discovery.this) {
                    if (mStateRunnable == null) {
                        mStateRunnable = new Runnable() {
                            @Override
                            public void run() {
                                boolean isRequested = false;
                                boolean isDiscovery = false;
                                synchronized (Discovery.this) {
                                    mStateRunnable = null;
                                    isRequested = isRequested();
                                    isDiscovery = isDiscovery();
                                }

                                if (isRequested && !isDiscovery) {
                                    startDiscovery();
                                } else if (!isRequested && isDiscovery) {
                                    stopDiscovery();
                                }
                            }
                        };
                        mHandler.postDelayed(mStateRunnable, 200);
                    }
                }
            }
        }

        /**
         * 开始进行打印机搜索的回调
         *
         * @param start 是否已经成功开始搜索
         */
        public abstract void onDiscoveryStart(boolean start);

        /**
         * 发现了一台打印机的回调
         */
        public abstract void onDeviceDiscovery(PrinterInfo deviceInfo);

        /**
         * 打印机信息
         */
        public static class PrinterInfo {
            /**
             * For the multi-name reply format leftChannels, deviceType, deviceDPI and deviceWidth
             * are all 0.
             */
            public final String ipAddress;
            public final int ipPort;
            public final int leftChannels;
            public final int deviceType;
            public final String deviceName;
            public final int deviceDPI;
            public final int deviceWidth;
            public final String pcName;

            public PrinterInfo(String ipAddress, int ipPort, int leftChannels, int deviceType, int deviceDPI, int deviceWidth, String deviceName, String pcName) {
                this.ipAddress = ipAddress;
                this.ipPort = ipPort;
                this.leftChannels = leftChannels;
                this.deviceType = deviceType;
                this.deviceName = deviceName;
                this.deviceDPI = deviceDPI;
                this.deviceWidth = deviceWidth;
                this.pcName = pcName;
            }

            /**
             * Converts raw reply fields with DzString.toIpAddress and DzInteger.toInteger.
             */
            public PrinterInfo(byte[] ipAddress, short ipPort, byte leftChannels, byte deviceType, short deviceDPI, short deviceWidth, String deviceName, String pcName) {
                this(DzString.toIpAddress(ipAddress), DzInteger.toInteger(ipPort), DzInteger.toInteger(leftChannels), DzInteger.toInteger(deviceType), DzInteger.toInteger(deviceDPI), DzInteger.toInteger(deviceWidth), deviceName, pcName);
            }
        }
    }

    /**
     * connect takes its address as an argument and does not read this field.
     */
    protected String mDeviceAddress;

    @Override
    public String getAddress() {
        return mDeviceAddress;
    }

    @Override
    public void setAddress(String address) {
        mDeviceAddress = address;
    }
}
