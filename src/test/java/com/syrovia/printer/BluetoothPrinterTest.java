/*
 * Drives BluetoothPrinter end to end against a FakePrinter wired to a shadowed RFCOMM socket, then
 * checks what the fake received and what the driver reports. Each printer test runs the @Before
 * wiring and calls connect(), which waits until both the listener and getPrinterState() report
 * Connected. It then issues a print or a settings command and polls with waitFor until the fake's
 * recorded frames or pages settle. The volatile listener fields are the state the driver's
 * callbacks share with the polling test thread, and the last test exercises PacketReader on its
 * own, with no printer.
 */
package com.syrovia.printer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;

import app.printer.command.PrinterCommands;
import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.data.Packet;
import com.syrovia.stub.printer.FakePrinter;
import reader.PacketReader;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** BluetoothPrinter (the current driver) against the FakePrinter stand-in over an SPP socket. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class BluetoothPrinterTest {
    // "-23005678": a numeric id whose fourth digit is 0, the form BluetoothUtils takes as an SPP printer
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    /**
     * One fake per test instance, so frames and pages recorded in one test never show up in
     * another.
     */
    final FakePrinter fake = new FakePrinter();
    PrinterInfoProvider printer;
    /**
     * Volatile because the listener callbacks may run on another thread than the one polling in
     * waitFor.
     */
    volatile IDzPrinter.PrinterState state;
    /**
     * Holds the param of the last Failed progress callback, which noPaperFailsThePrintWithNoPaper
     * expects to be a PrintFailReason; it stays null until a print fails.
     */
    volatile Object failReason;

    @Before
    public void attachFakePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // The fake is wired to this socket's streams: the output sink yields what the app writes,
        // and the input feeder supplies what the app reads.
        ShadowBluetoothSocket socket = Shadow.extract(adapter.getRemoteDevice(MAC).createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        fake.deviceName = NAME;
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        // The driver comes from getInstance() rather than a constructor, and quit() in @After
        // stops it before the next test calls init again.
        printer = BluetoothPrinter.getInstance();
        printer.init(app, new IDzPrinter.PrinterListener() {
            public void onPrintProgress(IDzPrinter.PrinterAddress a, IDzPrinter.PrintData d, IDzPrinter.PrintProgress p, Object param) {
                // Only Failed progress is recorded, so a successful print leaves failReason null.
                if (p == IDzPrinter.PrintProgress.Failed) failReason = param;
            }
            public void onPrinterDiscovery(IDzPrinter.PrinterAddress a, Object param) {}
            public void onProgressInfo(IDzPrinter.ProgressInfo info, Object param) {}
            public void onStateChange(IDzPrinter.PrinterAddress a, IDzPrinter.PrinterState s) { state = s; }
        });
    }

    @After
    public void quit() {
        printer.quit();
        fake.detach();
    }

    void connect() throws Exception {
        // connect() returning true only means the request was accepted; the handshake finishes
        // asynchronously.
        assertTrue(printer.connect(new IDzPrinter.PrinterAddress(NAME, MAC, IDzPrinter.AddressType.SPP)));
        // Both the last listener callback and the driver's own state must say Connected, so a
        // callback that arrives ahead of the driver's state change is not enough to pass.
        waitFor(() -> state == IDzPrinter.PrinterState.Connected && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        // The condition is checked before the deadline, so an already-true condition returns at
        // once; otherwise each round sleeps 20 ms of real time and advances the main looper by 20
        // ms, for up to 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; !done.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the app's timers run on this clock
        }
    }

    /** A 48 x 10 bitmap, black in rows 2..7. */
    static Bitmap label() {
        // Example: the fill covers indices 96 to 383, which with 48 pixels per row is rows 2
        // through 7, six black rows between two white rows above and two below.
        Bitmap b = Bitmap.createBitmap(48, 10, Bitmap.Config.ARGB_8888);
        int[] px = new int[48 * 10];
        Arrays.fill(px, Color.WHITE);
        // Arrays.fill takes an exclusive end index, so 48 * 8 stops right before row 8.
        Arrays.fill(px, 48 * 2, 48 * 8, Color.BLACK);
        b.setPixels(px, 0, 48, 0, 0, 48, 10);
        return b;
    }

    @Test
    public void connectQueriesThePrinterAndShowsItConnected() throws Exception {
        connect();
        List<Integer> sent = fake.receivedCommands();
        // Only membership is checked, so the order of the queries and any repeats do not matter.
        for (int cmd : new int[]{0x7C, 0x79, 0x7A, 0x75, 0x71, 0x72, 0x84}) assertTrue("query " + cmd, sent.contains(cmd));
        assertEquals(NAME, printer.getParam().deviceName);
        assertEquals(fake.softwareVersion, printer.getParam().softwareVersion);
        assertEquals(384, printer.getParam().printerWidth);
    }

    @Test
    public void printSendsRunLengthPagesOfTheBitmapSizeForEachCopy() throws Exception {
        fake.softwareFlags = 0x80; // the printer takes RLE lines (0x29)
        connect();
        Bundle options = new Bundle();
        // Two copies are expected to arrive as two separate pages, which the waitFor below counts.
        options.putInt("PRINT_COPIES", 2);
        assertTrue(printer.print(label(), options));
        waitFor(() -> fake.getPages().size() == 2 && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
        for (FakePrinter.Page page : fake.getPages()) {
            // Width is counted in bytes: 48 pixels at one bit each is 48 / 8 = 6 bytes per row.
            assertEquals(6, page.width);
            assertEquals(10, page.height);
            assertTrue(page.frames.stream().anyMatch(f -> f.command == 0x29));
            assertEquals(10, page.rows.size());
            // Row 2 is the first black row of label(), so its rendered line is 48 marks, one for
            // each pixel.
            assertEquals("################################################", FakePrinter.render(page).split("\n")[2]);
        }
    }

    @Test
    public void noPaperFailsThePrintWithNoPaper() throws Exception {
        connect();
        // The status is changed only after connect(), so the connection's queries still see the
        // fake's default status.
        fake.status = 35;
        // print() still returns true here; the failure arrives later through onPrintProgress.
        assertTrue(printer.print(label(), null));
        waitFor(() -> failReason != null);
        assertEquals(IDzPrinter.PrintFailReason.No_Paper, failReason);
        assertTrue(fake.getPages().isEmpty());
    }

    @Test
    public void darknessSetFromTheSettingsReachesThePrinter() throws Exception {
        connect();
        // A one-element array lets the lambda store the callback's result while the reference
        // stays effectively final.
        final IDzPrinter.GeneralProgress[] result = new IDzPrinter.GeneralProgress[1];
        assertTrue(new PrinterCommands().setDarkness(3, (p, data) -> result[0] = p));
        // Start is reported first, so the wait goes on until a final result replaces it.
        waitFor(() -> result[0] != null && result[0] != IDzPrinter.GeneralProgress.Start);
        assertEquals(IDzPrinter.GeneralProgress.Success, result[0]);
        assertEquals(3, fake.darkness);
    }

    /** The printer details' auto page-out and hint voice switches (PrinterCommands) send their value and their flag (4, 8), as the base printer details screen writes them. */
    @Test
    public void printerSwitchesSendTheirValueAndFlag() throws Exception {
        connect();
        assertTrue(new PrinterCommands().resetMode(true, null));
        // Each switch is awaited before the next is sent, so the two frames are recorded in a
        // known order.
        waitFor(() -> flagsSent().size() == 1);
        assertTrue(new PrinterCommands().resetModeDefault(false, null));
        waitFor(() -> flagsSent().size() == 2);
        // The value comes first (1 for true, 0 for false) and the switch's flag (4 or 8) is the
        // fourth byte.
        assertArrayEquals(new byte[]{1, 0, 0, 4, 0}, flagsSent().get(0));
        assertArrayEquals(new byte[]{0, 0, 0, 8, 0}, flagsSent().get(1));
    }

    /**
     * The printer's line is already on the wire while the channel's reader (PacketReader) is still
     * being built (a subclass whose constructor takes a moment before it sets the field its callback
     * writes to): the reader hands the line to that callback once it is constructed and started.
     */
    @Test
    public void readerBuiltWithALineWaitingReadsIt() throws Exception {
        class Recorder extends PacketReader {
            final StringBuffer got;

            /**
             * super() gets an input that already holds a full line, and the sleep delays the
             * assignment of got.
             */
            Recorder() throws InterruptedException {
                super(new ByteArrayInputStream("OK\n".getBytes()));
                Thread.sleep(200);
                // got is final and set only after super() returns and the sleep ends, so a
                // callback run before then would find it null; passing shows the line reaches
                // onReadString only after construction and start().
                got = new StringBuffer();
            }

            @Override
            protected void onReadClosed() {}

            @Override
            protected void onReadString(String text) {
                got.append(text);
            }

            @Override
            protected void onReadPackage(Packet packet) {}
        }
        Recorder reader = new Recorder();
        reader.start();
        // The wait is for two characters because the reader hands over "OK" without its newline.
        waitFor(() -> reader.got.length() == 2);
        assertEquals("OK", reader.got.toString());
    }

    /** The data of each flags frame (0x4D) that carried any. */
    List<byte[]> flagsSent() {
        List<byte[]> sent = new java.util.ArrayList<>();
        // Flags frames with an empty payload are skipped, so only frames that set a value are
        // counted.
        for (FakePrinter.Frame f : fake.getReceived()) if (f.command == 0x4D && f.data.length > 0) sent.add(f.data);
        return sent;
    }
}
