/*
 * Checks the printer list and reconnecting against a PrinterStandIn created before each test and
 * quit after it. The scan test opens the list from the Setting tab title by building the activity
 * from the started intent. It reports a phone and the printer as found, expects only the printer
 * listed, then taps it. The reconnect test connects once, ends the manager, and expects a new
 * MainActivity to stay Disconnected until a Bluetooth STATE_ON broadcast brings the saved printer
 * back.
 */
package com.syrovia.weida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.ListView;

import com.syrovia.android.weida.R;
import com.syrovia.data.DzPrinterInfo;
import com.syrovia.manager.DzPrinterManager;
import com.syrovia.manager.PrinterStandIn;
import com.syrovia.printer.IDzPrinter;
import com.syrovia.weida.base.MyListViewActivity;
import com.syrovia.weida.main.MainActivity;
import com.syrovia.weida.main.MyApplication;
import com.syrovia.weida.view.PrinterItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Version A's printer list (Setting tab title): a scan lists the printers it finds, a tap connects one; the last printer reconnects. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class)
public class PrinterListTest {
    /**
     * Recreated for every test, so the printer's received commands belong to one test only.
     */
    PrinterStandIn printer;

    @Before
    public void printerNearby() {
        printer = new PrinterStandIn();
    }

    @After
    public void quit() {
        printer.quit();
    }

    /**
     * Collects the device names of PrinterItem entries only; other adapter items are skipped, and
     * a missing adapter gives an empty list.
     */
    static List<String> listed(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof PrinterItem) names.add(((PrinterItem) item).printerInfo.mDeviceName);
        }
        return names;
    }

    @Test
    public void scanListsFoundPrintersAndATapConnectsOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        // Runs posted work so the Setting tab's title is in place before it is tapped.
        PrinterStandIn.idleFor(0);
        main.findViewById(R.id.title_opttext).performClick();
        // The list screen is not launched by Robolectric; the test builds it from this intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertNotNull(next);
        MyListViewActivity screen = Robolectric.buildActivity(MyListViewActivity.class, next).setup().get();
        PrinterStandIn.idleFor(2000); // the automatic one-second scan on opening ends
        screen.findViewById(R.id.title_option).performClick(); // "search again"
        // The search has started once the default adapter reports discovery.
        PrinterStandIn.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering());

        BluetoothDevice phone = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        shadowOf(phone).setName("My Phone");
        // A named non-printer device is reported before the printer; the size check below expects
        // it left out.
        PrinterStandIn.found(phone, -40);
        PrinterStandIn.found(printer.device, -50);
        ListView list = screen.findViewById(R.id.lv_listview);
        PrinterStandIn.waitFor(() -> listed(list).contains(PrinterStandIn.NAME));
        assertEquals("only printers are listed", 1, listed(list).size());

        // Position 0 is the only listed row, the printer; the click uses the view the adapter
        // makes for it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        // A successful connect closes the list screen.
        assertTrue(screen.isFinishing());
        assertEquals(PrinterStandIn.NAME, DzPrinterManager.getCurrPrinter().mDeviceName);
        assertTrue("the connect sequence queried the printer", printer.fake.receivedCommands().contains(0x79));
    }

    @Test
    public void lastPrinterReconnectsWhenBluetoothComesOn() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        DzPrinterManager.setCurrPrinter(new DzPrinterInfo(PrinterStandIn.NAME, PrinterStandIn.MAC, IDzPrinter.AddressType.SPP.value()));
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        PrinterStandIn.idleFor(500); // the connected printer is saved

        DzPrinterManager.fini(); // the app ends
        // The printer side is reset so the later reconnect can open a new link.
        printer.restartPrinter();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The new MainActivity does not connect by itself; the saved printer stays disconnected
        // until Bluetooth is reported on.
        assertEquals(IDzPrinter.PrinterState.Disconnected, DzPrinterManager.getCurrPrinterState());
        Intent on = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON);
        // The STATE_ON broadcast is what starts the reconnect to the saved printer.
        RuntimeEnvironment.getApplication().sendBroadcast(on);
        PrinterStandIn.waitFor(() -> DzPrinterManager.getCurrPrinterState() == IDzPrinter.PrinterState.Connected);
        assertEquals(PrinterStandIn.NAME, DzPrinterManager.getCurrPrinter().mDeviceName);
    }
}
