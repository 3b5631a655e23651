/*
 * Runs a Bluetooth Low Energy link to a printer as a state machine. connect opens a GATT client,
 * and each GATT callback is posted back as an event into stateEvent. The handlers then move from
 * link setup through service discovery, Device Information reads, notification descriptor writes
 * and MTU negotiation to a connected state. Every callback compares its gatt with mBluetoothGatt,
 * so events from a closed or replaced connection are dropped. Outgoing data is sent in MTU-sized
 * chunks written without response, with a pause after each chunk and one more buffer allowed to
 * wait behind the current one. Incoming notification bytes go to a PackageReader, which exists
 * only in the connected state and is also what isConnected tests.
 */
package com.syrovia.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzInteger;
import com.syrovia.common.DzLogger;
import com.syrovia.common.DzString;
import com.syrovia.common.MiniFsm;
import com.syrovia.data.DataChannel;
import com.syrovia.data.DataPackage;
import com.syrovia.data.PackageReader;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.IDzPrinter2;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * BLE 蓝牙数据通道基类
 */
@SuppressWarnings("deprecation")
public abstract class DataChannelBLE extends MiniFsm implements DataChannel, DataChannel.ASYNC, DataChannel.RSSI {
    /**
     * Debug and verbose messages are guarded by level checks, so their strings are built only when
     * that level is enabled.
     */
    public static final DzLogger Log = DzLogger.getLogger("Printer.DataChannelBLE");

    /**
     * Passed to connectGatt. When the constructor gets null, the application context is used
     * instead.
     */
    protected final Context mContext;
    protected BluetoothDevice mBluetoothDevice;
    /**
     * Identifies the current connection for isCurrentGatt. connect sets it together with
     * mBluetoothDevice, and disconnect clears both, always under the object lock.
     */
    protected BluetoothGatt mBluetoothGatt;
    /**
     * Non-null only between entry and exit of ms_connected. isConnected and setOnDataCallback
     * depend on this.
     */
    protected PackageReader mPackageReader;

    public DataChannelBLE(Context context) {
        super("DzPrinter.DataChannelBLE");
        mContext = context != null ? context : DzApplication.getContext();
        // The machine starts in ms_disconnected, so the first connect has a known state to leave.
        changeState(ms_disconnected);
    }

    /**
     * Only a null or empty address is rejected here. Any other format check is left to
     * getRemoteDevice.
     */
    public boolean connect(String address) {
        if (DzString.isEmpty(address)) {
            return false;
        }
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        return connect(device);
    }

