/*
 * Runs a Bluetooth LE printer link as an event-driven state machine: GATT callbacks are re-posted
 * onto the machine's thread as numbered events, and onEvent hands each one to the handler of the
 * current numbered state. A connection goes from connect through GATT connect, service discovery,
 * reads of the 180A characteristics, service and characteristic selection, notification descriptor
 * writes, optional credit setup and MTU negotiation. The receive state feeds notify bytes into a
 * PackageReader. Outgoing data from write is split into MTU-sized chunks, each paced by its write
 * callback or a timer and, when the FF03 credit characteristic is adopted, by credits the printer
 * grants. gatt, device, state and dataParser are guarded by the instance lock, and isCurrentGatt
 * drops callbacks from any GATT that has been replaced or closed.
 */
package printer.ble;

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

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.DzConfig;
import com.syrovia.common.DzLogger;
import com.syrovia.common.IntValue;
import com.syrovia.common.StateMachine;
import com.syrovia.common.StringUtils;
import com.syrovia.data.DataChannel;
import com.syrovia.data.Packet;
import com.syrovia.data.PackageReader;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.printer.PrinterInfoProvider;

import app.resources.StringResourceIds;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 蓝牙通道的基类
 */
public abstract class BleDataChannel extends StateMachine
            implements DataChannel, DataChannel.ASYNC, DataChannel.WriteCallback, DataChannel.ProgressListener {
    public static final DzLogger LOG = DzLogger.getLogger("Printer.DataChannelBLE");

    /**
     * Read once from config when the class loads, defaulting to true; when it is false,
     * pickCharacteristics never adopts FF03, so credit flow stays off for every connection.
     */
    public static boolean creditFlowEnabled = DzConfig.getBooleanOr(StringResourceIds.DzPrinter_support_credit_flow_control, true);
    /**
     * Standard client characteristic configuration descriptor; getDescriptorQueue puts it first so
     * notifications are switched on before any other descriptor of the characteristic is written.
     */
    public static final UUID CLIENT_CONFIG_UUID = UUID.fromString(expandUuid("2902"));
    public static final UUID SERVICE_UUID = UUID.fromString(expandUuid("FF00"));        // 主服务：FF00
    public static final UUID NOTIFY_UUID = UUID.fromString(expandUuid("FF01"));        // 通知特征：FF01
    public static final UUID WRITE_UUID = UUID.fromString(expandUuid("FF02"));        // 写入特征：FF02
    public static final UUID CREDIT_UUID = UUID.fromString(expandUuid("FF03"));        // 令牌特征：FF03

    /**
     * Fallback MTU requests, tried from the start index toward smaller values; MTU_DELAYS gives
     * the write delay paired with the candidate at the same index, e.g. stopping on 123 gives
     * delay 15 and stopping on 23 gives 5.
     */
    protected static final int[] DEFAULT_MTUS = new int[] { 183, 153, 123, 63, 23 };
    protected static final int[] MTU_DELAYS = new int[] { 15, 15, 15, 15, 5 };

    /**
     * Never null: the constructor falls back to the application context, so connectGatt always
     * receives a context.
     */
    protected final Context context;
    protected BluetoothDevice device;
    protected BluetoothGatt gatt;
    protected BluetoothGattService service;
    protected BluetoothGattCharacteristic writeCharacteristic, notifyCharacteristic, creditCharacteristic;
    /**
     * Non-null only while the receive state 536870912 is active; write, readRssi and connect's
     * polling loop treat it as the "link ready" flag.
     */
    protected PackageReader dataParser;
    // 0：已连接；1：正在断开；2：已关闭
    protected int state;
    /**
     * Descriptors still to be written in the service-setup or credit-setup state, consumed from
     * the front one write at a time and dropped on leaving either state.
     */
    protected List<?> pendingDescriptors;

    /**
     * One active transfer plus at most one queued transfer; write refuses a third, and
     * getWriteStatus reports only from these two fields.
     */
    protected byte[] writeData, pendingData;
    /**
     * writeOffset and writeRemaining move by each accepted chunk; the pending fields are copied
     * into them when the active transfer completes.
     */
    protected int writeOffset, writeRemaining, pendingOffset, pendingLength;
    protected boolean writeNoResponse, pendingNoResponse;
    /**
     * Payload bytes per chunk: 20 is the default 23-byte ATT MTU minus the 3-byte header, and
     * onMtuChanged or a 0x02 credit notification replaces it.
     */
    protected int packageMtu = 20;

    /**
     * Filled by chooseMtuParams for a single negotiation and cleared when the negotiation state
     * exits.
     */
    protected int[] mtuCandidates, delayCandidates;
    /**
     * MTU last requested; onMtuChanged clamps the granted MTU to this value before computing
     * packageMtu.
     */
    protected int mtuMax = 23;
    /**
     * Gap between chunks when credit flow is off, taken from delayCandidates at the index where
     * negotiation stopped.
     */
    protected int writeDelay = 5;

    /**
     * Parsed from the 2A28 string; its model field names a preferred service, and a positive
     * labelGap, together with direction, puts one more MTU candidate and its delay first.
     */
    protected FactoryInfoParser.FactoryInfo deviceConfig;

    /**
     * credits counts the writes the printer still allows: each chunk spends one and a 0x01
     * notification adds to it. savedCredits keeps the last count reported during credit setup, and
     * credits goes back to it after a stall or when it has drifted while idle.
     */
    protected int savedCredits, credits;

    /**
     * Starts in the not-connected state 16777216, where every event returns 0 until connect moves
     * the machine on.
     */
    public BleDataChannel(Context context) {
        super("DzPrinter.DataChannelBLE");
        this.context = (context != null) ? context : DzApplication.getContext();
        enterState(16777216);
    }

    /**
     * Returns the characteristic's cached value as a string from offset 0 without issuing a read,
     * or null when gatt, either UUID, the service or the characteristic is missing. Short UUIDs
     * are expanded, so "180A" and "2A28" can be passed as they are. A value is present only after
     * a read has completed, which is why handleReadModel and handleReadSerial read these
     * characteristics before they are used.
     */
    public static String readCharacteristicString(BluetoothGatt gatt, String uuidService, String uuidCharacteristic) {
        if ((gatt == null) || StringUtils.isEmpty(uuidService) || StringUtils.isEmpty(uuidCharacteristic)) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(expandUuid(uuidService)));
        if (service == null) {
            return null;
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(expandUuid(uuidCharacteristic)));
        if (characteristic == null) {
            return null;
        }
        return characteristic.getStringValue(0);
    }

    /**
     * Builds the write order with the client configuration descriptor first and every other
     * descriptor after it in its original order; if that descriptor is absent, the queue is just
     * the characteristic's descriptors. Both setup states write ENABLE_NOTIFICATION_VALUE to each
     * entry in this order.
     */
    protected static List<?> getDescriptorQueue(BluetoothGattCharacteristic characteristic) {
        List<BluetoothGattDescriptor> others = new ArrayList<>();
        List<BluetoothGattDescriptor> queue = new ArrayList<>();

        List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
        BluetoothGattDescriptor desc = characteristic.getDescriptor(CLIENT_CONFIG_UUID);
        if (desc != null) {
            queue.add(desc);
            others.addAll(descriptors);
            others.remove(desc);
        } else {
            others.addAll(descriptors);
        }
        queue.addAll(others);
        return queue;
    }

    /**
     * 展开给定 UUID
     */
    public static String expandUuid(String uuid) {
        // A 4-character UUID gets the Bluetooth base around it, e.g. "FF00" becomes
        // "0000FF00-0000-1000-8000-00805F9B34FB"; an 8-character one gets only the suffix, and an
        // empty value or any other length comes back unchanged.
        if (StringUtils.isEmpty(uuid)) return uuid;
        if (uuid.length() == 4) return "0000" + uuid + "-0000-1000-8000-00805F9B34FB";
        if (uuid.length() == 8) return uuid + "-0000-1000-8000-00805F9B34FB";
        return uuid;
    }

    /**
     * 简化给定 UUID
     */
    public static String shortenUuid(String uuid) {
        if (StringUtils.isEmpty(uuid)) return uuid;
        // The value is upper-cased first so the base-suffix match ignores case; a base UUID such
        // as "0000ffe1-0000-1000-8000-00805f9b34fb" is cut to the range 4 to 8, giving "FFE1", and
        // any other value comes back upper-cased in full.
        uuid = StringUtils.toUpperCase(uuid);
        if (uuid.startsWith("0000") && uuid.endsWith("-0000-1000-8000-00805F9B34FB")) {
            return StringUtils.substringRange(uuid, 4, 8);
        }
        return uuid;
    }

    /**
     * Each override drops callbacks from a GATT other than the current one, then posts a Runnable
     * and checks again on the state machine's thread, because closeGatt or a new connect can swap
     * the GATT in between. Each callback becomes a numbered event: 1 connection state, 2 services
     * discovered, 3 descriptor write, 4 MTU, 5 RSSI, 6 characteristic read, 257 characteristic
     * write, and 258, 259 or 260 for notifications.
     */
    protected class GattCallback extends BluetoothGattCallback {

        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicChanged(final android.bluetooth.BluetoothGatt gatt,
                final android.bluetooth.BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicChanged(gatt, characteristic);
            if (!isCurrentGatt(gatt)) return;
            // The bytes are captured here, so the posted Runnable works on this notification's
            // value and empty notifications never reach the handlers.
            final byte[] value = characteristic.getValue();
            if (value == null || value.length <= 0) return;

            if (LOG.isVerboseEnabled()) LOG.verbose("MyBluetoothGattCallback.onCharacteristicChanged(" + gatt.getDevice() + ", " + value.length + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    // The first byte of a credit notification is an opcode: 0x01 adds the unsigned
                    // second byte to credits and sends event 260, 0x02 carries an MTU and sends
                    // event 259, and messages too short for their opcode are ignored.
                    if (characteristic == creditCharacteristic) {
                        if (value[0] == 0x01 && value.length >= 2) {
                            credits += (value[1] & 0xFF);
                            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback Credit Count is changed to " + credits);
                            sendEventArg(260, credits);
                        } else if (value[0] == 0x02 && value.length >= 3) {
                            // Little-endian MTU less the 3-byte header, e.g. {0x02, 0xF7, 0x00}
                            // gives 247 - 3 = 244 for packageMtu; a result of 0 or less is
                            // ignored.
                            final int mtu = ((value[1] & 0xFF) | ((value[2] & 0xFF) << 8)) - 3;
                            if (mtu > 0) {
                                packageMtu = mtu;
                                if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback Credit mPackageMTU is changed to " + packageMtu);
                                sendEventArg(259, packageMtu);
                            }
                        }
                    } else if (characteristic == notifyCharacteristic) {
                        // Raw notify bytes go out as event 258, which the receive state feeds to
                        // the PackageReader.
                        sendEventData(258, 0, value);
                    }
                }
            });
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicRead(final android.bluetooth.BluetoothGatt gatt,
                final android.bluetooth.BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback.onCharacteristicRead(" + gatt.getDevice() + ", " + status + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    sendEventArg(6, status);
                }
            });
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onCharacteristicWrite(final android.bluetooth.BluetoothGatt gatt,
                final android.bluetooth.BluetoothGattCharacteristic characteristic, final int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isVerboseEnabled()) LOG.verbose("MyBluetoothGattCallback.onCharacteristicWrite(" + gatt.getDevice() + ", " + status + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    sendEventArg(257, status);
                }
            });
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onConnectionStateChange(final android.bluetooth.BluetoothGatt gatt, final int status, final int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback.onConnectionStateChange(" + gatt.getDevice() + ", " + status + ", " + newState + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    // A successful status reports the new state as event 1 and also signals
                    // disconnection when the link went down; a failing status skips the event and
                    // is reported as an aborted disconnect.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        sendEventArg(1, newState);
                        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                            onDisconnected(false);
                        }
                    } else {
                        onDisconnected(true);
                    }
                }
            });
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onDescriptorWrite(final android.bluetooth.BluetoothGatt gatt,
                final android.bluetooth.BluetoothGattDescriptor descriptor, final int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback.onDescriptorWrite(" + gatt.getDevice() + ", " + status + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    sendEventArg(3, status);
                }
            });
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onMtuChanged(final android.bluetooth.BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback.onMtuChanged(" + gatt.getDevice() + ", " + mtu + ", " + status + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // The granted MTU is clamped to the requested mtuMax before the 3-byte
                        // header is removed, e.g. granted 247 with mtuMax 183 gives packageMtu
                        // 180. Event 4 carries 0 on success and 257 on failure, which
                        // handleMtuNegotiate uses to stop or to try the next candidate.
                        packageMtu = Math.min(mtu, mtuMax) - 3;
                        if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback mPackageMTU is changed to " + packageMtu);
                        sendEventData(4, 0, mtu);
                    } else {
                        sendEventData(4, 257, mtu);
                    }
                }
            });
        }

        @Override
        public void onPhyRead(final android.bluetooth.BluetoothGatt gatt, final int txPhy, final int rxPhy, final int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback.onPhyRead(" + gatt.getDevice() + ", " + txPhy + ", " + rxPhy + ", " + status + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        onLinkParams(txPhy, rxPhy);
                    }
                }
            });
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onReadRemoteRssi(final android.bluetooth.BluetoothGatt gatt, final int rssi, final int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback.onReadRemoteRssi(" + gatt.getDevice() + ", " + rssi + ", " + status + ")");

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    // The GATT status goes out as the sub-command and the RSSI as the argument, so
                    // handleRssi can ignore failed reads.
                    sendEventData(5, status, rssi);
                }
            });
        }

        @Override // android.bluetooth.BluetoothGattCallback
        public void onServicesDiscovered(final android.bluetooth.BluetoothGatt gatt, final int status) {
            super.onServicesDiscovered(gatt, status);
            if (!isCurrentGatt(gatt)) return;
            if (LOG.isDebugEnabled()) {
                LOG.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getDevice() + ", " + status + ")");
                LOG.debug("MyBluetoothGattCallback.onServicesDiscovered(" + gatt.getServices() + ", " + status + ")");
            }

            post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrentGatt(gatt)) return;
                    sendEventArg(2, status);
                }
            });
        }
    }

    /**
     * Dispatches on the current state number; an unlisted state, like a handler returning 0,
     * leaves the event unhandled, and that result is what sendEvent callers such as write and
     * close test.
     */
    @Override
    public int onEvent(int state, int event, int subCommand, Object oArg) {
        switch (state) {
            case 16777216: return handleNone(state, event, subCommand, oArg);
            case 268435456: return handleConnecting(state, event, subCommand, oArg);
            case 269484032: return handleDiscoverServices(state, event, subCommand, oArg);
            case 270532608: return handleConnected(state, event, subCommand, oArg);
            case 270598144: return handleReadModel(state, event, subCommand, oArg);
            case 270663680: return handleReadSerial(state, event, subCommand, oArg);
            case 271581184: return handleServiceSetup(state, event, subCommand, oArg);
            case 272629760: return handleNotifySetup(state, event, subCommand, oArg);
            case 273678336: return handleMtuNegotiate(state, event, subCommand, oArg);
            case 536870912: return handleDataParser(state, event, subCommand, oArg);
            case 537919488: return handleCreditRestore(state, event, subCommand, oArg);
            case 537920512: return handleRssi(state, event, subCommand, oArg);
            case 538968064: return handleWriteStart(state, event, subCommand, oArg);
            case 538968320: return handleWriteChunk(state, event, subCommand, oArg);
            case 538968576: return handleWriteAck(state, event, subCommand, oArg);
            case 538968832: return handleCreditWait(state, event, subCommand, oArg);
        }
        return 0;
    }

    // 538968064：写入数据
    protected int handleWriteStart(int state, int event, int subCommand, Object oArg) {
        // Covers the whole transfer: a watchdog of 3 per byte plus 3000 fails it if it runs too
        // long, e.g. 1000 bytes gives 6000. A write callback (257) with non-zero status fails the
        // transfer, and exit drops both the active and the queued buffer.
        switch (event) {
            case 257: {
                if (writeData != null && subCommand != 0) {
                    finishWrite(false);
                }
            } return 1;

            // Returning 2 tells close() that a write is in flight. The close is then deferred
            // until the last chunk has been sent.
            case 512: {
            } return 2;

            case EVENT_ENTRY: {
                // The byte after the first is logged as the command only when at least 2 bytes
                // remain, so short writes never index past the data.
                if (LOG.isDebugEnabled()) LOG.debug("mBluetoothGatt.writeCharacteristic() start " + writeRemaining + (writeRemaining >= 2 ? ", command " + IntValue.byteToHex(writeData[writeOffset + 1]) : ""));
                setWatchdog(writeRemaining * 3 + 3000);
            } break;

            case EVENT_EXIT: {
                if (LOG.isDebugEnabled()) LOG.debug("mBluetoothGatt.writeCharacteristic() finished.");
                pendingData = null;
                writeData = null;

                cancelWatchdog();
            } break;

            case EVENT_TICK3: {
                finishWrite(false);
            } return 1;
        }
        return 0;
    }

    // 538968320：写入一个数据包
    protected int handleWriteChunk(int state, int event, int subCommand, Object oArg) {
        // Under credit flow with no credits left, this goes straight to the credit wait; otherwise
        // a zero timeout makes TICK0 fire at once and send the next chunk.
        switch (event) {
            case EVENT_ENTRY: {
                if (supportsCreditFlow() && (credits <= 0)) {
                    enterState(538968832);
                    break;
                }
                setTimeout(0L);
            } break;

            case EVENT_EXIT: {
                cancelTimeout();
            } break;

            case EVENT_TICK0: {
                // All bytes are sent: a close requested during the transfer (state no longer 0) is
                // completed here. Otherwise the transfer is reported done and a queued one, if
                // any, starts at once on a new zero timeout; with nothing queued the machine
                // enters 537919744.
                if (writeRemaining <= 0) {
                    if (this.state != 0) {
                        closeGatt();
                        return 1;
                    }
                    finishWrite(true);
                    if (pendingData != null) {
                        writeData = pendingData;
                        writeOffset = pendingOffset;
                        writeRemaining = pendingLength;
                        writeNoResponse = pendingNoResponse;
                        pendingData = null;

                        if (LOG.isInfoEnabled()) LOG.info("DataChannelBLE.write(" + writeRemaining + ") for pending data");
                        setTimeout(0L);
                    } else {
                        enterState(537919744);
                    }
                    return 1;
                }
                try {
                    // Chunk size is the remaining count capped by packageMtu, and by 20 for
                    // no-response transfers, e.g. 500 remaining with packageMtu 180 sends 180, or
                    // 20 when writeNoResponse is set.
                    int count = Math.min(writeRemaining, packageMtu);
                    if (writeNoResponse && (count > 20)) {
                        count = 20;
                    }
                    byte[] bytes = DzArrays.copyOfRangeBytes(writeData, writeOffset, writeOffset + count);
                    if (LOG.isDebugEnabled()) LOG.debug("mBluetoothGatt.writeCharacteristic() count = " + count);
                    // Every chunk uses the no-response write type whatever writeNoResponse says;
                    // that flag affects only chunk size and pacing.
                    writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                    if (writeCharacteristic.setValue(bytes)
                            && gatt.writeCharacteristic(writeCharacteristic)) {
                        // Offsets move and a credit is spent only after the stack accepted the
                        // write; a refused or throwing write falls through to finishWrite(false).
                        writeOffset += count;
                        writeRemaining -= count;

                        if (supportsCreditFlow()) {
                            --credits;

                            if (LOG.isDebugEnabled()) LOG.debug("MyBluetoothGattCallback Credit Count is redused to    " + credits);
                        }

                        enterState(538968576);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }

                finishWrite(false);
            } return 1;
        }
        return 0;
    }

    /**
     * True exactly when an FF03 characteristic was adopted; a credit-setup timeout clears it,
     * which turns flow control off for the rest of the connection.
     */
    protected boolean supportsCreditFlow() {
        return (creditCharacteristic != null);
    }

    // 538968576：等待写入结果
    protected int handleWriteAck(int state, int event, int subCommand, Object oArg) {
        // Waits for the write callback up to packageMtu * 3 + 2000, e.g. 2540 for packageMtu 180,
        // and sends the next chunk even if none comes. With status 0 and credit flow it moves on
        // at once or waits for credits; without credit flow it waits writeDelay, at least 5 for
        // no-response transfers, before TICK0 sends the next chunk.
        switch (event) {
            case EVENT_ENTRY: {
                setTimeout(packageMtu * 3 + 2000);
            } break;

            case 257: {
                if (writeData != null && subCommand == 0) {
                    if (supportsCreditFlow()) {
                        if (credits > 0) {
                            enterState(538968320);
                        } else {
                            enterState(538968832);
                        }
                    } else if (writeNoResponse) {
                        setTimeout(Math.max(5, writeDelay));
                    } else {
                        setTimeout(writeDelay);
                    }
                }
            } break;

            case EVENT_TICK0: {
                enterState(538968320);
            } return 1;

            case EVENT_EXIT: {
                cancelTimeout();
            } break;
        }
        return 0;
    }

    // 538968832：等待令牌
    protected int handleCreditWait(int state, int event, int subCommand, Object oArg) {
        // Waits up to 7000 for credits, checking at once, then every 100 through the poll timer
        // and on each event 260. If none arrive in time, credits is reset to savedCredits and
        // sending resumes.
        switch (event) {
            case EVENT_ENTRY: {
                setTimeout(7000L);
                setPollTimer(0L);
            } return 0;

            case 260: // 令牌数已变化
            case EVENT_TICK1: {
                if (credits > 0) {
                    enterState(538968320);
                } else {
                    setPollTimer(100L);
                }
            } return 1;

            case EVENT_TICK0: {
                credits = savedCredits;
                enterState(538968320);
            } return 1;

            case EVENT_EXIT: {
                cancelTimeout();
                cancelPollTimer();
            } return 0;
        }
        return 0;
    }

    // 537920512：读取 RSSI
    protected int handleRssi(int state, int event, int subCommand, Object oArg) {
        // Reads RSSI in a loop: the first read after 10, the next 300 after each result, or 3000
        // after a read the stack refused. Only negative readings reach onRssi. Event 514 with
        // argument 0, sent by readRssi(false), returns the machine to 537919744.
        switch (event) {
            case EVENT_ENTRY: {
                setTimeout(10L);
            } break;

            case EVENT_TICK0: {
                try {
                    if (gatt.readRemoteRssi()) {
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                setTimeout(3000L);
            } return 1;

            case 514: {
                if (subCommand == 0) {
                    enterState(537919744);
                }
            } break;

            case 5: {
                if (subCommand == 0 && oArg instanceof Integer) {
                    final int rssi = (Integer) oArg;
                    if (rssi < 0) {
                        onRssi(rssi);
                    }
                }
                setTimeout(300L);
            } return 1;

            case EVENT_EXIT: {
                cancelTimeout();
            } break;
        }
        return 0;
    }

    // 537919488：空闲，恢复令牌数
    protected int handleCreditRestore(int state, int event, int subCommand, Object oArg) {
        // Idle between transfers: a 10000 watchdog puts credits back to savedCredits if the count
        // drifted. Event 513 from write starts the first chunk, and event 514 with a non-zero
        // argument, from readRssi(true), starts the RSSI loop.
        switch (event) {
            case EVENT_ENTRY: {
                setWatchdog(10000L);
            } break;

            case 513: {
                enterState(538968320);
            } return 1;

            case 514: {
                if (subCommand != 0) enterState(537920512);
            } return 1;

            case EVENT_TICK3: {
                if (credits != savedCredits) {
                    if (LOG.isWarnEnabled()) LOG.warn("MyBluetoothGattCallback Credit Count is restored to " + credits);
                    credits = savedCredits;
                }
            } return 1;

            case EVENT_EXIT: {
                cancelWatchdog();
            } break;
        }
        return 0;
    }

    // 536870912：接收数据
    protected int handleDataParser(int state, int event, int subCommand, Object oArg) {
        // On entry a fresh PackageReader is created under the lock, its command callbacks routed
        // to onError and its packets to onReceive, and Connected is announced. Exit drops the
        // parser, which makes isDataParserReady false, so write and readRssi are refused and a
        // waiting connect can go on.
        switch (event) {
            case EVENT_ENTRY: {
                synchronized (this) {
                    dataParser = new PackageReader() {
                        @Override
                        protected void onCommand(String command) {
                            BleDataChannel.this.onError(command);
                        }

                        @Override
                        protected void onPacket(Packet packet) {
                            BleDataChannel.this.onReceive(packet);
                        }
                    };
                }
                onStateChanged(IDzPrinter.PrinterState.Connected);
            } break;

            case 258: {
                byte[] data = (byte[])(oArg);
                dataParser.receiveAll(data);
                return 1;
            }

            case EVENT_EXIT: {
                synchronized (this) {
                    dataParser = null;
                }
            } break;
        }
        return 0;
    }

    // 272629760：打开令牌通知
    protected int handleNotifySetup(int state, int event, int subCommand, Object oArg) {
        // Enables FF03 notifications, then collects three conditions as bits of step: 1 once every
        // descriptor write is done, 2 once the printer reports its MTU (259) and 4 once it reports
        // credits (260). Only at 7, reached in any order, does it move to 537919744. A 3000 wait
        // after entry or after the last accepted descriptor write times out the setup.
        switch (event) {
            case EVENT_ENTRY: {
                gatt.setCharacteristicNotification(creditCharacteristic, true);
                pendingDescriptors = getDescriptorQueue(creditCharacteristic);
                step = 0;
                // Credits start from zero so the count reflects only what the printer grants on
                // this connection.
                credits = 0;
                setTimeout(3000L);
                setPollTimer(2L);
            } return 0;

            case 259: {
                if ((step |= 2) == 7) {
                    enterState(537919744);
                }
            } return 1;

            case 260: {
                // Each credit report during setup becomes the baseline that handleCreditWait and
                // handleCreditRestore restore to.
                savedCredits = credits;
                if ((step |= 4) == 7) {
                    enterState(537919744);
                }
            } return 1;

            case 3:
            case EVENT_TICK1: {
                // One descriptor is written at a time, and the next starts only on completion
                // event 3 or the poll tick; a descriptor the stack refuses is skipped and the next
                // one tried after 10.
                if (pendingDescriptors != null && !pendingDescriptors.isEmpty()) {
                    BluetoothGattDescriptor desc = (BluetoothGattDescriptor) pendingDescriptors.get(0);
                    pendingDescriptors.remove(0);
                    try {
                        if (desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            if (gatt.writeDescriptor(desc)) {
                                setTimeout(3000L);
                                return 1;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    setPollTimer(10L);
                } else if ((step |= 1) == 7) {
                    enterState(537919744);
                }
            } return 1;

            case EVENT_TICK0: {
                // Clearing it turns credit flow off for this connection, so chunks are paced by
                // writeDelay, and setup falls back to MTU negotiation unless isNotifyRequired is
                // false.
                creditCharacteristic = null;
                if (isNotifyRequired()) {
                    enterState(273678336);
                } else {
                    enterState(537919744);
                }
            } return 1;

            case EVENT_EXIT: {
                pendingDescriptors = null;
                cancelTimeout();
                cancelPollTimer();
            } return 0;
        }
        return 0;
    }

    // 271581184：选择服务并打开数据通知
    protected int handleServiceSetup(int state, int event, int subCommand, Object oArg) {
        // Parses deviceConfig from the cached 2A28 string unless one is already set, then selects
        // the data characteristics; no usable pair closes the link. Notifications are enabled
        // through the descriptor queue, and the next state is credit setup when FF03 was adopted,
        // else MTU negotiation, else 537919744. No progress within 3000 closes the link.
        switch (event) {
            case EVENT_ENTRY: {
                if (deviceConfig == null) {
                    setDeviceConfig(readCharacteristicString(gatt, "180A", "2A28"));
                }
                if (!selectService(gatt.getServices())) {
                    closeGatt();
                    return 1;
                }
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
                pendingDescriptors = getDescriptorQueue(notifyCharacteristic);
                setTimeout(3000L);
                setPollTimer(2L);
            } return 0;

            case 3:
            case EVENT_TICK1: {
                if (pendingDescriptors != null && !pendingDescriptors.isEmpty()) {
                    BluetoothGattDescriptor desc = (BluetoothGattDescriptor) pendingDescriptors.get(0);
                    pendingDescriptors.remove(0);
                    try {
                        if (desc.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                            if (gatt.writeDescriptor(desc)) {
                                setTimeout(3000L);
                                return 1;
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    setPollTimer(10L);
                } else {
                    if (supportsCreditFlow()) {
                        enterState(272629760);
                    } else if (isNotifyRequired()) {
                        enterState(273678336);
                    } else {
                        enterState(537919744);
                    }
                }
            } return 1;

            case EVENT_TICK0: {
                closeGatt();
            } return 1;

            case EVENT_EXIT: {
                pendingDescriptors = null;
                cancelTimeout();
                cancelPollTimer();
            } return 0;

            // Event 515, sent by extendTimeout(10000), lengthens the current wait to 30000.
            case 515: {
                setTimeout(30000L);
            } return 0;
        }
        return 0;
    }

    // 270663680：读取 2A28
    protected int handleReadSerial(int state, int event, int subCommand, Object oArg) {
        // Reads 180A/2A28 so its value is cached for readCharacteristicString in the service-setup
        // state; a completed read (event 6), a 1000 timeout or a missing service or characteristic
        // all move on to 271581184.
        switch (event) {
            case EVENT_ENTRY: {
                BluetoothGattService service = gatt.getService(UUID.fromString(expandUuid("180A")));
                if (service == null) {
                    enterState(271581184);
                    return 1;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(expandUuid("2A28")));
                if (characteristic == null) {
                    enterState(271581184);
                    return 1;
                }
                gatt.readCharacteristic(characteristic);
                setTimeout(1000L);
            } return 0;

            case 6:
            case EVENT_TICK0: {
                enterState(271581184);
            } return 1;

            case EVENT_EXIT: {
                cancelTimeout();
            } return 0;
        }
        return 0;
    }

    // 270598144：读取 2A24
    protected int handleReadModel(int state, int event, int subCommand, Object oArg) {
        // Reads 180A/2A24 so chooseMtuParams can later get the model string from the cache; any
        // result, a 1000 timeout or a missing service or characteristic moves on to 270663680.
        switch (event) {
            case EVENT_ENTRY: {
                BluetoothGattService service = gatt.getService(UUID.fromString(expandUuid("180A")));
                if (service == null) {
                    enterState(270663680);
                    return 1;
                }
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(expandUuid("2A24")));
                if (characteristic == null) {
                    enterState(270663680);
                    return 1;
                }
                gatt.readCharacteristic(characteristic);
                setTimeout(1000L);
            } return 0;

            case 6:
            case EVENT_TICK0: {
                enterState(270663680);
            } return 1;

            case EVENT_EXIT: {
                cancelTimeout();
            } return 0;
        }
        return 0;
    }

    // 273678336：协商 MTU
    protected int handleMtuNegotiate(int state, int event, int subCommand, Object oArg) {
        // step indexes mtuCandidates from where chooseMtuParams starts it. Each tick requests
        // mtuCandidates[step] and records it in mtuMax; a successful event 4 ends negotiation,
        // while a failure or a 3000 timeout tries the next candidate. A request the stack refuses,
        // or the end of the list, stops with the current packageMtu.
        switch (event) {
            case EVENT_ENTRY: {
                step = chooseMtuParams();

                setPollTimer(1L);
            } return 0;

            case EVENT_TICK1: {
                try {
                    if (gatt.requestMtu(mtuMax = mtuCandidates[step])) {
                        setTimeout(3000L);
                        return 1;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                enterState(537919744);
            } return 1;

            case 4:
            case EVENT_TICK0: {
                if (event == 4 && subCommand == 0) {
                    enterState(537919744);
                } else if (++step < mtuCandidates.length) {
                    setPollTimer(1L);
                } else {
                    enterState(537919744);
                }
            } return 1;

            case EVENT_EXIT: {
                // Uses the delay paired with the candidate where negotiation stopped; running past
                // the list leaves step equal to its length, so 5 is used. E.g. the default lists
                // stopping at index 2 (123) give writeDelay 15.
                if (step < delayCandidates.length) {
                    writeDelay = delayCandidates[step];
                } else {
                    writeDelay = 5;
                }
                mtuCandidates = null;
                delayCandidates = null;
                cancelTimeout();
                cancelPollTimer();
            } return 0;
        }
        return 0;
    }

    /**
     * Closes any current link, then posts a step that waits in 10-tick retries until the old
     * receive parser is gone. The new GATT uses autoConnect false over LE, preferring the 2M PHY
     * from API 26, and the per-connection fields are reset under the lock so isCurrentGatt accepts
     * only this GATT's callbacks. Returns true once the attempt is scheduled; progress is reported
     * later through onStateChanged.
     */
    public boolean connect(final BluetoothDevice device) {
        if (device == null) return false;
        if (!DzApplication.hasBluetoothLe()) {
            return false;
        }
        try {
            ensureStarted();
            close();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isDataParserReady()) {
                        // A parser still present means the previous connection's receive state has
                        // not exited yet.
                        postDelayed(this, 10L); // 自旋等待...
                        return;
                    }
                    // The discovery state is entered before connectGatt so its 10000 timeout and
                    // its handling of event 1 are in place when callbacks start.
                    enterState(269484032);
                    BluetoothGatt gatt;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        gatt = device.connectGatt(context, false, new GattCallback(), BluetoothDevice.TRANSPORT_LE, BluetoothDevice.PHY_LE_2M_MASK);
                    } else {
                        gatt = device.connectGatt(context, false, new GattCallback(), BluetoothDevice.TRANSPORT_LE);
                    }
                    // A null GATT ends the attempt through closeGatt, which returns the machine to
                    // the not-connected state.
                    if (gatt == null) {
                        closeGatt();
                        return;
                    }
                    synchronized (BleDataChannel.this) {
                        BleDataChannel.this.device = device;
                        BleDataChannel.this.gatt = gatt;
                        BleDataChannel.this.state = 0;
                        BleDataChannel.this.mtuMax = 23;
                        BleDataChannel.this.packageMtu = 20;
                        BleDataChannel.this.writeDelay = 5;
                        BleDataChannel.this.service = null;
                        BleDataChannel.this.writeCharacteristic = null;
                        BleDataChannel.this.notifyCharacteristic = null;
                        BleDataChannel.this.creditCharacteristic = null;
                        BleDataChannel.this.savedCredits = 0;
                        BleDataChannel.this.credits = 0;
                    }
                }
            }, 1L);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Resolves the address through the default adapter; an empty address is refused before any
     * adapter call.
     */
    public boolean connectAddress(String address) {
        if (StringUtils.isEmpty(address)) return false;
        return connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    /**
     * Returns the starting index and fills the candidate lists from the most specific source. A
     * deviceConfig with a positive labelGap puts labelGap + 3 first, e.g. 244 gives 247, followed
     * by 183, 63, 23, with direction as its delay. Otherwise the defaults apply, starting at index
     * 3 (63) on LeMobile devices, and a 2A24 model string can replace them.
     */
    protected int chooseMtuParams() {
        if ((deviceConfig != null) && (deviceConfig.labelGap > 0)) {
            mtuCandidates = new int[]{ deviceConfig.labelGap + 3, 183, 63, 23 };
            delayCandidates = new int[]{ deviceConfig.direction, 0, 0, 0 };
            return 0;
        }
        mtuCandidates = DEFAULT_MTUS;
        delayCandidates = MTU_DELAYS;
        if (StringUtils.equalsLoose(Build.MANUFACTURER, "LeMobile")) {
            return 3;
        }
        String model = readCharacteristicString(gatt, "180A", "2A24");
        if (!StringUtils.isEmpty(model)) {
            // Only the part after the last '-' is matched, e.g. "X-DF5" becomes "DF5".
            int idx = model.lastIndexOf('-');
            if (idx >= 0) model = model.substring(idx + 1);
            if ("MT_DF1".equalsIgnoreCase(model)) {
                mtuCandidates = new int[]{ 123, 63, 23 };
                delayCandidates = new int[]{ 15, 7, 4 };
            } else if (StringUtils.startsWithIgnoreCase(model, "DF")) {
                // The digits after "DF" are read as flag bits, 0 if not a number: values with both
                // the 1 and 4 bits (DF5, DF7) get the 503 list, DF4 or DF6 the 243 list, DF2 or
                // DF3 the 123 list, DF1 the 183 list, and values such as DF0 or DF8 keep the
                // defaults.
                final int printeFlags = IntValue.parseIntOrDefault(model.substring(2), 0);
                if ((printeFlags & 5) == 5) {
                    mtuCandidates = new int[]{ 503, 243, 183, 63, 23 };
                    delayCandidates = new int[]{ 0, 0, 0, 0, 0 };
                } else if ((printeFlags & 4) != 0) {
                    mtuCandidates = new int[]{ 243, 63, 23 };
                    delayCandidates = new int[]{ 1, 0, 0 };
                } else if ((printeFlags & 2) != 0) {
                    mtuCandidates = new int[]{ 123, 63, 23 };
                    delayCandidates = new int[]{ 6, 4, 0 };
                } else if ((printeFlags & 1) != 0) {
                    mtuCandidates = new int[]{ 183, 63, 23 };
                    delayCandidates = new int[]{ 15, 7, 4 };
                }
            }
        }
        return 0;
    }

    /**
     * Returning false makes both setup states skip MTU negotiation and enter 537919744 directly.
     */
    protected boolean isNotifyRequired() {
        return true;
    }

    /**
     * Rejects a service whose short UUID lies between "1800" and "2AFF" by string order (180A
     * among them), the FFC0 service, one listed 128-bit UUID, and any service without
     * characteristics.
     */
    protected boolean isServiceUsable(BluetoothGattService service) {
        if (service == null) return false;
        String uuid = shortenUuid(service.getUuid().toString());
        if (uuid.length() <= 4) {
            // 过滤 UUID
            if ((uuid.compareTo("1800") >= 0) && (uuid.compareTo("2AFF") <= 0)) return false;
            if ("FFC0".equals(uuid)) return false;
        } else {
            // 过滤 UUID
            if ("E7810A71-73AE-499D-8C15-FAA9AEF0C3F2".equalsIgnoreCase(uuid)) return false;
        }
        List<?> characteristics = service.getCharacteristics();
        if (characteristics == null || characteristics.size() <= 0) return false;
        return true;
    }

    /**
     * 检索 UUID 对应的 Service 以及它的 Characteristic
     */
    protected boolean selectService(List<BluetoothGattService> services) {
        // Tries three passes and stops at the first success. The first uses only the service named
        // by deviceConfig.model. The second tries each usable service with the write and notify
        // picks cleared beforehand, so both must come from one service. The third keeps picks from
        // one service to the next. A null gatt or an empty list fails at once.
        if (services == null || services.size() <= 0 || gatt == null) return false;

        // 首先根据配置中指定的服务 UUID 选择服务
        if (deviceConfig != null && !StringUtils.isEmpty(deviceConfig.model)) {
            final UUID uuidService = UUID.fromString(expandUuid(deviceConfig.model));
            for (final BluetoothGattService service1 : services) {
                if (service1.getUuid().equals(uuidService)) {
                    if (pickCharacteristics(service1)) return true;
                    break;
                }
            }
        }

        for (final BluetoothGattService service1 : services) {
            writeCharacteristic = null;
            notifyCharacteristic = null;
            if (isServiceUsable(service1) && pickCharacteristics(service1)) {
                return true;
            }
        }

        // 不再逐个清空，允许跨服务组合特征
        writeCharacteristic = null;
        notifyCharacteristic = null;
        for (final BluetoothGattService service1 : services) {
            if (isServiceUsable(service1) && pickCharacteristics(service1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * For the FF00 service, FF01 must notify without indicate and FF02 must accept either write
     * type; FF03 is then adopted only if credit flow is enabled and it notifies. Otherwise the
     * characteristics are scanned in order for the first writable one (only FFE1 in an FFE0
     * service) and the first notify-only one, keeping picks already made. Returns true once both
     * are set.
     */
    protected boolean pickCharacteristics(BluetoothGattService service1) {
        if (service1 == null) return false;
        List<BluetoothGattCharacteristic> characteristics = service1.getCharacteristics();
        if (characteristics == null) return false;

        if (service1.getUuid().equals(SERVICE_UUID)) {
            BluetoothGattCharacteristic notifyCharacteristic2 = service1.getCharacteristic(NOTIFY_UUID);
            BluetoothGattCharacteristic writeCharacteristic2 = service1.getCharacteristic(WRITE_UUID);
            BluetoothGattCharacteristic creditCharacteristic2 = service1.getCharacteristic(CREDIT_UUID);
            if ((notifyCharacteristic2 != null) && (writeCharacteristic2 != null)
                    && ((notifyCharacteristic2.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
                    && ((notifyCharacteristic2.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)
                    && (((writeCharacteristic2.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0)
                        || ((writeCharacteristic2.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0))) {
                notifyCharacteristic = notifyCharacteristic2;
                writeCharacteristic = writeCharacteristic2;
                creditCharacteristic = ((creditFlowEnabled)
                        && (creditCharacteristic2 != null)
                        && ((creditCharacteristic2.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0))
                        ? creditCharacteristic2
                        : null;
                return true;
            }
        }

        for (final BluetoothGattCharacteristic characteristic1 : characteristics) {
            if ((writeCharacteristic == null)
                    && ((characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
                            || //
                            (characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0)) {
                if ("FFE0".equalsIgnoreCase(shortenUuid(service1.getUuid().toString()))) {
                    if ("FFE1".equalsIgnoreCase(shortenUuid(characteristic1.getUuid().toString()))) {
                        writeCharacteristic = characteristic1;
                    }
                } else {
                    writeCharacteristic = characteristic1;
                }
            }
            if ((notifyCharacteristic == null)
                    && ((characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) //
                    && ((characteristic1.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0)) {
                notifyCharacteristic = characteristic1;
            }
            if ((writeCharacteristic != null) && (notifyCharacteristic != null)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null parse result clears deviceConfig and returns false, so selectService and
     * chooseMtuParams fall back to their defaults.
     */
    public boolean setDeviceConfig(String model) {
        deviceConfig = FactoryInfoParser.FactoryInfo.parse(model);
        return (deviceConfig != null);
    }

    /**
     * Only the first close of a live link (state 0) acts, switching to 1 under the lock so repeat
     * calls return at once. The posted step sends event 512. In the shown handlers only the write
     * state answers 2, which keeps the GATT open until the chunk loop sees state 1 after the last
     * chunk and closes it. Any other answer closes at once.
     */
    @Override
    public void close() {
        if (gatt == null) return;
        synchronized (this) {
            if (state != 0) return;
            state = 1;
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (sendEvent(512) != 2) {
                    closeGatt();
                }
            }
        });
    }

    /**
     * Only code 10000 is acted on; the resulting event 515 makes the connecting state wait 30000
     * and the service-setup state time out after 30000.
     */
    public void extendTimeout(int code) {
        if (code != 10000) return;
        sendEvent(515);
    }

    /**
     * 关闭 GATT 连接和释放资源
     */
    protected void closeGatt() {
        // The reference is taken before the fields are cleared so the GATT can be closed outside
        // the lock. State 2 and the null gatt make isCurrentGatt reject late callbacks, and
        // clearing deviceConfig makes the next connection read 2A28 again.
        BluetoothGatt gatt1 = gatt;
        synchronized (this) {
            state = 2;
            device = null;
            gatt = null;
            service = null;
            writeCharacteristic = null;
            notifyCharacteristic = null;
            creditCharacteristic = null;
            writeData = null;
            pendingData = null;
            deviceConfig = null;
        }
        if (gatt1 != null) {
            try {
                gatt1.close();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        enterState(16777216);
    }

    // 268435456：等待连接
    protected int handleConnecting(int state, int event, int subCommand, Object oArg) {
        // Announces Connecting and closes the link when the 10000 watchdog fires; event 515
        // extends the watchdog to 30000.
        switch (event) {
            case EVENT_ENTRY: {
                onStateChanged(IDzPrinter.PrinterState.Connecting);

                setWatchdog(10000L);
            } break;
            case 515: {
                setWatchdog(30000L);
            } return 1;
            case EVENT_TICK3: {
                closeGatt();
            } return 1;
            case EVENT_EXIT: {
                cancelWatchdog();
            } break;
        }
        return 0;
    }

    // 269484032：等待 GATT 连接并发现服务
    protected int handleDiscoverServices(int state, int event, int subCommand, Object oArg) {
        // When event 1 reports STATE_CONNECTED, high connection priority is requested (a failure
        // there is ignored) and discovery starts. If discovery can't start, or no connection
        // arrives within 10000, the link is closed; other connection states are consumed without
        // action.
        switch (event) {
            case EVENT_ENTRY: {
                setTimeout(10000L);
            } break;

            case 1: {
                if (subCommand == BluetoothProfile.STATE_CONNECTED) {
                    try {
                        gatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    try {
                        if (gatt.discoverServices()) {
                            enterState(270532608);
                            return 1;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    closeGatt();
                }
            } return 1;

            case EVENT_TICK0: {
                closeGatt();
            } return 1;

            case EVENT_EXIT: {
                cancelTimeout();
            } break;
        }
        return 0;
    }

    // 270532608：等待服务发现结果
    protected int handleConnected(int state, int event, int subCommand, Object oArg) {
        // Announces Connected2 and waits up to 10000 for event 2: status 0 starts the 180A reads,
        // while any other status or the timeout closes the link.
        switch (event) {
            case EVENT_ENTRY: {
                onStateChanged(IDzPrinter.PrinterState.Connected2);

                setTimeout(10000L);
            } break;

            case 2: {
                if (subCommand == 0) {
                    enterState(270598144);
                } else {
                    closeGatt();
                }
            } return 1;

            case EVENT_TICK0: {
                closeGatt();
            } return 1;

            case EVENT_EXIT: {
                cancelTimeout();
            } break;
        }
        return 0;
    }

    // 16777216：未连接
    protected int handleNone(int state, int event, int subCommand, Object oArg) {
        // Every event returns 0 here, so a write's event 513 fails and write releases its buffer.
        return 0;
    }

    /**
     * Checked under the lock because connect's retry loop and callers on other threads read it.
     */
    public boolean isDataParserReady() {
        synchronized (this) {
            return (dataParser != null);
        }
    }

    /**
     * Compares by identity; after closeGatt this.gatt is null, so every non-null callback GATT is
     * rejected.
     */
    protected boolean isCurrentGatt(BluetoothGatt gatt) {
        synchronized (this) {
            return (gatt == this.gatt);
        }
    }

    /**
     * writeData is cleared at once, and the finished buffer is handed to onWriteComplete on a
     * later turn of the machine's thread. Only a failed transfer enters 537919744 here; after
     * success the chunk loop chooses the next state.
     */
    protected void finishWrite(final boolean success) {
        final byte[] bytes = writeData;
        writeData = null;
        if (success) {
            LOG.info("DataChannelBLE.writeFinished() success.");
        } else {
            LOG.warn("DataChannelBLE.writeFinished() failed.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                onWriteComplete(bytes, success);
            }
        });
        if (!success) {
            enterState(537919744);
        }
    }

    /**
     * Reports Disconnected whether or not the drop was an error; abort is not used here, so an
     * override can tell the two cases apart.
     */
    protected void onDisconnected(boolean abort) {
        this.onStateChanged(IDzPrinter.PrinterState.Disconnected);
    }

    /**
     * Needs a live receive parser; true starts the RSSI loop from the idle state, false stops it,
     * and the result says whether the current state handled event 514.
     */
    public boolean readRssi(boolean quick) {
        if (!isDataParserReady()) return false;
        return sendEventArg(514, quick ? 1 : 0) != 0;
    }

    @Override
    public boolean hasAttributeFlag(PrinterInfoProvider.PrinterParam printerParam) {
        // Tests bit 0 of attributeFlags.
        return (printerParam.attributeFlags & 1) != 0;
    }

    @Override
    public boolean isOldFirmware(PrinterInfoProvider.PrinterParam printerParam) {
        // Any software version that compares below the fixed version string counts as old
        // firmware.
        return StringUtils.compareVersions(printerParam.softwareVersion, "20230704") < 0;
    }

    @Override
    public String getAddress() {
        // Read under the lock because closeGatt clears device from the state machine's thread.
        synchronized (this) {
            return BluetoothUtils.getDeviceAddress(device);
        }
    }

    @Override
    public boolean write(final byte[] data, final int offset, final int length, final boolean noResponse) {
        // Checks the range first, e.g. offset 10 and length 5 need a data array of at least 15,
        // and refuses when no receive parser exists. During an active transfer the request takes
        // the single pending slot, and a second queued request is refused. Otherwise event 513
        // starts it, and if the current state returns 0 the buffer is released and false returned.
        if (data == null || offset < 0 || length <= 0) {
            return false;
        }
        if ((offset + length) > data.length) return false;
        if (!isDataParserReady()) {
            return false;
        }
        if (writeData != null) {
            if (pendingData != null) {
                return false;
            }
            pendingData = data;
            pendingOffset = offset;
            pendingLength = length;
            pendingNoResponse = noResponse;
            if (LOG.isInfoEnabled()) LOG.info("DataChannelBLE.write(" + length + ") is pending successfully");
            return true;
        }
        writeData = data;
        writeOffset = offset;
        writeRemaining = length;
        writeNoResponse = noResponse;
        if (sendEvent(513) == 0) {
            writeData = null;
            return false;
        }
        if (LOG.isInfoEnabled()) LOG.info("DataChannelBLE.write(" + length + ") is submitted successfully");
        return true;
    }

    @Override
    public void setPackageListener(final PackageReader.PackageListener packageListener) {
        synchronized (this) {
            if (dataParser != null) dataParser.setListener(packageListener);
        }
    }

    @Override
    public ASYNC.WriteChannelStatus getWriteStatus() {
        // Maps the two slots: Empty when no transfer is active, Pending when one is active and
        // none queued, Full when both slots are taken.
        if (writeData == null) {
            return ASYNC.WriteChannelStatus.Empty;
        }
        if (pendingData == null) {
            return ASYNC.WriteChannelStatus.Pending;
        }
        return ASYNC.WriteChannelStatus.Full;
    }
}
