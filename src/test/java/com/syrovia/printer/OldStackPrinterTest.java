/*
 * Runs the older DzPrinter stack, obtained through IDzPrinter.Factory, over three transports: a
 * bonded Bluetooth device whose RFCOMM socket is wired to a FakePrinter, a USB printer reached
 * through UsbPrinterTest's cable shadow, and a BLE device whose GATT connection a BlePrinterTest
 * answers. @Before makes the fake the adapter's only bonded device so Factory.getFirstPrinter()
 * can find it, and quit() stops the driver and detaches the fake. Several tests read the bytes of
 * settings frames back through flagsSent() and gapLengthSent(). Others exercise DataChannelBLE,
 * DataChannelWiFi and SocketPackageReader directly, with no driver.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbManager;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.bluetooth.DataChannelBLE;
import com.syrovia.common.DzApplication;
import com.syrovia.data.DataPackage;
import com.syrovia.net.DataChannelWiFi;
import com.syrovia.socket.SocketPackageReader;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.util.PrinterParamsUtil;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The old printer stack of versions A/B (DzPrinter) connects to a paired FakePrinter, or to one plugged in over USB, and prints a bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class OldStackPrinterTest {
    /**
     * Reuses the Bluetooth test's name and address so the fake answers to the same identity.
     */
    static final String NAME = BluetoothPrinterTest.NAME, MAC = BluetoothPrinterTest.MAC;
    final FakePrinter fake = new FakePrinter();
    IDzPrinter2 printer;
    /**
     * Volatile because onStateChange may run on another thread than the one polling in waitFor.
     */
    volatile IDzPrinter.PrinterState state;
    /**
     * Kept in a field so the USB test can init a fresh driver with the same state-recording
     * callback.
     */
    IDzPrinter.PrinterListener listener;

    @Before
    public void attachPairedFakePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The bonded set holds only this device, which is what getFirstPrinter() is expected to
        // return.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        fake.deviceName = NAME;
        // The fake reads what the app writes to this socket and feeds its replies back through the
        // socket's input.
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        // The driver is typed as IDzPrinter2 from the factory, unlike the singleton
        // BluetoothPrinter used in the other test classes.
        printer = IDzPrinter.Factory.getInstance();
        listener = new IDzPrinter.PrinterListener() {
            public void onPrintProgress(IDzPrinter.PrinterAddress a, IDzPrinter.PrintData d, IDzPrinter.PrintProgress p, Object param) {}
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress a, Object param) {}
            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object param) {}
            public void onStateChange(IDzPrinter.PrinterAddress a, IDzPrinter.PrinterState s) { state = s; }
        };
        printer.init(app, listener);
    }

    @After
    public void quit() {
        printer.quit();
        fake.detach();
    }

    @Test
    public void pairedPrinterConnectsAndPrintsTheBitmap() throws Exception {
        IDzPrinter.PrinterAddress address = IDzPrinter.Factory.getFirstPrinter();
        // Checks that the paired device was found before the connection is attempted.
        assertEquals(MAC, address.macAddress);
        assertTrue(printer.connect(address));
        BluetoothPrinterTest.waitFor(() -> state == IDzPrinter.PrinterState.Connected
                && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);

        Bundle options = new Bundle();
        options.putInt("PRINT_COPIES", 2);
        assertTrue(printer.print(BluetoothPrinterTest.label(), options));
        // Waits on copies rather than pages, and with >= so that one extra copy still ends the
        // wait and then fails the exact check below.
        BluetoothPrinterTest.waitFor(() -> copiesPrinted() >= 2 && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
        // Exactly two copies, counted through copiesPrinted(), which sums each page's copies
        // count.
        assertEquals(2, copiesPrinted());
        // Every recorded page must match the 6-byte-wide, 10-row label, with its first black row
        // at index 2.
        for (FakePrinter.Page page : fake.getPages()) {
            assertEquals(6, page.width);
            assertEquals(10, page.height);
            assertEquals("################################################", FakePrinter.render(page).split("\n")[2]);
        }
    }

    /** The app starts with a USB label printer plugged in: DzPrinter's USB monitor finds it and connects over DataChannelUSB. */
    @Test
    @Config(shadows = UsbPrinterTest.PrinterCable.class)
    public void pluggedInUsbPrinterConnectsAndPrints() throws Exception {
        // Stops the driver that @Before started, so the init below runs again after the USB device
        // is plugged in.
        printer.quit();
        Application app = RuntimeEnvironment.getApplication();
        // Without the USB host feature and the registered device, the driver's USB monitor has
        // nothing to find.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(UsbPrinterTest.labelPrinter(), true);
        // The cable shadow copies these static queues when it is created, so they are replaced
        // before init opens the USB connection.
        UsbPrinterTest.toHost = new java.util.concurrent.LinkedBlockingQueue<>();
        UsbPrinterTest.toPrinter = new BlePrinterTest.Written();
        FakePrinter usb = new FakePrinter();
        usb.deviceName = NAME;
        // The fake reads what the app sends over the OUT endpoint and pushes each reply as one
        // chunk onto toHost, which the cable serves to IN reads.
        usb.attach(UsbPrinterTest.toPrinter, new OutputStream() {
            @Override
            public void write(int b) {
                // Single bytes go through the array overload so every write becomes a queued
                // chunk.
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                // The chunk is a copy because the caller may reuse its buffer after write returns.
                UsbPrinterTest.toHost.add(Arrays.copyOfRange(b, off, off + len));
            }
        });
        try {
            printer = IDzPrinter.Factory.getInstance();
            printer.init(app, listener);
            // No connect() call is made here: the USB monitor is expected to connect on its own
            // after init.
            BluetoothPrinterTest.waitFor(() -> state == IDzPrinter.PrinterState.Connected
                    && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
            // The cast to DzPrinter gives access to the address the driver settled on, which must
            // be the USB one.
            assertEquals(IDzPrinter.AddressType.USB, ((DzPrinter) printer).getPrinterAddress().addressType);
            assertTrue(usb.receivedCommands().contains(0x79));

            assertTrue(printer.print(BluetoothPrinterTest.label(), null));
            BluetoothPrinterTest.waitFor(() -> usb.getPages().size() == 1);
            assertEquals(10, usb.getPages().get(0).height);
        } finally {
            // Queues an empty chunk toward the printer side before the fake is detached.
            UsbPrinterTest.toPrinter.chunks.add(new byte[0]);
            usb.detach();
        }
    }

    /** A BLE printer (GATT FF00, BlePrinterTest's stand-in side): DzPrinter connects over DataChannelBLE and runs its connect sequence. */
    @Test
    public void blePrinterConnectsOverGatt() throws Exception {
        // BLE support must be on for the driver to take the BLE path.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BlePrinterTest ble = new BlePrinterTest();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(BlePrinterTest.MAC);
        shadowOf(device).setName(BlePrinterTest.NAME);
        // Marking the device as LE-only makes it a BLE device rather than a classic one.
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
        ble.fake.deviceName = BlePrinterTest.NAME;
        // GATT connections to this device are answered by the BlePrinterTest instance's serve
        // method.
        shadowOf(device).setGattConnectionInterceptor(ble::serve);
        try {
            // The address is built by hand, because this device is not in the bonded set that
            // getFirstPrinter() reads.
            assertTrue(printer.connect(new IDzPrinter.PrinterAddress(BlePrinterTest.NAME, BlePrinterTest.MAC, IDzPrinter.AddressType.BLE)));
            BluetoothPrinterTest.waitFor(() -> state == IDzPrinter.PrinterState.Connected
                    && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
            assertEquals(IDzPrinter.AddressType.BLE, ((DzPrinter) printer).getPrinterAddress().addressType);
            // Only these three queries are checked over BLE, and only for membership.
            for (int cmd : new int[]{0x79, 0x71, 0x72}) assertTrue("query " + cmd, ble.fake.receivedCommands().contains(cmd));
        } finally {
            // Cleanup mirrors the USB test: an empty chunk queued toward the fake, then detach.
            ble.written.chunks.add(new byte[0]);
            ble.fake.detach();
        }
    }

    /** The printer details' gap length setter (PrinterParamsUtil): a length past the short form (0x3FFF) goes out as the three-byte form. */
    @Test
    public void longGapLengthIsSentInThreeBytes() throws Exception {
        assertTrue(printer.connect(IDzPrinter.Factory.getFirstPrinter()));
        BluetoothPrinterTest.waitFor(() -> printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
        // 20000 is above 0x3FFF (16383), so the short form cannot hold it.
        assertTrue(new PrinterParamsUtil().writeGapLengthCMD(20000, null));
        BluetoothPrinterTest.waitFor(() -> gapLengthSent() != null);
        // 20000 is 0x4E20, so after the leading 0xC0 byte the length goes out as 0x4E then 0x20,
        // high byte first.
        assertArrayEquals(new byte[]{(byte) 0xC0, 0x4E, 0x20}, gapLengthSent());
    }

    /** The printer details' auto page-out and hint voice switches (PrinterParamsUtil) send their value and their flag (4, 8), as the base printer details screen writes them. */
    @Test
    public void printerSwitchesSendTheirValueAndFlag() throws Exception {
        assertTrue(printer.connect(IDzPrinter.Factory.getFirstPrinter()));
        BluetoothPrinterTest.waitFor(() -> printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
        PrinterParamsUtil util = new PrinterParamsUtil();
        // Each switch is awaited before the next is sent, so the two frames are recorded in a
        // known order.
        assertTrue(util.writeAutoOutPageCMD(true, null));
        BluetoothPrinterTest.waitFor(() -> flagsSent().size() == 1);
        assertTrue(util.writeHintVoiceCMD(false, null));
        BluetoothPrinterTest.waitFor(() -> flagsSent().size() == 2);
        // The value comes first (1 for true, 0 for false) and the switch's flag sits in the fourth
        // byte: 4 for auto page-out, 8 for hint voice.
        assertArrayEquals(new byte[]{1, 0, 0, 4, 0}, flagsSent().get(0));
        assertArrayEquals(new byte[]{0, 0, 0, 8, 0}, flagsSent().get(1));
    }

    /** A channel (DataChannelBLE) that connected to a printer whose model string names its write size asks the next printer it connects to, which names none, for the default MTU. */
    @Test
    public void nextPrinterOnABleChannelIsAskedForItsOwnMtu() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // The model string is the Base64 of these bytes, given only to the first device; the
        // second device gets none.
        String model500 = Base64.getEncoder().encodeToString(new byte[]{'5', '3', 0, 0, 0, 25, 0, 0, 0, 0, 0, 'E', 0, 0});
        // One channel instance serves both connections, so anything left from the first connection
        // could carry into the second.
        BleChannel channel = new BleChannel();
        String first = "00:11:22:33:44:63", second = "00:11:22:33:44:64";
        assertTrue(channel.connect(BlePrinterTest.modelPrinter(first, model500)));
        BluetoothPrinterTest.waitFor(() -> first.equals(channel.getAddress()) && channel.isConnected());
        // After the first device the channel has asked for an MTU of 503.
        assertEquals(503, channel.requestedMtu());
        assertTrue(channel.connect(BlePrinterTest.modelPrinter(second, null)));
        BluetoothPrinterTest.waitFor(() -> second.equals(channel.getAddress()) && channel.isConnected());
        // For the second device, which has no model string, the request falls back to 183 instead
        // of keeping 503.
        assertEquals(183, channel.requestedMtu());
        channel.disconnect();
    }

    /** The data callback set on a BLE or Wi-Fi channel that has not connected yet is taken without a crash. */
    @Test
    public void dataCallbackSetBeforeAChannelConnects() {
        // Passes if no exception is thrown; null is passed, and nothing is connected yet.
        new BleChannel().setOnDataCallback(null);
        // The empty braces make an anonymous subclass, so the channel can be built inline.
        new DataChannelWiFi(RuntimeEnvironment.getApplication()) {}.setOnDataCallback(null);
    }

    /** The old stack's BLE channel, with the MTU it asked for last. */
    static class BleChannel extends DataChannelBLE {
        BleChannel() {
            // Built against the test application context, without a connected device.
            super(RuntimeEnvironment.getApplication());
        }

        int requestedMtu() {
            // Exposes the channel's mRequestMTU field so tests can read the MTU it asked for last.
            return mRequestMTU;
        }

        /**
         * No-op overrides, needed only to make the subclass instantiable.
         */
        public void onRemoteRssi(int rssi) {}
        public void onConnectState(IDzPrinter.PrinterState state) {}
    }

    /** The data of each flags frame (0x4D) that carried any. */
    List<byte[]> flagsSent() {
        List<byte[]> sent = new ArrayList<>();
        // Frames of command 0x4D with an empty payload are skipped.
        for (FakePrinter.Frame f : fake.getReceived()) if (f.command == 0x4D && f.data.length > 0) sent.add(f.data);
        return sent;
    }

    /** A reply already waiting when a channel's reader (SocketPackageReader) is built is read once the reader is started, its parser set (readers built on 8 threads at once, as the window before the parser is set is short). */
    @Test
    public void replyWaitingWhenTheReaderIsBuiltIsRead() throws Exception {
        // One count per reader: 8 threads times 200 readers each, and every reader should see "OK"
        // exactly once.
        CountDownLatch read = new CountDownLatch(8 * 200);
        Thread[] builders = new Thread[8];
        for (int t = 0; t < builders.length; t++) {
            builders[t] = new Thread(() -> {
                for (int i = 0; i < 200; i++) {
                    // Each reader gets its own input that already holds a full line before it is
                    // started.
                    new SocketPackageReader(new ByteArrayInputStream("OK\n".getBytes())) {
                        protected void onReadPackage(DataPackage dataPackage) {}
                        // Only the exact "OK" line counts, so a partial or merged read leaves the
                        // latch short.
                        protected void onReadCommand(String command) { if (command.equals("OK")) read.countDown(); }
                        protected void onReadEnd() {}
                    }.start();
                }
            });
            builders[t].start();
        }
        // All builders are joined first, so every reader has been started before the wait begins.
        for (Thread builder : builders) builder.join();
        // Fails unless all 1600 lines are read within 20 seconds.
        assertTrue(read.await(20, TimeUnit.SECONDS));
    }

    /** The data of the last gap length frame (0x45) that carried any, or null. */
    byte[] gapLengthSent() {
        byte[] data = null;
        // Later matches overwrite earlier ones, so the last gap length frame with data wins, and
        // null means none was sent.
        for (FakePrinter.Frame f : fake.getReceived()) if (f.command == 0x45 && f.data.length > 0) data = f.data;
        return data;
    }

    int copiesPrinted() {
        int copies = 0;
        // Sums the copies field, so two copies pass whether they arrive as two pages or as one
        // page with a count of two.
        for (FakePrinter.Page page : fake.getPages()) copies += page.copies;
        return copies;
    }
}