    /**
     * Returns true once the GATT connect attempt has started, not when the link is ready. Progress
     * is reported later through onConnectState as the states advance.
     */
    public boolean connect(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (!DzApplication.hasBluetoothLe()) {
            return false;
        }
        try {
            createHandler();
            // Closes any earlier GATT and resets the chosen characteristics, so the channel holds
            // at most one connection at a time.
            disconnect();
            // The state is entered before connectGatt. Its entry starts a 10 s timer, and the
            // channel disconnects if STATE_CONNECTED has not arrived by then.
            changeState(ms___connection_state);
            BluetoothGatt gatt;
            // autoConnect is false, so this is a direct attempt. On API 26 and later the overload
            // with a PHY mask asks for the LE 1M PHY.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                gatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback(), BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_1M_MASK);
            } else {
                gatt = device.connectGatt(mContext, false, new MyBluetoothGattCallback(), BluetoothDevice.TRANSPORT_LE);
            }
            // Without a GATT object there is nothing to wait for, so the machine goes straight
            // back to disconnected.
            if (gatt == null) {
                changeState(ms_disconnected);
                return false;
            }
            // Callbacks check isCurrentGatt, so events arriving before these fields are assigned
            // are dropped.
            synchronized (this) {
                mBluetoothDevice = device;
                mBluetoothGatt = gatt;
                // The previous device's negotiated values are reset. 23 is the default ATT MTU,
                // and 3 bytes go to the ATT header, which leaves a 20-byte payload.
                mRequestMTU = DefaultMTU;
                mPackageMTU = DefaultMTU - 3;
                mWriteWaitMS = DefaultWaitMS;
            }
            return true;

        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Leaves the stored info unchanged when the record cannot be parsed. A record that parses but
     * has no factory section sets the info to null and returns false.
     */
    public boolean setFactoryInfo(byte[] bytes) {
        BleScanRecord record = BleScanRecord.valueOf(bytes);
        if (record == null) {
            return false;
        } else {
            mDetongFactoryInfo = record.detongInfo;
            return mDetongFactoryInfo != null;
        }
    }

    /**
     * Also used with the Software Revision string read during setup. A string that does not parse
     * clears the info and returns false.
     */
    public boolean setFactoryInfo(String factoryInfo) {
        mDetongFactoryInfo = BleScanRecord.DetongFactoryInfo.valueOf(factoryInfo);
        return mDetongFactoryInfo != null;
    }

    /**
     * Does nothing when no GATT is open. The fields are cleared before close, so callbacks still
     * queued for the old gatt fail isCurrentGatt. Because connect calls this first, factory info
     * set before connect survives only when no earlier GATT was open.
     */
    @Override
    public void disconnect() {
        BluetoothGatt gatt = mBluetoothGatt;
        if (gatt != null) {
            synchronized (this) {
                mBluetoothDevice = null;
                mBluetoothGatt = null;

                mBluetoothGattService = null;
                mWriteCharacteristic = null;
                mNotifyCharacteristic = null;
                mDetongFactoryInfo = null;
            }
            try {
                gatt.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            changeState(ms_disconnected);
        }
    }

    /**
     * Reports readiness of the whole setup, not just a live GATT link: the reader exists only
     * after the machine has entered ms_connected.
     */
    @Override
    public boolean isConnected() {
        synchronized (this) {
            return mPackageReader != null;
        }
    }

    @Override
    public String getAddress() {
        // Read under the lock so it pairs with the device updates in connect and disconnect.
        synchronized (this) {
            return BluetoothUtils.getDeviceAddress(mBluetoothDevice);
        }
    }

    @Override
    public boolean isHardFlowControl(IDzPrinter2.PrinterParam printerParam) {
        // Bit 0 of attributeFlags alone decides hard flow control.
        return (printerParam.attributeFlags & 1) != 0;
    }

    @Override
    public boolean isWriteFlowControl(IDzPrinter2.PrinterParam printerParam) {
        // Write flow control applies when compareToVersion ranks the printer's software version
        // below "20230704". For example, "20230101" gives a negative result, which means true.
        return DzString.compareToVersion(printerParam.softwareVersion, "20230704") < 0;
    }

    @Override
    public void setOnDataCallback(PackageReader.OnDataCallback onDataCallback) {
        // Works only while connected; at other times there is no reader and nothing is set.
        synchronized (this) {
            if (mPackageReader != null)
                mPackageReader.setOnDataCallback(onDataCallback);
        }
    }

    @Override
    public WriteChannelStatus canWritePendingData() {
        // Two slots give three levels. With one write in progress and nothing queued, the result
        // is Pending; with both slots filled, it is Full.
        if (mWriteData == null) {
            return WriteChannelStatus.Empty;
        } else if (mWriteData2 == null) {
            return WriteChannelStatus.Pending;
        } else {
            return WriteChannelStatus.Full;
        }
    }

    @Override
    public boolean writeData(byte[] data, int offset, int count, boolean writeFlowControl) {
        // Bounds check. For example, offset 10 with count 5 on a 12-byte array gives 15 > 12, so
        // the call is rejected.
        if (data == null || offset < 0 || count <= 0) {
            return false;
        }
        if (offset + count > data.length) {
            return false;
        }
        if (!isConnected()) {
            return false;
        }
        // When a write is already running, the buffer waits in the second slot without raising an
        // event. The chunk loop picks it up once the current buffer finishes. A third buffer is
        // refused.
        if (mWriteData != null) {
            if (mWriteData2 != null) {
                return false;
            }
            mWriteData2 = data;
            mWriteOffset2 = offset;
            mWriteCount2 = count;
            mWriteFlowC2 = writeFlowControl;
            if (Log.isInfoEnabled())
                Log.info("DataChannelBLE.write(" + count + ") is pending successfully");
        } else {
            mWriteData = data;
            mWriteOffset = offset;
            mWriteCount = count;
            mWriteFlowC = writeFlowControl;
            // A zero result means no current state accepted the request, for example when not
            // idle. The slot is released so the next call can try again.
            if (treatEvent(WhatWriteDataRequest) == 0) {
                mWriteData = null;
                return false;
            }
            if (Log.isInfoEnabled())
                Log.info("DataChannelBLE.write(" + count + ") is submitted successfully");
        }
        return true;
    }

    @Override
    public boolean requestRssi(boolean isContinue) {
        if (!isConnected()) {
            return false;
        }
        // isContinue true starts periodic RSSI reads and false stops them. The result reports
        // whether the machine accepted the event.
        return treatEvent(WhatRemoteRssiRequest, isContinue ? 1 : 0) != 0;
    }

    /**
     * 转成可显示的UUID。即去掉 Bluetooth Base UUID
     */
    public static String toShownUuid(String uuid) {
        // For example, "0000ffe0-0000-1000-8000-00805f9b34fb" becomes "FFE0". Any other UUID is
        // returned uppercased but otherwise unchanged, and null or empty input is returned as is.
        if (DzString.isEmpty(uuid))
            return uuid;
        uuid = DzString.toUpperCase(uuid);
        if (uuid.startsWith("0000") && uuid.endsWith("-0000-1000-8000-00805F9B34FB")) {
            return DzString.substring(uuid, 4, 8);
        } else {
            return uuid;
        }
    }

    /**
     * 将可显示的UUID转成完整的UUID。即加上 Bluetooth Base UUID
     */
    public static String toFullUuid(String uuid) {
        // Only a 4-character short form is expanded, e.g. "2A24" becomes
        // "00002A24-0000-1000-8000-00805F9B34FB". Other lengths are returned unchanged, and case
        // is kept because UUID.fromString accepts either.
        if (DzString.isEmpty(uuid))
            return uuid;
        if (uuid.length() == 4) {
            return "0000" + uuid + "-0000-1000-8000-00805F9B34FB";
        } else {
            return uuid;
        }
    }

    /**
     * 得到指定特征值的字符串值
     */
    public static String getCharValue(BluetoothGatt gatt, String serviceUUID, String characteristicUUID) {
        // Returns only the value Android has already cached on the characteristic; it does not
        // issue a read. This is why setup reads 2A24 and 2A28 before callers use this. The result
        // is null when the service, the characteristic or the cached value is missing.
        if (gatt == null || DzString.isEmpty(serviceUUID) || DzString.isEmpty(characteristicUUID)) {
            return null;
        }
        BluetoothGattService gattService = gatt.getService(UUID.fromString(toFullUuid(serviceUUID)));
        if (gattService == null) {
            return null;
        }
        BluetoothGattCharacteristic gattCharacteristic = gattService.getCharacteristic(UUID.fromString(toFullUuid(characteristicUUID)));
        if (gattCharacteristic == null) {
            return null;
        }
        // Decodes the cached bytes as a string starting at offset 0.
        return gattCharacteristic.getStringValue(0);
    }

    /**
     * Returns the characteristics of a service worth scanning, or null to skip it. The range test
     * compares 4-character uppercase hex strings. Since both strings have equal length and ASCII
     * digits sort before A to F, string order matches numeric order: "180A" lies between "1800"
     * and "2AFF" and is skipped.
     */
    protected List<BluetoothGattCharacteristic> serviceFilter(BluetoothGattService service) {
        String shownUuid = toShownUuid(service.getUuid().toString());
        if (shownUuid.length() <= 4) {
            if (shownUuid.compareTo("1800") >= 0 && shownUuid.compareTo("2AFF") <= 0) {
                // 跳过 0x1800 ~ 0x2AFF 范围内的标准服务
                return null;
            } else if ("FFC0".equals(shownUuid)) {
                return null;
            }
        } else if ("E7810A71-73AE-499D-8C15-FAA9AEF0C3F2".equalsIgnoreCase(shownUuid)) {
            return null;
        }
        // A service with no characteristics is also skipped.
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        if (characteristics == null || characteristics.size() <= 0) {
            return null;
        }
        return characteristics;
    }

    /**
     * Works in two passes. First, the service whose UUID starts with the factory-suggested prefix
     * is tried, without the filter. Then every service that passes serviceFilter is scanned.
     * chooseCharacteristic fills only empty fields, so earlier picks win. Returns false for an
     * empty list, a closed GATT, or when no write or no notify characteristic was found.
     */
    protected boolean chooseService(List<BluetoothGattService> services) {
        if (services != null && services.size() > 0) {
            if (mBluetoothGatt == null)
                return false;

            // Runs at most once. The breaks skip the preferred pass when there is no suggestion,
            // or stop it after the first matching service.
            do {
                if (mDetongFactoryInfo == null || DzString.isEmpty(mDetongFactoryInfo.suggestedUUID)) {
                    break;
                }
                for (BluetoothGattService service : services) {
                    String uuid = service.getUuid().toString();
                    if (!DzString.startsWithIgnoreCase(uuid, mDetongFactoryInfo.suggestedUUID)) {
                        continue;
                    }
                    List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                    chooseCharacteristic(service, characteristics);
                    break;
                }
            } while (false);

            for (BluetoothGattService service : services) {
                // Checked before each service, so scanning stops as soon as both characteristics
                // are known, including right after the preferred pass.
                if (mWriteCharacteristic != null && mNotifyCharacteristic != null) {
                    return true;
                }

                List<BluetoothGattCharacteristic> characteristics = serviceFilter(service);
                if (characteristics == null) {
                    continue;
                }
                chooseCharacteristic(service, characteristics);
            }
            return mWriteCharacteristic != null && mNotifyCharacteristic != null;
        }
        return false;
    }

    /**
     * The write characteristic is the first one with WRITE or WRITE_NO_RESPONSE. Inside service
     * FFE0, though, only characteristic FFE1 is accepted. The notify characteristic is the first
     * with NOTIFY but without INDICATE. One characteristic can fill both roles. Fields already set
     * are never overwritten here.
     */
    protected void chooseCharacteristic(BluetoothGattService service, List<BluetoothGattCharacteristic> characteristics) {
        for (BluetoothGattCharacteristic characteristic : characteristics) {
            if (mWriteCharacteristic == null && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0 || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)) {
                if ("FFE0".equalsIgnoreCase(DataChannelBLE.toShownUuid(service.getUuid().toString()))) {
                    if ("FFE1".equalsIgnoreCase(DataChannelBLE.toShownUuid(characteristic.getUuid().toString()))) {
                        mWriteCharacteristic = characteristic;
                    }
                } else {
                    mWriteCharacteristic = characteristic;
                }
            }
            if (mNotifyCharacteristic == null && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)) {
                mNotifyCharacteristic = characteristic;
            }
        }
    }

