package com.syrovia.printer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import com.syrovia.bluetooth.BluetoothUtils;
import com.syrovia.common.DzApplication;
import com.syrovia.stub.printer.FakePrinter;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** The old printer stack of versions A/B (DzPrinter) connects to a paired FakePrinter and prints a bitmap. */
@RunWith(RobolectricTestRunner.class)
@Config(application = DzApplication.class)
public class OldStackPrinterTest {
    static final String NAME = BluetoothPrinterTest.NAME, MAC = BluetoothPrinterTest.MAC;
    final FakePrinter fake = new FakePrinter();
    IDzPrinter2 printer;
    volatile IDzPrinter.PrinterState state;

    @Before
    public void attachPairedFakePrinter() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName(NAME);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        ShadowBluetoothSocket socket = Shadow.extract(device.createRfcommSocketToServiceRecord(BluetoothUtils.sppUuid));
        fake.deviceName = NAME;
        fake.attach(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
        printer = IDzPrinter.Factory.getInstance();
        printer.init(app, new IDzPrinter.PrinterListener() {
            public void onPrintProgress(IDzPrinter.PrinterAddress a, IDzPrinter.PrintData d, IDzPrinter.PrintProgress p, Object param) {}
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

    @Test
    public void pairedPrinterConnectsAndPrintsTheBitmap() throws Exception {
        IDzPrinter.PrinterAddress address = IDzPrinter.Factory.getFirstPrinter();
        assertEquals(MAC, address.macAddress);
        assertTrue(printer.connect(address));
        BluetoothPrinterTest.waitFor(() -> state == IDzPrinter.PrinterState.Connected
                && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);

        Bundle options = new Bundle();
        options.putInt("PRINT_COPIES", 2);
        assertTrue(printer.print(BluetoothPrinterTest.label(), options));
        BluetoothPrinterTest.waitFor(() -> copiesPrinted() >= 2 && printer.getPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(2, copiesPrinted());
        for (FakePrinter.Page page : fake.getPages()) {
            assertEquals(6, page.width);
            assertEquals(10, page.height);
            assertEquals("################################################", FakePrinter.render(page).split("\n")[2]);
        }
    }

    int copiesPrinted() {
        int copies = 0;
        for (FakePrinter.Page page : fake.getPages()) copies += page.copies;
        return copies;
    }
}
