/*
 * Runs BluetoothPrinter against a FakePrinter reached over a simulated USB cable. The PrinterCable
 * shadow takes over bulk transfers: OUT writes go to the static toPrinter queue that the fake
 * reads, and IN reads come from the toHost queue that receives the fake's replies. @Before
 * registers labelPrinter() with the USB manager before init, so the driver's monitor finds and
 * connects the device without any connect call. Each cable shadow copies both static queues when
 * it is created, so a test that reassigns them before opening a connection gives that connection a
 * wire of its own.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.syrovia.common.DzApplication;
import com.syrovia.data.DataPackage;
import com.syrovia.data.Packet;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.usb.USBPackageReader;
import com.syrovia.usb.UsbBulkReader;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/**
 * A USB label printer plugged in: BluetoothPrinter's USB monitor finds it among the attached
 * devices, connects over its bulk endpoints and runs the connect sequence and a print.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class, shadows = UsbPrinterTest.PrinterCable.class)
public class UsbPrinterTest {
    static final String NAME = "FAKE-23005678";
    static BlePrinterTest.Written toPrinter = new BlePrinterTest.Written();
    /** A new queue each test: a connection left reading from an earlier test keeps its own. */
    static LinkedBlockingQueue<byte[]> toHost = new LinkedBlockingQueue<>();
    final FakePrinter fake = new FakePrinter();
    PrinterInfoProvider printer;
    /**
     * Volatile because onStateChange may run on another thread than the one polling in waitFor.
     */
    volatile IDzPrinter.PrinterState state;

    /**
     * The cable: the stock shadow puts every bulk transfer into its outgoing stream, whatever the
     * endpoint's direction, so here the IN endpoint reads what the FakePrinter answered.
     */
    @Implements(UsbDeviceConnection.class)
    public static class PrinterCable extends ShadowUsbDeviceConnection {
        /**
         * The part of the last IN chunk that did not fit the caller's buffer, served before
         * anything new is taken from the queue.
         */
        byte[] rest;
        /**
         * Copied from the static fields when this shadow is created, so later reassignments of
         * toHost do not affect a connection that is already open.
         */
        final LinkedBlockingQueue<byte[]> in = toHost;
        final BlePrinterTest.Written out = toPrinter;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            // Direction is checked on every call: OUT data goes to the printer side as a copy, and
            // the full length is reported as written.
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                out.chunks.add(Arrays.copyOfRange(buffer, offset, offset + length));
                return length;
            }
            try {
                // A leftover part is served before the queue is polled, so the bytes of one chunk
                // stay in order across reads.
                byte[] chunk = rest != null ? rest : in.poll(timeout, TimeUnit.MILLISECONDS);
                if (chunk == null) return -1; // timed out, as a real read does
                int n = Math.min(length, chunk.length);
                System.arraycopy(chunk, 0, buffer, offset, n);
                // Example: a 100-byte chunk read into a 64-byte request returns 64 and keeps 36
                // bytes for the next call; a chunk that fits clears rest.
                rest = n < chunk.length ? Arrays.copyOfRange(chunk, n, chunk.length) : null;
                return n;
            } catch (InterruptedException e) {
                // An interrupted read reports -1, the same result as a timeout.
                return -1;
            }
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // The overload without an offset starts at 0, so both forms share the same cable
            // logic.
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** A printer-class interface with bulk IN 0x81 and OUT 0x02, from a vendor the app accepts. */
    static UsbDevice labelPrinter() {
        // By the USB direction bit, 0x81 is an IN endpoint and 0x02 an OUT endpoint; IN is added
        // first, so getEndpoint(0) returns it.
        UsbInterface printerInterface = new UsbInterface(0, 0, "Printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "config", 0, 50);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        // The device's serial string matches the one the serial reader below returns.
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x3533, 0x0100, 0, 0, 0, "Syrovia", "Label Printer", "1.0",
                new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }

    @Before
    public void plugInFakePrinter() {
        Application app = RuntimeEnvironment.getApplication();
        // The device is registered before init below, so the USB monitor can find it when the
        // driver starts.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(labelPrinter(), true);
        // Kept in a local, so the fake's replies keep going to this test's first connection even
        // after a test reassigns toHost.
        LinkedBlockingQueue<byte[]> wire = toHost = new LinkedBlockingQueue<>();
        toPrinter = new BlePrinterTest.Written();
        fake.deviceName = NAME;
        // Each reply the fake writes becomes one chunk on that wire, and single bytes go through
        // the array overload.
        fake.attach(toPrinter, new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                wire.add(Arrays.copyOfRange(b, off, off + len));
            }
        });
        printer = BluetoothPrinter.getInstance();
        printer.init(app, new IDzPrinter.PrinterListener() {
            public void onPrintProgress(IDzPrinter.PrinterAddress a, IDzPrinter.PrintData d, IDzPrinter.PrintProgress p, Object param) {}
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress a, Object param) {}
            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object param) {}
            public void onStateChange(IDzPrinter.PrinterAddress a, IDzPrinter.PrinterState s) { state = s; }
        });
    }

    @After
    public void quit() {
        // The null check keeps cleanup from throwing if the driver was never assigned.
        if (printer != null) printer.quit();
        // Queues an empty chunk toward the printer side before the fake is detached.
        toPrinter.chunks.add(new byte[0]);
        fake.detach();
    }

    @Test
    public void attachedUsbPrinterIsConnectedAndPrints() throws Exception {
        // No connect() call: the connection must come from the USB monitor alone.
        BluetoothPrinterTest.waitFor(() -> state == IDzPrinter.PrinterState.Connected
                && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
        // The cast exposes the connected device, whose address type must be USB.
        assertEquals(IDzPrinter.AddressType.USB, ((BluetoothPrinter) printer).getConnectedDevice().addressType);
        // Only membership of these queries is checked, not their order.
        for (int cmd : new int[]{0x7C, 0x79, 0x7A, 0x71, 0x72, 0x84}) assertTrue("query " + cmd, fake.receivedCommands().contains(cmd));

        assertTrue(printer.print(BluetoothPrinterTest.label(), null));
        BluetoothPrinterTest.waitFor(() -> fake.getPages().size() == 1);
        // The page's row count must match the 10 rows of the label bitmap.
        assertEquals(10, fake.getPages().get(0).rows.size());
    }

    /**
     * The printer's answer is already on the wire while a reader subclass is still being built
     * (its constructor takes a moment before it sets the field its callback writes to): each of
     * the two USB readers hands the answer to that callback once the subclass is constructed and
     * started.
     */
    @Test
    public void readersBuiltWithAnAnswerWaitingReadIt() throws Exception {
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // Only one device is registered, so the first entry of the device list is the label
        // printer.
        UsbDevice device = manager.getDeviceList().values().iterator().next();
        UsbEndpoint bulkIn = device.getInterface(0).getEndpoint(0);
        byte[] answer = {0x1F, 0x2E, 0x3D};
        // the printer's own connection is open first, so the connections below get wires of their own
        BluetoothPrinterTest.waitFor(() -> state == IDzPrinter.PrinterState.Connected);

        // A fresh queue holding the answer is set before openDevice, so this connection's cable
        // reads only that answer.
        toHost = new LinkedBlockingQueue<>();
        toHost.add(answer);
        UsbDeviceConnection bulkConnection = manager.openDevice(device);
        class BulkRecorder extends UsbBulkReader {
            final ByteArrayOutputStream got;

            /**
             * super() binds the reader to the connection while the answer is already waiting, and
             * the sleep delays the assignment of got.
             */
            BulkRecorder() throws InterruptedException {
                super(bulkConnection, bulkIn);
                Thread.sleep(200);
                // got is final and set only after super() returns and the sleep ends, so a
                // callback run before then would find it null; passing shows delivery waits for
                // construction and start().
                got = new ByteArrayOutputStream();
            }

            @Override
            protected void onDataRead(byte[] data, int length) {
                got.write(data, 0, length);
            }

            @Override
            protected void onText(String cmd) {}

            @Override
            protected void onPacket(Packet data) {}

            @Override
            protected void onReadStopped() {}
        }
        BulkRecorder bulk = new BulkRecorder();
        bulk.start();

        // A second fresh queue gives the package reader's connection a copy of the answer of its
        // own.
        toHost = new LinkedBlockingQueue<>();
        toHost.add(answer);
        UsbDeviceConnection packageConnection = manager.openDevice(device);
        class PackageRecorder extends USBPackageReader {
            final ByteArrayOutputStream got;

            PackageRecorder() throws InterruptedException {
                super(packageConnection, bulkIn);
                Thread.sleep(200);
                got = new ByteArrayOutputStream();
            }

            @Override
            protected void onReadData(byte[] data, int length) {
                got.write(data, 0, length);
            }

            @Override
            protected void onReadPackage(DataPackage dataPackage) {}

            @Override
            protected void onReadCommand(String cmd) {}

            @Override
            protected void onReadEnd() {}
        }
        PackageRecorder packages = new PackageRecorder();
        packages.start();
        try {
            // Both readers must have received all three bytes.
            BluetoothPrinterTest.waitFor(() -> bulk.got.size() == answer.length && packages.got.size() == answer.length);
            assertArrayEquals(answer, bulk.got.toByteArray());
            assertArrayEquals(answer, packages.got.toByteArray());
        } finally {
            // The two readers are stopped through different methods, disconnect() and stop(), in
            // the finally block so a failed check still stops them.
            bulk.disconnect();
            packages.stop();
        }
    }
}
