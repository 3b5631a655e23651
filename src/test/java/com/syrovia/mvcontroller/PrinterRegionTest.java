/*
 * Checks that a printer reporting a region outside BluetoothPrinter's allowed pattern is refused.
 * The test turns the region check on, narrows the pattern, makes the FakePrinter report another
 * region, and connects it straight through the printer manager. It then expects the wrong-area tip
 * on the main window, followed by a dropped connection. The two static settings are saved when the
 * test instance is built and restored in quit, since they would otherwise carry into later tests.
 */
package com.syrovia.mvcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.ids.StringIds;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.printer.BluetoothPrinter;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.view.ResourceUtils;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The sales-region rule: a printer whose reported region the allowed pattern rejects is not kept connected, and the app says why. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrinterRegionTest {
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    final FakePrinter fake = new FakePrinter();
    /**
     * Read when the instance is built, before the test changes it, so quit can restore it.
     */
    final boolean checkLocate = BluetoothPrinter.supportLocateCheck;
    final String allowed = BluetoothPrinter.locateRegex;

    @Before
    public void attachFakePrinter() throws Exception {
        PrinterScreens.bluetoothPhone();
        PrinterScreens.attach(fake, NAME, MAC);
    }

    @After
    public void quit() {
        BluetoothPrinter.supportLocateCheck = checkLocate;
        BluetoothPrinter.locateRegex = allowed;
        DzPrinterManager.fini();
        fake.detach();
        DzPrinterInfo.deleteAllPrinterInfos(); // the connect history outlives the test
    }

    @Test
    public void printerFromAnotherRegionIsRefused() throws Exception {
        BluetoothPrinter.supportLocateCheck = true; // as configured for region-locked builds
        BluetoothPrinter.locateRegex = "^[B]$";     // as the cloud's hello sets it: region B only
        // 'A' does not match ^[B]$, which accepts only the single character B.
        fake.locate = 'A';
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PrinterScreens.idle();
        // Connects without the list dialog, using the SPP address type that the fake answers on.
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value()),
                DzPrinterManager.DzConnectCause.Manual);
        String wrongArea = ResourceUtils.getString(StringIds.DzDataController_printer_wrong_area_tip_content);
        // The tip is searched for among the visible views of the main window.
        PrinterScreens.waitFor(() -> PrinterScreens.findText(main.getWindow().getDecorView(), wrongArea) != null);
        // The region query is recognised as command 0x72 among those the fake received.
        assertTrue("the region was asked", fake.receivedCommands().contains(0x72));
        PrinterScreens.idleFor(500);
        // the driver's thread drops the connection after it posts the message
        PrinterScreens.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Disconnected);
        assertEquals(IDzPrinter.PrinterState.Disconnected, DzPrinterManager.getCurrPrinterState());
    }
}
