/*
 * Runs BluetoothPrinter and BleDataChannel against Robolectric's GATT shadow, where an interceptor
 * answers each new GATT connection to a test device. serve builds the FF00 service and bridges it
 * to the FakePrinter: values the app sets on FF02 are queued into the Written stream that the fake
 * reads, and the fake's output becomes FF01 notifications delivered through the GATT callback.
 * serveModel builds the same service without the fake, plus an optional 180A service that holds a
 * model string. Both report the connection from a separate thread. The BluetoothPrinter tests
 * watch the state field set by the listener, while the Channel tests read the MTU a bare subclass
 * requested.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.pm.PackageManager;

import com.syrovia.common.DzApplication;
import com.syrovia.stub.printer.FakePrinter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import printer.ble.BleDataChannel;
import printer.ble.FactoryInfoParser;

/**
 * BluetoothPrinter over BLE (GATT service FF00: notify FF01, write FF02) to the FakePrinter, which
 * hears what the app writes to FF02 and answers by FF01 notifications through Robolectric's GATT shadow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class BlePrinterTest {
    // "-24505678": the id form BluetoothUtils takes as a BLE printer
    static final String NAME = "FAKE-24505678", MAC = "00:11:22:33:44:57";
    final FakePrinter fake = new FakePrinter();
    /**
     * The BluetoothPrinter singleton, initialised in advertiseFakePrinter and shut down in quit.
     */
    PrinterInfoProvider printer;
    /**
     * Written from the listener callback and read by the test thread inside waitFor, hence
     * volatile.
     */
    volatile IDzPrinter.PrinterState state;

    /** What the app writes to FF02, as a stream the FakePrinter reads. */
    static class Written extends InputStream {
        /**
         * Each chunk is one value the app set on FF02, and an empty chunk marks the end of the
         * stream.
         */
        final LinkedBlockingQueue<byte[]> chunks = new LinkedBlockingQueue<>();
        /**
         * Starts empty with pos at 0, so the first read takes a chunk from the queue.
         */
        byte[] current = new byte[0];
        int pos;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            // Returns the byte as 0 to 255, or -1 at the end; for example, byte 0xFF reads as 255
            // rather than -1.
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            try {
                // Skips used-up chunks, and take blocks until the app writes or quit queues the
                // empty end chunk.
                while (pos >= current.length) {
                    current = chunks.take();
                    pos = 0;
                    if (current.length == 0) return -1; // closed
                }
            } catch (InterruptedException e) {
                // An interrupted reader sees the end of the stream.
                return -1;
            }
            // Copies at most what is left of the current chunk; a 20-byte chunk read with len 8
            // gives 8, then 8, then 4.
            int n = Math.min(len, current.length - pos);
            System.arraycopy(current, pos, b, off, n);
            pos += n;
            return n;
        }
    }

    final Written written = new Written();

    @Before
    public void advertiseFakePrinter() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        fake.deviceName = NAME;
        // Every GATT connection to this device runs serve.
        shadowOf(device).setGattConnectionInterceptor(this::serve);

        printer = BluetoothPrinter.getInstance();
        printer.init(app, new IDzPrinter.PrinterListener() {
            public void onPrintProgress(IDzPrinter.PrinterAddress a, IDzPrinter.PrintData d, IDzPrinter.PrintProgress p, Object param) {}
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress a, Object param) {}
            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object param) {}
            public void onStateChange(IDzPrinter.PrinterAddress a, IDzPrinter.PrinterState s) { state = s; }
        });
    }

    /** The printer's side of a new GATT connection: its service, then "connected". */
    void serve(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(uuid("FF00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("FF01"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        // 0x2902 is the standard client characteristic configuration descriptor, through which
        // notifications are switched on.
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(uuid("FF02"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                // Cloned so that later changes to the array the caller passed cannot alter the
                // queued chunk.
                if (value != null) written.chunks.add(value.clone());
                return super.setValue(value);
            }
        };
        service.addCharacteristic(notify);
        service.addCharacteristic(write);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // The fake reads what the app wrote from the Written stream and answers through this
        // stream.
        fake.attach(written, new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                byte[] value = java.util.Arrays.copyOfRange(b, off, off + len);
                // Setting the value and firing the callback under one lock keeps a concurrent
                // answer from replacing the value before the callback reads it.
                synchronized (notify) {
                    notify.setValue(value);
                    shadow.getGattCallback().onCharacteristicChanged(gatt, notify);
                }
            }
        });
        // Reported from another thread after 50 ms, so the connection arrives after serve has
        // returned.
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            shadow.notifyConnection(MAC);
        }).start();
    }

    /**
     * A printer's side of a new GATT connection that only links up (service FF00, and 180A whose
     * 2A28 holds the given model string unless it is null), then "connected".
     */
    static void serveModel(BluetoothGatt gatt, String mac, String model) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(uuid("FF00"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(uuid("FF01"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(uuid("2902"),
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(uuid("FF02"),
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        // With a null model the printer offers no 180A service at all.
        if (model != null) {
            BluetoothGattService info = new BluetoothGattService(uuid("180A"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic modelChar = new BluetoothGattCharacteristic(uuid("2A28"),
                    BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
            modelChar.setValue(model);
            info.addCharacteristic(modelChar);
            shadow.addDiscoverableService(info);
        }
        new Thread(() -> {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            shadow.notifyConnection(mac);
        }).start();
    }

    /** A BLE printer at mac whose connection serveModel answers with the given model string. */
    static BluetoothDevice modelPrinter(String mac, String model) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        // Each connection to this address runs serveModel with the given model.
        shadowOf(device).setGattConnectionInterceptor(gatt -> serveModel(gatt, mac, model));
        return device;
    }

    /** A model string holding the short factory frame with write size step 5 (514 bytes). */
    static final String MODEL_514 = Base64.getEncoder().encodeToString(new byte[]{'5', '3', 7, 5, 0, 'E', 0, 0, 0, 0, 0, 0});

    /** The main stack's BLE channel, with the MTU it asked for last. */
    static class Channel extends BleDataChannel {
        Channel() {
            super(RuntimeEnvironment.getApplication());
        }

        int requestedMtu() {
            // Returns what BleDataChannel last stored in mtuMax.
            return mtuMax;
        }

        /**
         * These callbacks are empty because the tests read the channel's address, readiness and
         * MTU directly.
         */
        public void onWriteComplete(byte[] data, boolean success) {}
        public void onRssi(int rssi) {}
        public void onLinkParams(int mtuSize, int connectionInterval) {}
        public void onStateChanged(IDzPrinter.PrinterState newState) {}
    }

    static java.util.UUID uuid(String shortId) {
        // For example, "FF00" gives 0000FF00-0000-1000-8000-00805F9B34FB, which is the Bluetooth
        // base UUID with the short id in place.
        return java.util.UUID.fromString("0000" + shortId + "-0000-1000-8000-00805F9B34FB");
    }

    @After
    public void quit() {
        printer.quit();
        // Queued after quit so that the fake's pending read returns -1 before it is detached.
        written.chunks.add(new byte[0]);
        fake.detach();
    }

    @Test
    public void connectsOverBleAndRunsTheConnectSequence() throws Exception {
        assertTrue(printer.connect(new IDzPrinter.PrinterAddress(NAME, MAC, IDzPrinter.AddressType.BLE)));
        // Both the listener's last state and the printer's own state must read Connected.
        BluetoothPrinterTest.waitFor(() -> state == IDzPrinter.PrinterState.Connected
                && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
        // Each of these command codes must be among what the fake received over FF02.
        for (int cmd : new int[]{0x7C, 0x79, 0x7A, 0x71, 0x72, 0x84}) assertTrue("query " + cmd, fake.receivedCommands().contains(cmd));
        assertEquals(NAME, printer.getParam().deviceName);
        // This is the same width the details list shows as "384px" for the fake.
        assertEquals(384, printer.getParam().printerWidth);
    }

    /** A channel (BleDataChannel) that connected to a printer whose model string names its write size asks the next printer it connects to, which names none, for the default MTU. */
    @Test
    public void nextPrinterOnAChannelIsAskedForItsOwnMtu() throws Exception {
        Channel channel = new Channel();
        String first = "00:11:22:33:44:61", second = "00:11:22:33:44:62";
        assertTrue(channel.connect(modelPrinter(first, MODEL_514)));
        BluetoothPrinterTest.waitFor(() -> first.equals(channel.getAddress()) && channel.isDataParserReady());
        // 517 is the 514-byte write size plus 3.
        assertEquals(517, channel.requestedMtu());
        assertTrue(channel.connect(modelPrinter(second, null)));
        BluetoothPrinterTest.waitFor(() -> second.equals(channel.getAddress()) && channel.isDataParserReady());
        // The second printer offers no 180A service, so the channel must not keep 517 from the
        // first and instead asks for 183.
        assertEquals(183, channel.requestedMtu());
        channel.close();
    }

    /** The package listener set on a channel (BleDataChannel) that has not connected yet is taken without a crash. */
    @Test
    public void packageListenerSetBeforeTheChannelConnects() {
        // A null listener on a fresh channel must be accepted.
        new Channel().setPackageListener(null);
    }

    /** A model string (180A/2A28) holding only the short factory frame gives its write size: step 3 is 180. */
    @Test
    public void shortFactoryFrameInTheModelStringIsRead() {
        // Uses the same 12-byte layout as MODEL_514, with step 3 in place of 5.
        byte[] frame = {'5', '3', 7, 3, 0, 'E', 0, 0, 0, 0, 0, 0};
        FactoryInfoParser.FactoryInfo info = FactoryInfoParser.FactoryInfo.parse(Base64.getEncoder().encodeToString(frame));
        assertNotNull(info);
        // labelGap holds the write size that the frame's step gives.
        assertEquals(180, info.labelGap);
    }
}