    @Override
    public int stateEvent(int state, int what, int arg1, Object arg2) {
        // Each state's handler returns 1 when it consumed the event and 0 otherwise. States not
        // listed here always get 0.
        switch (state) {
            case ms_disconnected:
                return onState_disconnected(state, what, arg1, arg2);
            case ms_connecting:
                return onState_connecting(state, what, arg1, arg2);
            case ms___connection_state:
                return onState___connection_state(state, what, arg1, arg2);
            case ms___discovery_services:
                return onState___discovery_services(state, what, arg1, arg2);
            case ms___read_software_version:
                return onState___read_software_version(state, what, arg1, arg2);
            case ms___read_model_number:
                return onState___read_model_number(state, what, arg1, arg2);
            case ms___write_descriptor:
                return onState___write_descriptor(state, what, arg1, arg2);
            case ms___request_mtu:
                return onState___request_mtu(state, what, arg1, arg2);
            case ms_connected:
                return onState_connected(state, what, arg1, arg2);
            case ms___idle:
                return onState___idle(state, what, arg1, arg2);
            case ms_____remote_rssi:
                return onState_____remote_rssi(state, what, arg1, arg2);
            case ms___write_data:
                return onState___write_data(state, what, arg1, arg2);
            case ms_____write_data:
                return onState_____write_data(state, what, arg1, arg2);
            case ms_____write_wait:
                return onState_____write_wait(state, what, arg1, arg2);
        }
        return 0;
    }

    /**
     * Candidates are tried from the largest down. Each index pairs an ATT MTU with the pause after
     * each chunk: index 0 requests 183 and waits 15 ms, and the last entry, 23, waits 5 ms.
     */
    protected static final int[] RequestMTUs = {183, 153, 123, 63, 23};
    protected static final int[] WriteWaitMSs = {15, 15, 15, 15, 5};

