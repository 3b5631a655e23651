/*
 * Saves one connect-history entry for the FakePrinter before each test, then starts MainActivity,
 * whose start either reconnects that printer or only shows it. In the paired case the device is
 * marked bonded on the shadow adapter, and the test waits for a connection to the saved address.
 * In the unpaired case the test lets looper time pass, then checks that the printer is named but
 * nothing reached the fake. After each test the manager is shut down, the fake is detached and the
 * history is deleted.
 */
package com.syrovia.mvcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.global.AppGlobalManager;
import com.syrovia.cloud.print.DzPrinterInfo;
import com.syrovia.cloud.print.DzPrinterManager;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.stub.printer.FakePrinter;
import com.syrovia.weidacore.main.MainActivity;
import com.syrovia.weidacore.main.MyApplication;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The main screen's start reconnects the printer last connected, as the connect history keeps it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class ReconnectLastPrinterTest {
    static final String NAME = "FAKE-23005678", MAC = "00:11:22:33:44:56";
    final FakePrinter fake = new FakePrinter();

    @Before
    public void lastConnectedFakePrinter() throws Exception {
        PrinterScreens.bluetoothPhone();
        PrinterScreens.attach(fake, NAME, MAC);
        // the history as the app saves it after a connection
        DzPrinterInfo.init(RuntimeEnvironment.getApplication(), AppGlobalManager.settingsDir);
        // bluetoothPhone already cleared the history; clearing it again leaves exactly the one
        // entry saved below.
        DzPrinterInfo.deleteAllPrinterInfos();
        DzPrinterInfo last = new DzPrinterInfo(NAME, MAC, IDzPrinter.AddressType.SPP.value());
        last.mDeviceType = 1;
        last.setConnectTimeToNow();
        // The save result is asserted so that a failed save stops the test here rather than
        // showing up later as a missing reconnect.
        assertTrue(last.savePrinterInfo());
    }

    @After
    public void quit() {
        DzPrinterManager.fini();
        fake.detach();
        DzPrinterInfo.deleteAllPrinterInfos(); // the connect history outlives the test
    }

    @Test
    public void pairedLastPrinterIsConnectedAgain() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Pairing is set both on the device's bond state and in the adapter's bonded set.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(device));

        Robolectric.buildActivity(MainActivity.class).setup();
        PrinterScreens.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(MAC, DzPrinterManager.getCurrPrinter().mDeviceAddress);
        // Command 0x7C arriving at the fake shows that the connect sequence ran, not just that the
        // socket opened.
        assertTrue("the connect sequence ran", fake.receivedCommands().contains(0x7C));
    }

    @Test
    public void unpairedLastPrinterIsOnlyShown() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // No connection is expected here, so the test runs a fixed 1000 ms of looper time instead
        // of waiting for an event.
        PrinterScreens.idleFor(1000);
        assertEquals(NAME, DzPrinterManager.getCurrPrinter().mDeviceName);
        assertEquals(IDzPrinter.PrinterState.Disconnected, DzPrinterManager.getCurrPrinterState());
        // An empty received list means the app never wrote to the fake's socket.
        assertTrue("nothing sent to it", fake.getReceived().isEmpty());
    }
}