    /**
     * Reports Connecting on entry and starts timer 3 for 10000 ms. If that timer fires here, the
     * channel disconnects. Connection state changes are not consumed by this handler, which
     * returns 0 for them.
     */
    protected int onState_connecting(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                onConnectState(IDzPrinter.PrinterState.Connecting);
                startTick3(10000);
                break;
            case EVENT_EXIT: // 退出状态
                stopTick3();
                break;
            case EVENT_TICK3: // 定时器3超时
                disconnect();
                return 1;
            case WhatConnectionStateChange:
                break;
        }
        return 0;
    }

    /**
     * Callbacks run this check twice: once on the Bluetooth thread before posting, and again in
     * the posted runnable, because connect or disconnect may have swapped the GATT in between.
     */
    protected boolean isCurrentGatt(BluetoothGatt gatt) {
        synchronized (this) {
            return gatt == mBluetoothGatt;
        }
    }

    /**
     * Called with isError true when the connection callback reports a non-success status, and with
     * false for a normal STATE_DISCONNECTED.
     */
    protected void onDisconnected(boolean isError) {
        onConnectState(IDzPrinter.PrinterState.Disconnected);
    }

    protected int onState_disconnected(int state, int what, int arg1, Object arg2) {
        return 0;
    }

    protected BluetoothGattService mBluetoothGattService;
    /**
     * Filled by chooseCharacteristic during setup and cleared by disconnect. Both must be non-null
     * before setup can go on.
     */
    protected BluetoothGattCharacteristic mWriteCharacteristic;
    protected BluetoothGattCharacteristic mNotifyCharacteristic;

    /**
     * Descriptors still to be written, with the Client Characteristic Configuration descriptor
     * first. The list exists only while in ms___write_descriptor.
     */
    protected List<BluetoothGattDescriptor> mNotifyDescriptors;

    /**
     * Timer 0 allows 10 s for the link. On STATE_CONNECTED, high connection priority is requested
     * and any failure there is ignored. Service discovery then starts, and the channel disconnects
     * if discovery cannot be started. Other new states are consumed without action here.
     */
    protected int onState___connection_state(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                startTick0(10000);
                break;
            case EVENT_EXIT: // 退出状态
                stopTick0();
                break;
            case EVENT_TICK0: // 定时器0超时
                disconnect();
                return 1;
            case WhatConnectionStateChange:
                if (arg1 == BluetoothProfile.STATE_CONNECTED) {
                    try {
                        mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        if (mBluetoothGatt.discoverServices()) {
                            changeState(ms___discovery_services);
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    disconnect();
                }
                return 1;
        }
        return 0;
    }

    /**
     * Connected2 is reported once the link is up, before services are known. A discovery status
     * other than GATT_SUCCESS, or 10 s without a result, disconnects.
     */
    protected int onState___discovery_services(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                onConnectState(IDzPrinter.PrinterState.Connected2);
                startTick0(10000);
                break;
            case EVENT_EXIT: // 退出状态
                stopTick0();
                break;
            case EVENT_TICK0: // 定时器0超时
                disconnect();
                return 1;
            case WhatServicesDiscovered:
                if (arg1 == BluetoothGatt.GATT_SUCCESS) {
                    changeState(ms___read_model_number);
                } else {
                    disconnect();
                }
                return 1;
        }
        return 0;
    }

    /**
     * Optional read of Device Information (180A) Model Number (2A24), which prepareRequestMTUs
     * later takes from the cache. When either is missing, this step is skipped. Any read result,
     * whatever its status, moves on, and a read that never answers is dropped after 1 s.
     */
    protected int onState___read_model_number(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(toFullUuid("180A")));
                if (gattService == null) {
                    changeState(ms___read_software_version);
                    return 1;
                } else {
                    BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(toFullUuid("2A24")));
                    if (characteristic == null) {
                        changeState(ms___read_software_version);
                        return 1;
                    } else {
                        mBluetoothGatt.readCharacteristic(characteristic);
                        startTick0(1000);
                    }
                }
                break;
            case EVENT_TICK0: // 定时器0超时
                changeState(ms___read_software_version);
                return 1;
            case EVENT_EXIT: // 退出状态
                stopTick0();
                break;
            case WhatCharacteristicRead:
                changeState(ms___read_software_version);
                return 1;
        }
        return 0;
    }

    /**
     * Same pattern for Software Revision (2A28), whose cached string may become factory info in
     * the next state. A missing service or characteristic, any read result, or a 1 s timeout all
     * lead on to descriptor writing.
     */
    protected int onState___read_software_version(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(toFullUuid("180A")));
                if (gattService == null) {
                    changeState(ms___write_descriptor);
                    return 1;
                } else {
                    BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(UUID.fromString(toFullUuid("2A28")));
                    if (characteristic == null) {
                        changeState(ms___write_descriptor);
                        return 1;
                    } else {
                        mBluetoothGatt.readCharacteristic(characteristic);
                        startTick0(1000);
                    }
                }
                break;
            case EVENT_TICK0: // 定时器0超时
                changeState(ms___write_descriptor);
                return 1;
            case EVENT_EXIT: // 退出状态
                stopTick0();
                break;
            case WhatCharacteristicRead:
                changeState(ms___write_descriptor);
                return 1;
        }
        return 0;
    }

    /**
     * Comes from the scan record or from the Software Revision string. It supplies the preferred
     * service prefix and the MTU and wait hints.
     */
    protected BleScanRecord.DetongFactoryInfo mDetongFactoryInfo;

    /**
     * On entry, picks the characteristics (disconnecting if none fit), turns on local notification
     * and queues the descriptors. After that, each descriptor-write callback or timer 1 tick
     * writes the next one. Write status is ignored, and a descriptor whose write cannot start is
     * dropped after a 10 ms retry tick. Once the queue is empty, MTU negotiation follows.
     */
    protected int onState___write_descriptor(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                if (mDetongFactoryInfo == null) {
                    // Scan-record factory info takes priority. Only without it is the cached
                    // Software Revision string parsed.
                    setFactoryInfo(getCharValue(mBluetoothGatt, "180A", "2A28"));
                }
                if (!chooseService(mBluetoothGatt.getServices())) {
                    disconnect();
                    return 1;
                }
                // This only registers locally for notifications. The peripheral starts sending
                // them after the configuration descriptor write below.
                mBluetoothGatt.setCharacteristicNotification(mNotifyCharacteristic, true);

                // 先写 Client Characteristic Configuration 描述符，再写其余描述符
                List<BluetoothGattDescriptor> hasUcc = new ArrayList<>();
                mNotifyDescriptors = new ArrayList<>();
                List<BluetoothGattDescriptor> descriptors = mNotifyCharacteristic.getDescriptors();
                BluetoothGattDescriptor descriptor = mNotifyCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIGURATION);
                if (descriptor != null) {
                    mNotifyDescriptors.add(descriptor);
                    hasUcc.addAll(descriptors);
                    hasUcc.remove(descriptor);
                } else {
                    hasUcc.addAll(descriptors);
                }
                mNotifyDescriptors.addAll(hasUcc);
                startTick0(3000);
                // The first write starts 10 ms after entry, on a timer tick instead of inside the
                // entry handling.
                startTick1(10);
                break;
            case EVENT_EXIT: // 退出状态
                mNotifyDescriptors = null;
                stopTick0();
                stopTick1();
                break;
            case EVENT_TICK0: // 定时器0超时
                disconnect();
                return 1;
            case WhatDescriptorWrite:
            case EVENT_TICK1: // 定时器1超时
                if (mNotifyDescriptors != null && !mNotifyDescriptors.isEmpty()) {
                    descriptor = mNotifyDescriptors.get(0);
                    mNotifyDescriptors.remove(0);
                    try {
                        // Every descriptor, not only the configuration one, gets
                        // ENABLE_NOTIFICATION_VALUE. Timer 0 restarts for each write, so the 3 s
                        // limit applies per descriptor.
                        if (descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE) && mBluetoothGatt.writeDescriptor(descriptor)) {
                            startTick0(3000);
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    startTick1(10);
                } else if (tryRequestMtu()) {
                    changeState(ms___request_mtu);
                } else {
                    changeState(ms_____sleep);
                }
                return 1;
        }
        return 0;
    }

    /**
     * In this class the result is always true, so MTU negotiation always runs. A subclass
     * returning false goes straight to ms_____sleep.
     */
    protected boolean tryRequestMtu() {
        return true;
    }

    /**
     * Chooses the MTU and wait lists and returns the starting index. Factory info wins: a
     * suggestedMtuA of 244 gives 247, 183, 63, 23, with suggestedWaitA only for the first. On a
     * LeMobile device the defaults start at index 3 (63). Otherwise the cached model number can
     * replace the defaults.
     */
    protected int prepareRequestMTUs() {
        BleScanRecord.DetongFactoryInfo info = mDetongFactoryInfo;
        if (info != null && info.suggestedMtuA > 0) {
            mRequestMTUs = new int[]{info.suggestedMtuA + 3, 183, 63, 23};
            mWriteWaitMSs = new int[]{info.suggestedWaitA, 0, 0, 0};
            return 0;
        }
        mRequestMTUs = RequestMTUs;
        mWriteWaitMSs = WriteWaitMSs;
        if (DzString.equalsIgnoreCase(Build.MANUFACTURER, "LeMobile")) {
            // 从列表中较小的 MTU 开始请求
            return 3;
        }
        String modelNumber = getCharValue(mBluetoothGatt, "180A", "2A24");
        if (!DzString.isEmpty(modelNumber)) {
            // Only the text after the last '-' counts. For example, "XX-DF5" becomes "DF5".
            int index = modelNumber.lastIndexOf('-');
            if (index >= 0)
                modelNumber = modelNumber.substring(index + 1);
            if ("MT_DF1".equalsIgnoreCase(modelNumber)) {
                mRequestMTUs = new int[]{123, 63, 23};
                mWriteWaitMSs = new int[]{10, 7, 4};
            } else if (DzString.startsWithIgnoreCase(modelNumber, "DF")) {
                // The digits after "DF" are used as bits. 5 has both bits 0x04 and 0x01 set, so it
                // selects the 503 list. 6 (0x04 without 0x01) selects 243. 3 selects 123 through
                // bit 0x02. A suffix that parses to 0 leaves the defaults.
                int mtuType = DzInteger.parse(modelNumber.substring(2), 0);
                if ((mtuType & 0x05) == 0x05) {
                    mRequestMTUs = new int[]{503, 243, 183, 63, 23};
                    mWriteWaitMSs = new int[]{0, 0, 0, 0, 0};
                } else if ((mtuType & 0x04) != 0) {
                    mRequestMTUs = new int[]{243, 63, 23};
                    mWriteWaitMSs = new int[]{1, 0, 0};
                } else if ((mtuType & 0x02) != 0) {
                    mRequestMTUs = new int[]{123, 63, 23};
                    mWriteWaitMSs = new int[]{6, 4, 0};
                } else if ((mtuType & 0x01) != 0) {
                    mRequestMTUs = new int[]{183, 63, 23};
                    mWriteWaitMSs = new int[]{10, 7, 4};
                }
            }
        }
        return 0;
    }

    /**
     * mFlag indexes the current candidate. Timer 1 sends requestMtu and timer 0 gives it 3 s. A
     * success event ends negotiation. A failure or timeout moves to the next index, and running
     * off the end, or a request that cannot be sent, ends it too. For example, with the defaults,
     * if 183 times out and 153 succeeds, the exit sets the wait to 15 ms.
     */
    protected int onState___request_mtu(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                mFlag = prepareRequestMTUs();
                startTick1(1);
                break;
            case EVENT_EXIT: // 退出状态
                // The wait comes from the index reached. When every candidate failed, mFlag equals
                // the list length, e.g. 5 for the defaults, and DefaultWaitMS is used.
                mWriteWaitMS = mFlag < mWriteWaitMSs.length ? mWriteWaitMSs[mFlag] : DefaultWaitMS;

                mRequestMTUs = null;
                mWriteWaitMSs = null;
                stopTick0();
                stopTick1();
                break;
            case EVENT_TICK0: // 定时器0超时，尝试下一个 MTU
            case WhatMtuChanged:
                // arg1 is 0 only for a successful MTU change, per the posting in onMtuChanged.
                if (what == WhatMtuChanged && arg1 == 0) {
                    changeState(ms_____sleep);
                } else if (++mFlag < mRequestMTUs.length) {
                    startTick1(1);
                } else {
                    changeState(ms_____sleep);
                }
                return 1;
            case EVENT_TICK1: // 定时器1超时
                try {
                    mRequestMTU = mRequestMTUs[mFlag];
                    if (mBluetoothGatt.requestMtu(mRequestMTU)) {
                        startTick0(3000);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                changeState(ms_____sleep);
                return 1;
        }
        return 0;
    }

    /**
     * Entry creates the reader, which is what isConnected reports, and then announces Connected.
     * Exit removes it. Notification bytes in between are fed to the reader, which hands parsed
     * packages and commands to onReadPackage and onReadCommand.
     */
    protected int onState_connected(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                synchronized (this) {
                    mPackageReader = new PackageReader() {
                        @Override
                        protected void onReadPackage(DataPackage dataPackage) {
                            DataChannelBLE.this.onReadPackage(dataPackage);
                        }

                        @Override
                        protected void onReadCommand(String command) {
                            DataChannelBLE.this.onReadCommand(command);
                        }
                    };
                }
                onConnectState(IDzPrinter.PrinterState.Connected);
                break;
            case EVENT_EXIT: // 退出状态
                synchronized (this) {
                    mPackageReader = null;
                }
                break;
            case WhatCharacteristicChanged:
                mPackageReader.onReadData((byte[]) arg2);
                return 1;
        }
        return 0;
    }

    /**
     * A write request starts the chunk loop. An RSSI request with a nonzero argument starts
     * polling, and a zero argument is consumed without effect.
     */
    protected int onState___idle(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case WhatWriteDataRequest:
                changeState(ms_____write_data);
                return 1;
            case WhatRemoteRssiRequest:
                if (arg1 != 0)
                    changeState(ms_____remote_rssi);
                return 1;
        }
        return 0;
    }

    /**
     * The first RSSI read runs 10 ms after entry, and each result schedules the next read 300 ms
     * later. When readRemoteRssi cannot start, the next try waits 3 s. A stop request returns to
     * ms_____sleep.
     */
    protected int onState_____remote_rssi(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                startTick0(10);
                break;
            case EVENT_EXIT: // 退出状态
                stopTick0();
                break;
            case WhatRemoteRssiRequest:
                if (arg1 == 0) {
                    changeState(ms_____sleep);
                }
                break;
            case EVENT_TICK0: // 定时器0超时
                try {
                    if (mBluetoothGatt.readRemoteRssi())
                        return 1;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                startTick0(3000);
                return 1;
            case WhatReadRemoteRssi:
                // arg1 carries the GATT status and arg2 the RSSI. Only a successful read with a
                // negative value is reported; a value of 0 or more is dropped.
                if (arg1 == 0 && arg2 instanceof Integer) {
                    int rssi = (Integer) arg2;
                    if (rssi < 0)
                        onRemoteRssi(rssi);
                }
                startTick0(300);
                return 1;
        }
        return 0;
    }

    /**
     * The buffer currently being sent. A non-null mWriteData means a write is in progress. Offset
     * and count move forward by each chunk sent.
     */
    protected byte[] mWriteData;
    protected int mWriteOffset;
    protected int mWriteCount;
    protected boolean mWriteFlowC;

    /**
     * The single queued buffer, promoted into the first slot when the current one completes.
     */
    protected byte[] mWriteData2;
    protected int mWriteOffset2;
    protected int mWriteCount2;
    protected boolean mWriteFlowC2;

    /**
     * Entry logs the byte at offset + 1 as the command and starts timer 3 for 3000 + 3 × count ms,
     * e.g. 6000 ms for 1000 bytes. That timeout, or a write callback with a nonzero status during
     * a write, fails the write. Exit clears both slots, including any queued buffer.
     */
    protected int onState___write_data(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                if (Log.isDebugEnabled())
                    Log.debug("mBluetoothGatt.writeCharacteristic() start " + mWriteCount + (mWriteCount >= 2 ? ", command " + DzInteger.toHexString(mWriteData[mWriteOffset + 1]) : ""));
                startTick3(3000 + 3 * mWriteCount);
                break;
            case EVENT_EXIT: // 退出状态
                if (Log.isDebugEnabled())
                    Log.debug("mBluetoothGatt.writeCharacteristic() finished.");
                mWriteData = null;
                mWriteData2 = null;
                stopTick3();
                break;
            case EVENT_TICK3: // 定时器3超时
                writeFinished(false);
                return 1;
            case WhatCharacteristicWrite:
                if (mWriteData != null && arg1 != 0) {
                    writeFinished(false);
                }
                return 1;
        }
        return 0;
    }

    /**
     * Timer 0 armed at 0 runs each chunk step from a tick. For example, with mPackageMTU 180, 500
     * bytes go out as 180, 180 and 140. With flow control the cap is 20, giving 25 chunks. At
     * count 0 the write succeeds, and then the queued buffer starts or the machine goes to
     * ms_____sleep.
     */
    protected int onState_____write_data(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                startTick0(0);
                break;
            case EVENT_EXIT: // 退出状态
                stopTick0();
                break;
            case EVENT_TICK0: // 定时器0超时
                if (mWriteCount <= 0) {
                    // Clears mWriteData before the second slot is promoted, so the result reported
                    // belongs to the finished buffer.
                    writeFinished(true);
                    if (mWriteData2 != null) {
                        mWriteData = mWriteData2;
                        mWriteOffset = mWriteOffset2;
                        mWriteCount = mWriteCount2;
                        mWriteFlowC = mWriteFlowC2;
                        mWriteData2 = null;
                        if (Log.isInfoEnabled())
                            Log.info("DataChannelBLE.write(" + mWriteCount + ") for pending data");
                        startTick0(0);
                    } else {
                        changeState(ms_____sleep);
                    }
                    return 1;
                }
                try {
                    int count = Math.min(mWriteCount, mPackageMTU);
                    if (mWriteFlowC && count > 20) {
                        count = 20;
                    }
                    // 把指定的范围的内容抽取出来，生成数据包
                    byte[] data = DzArrays.copyOfRangeBytes(mWriteData, mWriteOffset, mWriteOffset + count);

                    if (Log.isDebugEnabled())
                        Log.debug("mBluetoothGatt.writeCharacteristic() count = " + count);
                    // The write type is set again for every chunk because the characteristic
                    // object is shared with any other user of the same GATT.
                    mWriteCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    if (mWriteCharacteristic.setValue(data) && mBluetoothGatt.writeCharacteristic(mWriteCharacteristic)) {
                        // Offset and count move forward only once the write has been accepted. A
                        // rejected write fails the whole buffer.
                        mWriteOffset += count;
                        mWriteCount -= count;
                        changeState(ms_____write_wait);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                writeFinished(false);
                return 1;
        }
        return 0;
    }

    /**
     * Timer 0 waits 2000 + 3 × mPackageMTU ms for the write callback, e.g. 2060 ms at 20 bytes,
     * and moves to the next chunk anyway if it never comes. A successful callback instead restarts
     * the timer with the pause, which under flow control is at least 5 ms. A nonzero status is not
     * handled here.
     */
    protected int onState_____write_wait(int state, int what, int arg1, Object arg2) {
        switch (what) {
            case EVENT_ENTRY: // 进入状态
                startTick0(2000 + 3 * mPackageMTU);
                break;
            case EVENT_EXIT: // 退出状态
                stopTick0();
                break;
            case WhatCharacteristicWrite:
                if (mWriteData != null && arg1 == 0) {
                    if (mWriteFlowC) {
                        startTick0(Math.max(DefaultWaitMS, mWriteWaitMS));
                    } else {
                        startTick0(mWriteWaitMS);
                    }
                }
                break;
            case EVENT_TICK0: // 定时器0超时
                changeState(ms_____write_data);
                return 1;
        }
        return 0;
    }

    /**
     * The slot is cleared first, so a later write callback sees no write in progress.
     * onWriteResult is posted, so it runs after the current event finishes. A failure also ends
     * the write states; after a success, the chunk loop decides what comes next.
     */
    protected void writeFinished(final boolean isSuccess) {
        final byte[] data = mWriteData;
        mWriteData = null;

        if (isSuccess) {
            Log.info("DataChannelBLE.writeFinished() success.");
        } else {
            Log.warn("DataChannelBLE.writeFinished() failed.");
        }

        postRunnable(new Runnable() {
            @Override
            public void run() {
                onWriteResult(data, isSuccess);
            }
        });

        if (!isSuccess) {
            changeState(ms_____sleep);
        }
    }

    /**
     * Exists only during ms___request_mtu. mRequestMTU keeps the last value requested, which
     * onMtuChanged uses to bound the payload.
     */
    protected int[] mRequestMTUs;
    protected int mRequestMTU = DefaultMTU;
    /**
     * The most bytes sent in one characteristic write: the ATT MTU minus 3.
     */
    protected int mPackageMTU = DefaultMTU - 3;
    protected int[] mWriteWaitMSs;
    /**
     * Pause in ms after each confirmed chunk, chosen when MTU negotiation ends.
     */
    protected int mWriteWaitMS = DefaultWaitMS;

    /**
     * Runs on a Bluetooth binder thread. Each method drops events from a stale gatt, then posts
     * the work to the machine's thread and checks the gatt again there, so treatEvent is called
     * only from the posted runnables.
     */
    protected class MyBluetoothGattCallback extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (!isCurrentGatt(gatt))
                return;
            if (Log.isDebugEnabled())
                Log.debug("MyBluetoothGattCallback.onConnectionStateChange(" + gatt.getDevice() + ", " + status + ", " + newState + ")");
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            treatEvent(WhatConnectionStateChange, newState);
                            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                                onDisconnected(false);
                            }
                        } else {
                            onDisconnected(true);
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (!isCurrentGatt(gatt))
                return;
            if (Log.isDebugEnabled()) {
                Log.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getDevice() + ", " + status + ")");
                Log.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getServices() + ", " + status + ")");
            }
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(WhatServicesDiscovered, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (!isCurrentGatt(gatt))
                return;
            if (Log.isDebugEnabled()) {
                Log.debug("MyBluetoothGattCallback.onCharacteristicRead(" + gatt.getDevice() + ", " + status + ")");
            }
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(WhatCharacteristicRead, status);
                    }
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (!isCurrentGatt(gatt))
                return;
            if (Log.isDebugEnabled()) {
                Log.debug("MyBluetoothGattCallback.onDescriptorWrite(" + gatt.getDevice() + ", " + status + ")");
            }
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(WhatDescriptorWrite, status);
                    }
                }
            });
        }

        @Override
        public void onMtuChanged(final BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (!isCurrentGatt(gatt))
                return;
            if (Log.isDebugEnabled()) {
                Log.debug("MyBluetoothGattCallback.onMtuChanged(" + gatt.getDevice() + ", " + mtu + ", " + status + ")");
            }
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        if (status == BluetoothGatt.GATT_SUCCESS) {
                            // The payload is bounded by both sides. For example, requesting 183
                            // when the device reports 247 gives 180.
                            mPackageMTU = Math.min(mtu, mRequestMTU) - 3;
                            if (Log.isDebugEnabled())
                                Log.debug("MyBluetoothGattCallback mPackageMTU is changed to " + mPackageMTU);
                            // A zero arg1 marks success, and the MTU goes along as arg2. A failure
                            // is sent as GATT_FAILURE so the request state moves to the next
                            // candidate.
                            treatEvent(WhatMtuChanged, 0, mtu);
                        } else {
                            treatEvent(WhatMtuChanged, BluetoothGatt.GATT_FAILURE, mtu);
                        }
                    }
                }
            });
        }

        @Override
        public void onReadRemoteRssi(final BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (!isCurrentGatt(gatt))
                return;
            if (Log.isDebugEnabled()) {
                Log.debug("MyBluetoothGattCallback.onReadRemoteRssi(" + gatt.getDevice() + ", " + rssi + ", " + status + ")");
            }
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        // The status becomes arg1 and the rssi is boxed into arg2 for
                        // onState_____remote_rssi.
                        treatEvent(WhatReadRemoteRssi, status, rssi);
                    }
                }
            });
        }

        /**
         * Write <i>no response</i>
         */
        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            // Called once per chunk. The status becomes arg1, and the write states treat 0 as
            // success.
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (!isCurrentGatt(gatt))
                return;
            if (Log.isVerboseEnabled())
                Log.verbose("MyBluetoothGattCallback.onCharacteristicWrite(" + gatt.getDevice() + ", " + status + ")");
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(WhatCharacteristicWrite, status);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (!isCurrentGatt(gatt))
                return;
            // The bytes are taken here, before posting. Empty notifications are dropped and never
            // reach the reader.
            final byte[] data = characteristic.getValue();
            if (data == null || data.length <= 0)
                return;
            if (Log.isVerboseEnabled())
                Log.verbose("MyBluetoothGattCallback.onCharacteristicChanged(" + gatt.getDevice() + ", " + data.length + ")");
            postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (isCurrentGatt(gatt)) {
                        treatEvent(WhatCharacteristicChanged, 0, data);
                    }
                }
            });
        }
    }

    /** 断开连接的状态 */
    protected static final int ms_disconnected = 16777216;
    /** 连接中的状态 */
    protected static final int ms_connecting = 268435456;
    /**
     * Waiting for the GATT link after connectGatt.
     */
    protected static final int ms___connection_state = 269484032;
    /** 连接就绪的状态 */
    protected static final int ms_connected = 536870912;
    /** 扫描服务列表 */
    protected static final int ms___discovery_services = 270532608;
    /**
     * Reading the optional Model Number and then the Software Revision before the characteristics
     * are chosen.
     */
    protected static final int ms___read_model_number = 270598144;
    protected static final int ms___read_software_version = 270663680;
    /** 设置服务 Notification */
    protected static final int ms___write_descriptor = 271581184;
    /**
     * Trying MTU candidates in order.
     */
    protected static final int ms___request_mtu = 272629760;
    /**
     * Accepts write and RSSI requests once setup has finished.
     */
    protected static final int ms___idle = 537919488;
    /**
     * Target after setup, after a finished or failed write, and after RSSI polling stops.
     * stateEvent has no handler for it.
     */
    protected static final int ms_____sleep = 537919744;
    /**
     * Polling RSSI, from a nonzero requestRssi.
     */
    protected static final int ms_____remote_rssi = 537920512;
    /**
     * States that send the buffer chunk by chunk and wait between chunks.
     */
    protected static final int ms___write_data = 538968064;
    protected static final int ms_____write_data = 538968320;
    protected static final int ms_____write_wait = 538968576;

    // BluetoothGattDescriptor.getUuid(): CharacteristicConfiguration
    public static final UUID UUID_CLIENT_CHARACTERISTIC_CONFIGURATION = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");

    /**
     * The pause used when nothing else was chosen, and the minimum pause under write flow control.
     */
    protected static final int DefaultWaitMS = 5;
    /**
     * The default BLE ATT MTU, used until negotiation raises it.
     */
    protected static final int DefaultMTU = 23;

    /**
     * Event codes for posted GATT callbacks. Each carries its status or new state in arg1.
     */
    protected static final int WhatConnectionStateChange = 1;
    protected static final int WhatServicesDiscovered = 2;
    protected static final int WhatDescriptorWrite = 3;
    protected static final int WhatMtuChanged = 4;
    protected static final int WhatReadRemoteRssi = 5;
    protected static final int WhatCharacteristicRead = 6;
    protected static final int WhatCharacteristicWrite = 257;
    protected static final int WhatCharacteristicChanged = 258;

    /**
     * Requests from API callers. A nonzero treatEvent result means a state accepted them.
     */
    protected static final int WhatWriteDataRequest = 513;
    protected static final int WhatRemoteRssiRequest = 514;
}
